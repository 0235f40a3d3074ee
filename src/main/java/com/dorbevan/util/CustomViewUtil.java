/*
 * Inflates a layout straight into a ViewGroup as its children and, in the binding variant, then
 * binds that ViewGroup's ButterKnife fields.
 */
package com.dorbevan.util;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public class CustomViewUtil {
  public static void inflateAndBindView(@NonNull ViewGroup viewGroup, @LayoutRes int layout) {
    inflateView(viewGroup, layout);
    // Binding must follow inflation so the annotated child views exist when ButterKnife looks them
    // up by id.
    ButterKnife.bind(viewGroup);
  }

  public static void inflateView(@NonNull ViewGroup viewGroup, @LayoutRes int layout) {
    LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
    layoutInflater.inflate(layout, viewGroup, true /* attachToRoot */);
  }
}
