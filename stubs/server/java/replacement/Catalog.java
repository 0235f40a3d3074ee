package replacement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import replacement.Model.Artist;
import replacement.Model.Collection;
import replacement.Model.Mix;
import replacement.Model.PlayState;
import replacement.Model.Track;
import replacement.Model.User;

/** Read-only questions over the store, as seen by one viewer (null when signed out). */
final class Catalog {
    final Store st;
    final User viewer;

    Catalog(Store st, User viewer) {
        this.st = st;
        this.viewer = viewer;
    }

    static final class Activity {
        User actor;
        String type; // like, publish, favorite
        Mix mix;
        Track track;
        long at;
    }

    /** A smart id worked out: its mixes in order, and for social feeds the story of each mix. */
    static final class MixList {
        String smartId, type, name, relativeName, description;
        List<Mix> mixes = new ArrayList<>();
        Map<Integer, List<Activity>> stories;
    }

    // ---- smart ids ----

    /** Answers null for a smart id of an unknown kind or naming nothing that exists. */
    MixList resolve(String smartId) {
        List<String> parts = new ArrayList<>(Arrays.asList(smartId.split(":", -1)));
        String sort = null;
        boolean safe = viewer != null && viewer.mobileSafeBrowse, seed = false;
        while (parts.size() > 1) {
            String last = parts.get(parts.size() - 1);
            if (last.equals("safe")) safe = true;
            else if (last.equals("seed")) seed = true;
            else if (last.equals("hot") || last.equals("popular") || last.equals("recent")) sort = last;
            else break;
            parts.remove(parts.size() - 1);
        }
        String type = parts.get(0);
        String arg = join(parts.subList(1, parts.size()), ":");
        MixList r = new MixList();
        r.smartId = smartId;
        r.type = type;
        User owner = arg.isEmpty() ? null : st.userByRef(arg);
        switch (type) {
            case "all":
                r.name = r.relativeName = "All mixes";
                r.mixes = sort(visible(st.mixes.values()), sort == null ? "hot" : sort);
                break;
            case "tags":
            case "tag":
            case "keyword":
                if (arg.isEmpty()) return null;
                if (type.equals("keyword")) {
                    String q = Store.norm(arg);
                    r.name = r.relativeName = "Mixes matching \"" + q + "\"";
                    r.mixes = sort(searchMixes(q), sort == null ? "hot" : sort);
                } else {
                    List<String> terms = terms(arg);
                    r.name = r.relativeName = title(join(terms, " + ")) + " mixes";
                    r.mixes = sort(withTerms(terms), sort == null ? "hot" : sort);
                }
                break;
            case "dj":
                if (owner == null) return null;
                r.name = "Mixes by " + owner.login;
                r.relativeName = isViewer(owner) ? "My mixes" : r.name;
                List<Mix> own = new ArrayList<>();
                for (Mix m : st.mixes.values()) {
                    if (m.userId == owner.id && (m.published || isViewer(owner))) own.add(m);
                }
                r.mixes = sort(own, sort == null ? "recent" : sort);
                break;
            case "liked":
            case "listened":
                if (owner == null) return null;
                boolean liked = type.equals("liked");
                r.name = liked ? owner.login + "'s liked mixes" : owner.login + "'s listening history";
                r.relativeName = liked ? (isViewer(owner) ? "Liked mixes" : r.name) : (isViewer(owner) ? "History" : r.name);
                List<Integer> ids = (liked ? st.likes : st.listened).of(owner.id);
                Collections.reverse(ids);
                r.mixes = sort(visible(mixesOf(ids)), sort);
                break;
            case "social_feed":
                if (owner == null) return null;
                r.name = r.relativeName = "Feed";
                feed(owner, r);
                break;
            case "similar":
                Mix seedMix = arg.matches("\\d+") ? st.mix(Integer.parseInt(arg)) : null;
                if (seedMix == null) return null;
                r.name = r.relativeName = "Mixes like " + seedMix.name;
                r.mixes = similar(seedMix);
                if (sort != null) r.mixes = sort(r.mixes, sort);
                if (seed) r.mixes.add(0, seedMix);
                break;
            case "collection":
                Collection c = arg.isEmpty() ? null : st.collection(arg);
                if (c == null) return null;
                r.name = r.relativeName = c.name;
                r.description = c.description;
                r.mixes = sort(visible(mixesOf(c.mixIds)), sort);
                break;
            case "recommended":
                r.name = r.relativeName = "Recommended for you";
                r.mixes = recommended(owner != null ? owner : viewer);
                break;
            default:
                return null;
        }
        if (safe) {
            List<Mix> kept = new ArrayList<>();
            for (Mix m : r.mixes) if (!m.nsfw) kept.add(m);
            r.mixes = kept;
        }
        return r;
    }

    private void feed(User owner, MixList r) {
        Map<Integer, List<Activity>> stories = new LinkedHashMap<>();
        for (Integer fid : st.follows.of(owner.id)) {
            User f = st.user(fid);
            if (f == null) continue;
            for (Mix m : st.mixes.values()) {
                if (m.userId == f.id && m.published) story(stories, f, "publish", m, m.publishedAt);
            }
            for (Integer mid : st.likes.of(f.id)) {
                Mix m = st.mix(mid);
                if (m != null && m.published) story(stories, f, "like", m, st.likes.at(f.id, mid));
            }
        }
        final Map<Integer, Long> latest = new LinkedHashMap<>();
        for (Map.Entry<Integer, List<Activity>> e : stories.entrySet()) {
            Collections.sort(e.getValue(), new Comparator<Activity>() {
                public int compare(Activity a, Activity b) {
                    return Long.compare(b.at, a.at);
                }
            });
            latest.put(e.getKey(), e.getValue().get(0).at);
        }
        List<Mix> out = mixesOf(new ArrayList<>(stories.keySet()));
        Collections.sort(out, new Comparator<Mix>() {
            public int compare(Mix a, Mix b) {
                return Long.compare(latest.get(b.id), latest.get(a.id));
            }
        });
        r.mixes = out;
        r.stories = stories;
    }

    private void story(Map<Integer, List<Activity>> stories, User actor, String type, Mix m, long at) {
        List<Activity> l = stories.get(m.id);
        if (l == null) stories.put(m.id, l = new ArrayList<>());
        Activity a = new Activity();
        a.actor = actor;
        a.type = type;
        a.mix = m;
        a.at = at;
        l.add(a);
    }

    // ---- terms (tags and artists) ----

    static List<String> terms(String joined) {
        List<String> out = new ArrayList<>();
        for (String t : joined.split("\\+")) if (!Store.norm(t).isEmpty()) out.add(Store.norm(t));
        return out;
    }

    static String smartIdForTerms(List<String> terms) {
        List<String> s = new ArrayList<>();
        for (String t : terms) s.add(Store.norm(t).replace(' ', '_'));
        return "tags:" + join(s, "+");
    }

    List<String> artistsOf(Mix m) {
        Set<String> out = new LinkedHashSet<>();
        for (Track t : m.tracks) if (t.performer != null) out.add(t.performer);
        return new ArrayList<>(out);
    }

    boolean carries(Mix m, String term) {
        String t = Store.norm(term);
        if (m.tags.contains(t)) return true;
        for (String a : artistsOf(m)) if (Store.norm(a).equals(t)) return true;
        return false;
    }

    List<Mix> withTerms(List<String> terms) {
        List<Mix> out = new ArrayList<>();
        for (Mix m : visible(st.mixes.values())) {
            boolean all = true;
            for (String t : terms) all &= carries(m, t);
            if (all) out.add(m);
        }
        return out;
    }

    /** Tags carried by the given mixes, minus the excluded ones, most carried first. */
    LinkedHashMap<String, Integer> tagCounts(List<Mix> ms, List<String> exclude) {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (Mix m : ms) {
            for (String t : m.tags) {
                if (exclude.contains(t)) continue;
                counts.put(t, counts.containsKey(t) ? counts.get(t) + 1 : 1);
            }
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        Collections.sort(keys, new Comparator<String>() {
            public int compare(String a, String b) {
                int c = counts.get(b) - counts.get(a);
                return c != 0 ? c : a.compareTo(b);
            }
        });
        LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, counts.get(k));
        return out;
    }

    // ---- search ----

    private static boolean allWords(String q, String hay) {
        for (String w : Store.norm(q).split(" ")) if (!w.isEmpty() && !hay.contains(w)) return false;
        return true;
    }

    List<Mix> searchMixes(String q) {
        List<Mix> out = new ArrayList<>();
        if (Store.norm(q).isEmpty()) return out;
        for (Mix m : visible(st.mixes.values())) {
            User dj = st.user(m.userId);
            String hay = Store.norm(m.name + " " + m.description + " " + join(m.tags, " ") + " "
                    + join(artistsOf(m), " ") + " " + (dj == null ? "" : dj.login));
            if (allWords(q, hay)) out.add(m);
        }
        return sort(out, "popular");
    }

    List<User> searchUsers(String q) {
        List<User> out = new ArrayList<>();
        if (Store.norm(q).isEmpty()) return out;
        for (User u : st.users.values()) {
            if (allWords(q, Store.norm(u.login + " " + (u.city == null ? "" : u.city)))) out.add(u);
        }
        return out;
    }

    List<Artist> searchArtists(String q) {
        List<Artist> out = new ArrayList<>();
        for (Artist a : st.artists.values()) if (allWords(q, Store.norm(a.name))) out.add(a);
        return out;
    }

    List<String> searchTags(String q) {
        List<String> out = new ArrayList<>();
        for (Model.TagInfo t : st.tags) if (allWords(q, t.name)) out.add(t.name);
        return out;
    }

    int mixCountOfArtist(Artist a) {
        int n = 0;
        for (Mix m : visible(st.mixes.values())) if (carries(m, a.name)) n++;
        return n;
    }

    /** Artists sharing mixes or tags with the given ones, most shared first. */
    List<Artist> similarArtists(List<Integer> ids) {
        Set<String> tags = new HashSet<>();
        for (Integer id : ids) {
            Artist a = st.artists.get(id);
            if (a == null) continue;
            for (Mix m : withTerms(Collections.singletonList(a.name))) tags.addAll(m.tags);
        }
        final Map<Integer, Integer> score = new LinkedHashMap<>();
        for (Artist a : st.artists.values()) {
            if (ids.contains(a.id)) continue;
            int s = 0;
            for (Mix m : withTerms(Collections.singletonList(a.name))) {
                for (String t : m.tags) if (tags.contains(t)) s++;
            }
            if (s > 0 || ids.isEmpty()) score.put(a.id, ids.isEmpty() ? mixCountOfArtist(a) : s);
        }
        List<Integer> keys = new ArrayList<>(score.keySet());
        Collections.sort(keys, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return score.get(b) - score.get(a);
            }
        });
        List<Artist> out = new ArrayList<>();
        for (Integer k : keys) out.add(st.artists.get(k));
        return out;
    }

    // ---- recommendations ----

    List<Mix> similar(final Mix seed) {
        List<Mix> out = new ArrayList<>();
        for (Mix m : visible(st.mixes.values())) if (m.id != seed.id && overlap(seed, m) > 0) out.add(m);
        out = sort(out, "popular");
        Collections.sort(out, new Comparator<Mix>() {
            public int compare(Mix a, Mix b) {
                return overlap(seed, b) - overlap(seed, a);
            }
        });
        return out;
    }

    int overlap(Mix a, Mix b) {
        int n = 0;
        for (String t : a.tags) if (b.tags.contains(t)) n++;
        return n;
    }

    /** The user's favourite tags, from the mixes they liked and listened to. */
    List<String> topTags(User u) {
        List<Mix> ms = mixesOf(st.likes.of(u.id));
        ms.addAll(mixesOf(st.listened.of(u.id)));
        return new ArrayList<>(tagCounts(ms, new ArrayList<String>()).keySet());
    }

    /** Mixes by others the user has neither heard nor liked, those closest to the user's tags first; popular ones for nobody. */
    List<Mix> recommended(final User u) {
        List<Mix> all = sort(visible(st.mixes.values()), "popular");
        if (u == null) return all;
        final List<String> top = topTags(u);
        List<Mix> out = new ArrayList<>();
        for (Mix m : all) if (m.userId != u.id && !st.listened.has(u.id, m.id) && !st.likes.has(u.id, m.id)) out.add(m);
        Collections.sort(out, new Comparator<Mix>() {
            public int compare(Mix a, Mix b) {
                return tagScore(b, top) - tagScore(a, top);
            }
        });
        return out;
    }

    /**
     * The set the user plays, from the mix being played on (as next_mix goes through it); a set
     * that no longer holds that mix gives way to the mix and its similar ones. Null when the user
     * plays nothing or has played their mix to its end.
     */
    MixList playing(User u) {
        PlayState p = st.playing.get(u.id);
        Mix m = p == null || p.atEnd ? null : st.mix(p.mixId);
        if (m == null) return null;
        MixList r = p.smartId == null ? null : resolve(p.smartId);
        if (r == null || !r.mixes.contains(m)) r = resolve("similar:" + m.id + ":seed");
        if (!r.mixes.contains(m)) return null;
        r.mixes = new ArrayList<>(r.mixes.subList(r.mixes.indexOf(m), r.mixes.size()));
        return r;
    }

    private static int tagScore(Mix m, List<String> top) {
        int s = 0;
        for (int i = 0; i < top.size() && i < 5; i++) if (m.tags.contains(top.get(i))) s += 5 - i;
        return s;
    }

    /** What a user did, latest first: likes, publishes and favourite tracks. */
    List<Activity> activitiesOf(User u) {
        List<Activity> out = new ArrayList<>();
        for (Integer mid : st.likes.of(u.id)) {
            Mix m = st.mix(mid);
            if (m != null) out.add(activity(u, "like", m, null, st.likes.at(u.id, mid)));
        }
        for (Mix m : st.mixes.values()) {
            if (m.userId == u.id && m.published) out.add(activity(u, "publish", m, null, m.publishedAt));
        }
        for (Integer tid : st.favorites.of(u.id)) {
            Track t = st.track(tid);
            if (t != null) out.add(activity(u, "favorite", st.mix(t.mixId), t, st.favorites.at(u.id, tid)));
        }
        Collections.sort(out, new Comparator<Activity>() {
            public int compare(Activity a, Activity b) {
                return Long.compare(b.at, a.at);
            }
        });
        return out;
    }

    private static Activity activity(User u, String type, Mix m, Track t, long at) {
        Activity a = new Activity();
        a.actor = u;
        a.type = type;
        a.mix = m;
        a.track = t;
        a.at = at;
        return a;
    }

    /** Home feed cards: {mix, template, template object}, each mix once, every visible mix in the end. */
    List<Object[]> homeCards() {
        Map<Integer, Object[]> cards = new LinkedHashMap<>();
        List<Mix> all = sort(visible(st.mixes.values()), "hot");
        if (viewer != null) {
            for (Integer fid : st.follows.of(viewer.id)) {
                User dj = st.user(fid);
                for (Mix m : all) if (dj != null && m.userId == fid) card(cards, m, "user_top_dj", dj);
            }
            List<Integer> liked = st.likes.of(viewer.id);
            Collections.reverse(liked);
            for (Integer lid : liked) {
                Mix l = st.mix(lid);
                if (l == null) continue;
                for (Mix m : similar(l)) if (!st.likes.has(viewer.id, m.id)) card(cards, m, "you_liked_this_mix", l);
            }
            List<String> top = topTags(viewer);
            if (!top.isEmpty()) {
                ArrayList<String> shown = new ArrayList<>(top.subList(0, Math.min(3, top.size())));
                for (Mix m : all) {
                    for (String t : shown) if (m.tags.contains(t)) card(cards, m, "top_genres", shown);
                }
            }
            for (Integer aid : st.artistFollows.of(viewer.id)) {
                Artist a = st.artists.get(aid);
                if (a == null) continue;
                for (Mix m : withTerms(Collections.singletonList(a.name))) card(cards, m, "artist_follows", a);
            }
        }
        Collection staff = st.sponsoredCollection == null ? null : st.collection(st.sponsoredCollection);
        if (staff != null) for (Mix m : visible(mixesOf(staff.mixIds))) card(cards, m, "staff_picks", null);
        for (Mix m : all) card(cards, m, "staff_picks", null);
        if (viewer != null) {
            for (Object[] c : new ArrayList<>(cards.values())) {
                if (((Mix) c[0]).userId == viewer.id) cards.remove(((Mix) c[0]).id);
            }
        }
        return new ArrayList<>(cards.values());
    }

    private static void card(Map<Integer, Object[]> cards, Mix m, String template, Object obj) {
        if (!cards.containsKey(m.id)) cards.put(m.id, new Object[]{m, template, obj});
    }

    // ---- shared ----

    boolean isViewer(User u) {
        return viewer != null && u != null && viewer.id == u.id;
    }

    List<Mix> visible(Iterable<Mix> ms) {
        List<Mix> out = new ArrayList<>();
        for (Mix m : ms) if (m.published || (viewer != null && viewer.id == m.userId)) out.add(m);
        return out;
    }

    List<Mix> mixesOf(List<Integer> ids) {
        List<Mix> out = new ArrayList<>();
        for (Integer id : ids) if (st.mix(id) != null) out.add(st.mix(id));
        return out;
    }

    /** hot: likes and plays weighed down by age; popular: likes and plays; recent: newest first. */
    List<Mix> sort(List<Mix> in, String how) {
        List<Mix> out = new ArrayList<>(in);
        if (how == null) return out;
        final String h = how;
        final long now = System.currentTimeMillis();
        Collections.sort(out, new Comparator<Mix>() {
            public int compare(Mix a, Mix b) {
                if (h.equals("recent")) return Long.compare(b.publishedAt, a.publishedAt);
                double sa = score(a), sb = score(b);
                if (h.equals("hot")) {
                    sa /= Math.sqrt(2 + (now - a.publishedAt) / 86400000.0);
                    sb /= Math.sqrt(2 + (now - b.publishedAt) / 86400000.0);
                }
                return Double.compare(sb, sa);
            }
        });
        return out;
    }

    private double score(Mix m) {
        return st.likes.count(m.id) * 5.0 + m.playsCount;
    }

    static String title(String s) {
        StringBuilder b = new StringBuilder();
        boolean up = true;
        for (char c : s.toCharArray()) {
            b.append(up ? Character.toUpperCase(c) : c);
            up = c == ' ';
        }
        return b.toString();
    }

    static String join(List<String> l, String sep) {
        StringBuilder b = new StringBuilder();
        for (String s : l) {
            if (b.length() > 0) b.append(sep);
            b.append(s);
        }
        return b.toString();
    }
}
