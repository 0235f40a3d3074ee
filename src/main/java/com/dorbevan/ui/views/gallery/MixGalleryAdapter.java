/*
 * Feeds a horizontal gallery of mixes: it holds the list, binds each cover image through the image
 * pipeline, and reports taps to a listener. A play button is shown only on the item at the
 * selected position, and only while the gallery is not moving and controls are not hidden. Callers
 * set the selected position, the moving flag and the hide flag, then call invalidateVisibleViews
 * to fade the buttons of the attached items in or out. Binding sets the same state without
 * animation. The list methods never notify the adapter of changes, so callers must do that after
 * changing data.
 */
package com.dorbevan.ui.views.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.controllers.cache.MemoryBoss;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

import timber.log.Timber;

public class MixGalleryAdapter extends RecyclerView.Adapter<MixGalleryAdapter.ViewHolder> {

    /**
     * Maps a "smartSetId:id" key to the stable id handed out for it, and only grows, so a mix
     * keeps its id across setMixes calls.
     */
    HashMap<String, Long> mixIdSet;
    /**
     * Always true, so the holder's add and remove animations end at once.
     */
    private final boolean mShouldSkipAnimation = true;

    private List<Mix> mixes;
    private MixGalleryListener mListener;
    /**
     * Starts at 0, so the first item is selected until a caller sets another position.
     */
    private int selectedPosition;
    private PlaybackUIController mPlaybackUIController;
    private boolean moving;
    private boolean hidePlayButton;

    public MixGalleryAdapter() {
        super();
        mixIdSet = new HashMap<>();
        // Stable ids let the view system match items across data changes by getItemId rather than
        // by position.
        setHasStableIds(true);
    }

    @Override
    public MixGalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.gallery_item_fragment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Mix mix = mixes.get(position);

        Context context = holder.itemView.getContext().getApplicationContext();

        if ( mPlaybackUIController == null ) {
            // The cast only works while the application class is DorbevanApp.
            mPlaybackUIController = ((DorbevanApp)context).getPlaybackUIController();
        }

        // Plain visibility is used here because a recycled view must take its state at once, not
        // fade into it.
        setPlayButtonVisibility(position, holder, false);

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true on ACTION_DOWN keeps the following events of the gesture coming
                // to this listener, so ACTION_UP is seen.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The dim is posted to the view's message queue rather than applied inside
                        // the touch callback.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.imageView.setAlpha(0.5f);
                            }
                        });
                        return true;
                    case MotionEvent.ACTION_UP:
                        // The adapter position is read at release time because the list may have
                        // shifted since bind; NO_POSITION (-1) is skipped by the check below.
                        int position = holder.getAdapterPosition();
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.imageView.setAlpha(1f);
                            }
                        });
                        if (position >= 0) {
                            mListener.onMixClick(mixes.get(position), position);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // A cancelled press fades the image back from half to full opacity over
                        // 200 ms instead of snapping.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.imageView, "alpha", 0.5f, 1f);
                        animator.setDuration(200);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.start();
                }
                // ACTION_CANCEL, ACTION_OUTSIDE and any other action end here and report the event
                // as not consumed.
                return false;
            }
        });


        //set image
        Imgix imgix = Imgix.build(holder.getContext(), mix.cover_urls, 100);
        // Reloading is skipped when the holder already shows the same URL, so rebinding an
        // unchanged item sends no new request.
        if (imgix != null && !imgix.toString().equals(holder.imageUrl)) {
            boolean shouldAnimate = false;

            // A cover animates only when the image is animated, memory allows GIFs, and the user's
            // GIF preference is on; if any one fails the static request is used.
            if (imgix.getIsAnimated() && MemoryBoss.shouldAllowGifs() && new PreferenceManager(context).getBooleanPreference(R.string.show_gifs_pref_key)) {
                shouldAnimate = true;
            }

            ImageRequest animatedRequest = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(imgix.toString()))
                                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                                .build();
            ImageRequest staticRequest = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(imgix.forceStatic().toString()))
                                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                                .build();

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

            // Passing the old controller lets the pipeline reuse it for this view rather than
            // building one from nothing.
            builder.setOldController(holder.imageView.getController());
            builder.setUri(Uri.parse(imgix.toString()));
            builder.setAutoPlayAnimations(true);

            if (shouldAnimate) {
                builder.setImageRequest(animatedRequest);
                // The static frame serves as the low-resolution request, so it can show while the
                // animated image loads.
                builder.setLowResImageRequest(staticRequest);
            } else {
                builder.setImageRequest(staticRequest);
            }
            holder.imageView.setController(builder.build());

            // Recorded only after a request is set, so a null Imgix result leaves the previous URL
            // and image in place.
            holder.imageUrl = imgix.toString();
        }

        // The tag lets code holding only the item view recover its mix.
        holder.itemView.setTag(mix);
    }

    public void prependMixes(List<Mix> mixes) {
        ensureData();
        // Inserts the new mixes ahead of the current first one, keeping their order; existing
        // items shift right by the added count.
        this.mixes.addAll(0, mixes);
    }

    public void appendMixes(List<Mix> mixes) {
        ensureData();
        this.mixes.addAll(mixes);
    }

    //We want to know this is a "fresh" list of mixes
    public void setMixes(List<Mix> mixes) {
        if(mixes == null) {
            this.mixes = new ArrayList<>();
        } else {
            // The list is copied, so later changes to the caller's list do not reach the adapter,
            // and a null list becomes empty.
            this.mixes = new ArrayList<>(mixes);
        }
    }

    public Mix getMixAt(int pos) {
        ensureData();
        // Out-of-range positions, including -1, return null instead of throwing.
        if (pos >= 0 && pos < mixes.size()) {
            return mixes.get(pos);
        }
        return null;
    }

    public List<Mix> getMixes() {
        ensureData();
        // Returns the adapter's own list, so changes made through it change what the adapter
        // shows.
        return mixes;
    }

    public boolean isNearFirst(int position) {
        // True for positions 0, 1 and 2.
        return position < 3;
    }

    public boolean isNearLast(int position) {
        // With 10 items this is true for positions 6 to 9, and with 4 or fewer items it is true
        // for every position.
        return position >= getItemCount() - 4 ;
    }

    private void ensureData() {
        if ( mixes == null ) {
            this.mixes = new ArrayList<>();
        }
    }

    public void setOnItemClickListener(MixGalleryListener l) {
        this.mListener = l;
    }

    public void setMoving(boolean isMoving) {
        moving = isMoving;
    }

    public void setShowControls(boolean hidePlayButton) {
        // True hides the play button everywhere, whatever the selected position.
        this.hidePlayButton = hidePlayButton;
    }

    /**
     * Only attached children are visited, and each is re-evaluated with the animated path and
     * redrawn.
     */
    public void invalidateVisibleViews(RecyclerView recyclerView) {
        for ( int i = 0 ; i < recyclerView.getChildCount() ; i++ ) {
            View v = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(v);
            ViewHolder holder = (ViewHolder) recyclerView.getChildViewHolder(v);
            setPlayButtonVisibility(position, holder, true);
            v.invalidate();
        }
    }

    @Override
    public long getItemId(int position) {
        Mix mix = this.mixes.get(position);
        // Combining smartSetId and id means equal mix ids from different smart sets get different
        // stable ids.
        String key = String.valueOf(mix.smartSetId) + ":" + String.valueOf(mix.id);
        if(mixIdSet.containsKey(key)) {
            return mixIdSet.get(key);
        } else {
            // Ids are handed out from 1 in first-seen order, and since entries are never removed
            // no id is reused.
            long id = mixIdSet.size() + 1;
            mixIdSet.put(key, id);
            return id;
        }
    }

    @Override
    public int getItemCount() {
        ensureData();
        return mixes.size();
    }

    /**
     * With immediate true the change fades through the animate methods; with false the visibility
     * is set at once.
     */
    public void setPlayButtonVisibility(int position, ViewHolder holder, boolean immediate) {
        Timber.tag("adapter").v("moving: %b & position: %d & selectedPosition: %d & hidePlayButton: %b", moving, position, selectedPosition, hidePlayButton);
        if (!moving && (position == selectedPosition) && !hidePlayButton) {
            Timber.tag("adapter").v("showing playbutton for mix with url %s", holder.imageUrl);
            if ( immediate ) {
                animateInPlayButton(holder);
            } else {
                holder.playButton.setVisibility(View.VISIBLE);
            }
        } else {
            Timber.tag("adapter").v("hiding playbutton for mix with url %s", holder.imageUrl);
            if ( immediate ) {
                animateOutPlayButton(holder);
            } else {
                holder.playButton.setVisibility(View.GONE);
            }
        }
    }

    protected void animateInPlayButton(ViewHolder holder) {
        // A button that is already visible is left alone, so repeated calls do not restart the
        // fade.
        if (holder.playButton.getVisibility() != View.VISIBLE) {
            holder.playButton.setVisibility(View.VISIBLE);
            // Starting at alpha 0 lets the 300 ms fade run from fully transparent to opaque.
            holder.playButton.setAlpha(0);
            ObjectAnimator animator = ObjectAnimator.ofFloat(holder.playButton, "alpha", 1);
            animator.setDuration(300);
            animator.start();
        }
    }

    protected void animateOutPlayButton(final ViewHolder holder) {
        // Only a visible button is faded out, so a hidden one is left unchanged.
        if (holder.playButton.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(holder.playButton, "alpha", 0).setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.playButton.setVisibility(View.GONE);
                    // Alpha is reset to 1 after hiding so that a later plain VISIBLE shows the
                    // button fully opaque.
                    holder.playButton.setAlpha(1);
                }
            });
            animator.start();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public interface MixGalleryListener {
        void onMixClick(Mix mix, int position);
    }

    public final class ViewHolder extends AnimateViewHolder {
        private final Context context;
        /**
         * The URL of the cover last requested for this holder, compared on bind to skip duplicate
         * loads.
         */
        public  String imageUrl;
        @BindView(R.id.gallery_imageview)
        SimpleDraweeView imageView;
        @BindView(R.id.play_button) View playButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills imageView and playButton by id from the item view.
            ButterKnife.bind(this, itemView);
            this.context = itemView.getContext().getApplicationContext();
        }

        @Override
        public void preAnimateAddImpl() {
            return;
        }

        @Override
        public void animateAddImpl(final ViewPropertyAnimatorListener listener) {
            if ( mShouldSkipAnimation ) {
                // Reporting the end at once tells the item animator the add is done, so the item
                // appears with no animation.
                listener.onAnimationEnd(itemView);
                return;
            }
        }

        @Override
        public void animateRemoveImpl(final ViewPropertyAnimatorListener listener) {
            if ( mShouldSkipAnimation ) {
                // Same as for adds, so removed items vanish at once.
                listener.onAnimationEnd(itemView);
                return;
            }
        }

        public Context getContext() {
            return context;
        }
    }
}
