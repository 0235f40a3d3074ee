/*
 * Handles play routes, keeping one PlayState per play token and mix, looked up from mix_id. play
 * starts a new state when there is none or it is at its end, carries the old skip times over, and
 * counts a play. next and skip move pos forward until atEnd. skip is refused with 403 once
 * skipLimit skip times fall within skipWindowSeconds. listen records history and the current state
 * only for a known listener: the viewer, or the user whose id is a numeric token. player reports
 * the current and following track, the skip allowance, and a quota computed from the listener's
 * reports over the last seven days.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;

import replacement.Api.Resp;
import replacement.Catalog.MixList;
import replacement.Model.Mix;
import replacement.Model.PlayState;
import replacement.Model.Track;
import replacement.Model.User;

/**
 * The /sets/{play token}/... routes. Each (play token, mix) has a position: play answers the
 * current track and the one after, next and skip move on, skips are limited per window.
 */
final class Playback extends Routes {
    Playback(Api api) {
        super(api);
    }

    Resp handle(String token, String verb) {
        Mix m = st.mix(r.intParam("mix_id", -1));
        User listener = viewer != null ? viewer : token.matches("\\d+") ? st.user(Integer.parseInt(token)) : null;
        PlayState state = m == null ? null : st.playState(token, m.id);
        long now = System.currentTimeMillis();
        switch (verb) {
            case "play":
                if (m == null) return api.error(403, "This mix is not available.");
                if (m.tracks.isEmpty()) return api.error(403, "This mix has no tracks to play.");
                if (state == null || state.atEnd) {
                    PlayState old = state;
                    state = st.newPlayState(token, m.id);
                    if (old != null) state.skips.addAll(old.skips);
                    m.playsCount++;
                }
                state.paused = false;
                listen(listener, m, state, now);
                return player(m, state, 200, null);
            case "next":
            case "skip":
                if (m == null || m.tracks.isEmpty()) return api.error(403, "This mix is not available.");
                if (state == null) {
                    state = st.newPlayState(token, m.id);
                    listen(listener, m, state, now);
                    return player(m, state, 200, null);
                }
                if (verb.equals("skip") && !state.atEnd) {
                    if (skipsLeft(state, now) <= 0) {
                        return player(m, state, 403, "You've used your " + st.skipLimit + " skips for this mix. Skipping is allowed again in "
                                + minutes(waitSeconds(state, now)) + ".");
                    }
                    state.skips.add(now);
                }
                if (!state.atEnd) {
                    if (state.pos >= m.tracks.size() - 1) state.atEnd = true;
                    else state.pos++;
                }
                return player(m, state, 200, null);
            case "tracks_played": {
                JsonArray arr = new JsonArray();
                if (state != null) {
                    int last = state.atEnd ? m.tracks.size() - 1 : state.pos;
                    for (int i = 0; i <= last && i < m.tracks.size(); i++) arr.add(sh.track(m.tracks.get(i)));
                }
                JsonObject o = sh.wrap();
                o.add("tracks", arr);
                o.add("pagination", Shapes.pagination(1, Math.max(1, arr.size()), arr.size(), null));
                return api.ok(o);
            }
            case "next_mix":
                return nextMix(m, r.param("smart_id"));
            case "pause":
            case "resume":
                if (state != null) state.paused = verb.equals("pause");
                return api.ok(sh.wrap());
            case "report": {
                Track t = st.track(r.intParam("track_id", -1));
                if (t != null) st.reports.add(new long[]{listener == null ? -1 : listener.id, t.id, now});
                return api.ok(sh.wrap());
            }
            default:
                return null;
        }
    }

    /** The listener plays m from the set the app names: it goes to their history and becomes what they play. */
    private void listen(User listener, Mix m, PlayState state, long now) {
        state.smartId = r.param("smart_id");
        if (listener == null) return;
        st.listened.touch(listener.id, m.id, now);
        st.playing.put(listener.id, state);
    }

    private int skipsLeft(PlayState state, long now) {
        for (Iterator<Long> it = state.skips.iterator(); it.hasNext(); ) {
            if (it.next() < now - st.skipWindowSeconds * 1000L) it.remove();
        }
        return Math.max(0, st.skipLimit - state.skips.size());
    }

    private int waitSeconds(PlayState state, long now) {
        if (state.skips.isEmpty()) return 0;
        return (int) Math.max(1, (state.skips.get(0) + st.skipWindowSeconds * 1000L - now + 999) / 1000);
    }

    private static String minutes(int seconds) {
        int m = (seconds + 59) / 60;
        return m <= 1 ? "a minute" : m + " minutes";
    }

    private Resp player(Mix m, PlayState state, int status, String refusal) {
        long now = System.currentTimeMillis();
        int left = skipsLeft(state, now);
        int wait = left > 0 ? 0 : waitSeconds(state, now);
        JsonObject set = new JsonObject();
        int n = m.tracks.size();
        set.addProperty("at_end", state.atEnd);
        set.addProperty("at_last_track", state.atEnd || state.pos >= n - 1);
        set.addProperty("skip_allowed", left > 0);
        set.addProperty("skip_allowed_in_seconds", wait);
        set.addProperty("skip_message", left > 0 ? null : "No more skips for now. Skipping is allowed again in " + minutes(wait) + ".");
        if (!state.atEnd) {
            set.add("track", sh.track(m.tracks.get(state.pos)));
            if (state.pos + 1 < n) set.add("next_track", sh.track(m.tracks.get(state.pos + 1)));
        }
        set.addProperty("notices", refusal);
        JsonObject o = sh.wrap();
        if (status != 200) o.addProperty("status", status + " Forbidden");
        o.add("set", set);
        o.addProperty("skip_allowed_in_seconds", wait);
        o.add("listening_quota", quota(viewer));
        o.addProperty("notices", refusal);
        return new Resp(status, o);
    }

    private Resp nextMix(Mix cur, String smartId) {
        if (cur == null) return api.error(404, "This mix is not available.");
        Mix next = null;
        String smart = smartId;
        MixList list = smartId == null || smartId.isEmpty() ? null : cat.resolve(smartId);
        if (list != null) {
            int idx = list.mixes.indexOf(cur);
            for (int i = idx + 1; i < list.mixes.size() && next == null; i++) if (list.mixes.get(i) != cur) next = list.mixes.get(i);
        }
        if (next == null) {
            smart = "similar:" + cur.id;
            list = cat.resolve(smart);
            if (!list.mixes.isEmpty()) next = list.mixes.get(0);
        }
        if (next == null) {
            smart = "all";
            list = cat.resolve(smart);
            for (Mix m : list.mixes) if (next == null && m != cur) next = m;
        }
        if (next == null) return api.error(404, "There is no mix to play next.");
        JsonObject o = sh.wrap();
        o.add("next_mix", sh.mix(next));
        o.add("mix_set", sh.mixSet(list, 1, 12));
        o.addProperty("smart_id", smart);
        return api.ok(o);
    }

    JsonObject quota(User u) {
        double used = 0;
        long weekAgo = System.currentTimeMillis() - 7L * 86400000L;
        if (u != null) {
            for (long[] rep : st.reports) {
                Track t = st.track((int) rep[1]);
                if (rep[0] == u.id && rep[2] > weekAgo && t != null) used += t.duration / 3600.0;
            }
        }
        JsonObject q = new JsonObject();
        q.addProperty("weekly_hours_quota", st.weeklyHoursQuota);
        q.addProperty("weekly_hours_quota_used", Math.round(used * 100) / 100.0);
        q.addProperty("weekly_quota_reached", st.weeklyHoursQuota > 0 && used >= st.weeklyHoursQuota);
        return q;
    }
}
