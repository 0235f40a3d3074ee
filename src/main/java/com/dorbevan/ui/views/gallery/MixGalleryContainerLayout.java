/*
 * Wraps a GalleryView with a title, a loading panel and an empty-state panel, and switches between
 * them according to a GalleryDataProvider. onFinishInflate finds the children and starts in the
 * loading state. setDataProvider sends the provider's list to the gallery and installs start and
 * scroll listeners. Scrolling near either end asks the provider to load more, and updateGallery
 * later pushes the refreshed list and settles which panels show. Focus requests, loading progress,
 * mix launches and swipes are reported through GalleryInterface.
 */
package com.dorbevan.ui.views.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.coms.R;
import com.dorbevan.coms.model.Mix;
import com.dorbevan.coms.model.v3.MixSet;
import com.dorbevan.coms.ui.fonts.FontProvider;
import com.dorbevan.ui.views.gallery.providers.GalleryDataProvider;

import timber.log.Timber;

public class MixGalleryContainerLayout extends LinearLayout {

    private GalleryView mGallery;
    private RelativeLayout mGalleryLoadingLayout;
    private TextView mGalleryTitle;
    private LinearLayout mGalleryEmptySubTitleLayout;
    private ImageView mBlankImageView;
    private View mGalleryBlank;
    private GalleryDataProvider dataProvider;
    private GalleryInterface mListener;

    public MixGalleryContainerLayout(Context context) {
        super(context);
    }

    public MixGalleryContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MixGalleryContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so these lookups cannot happen in the
        // constructors.
        initChildView();
    }

    private void initChildView() {
        mGallery = (GalleryView) findViewById(R.id.viewGallery);
        mGalleryBlank = findViewById(R.id.gallery_empty);
        mBlankImageView = (ImageView) mGalleryBlank.findViewById(R.id.iv_blank_congrats);
        mGalleryBlank.setClickable(true);
        mGalleryBlank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty panel returns focus to the gallery and plays a jump animation
                // on the subtitle group.
                if (mListener != null) {
                    mListener.requestGalleryFocus();
                }
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_subtitle_jump);
                mGalleryEmptySubTitleLayout.startAnimation(animation);
            }
        });
        mGalleryLoadingLayout = (RelativeLayout) findViewById(R.id.gallery_loading);
        mGalleryTitle = (TextView) findViewById(R.id.gallery_title);
        TextView galleryEmptyTitleOne = (TextView) findViewById(R.id.subtitle);
        mGalleryEmptySubTitleLayout = (LinearLayout) findViewById(R.id.subtitle_group);
        FontProvider.setFont(FontProvider.Font.BOLD, mGalleryTitle);
        FontProvider.setFont(FontProvider.Font.REGULAR, galleryEmptyTitleOne);
        initGallery();
        showGalleryLoading();
    }

    private void initGallery() {
        // Runs from onFinishInflate and again from setDataProvider. Each run installs new
        // listeners, so lastPosition restarts at -1.
        if (dataProvider != null) {
            mGallery.updateMixes(dataProvider.getDataCopy(), dataProvider.getDataHash(), dataProvider.getCentralPosition());
        }
        mGallery.setOnMixStartListener(new GalleryView.OnMixStartListener() {
            @Override
            public void onMixStart(Mix mix) {
                // Starting a mix needs a listener and a provider, because the provider supplies
                // the mix's MixSet.
                if (mix != null && mListener != null && dataProvider != null) {
                    mListener.launchMix(dataProvider.getMixset(mix), mix);
                }
            }
        });
        mGallery.setOnMixScrollListener(new GalleryView.OnMixScrollListener() {
            // Position from the previous scroll event. It is -1 until the first event, so that
            // first event never reaches onMixSwipe.
            int lastPosition = -1;

            @Override
            public void onMixScroll(int newPosition, GalleryView.Direction direction) {
                Mix mix = mGallery.getMixAtPosition(newPosition);
                if (mListener != null && mix != null && lastPosition != -1) {
                    mListener.onMixSwipe(direction, mix, newPosition);
                }
                if (dataProvider != null && mix != null) {
                    // The future end is checked first, so if both ends count as near, only
                    // loadMoreFuture runs for this event. Progress turned on here is turned off in
                    // updateGalleryLoading once data is present.
                    if (dataProvider.isNearEnd(newPosition, direction) && dataProvider.canLoadMoreFuture()) {
                        if (mListener != null) {
                            mListener.setLoadingProgress(true);
                        }
                        dataProvider.loadMoreFuture();
                    } else if (dataProvider.isNearStart(newPosition, direction) && dataProvider.canLoadMorePast()) {
                        if (mListener != null) {
                            mListener.setLoadingProgress(true);
                        }
                        dataProvider.loadMorePast();
                    }
                    // An empty title from the provider hides the title view through updateTitle.
                    String titleText = dataProvider.getTitleText(newPosition, mix);
                    mGalleryTitle.setText(titleText);
                    updateTitle();
                }
                if (mListener != null) {
                    mListener.requestGalleryFocus();
                }
                lastPosition = newPosition;
            }
        });
    }

    private void updateTitle() {
        // Visibility follows the text: empty text hides the title, and any other text shows it.
        String titleText = mGalleryTitle.getText().toString();
        mGalleryTitle.setVisibility(titleText.isEmpty() ? GONE : VISIBLE);
    }

    public void setDataProvider(GalleryDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        initGallery();
    }

    public void setListener(GalleryInterface listener) {
        this.mListener = listener;
    }

    public void centerGallery(boolean smoothScroll) {
        if (dataProvider != null) {
            mGallery.scrollToPosition(dataProvider.getCentralPosition(), smoothScroll);
        } else {
            Timber.e("No GalleryDataProvider to help us center");
        }
    }

    public void showGalleryLoading() {
        mGalleryLoadingLayout.setVisibility(VISIBLE);
        mGalleryTitle.setVisibility(GONE);
        mGallery.setVisibility(GONE);
        mGalleryBlank.setVisibility(GONE);
    }

    public void hideGalleryLoading() {
        mGalleryLoadingLayout.setVisibility(GONE);
        mGalleryBlank.setVisibility(GONE);
        updateTitle();
        mGallery.setVisibility(VISIBLE);
    }

    private void showGallery() {
        mGalleryLoadingLayout.setVisibility(GONE);
        updateTitle();
        mGallery.setVisibility(VISIBLE);
    }

    private void hideGallery() {
        mGalleryLoadingLayout.setVisibility(GONE);
        mGalleryTitle.setVisibility(GONE);
    }

    private void hideGalleryEmpty() {
        // The title is cleared only when leaving the empty state, so the empty message does not
        // stay on as a gallery title. Caps are then turned back on for normal titles.
        if (mGalleryBlank.getVisibility() == VISIBLE) {
            mGalleryTitle.setText("");
        }
        mGalleryBlank.setVisibility(GONE);
        mBlankImageView.setImageDrawable(null);
        mGalleryTitle.setAllCaps(true);
        updateTitle();
    }

    private void showGalleryEmpty() {
        // The empty message is shown without forced caps; hideGalleryEmpty turns caps back on.
        mGalleryTitle.setAllCaps(false);
        mGalleryTitle.setText(R.string.gallery_empty);
        mGalleryTitle.setVisibility(VISIBLE);
        mGalleryBlank.setVisibility(VISIBLE);
        mBlankImageView.setImageResource(R.drawable.blank_viewpager_fully_caught_up);
        mGalleryLoadingLayout.setVisibility(GONE);
    }

    public void updateGalleryLoading() {
        // With an empty list, the loading panel is shown and then overridden at once by the empty
        // state. The result is the title and empty panel visible, with the gallery and loading
        // panel hidden. A null provider counts as having data: the gallery is shown and progress
        // is turned off.
        if (dataProvider != null && dataProvider.getDataCopy().isEmpty()) {
            showGalleryLoading();
            showGalleryEmpty();
        } else {
            hideGalleryEmpty();
            hideGalleryLoading();
            if (mListener != null) {
                mListener.setLoadingProgress(false);
            }
        }
    }

    private void updateGalleryVisibility() {
        // A null provider is treated as having data, so the gallery is shown.
        if (dataProvider != null && dataProvider.getDataCopy().isEmpty()) {
            hideGallery();
            showGalleryEmpty();
        } else {
            showGallery();
            hideGalleryEmpty();
        }
    }

    /**
     * Pushes the latest list first, then sets the panels twice. updateGalleryLoading runs last, so
     * its result decides the final visibility.
     */
    public void updateGallery() {
        if (dataProvider != null) {
            mGallery.updateMixes(dataProvider.getDataCopy(), dataProvider.getDataHash(), dataProvider.getCentralPosition());
        }
        updateGalleryVisibility();
        updateGalleryLoading();
    }

    public void attachListeners(DorbevanApp mApp) {
        mGallery.attachListeners(mApp);
    }

    public void removeListeners(DorbevanApp mApp) {
        mGallery.removeListeners(mApp);
    }

    public interface GalleryInterface {
        void requestGalleryFocus();

        void setLoadingProgress(boolean visibility);

        void launchMix(MixSet mixSet, Mix mix);

        void onMixSwipe(GalleryView.Direction direction, Mix mix, int newPosition);
    }
}
