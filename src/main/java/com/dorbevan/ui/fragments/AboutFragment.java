/*
 * Shows the about screen: a version label, a contact dialog, an update-log popup and links to the
 * privacy, permissions and FAQ pages, all routed through the onClick switch. The update log is
 * built once per view in onViewCreated and is only reopened by the version button. The contact
 * dialog offers feedback by email, a support request gated on storage permission, or cancel. The
 * email path tries a mailto chooser first, then a Gmail activity, then any message/rfc822 handler,
 * and ends with a toast when none of them can be started.
 */
package com.dorbevan.ui.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.UpdateLogAdapter;
import com.dorbevan.util.PermissionsHelper;

import java.util.Locale;

import timber.log.Timber;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created in onCreate. onRequestPermissionsResult forwards results to it, so it receives the
     * answer to the storage request made from the contact dialog.
     */
    private PermissionsHelper permissionsHelper;

    private ExpandableListView updateLogListview;
    private MaterialDialog updateLogPopup;
    /**
     * Counts presses of the contact dialog's cancel button. onStart resets it, so the count covers
     * only one visible session of the screen.
     */
    private int supportCancels = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionsHelper = new PermissionsHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_view, container,
                false);
        return view;
    }

    @Override
    public void onStart() {
        // Runs on every start, so returning to the screen logs another view and restarts the
        // cancel count.
        super.onStart();
        ((DorbevanApp) getActivity().getApplication()).getTracker().onAboutScreen();
        supportCancels = 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button versionButton = (Button) view.findViewById(R.id.btn_version);
        versionButton.setText(getString(R.string.version_number, getDorbevanApp().getVersionManager()
                .getVersionName(), getDorbevanApp().getVersionManager()
                .getVersionCode()));
        versionButton.setOnClickListener(this);
        view.findViewById(R.id.btn_feedback).setOnClickListener(this);
        view.findViewById(R.id.btn_privacy).setOnClickListener(this);
        view.findViewById(R.id.btn_permissions).setOnClickListener(this);
        view.findViewById(R.id.btn_faq).setOnClickListener(this);
        // The popup must exist before the version button can be pressed, since showUpdateLog uses
        // both update-log fields without null checks.
        initUpdateLog();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.btn_feedback:
                getActivity().getLayoutInflater();
                // Positive sends feedback email, neutral requests support and negative counts a
                // cancel. Because the dialog is not cancelable, the user must choose one of the
                // three.
                MaterialDialog.Builder question = new MaterialDialog.Builder(getActivity()).cancelable(false)
                        .title(R.string.contact_us_dialog_question_title)
                        .content(R.string.contact_us_dialog_question_body)
                        .positiveText(R.string.feedback)
                        .neutralText(R.string.bug)
                        .negativeText(R.string.nevermind)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                                // storage permission is needed before contacting support
                                permissionsHelper.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Passed to the helper as the action for the storage
                                        // permission check. It opens the support contact screen
                                        // built by DorbevanIntentFactory.
                                        Intent intent = DorbevanIntentFactory
                                                .contactSupportIntent(v.getContext());
                                        startActivity(intent);
                                    }
                                });

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Toasts appear only at the exact counts 2, 5, 10, 15, 20 and 30.
                                // At 30 the counter resets to 0, so the next toast comes after two
                                // more cancels.
                                supportCancels++;
                                if (supportCancels == 2) {
                                    Toast.makeText(getActivity(),
                                            ":(",
                                            Toast.LENGTH_SHORT).show();
                                } else if (supportCancels == 5) {
                                    Toast.makeText(getActivity(),
                                            "Undecided?",
                                            Toast.LENGTH_SHORT).show();
                                } else if (supportCancels == 10) {
                                    Toast.makeText(getActivity(),
                                            "Oh C'mon!",
                                            Toast.LENGTH_SHORT).show();
                                } else if (supportCancels == 15) {
                                    Toast.makeText(getActivity(),
                                            "Ever heard of The Boy Who Cried Wolf?",
                                            Toast.LENGTH_LONG).show();
                                } else if (supportCancels == 20) {
                                    Toast.makeText(getActivity(),
                                            "You're wasting your phone's battery\u2026 just sayin'",
                                            Toast.LENGTH_LONG).show();
                                } else if (supportCancels == 30) {
                                    Toast.makeText(getActivity(),
                                            "Ok, you win.",
                                            Toast.LENGTH_LONG).show();
                                    supportCancels = 0;
                                }
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                sendEmail();
                            }

                        });
                question.build().show();
                break;
            case R.id.btn_version:
                showUpdateLog();
                break;
            case R.id.btn_privacy:
                // All three link buttons open the same web view, each with a title and URL taken
                // from string resources.
                Intent phIntent = DorbevanIntentFactory.webViewIntent(getContext(), getString(R.string.privacy_policy), getString(R.string.url_privacy));
                startActivity(phIntent);
                break;
            case R.id.btn_permissions:
                Intent permIntent = DorbevanIntentFactory.webViewIntent(getContext(), getString(R.string.permissions), getString(R.string.url_permissions));
                startActivity(permIntent);
                break;
            case R.id.btn_faq:
                Intent faqIntent = DorbevanIntentFactory.webViewIntent(getContext(), getString(R.string.faq), getString(R.string.url_faq));
                startActivity(faqIntent);
                break;
        }

    }

    private void showUpdateLog() {
        // Collapses every group and expands only the first, so each opening starts from the same
        // state no matter what the user left expanded.
        for (int i = 0; i < updateLogListview.getAdapter().getCount(); i++){
            updateLogListview.collapseGroup(i);
        }
        updateLogListview.expandGroup(0);

        updateLogPopup.show();
    }

    private void initUpdateLog() {
        // Built in code instead of inflated, then handed to the popup as its custom view; the
        // adapter supplies the log groups.
        updateLogListview = new ExpandableListView(getActivity());
        updateLogListview.setCacheColorHint(Color.TRANSPARENT);
        updateLogListview.setChildIndicator(null);
        UpdateLogAdapter adapter = new UpdateLogAdapter(getActivity());
        updateLogListview.setAdapter(adapter);

        updateLogPopup = new MaterialDialog.Builder(getActivity())
                .title(R.string.update_log)
                .positiveText(android.R.string.ok)
                .customView(updateLogListview, false)
                .build();
    }

    private void sendEmail() {
        String[] recipients = {getString(R.string.feedback_email)};
        // ACTION_SENDTO with a mailto URI carries the recipient in the address, so this path needs
        // no EXTRA_EMAIL.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", recipients[0], null));
        String subjectPrefix = "Android Feedback";
        // The subject gets the login only when app data, current user and login are all present;
        // otherwise it stays the plain prefix. With login "user42" it reads "Android Feedback
        // (user42)".
        if (getDorbevanApp().getAppData() != null
                && getDorbevanApp().getAppData().currentUser != null
                && getDorbevanApp().getAppData().currentUser.login != null) {
            subjectPrefix = String.format(Locale.getDefault(), "Android Feedback (%s)",
                    getDorbevanApp().getAppData().currentUser.login);
        }
        // Stays empty if the package lookup fails, so the body then has no version in it.
        String versionNumber = "";

        try {
            PackageInfo pInfo;
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
                    0);

            // With versionName 2.1 this yields " (2.1)", which fills the %1$s slot in the body.
            versionNumber = " ("+ pInfo.versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Version name not found");
        }
        // %1$s is the only placeholder, and both the chooser path and the fallback format it with
        // the same versionNumber.
        final String body = "Hi 8tracks,\r\nI have some feedback on your Android%1$s app:\n\n";

        intent.putExtra(Intent.EXTRA_SUBJECT, subjectPrefix);
        intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), body, versionNumber));
        // Any exception from starting the chooser switches to the Gmail fallback, with the body
        // already formatted.
        try {
            startActivity(Intent.createChooser(intent,
                    mApp.getString(R.string.contact_us_intent_chooser_title)));
        } catch (Exception e) {
            sendThroughGmail(subjectPrefix, String.format(Locale.getDefault(), body, versionNumber), recipients[0]
            );
        }
    }

    /**
     * FallBack to Gmail to send emails, if no other email client responds
     */
    private void sendThroughGmail(String subjectPrefix, String body, String recipient
    ) {
        // Subject, body and recipient arrive already formatted from sendEmail.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        ResolveInfo ri = null;
        // Scans every handler of message/rfc822 and keeps the last one whose package ends in ".gm"
        // or whose activity name contains "gmail".
        for (final ResolveInfo resolveInfo : getActivity().getPackageManager()
                .queryIntentActivities(intent, 0)) {
            if (resolveInfo.activityInfo.packageName.endsWith(".gm")
                    || resolveInfo.activityInfo.name.toLowerCase(Locale.getDefault()).contains("gmail")) {
                ri = resolveInfo;
            }
        }
        // Setting the class name targets that app directly and skips the chooser. With no match,
        // the generic chooser is tried instead.
        if (ri != null) {
            intent.setClassName(ri.activityInfo.packageName,
                    ri.activityInfo.name);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectPrefix);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            // The matched activity can still fail to start; a toast then reports that no email
            // client is available.
            try {
                startActivity(intent);
            } catch (final android.content.ActivityNotFoundException e) {
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.no_email_clients), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            sendFallbackToAnyMimeType(subjectPrefix, body, recipient);
        }
    }

    /**
     * Fallback to ACTION_SEND
     */
    private void sendFallbackToAnyMimeType(String subjectPrefix, String body, String recipient) {
        // Sends the same message as the Gmail path, but through a chooser of every message/rfc822
        // handler.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectPrefix);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Unlike sendEmail, this catches only ActivityNotFoundException, which ends the chain with
        // a toast.
        try {
            startActivity(Intent.createChooser(intent,
                    mApp.getString(R.string.contact_us_intent_chooser_title)));
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so the helper can act on the user's answer to the storage permission request.
        permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getPageName() {
        return "about";
    }
}
