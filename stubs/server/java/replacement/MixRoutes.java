/*
 * Routes requests for mixes, mix sets, comments, tracks, artists, search, explore filters and a
 * YouTube-style search, answering from the in-memory store. handle dispatches on the first path
 * segment s0 and the segment count n, and gives null when no route matches. The handlers read
 * request parameters from r and the viewer, change store relations such as likes, favorites and
 * artist follows, and build Gson answers through api.ok or api.error. Writes that need a signed-in
 * viewer return api.needUser when there is none. Paths under sets are passed to a new Playback.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import replacement.Api.Resp;
import replacement.Catalog.MixList;
import replacement.Model.Artist;
import replacement.Model.Mix;
import replacement.Model.Review;
import replacement.Model.TagInfo;
import replacement.Model.Track;
import replacement.Model.User;

/** Mixes, mix sets, tracks, comments, artists, search and explore. */
final class MixRoutes extends Routes {
    MixRoutes(Api api) {
        super(api);
    }

    /** Null when the path is none of these routes. */
    Resp handle(String s0, int n) {
        switch (s0) {
            case "mix_sets":
                return n >= 2 ? mixSet(Catalog.join(r.seg.subList(1, n), "/")) : null;
            case "mixes":
                return n >= 2 && r.seg(1).matches("\\d+") ? mixes(Integer.parseInt(r.seg(1)), r.seg(2)) : null;
            case "reviews":
                return reviews(n);
            case "tracks":
                return n == 3 && r.seg(1).matches("\\d+") ? tracks(Integer.parseInt(r.seg(1)), r.seg(2)) : null;
            case "sets":
                return n == 3 ? new Playback(api).handle(r.seg(1), r.seg(2)) : null;
            case "artists":
                return artists(n);
            case "search":
                return search(r.seg(1));
            case "explore_filters":
                return exploreFilters();
            case "algolia":
                return r.seg(1).equals("browse") ? algoliaBrowse() : r.seg(1).equals("search") ? algoliaSearch() : null;
            case "youtube":
                return youtube();
            default:
                return null;
        }
    }

    // ---- mixes ----

    private Resp mixSet(String smartId) {
        MixList list = cat.resolve(smartId);
        if (list == null) return api.error(404, "There is no mix set \"" + smartId + "\".");
        JsonObject o = sh.wrap();
        o.add("mix_set", sh.mixSet(list, Math.max(1, r.intParam("page", 1)), Math.max(1, r.intParam("per_page", 12))));
        return api.ok(o);
    }

    Resp mixBySlug(String login, String slug) {
        User u = st.userByLogin(login);
        if (u == null) return null;
        for (Mix m : st.mixes.values()) {
            if (m.userId == u.id && m.slug.equalsIgnoreCase(slug)) return mixResponse(m);
        }
        return null;
    }

    private Resp mixResponse(Mix m) {
        JsonObject o = sh.wrap();
        o.add("mix", sh.mix(m));
        return api.ok(o);
    }

    private Resp mixes(int id, String what) {
        Mix m = st.mix(id);
        if (m == null || !cat.visible(Collections.singletonList(m)).contains(m)) return api.error(404, "This mix is not available.");
        switch (what) {
            case "":
                return mixResponse(m);
            case "like":
            case "unlike":
                if (viewer == null) return api.needUser();
                if (what.equals("like")) st.likes.add(viewer.id, m.id, System.currentTimeMillis());
                else st.likes.remove(viewer.id, m.id);
                return mixResponse(m);
            case "reviews": {
                List<Review> all = st.reviewsOf(m.id);
                Collections.reverse(all);
                int page = Math.max(1, r.intParam("page", 1)), per = Math.max(1, r.intParam("per_page", 50));
                JsonArray arr = new JsonArray();
                for (Review rv : Shapes.page(all, page, per)) arr.add(sh.review(rv));
                JsonObject o = sh.wrap();
                o.add("reviews", arr);
                o.add("pagination", Shapes.pagination(page, per, all.size(), "/mixes/" + m.id + "/reviews?"));
                return api.ok(o);
            }
            default:
                return null;
        }
    }

    private Resp reviews(int n) {
        if (n == 1 && api.isWrite()) {
            if (viewer == null) return api.needUser();
            Mix m = st.mix(r.intParam("review[mix_id]", -1));
            if (m == null) return api.error(404, "This mix is not available.");
            String body = r.param("review[body]");
            if (body == null || body.trim().isEmpty()) return api.error(422, "Your comment is empty.");
            Review rv = new Review();
            rv.id = st.newId();
            rv.mixId = m.id;
            rv.userId = viewer.id;
            rv.body = body.trim();
            rv.createdAt = System.currentTimeMillis();
            st.reviews.add(rv);
            return api.ok(Shapes.topLevelAnd("review", sh.review(rv), sh.wrap()));
        }
        if (n == 3 && r.seg(2).equals("flag") && r.seg(1).matches("\\d+")) {
            if (viewer == null) return api.needUser();
            Review rv = st.review(Integer.parseInt(r.seg(1)));
            if (rv == null) return api.error(404, "That comment no longer exists.");
            rv.flaggedBy.add(viewer.id);
            JsonObject o = sh.wrap();
            o.addProperty("notices", "Thanks, we'll take a look at this comment.");
            return api.ok(o);
        }
        return null;
    }

    // ---- tracks ----

    private Resp tracks(int id, String what) {
        Track t = st.track(id);
        if (t == null) return api.error(404, "No such track.");
        switch (what) {
            case "fav":
            case "unfav":
                if (viewer == null) return api.needUser();
                if (what.equals("fav")) st.favorites.add(viewer.id, t.id, System.currentTimeMillis());
                else st.favorites.remove(viewer.id, t.id);
                return api.ok(Shapes.topLevelAnd("track", sh.track(t), sh.wrap()));
            case "report_error":
                st.trackErrors.add(new long[]{viewer == null ? -1 : viewer.id, t.id, System.currentTimeMillis()});
                return api.ok(sh.wrap());
            default:
                return null;
        }
    }

    Resp favoriteTracks(User u, int page, int per) {
        List<Integer> ids = st.favorites.of(u.id);
        Collections.reverse(ids);
        JsonArray arr = new JsonArray();
        for (Integer id : Shapes.page(ids, page, per)) if (st.track(id) != null) arr.add(sh.track(st.track(id)));
        JsonObject o = sh.wrap();
        o.add("tracks", arr);
        o.add("pagination", Shapes.pagination(page, per, ids.size(), "/users/" + u.id + "/favorite_tracks?"));
        return api.ok(o);
    }

    // ---- artists ----

    private Resp artists(int n) {
        String s1 = r.seg(1);
        JsonObject o = sh.wrap();
        if (s1.equals("search") || s1.equals("similar_artists")) {
            List<Artist> found;
            if (s1.equals("search")) {
                String q = r.param("q");
                found = q == null || q.trim().isEmpty() ? cat.similarArtists(new ArrayList<Integer>()) : cat.searchArtists(q);
            } else {
                found = cat.similarArtists(ints(r.params("ids[]")));
            }
            JsonArray arr = new JsonArray();
            for (Artist a : Shapes.page(found, 1, Math.max(1, r.intParam("per_page", 20)))) arr.add(sh.artist(a));
            o.add("artists", arr);
            return api.ok(o);
        }
        if (s1.equals("follow_many")) {
            if (viewer == null) return api.needUser();
            int count = 0;
            for (Integer id : ints(r.params("ids[]"))) {
                if (st.artists.containsKey(id)) {
                    st.artistFollows.add(viewer.id, id, System.currentTimeMillis());
                    count++;
                }
            }
            o.addProperty("notices", "You are following " + count + (count == 1 ? " artist." : " artists."));
            return api.ok(o);
        }
        Artist a = s1.matches("\\d+") ? st.artists.get(Integer.parseInt(s1)) : null;
        if (a == null) return n >= 2 ? api.error(404, "No such artist.") : null;
        if (n == 3 && (r.seg(2).equals("follow") || r.seg(2).equals("unfollow"))) {
            if (viewer == null) return api.needUser();
            if (r.seg(2).equals("follow")) st.artistFollows.add(viewer.id, a.id, System.currentTimeMillis());
            else st.artistFollows.remove(viewer.id, a.id);
        }
        o.add("artist", sh.artist(a));
        return api.ok(o);
    }

    private static List<Integer> ints(List<String> in) {
        List<Integer> out = new ArrayList<>();
        for (String s : in) if (s.trim().matches("\\d+")) out.add(Integer.parseInt(s.trim()));
        return out;
    }

    // ---- search ----

    private Resp search(String kind) {
        String q = r.param("q") == null ? "" : r.param("q").trim();
        int page = Math.max(1, r.intParam("page", 1)), per = Math.max(1, r.intParam("per_page", 10));
        JsonObject o = sh.wrap();
        String next = "/search/" + kind + "?q=" + enc(q) + "&";
        switch (kind) {
            case "mix_autocomplete": {
                List<Mix> found = cat.searchMixes(q);
                o.add("mixes", sh.mixes(Shapes.page(found, page, per)));
                o.add("pagination", Shapes.pagination(page, per, found.size(), next));
                o.addProperty("query", q);
                return api.ok(o);
            }
            case "user_autocomplete": {
                List<User> found = cat.searchUsers(q);
                JsonArray users = new JsonArray();
                for (User u : Shapes.page(found, page, per)) users.add(userItem(u));
                o.add("users", users);
                o.add("mixes", new JsonArray());
                o.add("artists", new JsonArray());
                o.add("mtags", new JsonArray());
                o.add("pagination", Shapes.pagination(page, per, found.size(), next));
                o.addProperty("query", q);
                return api.ok(o);
            }
            case "autocomplete": {
                JsonArray mixes = new JsonArray(), users = new JsonArray(), artists = new JsonArray(), tags = new JsonArray();
                for (Mix m : Shapes.page(cat.searchMixes(q), 1, 5)) mixes.add(item("mix", m.id, m.name, "/mixes/" + m.id, sh.cover(m).get("original_imgix_url").getAsString(), null));
                for (User u : Shapes.page(cat.searchUsers(q), 1, 5)) users.add(userItem(u));
                for (Artist a : Shapes.page(cat.searchArtists(q), 1, 5)) {
                    artists.add(item("artist", a.id, a.name, "/artists/" + a.id, sh.img("artist", a.id, 1, "fit=max"), null));
                }
                int i = 0;
                for (String t : Shapes.page(cat.searchTags(q), 1, 5)) {
                    String smart = Catalog.smartIdForTerms(Collections.singletonList(t));
                    JsonObject set = new JsonObject();
                    set.addProperty("smart_id", smart);
                    set.addProperty("name", Catalog.title(t) + " mixes");
                    set.addProperty("path", "/mix_sets/" + smart);
                    tags.add(item("tag", ++i, t, "/mix_sets/" + smart, tagImage(t), set));
                }
                o.add("mixes", mixes);
                o.add("users", users);
                o.add("artists", artists);
                o.add("mtags", tags);
                return api.ok(o);
            }
            case "say":
                return say(q);
            default:
                return null;
        }
    }

    /** The app tells a person row by type "User" and reads the user's own mix set (dj:<id>) from it. */
    private JsonObject userItem(User u) {
        JsonObject set = new JsonObject();
        set.addProperty("smart_id", "dj:" + u.id);
        set.addProperty("name", "Mixes by " + u.login);
        set.addProperty("path", "/mix_sets/dj:" + u.id);
        return item("User", u.id, u.login, "/users/" + u.id, sh.avatar(u).get("original_imgix_url").getAsString(), set);
    }

    private static JsonObject item(String type, int id, String name, String path, String image, JsonObject mixSet) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("path", path);
        JsonObject data = new JsonObject();
        data.addProperty("original_imgix_url", image);
        data.addProperty("image_url", image);
        data.addProperty("path", path);
        o.add("data", data);
        if (mixSet != null) o.add("mix_set", mixSet);
        return o;
    }

    /** Free-form search: known tags and artists in the text become a tag set, otherwise a keyword set. */
    private Resp say(String q) {
        String text = " " + Store.norm(q) + " ";
        String verb = null;
        for (String v : new String[]{"play", "listen to", "find", "show me"}) {
            if (text.startsWith(" " + v + " ")) {
                verb = v;
                text = text.substring(v.length() + 1);
            }
        }
        List<String> detected = new ArrayList<>();
        for (TagInfo t : st.tags) if (text.contains(" " + t.name + " ")) detected.add(t.name);
        for (Artist a : st.artists.values()) if (text.contains(" " + Store.norm(a.name) + " ")) detected.add(Store.norm(a.name));
        String smart = !detected.isEmpty() ? Catalog.smartIdForTerms(detected)
                : text.trim().isEmpty() ? "all" : "keyword:" + text.trim().replace(' ', '_');
        MixList list = cat.resolve(smart);
        JsonObject search = new JsonObject();
        search.addProperty("search_query", q);
        search.addProperty("smart_id", smart);
        search.add("detected_tags", Shapes.strings(detected));
        search.addProperty("verb", verb);
        search.addProperty("has_mixes", !list.mixes.isEmpty());
        JsonObject o = sh.wrap();
        o.add("mix_set", sh.mixSet(list, 1, 12));
        o.add("search", search);
        return api.ok(o);
    }

    // ---- explore ----

    private Resp exploreFilters() {
        List<String> context = new ArrayList<>();
        for (String c : r.params("context[]")) if (!Store.norm(c).isEmpty()) context.add(Store.norm(c));
        List<Mix> ms = context.isEmpty() ? cat.visible(st.mixes.values()) : cat.withTerms(context);
        List<String> names = new ArrayList<>(cat.tagCounts(ms, context).keySet());
        int page = Math.max(1, r.intParam("page", 1)), per = Math.max(1, r.intParam("per_page", 100));
        JsonArray filters = new JsonArray();
        for (String t : Shapes.page(names, page, per)) {
            JsonObject f = new JsonObject();
            f.addProperty("name", t);
            f.addProperty("category_name", category(t));
            filters.add(f);
        }
        JsonObject o = sh.wrap();
        o.add("filters", filters);
        o.add("mix_set", sh.mixSet(cat.resolve(context.isEmpty() ? "all" : Catalog.smartIdForTerms(context)), 1, 12));
        return api.ok(o);
    }

    private String category(String tag) {
        for (TagInfo t : st.tags) if (t.name.equals(tag) && t.category != null) return Catalog.title(t.category);
        return "Tags";
    }

    private String tagImage(String tag) {
        return sh.img("tag", Store.slug(tag), 1, "fit=max");
    }

    private Resp algoliaBrowse() {
        List<String> filters = new ArrayList<>();
        for (String f : r.params("filters[]")) if (!Store.norm(f).isEmpty()) filters.add(Store.norm(f));
        List<Mix> ms = filters.isEmpty() ? cat.visible(st.mixes.values()) : cat.withTerms(filters);
        final Map<String, Integer> counts = new LinkedHashMap<>(cat.tagCounts(ms, filters));
        final Map<String, String> types = new LinkedHashMap<>();
        for (String t : counts.keySet()) types.put(t, "tags");
        for (Mix m : ms) {
            for (String a : cat.artistsOf(m)) {
                if (filters.contains(Store.norm(a))) continue;
                counts.put(a, counts.containsKey(a) ? counts.get(a) + 1 : 1);
                types.put(a, "artist_tags");
            }
        }
        List<String> terms = new ArrayList<>(counts.keySet());
        Collections.sort(terms, new Comparator<String>() {
            public int compare(String a, String b) {
                int c = counts.get(b) - counts.get(a);
                return c != 0 ? c : types.get(b).compareTo(types.get(a));
            }
        });
        int page = Math.max(1, r.intParam("page", 1)), per = Math.max(1, r.intParam("per_page", 50));
        JsonArray results = new JsonArray();
        for (String t : Shapes.page(terms, page, per)) results.add(algoliaTag(t, types.get(t), counts.get(t)));
        JsonObject o = algolia(results, filters, page, per, terms.size());
        o.add("mix_set", sh.mixSet(cat.resolve(filters.isEmpty() ? "all" : Catalog.smartIdForTerms(filters)), 1, 12));
        return api.ok(o);
    }

    private Resp algoliaSearch() {
        String q = r.param("q") == null ? "" : r.param("q");
        List<JsonObject> found = new ArrayList<>();
        for (String t : cat.searchTags(q)) found.add(algoliaTag(t, "tags", cat.withTerms(Collections.singletonList(t)).size()));
        for (Artist a : cat.searchArtists(q)) found.add(algoliaTag(a.name, "artist_tags", cat.mixCountOfArtist(a)));
        Collections.sort(found, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Float.compare(b.get("count").getAsFloat(), a.get("count").getAsFloat());
            }
        });
        JsonArray results = new JsonArray();
        for (JsonObject t : found) results.add(t);
        return api.ok(algolia(results, new ArrayList<String>(), 1, Math.max(1, found.size()), found.size()));
    }

    private JsonObject algolia(JsonArray results, List<String> filters, int page, int per, int total) {
        int pages = Math.max(1, (total + per - 1) / per);
        JsonObject p = new JsonObject();
        p.addProperty("current_page", page);
        p.addProperty("per_page", per);
        p.addProperty("previous_page", page > 1 ? page - 1 : null);
        p.addProperty("next_page", page < pages ? page + 1 : null);
        p.addProperty("total_pages", pages);
        JsonObject o = Shapes.ok();
        o.addProperty("logged_in", viewer != null);
        o.add("results", results);
        o.add("filters", Shapes.strings(filters));
        o.add("pagination", p);
        o.add("errors", new JsonArray());
        o.add("notices", new JsonArray());
        return o;
    }

    private JsonObject algoliaTag(String term, String type, int count) {
        boolean artist = type.equals("artist_tags");
        Artist a = artist ? st.artistByName(term) : null;
        JsonObject o = new JsonObject();
        o.addProperty("term", term);
        o.addProperty("name", artist ? term : Catalog.title(term));
        o.addProperty("type", type);
        o.addProperty("result_type", type);
        o.addProperty("image_url", a != null ? sh.img("artist", a.id, 1, "fit=max") : tagImage(term));
        o.addProperty("matching", true);
        o.addProperty("count", count);
        JsonObject meta = new JsonObject();
        String color = Media.colorFor(term);
        for (TagInfo t : st.tags) if (t.name.equals(term) && t.color != null) color = t.color;
        meta.addProperty("color1", color);
        meta.addProperty("color2", "#222222");
        o.add("metadata", meta);
        return o;
    }

    // ---- YouTube's search route (/youtube/v3/search), answered from the tracks here ----

    private Resp youtube() {
        String q = Store.norm(r.param("q"));
        int max = Math.max(1, r.intParam("maxResults", 5));
        JsonArray items = new JsonArray();
        for (Track t : st.tracks.values()) {
            if (items.size() >= max || q.isEmpty()) break;
            String hay = Store.norm(t.performer + " " + t.name);
            boolean all = true;
            for (String w : q.split(" ")) all &= hay.contains(w);
            if (!all) continue;
            JsonObject id = new JsonObject();
            id.addProperty("kind", "youtube#video");
            id.addProperty("videoId", t.youTubeId != null ? t.youTubeId : Store.videoId(t.id));
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            item.addProperty("etag", "\"tr" + t.id + "\"");
            item.add("id", id);
            items.add(item);
        }
        JsonObject info = new JsonObject();
        info.addProperty("totalresults", items.size());
        info.addProperty("resultsPerPage", max);
        JsonObject o = new JsonObject();
        o.addProperty("kind", "youtube#searchListResponse");
        o.addProperty("etag", "\"search\"");
        o.add("pageInfo", info);
        o.add("items", items);
        return api.ok(o);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
