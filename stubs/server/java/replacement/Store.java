package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import replacement.Model.Artist;
import replacement.Model.Collection;
import replacement.Model.Event;
import replacement.Model.Failure;
import replacement.Model.Mix;
import replacement.Model.PasswordReset;
import replacement.Model.PlayState;
import replacement.Model.Relation;
import replacement.Model.Review;
import replacement.Model.TagInfo;
import replacement.Model.Track;
import replacement.Model.User;

/**
 * All server state, in memory, seeded from data.json (classpath /replacement/data.json, else a file
 * path). Callers that change several things at once synchronize on the store, as the server does
 * for every API request.
 */
public final class Store {
    public static final String[] NOTIFICATION_KEYS = {"push_review_notifications", "push_mention_notification",
            "push_like_notifications", "push_follower_notifications"};

    /** The settings object answered by /settings/android.json; change it freely. */
    public final JsonObject settings;
    public int skipLimit = 3, skipWindowSeconds = 3600, reportDelaySeconds = 5;
    public double weeklyHoursQuota = 0;
    public String sponsoredCollection;
    /** data.json's home_sponsored_mix ({mix_id, targeting_params}) and home_message, as the trunk sends them; null when absent. */
    public JsonObject homeSponsoredMix, homeMessage;

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Mix> mixes = new LinkedHashMap<>();
    public final Map<Integer, Track> tracks = new LinkedHashMap<>();
    public final Map<Integer, Artist> artists = new LinkedHashMap<>();
    public final List<TagInfo> tags = new ArrayList<>();
    public final List<Review> reviews = new ArrayList<>();
    public final List<Collection> collections = new ArrayList<>();

    /** user -> mix liked */
    public final Relation likes = new Relation();
    /** follower -> followed user */
    public final Relation follows = new Relation();
    /** user -> track */
    public final Relation favorites = new Relation();
    /** user -> mix, latest listen last */
    public final Relation listened = new Relation();
    /** user -> artist */
    public final Relation artistFollows = new Relation();
    /** user -> suggested user hidden from who_to_follow */
    public final Relation hiddenSuggestions = new Relation();

    /** "playToken/mixId" -> position */
    public final Map<String, PlayState> plays = new LinkedHashMap<>();
    /** user -> the play state of the mix they played last */
    public final Map<Integer, PlayState> playing = new LinkedHashMap<>();
    /** reported plays: {userId or -1, trackId, time} */
    public final List<long[]> reports = new ArrayList<>();
    public final List<long[]> trackErrors = new ArrayList<>();
    public final List<PasswordReset> resets = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();
    public final List<Failure> failures = new ArrayList<>();
    /** Every request received, as "METHOD /path?query" in the order it came (the access log). */
    public final List<String> requests = new ArrayList<>();

    private int nextId = 100000;

    public Store(JsonObject data) {
        JsonObject s = data.has("settings") ? data.getAsJsonObject("settings") : new JsonObject();
        settings = s;
        JsonObject pb = data.has("playback") ? data.getAsJsonObject("playback") : new JsonObject();
        skipLimit = num(pb, "skip_limit", skipLimit);
        skipWindowSeconds = num(pb, "skip_window_seconds", skipWindowSeconds);
        reportDelaySeconds = num(pb, "report_delay_s", reportDelaySeconds);
        if (pb.has("weekly_hours_quota")) weeklyHoursQuota = pb.get("weekly_hours_quota").getAsDouble();
        sponsoredCollection = str(data, "sponsored_collection");
        homeSponsoredMix = data.has("home_sponsored_mix") ? data.getAsJsonObject("home_sponsored_mix") : null;
        homeMessage = data.has("home_message") ? data.getAsJsonObject("home_message") : null;
        seed(data);
    }

    /** Loads /replacement/data.json from the class path, or else the file at fallbackPath. */
    public static Store load(String fallbackPath) throws IOException {
        InputStream in = Store.class.getResourceAsStream("/replacement/data.json");
        if (in == null) in = new FileInputStream(fallbackPath);
        try {
            return new Store(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } finally {
            in.close();
        }
    }

    // ---- seeding ----

    private void seed(JsonObject d) {
        for (JsonElement e : arr(d, "tags")) {
            JsonObject o = e.getAsJsonObject();
            TagInfo t = new TagInfo();
            t.name = norm(str(o, "name"));
            t.category = str(o, "category");
            t.color = str(o, "color");
            tags.add(t);
        }
        for (JsonElement e : arr(d, "artists")) {
            JsonObject o = e.getAsJsonObject();
            Artist a = new Artist();
            a.id = num(o, "id", 0);
            a.name = str(o, "name");
            a.bio = str(o, "bio");
            a.bioUrl = str(o, "bio_url");
            a.yearsActive = str(o, "years_active");
            a.location = str(o, "location");
            a.officialUrl = str(o, "official_url");
            a.twitter = str(o, "twitter_username");
            a.color = str(o, "color");
            artists.put(a.id, a);
        }
        for (JsonElement e : arr(d, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUserRecord(num(o, "id", 0), str(o, "login"), str(o, "password"), str(o, "email"));
            if (str(o, "user_token") != null) u.token = str(o, "user_token");
            u.bio = str(o, "bio");
            u.city = str(o, "city");
            u.state = str(o, "state");
            u.country = str(o, "country");
            u.website = str(o, "website");
            u.designation = str(o, "designation");
            u.avatarColor = str(o, "avatar_color");
            if (o.has("subscribed")) u.subscribed = o.get("subscribed").getAsBoolean();
            u.createdAt = time(str(o, "created_at"), 0);
            users.put(u.id, u);
        }
        for (JsonElement e : arr(d, "mixes")) {
            JsonObject o = e.getAsJsonObject();
            Mix m = new Mix();
            m.id = num(o, "id", 0);
            m.userId = num(o, "user_id", 0);
            m.name = str(o, "name");
            m.slug = str(o, "slug") != null ? str(o, "slug") : slug(m.name);
            m.description = str(o, "description");
            m.color = str(o, "color");
            m.certification = str(o, "certification");
            m.playsCount = num(o, "plays_count", 0);
            if (o.has("published")) m.published = o.get("published").getAsBoolean();
            if (o.has("nsfw")) m.nsfw = o.get("nsfw").getAsBoolean();
            m.publishedAt = time(str(o, "published_at"), 0);
            for (JsonElement t : arr(o, "tags")) m.tags.add(norm(t.getAsString()));
            for (JsonElement te : arr(o, "tracks")) {
                JsonObject to = te.getAsJsonObject();
                Track t = new Track();
                t.id = num(to, "id", 0);
                t.mixId = m.id;
                t.name = str(to, "name");
                t.performer = str(to, "performer");
                t.releaseName = str(to, "release_name");
                t.year = str(to, "year");
                t.duration = num(to, "duration", 30);
                t.buyLink = str(to, "buy_link");
                t.youTubeId = str(to, "you_tube_id") != null ? str(to, "you_tube_id") : videoId(t.id);
                m.tracks.add(t);
                tracks.put(t.id, t);
            }
            mixes.put(m.id, m);
        }
        for (JsonElement e : arr(d, "collections")) {
            JsonObject o = e.getAsJsonObject();
            Collection c = new Collection();
            c.id = num(o, "id", 0);
            c.userId = num(o, "user_id", 0);
            c.slug = str(o, "slug");
            c.name = str(o, "name");
            c.description = str(o, "description");
            for (JsonElement m : arr(o, "mix_ids")) c.mixIds.add(m.getAsInt());
            collections.add(c);
        }
        long t0 = time("2016-03-01T10:00:00Z", 0);
        long step = 7 * 3600 * 1000L;
        int i = 0;
        for (JsonElement e : arr(d, "follows")) follows.add(pair(e, 0), pair(e, 1), t0 + step * i++);
        for (JsonElement e : arr(d, "likes")) likes.add(pair(e, 0), pair(e, 1), t0 + step * i++);
        for (JsonElement e : arr(d, "favorite_tracks")) favorites.add(pair(e, 0), pair(e, 1), t0 + step * i++);
        for (JsonElement e : arr(d, "listened")) listened.add(pair(e, 0), pair(e, 1), t0 + step * i++);
        for (JsonElement e : arr(d, "artist_follows")) artistFollows.add(pair(e, 0), pair(e, 1), t0 + step * i++);
        for (JsonElement e : arr(d, "comments")) {
            JsonObject o = e.getAsJsonObject();
            Review r = new Review();
            r.id = num(o, "id", 0);
            r.mixId = num(o, "mix_id", 0);
            r.userId = num(o, "user_id", 0);
            r.body = str(o, "body");
            r.createdAt = time(str(o, "created_at"), t0 + step * i++);
            reviews.add(r);
        }
    }

    // ---- changes a test (or a route) may make ----

    /** Adds a user with a fresh token and returns it. */
    public synchronized User addUser(String login, String password, String email) {
        User u = newUserRecord(newId(), login, password, email);
        u.createdAt = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    /** Makes every request matching method (null = any) and pathGlob ('*' within a segment) answer status + body. */
    public synchronized void failRoute(String method, String pathGlob, int status, String jsonBody) {
        Failure f = new Failure();
        f.method = method;
        f.pattern = pathGlob;
        f.status = status;
        f.body = jsonBody == null ? "{}" : jsonBody;
        failures.add(f);
    }

    public synchronized void clearFailures() {
        failures.clear();
    }

    synchronized Failure failureFor(String method, String path) {
        for (Failure f : failures) {
            if (f.method != null && !f.method.equalsIgnoreCase(method)) continue;
            String rx = Pattern.quote(f.pattern).replace("*", "\\E[^/]*\\Q");
            if (path.matches(rx)) return f;
        }
        return null;
    }

    public synchronized int newId() {
        int max = nextId;
        for (Integer k : users.keySet()) max = Math.max(max, k + 1);
        for (Review r : reviews) max = Math.max(max, r.id + 1);
        nextId = max + 1;
        return max;
    }

    // ---- look-ups ----

    public User user(int id) {
        return users.get(id);
    }

    public User userByLogin(String login) {
        if (login == null) return null;
        for (User u : users.values()) if (u.login.equalsIgnoreCase(login.trim())) return u;
        return null;
    }

    public User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public User userByToken(String token) {
        if (token == null) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    /** "42", "users/42" style ids or a login. */
    public User userByRef(String ref) {
        if (ref == null) return null;
        if (ref.matches("\\d+")) return users.get(Integer.parseInt(ref));
        return userByLogin(ref);
    }

    public Mix mix(int id) {
        return mixes.get(id);
    }

    public Track track(int id) {
        return tracks.get(id);
    }

    public Artist artistByName(String name) {
        if (name == null) return null;
        for (Artist a : artists.values()) if (a.name.equalsIgnoreCase(name)) return a;
        return null;
    }

    public Collection collection(String ref) {
        for (Collection c : collections) {
            if (ref.equalsIgnoreCase(c.slug) || ref.equals(String.valueOf(c.id))) return c;
        }
        return null;
    }

    public List<Review> reviewsOf(int mixId) {
        List<Review> out = new ArrayList<>();
        for (Review r : reviews) if (r.mixId == mixId) out.add(r);
        return out;
    }

    public Review review(int id) {
        for (Review r : reviews) if (r.id == id) return r;
        return null;
    }

    public PlayState playState(String token, int mixId) {
        return plays.get(token + "/" + mixId);
    }

    public PlayState newPlayState(String token, int mixId) {
        PlayState p = new PlayState();
        p.mixId = mixId;
        plays.put(token + "/" + mixId, p);
        return p;
    }

    // ---- helpers ----

    private User newUserRecord(int id, String login, String password, String email) {
        User u = new User();
        u.id = id;
        u.login = login;
        u.password = password;
        u.email = email;
        u.token = UUID.randomUUID().toString().replace("-", "");
        for (String k : NOTIFICATION_KEYS) u.notifications.put(k, true);
        return u;
    }

    /** Lower case, '_' as space, single spaces: the form tags are compared in. */
    public static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT).replace('_', ' ').replaceAll("\\s+", " ");
    }

    static String slug(String s) {
        return norm(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    /** An 11-character id in YouTube's alphabet, stable per track. */
    static String videoId(int trackId) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        long x = trackId * 2654435761L + 12345;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            b.append(abc.charAt((int) (x & 63)));
            x = (x >>> 6) ^ (x * 31 + i);
        }
        return b.toString();
    }

    static long time(String iso, long def) {
        if (iso == null) return def;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(iso.replace("Z", "")).getTime();
        } catch (ParseException e) {
            return def;
        }
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static int pair(JsonElement e, int i) {
        return e.getAsJsonArray().get(i).getAsInt();
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static int num(JsonObject o, String k, int def) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : def;
    }
}
