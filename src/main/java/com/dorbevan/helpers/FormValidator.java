package com.dorbevan.helpers;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks for the login, signup and password forms. Password lengths are counted without
 * surrounding whitespace, as the forms send the trimmed password.
 */
public class FormValidator {

    public static final int PASSWORD_MIN_LENGTH = 4;
    public static final int PASSWORD_MAX_LENGTH = 40;

    public boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isPasswordLongEnough(CharSequence password) {
        return password != null && TextUtils.getTrimmedLength(password) >= PASSWORD_MIN_LENGTH;
    }

    public boolean isPasswordShortEnough(CharSequence password) {
        return password == null || TextUtils.getTrimmedLength(password) <= PASSWORD_MAX_LENGTH;
    }
}
