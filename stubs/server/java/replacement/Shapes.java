package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import replacement.Catalog.Activity;
import replacement.Catalog.MixList;
import replacement.Model.Artist;
import replacement.Model.Collection;
import replacement.Model.Mix;
import replacement.Model.Review;
import replacement.Model.Track;
import replacement.Model.User;

/**
 * Turns records into the JSON the app's Gson models read (field names = keys). Every URL points at
 * this server. "errors" and "tracking_settings" are never sent (their types differ between
 * client copies).
 */
final class Shapes {
    final Store st;
    final Catalog cat;
    final User viewer;
    final String base;

    Shapes(Store st, Catalog cat, String base) {
        this.st = st;
        this.cat = cat;
        this.viewer = cat.viewer;
        this.base = base;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "200 OK");
        return o;
    }

    JsonObject wrap() {
        JsonObject o = ok();
        o.addProperty("logged_in", viewer != null);
        return o;
    }

    static JsonArray strings(Iterable<String> l) {
        JsonArray a = new JsonArray();
        for (String s : l) a.add(new JsonPrimitive(s));
        return a;
    }

    String img(String kind, Object id, int version, String extra) {
        return base + "/img/" + kind + "/" + id + ".png?v=" + version + (extra == null ? "" : "&" + extra);
    }

    // ---- users ----

    JsonObject avatar(User u) {
        JsonObject a = new JsonObject();
        int v = u.avatarVersion;
        a.addProperty("sq56", img("avatar", u.id, v, "w=56&h=56"));
        a.addProperty("sq100", img("avatar", u.id, v, "w=100&h=100"));
        a.addProperty("max250w", img("avatar", u.id, v, "w=250&h=250"));
        a.addProperty("original", img("avatar", u.id, v, null));
        a.addProperty("original_imgix_url", img("avatar", u.id, v, "fit=max"));
        a.addProperty("cropped_imgix_url", img("avatar", u.id, v, "fit=crop"));
        a.addProperty("cropped_imgix_size", 250);
        return a;
    }

    /** The short form nested in mixes, reviews and lists. */
    JsonObject userBrief(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("login", u.login);
        o.addProperty("path", "/users/" + u.id);
        o.addProperty("web_path", "/" + u.login);
        o.add("avatar_urls", avatar(u));
        o.addProperty("followed_by_current_user", viewer != null && st.follows.has(viewer.id, u.id));
        o.addProperty("designation", u.designation);
        return o;
    }

    JsonObject user(User u) {
        JsonObject o = userBrief(u);
        o.addProperty("followers_count", st.follows.count(u.id));
        o.addProperty("follows_count", st.follows.of(u.id).size());
        int pub = 0;
        for (Mix m : st.mixes.values()) if (m.userId == u.id && m.published) pub++;
        o.addProperty("public_mixes_count", pub);
        o.addProperty("liked_mixes_count", st.likes.of(u.id).size());
        o.addProperty("bio", u.bio);
        o.addProperty("location", location(u));
        o.addProperty("city", u.city);
        o.addProperty("state", u.state);
        o.addProperty("country", u.country);
        o.addProperty("website", u.website);
        o.add("targeting_params", new JsonObject());
        if (cat.isViewer(u)) {
            o.addProperty("user_token", u.token);
            o.addProperty("zip_code", u.zipCode);
            o.addProperty("neighborhood", u.neighborhood);
            o.addProperty("gender", u.gender);
            o.addProperty("dob_year", u.dobYear);
            o.addProperty("subscribed", u.subscribed);
            o.addProperty("mobile_safe_browse", u.mobileSafeBrowse);
            JsonObject fb = new JsonObject();
            fb.addProperty("post_favs", u.fbPostFavs);
            fb.addProperty("post_likes", u.fbPostLikes);
            fb.addProperty("post_listens", u.fbPostListens);
            fb.addProperty("granted_publish_actions", false);
            fb.addProperty("explicitly_set_permissions", false);
            o.add("connected_facebook_user", fb);
        }
        return o;
    }

    /** A profile: the user plus collections and the first page of the timeline. */
    JsonObject profile(User u) {
        JsonObject o = user(u);
        JsonArray cols = new JsonArray();
        for (Collection c : st.collections) {
            if (c.userId != u.id) continue;
            JsonObject s = new JsonObject();
            s.addProperty("id", c.id);
            s.addProperty("smart_id", "collection:" + c.slug);
            s.addProperty("name", c.name);
            s.addProperty("smart_type", "collection");
            s.addProperty("path", "/mix_sets/collection:" + c.slug);
            s.addProperty("description", c.description);
            List<Mix> ms = cat.visible(cat.mixesOf(c.mixIds));
            s.addProperty("mixes_count", ms.size());
            s.addProperty("length", ms.size());
            s.add("mixes", mixes(ms));
            cols.add(s);
        }
        o.add("collections", cols);
        o.add("timeline", timeline(u, 1, 10));
        return o;
    }

    static String location(User u) {
        StringBuilder b = new StringBuilder();
        for (String s : new String[]{u.city, u.state, u.country}) {
            if (s == null || s.isEmpty()) continue;
            if (b.length() > 0) b.append(", ");
            b.append(s);
        }
        return b.length() == 0 ? null : b.toString();
    }

    // ---- mixes and tracks ----

    JsonObject cover(Mix m) {
        JsonObject c = new JsonObject();
        c.addProperty("max1024", img("cover", m.id, 1, "w=1024&h=1024"));
        c.addProperty("max200", img("cover", m.id, 1, "w=200&h=200"));
        c.addProperty("sq500", img("cover", m.id, 1, "w=500&h=500"));
        c.addProperty("sq250", img("cover", m.id, 1, "w=250&h=250"));
        c.addProperty("sq100", img("cover", m.id, 1, "w=100&h=100"));
        c.addProperty("sq56", img("cover", m.id, 1, "w=56&h=56"));
        c.addProperty("original_imgix_url", img("cover", m.id, 1, "fit=max"));
        c.addProperty("cropped_imgix_url", img("cover", m.id, 1, "fit=crop"));
        c.addProperty("cropped_imgix_size", 1024);
        c.addProperty("animated", false);
        return c;
    }

    JsonObject mix(Mix m) {
        JsonObject o = new JsonObject();
        User dj = st.user(m.userId);
        o.addProperty("id", m.id);
        o.addProperty("name", m.name);
        o.addProperty("description", m.description);
        o.addProperty("path", "/mixes/" + m.id);
        o.addProperty("web_path", "/" + (dj == null ? "unknown" : dj.login) + "/" + m.slug);
        o.addProperty("published", m.published);
        o.addProperty("certification", m.certification);
        o.addProperty("liked_by_current_user", viewer != null && st.likes.has(viewer.id, m.id));
        o.addProperty("plays_count", m.playsCount);
        o.addProperty("likes_count", st.likes.count(m.id));
        o.addProperty("tracks_count", m.tracks.size());
        int d = 0;
        for (Track t : m.tracks) d += t.duration;
        o.addProperty("duration", d);
        o.addProperty("tag_list_cache", Catalog.join(m.tags, ", "));
        o.add("artist_list", strings(cat.artistsOf(m)));
        o.add("color_palette", strings(Arrays.asList(Media.palette(Media.coverColor(m)))));
        o.addProperty("first_published_at", Store.iso(m.publishedAt));
        if (dj != null) o.add("user", userBrief(dj));
        o.add("cover_urls", cover(m));
        o.add("targeting_params", new JsonObject());
        return o;
    }

    JsonArray mixes(List<Mix> ms) {
        JsonArray a = new JsonArray();
        for (Mix m : ms) a.add(mix(m));
        return a;
    }

    JsonObject track(Track t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("performer", t.performer);
        o.addProperty("release_name", t.releaseName);
        o.addProperty("year", t.year);
        o.addProperty("duration", t.duration);
        String audio = base + "/media/" + t.id + ".wav";
        o.addProperty("track_file_stream_url", audio);
        o.addProperty("url", audio);
        o.addProperty("stream_source", "upload");
        o.addProperty("faved_by_current_user", viewer != null && st.favorites.has(viewer.id, t.id));
        o.addProperty("buy_link", t.buyLink);
        o.addProperty("you_tube_id", t.youTubeId);
        o.addProperty("uid", "tr" + t.id);
        o.addProperty("report_delay_s", st.reportDelaySeconds);
        Artist a = st.artistByName(t.performer);
        JsonObject ad = new JsonObject();
        ad.addProperty("name", t.performer);
        if (a != null) {
            ad.addProperty("url", base + "/artists/" + a.id);
            ad.addProperty("years_active", a.yearsActive);
            ad.addProperty("location", a.location);
            ad.addProperty("bio_intro", a.bio);
            ad.addProperty("bio_url", a.bioUrl);
            ad.addProperty("official_url", a.officialUrl);
            ad.addProperty("twitter_username", a.twitter);
            ad.addProperty("imgix_url", img("artist", a.id, 1, "fit=max"));
        }
        o.add("artist_details", ad);
        return o;
    }

    JsonObject artist(Artist a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("path", "/artists/" + a.id);
        o.addProperty("web_path", "/artists/" + Store.slug(a.name));
        o.addProperty("mixes_count", cat.mixCountOfArtist(a));
        o.addProperty("followed_by_current_user", viewer != null && st.artistFollows.has(viewer.id, a.id));
        o.addProperty("lastfm_bio", a.bio);
        o.addProperty("original_imgix_url", img("artist", a.id, 1, "fit=max"));
        return o;
    }

    // ---- sets, pages ----

    /** Pagination with next_page_path = pathPrefix + "page=N&per_page=M" (null on the last page). */
    static JsonObject pagination(int page, int perPage, int total, String pathPrefix) {
        int pages = Math.max(1, (total + perPage - 1) / perPage);
        JsonObject p = new JsonObject();
        p.addProperty("current_page", page);
        p.addProperty("per_page", perPage);
        p.addProperty("total_entries", total);
        p.addProperty("total_pages", pages);
        p.addProperty("previous_page", page > 1 ? page - 1 : null);
        boolean more = page < pages;
        p.addProperty("next_page", more ? page + 1 : null);
        p.addProperty("next_page_path", more && pathPrefix != null ? pathPrefix + "page=" + (page + 1) + "&per_page=" + perPage : null);
        return p;
    }

    static <T> List<T> page(List<T> all, int page, int perPage) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * perPage));
        return all.subList(from, Math.min(all.size(), from + perPage));
    }

    JsonObject mixSet(MixList r, int page, int perPage) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.smartId.hashCode() & 0x7fffffff);
        o.addProperty("smart_id", r.smartId);
        o.addProperty("decoded_smart_id", r.smartId);
        o.addProperty("name", r.name);
        o.addProperty("relative_name", r.relativeName);
        o.addProperty("relative_short_name", r.relativeName);
        o.addProperty("smart_type", r.type);
        o.addProperty("path", "/mix_sets/" + r.smartId);
        o.addProperty("web_path", "/explore/" + r.smartId);
        o.addProperty("description", r.description);
        o.addProperty("mixes_count", r.mixes.size());
        o.addProperty("length", r.mixes.size());
        JsonArray arr = new JsonArray();
        for (Mix m : page(r.mixes, page, perPage)) {
            JsonObject mo = mix(m);
            if (r.stories != null && r.stories.containsKey(m.id)) mo.add("feed_story", story(m, r.stories.get(m.id)));
            arr.add(mo);
        }
        o.add("mixes", arr);
        o.add("pagination", pagination(page, perPage, r.mixes.size(), "/mix_sets/" + r.smartId + "?"));
        o.add("targeting_params", new JsonObject());
        return o;
    }

    private JsonObject story(Mix m, List<Activity> acts) {
        JsonObject s = new JsonObject();
        s.addProperty("id", "story-" + m.id);
        s.addProperty("last_action_at", Store.iso(acts.get(0).at));
        JsonArray a = new JsonArray();
        for (Activity act : acts) a.add(activity(act, false));
        s.add("activities", a);
        return s;
    }

    JsonObject activity(Activity a, boolean withTarget) {
        JsonObject o = new JsonObject();
        JsonObject actor = new JsonObject();
        actor.addProperty("id", a.actor.id);
        actor.addProperty("login", a.actor.login);
        actor.addProperty("path", "/users/" + a.actor.id);
        actor.addProperty("web_path", "/" + a.actor.login);
        o.add("actor", actor);
        o.addProperty("activity_type", a.type);
        o.addProperty("at", Store.iso(a.at));
        if (withTarget && a.mix != null) o.add("target_mix", mix(a.mix));
        if (withTarget && a.track != null) o.add("target_track", track(a.track));
        return o;
    }

    JsonObject timeline(User u, int page, int perPage) {
        List<Activity> all = cat.activitiesOf(u);
        JsonObject t = new JsonObject();
        t.addProperty("id", u.id);
        JsonArray a = new JsonArray();
        for (Activity act : page(all, page, perPage)) a.add(activity(act, true));
        t.add("activities", a);
        t.add("pagination", pagination(page, perPage, all.size(), "/users/" + u.id + "/timeline?"));
        return t;
    }

    JsonObject review(Review r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("mix_id", r.mixId);
        o.addProperty("parent_id", r.parentId);
        o.addProperty("body", r.body);
        o.addProperty("body_html", "<p>" + r.body.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>");
        o.addProperty("created_at", Store.iso(r.createdAt));
        User u = st.user(r.userId);
        if (u != null) o.add("user", userBrief(u));
        return o;
    }

    /** Copies every field of inner to the top of a new object and keeps inner under key as well. */
    static JsonObject topLevelAnd(String key, JsonObject inner, JsonObject extra) {
        JsonObject o = extra;
        for (Map.Entry<String, JsonElement> e : inner.entrySet()) o.add(e.getKey(), e.getValue());
        o.add(key, inner);
        return o;
    }

    static JsonElement nul() {
        return JsonNull.INSTANCE;
    }
}
