/*
 * Picks filter layouts and pressed backgrounds by category name, matched case-insensitively. Only
 * "genre" gets its own layout and drawable; null, blank and unknown names fall back to the theme
 * versions.
 */
package com.dorbevan.util;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevan.R;

public final class InflateUtils {
  private InflateUtils() {
  }

  public static TextView inflateFilter(LayoutInflater inflater, String category, ViewGroup container) {
    TextView filter;

    if (category == null){
       // Every branch inflates with attachToRoot false: container only supplies layout params, and
       // the caller must add the returned TextView itself.
       filter = (TextView) inflater.inflate(R.layout.filter_layout_theme, container, false);
    }
    else if ("genre".equalsIgnoreCase(category)) {
      filter = (TextView) inflater.inflate(R.layout.filter_layout_genre, container, false);
    }
    else if ("theme".equalsIgnoreCase(category)) {
      filter = (TextView) inflater.inflate(R.layout.filter_layout_theme, container, false);
    }
    else {
      filter = (TextView) inflater.inflate(R.layout.filter_layout_theme, container, false);
    }
    return filter;
  }

  public static int backgroundByCategoryName(String categoryName) {
    int backGroundDrawable;
    // A blank name such as "  " trims to empty and gets the theme drawable, as do null and unknown
    // names.
    if (categoryName != null && categoryName.trim().length() != 0) {
      if ("genre".equalsIgnoreCase(categoryName)) {
        backGroundDrawable = R.drawable.explore_genre_pressed;
      }
      else if ("theme".equalsIgnoreCase(categoryName)) {
        backGroundDrawable = R.drawable.explore_theme_pressed;
      } else {
        backGroundDrawable = R.drawable.explore_theme_pressed;
      }
    } else {
      backGroundDrawable = R.drawable.explore_theme_pressed;
    }
    return backGroundDrawable;
  }
}
