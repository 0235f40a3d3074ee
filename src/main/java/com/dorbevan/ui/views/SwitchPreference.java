package com.dorbevan.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * A switch preference whose row and switch do different things: tapping the row reports
 * onPrefrenceClick (e.g. to open a detail screen) without toggling, while the switch itself can be
 * flipped, which stores the value and reports onCheckedChanged. Without a listener the row toggles
 * as usual.
 */
public class SwitchPreference extends android.preference.SwitchPreference {

    public interface SwitchPreferenceListener {
        void onCheckedChanged(boolean isChecked);

        void onPrefrenceClick();
    }

    private SwitchPreferenceListener mSwitchListener;

    public SwitchPreference(Context context) {
        super(context);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSwitchListener(SwitchPreferenceListener switchListener) {
        mSwitchListener = switchListener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        CompoundButton switchView = findSwitch(view.findViewById(android.R.id.widget_frame));
        if (switchView == null) {
            return;
        }
        switchView.setClickable(true);
        switchView.setFocusable(false);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Binding sets the switch to the stored value; only a real flip gets through.
                if (isChecked == SwitchPreference.this.isChecked()) {
                    return;
                }
                if (!callChangeListener(isChecked)) {
                    buttonView.setChecked(!isChecked);
                    return;
                }
                SwitchPreference.this.setChecked(isChecked);
                if (mSwitchListener != null) {
                    mSwitchListener.onCheckedChanged(isChecked);
                }
            }
        });
    }

    @Override
    protected void onClick() {
        if (mSwitchListener != null) {
            mSwitchListener.onPrefrenceClick();
        } else {
            super.onClick();
        }
    }

    private static CompoundButton findSwitch(View view) {
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CompoundButton found = findSwitch(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
