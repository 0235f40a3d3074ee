/*
 * Turns a list of feed cards into RecyclerView rows, with ad rows placed between them wherever
 * AdsController.isAd marks a row. setData drops cards with no mix, getDataCount counts rows until
 * every card has one, and getItemViewType picks card or ad per row. onBindViewHolder then fills a
 * CardHolder from the card at getCardIndex, or loads a fresh Google ad into an AdHolder. Click
 * listeners built during each bind send mix, user, tag and play actions to the UserActionListener.
 */
package com.dorbevan.ui.views.recycler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorbevan.Config;
import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Card;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.FeedStory;
import com.dorbevan.commons.ui.fonts.ClickableSpanLink;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.ProfileController;
import com.dorbevan.controllers.ads.AdsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.model.ApplicationData;
import com.dorbevan.model.factories.ReasonFactory;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.icons.IconFactory;
import com.dorbevan.ui.listeners.PlayButtonClickListener;
import com.dorbevan.ui.listeners.UserActionListener;
import com.dorbevan.ui.views.recycler.holders.CardHolder;
import com.dorbevan.util.DateUtil;
import com.dorbevan.util.Imgix;
import com.dorbevan.util.StoryFactory;
import com.dorbevan.util.StringFactory;
import com.dorbevan.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;

import timber.log.Timber;

/**
 * Binds Card items as mix rows and interleaves ad rows. Adapter positions are mapped through
 * getCorrectedPosition before they are checked by the AdsController, and past the ad rows by
 * getCardIndex before they index mData.
 */
public class CardRecyclerAdapter extends DataAwareRecyclerAdapter<Card, RecyclerView.ViewHolder> implements LoadableAdapterInterface {

    /**
     * The number of artists to display in the cloud.
     */
    public static final int ARTIST_CLOUD_SIZE = 3;

    /**
     * The view types that getItemViewType returns for data rows; a card keeps the superclass's 0.
     */
    private static final int CARD_TYPE = 0;
    private static final int AD_TYPE = 1;

    private final DorbevanApp mApp;
    private final Context mContext;
    private final UserActionListener mListener;
    private final PeriodFormatter mPeriodFormatter;
    private final ReasonFactory mReasonFactory;
    private final ApplicationData appData;
    private final AdsController adsController;
    private final MixSetsController mixSetsController;
    private final ProfileController profileController;
    private final PlaybackUIController playbackUIController;

    /**
     * The application context is cast to DorbevanApp, so the context must belong to that
     * application or the cast throws; the controllers are fetched once and reused for every bind.
     */
    public CardRecyclerAdapter(Context context, UserActionListener listener) {
        super();
        mContext = context;
        mApp = (DorbevanApp) mContext.getApplicationContext();
        mListener = listener;
        mPeriodFormatter = Utils.getTimeFormatter(mContext);
        mReasonFactory = new ReasonFactory(mContext, mListener);
        appData = mApp.getAppData();
        adsController = mApp.getAdsController();
        mixSetsController = mApp.getMixSetsController();
        profileController = mApp.getProfileController();
        playbackUIController = mApp.getPlaybackUIController();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types the adapter does not define are left to the superclass, which produced them
        // in getItemViewType.
        switch(viewType) {
            case CARD_TYPE:
                return createMixHolder(parent);
            case AD_TYPE:
                return createAdHolder(parent);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position rather than from the holder, so the casts
        // below rely on getItemViewType giving the same answer as when the holder was created.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case CARD_TYPE:
                bindCardView((CardHolder) holder, position);
                break;
            case AD_TYPE:
                bindAdView((AdHolder) holder, position);
                break;
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    protected RecyclerView.ViewHolder createAdHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_recycler_item, parent, false);
        AdHolder adHolder = new AdHolder(view);
        FontProvider.setFont(FontProvider.Font.REGULAR, adHolder.adPlaceholderText);
        return adHolder;
    }

    protected void bindAdView(final AdHolder holder, int position) {
        // When the controller returns no bundle, the request below is built without network
        // extras.
        HashMap<String, String> targetingParams = profileController.getTargetingParams();
        Bundle targetingBundle = adsController.getTargetingParams(targetingParams, null);
        // A new ad view is created on every bind. The ad view from a recycled holder's earlier
        // bind is destroyed first.
        if (holder.adView != null) {
            holder.adView.destroy();
        }
        final PublisherAdView adView = new PublisherAdView(mContext);
        // The holder keeps this view so the next bind of the same holder can destroy it.
        holder.adView = adView;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Views are swapped only once an ad has loaded; until then the container keeps
                // whatever it already held.
                holder.adContainer.removeAllViews();
                holder.adContainer.addView(adView);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad is counted as an ad click by the tracker.
                mApp.getTracker().clickAnAd();
            }
        });
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if(targetingBundle != null){
            AdMobExtras extras = new AdMobExtras(targetingBundle);
            builder.addNetworkExtras(extras);
        }
        adView.setAdUnitId(Config.currentConfiguration.AD_CONFIG.google_feed_ad_unit);
        // The ad is requested at a fixed 300 by 250 size.
        adView.setAdSizes(new AdSize(300, 250));
        adView.loadAd(builder.build());
    }

    protected RecyclerView.ViewHolder createMixHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mix_recycler_item, parent, false);
        CardHolder mixHolder = new CardHolder(view);
        FontProvider.setFont(FontProvider.Font.REGULAR, mixHolder.feed, mixHolder.user, mixHolder.achievement, mixHolder.duration, mixHolder.tagcloud, mixHolder.playCount, mixHolder.likesCount, mixHolder.published);
        FontProvider.setFont(FontProvider.Font.EXTRABOLD, mixHolder.name);
        FontProvider.setFont(FontProvider.Font.LIGHT, mixHolder.description);
        return mixHolder;
    }

    protected void bindCardView(final CardHolder holder, int position) {
        // The adapter position is corrected first, then the ad rows before it are subtracted to
        // index mData.
        Card card = mData.get(getCardIndex(getCorrectedPosition(position)));
        final Mix mix = card.content.mix;

        // These listeners are built anew on each bind and capture this card's mix, so a recycled
        // holder never acts on the mix it showed before.
        View.OnClickListener mixClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMixSelected(mix);
                }
            }
        };

        View.OnClickListener userClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onUserSelected(mix.user);
                }
            }
        };

        ClickableSpanLink userLinkSpan = new ClickableSpanLink(mContext.getResources()) {
            @Override
            public void onClick(View widget) {
                if (mListener != null) {
                    mListener.onUserSelected(mix.user);
                }
            }
        };

        View.OnClickListener commentsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity context.
                Intent reviewIntent = DorbevanIntentFactory.reviewsIntent(mContext, mix.id);
                reviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(reviewIntent);
            }
        };

        PlayButtonClickListener playLsn = new PlayButtonClickListener(new PlayButtonClickListener.PlayButtonActionListener() {
            @Override
            public void onPlayButtonClicked(View v) {
                if (mListener != null) {
                    mListener.onMixWantsToPlay(mix);
                }
            }
        });

        // set the cover art.
        Imgix coverImgix = Imgix.build(mContext, mix.cover_urls, 150);
        // When no cover URL can be built, the holder keeps whatever image it already showed.
        if (coverImgix != null) {
            holder.mixCoverArt.setImageURI(Uri.parse(coverImgix.toString()));
        }


        // Mixes by the signed-in user hide the avatar and name and show a comments link instead;
        // the other branch restores them. Each branch sets the visibility and listeners the other
        // changes, so recycled holders come out right either way.
        if (appData != null && appData.currentUser != null && mix.user.login.equals(appData.currentUser.login)) {
            holder.avatarWrapper.setVisibility(View.GONE);
            holder.user.setVisibility(View.INVISIBLE);
            holder.comments.setText(mContext.getResources().getString(R.string.comments));
            holder.comments.setVisibility(View.VISIBLE);
            holder.comments.setOnClickListener(commentsClickListener);
            // The publish date is clickable only on other users' mixes, where it opens the user.
            holder.published.setOnClickListener(null);
        } else {
            holder.comments.setVisibility(View.GONE);
            Imgix avatarImgix = Imgix.build(mContext, mix.user.avatar_urls, 56);
            if (avatarImgix != null) {
                holder.avatarView.setImageURI(Uri.parse(avatarImgix.toString()));
            }

            SpannableStringBuilder avatarName = new SpannableStringBuilder();
            // The login is upper-cased and wrapped in a clickable span; LinkMovementMethod below
            // is what makes the span receive taps.
            StringFactory.appendLink(avatarName, mix.user.login.toUpperCase(), userLinkSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.user.setText(avatarName);
            holder.user.setMovementMethod(LinkMovementMethod.getInstance());
            holder.avatarWrapper.setVisibility(View.VISIBLE);
            holder.user.setVisibility(View.VISIBLE);

            holder.published.setOnClickListener(userClickListener);
            holder.avatarWrapper.setOnClickListener(userClickListener);
        }
        // Each bound card records its user's login, id and web path with the profile controller.
        profileController.updateLoginToIdMap(mix.user.login, mix.user.id, mix.user.web_path);

        if (mix.certification != null) {
            IconFactory iconFactory = IconFactory.getInstance(mContext);
            holder.achievement.setCompoundDrawablesWithIntrinsicBounds(iconFactory.getAchivementListDrawable(mix.certification), null, null, null);
            holder.achievement.setText(iconFactory.getAchivementText(mix.certification).toUpperCase());
            holder.achievement.setTextColor(iconFactory.getAchivementTextColorId(mix.certification));
            holder.achievement.setVisibility(View.VISIBLE);
        } else {
            holder.achievement.setVisibility(View.GONE);
        }


        if (mix.liked_by_current_user) {
            holder.liked.setVisibility(View.VISIBLE);
        } else {
            holder.liked.setVisibility(View.GONE);
        }

        holder.name.setText(mix.name);
        holder.name.setOnClickListener(mixClickListener);

        // build the tag cloud from this mix's tags and a few of its artists
        List<String> tags = new ArrayList<>(Arrays.asList(TextUtils.split(mix.tag_list_cache, ",")));
        List<String> artists = new ArrayList<>(Arrays.asList(mix.artist_list));
        artists.removeAll(tags);
        // At most ARTIST_CLOUD_SIZE artists not already among the tags are appended. Example: tags
        // "house,techno" and artists [A, house, B, C, D] leave [A, B, C, D] after removeAll, so
        // the cloud reads "house  techno  A  B  C".
        tags.addAll(artists.subList(0, ARTIST_CLOUD_SIZE > artists.size() ? artists.size() : ARTIST_CLOUD_SIZE));
        holder.tagcloud.setText(TextUtils.join("  ", tags));
        // makeTagLinks reads the text just set back from the view, so it must run after setText
        // for the spans to line up with the joined tags.
        makeTagLinks(tags, holder.tagcloud);

        if (!TextUtils.isEmpty(mix.description)) {
            holder.description.setText(Html.fromHtml(mix.description));
        } else {
            // The text is cleared, not left alone, so a recycled holder does not show an earlier
            // mix's description.
            holder.description.setText("");
        }
        holder.playCount.setText(NumberFormat.getIntegerInstance().format(mix.plays_count));
        holder.likesCount.setText(NumberFormat.getIntegerInstance().format(mix.likes_count));


        // show duration
        if (mix.duration > 0) {
            holder.duration.setVisibility(View.VISIBLE);
            // The duration is multiplied by 1000 because Period takes milliseconds; 3600 gives one
            // hour, formatted by mPeriodFormatter.
            holder.duration.setText(mPeriodFormatter.print(new Period(mix.duration * 1000)));
        } else {
            holder.duration.setVisibility(View.GONE);
        }

        // show date published.
        if (mix.published) {
            if (mix.first_published_at != null) {
                int monthsAgo = DateUtil.monthsBetweenNowAnd(mix.first_published_at.rawDate);
                // Mixes first published more than one month ago show a short date; newer ones show
                // the relative timeAgo text inside the time_ago string.
                holder.published.setText(monthsAgo > 1 ? DateUtil.mixDateShortFormat(mix.first_published_at.rawDate) : String.format(mContext.getResources().getString(R.string.time_ago),
                        mix.first_published_at.timeAgo));
            } else {
                holder.published.setText("");
            }
        } else {
            holder.published.setText("");
        }


        // While the playback controls are showing, the per-row play button is hidden and disabled;
        // otherwise it is wired to play this mix.
        if (playbackUIController.shouldShowControls()) {
            holder.playMixBT.setVisibility(View.GONE);
            holder.playMixBT.setClickable(false);
            holder.playMixBT.setOnClickListener(null);
        } else {
            holder.playMixBT.setOnClickListener(playLsn);
            holder.playMixBT.setClickable(true);
            holder.playMixBT.setVisibility(View.VISIBLE);
        }

        holder.mixWrapper.setOnClickListener(mixClickListener);
        // The holder remembers which mix it currently shows.
        holder.id = mix.id;

        // show feed reason or feed story
        holder.feed.setVisibility(View.GONE);
        if (card.reasons != null && !card.reasons.isEmpty()) {
            holder.feed.setVisibility(View.VISIBLE);
            // Only the first reason is shown, even when a card carries several; a reason takes
            // precedence over the mix's feed story.
            SpannableStringBuilder reasonText = mReasonFactory.generateSpannableReason(card.reasons.get(0));
            holder.feed.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.feed.setText(reasonText);
            holder.feed.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            if (mix.feed_story != null) {
                holder.feed.setVisibility(View.VISIBLE);
                final FeedStory fs = mix.feed_story;
                if (fs.activities != null && fs.activities.size() > 0) {
                    holder.feed.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    String story = StoryFactory.getInstance(mContext).getMixFeedStoryText(fs);
                    holder.feed.gatherLinksForText(story);
                    // The movement method is replaced only when links are clickable and it is not
                    // already a LinkMovementMethod.
                    if (!(holder.feed.getMovementMethod() instanceof LinkMovementMethod) && holder.feed.getLinksClickable()) {
                        holder.feed.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    // A feed story with no activities hides the feed line just as a missing story
                    // does.
                    holder.feed.gatherLinksForText("");
                    holder.feed.setVisibility(View.GONE);
                }
            } else {
                holder.feed.gatherLinksForText("");
                holder.feed.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int setData(@NonNull List<Card> data, int bias) {
        // Cards whose content is not a mix are removed from the caller's list itself, before the
        // superclass stores it, so bindCardView can dereference card.content.mix without checks.
        for (Iterator<Card> iterator = data.iterator(); iterator.hasNext();) {
            Card card = iterator.next();
            if (card.content == null || card.content.mix == null) {
                iterator.remove();
                Timber.e("Encountered a card with content other than a mix!");
            }
        }
        return super.setData(data, bias);
    }

    /**
     * Ad slots are rows of their own between the cards, spaced as AdsController.fillAd spaces
     * them, so no card is hidden behind an ad.
     */
    @Override
    public int getDataCount() {
        int rows = 0;
        // Rows are counted until every card has been given one. Example: with three cards and only
        // row 2 an ad, rows 0 and 1 hold cards, row 2 is skipped, row 3 holds the third card, and
        // the count is 4. An empty list gives 0, and ad slots after the last card are not counted.
        for (int cards = 0; cards < mData.size(); rows++) {
            if (!adsController.isAd(rows)) {
                cards++;
            }
        }
        return rows;
    }

    /**
     * The index in mData of the card on this data row: the row less the ad slots before it.
     */
    private int getCardIndex(int row) {
        int index = row;
        // Example: for row 3 with only row 2 an ad, one slot is subtracted and the card index is
        // 2.
        for (int i = 0; i < row; i++) {
            if (adsController.isAd(i)) {
                index--;
            }
        }
        return index;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the superclass's data-row type 0 is split into card and ad; any other type passes
        // through unchanged.
        int type = super.getItemViewType(position);
        if(type == 0){
            if(adsController.isAd(getCorrectedPosition(position))){
                return AD_TYPE;
            } else {
                return CARD_TYPE;
            }
        }
        return type;
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mainAdLayout)
        ViewGroup adContainer;
        @BindView(R.id.no_ad_text)
        TextView adPlaceholderText;
        /**
         * Set in bindAdView to the ad view currently loading or shown for this holder, and null
         * before the first bind.
         */
        PublisherAdView adView;
        public AdHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
    }
    }


    private void makeTagLinks(List<String> tags, TextView view) {
        // Null or empty tag lists and a null view leave the view's text as it is.
        if (tags == null || tags.size() == 0 || view == null) {
            return;
        }

        // Searching the view's text, not a fresh join, keeps span offsets matched to exactly what
        // is displayed.
        String text = view.getText().toString();
        SpannableString spannable = new SpannableString(text);

        // iterate over each tag
        for (final String tag : tags) {
            // indexOf returns the first match in the joined text. A repeated tag, or a tag
            // contained in an earlier one, is linked at that first position.
            // get the start and end index of the tag
            int tagStart = text.indexOf(tag);
            // An empty tag gives start 0 and end 0, so the check below skips it.
            int tagEnd = tagStart + tag.length();

            // skip empty tags
            if (tagStart < tagEnd) {
                // create the ClickableSpan for this tag
                ClickableSpanLink span = new ClickableSpanLink(mContext.getResources()) {
                    @Override
                    public void onClick(View widget) {
                        if (mListener != null) {
                            // The tag string captured here is sent as it appears in the cloud,
                            // artist names included.
                            mListener.onTagSelected(tag);
                        }

                    }
                };

                // add to the spannable string and view
                spannable.setSpan(span, tagStart, tagEnd, 0);
            }
        }

        // set the spannable string in the TextView
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text again with BufferType.SPANNABLE replaces the plain joined text with the
        // linked copy.
        view.setText(spannable, TextView.BufferType.SPANNABLE);
    }
}
