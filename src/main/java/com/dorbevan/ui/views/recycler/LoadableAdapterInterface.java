/*
 * Loading flag that PageableRecyclerView requires of its adapter and toggles while scrolling.
 */
package com.dorbevan.ui.views.recycler;

public interface LoadableAdapterInterface {
    void setLoading(boolean loading);
    boolean isLoading();
}
