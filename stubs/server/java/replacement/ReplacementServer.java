package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import replacement.Model.Failure;
import replacement.Model.Track;
import replacement.Model.User;

/**
 * A stand-in for the app's backend: the v3 JSON API, track audio and pictures, over plain HTTP on
 * 127.0.0.1. State lives in {@link #store()}, seeded from data.json at start.
 */
public final class ReplacementServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store;
    private final Media media = new Media();
    private HttpServer http;
    private ExecutorService pool;

    private ReplacementServer(Store store) {
        this.store = store;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed data. */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer(Store.load("stubs/server/resources/replacement/data.json"));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.pool = Executors.newFixedThreadPool(8);
        s.http.setExecutor(s.pool);
        final ReplacementServer self = s;
        s.http.createContext("/", ex -> self.handle(ex));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port" */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server on http://" + s.host());
    }

    private void handle(HttpExchange ex) {
        try {
            synchronized (store) {
                store.requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            Req r = new Req(ex, host());
            Failure f = store.failureFor(r.method, r.path);
            if (f != null) {
                send(ex, f.status, f.body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                return;
            }
            String s0 = r.seg(0);
            if (s0.equals("media") || s0.equals("img")) {
                serveMedia(ex, r);
                return;
            }
            Api.Resp resp;
            synchronized (store) {
                resp = new Api(store, r).handle();
            }
            send(ex, resp.status, GSON.toJson(resp.body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Throwable t) {
            t.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("status", "400 Bad Request");
            o.addProperty("notices", "The request could not be understood: " + t);
            try {
                send(ex, 400, GSON.toJson(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            } catch (IOException ignored) {
                ex.close();
            }
        }
    }

    /** /media/<trackId>.wav, /img/<cover|avatar|artist|tag>/<id>.png?w=&h= */
    private void serveMedia(HttpExchange ex, Req r) throws IOException {
        String file = r.seg(2).isEmpty() ? r.seg(1) : r.seg(2);
        String id = file.replaceAll("\\.[a-z0-9]+$", "");
        byte[] data = null;
        String type = "image/png";
        synchronized (store) {
            if (r.seg(0).equals("media") && id.matches("\\d+")) {
                Track t = store.track(Integer.parseInt(id));
                if (t != null) {
                    data = media.wav(t.id, t.duration);
                    type = "audio/wav";
                }
            } else if (r.seg(0).equals("img")) {
                int w = Math.max(1, Math.min(1024, r.intParam("w", 250)));
                int h = Math.max(1, Math.min(1024, r.intParam("h", w)));
                String kind = r.seg(1), color = null;
                if (kind.equals("cover") && id.matches("\\d+") && store.mix(Integer.parseInt(id)) != null) {
                    color = Media.coverColor(store.mix(Integer.parseInt(id)));
                } else if (kind.equals("avatar") && id.matches("\\d+") && store.user(Integer.parseInt(id)) != null) {
                    User u = store.user(Integer.parseInt(id));
                    if (u.avatar != null) {
                        data = u.avatar;
                        type = u.avatarType;
                    } else {
                        color = u.avatarColor != null ? u.avatarColor : Media.colorFor("user" + u.id);
                    }
                } else if (kind.equals("artist") && id.matches("\\d+") && store.artists.containsKey(Integer.parseInt(id))) {
                    Model.Artist a = store.artists.get(Integer.parseInt(id));
                    color = a.color != null ? a.color : Media.colorFor("artist" + a.id);
                } else if (kind.equals("tag") && !id.isEmpty()) {
                    color = Media.colorFor(Store.norm(id.replace('-', ' ')));
                    for (Model.TagInfo t : store.tags) if (Store.slug(t.name).equals(id) && t.color != null) color = t.color;
                }
                if (color != null) data = media.png(color, w, h);
            }
        }
        if (data == null) {
            send(ex, 404, "{\"status\":\"404 Not Found\"}".getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            return;
        }
        Media.serve(ex, type, data, r.rangeHeader);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }
}
