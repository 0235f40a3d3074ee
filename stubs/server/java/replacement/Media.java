package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Audio and pictures the server makes itself: a WAV tone per track, a solid-colour PNG per image. */
final class Media {
    static final int RATE = 8000;

    private final Map<String, byte[]> cache = new LinkedHashMap<String, byte[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > 64;
        }
    };

    /** Mono 16-bit PCM, 8 kHz, a sine whose pitch depends on the track id, faded in and out. */
    synchronized byte[] wav(int trackId, int seconds) {
        String key = "wav/" + trackId + "/" + seconds;
        byte[] cached = cache.get(key);
        if (cached != null) return cached;
        int samples = RATE * Math.max(1, Math.min(seconds, 900));
        double freq = 220.0 * Math.pow(2, (trackId % 12) / 12.0);
        int dataLen = samples * 2;
        byte[] out = new byte[44 + dataLen];
        ascii(out, 0, "RIFF");
        le32(out, 4, 36 + dataLen);
        ascii(out, 8, "WAVE");
        ascii(out, 12, "fmt ");
        le32(out, 16, 16);
        le16(out, 20, 1);
        le16(out, 22, 1);
        le32(out, 24, RATE);
        le32(out, 28, RATE * 2);
        le16(out, 32, 2);
        le16(out, 34, 16);
        ascii(out, 36, "data");
        le32(out, 40, dataLen);
        int fade = RATE / 20;
        for (int i = 0; i < samples; i++) {
            double env = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            int v = (int) (Math.sin(2 * Math.PI * freq * i / RATE) * 9000 * env);
            le16(out, 44 + i * 2, v);
        }
        cache.put(key, out);
        return out;
    }

    /** A w x h PNG filled with one colour ("#rrggbb"). */
    synchronized byte[] png(String color, int w, int h) {
        String key = "png/" + color + "/" + w + "x" + h;
        byte[] cached = cache.get(key);
        if (cached != null) return cached;
        int rgb = parseColor(color);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
            z.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = new byte[13];
            be32(ihdr, 0, w);
            be32(ihdr, 4, h);
            ihdr[8] = 8; // bit depth
            ihdr[9] = 2; // RGB
            chunk(png, "IHDR", ihdr);
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            byte[] out = png.toByteArray();
            cache.put(key, out);
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A colour picked from a name, for things the data gives none. */
    static String colorFor(String name) {
        float hue = ((name.hashCode() & 0x7fffffff) % 360) / 360f;
        int rgb = java.awt.Color.HSBtoRGB(hue, 0.55f, 0.75f) & 0xffffff;
        return String.format("#%06x", rgb);
    }

    /** The colour of a mix's cover. */
    static String coverColor(Model.Mix m) {
        return m.color != null ? m.color : colorFor("mix" + m.id);
    }

    /** A palette drawn from a cover of one colour: that colour, then two darker shades of it. */
    static String[] palette(String color) {
        int rgb = parseColor(color);
        float[] hsb = java.awt.Color.RGBtoHSB(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff, null);
        String[] out = new String[3];
        for (int i = 0; i < 3; i++) out[i] = String.format("#%06x", java.awt.Color.HSBtoRGB(hsb[0], hsb[1], hsb[2] * (1 - i * 0.35f)) & 0xffffff);
        return out;
    }

    /** Sends data whole (200) or the asked byte range (206), with Accept-Ranges. HEAD gets headers only. */
    static void serve(HttpExchange ex, String type, byte[] data, String range) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Cache-Control", "max-age=3600");
        int from = 0, to = data.length - 1, status = 200;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] p = range.substring(6).trim().split("-", -1);
            try {
                if (p[0].isEmpty()) {
                    from = Math.max(0, data.length - Integer.parseInt(p[1].trim()));
                } else {
                    from = Integer.parseInt(p[0].trim());
                    if (p.length > 1 && !p[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(p[1].trim()));
                }
                status = 206;
            } catch (NumberFormatException e) {
                from = 0;
                to = data.length - 1;
            }
            if (from >= data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int len = to - from + 1;
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, len);
            OutputStream os = ex.getResponseBody();
            os.write(data, from, len);
            os.close();
        }
        ex.close();
    }

    private static int parseColor(String c) {
        try {
            return Integer.parseInt(c.replace("#", ""), 16);
        } catch (RuntimeException e) {
            return 0x777777;
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4];
        be32(len, 0, data.length);
        out.write(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        be32(c, 0, (int) crc.getValue());
        out.write(c);
    }

    private static void ascii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void le16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void le32(byte[] b, int at, int v) {
        le16(b, at, v);
        le16(b, at + 2, v >> 16);
    }

    private static void be32(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
