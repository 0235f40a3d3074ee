/*
 * Keeps a process-wide registry from session token to session shadow, filled when a MediaSession
 * is constructed. A MediaController built from a registered token copies the session's current
 * metadata and extras and joins that session's controller list. Later setMetadata, setExtras and
 * sendSessionEvent calls update each listed controller and post the matching callback to each
 * handler it registered. Transport controls go the other way: their shadow finds the owning
 * controller, looks up its session by token and reflectively calls the session's dispatch method
 * with a caller record added in front.
 */
package com.dorbevan.playback;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host plumbing, not app code: under Robolectric a framework MediaSession and the MediaControllers
 * made from its token are not joined (Android joins them through the system's session service), so
 * metadata, extras and session events never reach a controller and its transport controls never
 * reach the session. These shadows join them in-process, as Android does: a controller reads what
 * its session last published and hears each change on its callback's handler, and its transport
 * controls are dispatched to the session's callback.
 */
public final class LocalMediaSession {

    /**
     * Keyed by identity, so a controller finds its session only when given the very token object
     * the session returned; the synchronized wrapper guards each put and get against calls from
     * other threads.
     */
    static final Map<MediaSession.Token, Session> SESSIONS = Collections.synchronizedMap(new IdentityHashMap<>());

    private LocalMediaSession() {
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        MediaSession real;
        /**
         * The last published values, kept so that a controller created later starts from them.
         */
        MediaMetadata metadata;
        Bundle extras;
        /**
         * Controllers made from this session's token, in creation order; nothing here removes
         * them.
         */
        final List<Controller> controllers = new ArrayList<>();

        @Implementation
        @Override
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            // Done after the superclass constructor so the session's token exists to key the
            // entry.
            SESSIONS.put(real.getSessionToken(), this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata value) {
            metadata = value;
            // Loops over a copy so the list can change without disturbing the loop; the
            // controller's stored value changes at once, while its callbacks run later on their
            // handlers.
            for (Controller c : new ArrayList<>(controllers)) {
                c.setMetadata(value);
                c.each(cb -> cb.onMetadataChanged(value));
            }
        }

        @Implementation
        protected void setExtras(Bundle value) {
            extras = value;
            for (Controller c : new ArrayList<>(controllers)) {
                c.setExtras(value);
                c.each(cb -> cb.onExtrasChanged(value));
            }
        }

        @Implementation
        protected void sendSessionEvent(String event, Bundle value) {
            for (Controller c : new ArrayList<>(controllers)) {
                // Events are not stored, so only controllers that exist now hear them.
                c.each(cb -> cb.onSessionEvent(event, value));
            }
        }

        /**
         * Builds the arguments for the session's dispatch methods, whose first parameter is the
         * caller record: a custom action becomes caller, action, bundle. The caller is this
         * process's own pid and uid.
         */
        void dispatch(String method, ClassParameter<?>... args) {
            ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
            all[0] = ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                    new MediaSessionManager.RemoteUserInfo("com.dorbevan", Process.myPid(), Process.myUid()));
            System.arraycopy(args, 0, all, 1, args.length);
            ReflectionHelpers.callInstanceMethod(MediaSession.class, real, method, all);
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        /**
         * Insertion ordered, so callbacks are queued in the order they were registered.
         */
        private final Map<MediaController.Callback, Handler> handlers = new LinkedHashMap<>();

        @Implementation
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            Session session = SESSIONS.get(token);
            // With no registered session, the controller keeps the base shadow's behaviour and
            // hears nothing from any session.
            if (session != null) {
                setMetadata(session.metadata);
                setExtras(session.extras);
                session.controllers.add(this);
            }
        }

        @Implementation
        @Override
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            super.registerCallback(callback, handler);
            // A null handler falls back to the main looper, so those callbacks run only when a
            // test idles it.
            handlers.put(callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
        }

        @Implementation
        @Override
        protected void unregisterCallback(MediaController.Callback callback) {
            super.unregisterCallback(callback);
            handlers.remove(callback);
        }

        void each(java.util.function.Consumer<MediaController.Callback> call) {
            for (Map.Entry<MediaController.Callback, Handler> e : new ArrayList<>(handlers.entrySet())) {
                // The callback is posted, as Android delivers it on the callback's handler, not
                // called inline; the copy of entries keeps the loop safe if the map changes
                // meanwhile.
                e.getValue().post(() -> call.accept(e.getKey()));
            }
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject
        MediaController.TransportControls real;

        private Session session() {
            // TransportControls is an inner class of MediaController, so its enclosing instance is
            // read reflectively to reach the controller and, through its token, the session.
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            return SESSIONS.get(controller.getSessionToken());
        }

        private void dispatch(String method, ClassParameter<?>... args) {
            Session session = session();
            // Controls of a controller with no registered session are dropped.
            if (session != null) {
                session.dispatch(method, args);
            }
        }

        @Implementation
        protected void play() {
            dispatch("dispatchPlay");
        }

        @Implementation
        protected void pause() {
            dispatch("dispatchPause");
        }

        @Implementation
        protected void stop() {
            dispatch("dispatchStop");
        }

        @Implementation
        protected void skipToNext() {
            dispatch("dispatchNext");
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            // Each argument carries its type so reflection can pick the method with the matching
            // signature.
            dispatch("dispatchCustomAction", ClassParameter.from(String.class, action),
                    ClassParameter.from(Bundle.class, args));
        }
    }
}
