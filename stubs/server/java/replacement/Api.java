/*
 * Answers one JSON API request against the in-memory Store: the constructor signs in the viewer
 * from the request's user_token values, and handle() picks a route by the first path segment and
 * returns a Resp holding an HTTP status and a JSON body. Account, profile, follow, trunk and
 * home-feed routes are answered here, and any other first segment goes to MixRoutes. Catalog and
 * Shapes, built once per request for the viewer, shape users, mixes and pages. Routes that change
 * data (signup, password resets, follows, hidden suggestions, events, profile edits) write
 * straight into the Store's collections and user objects.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import replacement.Catalog.MixList;
import replacement.Model.Collection;
import replacement.Model.Mix;
import replacement.Model.PasswordReset;
import replacement.Model.User;

/**
 * Routing of the JSON API, and the account, profile and social routes. Mix, playback and search
 * routes live in MixRoutes. The caller holds the store's lock.
 */
final class Api {
    /**
     * One answer. Error bodies repeat the status in their own "status" field, e.g. "404 Not
     * Found".
     */
    static final class Resp {
        final int status;
        final JsonElement body;

        Resp(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Routes that answer with or without a valid token: an unknown token is not refused there. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("settings", "sessions", "callback", "auth",
            "send_user_token", "update_password", "events", "youtube", "media", "img"));

    final Store st;
    final Req r;
    /**
     * Null when the request carries no user_token or none of its values names a user.
     */
    final User viewer;
    final Catalog cat;
    final Shapes sh;

    /**
     * Each user_token value is tried in turn and the first that names a user wins, so a request
     * holding a stale token and a live one is still signed in. The Catalog and Shapes built next
     * see that viewer.
     */
    Api(Store st, Req r) {
        this.st = st;
        this.r = r;
        User v = null;
        for (String t : r.params("user_token")) {
            v = st.userByToken(t);
            if (v != null) break;
        }
        viewer = v;
        cat = new Catalog(st, viewer);
        sh = new Shapes(st, cat, r.base);
    }

    /**
     * A token that names nobody ends in 401 except on OPEN routes, signup and check_username. GET
     * /settings?user_token=stale still gives 200, while GET /home-feed?user_token=stale gives 401.
     * Unknown routes fall through to the two-segment slug lookup and then 404.
     */
    Resp handle() {
        String s0 = r.seg(0);
        int n = r.seg.size();
        boolean badToken = viewer == null && !r.params("user_token").isEmpty();
        // A POST or PUT to /users alone is a signup, and /users/check_username with any method is
        // the availability check. Both stay reachable for someone holding an old token.
        boolean signupOrCheck = s0.equals("users") && ((n == 1 && isWrite()) || r.seg(1).equals("check_username"));
        if (badToken && !OPEN.contains(s0) && !signupOrCheck) {
            return error(401, "Your session has expired. Please log in again.");
        }
        MixRoutes mx = new MixRoutes(this);
        switch (s0) {
            case "settings":
                return new Resp(200, st.settings);
            case "sessions":
                return login();
            case "callback":
            case "auth":
                // Both routes always fail: "auth" names Google and "callback" names Facebook.
                return error(400, "Signing in with " + (s0.equals("auth") ? "Google" : "Facebook") + " is not connected on this server.");
            case "users":
                if (n == 1 && isWrite()) return signup();
                if (r.seg(1).equals("check_username")) return checkUsername();
                // /users/<ref> updates the user on POST or PUT and shows the profile otherwise.
                // /users/<ref>/<what> goes to userSub, and other lengths break out to the 404
                // below.
                if (n == 2) return isWrite() ? updateUser() : profile();
                if (n == 3) return userSub(r.seg(2), mx);
                break;
            case "trunk":
                return new Resp(200, trunkResponse(viewer, r.param("include")));
            case "home-feed":
                return homeFeed();
            case "who_to_follow":
                return whoToFollow();
            case "send_user_token":
                return sendUserToken();
            case "update_password":
                return updatePassword();
            case "events":
                return event();
            default:
                Resp m = mx.handle(s0, n);
                if (m != null) return m;
        }
        // Reached when MixRoutes gave null or a users path had another length. Two segments are
        // then tried as a mix slug before the request is refused.
        if (n == 2) {
            Resp slug = mx.mixBySlug(r.seg(0), r.seg(1));
            if (slug != null) return slug;
        }
        return error(404, "Not found");
    }

    /**
     * Only POST and PUT count as writes, so DELETE or GET on /users/<ref> shows the profile.
     */
    boolean isWrite() {
        return r.method.equals("POST") || r.method.equals("PUT");
    }

    /**
     * Example: error(401, "x") gives {"status":"401 Unauthorized","logged_in":<viewer
     * known>,"notices":"x"} with HTTP 401.
     */
    Resp error(int status, String notices) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status + " " + reason(status));
        o.addProperty("logged_in", viewer != null);
        o.addProperty("notices", notices);
        return new Resp(status, o);
    }

    /**
     * Codes not listed give an empty reason, so 500 becomes "500 " with a trailing space.
     */
    static String reason(int status) {
        switch (status) {
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 422: return "Unprocessable Entity";
            default: return "";
        }
    }

    Resp needUser() {
        return error(401, "You need to be logged in to do that.");
    }

    Resp ok(JsonObject o) {
        return new Resp(200, o);
    }

    // ---- accounts ----

    private Resp login() {
        // The login value is tried as a username first, then as an email. The password must match
        // exactly, and a missing one always fails.
        String login = r.param("login");
        String password = r.param("password");
        User u = st.userByLogin(login);
        if (u == null) u = st.userByEmail(login);
        if (u == null || password == null || !password.equals(u.password)) {
            JsonObject o = error(401, "Invalid username or password.").body.getAsJsonObject();
            // error() sets logged_in from the request's viewer, which may be another user with a
            // valid token. A failed login forces it to false.
            o.addProperty("logged_in", false);
            return new Resp(401, o);
        }
        return new Resp(200, signedIn(u, r.param("trunk_include")));
    }

    /** A ProfileResponse for a user who just signed in: own fields with user_token, and the trunk. */
    private JsonObject signedIn(User u, String trunkInclude) {
        // A fresh Catalog and Shapes are built for u, not the request's viewer, who may be nobody
        // or another user. The returned user fields and trunk then reflect the new session.
        Catalog c = new Catalog(st, u);
        Shapes s = new Shapes(st, c, r.base);
        JsonObject o = s.wrap();
        o.addProperty("logged_in", true);
        o.add("user", s.user(u));
        o.add("trunk", trunk(u, s, trunkInclude));
        return o;
    }

    private Resp signup() {
        String login = r.param("user[login]");
        String password = r.param("user[password]");
        String email = r.param("user[email]");
        String agree = r.param("user[agree_to_terms]");
        String problem = null;
        // The checks run in this order and only the first problem is reported. A login "a b" fails
        // the pattern before its uniqueness is looked at. A missing agree_to_terms passes, but one
        // that is present must be "1" or "true" in any case, so "0" is refused.
        if (login == null || login.trim().isEmpty()) problem = "Login can't be blank";
        else if (!login.trim().matches("[A-Za-z0-9_.-]+")) problem = "Login may only contain letters, digits, '.', '_' and '-'";
        else if (st.userByLogin(login) != null) problem = "Login has already been taken";
        else if (email == null || !email.contains("@")) problem = "Email is invalid";
        else if (st.userByEmail(email) != null) problem = "Email is already in use";
        else if (passwordProblem(password) != null) problem = passwordProblem(password);
        else if (agree != null && !agree.equals("1") && !agree.equalsIgnoreCase("true")) problem = "You must agree to the terms of use";
        // The 422 body is built from Shapes.ok() rather than error(), so it can carry
        // validation_errors and user_created next to notices.
        if (problem != null) {
            JsonObject o = Shapes.ok();
            o.addProperty("status", "422 Unprocessable Entity");
            o.addProperty("logged_in", false);
            o.addProperty("user_created", false);
            o.addProperty("validation_errors", problem);
            o.addProperty("notices", problem);
            return new Resp(422, o);
        }
        // Login and email are stored trimmed; the password is stored as given.
        User u = st.addUser(login.trim(), password, email.trim());
        JsonObject o = signedIn(u, null);
        // Signup answers with the new user's own fields but no trunk.
        o.remove("trunk");
        o.addProperty("user_created", true);
        return ok(o);
    }

    /** The app's own rules (FormValidator): 4 to 40 characters. */
    private static String passwordProblem(String password) {
        // Examples: null or "abc" is too short, a 41-character password is too long, and 4 to 40
        // characters give null.
        if (password == null || password.length() < 4) return "Password is too short (minimum is 4 characters)";
        return password.length() > 40 ? "Password is too long (maximum is 40 characters)" : null;
    }

    private Resp checkUsername() {
        String login = r.param("login");
        JsonObject o = Shapes.ok();
        // A missing or blank login is reported as unavailable rather than as an error.
        o.addProperty("available", login != null && !login.trim().isEmpty() && st.userByLogin(login) == null);
        return ok(o);
    }

    /**
     * An unknown email gives 403. Otherwise a reset is recorded in st.resets for updatePassword to
     * find.
     */
    private Resp sendUserToken() {
        String email = r.param("email");
        User u = st.userByEmail(email);
        if (u == null) return error(403, "We couldn't find an account with that email address.");
        PasswordReset p = new PasswordReset();
        p.email = u.email;
        p.userId = u.id;
        // A random UUID without its dashes: 32 hex characters.
        p.token = UUID.randomUUID().toString().replace("-", "");
        p.at = System.currentTimeMillis();
        st.resets.add(p);
        JsonObject o = Shapes.ok();
        o.addProperty("notices", "We've sent instructions for resetting your password to " + u.email + ".");
        return ok(o);
    }

    /**
     * The reset token arrives as a user_token value, so "update_password" is in OPEN and is not
     * refused as an expired session. When several values match unused resets, the last match wins.
     */
    private Resp updatePassword() {
        PasswordReset reset = null;
        for (String t : r.params("user_token")) {
            for (PasswordReset p : st.resets) if (!p.used && p.token.equals(t)) reset = p;
        }
        User u = reset == null ? null : st.user(reset.userId);
        if (u == null) return error(401, "This password reset link is invalid or has expired.");
        String pw = r.param("user[password]");
        String problem = passwordProblem(pw);
        // A rejected password leaves the reset unused, so the same link can be tried again.
        if (problem != null) return error(422, problem);
        u.password = pw;
        // The reset is spent only after the password is set, and the user is then signed in as
        // after a login.
        reset.used = true;
        return ok(signedIn(u, r.param("trunk_include")));
    }

    private Resp event() {
        Model.Event e = new Model.Event();
        e.name = r.param("name");
        e.userId = viewer == null ? null : viewer.id;
        e.at = System.currentTimeMillis();
        // Every request parameter, including user_token, is copied into the stored event.
        for (String k : r.params.keySet()) e.params.put(k, r.param(k));
        st.events.add(e);
        JsonObject o = Shapes.ok();
        // The answer carries the settings' experiment_variations, or an empty array when the
        // settings have none.
        o.add("experiments", st.settings.has("experiment_variations") ? st.settings.get("experiment_variations") : new JsonArray());
        return ok(o);
    }

    // ---- users ----

    private Resp profile() {
        // The second segment may be any reference userByRef accepts. One that matches nobody gives
        // 404.
        User u = st.userByRef(r.seg(1));
        if (u == null) return error(404, "No such user.");
        JsonObject o = sh.wrap();
        o.add("user", sh.profile(u));
        return ok(o);
    }

    private Resp updateUser() {
        if (viewer == null) return needUser();
        User u = st.userByRef(r.seg(1));
        if (u == null) return error(404, "No such user.");
        // Only the signed-in user's own profile can be changed, with 403 for anyone else.
        if (u.id != viewer.id) return error(403, "You can only edit your own profile.");
        String[][] fields = {{"bio"}, {"city"}, {"state"}, {"country"}, {"zip_code"}, {"neighborhood"}, {"website"},
                {"gender"}, {"dob_year"}};
        for (String[] f : fields) {
            String v = r.param("user[" + f[0] + "]");
            // Only fields present in the request change, and an empty value clears a field. The
            // default branch below is dob_year, the last entry.
            if (v == null) continue;
            switch (f[0]) {
                case "bio": u.bio = v; break;
                case "city": u.city = v; break;
                case "state": u.state = v; break;
                case "country": u.country = v; break;
                case "zip_code": u.zipCode = v; break;
                case "neighborhood": u.neighborhood = v; break;
                case "website": u.website = v; break;
                case "gender": u.gender = v; break;
                default: u.dobYear = v;
            }
        }
        Boolean b;
        // flag() returns null for absent keys, so each switch keeps its old value unless sent.
        if ((b = flag("user[mobile_safe_browse]")) != null) u.mobileSafeBrowse = b;
        if ((b = flag("user[connected_facebook_user][post_favs]")) != null) u.fbPostFavs = b;
        if ((b = flag("user[connected_facebook_user][post_likes]")) != null) u.fbPostLikes = b;
        if ((b = flag("user[connected_facebook_user][post_listens]")) != null) u.fbPostListens = b;
        Req.Part avatar = r.files.get("user[new_avatar]");
        // An empty upload is ignored. A new avatar takes the part's content type, or a sniffed
        // one, and bumps avatarVersion.
        if (avatar != null && avatar.data.length > 0) {
            u.avatar = avatar.data;
            u.avatarType = avatar.contentType != null ? avatar.contentType : sniff(avatar.data);
            u.avatarVersion++;
        }
        JsonObject extra = sh.wrap();
        return ok(Shapes.topLevelAnd("user", sh.profile(u), extra));
    }

    /**
     * Three states: null when absent, true for "1" or "true" in any case, and false for anything
     * else, e.g. "0" or "yes".
     */
    private Boolean flag(String key) {
        String v = r.param(key);
        if (v == null) return null;
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    private static String sniff(byte[] d) {
        // Looks at the first two bytes of the PNG and GIF signatures. Anything else, including
        // data of 4 bytes or fewer, is labelled JPEG.
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I') return "image/gif";
        return "image/jpeg";
    }

    private Resp userSub(String what, MixRoutes mx) {
        User u = st.userByRef(r.seg(1));
        if (u == null) return error(404, "No such user.");
        // Page numbers below 1 are raised to 1, so page=0 or page=-3 serves page 1. per_page
        // defaults to 50 for favorite tracks and 20 elsewhere.
        int page = Math.max(1, r.intParam("page", 1));
        switch (what) {
            case "favorite_tracks":
                return mx.favoriteTracks(u, page, Math.max(1, r.intParam("per_page", 50)));
            case "timeline": {
                JsonObject o = sh.wrap();
                o.add("timeline", sh.timeline(u, page, Math.max(1, r.intParam("per_page", 20))));
                return ok(o);
            }
            case "follow":
            case "unfollow": {
                if (viewer == null) return needUser();
                // Following or unfollowing oneself is refused. Otherwise the edge is added with
                // the current time or removed, and the other user's shape is returned.
                if (u.id == viewer.id) return error(422, "You can't follow yourself.");
                if (what.equals("follow")) st.follows.add(viewer.id, u.id, System.currentTimeMillis());
                else st.follows.remove(viewer.id, u.id);
                JsonObject o = sh.wrap();
                o.add("user", sh.user(u));
                return ok(o);
            }
            case "followed_by_users":
            case "follows_users": {
                // follows_users lists st.follows.of(u.id) and followed_by_users lists
                // st.follows.holders(u.id). The pagination links are built on /users/<id>/<what>?.
                List<Integer> ids = what.equals("follows_users") ? st.follows.of(u.id) : st.follows.holders(u.id);
                int per = Math.max(1, r.intParam("per_page", 20));
                JsonArray users = new JsonArray();
                for (Integer id : Shapes.page(ids, page, per)) users.add(sh.user(st.user(id)));
                JsonObject o = sh.wrap();
                o.add("users", users);
                o.add("pagination", Shapes.pagination(page, per, ids.size(), "/users/" + u.id + "/" + what + "?"));
                return ok(o);
            }
            case "notification_preferences":
                return notificationPreferences(u);
            default:
                return error(404, "Not found");
        }
    }

    private Resp notificationPreferences(User u) {
        // Only the owner may read or change these settings, with 403 for anyone else.
        if (viewer == null) return needUser();
        if (viewer.id != u.id) return error(403, "You can only see your own notification settings.");
        if (r.method.equals("PUT") || r.method.equals("POST")) {
            // A write changes only the known keys that were sent. Others keep their values, and
            // the answer always lists every key in NOTIFICATION_KEYS.
            for (String k : Store.NOTIFICATION_KEYS) {
                Boolean b = flag("user[" + k + "]");
                if (b != null) u.notifications.put(k, b);
            }
        }
        JsonObject prefs = new JsonObject();
        for (String k : Store.NOTIFICATION_KEYS) prefs.addProperty(k, u.notifications.get(k));
        JsonObject o = sh.wrap();
        o.add("notification_preferences", prefs);
        return ok(o);
    }

    private Resp whoToFollow() {
        String s1 = r.seg(1);
        // Facebook and Google Plus suggestions always fail with state not_connected, even for a
        // signed-out caller, since this comes before the login check.
        if (s1.equals("facebook") || s1.equals("google_plus")) {
            JsonObject o = error(400, (s1.equals("facebook") ? "Facebook" : "Google") + " account not connected.").body.getAsJsonObject();
            o.addProperty("partner", s1);
            JsonObject state = new JsonObject();
            state.addProperty("status", "not_connected");
            o.add("state", state);
            return new Resp(400, o);
        }
        if (viewer == null) return needUser();
        // /who_to_follow/<id>/hide records the hidden user before the list is built, so that user
        // already drops out of this answer.
        if (r.seg.size() == 3 && r.seg(2).equals("hide") && s1.matches("\\d+")) {
            st.hiddenSuggestions.add(viewer.id, Integer.parseInt(s1), System.currentTimeMillis());
        }
        JsonArray list = new JsonArray();
        List<String> myTags = cat.topTags(viewer);
        for (User u : st.users.values()) {
            // The viewer, users the viewer follows and hidden users are left out. The order
            // follows st.users.
            if (u.id == viewer.id || st.follows.has(viewer.id, u.id) || st.hiddenSuggestions.has(viewer.id, u.id)) continue;
            JsonObject f = sh.userBrief(u);
            JsonObject item = new JsonObject();
            item.add("suggested_user", f);
            item.addProperty("user_id", u.id);
            item.addProperty("annotation", annotation(u, myTags));
            list.add(item);
        }
        JsonObject o = sh.wrap();
        JsonObject state = new JsonObject();
        state.addProperty("status", "connected");
        state.addProperty("contacts_status", "updated");
        o.add("state", state);
        o.add("suggested_friends", list);
        return ok(o);
    }

    /**
     * The first reason that applies wins. First, how many people the viewer follows also follow u:
     * one gives "Followed by 1 person you follow". Next, the first of the viewer's top tags, in
     * order, that one of u's mixes carries: "Makes <tag> mixes". Otherwise u's follower count,
     * which can be "0 followers".
     */
    private String annotation(User u, List<String> myTags) {
        int common = 0;
        for (Integer f : st.follows.holders(u.id)) if (st.follows.has(viewer.id, f)) common++;
        if (common > 0) return "Followed by " + common + " " + (common == 1 ? "person" : "people") + " you follow";
        List<Mix> own = new ArrayList<>();
        for (Mix m : st.mixes.values()) if (m.userId == u.id) own.add(m);
        for (String t : myTags) {
            for (Mix m : own) if (m.tags.contains(t)) return "Makes " + t + " mixes";
        }
        return st.follows.count(u.id) + " followers";
    }

    // ---- trunk and home ----

    private JsonObject trunkResponse(User u, String include) {
        JsonObject o = sh.wrap();
        o.add("trunk", trunk(u, sh, include));
        return o;
    }

    /**
     * A null inc means nothing was asked for, so every part is included; an include of "+" gives
     * an empty set and only home_message. The home feed here is page 1 with 8 cards. The sponsored
     * mix appears only when its mix exists and is published. The player and history sets need a
     * signed-in user and give 12 mixes each.
     */
    JsonObject trunk(User u, Shapes s, String include) {
        Set<String> inc = topLevel(include);
        JsonObject t = new JsonObject();
        if (inc == null || inc.contains("sidebar_android")) t.add("sidebar_android", sidebar(u));
        if (inc == null || inc.contains("home_feed")) t.add("home_feed", homeFeedObject(s, 1, 8));
        if (inc == null || inc.contains("listening_quota")) t.add("listening_quota", new Playback(this).quota(u));
        JsonObject sp = st.homeSponsoredMix;
        Mix sm = sp == null ? null : st.mix(sp.get("mix_id").getAsInt());
        if (sm != null && sm.published && (inc == null || inc.contains("android_home_sponsored_mix"))) {
            JsonObject mo = s.mix(sm);
            mo.add("targeting_params", sp.get("targeting_params"));
            t.add("android_home_sponsored_mix", mo);
        }
        // The app reads the message whatever it includes.
        if (st.homeMessage != null) t.add("home_message", st.homeMessage);
        MixList playing = u == null ? null : s.cat.playing(u);
        if (playing != null && (inc == null || inc.contains("player_mix_set"))) t.add("player_mix_set", s.mixSet(playing, 1, 12));
        if (u != null && (inc == null || inc.contains("listened_mix_set"))) {
            t.add("listened_mix_set", s.mixSet(s.cat.resolve("listened:" + u.id), 1, 12));
        }
        return t;
    }

    /** The names at the top level of an include string ("a[b+c]+d" gives a, d); null when absent. */
    static Set<String> topLevel(String include) {
        // The input gets a trailing "+" so the last name is flushed too. Separators count only at
        // depth 0, and brackets are cut off before lowercasing. "Trunk[Sidebar_Android],
        // home_feed" gives {trunk, home_feed}, with the comma and space each ending a name.
        if (include == null || include.trim().isEmpty()) return null;
        Set<String> out = new HashSet<>();
        StringBuilder cur = new StringBuilder();
        int depth = 0;
        for (char c : (include + "+").toCharArray()) {
            if (c == '[') depth++;
            if (c == ']') depth--;
            if (depth == 0 && (c == '+' || c == ' ' || c == ',')) {
                String name = cur.toString().replaceAll("\\[.*", "").trim();
                if (!name.isEmpty()) out.add(name.toLowerCase(Locale.ROOT));
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        return out;
    }

    private JsonArray sidebar(User u) {
        JsonArray out = new JsonArray();
        // A signed-out user gets an empty sidebar. Otherwise there are two sections: Activity with
        // five links, and the user's collections in store order.
        if (u == null) return out;
        JsonObject activity = new JsonObject();
        activity.addProperty("id", "activity");
        activity.addProperty("name", "Activity");
        activity.addProperty("path", "/users/" + u.id);
        JsonArray links = new JsonArray();
        links.add(link("social_feed:" + u.id, "social_feed", "mix_set", "Feed"));
        links.add(link("liked:" + u.id, "liked", "mix_set", "Liked mixes"));
        links.add(link("listened:" + u.id, "listened", "mix_set", "History"));
        links.add(link("dj:" + u.id, "dj", "mix_set", "My mixes"));
        JsonObject fav = link("favorite_tracks", null, "tracks", "Favorite tracks");
        // Favorite tracks live under /users, so the /mix_sets path that link() set is replaced. A
        // null smart type becomes JSON null.
        fav.addProperty("path", "/users/" + u.id + "/favorite_tracks");
        links.add(fav);
        activity.add("links", links);
        out.add(activity);
        JsonObject cols = new JsonObject();
        cols.addProperty("id", "collections");
        cols.addProperty("name", "Collections");
        cols.addProperty("path", "/users/" + u.id + "/collections");
        JsonArray cl = new JsonArray();
        for (Collection c : st.collections) {
            if (c.userId == u.id) cl.add(link("collection:" + c.slug, "collection", "mix_set", c.name));
        }
        cols.add("links", cl);
        out.add(cols);
        return out;
    }

    /**
     * Both paths are built from the id: "liked:7" gives /mix_sets/liked:7 and /explore/liked:7.
     */
    private static JsonObject link(String id, String smartType, String type, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("smart_type", smartType);
        o.addProperty("type", type);
        o.addProperty("name", name);
        o.addProperty("path", "/mix_sets/" + id);
        o.addProperty("web_path", "/explore/" + id);
        return o;
    }

    private Resp homeFeed() {
        int page = Math.max(1, r.intParam("page", 1));
        JsonObject o = sh.wrap();
        o.add("home_feed", homeFeedObject(sh, page, Math.max(1, r.intParam("per_page", 8))));
        return ok(o);
    }

    /**
     * Each card from homeCards() is {mix, template, subject}. The subject's type picks the
     * template_objects key: user, mix, artist or tags_list. Any other subject leaves the object
     * empty. The template text fills both reason_class and template, and pagination counts all
     * cards, not just this page.
     */
    private JsonObject homeFeedObject(Shapes s, int page, int per) {
        List<Object[]> cards = s.cat.homeCards();
        JsonArray arr = new JsonArray();
        for (Object[] c : Shapes.page(cards, page, per)) {
            JsonObject content = new JsonObject();
            content.add("mix", s.mix((Mix) c[0]));
            String template = (String) c[1];
            JsonObject objs = new JsonObject();
            if (c[2] instanceof User) objs.add("user", s.userBrief((User) c[2]));
            else if (c[2] instanceof Mix) objs.add("mix", s.mix((Mix) c[2]));
            else if (c[2] instanceof Model.Artist) objs.add("artist", s.artist((Model.Artist) c[2]));
            else if (c[2] instanceof List) {
                @SuppressWarnings("unchecked") List<String> tags = (List<String>) c[2];
                objs.add("tags_list", Shapes.strings(tags));
            }
            JsonObject reason = new JsonObject();
            reason.addProperty("reason_class", template);
            reason.addProperty("template", template);
            reason.add("template_objects", objs);
            JsonArray reasons = new JsonArray();
            reasons.add(reason);
            JsonObject card = new JsonObject();
            card.add("content", content);
            card.add("reasons", reasons);
            arr.add(card);
        }
        JsonObject feed = new JsonObject();
        // A signed-out feed has id 0.
        feed.addProperty("id", s.viewer == null ? 0 : s.viewer.id);
        feed.add("cards", arr);
        feed.add("pagination", Shapes.pagination(page, per, cards.size(), "/home-feed?"));
        return feed;
    }
}
