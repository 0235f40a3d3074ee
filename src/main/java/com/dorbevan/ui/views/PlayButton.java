/*
 * Image view that shows a large play overlay only while the app's player is not playing. Each
 * constructor runs initView, which sets the image and an initial visibility from the player's
 * state. Once attached, the view registers playerListener with the player, so onPlay hides it and
 * onPause or onComplete show it again. Detaching removes that same listener, so attach and detach
 * must stay paired. Every player access is skipped in edit mode.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.controllers.music.PlayerListener;

public class PlayButton extends ImageView {

    public PlayButton(Context context) {
        super(context);
        initView();
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setImageResource(R.drawable.overlay_play_button_large);
        this.setScaleType(ScaleType.CENTER_CROP);
        // In edit mode the player is never consulted, so the button starts visible.
        if( !isInEditMode() && DorbevanApp.getInstance().getPlayer().isPlaying() ) {
            setVisibility(View.GONE);
        }
        else {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        d.a.a_2.b( "adding PlayButton listener");
        if(!isInEditMode()) {
            DorbevanApp.getInstance().getPlayer().addListener(playerListener);
            // Visibility is read again here because the player may have changed state while no
            // listener was registered.
            setVisibility(DorbevanApp.getInstance().getPlayer().isPlaying() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        d.a.a_2.b( "removing PlayButton listener");
        if(!isInEditMode())
            DorbevanApp.getInstance().getPlayer().removeListener(playerListener);
    }

    /**
     * One instance is kept in a field so the object passed to removeListener is the same one given
     * to addListener.
     */
    final PlayerListener playerListener = new PlayerListener(DorbevanApp.getInstance()) {
        @Override
        public void onPlay(PlayerEvent event) {
            setVisibility(View.GONE);
        }

        @Override
        public void onPause(PlayerEvent event) {
            setVisibility(View.VISIBLE);
        }

        @Override
        public void onComplete(PlayerEvent event) {
            // Completion is handled like a pause, so the button comes back when playback ends.
            onPause(event);
        }
    };
}
