/*
 * A small badge view that inflates its own layout and styles one TextView from a designation
 * string. The designation can come from the first attribute of the BadgeView styleable in XML or
 * from setDesignation. BadgeUtil maps the designation to a background color, a text color and a
 * label.
 */
package com.dorbevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorbevan.R;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.util.BadgeUtil;

public class BadgeView extends FrameLayout {
    @BindView(R.id.badge_text)
    TextView badgeText;

    /**
     * Every constructor calls init, so the layout is inflated and badgeText is bound however the
     * view is created.
     */
    public BadgeView(Context context) {
        super(context);
        init(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates into this view with attach set to true, so the badge layout becomes this
        // FrameLayout's child before ButterKnife looks up badge_text.
        LayoutInflater.from(getContext()).inflate(R.layout.badge_view, this, true);
        ButterKnife.bind(this);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BadgeView, 0, 0);

            try {
                String type = a.getString(0);
                setDesignation(type);
            } finally {
                a.recycle();
            }

        }
    }

    public void setDesignation(String designation) {
        // A null designation, such as a missing XML attribute, leaves the badge's current look
        // unchanged.
        if (designation == null) return;
        int bgColor = BadgeUtil.getBackgroundColor(getContext(), designation);
        int txtColor = BadgeUtil.getTextColor(getContext(), designation);
        String text = BadgeUtil.getTextValue(getContext(), designation);

        badgeText.setBackgroundColor(bgColor);
        badgeText.setTextColor(txtColor);
        badgeText.setText(text);
        FontProvider.setFont(FontProvider.Font.SEMIBOLDITALIC, badgeText);

    }
}
