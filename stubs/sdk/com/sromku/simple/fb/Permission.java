// Stand-in for Simple Facebook's com.sromku.simple.fb.Permission (simple-fb is not served): the
// Facebook permissions the app asks for, with their Graph API names.
package com.sromku.simple.fb;

public enum Permission {
    PUBLIC_PROFILE("public_profile"),
    EMAIL("email"),
    PUBLISH_ACTION("publish_actions");

    private final String mValue;

    Permission(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
