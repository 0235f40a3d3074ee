/*
 * Null-safe equality helpers. stringEquals also treats null and the empty string as the same
 * value.
 */
package com.dorbevan.commons;

import android.support.annotation.Nullable;

public final class Objects {

    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        // Two nulls count as equal. A null on one side only gives false, and equals is never
        // called on null.
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Like {@link #equals(Object, Object)}, but treats null and "" as equal.
     */
    public static boolean stringEquals(Object a, Object b) {
        boolean areEqual = false;
        if (a == null) {
            if (b == null || "".equals(b))
                areEqual = true;
        } else {
            // Covers both mixed cases. For example, ("", null) gives true here, and (null, "") is
            // handled in the branch above.
            if ((b == null && "".equals(a)) || a.equals(b))
                areEqual = true;
        }
        return areEqual;
    }

}
