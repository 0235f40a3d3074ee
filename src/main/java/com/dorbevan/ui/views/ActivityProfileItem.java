/*
 * Renders one row of a user's activity feed: a thumbnail plus a sentence made of a localized verb,
 * a clickable target name, an optional clickable "by" name and a date. getView picks one of three
 * sentence builders by the activity type string ("like", "publish", "favorite") and hides the row
 * for any other type. Taps on a mix go through createSimilar, which opens a set built around that
 * mix. Taps on a track or artist go to the listener, and taps on a mix owner open that user's
 * profile.
 */
package com.dorbevan.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.FancyDate;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.FeedActivity;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.interfaces.ListItem;
import com.dorbevan.ui.listeners.ProfileItemListener;
import com.dorbevan.util.DateUtil;
import com.dorbevan.util.Imgix;
import com.dorbevan.util.StoryFactory;
import com.facebook.drawee.view.SimpleDraweeView;

import timber.log.Timber;

public class ActivityProfileItem implements ListItem {

    private final FeedActivity mFeedActivity;
    private final Context mContext;
    private final DorbevanApp mApp;
    private final ProfileItemListener mListener;

    public ActivityProfileItem(FeedActivity feedActivity, Context context, ProfileItemListener listener) {
        mFeedActivity = feedActivity;
        mContext = context;
        // The application context must be a DorbevanApp, or this cast throws ClassCastException.
        // The click handlers also cast mContext to Activity, so it has to be an Activity when a
        // tap happens.
        mApp = (DorbevanApp) context.getApplicationContext();
        mListener = listener;
    }

    @Override public int getViewType() {
        return BasicArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // Views are looked up once, when the row is inflated, and cached in the row's tag, so
        // recycled rows skip findViewById.
        Holder holder;
        View result = convertView;
        if (convertView == null) {
            result = inflater.inflate(R.layout.activity_profile_item, parent, false);

            holder = new Holder();
            holder.itemIV = (SimpleDraweeView) result.findViewById(R.id.activity_item_drawable_iv);
            holder.itemLinkTV = (TextView) result.findViewById(R.id.activity_item_link_tv);
            holder.root = result;
            // The font is set only at inflation because a recycled row keeps its TextView and
            // therefore its font.
            FontProvider.setFont(FontProvider.Font.REGULAR, holder.itemLinkTV);

            result.setTag(holder);
        } else {
            holder = (Holder) result.getTag();
        }

        // The row is made visible again because a recycled view may have been hidden by an earlier
        // row with an unrecognized type.
        result.setVisibility(View.VISIBLE);
        String verb = StoryFactory.getInstance(mContext).getProfileActivityVerb(mFeedActivity.activity_type);

        // equals is called on activity_type itself, so a null type throws NullPointerException.
        // The StoryFactory call above also receives it.
        if (mFeedActivity.activity_type.equals("like")) {
            spannLike(verb, holder);
        } else if (mFeedActivity.activity_type.equals("publish")) {
            spannPublish(verb, holder);
        } else if (mFeedActivity.activity_type.equals("favorite")) {
            spannFavorite(verb, holder);
        } else {
            Timber.e("WARNING: getView in ActivityProfileItem is hiding the view because the activity_type was not recognized. This could be a programming or API error.");
            result.setVisibility(View.GONE);
        }

        return result;
    }

    private void spannFavorite(String verb, Holder holder) {
        // Favorites show a fixed star drawable instead of a cover image. CENTER keeps the star at
        // its own size.
        holder.itemIV.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.star_unselected));
        holder.itemIV.setScaleType(ImageView.ScaleType.CENTER);
        holder.itemIV.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mListener.onTrackClick(mFeedActivity.target_track);
            }
        });

        String trackName = " " + mFeedActivity.target_track.name;
        ClickableSpan trackClickableSpan = new E8trackClickableSpan() {

            @Override
            public void onClick(View v) {
                mListener.onTrackClick(mFeedActivity.target_track);
            }

        };

        SpannableStringBuilder ssb1 = new SpannableStringBuilder(trackName);
        // SPAN_EXCLUSIVE_EXCLUSIVE stops text appended later, such as the "by" string and the
        // date, from becoming part of the clickable name.
        ssb1.setSpan(trackClickableSpan, 0, trackName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssb = new SpannableStringBuilder(verb + " ");
        ssb.append(ssb1);

        if (mFeedActivity.target_track.performer != null) {
            // No spaces are added around R.string.by, so any spacing on either side of it comes
            // from the string resource.
            ssb.append(mContext.getResources().getString(R.string.by));

            ClickableSpan byClickableSpan = new E8trackClickableSpan() {
                @Override
                public void onClick(View v) {
                    mListener.onArtistClick(mFeedActivity.target_track.artist_details);
                }
            };

            String performerName = mFeedActivity.target_track.performer;
            SpannableStringBuilder ssb2 = new SpannableStringBuilder(performerName);
            ssb2.setSpan(byClickableSpan, 0, performerName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(ssb2);
        }

        ssb.append(" ").append(daysAgo(mFeedActivity.at));
        holder.itemLinkTV.setText(ssb);
        // LinkMovementMethod routes touches to the ClickableSpans. Without it the names are styled
        // but do nothing when tapped.
        holder.itemLinkTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void spannPublish(String verb, Holder holder) {
        Imgix imgix = Imgix.build(mContext, mFeedActivity.target_mix.cover_urls, 100);
        // When build returns null, no URI is set, so the image view keeps whatever it showed
        // before.
        if (imgix != null) {
            holder.itemIV.setImageURI(Uri.parse(imgix.toString()));
        }

        holder.itemIV.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                createSimilar(mFeedActivity.target_mix);
            }
        });

        ClickableSpan nameClickableSpan = new E8trackClickableSpan() {

            @Override
            public void onClick(View v) {
                createSimilar(mFeedActivity.target_mix);
            }

        };

        String mixName = mFeedActivity.target_mix.name;
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(mixName);
        ssb1.setSpan(nameClickableSpan, 0, mixName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssb = new SpannableStringBuilder(verb + " ");
        ssb.append(ssb1);
        ssb.append(" ").append(daysAgo(mFeedActivity.at));
        holder.itemLinkTV.setText(ssb);
        holder.itemLinkTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void spannLike(String verb, Holder holder) {
        // Captured as final so the anonymous click handlers below can reach the same mix instance.
        final Mix mix = mFeedActivity.target_mix;
        Imgix imgix = Imgix.build(mContext, mix.cover_urls, 100);
        if (imgix != null) {
            holder.itemIV.setImageURI(Uri.parse(imgix.toString()));
        }

        holder.itemIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSimilar(mix);
            }
        });

        ClickableSpan nameClickableSpan = new E8trackClickableSpan() {

            @Override
            public void onClick(View v) {
                createSimilar(mix);
            }

        };

        String mixName = mFeedActivity.target_mix.name;
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(mixName);
        ssb1.setSpan(nameClickableSpan, 0, mixName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssb = new SpannableStringBuilder(verb + " ");
        ssb.append(ssb1);

        // The "by user" part is added only when the mix carries a user. Otherwise the sentence
        // goes straight from the mix name to the date.
        if (mFeedActivity.target_mix.user != null) {
            ssb.append(mContext.getResources().getString(R.string.by));

            final String user = mFeedActivity.target_mix.user.login;
            // Records the login-to-id mapping, so showProfile can later resolve the user id from
            // the login alone when the name is tapped.
            mApp.getProfileController().updateLoginToIdMap(
                    user,
                    mFeedActivity.target_mix.user.id,
                    mFeedActivity.target_mix.user.web_path);

            ClickableSpan byClickableSpan = new E8trackClickableSpan() {

                @Override
                public void onClick(View v) {
                    showProfile(user);
                }

            };

            SpannableStringBuilder ssb2 = new SpannableStringBuilder(user);
            ssb2.setSpan(byClickableSpan, 0, user.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append(ssb2);
        }

        ssb.append(" ").append(daysAgo(mFeedActivity.at));
        holder.itemLinkTV.setText(ssb);
        holder.itemLinkTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The similar set is created lazily, and its id is stored on the mix object. Later taps on the
     * same mix therefore reuse that set instead of creating a new one. The set's title and the mix
     * id are then passed to the mix-set screen.
     */
    private void createSimilar(Mix mix) {
        if (mix.smartSetId == null || mix.smartSetId.length() == 0) {
            mix.smartSetId = mApp.getMixSetsController().createSimilarSetWithFirstMix(mix);
        }
        String title = mApp.getMixSetsController().getTitle(mix.smartSetId);
        Intent intent = DorbevanIntentFactory.mixsetIntent(mContext, mix.smartSetId, mix.id, title);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.abc_fade_out);
    }

    /**
     * Uses a short date when more than one month lies between now and the raw date, and the
     * localized "time ago" text otherwise. A result of exactly 1 month still uses the relative
     * form; a result of 2 switches to the short date.
     */
    private String daysAgo(FancyDate at) {
        return DateUtil.monthsBetweenNowAnd(at.rawDate) > 1 ?
               DateUtil.mixDateShortFormat(at.rawDate) :
               String.format(mContext.getResources().getString(R.string.time_ago), at.timeAgo);
    }

    private void showProfile(String profileName) {
        // The id comes from the login map filled in by spannLike. This path is only reached from
        // the like row's "by" span.
        Intent intent = DorbevanIntentFactory.profileIntent(mApp, mApp.getProfileController().getUserIdFor(profileName), profileName);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.abc_fade_out);
    }

    protected static class Holder {
        SimpleDraweeView itemIV;
        TextView         itemLinkTV;
        View             root;
    }

    /**
     * Shared styling for every clickable name in a row: no underline, a fixed link colour, and a
     * bold typeface when the font provider has one. If the font is missing, the default typeface
     * stays. Each use supplies its own onClick.
     */
    private abstract class E8trackClickableSpan extends ClickableSpan {

        @Override public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(mContext, R.color.light_blue_button_back));

            try {
                ds.setTypeface(FontProvider.getInstance().getTypeface(FontProvider.Font.BOLD));
            } catch (FontProvider.FontNotFoundException ignore) {
            }
        }

    }

}
