// Stand-in for the SendLog library's org.l6n.sendlog.library.SendLogActivityBase (the library is not
// served; its ISendLog and R are in the app's sources). On start it collects this app's own log with
// logcat (where there is no logcat, as under Robolectric, the log is empty) after a header of device
// details, writes it to a file, and hands it to an e-mail app: ACTION_SEND to the subclass's address
// with its subject and its message text followed by the log, then finishes. The log travels in the
// body: the file lies in app-private storage, which a mail app cannot open.
package org.l6n.sendlog.library;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class SendLogActivityBase extends Activity implements ISendLog {
    private static final String TAG = "SendLog";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Keeps the mail intent well under the binder transaction limit. */
    private static final int MAX_LOG_CHARS = 200 * 1024;

    private String mLog = "";

    protected abstract String getDestinationAddress();

    protected String getSubject() {
        return getApplicationInfo().loadLabel(getPackageManager()) + " log";
    }

    protected String getMessageText(File logFile, PackageManager pm) {
        return getFooter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                collect();
            }
        }, TAG).start();
    }

    private void collect() {
        StringBuilder log = new StringBuilder()
                .append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n')
                .append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n\n");
        log.append(hasReadLogsPermission() ? readLog() : getNoPermissionMessage());
        if (log.length() > MAX_LOG_CHARS) {
            log.delete(0, log.length() - MAX_LOG_CHARS);
        }
        mLog = log.toString();
        final File file = new File(getNonSdCardFolder(), "log.txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(mLog.getBytes(UTF8));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finished(file);
                }
            });
        } catch (final IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error(e);
                }
            });
        }
    }

    private String readLog() {
        try {
            Process process = new ProcessBuilder(getCommands()).redirectErrorStream(true).start();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            String output = new String(bytes.toByteArray(), UTF8);
            return process.waitFor() == 0 ? output : output + "\n" + getBadExitCodeMessage();
        } catch (IOException e) {
            Log.w(TAG, "logcat could not be run", e);
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        }
    }

    @Override
    public boolean hasReadLogsPermission() {
        // From Android 4.1 an app reads its own log without READ_LOGS.
        return Build.VERSION.SDK_INT >= 16
                || checkCallingOrSelfPermission(Manifest.permission.READ_LOGS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String getNoPermissionMessage() {
        return "The log could not be read: the app may not read logs.";
    }

    @Override
    public String getBadExitCodeMessage() {
        return "logcat ended with an error; the log may be incomplete.";
    }

    @Override
    public String getFooter() {
        return "";
    }

    @Override
    public String[] getCommands() {
        return new String[] {"logcat", "-d", "-v", "time"};
    }

    @Override
    public File getNonSdCardFolder() {
        return getCacheDir();
    }

    @Override
    public void error(Exception e) {
        Log.e(TAG, "Sending the log failed", e);
        Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void finished(File attachment) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, new String[] {getDestinationAddress()})
                .putExtra(Intent.EXTRA_SUBJECT, getSubject())
                .putExtra(Intent.EXTRA_TEXT, getMessageText(attachment, getPackageManager()) + "\n" + mLog);
        startActivity(Intent.createChooser(send, null));
        finish();
    }
}
