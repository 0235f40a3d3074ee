package replacement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The server's records. Public fields so that a test can read and change them through Store. */
public final class Model {
    private Model() {}

    public static final class User {
        public int id;
        public String login, password, email, token;
        public String bio, city, state, country, zipCode, neighborhood, website, gender, dobYear, designation;
        public boolean subscribed = true, mobileSafeBrowse;
        public boolean fbPostFavs, fbPostLikes, fbPostListens;
        public String avatarColor;
        public byte[] avatar;
        public String avatarType;
        public int avatarVersion = 1;
        public long createdAt;
        /** push_review_notifications, push_mention_notification, push_like_notifications, push_follower_notifications */
        public final Map<String, Boolean> notifications = new LinkedHashMap<>();
    }

    public static final class Track {
        public int id, mixId, duration;
        public String name, performer, releaseName, year, buyLink, youTubeId;
    }

    public static final class Mix {
        public int id, userId, playsCount;
        public String name, slug, description, color, certification;
        public boolean published = true, nsfw;
        public long publishedAt;
        public final List<String> tags = new ArrayList<>();
        public final List<Track> tracks = new ArrayList<>();
    }

    public static final class Artist {
        public int id;
        public String name, bio, bioUrl, yearsActive, location, officialUrl, twitter, color;
    }

    public static final class TagInfo {
        public String name, category, color;
    }

    public static final class Review {
        public int id, mixId, userId, parentId;
        public String body;
        public long createdAt;
        public final Set<Integer> flaggedBy = new LinkedHashSet<>();
    }

    public static final class Collection {
        public int id, userId;
        public String slug, name, description;
        public final List<Integer> mixIds = new ArrayList<>();
    }

    /** Where one listener (play token) is in one mix, played from the set smartId. pos is the index of the current track. */
    public static final class PlayState {
        public int pos = 0, mixId;
        public String smartId;
        public boolean atEnd, paused;
        public final List<Long> skips = new ArrayList<>();
    }

    public static final class PasswordReset {
        public String email, token;
        public int userId;
        public long at;
        public boolean used;
    }

    public static final class Event {
        public String name;
        public Integer userId;
        public long at;
        public final Map<String, String> params = new LinkedHashMap<>();
    }

    /** A forced answer a test can put on a route; pattern is a path glob where * matches within a segment. */
    public static final class Failure {
        public String method, pattern, body;
        public int status;
    }

    /** owner -> target -> time (ms). Keeps insertion order. */
    public static final class Relation {
        private final Map<Integer, LinkedHashMap<Integer, Long>> map = new HashMap<>();

        public void add(int owner, int target, long at) {
            LinkedHashMap<Integer, Long> m = map.get(owner);
            if (m == null) map.put(owner, m = new LinkedHashMap<>());
            if (!m.containsKey(target)) m.put(target, at);
        }

        /** Adds or moves target to the end with a new time (e.g. a mix listened again). */
        public void touch(int owner, int target, long at) {
            remove(owner, target);
            add(owner, target, at);
        }

        public void remove(int owner, int target) {
            Map<Integer, Long> m = map.get(owner);
            if (m != null) m.remove(target);
        }

        public boolean has(int owner, int target) {
            Map<Integer, Long> m = map.get(owner);
            return m != null && m.containsKey(target);
        }

        public Long at(int owner, int target) {
            Map<Integer, Long> m = map.get(owner);
            return m == null ? null : m.get(target);
        }

        /** Targets of owner, in the order they were added. */
        public List<Integer> of(int owner) {
            Map<Integer, Long> m = map.get(owner);
            return m == null ? new ArrayList<Integer>() : new ArrayList<>(m.keySet());
        }

        /** Owners that have target. */
        public List<Integer> holders(int target) {
            List<Integer> out = new ArrayList<>();
            for (Map.Entry<Integer, LinkedHashMap<Integer, Long>> e : map.entrySet()) {
                if (e.getValue().containsKey(target)) out.add(e.getKey());
            }
            java.util.Collections.sort(out);
            return out;
        }

        public int count(int target) {
            return holders(target).size();
        }
    }
}
