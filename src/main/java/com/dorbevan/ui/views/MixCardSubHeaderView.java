/*
 * Builds a list row that shows a mix's uploader, description and publish date, inflating the
 * layout once and reusing a holder kept as the view tag. The uploader section holds the avatar,
 * name, first divider and profile click handlers. It appears only when the mix has a login that
 * differs from the signed-in user's. Every bind first hides that section, so a recycled row does
 * not show the previous mix's user. Taps on name, date or avatar resolve the user id from the
 * login map that getView updates, then launch the profile through the ActivityLauncher.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.interfaces.ActivityLauncher;
import com.dorbevan.ui.interfaces.ListItem;
import com.dorbevan.util.DateUtil;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

public class MixCardSubHeaderView implements ListItem {

    private final Context mContext;
    private final DorbevanApp mApp;
    private final Mix mMix;
    private final ActivityLauncher mLauncher;

    public MixCardSubHeaderView(Context context, Mix mix, ActivityLauncher launcher) {
        mContext = context;
        mApp = (DorbevanApp) mContext.getApplicationContext();
        mMix = mix;
        mLauncher = launcher;
    }

    @Override
    public int getViewType() {
        // Reports the sub-header row type from the adapter's RowType enum.
        return BasicArrayAdapter.RowType.SUB_HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View v, ViewGroup parent) {
        MixHolder holder;
        // Only a new row is inflated and has its views looked up and fonts applied; a recycled row
        // reuses the holder from its tag.
        if (v == null) {
            v = inflater.inflate(R.layout.mix_card_sub_header_view, parent, false);
            holder = new MixHolder();
            holder.user = (TextView) v.findViewById(R.id.list_item_mix_user_name);
            holder.avatarView = (SimpleDraweeView) v.findViewById(R.id.list_item_user_avatar);
            holder.avatarWrapper = (ViewGroup) v.findViewById(R.id.list_item_user_avatar_wrapper);
            holder.descmix = (TextView) v.findViewById(R.id.list_item_mix_description);

            holder.divider1 = v.findViewById(R.id.divider_line);
            holder.divider2 = v.findViewById(R.id.divider_line_2);
            holder.published = (TextView) v.findViewById(R.id.list_item_published);

            FontProvider.setFont(FontProvider.Font.REGULAR, holder.user, holder.published);
            FontProvider.setFont(FontProvider.Font.LIGHT, holder.descmix);

            v.setTag(holder);
        } else {
            holder = (MixHolder) v.getTag();
        }

        Mix mix = mMix;

        // Resets the uploader section before binding, so a row reused for the user's own mix or a
        // mix without a login shows none of it.
        holder.avatarWrapper.setVisibility(View.GONE);
        holder.user.setVisibility(View.INVISIBLE);
        holder.divider1.setVisibility(View.GONE);
        holder.divider2.setVisibility(View.GONE);
        // Clearing the date's tag means a click listener left from an earlier bind passes null,
        // which openUserProfile ignores.
        holder.published.setTag(null);

        if (mix != null) {
            if (mix.user != null && mix.user.login != null) {
                // The signed-in user's own mixes skip the uploader section, but the login map
                // below is still updated for any mix with a login.
                if (!(mApp.getAppData() != null && mApp.getAppData().currentUser != null && mix.user.login.equals(mApp.getAppData().currentUser.login))) {
                    holder.user.setTag(mix.user.login);
                    holder.published.setTag(mix.user.login);
                    holder.avatarWrapper.setTag(mix.user.login);

                    Imgix imgix = Imgix.build(mContext, mix.user.avatar_urls, 56);
                    if (imgix != null) {
                        holder.avatarView.setImageURI(Uri.parse(imgix.toString()));
                    }

                    holder.divider1.setVisibility(View.VISIBLE);
                    // Uppercases with the device's default locale.
                    holder.user.setText(mix.user.login.toUpperCase(Locale.getDefault()));
                    holder.avatarWrapper.setVisibility(View.VISIBLE);
                    holder.user.setVisibility(View.VISIBLE);
                    holder.user.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openUserProfile((String) view.getTag());
                        }
                    });

                    holder.published.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openUserProfile((String) view.getTag());
                        }
                    });

                    holder.avatarWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openUserProfile((String) view.getTag());
                        }
                    });
                }

                mApp.getProfileController().updateLoginToIdMap(mix.user.login, mix.user.id, mix.user.web_path);
            }

            // An empty or null description clears the text; otherwise the HTML is rendered into
            // styled text.
            if (!TextUtils.isEmpty(mix.description)) {
                holder.descmix.setText(Html.fromHtml(mix.description));
            } else {
                holder.descmix.setText("");
            }

            // More than one month since first publication shows a short date; otherwise relative
            // "time ago" text. Unpublished mixes, and mixes with no date, show nothing.
            if (mix.published) {
                if (mix.first_published_at != null) {
                    int monthsBetween = DateUtil.monthsBetweenNowAnd(mix.first_published_at.rawDate);
                    if (monthsBetween > 1) {
                        holder.published.setText(DateUtil.mixDateShortFormat(mix.first_published_at.rawDate));
                    } else {
                        holder.published.setText(String.format(mContext.getResources().getString(R.string.time_ago), mix.first_published_at.timeAgo));
                    }
                } else {
                    holder.published.setText("");
                }
            } else {
                holder.published.setText("");
            }

            holder.id = mix.id;
        }
        return v;
    }

    /**
     * A null login, such as the cleared date tag, is ignored; the id comes from the map filled in
     * getView.
     */
    private void openUserProfile(String login) {
        if (login == null) {
            return;
        }
        launch(DorbevanIntentFactory.profileIntent(mContext, mApp.getProfileController().getUserIdFor(login), login));
    }

    /**
     * Does nothing when the intent is null or no launcher was supplied.
     */
    private void launch(Intent intent) {
        if (intent == null) return;
        if (mLauncher != null) mLauncher.startActivityWithIntent(intent, true);
    }

    /**
     * Views looked up once per inflated row, stored as the row's tag.
     */
    protected static class MixHolder {
        TextView descmix;
        TextView user;

        TextView published;
        ViewGroup avatarWrapper;
        SimpleDraweeView avatarView;

        View divider1;
        View divider2;

        int id;
    }
}
