package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevan.Config;
import com.dorbevan.ui.activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import replacement.ReplacementServer;

/**
 * Starts the app here: `mvn -B test -Dtest=StartApp`. It does the host's part only: starts the
 * replacement server, points the app at it, launches LauncherActivity as a launcher tap does
 * (Robolectric is the host) and follows the activities the app itself starts. For each screen it
 * prints the activity and the texts that show and writes a PNG of it to target/screens/
 * (the screens.dir that pom.xml hands on).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** How long a screen may take to start the next one (the launcher waits for the server). */
    private static final long WAIT_MILLIS = 10000;

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start(0);
        try {
            Config.currentConfiguration.REQUEST_HOST = server.host();
            Config.currentConfiguration.USE_SECURE_API = false;
            File screens = new File(System.getProperty("screens.dir", "target/screens"));
            screens.mkdirs();

            Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
            for (int n = 1; next != null; n++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                next = nextStarted();
                show(activity, new File(screens, n + "-" + type.getSimpleName() + ".png"));
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the app's main looper, clock included, until it starts an activity; null if it starts none. */
    private static Intent nextStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(Activity activity, File png) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + "  (" + png + ")");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or off the screen (a pager's next page)
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
