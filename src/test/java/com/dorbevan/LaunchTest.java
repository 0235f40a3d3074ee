package com.dorbevan;

import android.content.Intent;

import com.dorbevan.ui.activities.HomeOnlyActivity;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    @Test
    public void loggedOutStartFetchesSettingsAndOpensOnboarding() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = launch(LauncherActivity.class, main).get();
        final ShadowActivity shadow = Shadows.shadowOf(launcher);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(OnboardingActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInStartFetchesTrunkAndFeedThenOpensHome() throws Exception {
        logIn("mira", "sunrise42");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = launch(LauncherActivity.class, main).get();
        final ShadowActivity shadow = Shadows.shadowOf(launcher);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(HomeOnlyActivity.class.getName(),
                shadow.peekNextStartedActivity().getComponent().getClassName());
        assertTrue(app().getHomeController().getTrunk() != null);
    }
}
