/*
 * Lists every installed app that accepts a plain-text ACTION_SEND. On a tap, it logs the share and
 * sends the shareable's text to that app. newInstance stores the description, source URL and image
 * URL in the arguments. onCreateDialog queries the package manager and builds a RecyclerView
 * adapter over the package names, with a callback that picks the intent for the chosen package.
 * The adapter's rows load each app's label and icon from the package manager and report clicks
 * back through that callback by position.
 */
package com.dorbevan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.api.tracking.events.app.ShareAttemptEvent;
import com.dorbevan.api.tracking.events.app.ShareSuccessEvent;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Track;
import com.dorbevan.sharing.Shareable;
import com.dorbevan.ui.fragments.BaseDialogFragment;
import com.dorbevan.ui.interfaces.DialogItemCallback;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ShareDialogFragment extends BaseDialogFragment {

    private static final String TUMBLR_PACKAGE_NAME = "com.tumblr";
    private static final String PINTEREST_PACKAGE_NAME = "com.pinterest";
    private static final String SHARE_TEXT_KEY = "share_text";
    private static final String SHARE_URL_KEY = "share_url";
    private static final String IMAGE_URL_KEY = "image_url";
    private static final String PAGE_NAME_KEY = "page_name";
    private static final String PINTEREST_ACTION_PIN_IT = "com.pinterest.action.PIN_IT";
    private static final String PINTEREST_EXTRA_URL = "com.pinterest.EXTRA_URL";
    private static final String PINTEREST_EXTRA_IMAGE = "com.pinterest.EXTRA_IMAGE";
    private static final String PINTEREST_EXTRA_DESCRIPTION = "com.pinterest.EXTRA_DESCRIPTION";

    /**
     * Application context. newInstance sets it, and onCreateDialog refills it from the activity
     * when the fragment was recreated without going through newInstance.
     */
    private Context mContext;

    public static ShareDialogFragment newInstance(Context context, Shareable shareable, String pageName) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        // The application context is stored rather than the caller's context, so the fragment
        // holds no reference to that caller.
        shareDialogFragment.mContext = context.getApplicationContext();

        Bundle arguments = new Bundle();
        arguments.putString(SHARE_TEXT_KEY, shareable.getDescription());
        arguments.putString(SHARE_URL_KEY, shareable.getSourceUrl());
        arguments.putString(IMAGE_URL_KEY, shareable.getImageUrl());
        arguments.putString(PAGE_NAME_KEY, pageName);
        shareDialogFragment.setArguments(arguments);

        return shareDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
        }

        final String shareText = getArguments().getString(SHARE_TEXT_KEY);
        final String shareUrl = getArguments().getString(SHARE_URL_KEY);
        final String imageUrl = getArguments().getString(IMAGE_URL_KEY);

        final PackageManager packageManager = mContext.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // One entry per matching activity, so an app with several share activities appears more
        // than once.
        List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(shareIntent, 0);
        final List<String> list = new ArrayList<>();
        for (ResolveInfo resInfo : resolvedInfoList) {
            list.add(resInfo.activityInfo.packageName);
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
        .title(R.string.share_this_mix_via)
        .autoDismiss(true)
        .adapter(new NewChooserAdapter(mContext, list, new DialogItemCallback() {
            @Override
            public void onItemClicked(int position) {
                String packageName = list.get(position);
                try {
                    ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
                    CharSequence label = packageManager.getApplicationLabel(app);

                    // Logging happens before the intent is started, using the app's label rather
                    // than its package name.
                    logShare(shareText, (String) label);

                    Intent intent = new Intent();
                    intent.setPackage(packageName);

                    // Pinterest gets its own pin action with URL, image and description, but only
                    // when both URLs are present. Otherwise it falls through to a plain text share
                    // like any other app.
                    if (PINTEREST_PACKAGE_NAME.equals(packageName) && shareUrl != null && imageUrl != null) {
                        intent.setAction(PINTEREST_ACTION_PIN_IT);
                        intent.putExtra(PINTEREST_EXTRA_URL, shareUrl);
                        intent.putExtra(PINTEREST_EXTRA_IMAGE, imageUrl);
                        intent.putExtra(PINTEREST_EXTRA_DESCRIPTION, shareText);
                    } else {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");

                        if (TUMBLR_PACKAGE_NAME.equals(packageName)) {
                            // Tumblr receives the source URL as its text instead of the
                            // description.
                            intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        } else {
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                    }

                    // Started through the fragment, with the package set so that only the chosen
                    // app can handle the intent.
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    // Raised if the package was removed after the list was built. The tap then
                    // logs nothing and opens nothing.
                    Timber.e(e, "Error parsing share package info");
                }
            }
        }), new LinearLayoutManager(mContext))
        .build();

        return dialog;
    }

    /**
     * Logs an attempt event and a success event back to back with the same fields. trackId is -1
     * when there is no current track. The second parameter receives the app label.
     */
    private void logShare(String shareText, String packageName) {
        DorbevanApp application = (DorbevanApp) getActivity().getApplicationContext();
        Track currentTrack = application.getPlaybackUIController().getCurrentTrack();

        new ShareAttemptEvent(packageName, shareText)
                .setCurrentMixFields(application.getMixSetsController().getActiveMix())
                .trackId((currentTrack != null) ? currentTrack.id : -1)
                .log(application);

        new ShareSuccessEvent(packageName, shareText)
                .setCurrentMixFields(application.getMixSetsController().getActiveMix())
                .trackId((currentTrack != null) ? currentTrack.id : -1)
                .log(application);
    }


    @Override
    protected EventObject getPageViewEvent() {
        return new PageViewEvent("do_not_track");
    }

    /**
     * Row holder: bind fills the row, and a click forwards the row's adapter position to the
     * adapter's callback.
     */
    static class ChooserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final NewChooserAdapter adapter;

        @BindView(android.R.id.text1)
        TextView textView;

        ChooserViewHolder(View itemView, NewChooserAdapter adapter) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        void bind(PackageManager packageManager, String packageName) {
            try {
                ApplicationInfo packageInfo = packageManager.getApplicationInfo(packageName, 0);

                CharSequence label = packageManager.getApplicationLabel(packageInfo);
                Drawable icon = packageManager.getApplicationIcon(packageName);

                textView.setText(label);
                textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                // Converts 12dp to pixels for the gap after the icon, for example 24px at a
                // density of 2.0. The cast drops any fraction.
                textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 12f, textView.getResources().getDisplayMetrics()));


                // Text is set to black regardless of the theme.
                int color = ContextCompat.getColor(textView.getContext(), android.R.color.black);
                textView.setTextColor(color);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be found leaves the row with whatever text and icon it
                // already had.
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // Both null checks keep a click from throwing when no callback was supplied.
            if (adapter != null && adapter.itemCallback != null) {
                adapter.itemCallback.onItemClicked(getAdapterPosition());
            }
        }
    }

    /**
     * Adapter over package names. It uses the package manager of the context it was built with to
     * resolve each row's label and icon.
     */
    private static class NewChooserAdapter extends RecyclerView.Adapter<ShareDialogFragment.ChooserViewHolder> {
        private final DialogItemCallback itemCallback;
        private PackageManager packageManager;
        private List<String> packages;

        private NewChooserAdapter(@NonNull Context context, List<String> packages, DialogItemCallback itemCallback) {
            this.packageManager = context.getPackageManager();
            this.packages = packages;
            this.itemCallback = itemCallback;
        }

        @Override
        public ShareDialogFragment.ChooserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
            .inflate(android.R.layout.select_dialog_item, parent, false);
            return new ShareDialogFragment.ChooserViewHolder(itemView, this);
        }

        @Override
        public void onBindViewHolder(ShareDialogFragment.ChooserViewHolder holder, int position) {
            final String packageName = packages.get(position);
            holder.bind(packageManager, packageName);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return packages != null ? packages.size() : 0;
        }
    }
}
