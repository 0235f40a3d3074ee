/*
 * Forwards each of the four login callbacks to whichever listener was last passed to
 * setOnLoginListener. While none is set, each callback is silently dropped, so the receiver can be
 * changed or cleared after the delegate has been handed out.
 */
package com.dorbevan.ui.fragments.onboarding;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.List;

public class OnLoginListenerDelegate implements OnLoginListener {


    /**
     * Null until set, and it can be set back to null to stop forwarding.
     */
    private OnLoginListener mOnLoginListener;

    public void setOnLoginListener(final OnLoginListener onLoginListener) {
        mOnLoginListener = onLoginListener;
    }

    @Override
    public void onLogin(final String accessToken, final List<Permission> acceptedPermissions, final List<Permission> declinedPermissions) {
        if (mOnLoginListener != null) mOnLoginListener.onLogin(accessToken, acceptedPermissions, declinedPermissions);
    }

    @Override
    public void onCancel() {
        if (mOnLoginListener != null) mOnLoginListener.onCancel();
    }

    @Override
    public void onException(final Throwable throwable) {
        if (mOnLoginListener != null) mOnLoginListener.onException(throwable);
    }

    @Override
    public void onFail(final String reason) {
        if (mOnLoginListener != null) mOnLoginListener.onFail(reason);
    }


}
