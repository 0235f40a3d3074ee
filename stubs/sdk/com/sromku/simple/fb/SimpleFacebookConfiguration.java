// Stand-in for Simple Facebook's com.sromku.simple.fb.SimpleFacebookConfiguration (not served): the
// app id, namespace and permissions a login would ask for.
package com.sromku.simple.fb;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stores the builder's values but never returns them, unlike Simple Facebook's class, which has
 * getters such as getAppId.
 */
public class SimpleFacebookConfiguration {
    private final String mAppId;
    private final String mNamespace;
    private final List<Permission> mPermissions;

    private SimpleFacebookConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mNamespace = builder.mNamespace;
        mPermissions = Collections.unmodifiableList(Arrays.asList(builder.mPermissions));
    }

    public static class Builder {
        private String mAppId;
        private String mNamespace;
        private Permission[] mPermissions = new Permission[0];

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            mNamespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            mPermissions = permissions.clone();
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
