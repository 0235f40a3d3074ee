/*
 * Small string helpers: joining items with a separator, a null-or-empty test, and reading a whole
 * asset file into a String.
 */
package com.dorbevan.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The items' strings with the separator between them; an empty collection gives "".
     */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        // The separator goes before every item but the first: ["a", "b", "c"] with ", " gives "a,
        // b, c".
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                builder.append(separator);
            }
            builder.append(item);
            first = false;
        }
        return builder.toString();
    }

    public static boolean isNullOrEmpty(String value) {
        // A string of spaces counts as not empty here.
        return value == null || value.length() == 0;
    }

    /**
     * The whole asset read as UTF-8, or null when it cannot be read.
     */
    public static String loadStringFromAsset(String fileName, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decodes once after all bytes are read, so a multi-byte character split across two
            // 4096-byte reads still decodes whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Timber.e(e, "Could not read asset %s", fileName);
            return null;
        } finally {
            // Closes the stream on success and failure alike; a failure to close is ignored, since
            // the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
