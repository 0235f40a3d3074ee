/*
 * get() builds one process-wide instance. In a debuggable app it starts a daemon thread whose
 * run() accepts local connections one at a time and answers one command on each; otherwise it
 * returns the do-nothing subclass. Activities register their decor views with addWindow and
 * removeWindow and mark focus with setFocusedWindow from their own threads, while mWindows'
 * monitor guards both the map and mFocusedWindow against the server thread. Clients name a window
 * by the hex identity hash of its decor view, which LIST and GET_FOCUS print and window commands
 * look up.
 */
package com.dorbevan.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewDebug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Serves the app's activity windows to the SDK's Hierarchy Viewer on local port 4939 (reach it
 * with "adb forward tcp:4939 tcp:4939"). Only a debuggable build starts the server; in any other
 * build get() returns a server that does nothing.
 */
public class ViewServer implements Runnable {

    private static final int VIEW_SERVER_PORT = 4939;
    /**
     * Sent back for both PROTOCOL and SERVER requests.
     */
    private static final String PROTOCOL_VERSION = "4";

    /**
     * Created on the first get() and kept for the process. get() holds the class lock, so two
     * first calls cannot start two servers.
     */
    private static ViewServer sServer;

    /**
     * Maps each decor view to its title, in the order the windows were added, which is the order
     * LIST prints them.
     */
    private final Map<View, String> mWindows = new LinkedHashMap<>();
    private View mFocusedWindow;
    private ServerSocket mServer;

    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            ApplicationInfo info = context.getApplicationInfo();
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                sServer = new ViewServer();
                sServer.start();
            } else {
                sServer = new NoopViewServer();
            }
        }
        return sServer;
    }

    private ViewServer() {
    }

    private void start() {
        Thread thread = new Thread(this, "Local View Server [port=" + VIEW_SERVER_PORT + "]");
        // A daemon thread does not keep the process alive; accept() blocks it for as long as the
        // server runs.
        thread.setDaemon(true);
        thread.start();
    }

    public void addWindow(Activity activity) {
        // An untitled activity is named by its class and identity hash, so it still gets a name in
        // the list.
        String title = TextUtils.isEmpty(activity.getTitle())
                ? activity.getClass().getCanonicalName() + "/0x" + System.identityHashCode(activity)
                : activity.getTitle().toString();
        synchronized (mWindows) {
            // Adding the same activity again only replaces its title, because the decor view is
            // the key.
            mWindows.put(activity.getWindow().getDecorView(), title);
        }
    }

    public void removeWindow(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        synchronized (mWindows) {
            mWindows.remove(decorView);
            // Clears focus as well, so GET_FOCUS stops naming a removed window.
            if (mFocusedWindow == decorView) {
                mFocusedWindow = null;
            }
        }
    }

    public void setFocusedWindow(Activity activity) {
        synchronized (mWindows) {
            mFocusedWindow = activity.getWindow().getDecorView();
        }
    }

    @Override
    public void run() {
        try {
            // Listens on the local host address with a backlog of 10. If the port is taken, the
            // thread logs and ends, and the app runs on without a server.
            mServer = new ServerSocket(VIEW_SERVER_PORT, 10, InetAddress.getLocalHost());
        } catch (IOException e) {
            Timber.w(e, "View server could not start");
            return;
        }
        while (!Thread.currentThread().isInterrupted()) {
            // Each client is closed after its single command, when the try block ends.
            try (Socket client = mServer.accept()) {
                handle(client);
            } catch (IOException e) {
                // A failed connection is logged, and the loop waits for the next one.
                Timber.w(e, "View server connection failed");
            }
        }
    }

    /**
     * One command per connection: "PROTOCOL", "SERVER", "LIST", "GET_FOCUS", or a window command
     * such as "DUMP <hash>" or "CAPTURE <hash> <view>", which Android's ViewDebug answers.
     */
    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()), 1024);
        String request = in.readLine();
        if (request == null) {
            return;
        }
        // Splits at the first space: "CAPTURE 1a2b3c view@1" gives command "CAPTURE" and
        // parameters "1a2b3c view@1".
        int space = request.indexOf(' ');
        String command = space < 0 ? request : request.substring(0, space);
        String parameters = space < 0 ? "" : request.substring(space + 1);
        OutputStream out = client.getOutputStream();
        if ("PROTOCOL".equalsIgnoreCase(command) || "SERVER".equalsIgnoreCase(command)) {
            writeLine(out, PROTOCOL_VERSION);
        } else if ("LIST".equalsIgnoreCase(command)) {
            StringBuilder list = new StringBuilder();
            synchronized (mWindows) {
                for (Map.Entry<View, String> window : mWindows.entrySet()) {
                    list.append(Integer.toHexString(System.identityHashCode(window.getKey())))
                        .append(' ').append(window.getValue()).append('\n');
                }
            }
            // Each window is one line of hex id and title; "DONE." ends the list.
            writeLine(out, list + "DONE.");
        } else if ("GET_FOCUS".equalsIgnoreCase(command)) {
            synchronized (mWindows) {
                // Also checks the map, so a focused window that is no longer registered is
                // answered with an empty line.
                if (mFocusedWindow != null && mWindows.containsKey(mFocusedWindow)) {
                    writeLine(out, Integer.toHexString(System.identityHashCode(mFocusedWindow))
                            + ' ' + mWindows.get(mFocusedWindow));
                } else {
                    writeLine(out, "");
                }
            }
        } else {
            windowCommand(out, command, parameters);
        }
    }

    private void windowCommand(OutputStream out, String command, String parameters) throws IOException {
        int space = parameters.indexOf(' ');
        // The first word picks the window and the rest goes to ViewDebug: "1a2b3c view@1" gives
        // "1a2b3c" and "view@1".
        String hash = space < 0 ? parameters : parameters.substring(0, space);
        String rest = space < 0 ? "" : parameters.substring(space + 1);
        View window = null;
        synchronized (mWindows) {
            for (View view : mWindows.keySet()) {
                if (Integer.toHexString(System.identityHashCode(view)).equals(hash)) {
                    window = view;
                    break;
                }
            }
        }
        // An id that matches no registered window is answered with FAILED.
        if (window == null) {
            writeLine(out, "FAILED");
            return;
        }
        try {
            // ViewDebug.dispatchCommand is hidden from the SDK but present on every device.
            Method dispatch = ViewDebug.class.getDeclaredMethod("dispatchCommand",
                    View.class, String.class, String.class, OutputStream.class);
            dispatch.setAccessible(true);
            // The method is static, hence the null receiver; it writes its answer straight to the
            // socket's stream.
            dispatch.invoke(null, window, command, rest, out);
            out.flush();
        } catch (ReflectiveOperationException | RuntimeException e) {
            Timber.w(e, "View server command %s failed", command);
            writeLine(out, "FAILED");
        }
    }

    private static void writeLine(OutputStream out, String line) throws IOException {
        // The writer is flushed and dropped, not closed, because closing it would close the
        // socket's output stream.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out), 8 * 1024);
        writer.write(line);
        writer.write('\n');
        writer.flush();
    }

    /**
     * What get() returns on a build that is not debuggable.
     */
    private static class NoopViewServer extends ViewServer {
        /**
         * Registration calls are dropped, so activities can make them whatever the build.
         */
        @Override
        public void addWindow(Activity activity) {
        }

        @Override
        public void removeWindow(Activity activity) {
        }

        @Override
        public void setFocusedWindow(Activity activity) {
        }

        /**
         * get() never starts this instance, and the empty run() keeps it from opening a socket in
         * any case.
         */
        @Override
        public void run() {
        }
    }
}
