/*
 * Shows a sample profile page during onboarding, with a floating copy of the profile picture that
 * moves from the large image towards a source rectangle as the user scrolls. The source rectangle
 * comes from the fragment arguments or from setSourceImageRect. onCreateView builds the views and
 * waits for the first pre-draw to measure the large image into mUserImageRect. onScrollChange then
 * feeds the scroll offset to updateFloatingUserView, which needs both rectangles and the fragment
 * width inherited from the base class. The thumbnail and blurred background images are loaded
 * later, in onActivityCreated, once the display size can be read.
 */
package com.dorbevan.ui.fragments.onboarding;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.BlurPostprocessor;
import com.dorbevan.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import timber.log.Timber;

public class PeopleOnboardingFragment extends OnboardingFragmentBase {

    /**
     * Bundle key under which newInstance stores the source rectangle and onCreate reads it back.
     */
    private static final String SOURCE_IMAGE_RECT = "rect";

    private ViewGroup mRootView;
    private SimpleDraweeView mProfileLargeImage;
    private SimpleDraweeView mProfileThumbnailImage;
    private SimpleDraweeView mProfileBackgroundImage;

    /**
     * Animated image position data
     */
    private Rect mUserImageRect;
    /**
     * Target of the floating picture's animation, in the caller's coordinates. It may stay null,
     * and then updateFloatingUserView moves the picture towards the origin without changing its
     * scale.
     */
    private Rect mSourceImageRect;
    /**
     * Overlay that stands in for mProfileLargeImage while a scroll is in progress. It stays
     * INVISIBLE until onScrollChange sees an offset strictly between 0 and 1.
     */
    private FrameLayout mFloatingView;

    /**
     * Puts the rectangle in the arguments Bundle, so it survives when the system re-creates the
     * fragment. onCreate reads it from there.
     */
    public static PeopleOnboardingFragment newInstance(Rect sourceImageRect) {
        PeopleOnboardingFragment fragment = new PeopleOnboardingFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(SOURCE_IMAGE_RECT, sourceImageRect);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.onboarding_people_layout, container, false);

        mProfileLargeImage = (SimpleDraweeView) mRootView.findViewById(R.id.profile_image);
        mProfileThumbnailImage = (SimpleDraweeView) mRootView.findViewById(R.id.profile_thumbnail_iv);
        mProfileBackgroundImage = (SimpleDraweeView) mRootView.findViewById(R.id.profile_background);

        TextView nameTV = (TextView) mRootView.findViewById(R.id.profile_name_tv);
        TextView locationTV = (TextView) mRootView.findViewById(R.id.profile_location_tv);
        TextView followersCount = (TextView) mRootView.findViewById(R.id.followers_tv);
        TextView followersTitle = (TextView) mRootView.findViewById(R.id.followers_title_tv);
        TextView followingCount = (TextView) mRootView.findViewById(R.id.follows_tv);
        TextView followingTitle = (TextView) mRootView.findViewById(R.id.follows_title_tv);
        View followUnfollowButton = mRootView.findViewById(R.id.follow_unfollow_button);

        FontProvider.setFont(FontProvider.Font.EXTRABOLD, nameTV);
        FontProvider.setFont(FontProvider.Font.BOLD, followersCount, followingCount);
        FontProvider.setFont(FontProvider.Font.LIGHT, locationTV, followersTitle, followingTitle);

        final String name = "Lauren Ipsum";
        final String location = "Earth, Milky Way, Multiverse";
        final int numberOfFollowers = 157;
        final int numberOfFollowing = 35;

        nameTV.setText(name);
        locationTV.setText(location);
        // Number formatting is left to Utils.beautifyNumber with a second argument of 0. Its
        // result is wrapped in String.valueOf so setText receives a String.
        followersCount.setText(String.valueOf(Utils.beautifyNumber(numberOfFollowers, 0)));
        followingCount.setText(String.valueOf(Utils.beautifyNumber(numberOfFollowing, 0)));
        // Picks the plural form of the followers label from the count. The following label keeps
        // its text from the layout.
        followersTitle.setText(getResources().getQuantityString(R.plurals.followers, numberOfFollowers));

        followingCount.setVisibility(View.VISIBLE);
        followersCount.setVisibility(View.VISIBLE);
        followersTitle.setVisibility(View.VISIBLE);
        followingTitle.setVisibility(View.VISIBLE);
        followUnfollowButton.setVisibility(View.VISIBLE);

        // The large image is loaded here, not in onActivityCreated, because it needs no resize
        // options and so no display size.
        loadLargeProfileImage();

        // The floating view shows the same drawable with CENTER_CROP. This keeps the image filled
        // while the layout size and scale change during the animation.
        mFloatingView = new FrameLayout(getActivity());
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.onboarding_profile);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mFloatingView.setVisibility(View.INVISIBLE);
        mFloatingView.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Added last, so it draws above the rest of the root. The pre-draw listener casts its
        // layout params to RelativeLayout.LayoutParams, so the inflated root has to be a
        // RelativeLayout.
        mRootView.addView(mFloatingView);

        // The large image's position and size are only known after layout, so the measuring waits
        // for the first pre-draw.
        mProfileLargeImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once, so the measurement and the reset of the overlay run only on the
                // first draw and not on every frame.
                mProfileLargeImage.getViewTreeObserver().removeOnPreDrawListener(this);

                int[] thisLocation = new int[2];
                int[] rootLocation = new int[2];

                mProfileLargeImage.getLocationOnScreen(thisLocation);
                mRootView.getLocationOnScreen(rootLocation);

                mUserImageRect = new Rect();

                // Screen positions are turned into coordinates relative to the root, so they can
                // be used as margins of a child of that root.
                mUserImageRect.left = thisLocation[0] - rootLocation[0];
                mUserImageRect.top = thisLocation[1] - rootLocation[1];
                mUserImageRect.right = mUserImageRect.left + mProfileLargeImage.getWidth();
                mUserImageRect.bottom = mUserImageRect.top + mProfileLargeImage.getHeight();

                RelativeLayout.LayoutParams params =
                        ((RelativeLayout.LayoutParams) mFloatingView.getLayoutParams());

                // These params are changed in place. They take effect when updateFloatingUserView
                // calls setLayoutParams.
                params.leftMargin = mUserImageRect.left;
                params.topMargin = mUserImageRect.top;
                params.height = mUserImageRect.height();
                params.width = mUserImageRect.width();

                // An offset of 0 gives zero translation, a scale of 1 and the measured size, so
                // the overlay lands exactly on top of the large image.
                updateFloatingUserView(0);
                return true;
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize returns the display size in pixels. Both images below are decoded at one third
        // of it: for example, 1080 by 1920 gives resize options of 360 by 640.
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        loadThumbnailProfileImage(width, height);
        loadbackgroundImage(width, height);
    }

    protected void loadbackgroundImage(int width, int height) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.onboarding_profile)
                .setResizeOptions(new ResizeOptions((int) (width / 3f), (int) (height / 3f)))
                .setPostprocessor(new BlurPostprocessor(getActivity(), 20))
                .build();

        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(mProfileBackgroundImage.getController())
                .build();

        mProfileBackgroundImage.setController(ctrl);
    }

    protected void loadThumbnailProfileImage(int width, int height) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.onboarding_profile)
                .setResizeOptions(new ResizeOptions((int) (width / 3f), (int) (height / 3f)))
                .build();

        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(mProfileThumbnailImage.getController())
                .build();

        mProfileThumbnailImage.setController(ctrl);
    }

    protected void loadLargeProfileImage() {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.onboarding_profile)
                .build();

        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(mProfileLargeImage.getController())
                .build();

        mProfileLargeImage.setController(ctrl);
    }

    private void updateFloatingUserView(float offset) {

        if (mFloatingView != null && mUserImageRect != null) {

            // Translation grows linearly with offset. The source coordinates are subtracted so
            // that a full offset moves the overlay towards the source rectangle, and the
            // horizontal term also includes mFragmentWidth.
            float invertedOffset = -offset;

            mFloatingView.setTranslationX((mUserImageRect.left + mFragmentWidth - (mSourceImageRect != null ? mSourceImageRect.left : 0)) * invertedOffset);
            mFloatingView.setTranslationY((mUserImageRect.top - (mSourceImageRect != null ? mSourceImageRect.top : 0)) * invertedOffset);

            float newHeight = mUserImageRect.height();
            float newWidth = mUserImageRect.width();
            // Example: user rect at (100,200), 400 by 400, source rect at (40,60), 100 by 100,
            // offset 0.5. Then translationY is (200-60)*-0.5 = -70. Both scale ratios are 0.25, so
            // the else branch runs. newWidth is 400 - 0*0.5 = 400, then 400*(1-0.125) = 350. Scale
            // is 1-0.5*0.75 = 0.625.
            float scaleFactor = 1;
            if (mSourceImageRect != null) {
                float scaleX = (float) mSourceImageRect.width() / mUserImageRect.width();
                float scaleY = (float) mSourceImageRect.height() / mUserImageRect.height();
                // The larger of the two ratios is used as the uniform scale, and only the other
                // dimension is shrunk through the layout size.
                if (scaleX > scaleY) {
                    scaleFactor = scaleX;
                    newHeight -= (mUserImageRect.height() - mUserImageRect.width()) * offset;
                    newHeight *= (1 - scaleFactor * offset);
                } else {
                    scaleFactor = scaleY;
                    newWidth -= (mUserImageRect.width() - mUserImageRect.height()) * offset;
                    newWidth *= (1 - scaleFactor * offset);
                }
            }

            // A pivot at the top-left corner makes scaling shrink towards the translated origin
            // instead of the centre, so the translation formulas line up with the rectangles' left
            // and top.
            mFloatingView.setPivotX(0);
            mFloatingView.setPivotY(0);

            mFloatingView.setScaleX(1 - offset * (1 - scaleFactor));
            mFloatingView.setScaleY(1 - offset * (1 - scaleFactor));

            RelativeLayout.LayoutParams params =
                    ((RelativeLayout.LayoutParams) mFloatingView.getLayoutParams());
            params.height = (int) newHeight;
            params.width = (int) newWidth;

            // Setting the params again asks for a new layout, so the changed width and height take
            // effect.
            mFloatingView.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is checked first, so a fragment made without newInstance keeps whatever
        // setSourceImageRect set.
        if (getArguments() != null && getArguments().containsKey(SOURCE_IMAGE_RECT)) {
            mSourceImageRect = getArguments().getParcelable(SOURCE_IMAGE_RECT);
        }
    }

    /**
     * Sets the rectangle directly. It is not written to the arguments, so it is lost if the
     * fragment is re-created.
     */
    public void setSourceImageRect(Rect sourceImageRect) {
        mSourceImageRect = sourceImageRect;
    }

    @Override
    protected void onScrollChange(float offset) {
        super.onScrollChange(offset);

        Timber.d("PeopleOnboardingFragment offset: %f", offset);

        final float profileOffset = Math.max(offset, 0);

        // The overlay is shown only for offsets strictly between 0 and 1. At 0, at 1 and outside
        // that range, the real large image is shown and the overlay is hidden.
        if (offset > 0 && offset < 1 && mFloatingView != null && mProfileLargeImage != null) {
            mFloatingView.setVisibility(View.VISIBLE);
            mProfileLargeImage.setVisibility(View.INVISIBLE);

            updateFloatingUserView(profileOffset);
        } else if (mFloatingView != null && mProfileLargeImage != null) {
            mFloatingView.setVisibility(View.INVISIBLE);
            mProfileLargeImage.setVisibility(View.VISIBLE);
        }
    }
}
