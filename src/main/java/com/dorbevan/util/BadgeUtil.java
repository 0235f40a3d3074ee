/*
 * Maps a badge type string to its background color, text color and label resources, and resolves
 * those ids through a Context into color ints or text. Each resolving method first calls its
 * matching resource lookup and treats 0 as the no-badge marker. A 0 id gives a 0 color or null
 * text, so callers can test the result before styling a badge.
 */
package com.dorbevan.util;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.dorbevan.R;

public final class BadgeUtil {
  /**
   * These values are matched exactly and case-sensitively by the switches below; any type string
   * without its own case falls to the default and yields 0.
   */
  public static final String STAFF = "staff";
  public static final String OFFICIAL = "official";
  public static final String PLUS = "plus";
  public static final String ARTIST = "artist";
  public static final String MUSIC_BLOG = "music_blog";
  public static final String LABEL = "label";
  public static final String COLLEGE_RADIO = "college_radio";
  public static final String VENUE = "venue";
  public static final String INVESTOR = "investor";
  public static final String BTRXZ = "btrxz";

  /** Get the resource for the background color  */
  @ColorRes
  public static int getBackgroundColorRes(String type) {
    // A switch on a String calls its hashCode, so a null type throws NullPointerException instead
    // of reaching the default; 0 is never a valid resource id, which makes it usable as the
    // not-found result.
    switch (type) {
      case STAFF:
        return  R.color.badge_staff_bg;

      case OFFICIAL:
        return R.color.badge_official_bg;

      case PLUS:
        return R.color.badge_plus_bg;

      case ARTIST:
        return R.color.badge_artist_bg;

      case MUSIC_BLOG:
        return R.color.badge_music_blog_bg;

      case LABEL:
        return R.color.badge_label_bg;

      case COLLEGE_RADIO:
        return R.color.badge_college_radio_bg;

      case VENUE:
        return R.color.badge_venue_bg;

      case INVESTOR:
        return R.color.badge_investor_bg;

      default:
        return 0;
    }
  }

  /** Get the background color */
  @ColorInt
  public static int getBackgroundColor(Context context, String type) {
    int colorRes = getBackgroundColorRes(type);
    // ContextCompat.getColor is skipped for 0 because 0 is no resource and would throw
    // Resources.NotFoundException; the returned 0 equals fully transparent black as a color int.
    return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : 0;
  }

  /** Get the resource for the text color  */
  @ColorRes
  public static int getTextColorRes(String type) {
    switch (type) {
      case STAFF:
        return R.color.badge_staff_fg;

      case OFFICIAL:
        return R.color.badge_official_fg;

      case PLUS:
        return R.color.badge_plus_fg;

      case ARTIST:
        return R.color.badge_artist_fg;

      case MUSIC_BLOG:
        return R.color.badge_music_blog_fg;

      case LABEL:
        return R.color.badge_label_fg;

      case COLLEGE_RADIO:
        return R.color.badge_college_radio_fg;

      case VENUE:
        return R.color.badge_venue_fg;

      case INVESTOR:
        return R.color.badge_investor_fg;

      default:
        return 0;
    }
  }

  /** Get the text color */
  @ColorInt
  public static int getTextColor(Context context, String type) {
    int colorRes = getTextColorRes(type);
    // Same guard as the background color: an unknown type yields 0 rather than a resource lookup.
    return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : 0;
  }

  /**
   * Label text resource for the badge, with the same cases as the color lookups and 0 for types
   * not listed.
   */
  @StringRes public static int getTextValueRes(String type) {
    switch (type) {
      case STAFF:
        return R.string.designation_staff;

      case OFFICIAL:
        return R.string.designation_official;

      case PLUS:
        return R.string.designation_plus;

      case ARTIST:
        return R.string.designation_artist;

      case MUSIC_BLOG:
        return R.string.designation_music_blog;

      case LABEL:
        return R.string.designation_label;

      case COLLEGE_RADIO:
        return R.string.designation_college_radio;

      case VENUE:
        return R.string.designation_venue;

      case INVESTOR:
        return R.string.designation_investor;

      default:
        return 0;
    }
  }

  public static String getTextValue(Context context, String type) {
    int res = getTextValueRes(type);
    // Unlike the color methods this returns null rather than 0 when there is no label, so an
    // unknown type such as "foo" yields null text.
    return res != 0 ? context.getResources().getString(res) : null;
  }


}
