package com.dorbevan.util;

import android.text.SpannableStringBuilder;

import java.util.List;

public final class StringFactory {

    private StringFactory() {
    }

    /**
     * Appends the text with the span (usually a ClickableSpan) over exactly the appended part.
     */
    public static SpannableStringBuilder appendLink(SpannableStringBuilder builder, CharSequence text, Object span, int flags) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(span, start, builder.length(), flags);
        return builder;
    }

    /**
     * Joins the items as an English list: "a", "a and b", "a, b and c".
     */
    public static String delimitEnglish(List<String> items) {
        StringBuilder builder = new StringBuilder();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                builder.append(i == size - 1 ? " and " : ", ");
            }
            builder.append(items.get(i));
        }
        return builder.toString();
    }
}
