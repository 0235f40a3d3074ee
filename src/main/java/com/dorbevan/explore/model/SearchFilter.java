package com.dorbevan.explore.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter built from free text. It keeps Object equality, so removing it from a filter list only
 * matches the same instance.
 */
public class SearchFilter implements Filter {
    /**
     * The search value to filter with.
     */
    private final String filterText;

    public SearchFilter(String filterText) {
        this.filterText = filterText;
    }

    @Override
    public String getFilterValue() {
        return filterText;
    }

    @Override
    public String toString() {
        return filterText;
    }

    /**
     * Create a List of {@link Filter}s from a List of plain text values.
     *
     * @param list   The list of values to make into a list of SearchFilters.
     * @return          A List of Filters containing SearchFilters of the text values.
     */
    public static List<Filter> listFromStringList(List<String> list) {
        // Always returns a new list, which is empty when every input is skipped. A null input list
        // throws.
        List<Filter> filterList = new ArrayList<>();

        for (String filterText: list) {
            // Null and empty entries are skipped; the rest are trimmed before they are wrapped.
            if (!TextUtils.isEmpty(filterText))
                filterList.add(new SearchFilter(filterText.trim()));
        }

        return filterList;
    }
}
