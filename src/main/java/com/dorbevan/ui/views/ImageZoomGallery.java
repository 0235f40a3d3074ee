/*
 * Shows the image of a target ImageView enlarged over the activity's content, with pinch zoom. A
 * click on the target runs showGalleryImage, which adds a full-screen background image, an overlay
 * view and a floating copy of the image to the content view, hides the system bars, and animates
 * the copy from the target's window position to a centred square. Pinches on the background feed
 * the ScaleGestureDetector, whose listener updates the shared mCurrentScaleFactor; when the
 * fingers lift, the scale animates back to at least 1 and so the copy is no taller than maxSize. A
 * tap without a pinch, or the system bars coming back, runs hideGalleryImage, which animates the
 * copy back over the target and removes the added views. Call initialise before any click;
 * specifyHighresUrl and setStaticRequest must come before showGalleryImage, which reads them.
 */
package com.dorbevan.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dorbevan.ui.activities.BaseActivity;
import com.dorbevan.ui.interfaces.ImageGalleryInterface;
import com.dorbevan.util.Blur;
import com.dorbevan.util.Utils;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import timber.log.Timber;

public class ImageZoomGallery implements ImageGalleryInterface {
    private static final long ANIM_DURATION = 300;

    /**
     * When true the copy ends at scale 1, a square just inside the screen's short side; when false
     * it is scaled up so its side matches the screen's long side.
     */
    private final boolean mFitInScreen;
    private final ScaleGestureDetector mScaleDetector;

    /**
     * Shared by the entry animation, ScaleListener and the touch listener; it holds the scale the
     * floating copy has or is about to get.
     */
    private float mCurrentScaleFactor = 1.0f;

    /**
     * Shown by the floating copy, and used as its low-res placeholder when a high-res request
     * exists.
     */
    private ImageRequest mOriginalImageRequest;
    private ImageRequest mHighResImageRequest;
    /**
     * When set, this is fetched for the background instead of mOriginalImageRequest.
     */
    private ImageRequest mStaticRequest;

    private SimpleDraweeView mFloatingImageView;
    private ImageView mTargetView;
    private ImageView mBackgroundImageView;
    private View mBackgroundOverlay;

    /**
     * True from the start of showGalleryImage until hideGalleryImage begins; the tap and system UI
     * handlers check it so they close the gallery only once.
     */
    private boolean mFullscreen;

    private final BaseActivity mActivity;
    private final View mDecorView;
    private final ViewGroup mRootView;
    private final SystemBarTintManager mTintManager;
    /**
     * The longer side of the decor view, set in the first pre-draw after showing; zero until then,
     * and it caps the copy's scaled height in checkImageBounds.
     */
    private int maxSize;

    /**
     * Don't forget the call initialise()
     * @param mActivity
     * @param pFitToScreen
     */
    public ImageZoomGallery(BaseActivity mActivity, boolean pFitToScreen) {
        this.mActivity = mActivity;
        mDecorView = mActivity.getWindow().getDecorView();
        mRootView = (ViewGroup) mDecorView.findViewById(android.R.id.content);
        mFitInScreen = pFitToScreen;
        mScaleDetector = new ScaleGestureDetector(mActivity, new ScaleListener());
        mTintManager = mActivity.getTintManager();
    }

    /**
     *
     * @param imageView - the targeted imageview
     * @param imageRequest - the low res / default image request
     */
    public void initialise(ImageView imageView, ImageRequest imageRequest) {
        // Kept for cloneImageView and createbackgroundImageView, which read it each time the
        // gallery opens.
        mOriginalImageRequest = imageRequest;
        mTargetView = imageView;
        // This hands over the listener object held at this moment; a later overrideOnClickListener
        // only affects the target if initialise runs again after it.
        mTargetView.setOnClickListener(mOnClickListener);
    }

    /**
     * Optionally attach to onSystemUIChange listeners..
     */
    public void attachListeners() {
        // Lets the gallery close when the system bars are shown while it is open.
        mDecorView.setOnSystemUiVisibilityChangeListener(systemUiVisibilityChangeListener);
    }

    public void detachListeners() {
        mDecorView.setOnSystemUiVisibilityChangeListener(null);
    }

    /**
     * This is optional, but this will trigger a high res image to be shown
     * @param highResImageUrl
     */
    public void specifyHighresUrl(String highResImageUrl) {
        // Read only when the floating copy is built, so a call made while the gallery is open
        // changes nothing until it next opens.
        mHighResImageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(highResImageUrl))
                .build();
    }

    /**
     * Clear the image request..perhaps when we expect to load a different image
     */
    public void invalidateImage() {
        // After this the next open loads only the original request.
        mHighResImageRequest = null;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /**
     * Builds the overlay views, places the copy exactly over the target, then waits for layout so
     * the decor view size is known before animating to the centre.
     */
    public void showGalleryImage() {
        // On KitKat the tint drawn behind the status bar is turned off while full screen, and
        // turned back on in hideGalleryImage.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            mTintManager.setStatusBarTintEnabled(false);
        }
        mFullscreen = true;
        int[] screenLocation = new int[2];
        // Window coordinates match the content view the copy is added to, so these become its
        // starting translation.
        mTargetView.getLocationInWindow(screenLocation);

        mFloatingImageView = cloneImageView();
        mBackgroundImageView = createbackgroundImageView();
        mBackgroundOverlay = createbackgroundOverlayView();
        // Only the background takes touches; the overlay and the copy are not clickable, so
        // touches they do not consume pass down to it.
        mBackgroundImageView.setOnTouchListener(mOnTouchListener);

        // The order of adding sets the stacking: background at the bottom, then the overlay, with
        // the copy on top.
        mRootView.addView(mBackgroundImageView);
        mRootView.addView(mBackgroundOverlay);
        mRootView.addView(mFloatingImageView);

        // The target is hidden so only the moving copy is seen; hideGalleryImage shows it again
        // when its animation ends.
        mTargetView.setVisibility(View.INVISIBLE);
        mFloatingImageView.setTranslationX(screenLocation[0]);
        mFloatingImageView.setTranslationY(screenLocation[1]);

        // Hide navigation bar
        hideSystemUI();

        mDecorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the setup runs only on the first pre-draw. Example: a
                // 1080x1920 decor gives size = 1080 minus 20 dp of padding, maxSize = 1920, and
                // with mFitInScreen false scaleFinal = 1920 / size, a little above 1.78; finalX =
                // 540 - size/2 and finalY = 960 - size/2 centre the square.
                mDecorView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Get the smallest size of the screen
                int size = mDecorView.getWidth() > mDecorView.getHeight() ? mDecorView.getHeight() : mDecorView.getWidth();
                //maximum size that the zoomed image can take
                maxSize = (mDecorView.getWidth() < mDecorView.getHeight() ? mDecorView.getHeight() : mDecorView.getWidth());
                // Subtract the padding
                size = size - Utils.dpToPx(20);
                // Calculate the scale factor between the original size and final size
                float scaleFinal = mFitInScreen ? 1.0f : (float)maxSize / size;

                // Calculate the center for X and Y
                float finalX = mDecorView.getWidth() / 2.0f - size / 2.0f;
                float finalY = mDecorView.getHeight() / 2.0f - size / 2.0f;
                // Pinch zoom starts from the scale the copy ends at, so the first pinch does not
                // jump back to 1.
                mCurrentScaleFactor = scaleFinal;
                //The current holder is used to animate the size we need it to fill the screen..
                ValueAnimator widthAnimation = ValueAnimator.ofInt(mTargetView.getWidth(), size);
                // Layout width and height shrink or grow toward the square while SCALE_X/Y run on
                // their own; scaling acts about the view's pivot, its centre by default, so the
                // square stays centred.
                ValueAnimator heightAnimation = ValueAnimator.ofInt(mTargetView.getHeight(), size);

                widthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        // The copy can be set to null by hideGalleryImage while this animator
                        // still runs.
                        if(mFloatingImageView!=null) {
                            ViewGroup.LayoutParams layoutParams = mFloatingImageView.getLayoutParams();
                            layoutParams.width = val;
                            mFloatingImageView.setLayoutParams(layoutParams);
                        }
                    }
                });
                heightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        if (mFloatingImageView != null) {
                            ViewGroup.LayoutParams layoutParams = mFloatingImageView.getLayoutParams();
                            layoutParams.height = val;
                            mFloatingImageView.setLayoutParams(layoutParams);
                        }
                    }
                });

                // Start the animation
                AnimatorSet set = new AnimatorSet();
                // All parts share one duration and start together, so the fade, move, resize and
                // scale end at the same moment.
                set
                        .play(ObjectAnimator.ofFloat(mBackgroundImageView, View.ALPHA, 0, 1))
                        .with(ObjectAnimator.ofFloat(mBackgroundOverlay, View.ALPHA, 0, 1))
                        .with(ObjectAnimator.ofFloat(mFloatingImageView, View.TRANSLATION_X, finalX))
                        .with(ObjectAnimator.ofFloat(mFloatingImageView, View.TRANSLATION_Y, finalY))
                        .with(ObjectAnimator.ofFloat(mFloatingImageView, View.SCALE_X, 1, scaleFinal))
                        .with(ObjectAnimator.ofFloat(mFloatingImageView, View.SCALE_Y, 1, scaleFinal))
                        .with(widthAnimation)
                        .with(heightAnimation);
                set.setDuration(ANIM_DURATION);
                set.start();
                // Returning false skips this draw pass, so the copy is not drawn once at its old
                // spot before the animation starts.
                return false;
            }
        });
    }

    /**
     * On Jelly Bean and later only LAYOUT_STABLE is kept, which clears the hide and full-screen
     * flags set by hideSystemUI; older versions show the support action bar again.
     */
    private void showSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (mActivity.getSupportActionBar() != null) {
                mActivity.getSupportActionBar().show();
            }
        }
    }

    private void hideSystemUI() {
            // Kitkat and later add IMMERSIVE so the bars stay hidden while the user touches the
            // screen; between Jelly Bean and Kitkat any touch brings the navigation bar back and
            // fires the visibility listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                // Before Jelly Bean only the navigation bar flag exists, so the support action bar
                // is hidden by hand.
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                if (mActivity.getSupportActionBar() != null) {
                    mActivity.getSupportActionBar().hide();
                }
            }
    }

    /**
     * Reverses showGalleryImage: shows the system bars and animates the copy back to the target's
     * current place and size, then removes the added views once the animation ends.
     */
    public void hideGalleryImage() {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            mTintManager.setStatusBarTintEnabled(true);
        }
        // Cleared before animating so a second tap or UI change during the exit does not start
        // another exit.
        mFullscreen = false;
        // Without both views there is nothing to animate or reveal, so the method logs and
        // returns; the system bars and tint have already been restored.
        if(mFloatingImageView==null || mTargetView==null) {
            StringBuilder errorMessage = new StringBuilder(" and ");
            if(mFloatingImageView==null) {
                errorMessage.append("mFloatingImageView");
            }
            if(mTargetView==null) {
                errorMessage.append("mTargetImageView");
            }
            Timber.e("%s %s null so can't hide the gallery",errorMessage.toString(),errorMessage.length()>1?"are":"is");
            return;
        }
        int[] screenLocation = new int[2];
        // Read now, so a target that moved while the gallery was open still gets the copy back to
        // its right place.
        mTargetView.getLocationInWindow(screenLocation);

        // Showing the bars here makes the visibility listener fire, but mFullscreen is already
        // false, so it does not call back into this method.
        showSystemUI();
        // The copy shrinks back to the target's width and height.
        int size = mTargetView.getWidth();
        // Starts from the copy's current layout size, which the entry animation left at the square
        // side.
        ValueAnimator widthAnimation = ValueAnimator.ofInt(mFloatingImageView.getWidth(), size);
        ValueAnimator heightAnimation = ValueAnimator.ofInt(mFloatingImageView.getHeight(), mTargetView.getHeight());

        widthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                if(mFloatingImageView!=null) {
                    ViewGroup.LayoutParams layoutParams = mFloatingImageView.getLayoutParams();
                    layoutParams.width = val;
                    mFloatingImageView.setLayoutParams(layoutParams);
                }
            }
        });
        heightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                if(mFloatingImageView!=null) {
                    ViewGroup.LayoutParams layoutParams = mFloatingImageView.getLayoutParams();
                    layoutParams.height = val;
                    mFloatingImageView.setLayoutParams(layoutParams);
                }
            }
        });

        // Animate the size and the location of the view
        AnimatorSet set = new AnimatorSet();
        // Scale goes back to 1 from whatever pinch zoom left, so the copy's drawn size ends equal
        // to its layout size, which matches the target.
        set
                .play(ObjectAnimator.ofFloat(mBackgroundImageView, View.ALPHA, 1, 0))
                .with(ObjectAnimator.ofFloat(mBackgroundOverlay, View.ALPHA, 1, 0))
                .with(ObjectAnimator.ofFloat(mFloatingImageView, View.TRANSLATION_X, screenLocation[0]))
                .with(ObjectAnimator.ofFloat(mFloatingImageView, View.TRANSLATION_Y, screenLocation[1]))
                .with(ObjectAnimator.ofFloat(mFloatingImageView, View.SCALE_X, 1))
                .with(ObjectAnimator.ofFloat(mFloatingImageView, View.SCALE_Y, 1))
                .with(widthAnimation)
                .with(heightAnimation);
        set.setDuration(ANIM_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            // Runs after the 300 ms animation; the target is revealed only after the copy is
            // removed, so the two never show at once.
            public void onAnimationEnd(Animator animation) {
                if(mRootView!=null) {
                    mRootView.removeView(mFloatingImageView);
                    mRootView.removeView(mBackgroundImageView);
                    mRootView.removeView(mBackgroundOverlay);
                }
                // Later touch or animator callbacks check these fields for null and then do
                // nothing.
                mFloatingImageView = null;
                mBackgroundImageView = null;
                mTargetView.setVisibility(View.VISIBLE);
            }
        });
        set.start();
    }


    /**
     * A plain full-screen view that fades in over the background image, below the copy.
     */
    private View createbackgroundOverlayView() {
        View backgroundOverlay = new View(mActivity);
        // Create layout params that cover the screen
        backgroundOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundOverlay.setClickable(false);
        return backgroundOverlay;
    }

    /**
     * The background starts empty and gets its image once the fetch completes, which may be after
     * the fade-in has begun.
     */
    private ImageView createbackgroundImageView() {
        final ImageView backgroundImageView = new ImageView(mActivity);
        // Create layout params that cover the screen
        backgroundImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // The static request, when set, is preferred for the background. The callback runs on
        // the main thread. On failure the background stays empty while its
        // alpha still animates.
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(mStaticRequest!=null?mStaticRequest:mOriginalImageRequest, mActivity);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                // A null bitmap leaves the background blank; otherwise the decoded bitmap goes
                // through Blur.doBlur before being shown, and the view is filled with CENTER_CROP.
                if (bitmap != null) backgroundImageView.setImageBitmap(Blur.doBlur(mActivity,bitmap,25));
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());

        return backgroundImageView;
    }

    /**
     * Starts at the target's exact size and scale type, so at its first frame it looks like the
     * target it covers.
     */
    private SimpleDraweeView cloneImageView() {
        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(mActivity);
        simpleDraweeView.setLayoutParams(new ViewGroup.LayoutParams(mTargetView.getWidth(), mTargetView.getHeight()));
        if(mTargetView.getScaleType()!=null) simpleDraweeView.setScaleType(mTargetView.getScaleType());

        PipelineDraweeControllerBuilder controllerBuilder = Fresco
                .newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setOldController(simpleDraweeView.getController());
        controllerBuilder.setImageRequest(mOriginalImageRequest);
        // With a high-res request the original shows first from the low-res slot and is replaced
        // once the high-res image loads.
        if(mHighResImageRequest!=null) {
            controllerBuilder
                    .setImageRequest(mHighResImageRequest)
                    .setLowResImageRequest(mOriginalImageRequest);
        }
        simpleDraweeView.setController(controllerBuilder.build());
        // Not clickable, so touches it does not consume reach the background view below, which
        // holds the gesture listener.
        simpleDraweeView.setClickable(false);
        return simpleDraweeView;
    }

    /**
     * Set a static image request used for the blurred background
     */
    public void setStaticRequest(ImageRequest request) {
        mStaticRequest = request;
    }

    /**
     * Allows the click listener to be overridden
     * @param onClickListener
     */
    public void overrideOnClickListener(View.OnClickListener onClickListener) {
        // Only takes effect if called before initialise, which is what attaches the listener to
        // the target.
        mOnClickListener = onClickListener;
    }

    private final View.OnSystemUiVisibilityChangeListener systemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Returns while the FULLSCREEN flag is still set; once it is cleared, as when the user
            // swipes the bars into view, an open gallery closes.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) return;
            if(mFullscreen) hideGalleryImage();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showGalleryImage();
        }
    };

    /**
     * Attached to the background view; it feeds each event to the scale detector, applies the
     * scale during a pinch, and on lift either closes the gallery or brings the scale back into
     * range.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        // The ‘active pointer’ is the one currently moving our object.
        public int mActivePointerId;
        // Marks that no pointer is being tracked after an up or cancel.
        public static final int INVALID_POINTER_ID = -1;

        // Non-null only while a bounds correction is running; a new pinch cancels it so the
        // gesture and the animation do not both set the scale.
        public ValueAnimator scaleAnimator;

        // The scale last applied to the copy; moves with no change in scale skip the update.
        public float mLastScaleFactor;

        // Set once any move happens during a pinch, so lifting the fingers after a pinch is not
        // taken as a tap that closes the gallery.
        public boolean mScaled;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector sees each event first, so ScaleListener has updated mCurrentScaleFactor
            // before the move case reads it.
            mScaleDetector.onTouchEvent(event);

            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    mScaled = false;
                    // Each gesture starts fresh: the first finger down becomes the tracked pointer
                    // and any earlier pinch no longer counts.
                    mActivePointerId = event.getPointerId(0);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Find the index of the active pointer and fetch its position
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    // Only rescale while the ScaleGestureDetector is processing a gesture.
                    if (mScaleDetector.isInProgress()) {
                        if(mCurrentScaleFactor!=mLastScaleFactor) {
                            if(scaleAnimator!=null&&scaleAnimator.isRunning()) scaleAnimator.cancel();
                            updateImageScale();
                            mLastScaleFactor = mCurrentScaleFactor;
                        }
                        mScaled = true;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    mActivePointerId = INVALID_POINTER_ID;
                    // A tap is a down and up with no pinch between; it closes the gallery only
                    // while it is open.
                    if(!mScaled) {
                        if(mFullscreen) {
                            hideGalleryImage();
                            Timber.v("single click detected");
                        }
                    } else {
                        // After a pinch the scale is brought back into the allowed range by
                        // animation.
                        checkImageBounds();
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // The pointer index is held in the upper bits of the action value, masked and
                    // shifted out here.
                    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers: index 0 up gives index 1, any other gives index 0.
                    if (pointerId == mActivePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            // Returning true for every event keeps the move and up events coming to this listener
            // for the whole gesture.
            return true;
        }

        // Scales both axes alike, keeping the image's aspect ratio.
        private void updateImageScale() {
            Timber.v("scaling to %f",mCurrentScaleFactor);
            if(mFloatingImageView!=null) {
                mFloatingImageView.setScaleX(mCurrentScaleFactor);
                mFloatingImageView.setScaleY(mCurrentScaleFactor);
            }
        }

        // Below 1 the scale returns to 1; above 1 it is cut back only if the scaled height passes
        // maxSize. Example: layout height 1000, maxSize 1920 and scale 2.5 give 2500 > 1920, so
        // the scale animates to 1.92.
        private void checkImageBounds() {
            if(mCurrentScaleFactor<1.0f) {
                scaleAnimator = ValueAnimator.ofFloat(mCurrentScaleFactor,1.0f);
            } else {
                // Heights that stay within maxSize leave the scale as it is and start no
                // animation.
                if(mFloatingImageView!=null && mCurrentScaleFactor * mFloatingImageView.getHeight() > maxSize) {
                    float scaleFactor = ((float)maxSize/mFloatingImageView.getHeight());
                    scaleAnimator = ValueAnimator.ofFloat(mCurrentScaleFactor,scaleFactor);
                }
            }
            if(scaleAnimator!=null) {
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame writes the shared factor too, so a pinch that cancels this
                        // animator carries on from the shown scale.
                        mCurrentScaleFactor = (float) animation.getAnimatedValue();
                        updateImageScale();
                    }
                });
                scaleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared on end and on cancel, so the move handler and the next check see
                        // that no correction is running.
                        scaleAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        scaleAnimator = null;
                    }
                });
                scaleAnimator.setDuration(ANIM_DURATION);
                scaleAnimator.start();
            }

        }
    };

    /**
     * Turns pinch gestures into a running product of scale factors held in mCurrentScaleFactor.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
           // Each step multiplies by the ratio since the last step, so 1.5 followed by a ratio of
           // 1.2 gives 1.8, and 9 followed by 1.5 gives 13.5, which the clamp cuts to 10.
           mCurrentScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mCurrentScaleFactor = Math.max(.10f, Math.min(mCurrentScaleFactor, 10.0f));
            return true;
        }
    }


}
