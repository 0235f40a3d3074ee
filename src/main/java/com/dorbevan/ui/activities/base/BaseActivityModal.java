package com.dorbevan.ui.activities.base;

import com.dorbevan.R;

/**
 * Slides screens up when they start and down when they pause.
 */
public class BaseActivityModal extends BaseActivityWithActionbar {
    // animate the screen modally when the screen starts up
    @Override
    public void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.push_up_in, R.anim.activity_hold_in);
    }

    // animate the screen modally when the screen is dismissed
    @Override
    public void onPause() {
        super.onPause();
        // This runs on every pause, so the slide-down also plays when another screen opens on top.
        overridePendingTransition(R.anim.activity_hold_out, R.anim.push_down_out);
    }
}
