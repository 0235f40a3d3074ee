/*
 * Robolectric tests that drive the about screen after a signed-in start of the app. One test
 * checks the version button, its expandable update log dialog and the FAQ web page. The other
 * follows contact support from the feedback dialog, through the storage permission grant, to the
 * email chooser. Both tests start from openAbout and flush the main looper with idle after each
 * click, so that posted dialogs and activity starts exist before the test reads them.
 */
package com.dorbevan.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.AppTestSupport;
import com.dorbevan.R;
import com.dorbevan.ui.activities.AboutActivity;
import com.dorbevan.ui.activities.ContactSupportActivity;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The about screen, its update log and web pages, and contact support. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestSupport {

    @Test
    public void aboutShowsVersionAndUpdateLogAndOpensItsPages() throws Exception {
        AboutActivity about = openAbout();
        Button version = (Button) about.findViewById(R.id.btn_version);
        assertEquals("Version 1.0 (1)", version.getText().toString());

        version.performClick();
        // The click only posts the dialog. Without idling the main looper, getLatestDialog could
        // still return an older dialog or none.
        idle();
        MaterialDialog log = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(log.isShowing());
        ExpandableListView entries = (ExpandableListView) log.getCustomView();
        ExpandableListAdapter adapter = entries.getExpandableListAdapter();
        // Group 0 must already be expanded when the dialog opens. Its first child line must equal
        // the first entry of update_log_content.
        assertTrue(entries.isGroupExpanded(0));
        assertEquals("1.0", ((TextView) adapter.getGroupView(0, true, null, entries)).getText().toString());
        assertEquals(about.getResources().getStringArray(R.array.update_log_content)[0],
                ((TextView) adapter.getChildView(0, 0, true, null, entries)).getText().toString());
        log.dismiss();

        about.findViewById(R.id.btn_faq).performClick();
        // Turns the intent that the FAQ button started into a running activity, whose type, title
        // and last loaded WebView URL are then checked.
        Activity page = openNextStarted(about);
        assertTrue(page instanceof WebViewActivity);
        assertEquals(about.getString(R.string.faq), page.getTitle().toString());
        assertEquals(about.getString(R.string.url_faq),
                Shadows.shadowOf((WebView) page.findViewById(R.id.web_view_page)).getLastLoadedUrl());
    }

    @Test
    public void contactSupportHandsTheLogToAnEmail() throws Exception {
        AboutActivity about = openAbout();
        about.findViewById(R.id.btn_feedback).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        idle();

        // The bug report waits for the storage permission; the user grants it.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(about).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests itself, so the grant is set on the
        // shadow application and the result is delivered by hand. The request code goes back
        // unchanged so that the activity can match it.
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        final Activity support = openNextStarted(about);
        assertTrue(support instanceof ContactSupportActivity);
        // The launcher's home screen is in the started list too; the chooser comes once the log is collected.
        waitFor(() -> Shadows.shadowOf(support).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(Shadows.shadowOf(support).peekNextStartedActivity().getAction()));
        // This consumes the chooser intent peeked above. The mail intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(support).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{about.getString(R.string.support_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Both the subject and the greeting name the login, tomasz. The body also carries the
        // version 1.0 and the attached log.txt.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(tomasz)"));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("1.0") && text.contains("Hey tomasz,") && text.contains("log.txt"));
        assertTrue(support.isFinishing());
    }

    /** Logs in, starts the app from its launcher, then opens about as the settings screen does. */
    private static AboutActivity openAbout() throws Exception {
        SettingsTest.startApp("tomasz", "modular77");
        return launch(AboutActivity.class, DorbevanIntentFactory.aboutIntent(app())).get();
    }

    /**
     * Runs every task already queued on the main looper, so that clicks and dialog shows posted
     * there take effect before the next assertion.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
