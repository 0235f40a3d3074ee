/*
 * Backs a list of mixes mixed with ad slots: the ads controller turns each incoming mix list into
 * MixAd entries, and getView either loads a Google publisher banner into the row or binds the
 * mix's fields, tag cloud, author links and play button. Rows are reused through a MixHolder
 * stored as the row's tag, so each bind resets the visibility, listeners and tags that an earlier
 * item may have set. Clicks leave the adapter through the MixListActionListener (mix selected,
 * play, tag) or through the ActivityLauncher and Context for the profile and comments screens. The
 * adapter keeps one ad view at a time, and the host should forward onPause, onResume and
 * onDestroyView to it.
 */
package com.dorbevan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorbevan.Config;
import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.FeedStory;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.ads.AdsController;
import com.dorbevan.controllers.ads.MixAd;
import com.dorbevan.enums.Environment;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.icons.IconFactory;
import com.dorbevan.ui.interfaces.ActivityLauncher;
import com.dorbevan.ui.listeners.MixListActionListener;
import com.dorbevan.ui.listeners.TextLinkClickListener;
import com.dorbevan.ui.views.LinkEnabledTextView;
import com.dorbevan.util.DateUtil;
import com.dorbevan.util.Imgix;
import com.dorbevan.util.StoryFactory;
import com.dorbevan.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;

public class MixListAdapter extends BaseAdapter implements TextLinkClickListener
{
	/**
	 * Bound to the main looper, so the delayed deselect posted by onMixArtClickListener runs on
	 * the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Cap on how many artist names are added to the tag cloud after the tags. For example, with
     * five artists who are not tags, only the first three are shown.
     */
    public static final int ARTIST_CLOUD_SIZE = 3;
	/**
	 * Built once in the constructor and used in getView to turn a mix duration into display text.
	 */
	final PeriodFormatter mPeriodFormatter;
	final StoryFactory mStoryFactory;

    /**
     * Shared by the name label and the cover wrapper, whose tags hold the row position set in
     * getView. It marks the view selected as visual feedback, reports the position, and clears the
     * selection 1000 ms later.
     */
    protected View.OnClickListener onMixArtClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            view.setSelected(true);
            // Relies on getView having stored an Integer position as the tag before the click.
            int pos = (Integer) view.getTag();
            if (mListener != null)
                mListener.onMixSelectedAt(pos);
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    view.setSelected(false);
                }
            }, 1000);
        }
    };
    LayoutInflater mInflater = null;
    private final ActivityLauncher mLauncher;
    /**
     * The play button shrinks toward its centre over 190 ms while fading over 200 ms. Only when
     * the fade has ended is the button hidden and the listener asked to play.
     */
    protected View.OnClickListener onMixPlayListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            final int pos = (Integer) view.getTag();
            AnimationSet animation = new AnimationSet(true);
            // The 0.5 pivots relative to the view itself make the scale collapse toward the
            // button's centre. The instance initializer sets its duration and fill.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F) {
                {
                    setDuration(190L);
                    // Fill-after holds the button at scale zero so it does not snap back to full
                    // size before it is hidden.
                    setFillAfter(true);
                }
            };
            Animation alphaAnimation = new AlphaAnimation(1,0);
            alphaAnimation.setDuration(200);
            alphaAnimation.setFillAfter(true);
            // The fade is the longer animation (200 ms against 190 ms), so its end marks the end
            // of the whole set.
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			    @Override
			    public void onAnimationStart(Animation animation) {
				    //empty
			    }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posted so the hide and the play request run on a later UI pass, not inside
                    // the animation callback.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // Alpha 0 and GONE stay after the animation. When the row is rebound,
                            // getView clears the animation, sets alpha back to 1 and shows the
                            // button again.
                            view.setAlpha(0);
                            view.setVisibility(View.GONE);
                            if (mListener != null) {
                                mListener.onMixWantsToPlayAt(pos);
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
				    //empty
                }
            });

            animation.addAnimation(scaleAnimation);
            animation.addAnimation(alphaAnimation);
            view.startAnimation(animation);
        }
    };
    /**
     * Mix entries and ad slots in display order. It is null until filled and is reset to null when
     * the smart set changes; getCount treats null as empty.
     */
    private List<MixAd> mMixAdList;
	private final DorbevanApp mApp;
    private final boolean mShowFeedHeader;
    private MixListActionListener mListener;
    /**
     * The current smart set id. It is used to reload mixes in notifyDataSetChanged(true) and to
     * fetch set-level ad targeting parameters.
     */
    private String mSmartId;

    /**
     * Allow change Smartset id
     * @param smartId - new smartset id; ignored if empty
     */
    public void updateSmartSetId(String smartId){
        if (TextUtils.isEmpty(smartId))
            return;
        // mSmartId must be non-null at this point.
        if (!mSmartId.equalsIgnoreCase(smartId)) {
            mMixAdList = null;
            mTargetingAdsBundle = null;
        }
        mSmartId = smartId;
        this.notifyDataSetChanged(true);
    }

    @Override
    public int getCount() {
        //be sure that list is not null
        return (mMixAdList!=null)?mMixAdList.size():0;
    }

    /**
     * update adapter and refresh data if flag refresh is true
     * @param refresh - refresh data
     */
    public void notifyDataSetChanged(boolean refresh){
        if (refresh){
            List<Mix> list =mApp.getMixSetsController().getMixesFromSet(mSmartId);
            mMixAdList = adsController.fillAd(list);
        }
        this.notifyDataSetChanged();
    }
    /**
     * Set new List of mixes to the Adapter
     * @param mixes - list of mixes
     */
    public void setMixList(List<Mix> mixes) {
        mMixAdList = adsController.fillAd(mixes);
    }

    @Override
    public MixAd getItem(int position) {
        return mMixAdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        //ads and missing data use the position as id
        return (mMixAdList!=null && !mMixAdList.get(position).isAd)?mMixAdList.get(position).mix.id:position;
    }

    /**
     * A null login is ignored. The user id is looked up by login from the profile controller,
     * which getView feeds through updateLoginToIdMap.
     */
    private void openUserProfile(String user) {
        if (user == null)
            return;
        Intent i = DorbevanIntentFactory.profileIntent(mContext, mApp.getProfileController().getUserIdFor(user), user);
        launch(i);
    }
    private MyAdListener mAdListener;

    /**
     * On ad open, reports the click to the app tracker.
     */
    private class MyAdListener extends AdListener {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
            mApp.getTracker().clickAnAd();
        }
    }
    private final Context mContext;
	private final AdsController adsController;
    /**
     * Created at 300 by 250 on the first ad bind and reused for every later ad view.
     */
    private AdSize mAdSize;
    /**
     * The only ad view the adapter holds. It is destroyed and replaced each time an ad row binds,
     * and it is the target of the lifecycle methods.
     */
    private PublisherAdView mAdView;
    /**
     * Targeting extras built from the set and profile parameters. They are cached until the smart
     * set changes.
     */
    private Bundle mTargetingAdsBundle;

	/**
	 * Wraps mixList with ad slots right away. The context's application must be a DorbevanApp, or
	 * the cast fails.
	 */
	public MixListAdapter(Context ctx, List<Mix> mixList, boolean showFeedHeader, ActivityLauncher launcher, String smartId)
	{
        mShowFeedHeader = showFeedHeader;
        mLauncher = launcher;
		mContext = ctx;
		mApp = (DorbevanApp)mContext.getApplicationContext();
		adsController = mApp.getAdsController();
        mPeriodFormatter = Utils.getTimeFormatter(mContext);
        mInflater = LayoutInflater.from(mContext);
		this.mMixAdList = adsController.fillAd(mixList);
		mStoryFactory = StoryFactory.getInstance(mContext);
        mSmartId = smartId;
    }

    @Override
    @SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
      	MixHolder holder;
      	// A new row looks its views up once into a holder, sets fonts and registers the feed link
      	// listener. A recycled row reuses that holder.
      	if (convertView==null) {
            convertView = mInflater.inflate(R.layout.mix_list_item, parent,false);
            holder = new MixHolder();
            holder.switcher = (ViewSwitcher)convertView.findViewById(R.id.mix_list_item_view_switcher);
            holder.mixWrapper = (ViewGroup) convertView.findViewById(R.id.list_item_image_wrapper);
            holder.avatarWrapper = (ViewGroup) convertView.findViewById(R.id.list_item_user_avatar_wrapper);
            holder.adLayout = (LinearLayout)convertView.findViewById(R.id.mainAdLayout);
            holder.adEmptyTV = (TextView)convertView.findViewById(R.id.no_ad_text);
            holder.feed = (LinkEnabledTextView) convertView.findViewById(R.id.feed_story);
            // Profile links in any row's feed text come back to onTextLinkClick.
            holder.feed.setOnTextLinkClickListener(this);
            holder.feed.setLinkTextColor(ContextCompat.getColor(mContext,R.color.red));
            holder.user = (TextView) convertView.findViewById(R.id.list_item_mix_user_name);
            holder.achievment = (TextView) convertView.findViewById(R.id.list_item_mix_achievement);
            holder.duration = (TextView) convertView.findViewById(R.id.list_item_duration);
            holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
            holder.liked = (ImageView) convertView.findViewById(R.id.list_item_liked_by_user);
            holder.descmix = (TextView) convertView.findViewById(R.id.list_item_mix_description);
            holder.tagcloud = (TextView) convertView.findViewById(R.id.list_item_tag_cloud);
            holder.playCount = (TextView) convertView.findViewById(R.id.list_item_play_count);
            holder.likesCount = (TextView) convertView.findViewById(R.id.list_item_likes_count);
            holder.published = (TextView) convertView.findViewById(R.id.list_item_published);
            holder.mixCoverArt = (SimpleDraweeView) convertView.findViewById(R.id.list_item_image);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.list_item_user_avatar);
            holder.playMixBT = (ImageButton)convertView.findViewById(R.id.list_item_play_button);
            holder.comments = (Button)convertView.findViewById(R.id.list_item_comments);
            holder.divider = convertView.findViewById(R.id.divider_line);

            FontProvider.setFont
                    (FontProvider.Font.REGULAR
                            ,holder.feed
                            ,holder.user
                            ,holder.achievment
                            ,holder.duration
                            ,holder.tagcloud
                            ,holder.playCount
                            ,holder.likesCount
                            ,holder.published
                            ,holder.adEmptyTV);

            FontProvider.setFont(FontProvider.Font.EXTRABOLD, holder.name);
            FontProvider.setFont(FontProvider.Font.LIGHT, holder.descmix);
            convertView.setTag(holder);
        } else {
			// A reused row removes any ad view a previous ad bind put into the container and
			// restores the placeholder text, so an old ad is not shown while a new one loads.
			holder = (MixHolder)convertView.getTag();
            holder.adLayout.removeAllViews();
            holder.adLayout.addView(holder.adEmptyTV);
		}
		final MixAd mixAd = getItem(position);

        if (mixAd.isAd){
            //show Ad

            Environment.AdConfig adConfig = Config.currentConfiguration.AD_CONFIG;

            // The previous ad view is destroyed before a new one is made for this row.
            if (mAdView!=null){
                mAdView.destroy();
                mAdView = null;
            }

            if (mAdSize==null)
                mAdSize = new AdSize(300, 250);

            mAdView = new PublisherAdView(mContext);

            mAdView.setAdUnitId(adConfig.google_feed_ad_unit);

            mAdView.setAdSizes(mAdSize);

            // Built at most once per smart set by merging the set-level and profile-level
            // parameters through the ads controller.
            if (mTargetingAdsBundle==null) {
                HashMap<String, String> setTargetingParams = mApp.getMixSetsController().getSetTargetingParamsById(mSmartId);
                HashMap<String, String> profileTargetingParams = mApp.getProfileController().getTargetingParams();
                mTargetingAdsBundle = mApp.getAdsController().getTargetingParams(setTargetingParams, profileTargetingParams);
            }

            //ad event handlers
            if (mAdView.getAdListener()==null) {
                if (mAdListener==null)
                    mAdListener = new MyAdListener();
                final MixHolder adHolder = holder;
                // The loaded ad replaces the placeholder in this holder's container only when
                // loading succeeds, so the placeholder text stays until then.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adHolder.adLayout.removeAllViews();
                        adHolder.adLayout.addView(mAdView);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        mApp.getTracker().clickAnAd();
                    }
                });
            }
            // Child 1 of the switcher shows the ad layout, and child 0 shows the mix layout.
            holder.switcher.setDisplayedChild(1);
            PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();

            //targeting parameters
            if (mTargetingAdsBundle!=null) {
                // The cached targeting bundle goes with the request as AdMob network extras.
                AdMobExtras extras = new AdMobExtras(mTargetingAdsBundle);
                adRequestBuilder.addNetworkExtras(extras);
            }
            mAdView.loadAd(adRequestBuilder.build());
            return convertView;
        }

        holder.switcher.setDisplayedChild(0);

        // Positions stored as tags, read back by onMixArtClickListener and onMixPlayListener.
        holder.mixWrapper.setTag(position);
        holder.playMixBT.setTag(position);
        holder.name.setTag(position);

        // The cover is requested at size 200 and is set only when Imgix returns a value.
        Imgix mixArtImgix = Imgix.build(mContext, mixAd.mix.cover_urls, 200);
        if (mixArtImgix!=null)
            holder.mixCoverArt.setImageURI(Uri.parse(mixArtImgix.toString()));

        // Hidden by default; the author block is shown only for another user's mix.
        holder.avatarWrapper.setVisibility(View.GONE);
        holder.user.setVisibility(View.INVISIBLE);

        // For the signed-in user's own mix, the profile links are not set up, and a comments
        // button opens the reviews screen instead. This check requires mix.user.login to be
        // non-null.
        if (mApp.getAppData()!=null && mApp.getAppData().currentUser!=null &&
                mixAd.mix.user.login.equals(mApp.getAppData().currentUser.login)) {

            // Clears the listener and login tag left on this label by an earlier bind of another
            // user's mix.
            holder.published.setOnClickListener(null);
            holder.published.setTag(null);
            holder.comments.setText(mContext.getResources().getString
                    (R.string.comments));
            holder.comments.setVisibility(View.VISIBLE);
            holder.comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newIntent = DorbevanIntentFactory.reviewsIntent
                            (mContext, mixAd.mix.id);
                    // NEW_TASK lets startActivity run from a Context that is not an Activity.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(newIntent);
                }
            });
        }
        else {
            holder.comments.setVisibility(View.GONE);

            // Logins are stored as tags so the three listeners below can read them back from
            // whichever view was clicked.
            holder.user.setTag(mixAd.mix.user.login);
            holder.avatarWrapper.setTag(mixAd.mix.user.login);
            holder.published.setTag(mixAd.mix.user.login);

            Imgix userAvaIgix = Imgix.build(mContext, mixAd.mix.user.avatar_urls,56);
            if (userAvaIgix!=null)
                holder.avatarView.setImageURI(Uri.parse(userAvaIgix.toString()));

            holder.user.setText(mixAd.mix.user.login.toUpperCase());

            holder.avatarWrapper.setVisibility(View.VISIBLE);
            holder.user.setVisibility(View.VISIBLE);

            holder.user.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String user = (String) view.getTag();
                    openUserProfile(user);
                }
            });

            holder.published.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    String user = (String) view.getTag();
                    openUserProfile(user);

                }
            });

            holder.avatarWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String user = (String) view.getTag();
                    openUserProfile(user);

                }
            });
        }

        // Records this author's login with their id and web path, so openUserProfile and feed
        // links can later find the id by login.
        mApp.getProfileController().updateLoginToIdMap
                (mixAd.mix.user.login,mixAd.mix.user.id,mixAd.mix.user.web_path);


        holder.achievment.setVisibility(View.GONE);

        if (mixAd.mix.certification!=null){

            holder.achievment.setCompoundDrawablesWithIntrinsicBounds
                (IconFactory.getInstance(mContext).
                        getAchivementListDrawable(mixAd.mix.certification), null, null, null);

            holder.achievment.setText(IconFactory.getInstance(mContext)
                    .getAchivementText(mixAd.mix.certification).toUpperCase());

            holder.achievment.setTextColor
		            (IconFactory.getInstance(mContext)
                            .getAchivementTextColorId(mixAd.mix.certification));
            holder.achievment.setVisibility(View.VISIBLE);
        }
        else {
            holder.achievment.setVisibility(View.GONE);
        }

        if (mixAd.mix.liked_by_current_user)
            holder.liked.setVisibility(View.VISIBLE);
        else
            holder.liked.setVisibility(View.GONE);

        holder.name.setText(mixAd.mix.name);
        // The cloud is the comma-separated tags, followed by up to ARTIST_CLOUD_SIZE artists that
        // are not already tags (an exact, case-sensitive match). Example: tags "house,deep" and
        // artists [deep, A, B, C, D]. "deep" is removed from the artists and A, B, C are appended,
        // giving "house  deep  A  B  C".
        ArrayList<String> tags = new ArrayList<>(Arrays.asList(TextUtils.split(mixAd.mix.tag_list_cache, ",")));
        ArrayList<String> artists = new ArrayList<>(Arrays.asList(mixAd.mix.artist_list));
        artists.removeAll(tags);
        tags.addAll(artists.subList(0,ARTIST_CLOUD_SIZE > artists.size() ? artists.size(): ARTIST_CLOUD_SIZE));

        holder.tagcloud.setText(TextUtils.join("  ",tags));
        // Must come after setText, because makeTagLinks reads the view's current text back.
        makeTagLinks(tags, holder.tagcloud);
        if(!TextUtils.isEmpty(mixAd.mix.description)) {
            holder.descmix.setText(Html.fromHtml(mixAd.mix.description));
        } else {
            holder.descmix.setText("");
        }
        // Locale-aware integer formatting with grouping; for example, 12345 becomes "12,345" in an
        // English locale.
        holder.playCount.setText(NumberFormat.getIntegerInstance().format(mixAd.mix.plays_count));
        holder.likesCount.setText(NumberFormat.getIntegerInstance().format(mixAd.mix.likes_count));
		
		if (mixAd.mix.duration > 0) {
		    holder.duration.setVisibility(View.VISIBLE);
		    // The duration is in seconds and is multiplied by 1000 for Period's milliseconds. For
		    // example, 3725 becomes 3,725,000 ms, which is 1 h 2 min 5 s.
		    holder.duration.setText(mPeriodFormatter.print(new Period(mixAd.mix.duration * 1000)));
		} else {
		    holder.duration.setVisibility(View.GONE);
		}
		
        if (mixAd.mix.published) {
            if (mixAd.mix.first_published_at != null) {
                // More than one month since first publishing shows a short date. A count of 0 or 1
                // shows the relative time-ago text.
                int monthsCount = DateUtil.monthsBetweenNowAnd(mixAd.mix.first_published_at.rawDate);
                if (monthsCount>1){
                  holder.published.setText(DateUtil.mixDateShortFormat(mixAd.mix.first_published_at.rawDate));
                }
                else{
                  holder.published.setText(String.format(mContext.getResources()
                            .getString(R.string.time_ago),mixAd.mix.first_published_at.timeAgo));
                }
            } else {
                holder.published.setText("");
            }
        }
        else{
            holder.published.setText("");
        }

        holder.name.setOnClickListener(onMixArtClickListener);

        // While the playback controls are shown, the play button is hidden and disabled. Otherwise
        // it is enabled again.
        if(  mApp.getPlaybackUIController().shouldShowControls() ) {
            holder.playMixBT.setVisibility(View.GONE);
            holder.playMixBT.setClickable(false);
            holder.playMixBT.setOnClickListener(null);
        } else {
            holder.playMixBT.setOnClickListener(onMixPlayListener);
            holder.playMixBT.setClickable(true);
            // Clearing the animation and setting alpha 1 undo the collapsed, transparent state a
            // previous play tap may have left on this recycled row.
            holder.playMixBT.clearAnimation();
            holder.playMixBT.setAlpha(1);
            holder.playMixBT.setVisibility(View.VISIBLE);
        }

        holder.mixWrapper.setOnClickListener(onMixArtClickListener);
        holder.id = mixAd.mix.id;

        // Hidden by default; the feed line is shown only when the header is enabled and the story
        // has activities.
        holder.feed.setVisibility(View.GONE);

        if (mixAd.mix.feed_story!=null){
            if (mShowFeedHeader){
            	holder.feed.setVisibility(View.VISIBLE);
	            FeedStory fs = mixAd.mix.feed_story;

	            if (fs.activities!=null && fs.activities.size()>0){
		            holder.feed.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    String text = StoryFactory.getInstance(mContext).getMixFeedStoryText(fs);

                    // The story text goes to the link-enabled view, whose profile links come back
                    // through onTextLinkClick.
                    holder.feed.gatherLinksForText(text);

                    // Installs the link movement method only when it is not already set and links
                    // are clickable.
                    if(! (holder.feed.getMovementMethod() instanceof LinkMovementMethod) && holder.feed.getLinksClickable()) {
			            holder.feed.setMovementMethod(LinkMovementMethod.getInstance());
		            }
                }
                else {
                    // Clears the text so a recycled row does not keep an earlier story.
                    holder.feed.gatherLinksForText("");
                    holder.feed.setVisibility(View.GONE);
                }
			}
        } else {
            holder.feed.gatherLinksForText("");
			holder.feed.setVisibility(View.GONE);
        }

    	return convertView;
	}

    public void setListener(MixListActionListener listener) {
        mListener = listener;
    }

    @Override
    public void onTextLinkClick(View textView, String clickedString, LinkEnabledTextView.LinkType linkType) {
        if(linkType == LinkEnabledTextView.LinkType.PROFILE)
        {
            Intent intent = DorbevanIntentFactory.profileIntent(mContext, mApp.getProfileController().getUserIdFor(clickedString),clickedString);
            launch(intent);
        }
    }

    /**
     * A span that reports its tag string to the listener when clicked.
     */
    private class MyClickableSpan extends ClickableSpan {
		private final String mText;

        private MyClickableSpan(String text) {
            mText = text;
        }

        @Override
        public void onClick(View widget) {
            if (mListener != null)
                mListener.onTagClicked(mText);
        }
    }
    /**
     * Marks the first occurrence of each string in the view's current text as a clickable span. An
     * empty string gives start 0 and end 0, so it is skipped.
     */
    private void makeTagLinks(List<String> list, TextView tv) {
        if (list==null || list.size()==0 || tv==null)
            return;

        String mixTxt = tv.getText().toString();
        SpannableString ss = new SpannableString(mixTxt);
        for (String s : list) {
            int start = mixTxt.indexOf(s);
            int end = start + s.length();
            if (start < end) {
                ClickableSpan span = new MyClickableSpan(s);
                ss.setSpan(span, start, end, 0);
            }
        }

        // LinkMovementMethod is what lets touches reach the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ss,TextView.BufferType.SPANNABLE);
    }
	
	/**
	 * Does nothing when the intent or the launcher is null.
	 */
	private void launch(Intent i) {
		if (i != null && mLauncher != null) {
			mLauncher.startActivityWithIntent(i, true);
		}
	}

    /**
     * Pauses the ad view; the host should call this when it pauses.
     */
    public void onPause(){
        if (mAdView!=null){
            mAdView.pause();
        }
    }

    /**
     * Resumes the ad view after onPause.
     */
    public void onResume() {
        if (mAdView!=null){
            mAdView.resume();
        }
    }

    /**
     * Destroys the current ad view; the host should call this when its view is torn down.
     */
    public void onDestroyView(){
        if (mAdView!=null){
            mAdView.destroy();
        }
    }

    /**
     * Appends new mixes with their own ad slots. mMixAdList must be non-null, and callers still
     * need to notify observers.
     */
    public void addAll(List<Mix> list) {
        mMixAdList.addAll(adsController.fillAd(list));
    }

    /**
     * Caches one row's view lookups and is stored as the row view's tag.
     */
    class MixHolder
	{
		ViewSwitcher switcher;
		TextView user;
		TextView duration;
        TextView achievment;
        TextView name;
        TextView descmix;
        TextView tagcloud;
        TextView published;
        TextView playCount;
        TextView likesCount;
        SimpleDraweeView mixCoverArt;
        SimpleDraweeView avatarView;
        ViewGroup mixWrapper;
        ViewGroup avatarWrapper;
        ImageView liked;
        public ImageButton playMixBT;
        LinearLayout adLayout;
        TextView adEmptyTV;
        LinkEnabledTextView feed;
		TextView comments;
        int id;
        View divider;
    }
}
