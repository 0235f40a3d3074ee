/*
 * Horizontal bar of equally wide buttons, each a TextView with an icon above an optional label.
 * addButton only records specs; updateViews turns them into views by rebuilding every child.
 * Changes to the list, font, size or padding therefore appear only after the next updateViews,
 * which setShowText and selectButton call themselves. Each view is tagged with its button id,
 * which is how getButton and the selection logic find it.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.commons.ui.fonts.FontProvider.Font;
import com.dorbevan.util.Utils;

import java.util.ArrayList;

public class ButtonBarView extends LinearLayout {
    /**
     * Spec for one button. The views are rebuilt from these specs, so any state that must survive
     * a rebuild belongs here.
     */
    private class Button {
        boolean hasValue;
        int drawable;
        int selectedDrawable;
        int id;
        int value;
        String title;

        private Button(int drawable, int selectedDrawable, String title, int value, int id) {
            this.drawable = drawable;
            this.title = title;
            this.value = value;
            this.hasValue = true;
            this.id = id;
            // A selectedDrawable of zero or less falls back to the normal drawable, so the button
            // looks the same when selected. The shorter constructors pass -1 to get this fallback.
            if (selectedDrawable > 0) {
                this.selectedDrawable = selectedDrawable;
            } else {
                this.selectedDrawable = drawable;
            }
        }

        private Button(int drawable, int selectedDrawable, String title, int id) {
            this.drawable = drawable;
            this.title = title;
            // Without a value, the label is just the title, with no bold count in front.
            this.hasValue = false;
            this.id = id;
            if (selectedDrawable > 0) {
                this.selectedDrawable = selectedDrawable;
            } else {
                this.selectedDrawable = drawable;
            }
        }

        private Button(int drawable, String title,int value, int id) { this(drawable, -1, title, value, id); }

        private Button(int drawable, String title, int id) { this(drawable, -1, title, id); }

    }

    public static interface ButtonSelectedListener {
        public void onButtonSelected(int id);
    }

    /**
     * List order is the left-to-right order of the buttons.
     */
    private final ArrayList<Button> mButtonList = new ArrayList<>();

    private Font    mFont;
    private boolean mShowText;
    private int     mTextSize;
    private int     mDrawablePadding;
    /**
     * Starts at 0 because it has no initializer. Before any selectButton call, a button with id 0,
     * if there is one, is drawn selected. Only a negative id selects the first button.
     */
    private int     mSelectedButton;

    private int mButtonTextColorStates;

    private ButtonSelectedListener mButtonSelectedListener;

    private OnClickListener mTextViewClickListener;

    public ButtonBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Theme defaults apply when attributes are absent: text shown, size 10 and padding 10.
        // Both numbers are read as plain ints, later used as sp and dp.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonBarView, 0, 0);

        try {
            mShowText = a.getBoolean(R.styleable.ButtonBarView_showText, true);
            mTextSize = a.getInt(R.styleable.ButtonBarView_textSize, 10);
            mDrawablePadding = a.getInt(R.styleable.ButtonBarView_drawablePadding, 10);

        } finally {
            a.recycle();
        }

        mFont = FontProvider.Font.LIGHT;
        mButtonTextColorStates = R.drawable.button_bar_text_selector;
    }

    public boolean isShowText() {
        return mShowText;
    }

    public void setShowText(boolean showText) {
        this.mShowText = showText;
        updateViews();
    }

    /**
     * Returns null when the id is not in the list or updateViews has not yet built the views. The
     * boxed Integer tag set in updateViews is matched with equals.
     */
    public TextView getButton(int id) {
        for(Button current : mButtonList) {
            if (current.id == id) {
                return (TextView) findViewWithTag(id);
            }
        }
        return null;
    }

    public void addButton(int drawable, int selectedDrawable, String title, int value, int id) {
        mButtonList.add(new Button(drawable, selectedDrawable, title, value, id));
    }

    public void addButton(int drawable, String title, int value, int id) {
        mButtonList.add(new Button(drawable, title, value, id));
    }

    public void addButton(int drawable, int selectedDrawable, String title, int id) {
        mButtonList.add(new Button(drawable, selectedDrawable, title, id));
    }

    public void addButton(int drawable, String title, int id) {
        mButtonList.add(new Button(drawable, title, id));
    }


    public void removeButton(int id) {
        // The loop runs backwards so that removing by index does not skip the next element. Every
        // button with a matching id is removed. The views change only on the next updateViews.
        for (int i = mButtonList.size() - 1; i >= 0; i--) {
            if (mButtonList.get(i).id == id) {
                mButtonList.remove(i);
            }
        }
    }

    public void setFont(Font font) {
        mFont = font;
    }

    public void setTextSize(int size) {
        mTextSize = size;
    }

    public void updateViews() {
        // All children are dropped and recreated. Anything set directly on an old view is lost
        // unless it is also stored in the Button spec.
        removeAllViews();

        for (Button current: mButtonList) {
            TextView txtView = new TextView(getContext());

            if (isShowText()) {
                if (current.hasValue) {
                    // For example, value 12 with title "Likes" gives "12 Likes", with the span
                    // making only "12" (characters 0 to 2) bold.
                    StyleSpan bSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                    String liked = String.valueOf(current.value);
                    SpannableStringBuilder spanStr = new SpannableStringBuilder(liked);
                    spanStr.append(" ").append(current.title);
                    spanStr.setSpan(bSpan, 0, liked.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    txtView.setText(spanStr);
                } else {
                    txtView.setText(current.title);
                }
            } else {
                txtView.setText("");
            }

            // get(0) is reached only inside the loop, so the list is not empty at this point.
            if (mSelectedButton < 0 && current.id == mButtonList.get(0).id) {
                txtView.setSelected(true);
                txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), current.selectedDrawable), null, null);

            } else if (mSelectedButton >= 0 && mSelectedButton == current.id) {
                txtView.setSelected(true);
                txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), current.selectedDrawable), null, null);

            } else {
                txtView.setSelected(false);
                txtView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), current.drawable), null, null);
            }

            txtView.setCompoundDrawablePadding(Utils.dpToPx(mDrawablePadding));
            txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txtView.setTag(current.id);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            txtView.setSingleLine(true);
            txtView.setTextColor(ContextCompat.getColorStateList(getContext(), mButtonTextColorStates));
            txtView.setEllipsize(TextUtils.TruncateAt.END);

            FontProvider.setFont(mFont, txtView);

            if (mTextViewClickListener != null) {
                txtView.setOnClickListener(mTextViewClickListener);
            }

            // A width of 0 with weight 1 gives each button an equal share of the bar's width.
            addView(txtView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setButtonDrawable(int id, int drawable) {
        TextView btn = getButton(id);

        if (btn == null) {
            return;
        }

        btn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), drawable), null, null);

        // The spec is updated as well, so the new drawable survives the next rebuild. The method
        // does nothing when no view for the id exists.
        for (Button current: mButtonList) {
            if (current.id == id)
                current.drawable = drawable;
        }
    }

    /**
     * The listener fires after the redraw on every call, even when the id is already selected.
     */
    public void selectButton(int id) {
        mSelectedButton = id;
        updateViews();

        if (mButtonSelectedListener != null) {
            mButtonSelectedListener.onButtonSelected(id);
        }
    }

    public int getDrawablePadding() {
        return mDrawablePadding;
    }

    public void setDrawablePadding(int drawablePadding) {
        mDrawablePadding = drawablePadding;
    }

    public void setTextViewClickListener(OnClickListener clickListener) {
        mTextViewClickListener = clickListener;
    }

    public void setButtonTextColorStates(int buttonTextColorStates) {
        mButtonTextColorStates = buttonTextColorStates;
    }

    public void removeButtons() {
        mButtonList.clear();
    }

    public void setButtonSelectedListener(ButtonSelectedListener buttonSelectedListener) {
        mButtonSelectedListener = buttonSelectedListener;
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the bar has no buttons until they are added again and updateViews is
        // called.
        mButtonList.clear();
        mFont = null;
    }

}
