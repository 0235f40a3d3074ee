// Stand-in for Simple Facebook's com.sromku.simple.fb.listeners.OnLogoutListener (not served).
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();
}
