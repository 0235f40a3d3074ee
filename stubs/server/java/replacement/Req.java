package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One parsed request. Parameters come from the query string, a form body and the text parts of a
 * multipart body, all in one map. The client's quirks are absorbed here: every '?' after the first
 * counts as '&', path segments are percent-decoded (a '+' in a path stays a '+'), and "//" collapses.
 */
final class Req {
    final String method;
    /** Decoded path with ".json" kept, e.g. "/mix_sets/tags:rock.json". */
    final String path;
    /** Decoded segments of the path with a trailing ".json" removed from the last one. */
    final List<String> seg = new ArrayList<>();
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    /** "http://host:port" as the client addressed this server. */
    final String base;
    final String rangeHeader;

    static final class Part {
        String filename, contentType;
        byte[] data;
    }

    Req(HttpExchange ex, String fallbackHost) throws IOException {
        method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host == null || host.isEmpty() ? fallbackHost : host);
        rangeHeader = ex.getRequestHeaders().getFirst("Range");

        // Parsed by hand: java.net.URI reads a leading "//users/4/..." as an authority.
        String target = ex.getRequestURI().toString();
        if (target.matches("(?i)https?://.*")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int qm = target.indexOf('?');
        String raw = qm < 0 ? target : target.substring(0, qm);
        String q = qm < 0 ? null : target.substring(qm + 1);
        StringBuilder p = new StringBuilder();
        for (String s : raw.split("/")) {
            if (s.isEmpty()) continue;
            String d = pathDecode(s);
            p.append('/').append(d);
            seg.add(d);
        }
        path = p.length() == 0 ? "/" : p.toString();
        if (!seg.isEmpty()) {
            String last = seg.get(seg.size() - 1);
            if (last.endsWith(".json")) {
                seg.set(seg.size() - 1, last.substring(0, last.length() - 5));
            }
        }

        if (q != null) parseForm(q.replace('?', '&'));

        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            String lt = type.toLowerCase(Locale.ROOT);
            if (lt.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (lt.startsWith("multipart/")) {
                int b = lt.indexOf("boundary=");
                if (b >= 0) parseMultipart(body, unquote(type.substring(b + 9).split(";")[0].trim()));
            }
        }
    }

    String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    List<String> params(String name) {
        List<String> v = params.get(name);
        return v == null ? new ArrayList<String>() : v;
    }

    int intParam(String name, int def) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The segment at i, or "" past the end. */
    String seg(int i) {
        return i < seg.size() ? seg.get(i) : "";
    }

    private void add(String k, String v) {
        List<String> l = params.get(k);
        if (l == null) params.put(k, l = new ArrayList<>());
        l.add(v);
    }

    private void parseForm(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(formDecode(k), formDecode(v));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // the CRLF before the delimiter
            if (dataEnd < dataStart) dataEnd = dataStart;
            String name = headerAttr(head, "name");
            if (name != null) {
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String filename = headerAttr(head, "filename");
                if (filename != null) {
                    Part part = new Part();
                    part.filename = filename;
                    part.data = data;
                    part.contentType = headerValue(head, "content-type");
                    files.put(name, part);
                } else {
                    add(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        String lower = head.toLowerCase(Locale.ROOT);
        int i = -1;
        String key = attr + "=";
        int from = 0;
        while ((i = lower.indexOf(key, from)) >= 0) {
            char before = i == 0 ? ' ' : lower.charAt(i - 1);
            if (before == ' ' || before == ';') break;
            from = i + 1;
        }
        if (i < 0) return null;
        int s = i + key.length();
        if (s < head.length() && head.charAt(s) == '"') {
            int e = head.indexOf('"', s + 1);
            return e < 0 ? head.substring(s + 1) : head.substring(s + 1, e);
        }
        int e = s;
        while (e < head.length() && head.charAt(e) != ';' && head.charAt(e) != '\r') e++;
        return head.substring(s, e).trim();
    }

    private static String headerValue(String head, String name) {
        for (String line : head.split("\r\n")) {
            int c = line.indexOf(':');
            if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name)) return line.substring(c + 1).trim();
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String unquote(String s) {
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Percent-decoding without turning '+' into a space. */
    static String pathDecode(String s) {
        return formDecode(s.replace("+", "%2B"));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
