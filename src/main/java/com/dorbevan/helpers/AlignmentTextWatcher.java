package com.dorbevan.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;

/**
 * Keeps the field's own gravity (e.g. a centred hint) while it is empty and aligns typed text to
 * the start, so the text does not shift sideways with every character.
 */
public class AlignmentTextWatcher implements TextWatcher {

    private final EditText mEditText;
    private final int mEmptyGravity;

    public AlignmentTextWatcher(EditText editText) {
        mEditText = editText;
        mEmptyGravity = editText.getGravity();
        align(editText.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        align(s);
    }

    private void align(CharSequence text) {
        int gravity = text == null || text.length() == 0
                ? mEmptyGravity
                : Gravity.START | (mEmptyGravity & Gravity.VERTICAL_GRAVITY_MASK);
        if (mEditText.getGravity() != gravity) {
            mEditText.setGravity(gravity);
        }
    }
}
