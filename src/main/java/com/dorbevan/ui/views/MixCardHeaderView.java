/*
 * Builds and binds the header row for one mix in a list. It inflates the layout once, keeps its
 * child views in a holder stored as the view's tag, and fills in the name, tag cloud, achievement
 * badge, counts and duration from the Mix. A button bar offers like, share and reviews, and adds a
 * similar button only while this mix is the current one. Button clicks come back through onClick
 * and go to the mix actions listener, while tag spans report the tag text to the list action
 * listener. The position getters read the holder's root, so they return 0 until getView has run.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.icons.IconFactory;
import com.dorbevan.ui.interfaces.FragmentVisibilityInterface;
import com.dorbevan.ui.interfaces.ListItem;
import com.dorbevan.ui.listeners.MixActionsListener;
import com.dorbevan.ui.listeners.MixListActionListener;
import com.dorbevan.util.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;

import timber.log.Timber;

public class MixCardHeaderView implements ListItem, View.OnClickListener,
        FragmentVisibilityInterface {

    /**
     * Upper bound on the artist names appended to the tag cloud. Fewer are added when the artist
     * list, after names already among the tags are dropped, is shorter.
     */
    private static final int ARTIST_CLOUD_SIZE = 3;

    /**
     * Button ids passed to addButton, used as keys for getButton and removeButton, and compared
     * against the clicked view's Integer tag in onClick.
     */
    static final int LIKE = 1;

    static final int SHARE = 2;

    static final int SIMILAR = 3;

    static final int REVIEWS = 4;

    private final DorbevanApp mApp;

    private final Context mContext;

    private final Mix mMix;

    /**
     * Caches the inflated layout's child views so a recycled convertView can be rebound without
     * repeated findViewById; getView stores it with setTag and reads it back.
     */
    protected static class MixHolder {

        LinearLayout root;

        TextView name;

        TextView tagcloud;

        TextView achievment;

        TextView duration;

        TextView playCount;

        TextView likesCount;

        ButtonBarView buttonbarView;
    }

    /**
     * Holder of the view most recently passed to getView; each call replaces it, so later like and
     * button updates act on whichever view was bound last.
     */
    private MixHolder mHolder;

    private final PeriodFormatter mPeriodFormatter;

    private final MixActionsListener mMixActionsListener;

    private final MixListActionListener mMixListActionListener;

    public MixCardHeaderView(Context context, Mix mix,
                             MixActionsListener mixActionsListener, MixListActionListener actionListener) {
        // The cast throws ClassCastException if the application context is not a DorbevanApp.
        mApp = (DorbevanApp) context.getApplicationContext();
        mContext = context;
        mMix = mix;
        mMixActionsListener = mixActionsListener;
        mMixListActionListener = actionListener;
        mPeriodFormatter = Utils.getTimeFormatter(mContext);
    }

    @Override
    public int getViewType() {
        return BasicArrayAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView,
                        ViewGroup parent) {
        View view = convertView;

        // A null convertView gets a fresh layout and full button setup; a recycled one keeps its
        // buttons and only has listener, like state and SIMILAR refreshed.
        if (view == null) {
            view = inflater.inflate(R.layout.mix_card_header_view, parent,
                    false);

            mHolder = new MixHolder();
            mHolder.root = (LinearLayout) view.findViewById(R.id.mix_set_header_root);
            mHolder.name = (TextView) view.findViewById(R.id.list_item_name);
            mHolder.tagcloud = (TextView) view.findViewById(R.id.list_item_tag_cloud);
            mHolder.achievment = (TextView) view.findViewById(R.id.list_item_mix_achievement);
            mHolder.duration = (TextView) view.findViewById(R.id.list_item_duration);
            mHolder.playCount = (TextView) view.findViewById(R.id.list_item_play_count);
            mHolder.likesCount = (TextView) view.findViewById(R.id.list_item_likes_count);
            mHolder.buttonbarView = (ButtonBarView) view.findViewById(R.id.button_bar_view);

            // configure button bar
            mHolder.buttonbarView.removeButtons();
            mHolder.buttonbarView.setShowText(false);
            mHolder.buttonbarView.setButtonTextColorStates(R.drawable.button_bar_text_selector);
            mHolder.buttonbarView.setTextViewClickListener(this);

            mHolder.buttonbarView.addButton(R.drawable.unliked_button,
                    mContext.getString(R.string.like), LIKE);
            mHolder.buttonbarView.addButton(R.drawable.share_button,
                    mContext.getString(R.string.share), SHARE);

            addReviewsButton();

            mHolder.buttonbarView.setVisibility(View.VISIBLE);

            mHolder.buttonbarView.updateViews();
            // Runs after the buttons exist, because setLikedButton and unsetLikedButton look up
            // the LIKE button.
            syncLikeMix();
            // The mix already playing gets SIMILAR now; a mix started later gets it through
            // onNewActiveMix.
            if (mApp.getMixSetsController().isThisTheCurrentMix(mMix)) {
                onNewActiveMix(mMix.id);
            }

            FontProvider.setFont(FontProvider.Font.EXTRABOLD, mHolder.name);
            FontProvider.setFont(FontProvider.Font.BOLD, mHolder.achievment);
            FontProvider.setFont(FontProvider.Font.REGULAR, mHolder.tagcloud,
                    mHolder.duration, mHolder.playCount, mHolder.likesCount);

            view.setTag(mHolder);
        } else {
            mHolder = (MixHolder) view.getTag();
            // The recycled view may have been bound by another header instance; without
            // reattaching, that instance's onClick would receive this row's clicks.
            mHolder.buttonbarView.setTextViewClickListener(this);
            mHolder.buttonbarView.updateViews();
            syncLikeMix();
            if (mApp.getMixSetsController().isThisTheCurrentMix(mMix)) {
                onNewActiveMix(mMix.id);
            } else if (mHolder.buttonbarView.getButton(SIMILAR) != null) {
                mHolder.buttonbarView.removeButton(SIMILAR);
                mHolder.buttonbarView.updateViews();
            }
        }

        Mix mix = mMix;
        // This check comes after holder setup, so a header without a mix returns an inflated but
        // unfilled view.
        if (mix == null) {
            Timber.d(
                    "mMix was null during getView in MixCardHeaderView, this was bad so we returned the convertView as it was, but this should not happen.");
            return view;
        }

        mHolder.name.setText(mix.name);

        if (mix.tag_list_cache != null) {
            // Example: tag_list_cache "house,deep" and artists [deep, A, B, C, D]; removeAll
            // leaves [A, B, C, D], subList(0, 3) adds A, B, C, and the text becomes "house  deep
            // A  B  C".
            List<String> tagCloudList = new ArrayList<>(
                    Arrays.asList(TextUtils.split(mix.tag_list_cache, ",")));
            List<String> artistCloudList = new ArrayList<>();
            if (mix.artist_list != null) {
                artistCloudList.addAll(Arrays.asList(mix.artist_list));
            }

            artistCloudList.removeAll(tagCloudList);
            // The conditional picks the smaller of the list size and ARTIST_CLOUD_SIZE, so two
            // remaining artists give subList(0, 2) instead of an IndexOutOfBoundsException.
            tagCloudList.addAll(artistCloudList.subList(0, ARTIST_CLOUD_SIZE > artistCloudList
                    .size() ? artistCloudList.size() : ARTIST_CLOUD_SIZE));

            mHolder.tagcloud.setText(TextUtils.join("  ", tagCloudList));
            // makeTagLinks reads the text back from the view, so setText must come first.
            makeTagLinks(tagCloudList, mHolder.tagcloud);
        }

        // Hidden up front; only a non-null certification shows the badge with its icon,
        // upper-cased text and colour.
        mHolder.achievment.setVisibility(View.GONE);
        if (mix.certification != null) {
            mHolder.achievment.setCompoundDrawablesWithIntrinsicBounds(
                    IconFactory.getInstance(mContext).getAchivementListDrawable(
                            mix.certification), null, null, null);
            mHolder.achievment
                    .setText(IconFactory
                            .getInstance(mContext)
                            .getAchivementText(mix.certification)
                            .toUpperCase(Locale.getDefault()));
            mHolder.achievment.setTextColor(IconFactory.getInstance(mContext)
                    .getAchivementTextColorId(mix.certification));
            mHolder.achievment.setVisibility(View.VISIBLE);
        } else {
            mHolder.achievment.setVisibility(View.GONE);
        }

        // Counts are grouped by the default locale's integer format, for example 12345 becomes
        // "12,345" in an English locale.
        mHolder.playCount.setText(NumberFormat.getIntegerInstance().format(
                mix.plays_count));
        mHolder.likesCount.setText(NumberFormat.getIntegerInstance().format(
                mix.likes_count));

        if (mix.duration > 0) {
            mHolder.duration.setVisibility(View.VISIBLE);
            // duration is in seconds and Period(long) takes milliseconds, so 3600 becomes
            // 3,600,000 ms; zero or negative durations hide the field.
            mHolder.duration.setText(mPeriodFormatter.print(new Period(
                    mix.duration * 1000)));
        } else {
            mHolder.duration.setVisibility(View.GONE);
        }

        return view;
    }

    private void makeTagLinks(List<String> tags, TextView tv) {
        // On these inputs the text keeps no tag spans.
        if (tags == null || tags.size() == 0 || tv == null) {
            return;
        }

        String text = tv.getText().toString();
	    SpannableString linkedSpan = new SpannableString(text);
        int searchFrom = 0;
        for (String tag : tags) {
            // Every tag is part of the joined text, so indexOf finds it. An empty tag gives start
            // == end and is skipped. The search starts after the previous tag, so each tag is
            // linked at its own spot in the joined text.
            final int tagStart = text.indexOf(tag, searchFrom);
            final int tagEnd = tagStart + tag.length();
            searchFrom = tagEnd;
            if (tagStart < tagEnd) {
	            // Each span carries its own tag string, which MyClickableSpan passes on when
	            // clicked.
	            linkedSpan.setSpan(new MyClickableSpan(tag), tagStart, tagEnd, 0);
            }
        }

	    // LinkMovementMethod routes touches on the text to the spans' onClick; without it the tags
	    // would not respond.
	    tv.setMovementMethod(LinkMovementMethod.getInstance());
	    // SPANNABLE buffer type keeps the spans attached to the displayed text.
	    tv.setText(linkedSpan, TextView.BufferType.SPANNABLE);
    }

    /**
     * Appends the reviews button at the end of the bar; onNewActiveMix relies on this to place it
     * after SIMILAR.
     */
    private void addReviewsButton() {
        mHolder.buttonbarView.addButton(R.drawable.comments_button,
                mContext.getString(R.string.comments), REVIEWS);
    }

    @Override
    public void onClick(View v) {
        // A null tag is ignored, and ids outside the four constants match no case.
        Integer tag = (Integer) v.getTag();
        if (tag != null) {
            switch (tag.intValue()) {
                case LIKE:
                    // Only the drawable and text are switched here; mMix.liked_by_current_user is
                    // not changed, so a later syncLikeMix redraws from the old flag unless
                    // setLikedMixAs updates it.
                    toggleLikedButton();

                    if (mMixActionsListener != null) {
                        mMixActionsListener.onLike();
                    }
                    break;

                case SHARE:
                    if (mMixActionsListener != null) {
                        mMixActionsListener.onShare();
                    }
                    break;

                case SIMILAR:
                    if (mMixActionsListener != null) {
                        mMixActionsListener.onSimilar();
                    }
                    break;

                case REVIEWS:
                    if (mMixActionsListener != null) {
                        mMixActionsListener.onReviews();
                    }
                    break;
            }
        }
    }

    private void toggleLikedButton() {
        if (mMix != null) {
            if (mMix.liked_by_current_user) {
                unsetLikedButton();
            } else {
                setLikedButton();
                // The tracker records only a switch to liked, not an unlike.
                mApp.getTracker().likedMix(mMix.id);
            }
        }
    }

    private void setLikedButton() {
        if (mHolder != null && mHolder.buttonbarView != null) {
            mHolder.buttonbarView.setButtonDrawable(LIKE, R.drawable.liked_button);
            TextView textView = mHolder.buttonbarView.getButton(LIKE);
            // getView calls setShowText(false), so unless that is changed the label stays and only
            // the drawable switches.
            if (textView != null && mHolder.buttonbarView.isShowText()) {
                textView.setText(mContext.getString(R.string.liked));
            }
        }
    }

    private void unsetLikedButton() {
        if (mHolder != null && mHolder.buttonbarView != null) {
            mHolder.buttonbarView.setButtonDrawable(LIKE, R.drawable.unliked_button);
            TextView textView = mHolder.buttonbarView.getButton(LIKE);
            if (textView != null && mHolder.buttonbarView.isShowText()) {
                textView.setText(mContext.getString(R.string.like));
            }
        }
    }

    private void syncLikeMix() {
        try {
            // A logged-out user always sees the unliked state, whatever the mix flag says. Any
            // exception is logged, and the button stays as it was.
            if (mApp.getAppData().loggedIn) {
                if (mMix != null) {
                    if (mMix.liked_by_current_user) {
                        setLikedButton();
                    } else {
                        unsetLikedButton();
                    }
                }
            } else {
                unsetLikedButton();
            }
        } catch (Exception e) {
            Timber.e(e, "Problem syncing Like mix");
        }
    }

    @Override
    public void onFragmentBecameVisible() {
        // Redraws the like button from the current login state and mix flag each time the fragment
        // shows.
        syncLikeMix();
    }

    @Override
    public void onFragmentBecameInvisible() {

    }

    /**
     * Informs the header of the new active mix in the player.
     *
     * @param mixId the identifier of the new active mix.
     */
    public void onNewActiveMix(int mixId) {
        // Without a bound holder nothing happens; the next getView runs its own current-mix check.
        if (mHolder != null && mHolder.buttonbarView != null && mMix != null) {
            TextView similarButton = mHolder.buttonbarView.getButton(SIMILAR);
            // The active mix gets a SIMILAR button. REVIEWS is removed first so SIMILAR goes
            // before it and addReviewsButton does not leave two of them.
            if (mMix.id == mixId) {
                if (similarButton == null) {
                    if (mHolder.buttonbarView.getButton(REVIEWS) != null) {
                        mHolder.buttonbarView.removeButton(REVIEWS);
                    }
                    mHolder.buttonbarView.addButton(R.drawable.similar_button,
                            mContext.getString(R.string.similar), SIMILAR);
                    addReviewsButton();
                    mHolder.buttonbarView.updateViews();
                }
            } else {
                // Any other mix id removes SIMILAR from this header if it is present.
                if (similarButton != null) {
                    mHolder.buttonbarView.removeButton(SIMILAR);
                    mHolder.buttonbarView.updateViews();
                }
            }
        }
    }

    public void setLikedMixAs(boolean liked) {
        if (mMix == null)
            return;

        // The flag is written into the Mix object this header holds, then the button is redrawn
        // from it.
        mMix.liked_by_current_user = liked;
        syncLikeMix();
    }

    private class MyClickableSpan extends ClickableSpan {
        private final String mText;

        private MyClickableSpan(String text) {
            super();
            mText = text;
        }

        @Override
        public void onClick(View widget) {
            // Reports the tag text stored when the span was created.
            mMixListActionListener.onTagClicked(mText);
        }
    }

    public int getTop() {
        if (mHolder == null)
            return 0;
        int location[] = new int[2];
        // getLocationInWindow fills x and y; element 1 is the root's top in window coordinates.
        mHolder.root.getLocationInWindow(location);
        int top = location[1];

        return top;
    }

    public int getBottom() {
        if (mHolder == null)
            return 0;
        int location[] = new int[2];
        mHolder.root.getLocationInWindow(location);
        // Bottom is the window top plus measured height, for example 200 + 350 gives 550; before
        // measurement the height is 0 and bottom equals top.
        int bottom = location[1] + mHolder.root.getMeasuredHeight();
        return bottom;
    }

    public int getHeight() {
        if (mHolder == null)
            return 0;
        int height = 0;

        // Measured height of the root only; it stays 0 until a measure pass has run.
        height += mHolder.root.getMeasuredHeight();

        return height;
    }

    public int getStatsHolderHeight() {
        if (mHolder == null)
            return 0;
        // stats_holder is looked up inside the root on each call, and its measured height is
        // returned.
        View stats = mHolder.root.findViewById(R.id.stats_holder);
	    return 0 + stats.getMeasuredHeight();
    }
}
