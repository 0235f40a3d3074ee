/*
 * Binds a sponsored mix card into an already inflated view and sends the card's clicks to a
 * profile page, a tag callback or the mix set screen. getSponsoredMixCard builds the holder and
 * stores the mix, listener and launcher. Each call replaces these, so one instance drives one card
 * at a time. attachListeners needs a bound card because it reads the holder. attachListeners and
 * detachListeners register a playback callback, so the play button hides while playback controls
 * are shown and returns when they are not. A play tap animates the button away, then logs a
 * sponsored click, starts the mix and opens its set screen.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.mix.SponsoredMixClickEvent;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.music.MediaControllerCallback;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.icons.IconFactory;
import com.dorbevan.ui.interfaces.ActivityLauncher;
import com.dorbevan.ui.listeners.MixListActionListener;
import com.dorbevan.ui.listeners.TextLinkClickListener;
import com.dorbevan.util.DateUtil;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class MixCardSponsoredView implements TextLinkClickListener {

    /**
     * Upper limit on artist names added to the tag cloud after the tags; artists that already
     * appear as tags are removed first and do not count.
     */
    private static final int ARTIST_CLOUD_SIZE = 3;
    /**
     * Created by each getSponsoredMixCard call and null until the first one; updatePlayButtons and
     * the playback callback read it without a check, so a card must be bound before
     * attachListeners.
     */
    private MixHolder mHolder;
    private Mix mMix;
    private final Context mContext;
    private final DorbevanApp mApp;
    private MixListActionListener mListener;
    private ActivityLauncher mLauncher;
    private final PeriodFormatter mPeriodFormatter;
    private final MediaControllerCallback mCallback;

    public MixCardSponsoredView(Context context) {
        mContext = context;
        mApp = (DorbevanApp) mContext.getApplicationContext();

        // Prints hours, then minutes, each with its localized short suffix; seconds have no field
        // and are dropped. For example, 3900 seconds become 1 hour and 5 minutes.
        mPeriodFormatter = new PeriodFormatterBuilder()
                .appendHours()
                .appendSuffix(mContext.getString(R.string._hour_short))
                .appendSeparator(" ")
                .appendMinutes()
                .appendSuffix(mContext.getString(R.string._minute_short))
                .toFormatter();

        // Re-evaluates the play button whenever the current mix's data changes; it only receives
        // updates between attachListeners and detachListeners.
        mCallback = new MediaControllerCallback(context) {
            @Override
            public void onMixDataChanged(Mix currentMix) {
                super.onMixDataChanged(currentMix);
                updatePlayButtons();
            }
        };
    }

    /**
     * Returns a new instance on every call, not a shared one.
     */
    public static MixCardSponsoredView getInstance(Context context) {
        return new MixCardSponsoredView(context);
    }

    /**
     * The button is shown, enabled and wired only while playback controls are hidden; otherwise it
     * is hidden and its click listener removed, so a hidden button cannot start playback.
     */
    private void updatePlayButtons() {
        if (shouldShowPlayButton()) {
            mHolder.playMixBT.setOnClickListener(mOnMixPlayButtonListener);
            mHolder.playMixBT.setClickable(true);
            mHolder.playMixBT.setVisibility(View.VISIBLE);
        } else {
            mHolder.playMixBT.setVisibility(View.GONE);
            mHolder.playMixBT.setClickable(false);
            mHolder.playMixBT.setOnClickListener(null);
        }
    }



    /**
     * Syncs the button right after registering, because playback state may have changed while the
     * callback was detached.
     */
    public void attachListeners() {
        mApp.getPlaybackUIController().addUpdateInterface(mCallback);
        updatePlayButtons();
    }

    /**
     * Unregisters the callback that attachListeners added, which stops play-button updates for
     * this card.
     */
    public void detachListeners() {
        mApp.getPlaybackUIController().removeUpdateInterface(mCallback);
    }

    /**
     * Both play-button visibility and auto-play on selection are the inverse of the controller's
     * controls flag.
     */
    private boolean shouldShowPlayButton() {
        return !mApp.getPlaybackUIController().shouldShowControls();
    }

    /**
     * Fills v, which must already hold the card layout, and returns it with a new holder as its
     * tag; returns null when the mix or view is null, though listener and launcher are stored even
     * then.
     */
    public View getSponsoredMixCard(Mix currentMix, View v, MixListActionListener listener, ActivityLauncher activityLauncher) {
        mListener = listener;
        mLauncher = activityLauncher;
        mMix = currentMix;
        if (mMix != null && v != null) {
            mHolder = new MixHolder();

            mHolder.feed = (LinkEnabledTextView) v.findViewById(R.id.feed_story);
            mHolder.user = (TextView) v.findViewById(R.id.list_item_mix_user_name);
            mHolder.title = (TextView) v.findViewById(R.id.list_item_title);

            mHolder.achievment = (TextView) v.findViewById(R.id.list_item_mix_achievement);
            mHolder.avatarWrapper = (ViewGroup) v.findViewById(R.id.list_item_user_avatar_wrapper);
            mHolder.duration = (TextView) v.findViewById(R.id.list_item_duration);

            mHolder.name = (TextView) v.findViewById(R.id.list_item_name);
            mHolder.descmix = (TextView) v.findViewById(R.id.list_item_mix_description);
            mHolder.tagcloud = (TextView) v.findViewById(R.id.list_item_tag_cloud);
            mHolder.playCount = (TextView) v.findViewById(R.id.list_item_play_count);
            mHolder.likesCount = (TextView) v.findViewById(R.id.list_item_likes_count);
            mHolder.published = (TextView) v.findViewById(R.id.list_item_published);
            mHolder.mixCoverArt = (SimpleDraweeView) v.findViewById(R.id.list_item_image);
            mHolder.playMixBT = (ImageButton) v.findViewById(R.id.list_item_play_button);

            mHolder.avatarView = (SimpleDraweeView) v.findViewById(R.id.list_item_user_avatar);

            FontProvider.setFont(FontProvider.Font.REGULAR,  mHolder.user, mHolder.achievment, mHolder.duration, mHolder.tagcloud, mHolder.playCount, mHolder.likesCount, mHolder.published);
            FontProvider.setFont(FontProvider.Font.EXTRABOLD,  mHolder.name);
            FontProvider.setFont(FontProvider.Font.BOLD,  mHolder.title);
            FontProvider.setFont(FontProvider.Font.LIGHT,  mHolder.descmix);
            // Sponsored cards hide the feed story line and show a fixed sponsored title instead.
            mHolder.feed.setVisibility(View.GONE);
            mHolder.title.setVisibility(View.VISIBLE);
            mHolder.title.setText(mContext.getString(R.string.sponsored_playlist));

            // Cover is requested at size 200; when Imgix.build returns null the image view is left
            // unchanged.
            Imgix coverImgix = Imgix.build(mContext, mMix.cover_urls, 200);
            if (coverImgix != null) {
                mHolder.mixCoverArt.setImageURI(Uri.parse(coverImgix.toString()));
            }

            // Avatar and name start hidden and are revealed below only when user data exists;
            // INVISIBLE keeps the name's space in the layout.
            mHolder.avatarWrapper.setVisibility(View.GONE);
            mHolder.user.setVisibility(View.INVISIBLE);

            // The login goes into the view tag so the click handler can read it back;
            // openUserProfile ignores a null login.
            if (mMix.user != null && mMix.user.avatar_urls != null) {
                mHolder.avatarWrapper.setVisibility(View.VISIBLE);

                Imgix imgix = Imgix.build(mContext, mMix.user.avatar_urls, 56);
                if (imgix != null) {
                    mHolder.avatarView.setImageURI(Uri.parse(imgix.toString()));
                }

                mHolder.avatarWrapper.setTag(mMix.user.login);
                mHolder.avatarWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUserProfile((String)view.getTag());
                    }
                });
            } else {
                mHolder.avatarWrapper.setVisibility(View.GONE);
            }

            // The name and the published date both open the uploader's profile, but only when a
            // login exists; otherwise the name text is cleared.
            if (mMix.user != null && mMix.user.login != null) {
                mHolder.user.setTag(mMix.user.login);
                mHolder.published.setTag(mMix.user.login);

                mHolder.user.setVisibility(View.VISIBLE);
                mHolder.user.setText(mMix.user.login.toUpperCase());
                mHolder.user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUserProfile((String) view.getTag());
                    }
                });
                mHolder.published.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUserProfile((String) view.getTag());
                    }
                });
            } else {
                mHolder.user.setText("");
            }

            // Records the login-to-id mapping that openUserProfile later resolves through
            // getUserIdFor.
            if (mMix.user != null) {
                mApp.getProfileController().updateLoginToIdMap(mMix.user.login, mMix.user.id, mMix.user.web_path);
            }

            // IconFactory turns the certification into an icon, text and colour; without a
            // certification the badge stays hidden.
            mHolder.achievment.setVisibility(View.GONE);
            if (mMix.certification != null) {
                mHolder.achievment.setCompoundDrawablesWithIntrinsicBounds(IconFactory.getInstance(mContext).getAchivementListDrawable(mMix.certification), null, null, null);
                mHolder.achievment.setText(IconFactory.getInstance(mContext).getAchivementText(mMix.certification).toUpperCase());
                mHolder.achievment.setTextColor(IconFactory.getInstance(mContext).getAchivementTextColorId(mMix.certification));
                mHolder.achievment.setVisibility(View.VISIBLE);
            } else {
                mHolder.achievment.setVisibility(View.GONE);
            }

            mHolder.name.setText(mMix.name);

            // Tags come from the comma-separated cache, and artists already in the tags are
            // dropped. Example: tags "house,techno" with artists [techno, A, B, C, D] leave [A, B,
            // C, D], and the first three are appended, giving "house  techno  A  B  C".
            List<String> tagsArray = new ArrayList<>(Arrays.asList(TextUtils.split(mMix.tag_list_cache, ",")));
            List<String> artistsList = new ArrayList<>(Arrays.asList(mMix.artist_list));
            artistsList.removeAll(tagsArray);
            // The conditional is min(3, size), so subList never runs past the end of the list.
            tagsArray.addAll(artistsList.subList(0,ARTIST_CLOUD_SIZE > artistsList.size() ? artistsList.size() : ARTIST_CLOUD_SIZE));

            // makeTagLinks finds each name inside this joined text, so the text must be set first.
            mHolder.tagcloud.setText(TextUtils.join("  ", tagsArray));

            makeTagLinks(tagsArray, mHolder.tagcloud);

            if (!TextUtils.isEmpty(mMix.description)) {
                mHolder.descmix.setText(Html.fromHtml(mMix.description));
            } else {
                mHolder.descmix.setText("");
            }

            // Integer format adds locale grouping; for example, 12345 prints as "12,345" under a
            // US locale.
            mHolder.playCount.setText(NumberFormat.getIntegerInstance().format(mMix.plays_count));
            mHolder.likesCount.setText(NumberFormat.getIntegerInstance().format(mMix.likes_count));

            // Duration is in seconds and is multiplied by 1000 for Period's millisecond
            // constructor; zero or negative hides the field.
            if (mMix.duration > 0) {
                mHolder.duration.setVisibility(View.VISIBLE);
                mHolder.duration.setText(mPeriodFormatter.print(new Period(mMix.duration * 1000)));
            } else {
                mHolder.duration.setVisibility(View.GONE);
            }

            // Unpublished mixes, and mixes with no first publish date, show an empty date.
            if (mMix.published) {
                if (mMix.first_published_at != null) {
                    int monthsBetween = DateUtil.monthsBetweenNowAnd(mMix.first_published_at.rawDate);
                    // Strictly greater than 1, so a mix exactly one month old still shows relative
                    // "time ago" text.
                    if (monthsBetween > 1) {
                        mHolder.published.setText(DateUtil.mixDateShortFormat(mMix.first_published_at.rawDate));
                    } else {
                        mHolder.published.setText(String.format(mContext.getResources().getString(R.string.time_ago), mMix.first_published_at.timeAgo));
                    }
                } else {
                    mHolder.published.setText("");
                }
            } else {
                mHolder.published.setText("");
            }

            // Tapping the name or cover opens the mix page; it auto-plays only when the play
            // button would be shown.
            mHolder.name.setOnClickListener(mOnMixSelectedListener);
            mHolder.mixCoverArt.setOnClickListener(mOnMixSelectedListener);

            // Same rule as updatePlayButtons. The shown branch also clears the animation and
            // restores alpha, undoing the fill-after fade and alpha 0 that an earlier play tap
            // left on this button.
            if(!shouldShowPlayButton()) {
                mHolder.playMixBT.setVisibility(View.GONE);
                mHolder.playMixBT.setClickable(shouldShowPlayButton());
                mHolder.playMixBT.setOnClickListener(null);
            } else {
                mHolder.playMixBT.setOnClickListener(mOnMixPlayButtonListener);
                mHolder.playMixBT.setClickable(true);
                mHolder.playMixBT.clearAnimation();
                mHolder.playMixBT.setAlpha(1f);
                mHolder.playMixBT.setVisibility(View.VISIBLE);
            }

            // The holder also carries the mix and its id for code that reads the view's tag.
            mHolder.id = mMix.id;
            mHolder.mix = mMix;
            v.setTag(mHolder);
            return v;
        }
        return null;
    }

    /**
     * Makes each tag clickable in the text txt already shows.
     */
    private void makeTagLinks(List<String> tagsArray, TextView txt) {
        if (tagsArray == null || tagsArray.size() == 0 || txt == null) {
            return;
        }
        String str = txt.getText().toString();
        SpannableString ss = new SpannableString(str);

        // Each tag is linked at its first occurrence in the text. The start-before-end check skips
        // empty tags, which consecutive commas in the cache produce.
        for (String tag : tagsArray) {
            int tagStart = str.indexOf(tag);
            int tagEnd = tagStart + tag.length();

            if (tagStart < tagEnd) {
                ss.setSpan(new MyClickableSpan(tag), tagStart, tagEnd, 0);
            }
        }

        // LinkMovementMethod routes taps to the ClickableSpans; without it, taps on the spans do
        // nothing.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        txt.setText(ss, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sends its tag text to the list action listener stored by the latest bind.
     */
    private class MyClickableSpan extends ClickableSpan {

        private final String mText;

        private MyClickableSpan(String text) {
            this.mText = text;
        }

        @Override
        public void onClick(View tv) {
            mListener.onTagClicked(mText);
        }
    }

    /**
     * A null login means no user was bound; the id comes from the map filled during binding.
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

    // Used by the callbacks

    private void openMixPage(boolean shouldPlay) {
        // Logs the sponsored click. When the mix has no set id (null or empty), it creates a
        // similar set and writes the id back, so later taps reuse that set. With shouldPlay it
        // starts this mix; otherwise it makes that set current. Either way it opens the set screen
        // with the same flag.
        if (mMix == null) return;

        new SponsoredMixClickEvent().mixId(mMix.id).log(mApp);

        if (mMix.smartSetId == null || mMix.smartSetId.length() == 0) {
            mMix.smartSetId = mApp.getMixSetsController().createSimilarSetWithFirstMix(mMix);
        }

        Intent intent = DorbevanIntentFactory.mixsetIntent(mContext, mMix.smartSetId, mMix.id, mApp.getMixSetsController().getSetTitle(mMix.smartSetId), shouldPlay);
        if (shouldPlay) {
            // take care of playing the currently selected mix
            mApp.getPlaybackUIController().playMix(mMix);
        } else {
            // propagate the mixset
            mApp.getMixSetsController().setMixSet(mApp.getMixSetsController().getMixSetById(mMix.smartSetId));

        }
        launch(intent);
    }

    /**
     * Only PROFILE links are handled; other link types are ignored.
     */
    @Override
    public void onTextLinkClick(View v, String text, LinkEnabledTextView.LinkType type) {
        if (type == LinkEnabledTextView.LinkType.PROFILE) {
            launch(DorbevanIntentFactory.profileIntent(mContext, mApp.getProfileController().getUserIdFor(text), text));
        }
    }

    // Listeners

    protected View.OnClickListener mOnMixPlayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The button shrinks toward its centre over 190 ms while fading over 200 ms; fillAfter
            // holds the end state. Work waits for the fade's end and is posted so it runs after
            // the animation callback returns. Alpha 0 and GONE keep the button hidden once the
            // animation is cleared.
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation scaleDown = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {{
                setDuration(190);
                setFillAfter(true);
            }};
            Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim.setDuration(200);
            alphaAnim.setFillAfter(true);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setAlpha(0);
                            view.setVisibility(View.GONE);
                            openMixPage(true);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            set.addAnimation(scaleDown);
            set.addAnimation(alphaAnim);
            view.startAnimation(set);
        }
    };

    /**
     * Selecting the mix auto-plays only when the play button is visible.
     */
    protected View.OnClickListener mOnMixSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMixPage(shouldShowPlayButton());
        }
    };

    /**
     * Views found during one bind plus the bound mix and its id, stored as the card view's tag.
     */
    protected static class MixHolder {
        public ImageButton playMixBT;
        LinkEnabledTextView feed;
        TextView name;
        TextView descmix;
        TextView user;
        TextView achievment;
        TextView duration;
        TextView title;
        TextView playCount;
        TextView likesCount;
        TextView published;
        TextView tagcloud;

        ViewGroup avatarWrapper;
        SimpleDraweeView avatarView;
        SimpleDraweeView mixCoverArt;
        int id;
        Mix mix;
    }

}
