package com.dorbevan.model;

// class to handle api responses that send a String or String[] in a single field
public class StringOrArray {
    /**
     * Exactly one field is set per instance; a null argument to either constructor leaves both
     * null, so neither check holds.
     */
    private final String mStringValue;
    private final String[] mStringArrayValue;

    public StringOrArray(String stringValue) {
        mStringValue = stringValue;
        mStringArrayValue = null;
    }

    public StringOrArray(String[] stringArrayValue) {
        mStringArrayValue = stringArrayValue;
        mStringValue = null;
    }

    public final boolean isString() {
        return mStringValue != null;
    }

    public final boolean isStringArray() {
        return mStringArrayValue != null;
    }

    // return the typed value
    public final <T> T getValue() {
        // The caller chooses T, and the cast is unchecked, so a wrong T fails only where the
        // caller assigns the result. Returns null when both fields are null.
        return isString() ? (T) mStringValue : isStringArray() ? (T) mStringArrayValue : null;
    }

}
