package com.dorbevan.util;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Some HTC Sense keyboards change a single-line field's text without the field redrawing, so the
 * typed characters only appear later. On HTC devices this watcher redraws the field after every
 * change; elsewhere it does nothing.
 */
public class HTCEditTextFix implements TextWatcher {

    private static final boolean IS_HTC = "HTC".equalsIgnoreCase(Build.MANUFACTURER);

    private final EditText mEditText;

    public HTCEditTextFix(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (IS_HTC) {
            mEditText.requestLayout();
            mEditText.invalidate();
        }
    }
}
