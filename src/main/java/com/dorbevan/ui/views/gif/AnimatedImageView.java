/*
 * Shows an animated image fetched from a URL and controls its playback. load first decides whether
 * to post a loading runnable or just restart playback, then hands picassoTarget to the supplied
 * object only while nothing is loaded. start and stop change the running flag at once and post the
 * real work to the view's message queue. Any direct change of image or background clears loaded,
 * so start is refused until loaded becomes true again.
 */
package com.dorbevan.ui.views.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorbevan.helpers.GifHelper;
import com.squareup.a.ay;
import com.squareup.a.bg;

public class AnimatedImageView extends ImageView {
    GifDecoder gifDecoder;

    boolean running = false;

    private String currentUrl;

    boolean loaded;

    GifHelper helper;

	private final bg picassoTarget = new PicassoImageTarget(this);

    public AnimatedImageView(Context context) {
        super(context);
        init(context);
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
    	helper = new GifHelper(context);
    	setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * startLoad must run first: for a new URL it clears loaded, which makes setupPicasso pass the
     * target on.
     */
    public void load(String url, ay picasso, LoadCallback callback){
    	startLoad(url, callback);
    	setupPicasso(picasso);
    }

	private void setupPicasso(ay picasso) {
		if(!loaded){
    		picasso.a(picassoTarget);
    	}
	}

    private void startLoad(String url, LoadCallback callback) {
    	// Same URL already loaded: only playback resumes and no new request is posted.
    	if(loaded && currentUrl != null && currentUrl.equals(url)) {
    		start();
    	}else if(currentUrl == null ||  !currentUrl.equals(url)) {
    		currentUrl = url;
    		loaded = false;
    		post(new LoadImageRunnable(this, currentUrl, callback));
    	}
	}

    public void stop() {
        if(gifDecoder != null) {
	        // The flag clears before the stop runs, so a start right after can queue again.
	        running = false;
	        post(new StopAnimationRunnable(this));
        }
    }

    public void start() {
        // The running check keeps repeated start calls from posting more than one start runnable.
        if ((gifDecoder != null) && loaded && !running) {
            running = true;
            post(new StartAnimationRunnable(this));
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm){
    	super.setImageBitmap(bm);
    	// Marks the view as no longer showing a loaded animation, so start stays blocked.
    	loaded = false;
    }



	@Override
    public void setImageDrawable(Drawable drawable) {
    	super.setImageDrawable(drawable);
    	loaded = false;
    }

	@Override
    public void setBackgroundResource(int resid) {
    	super.setBackgroundResource(resid);
    	loaded = false;
    }

	@Override
    public void setBackgroundDrawable(Drawable background) {
    	super.setBackgroundDrawable(background);
    	loaded = false;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        loaded = false;
    }

    public boolean isLoaded() {
		return loaded;
	}

}
