package com.dorbevan.util;

import android.content.Context;

import com.dorbevan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Months;

public final class DateUtil {
  private DateUtil() {  /* private constructor */ }

  private static final String SPACE_GMT = " GMT";
  private static final String Z = "Z";
  private static final String ZERO_PREFIX = "+00:00";

  /**
   * SimpleDateFormat keeps mutable parse state, so the methods that use this shared instance are
   * synchronized: responses are parsed on several threads at once. Its month and day names follow
   * the default locale.
   */
  private final static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mm:ss z");

  /**
   * String resources for one and for several of a unit, abbreviated and full, plus the unit length
   * in milliseconds. The plural strings take the count as a format argument.
   */
  private static class Conversion {
    private Conversion(int oneUnitAbbreviated, int manyUnitsAbbreviated, int oneUnitFull,
                       int manyUnitsFull, long millis) {
      this.oneUnitAbbreviated = oneUnitAbbreviated;
      this.manyUnitsAbbreviated = manyUnitsAbbreviated;
      this.oneUnitFull = oneUnitFull;
      this.manyUnitsFull = manyUnitsFull;
      this.millis = millis;
    }

    int oneUnitAbbreviated;
    int manyUnitsAbbreviated;
    int oneUnitFull;
    int manyUnitsFull;
    long millis;
  }

  // Order here matters: largest unit first
  private static final Conversion[] conversions = {
      new Conversion(R.string.one_year_abbreviated, R.string.many_years_abbreviated,
          R.string.one_year_full, R.string.many_years_full,
          31518720000L), // 12 months of 30.4 days, approximate
      new Conversion(R.string.one_month_abbreviated, R.string.many_months_abbreviated,
          R.string.one_month_full, R.string.many_months_full,
          2626560000L), // 30.4 days, approximate
      new Conversion(R.string.one_day_abbreviated, R.string.many_days_abbreviated,
          R.string.one_day_full, R.string.many_days_full, 24 * 60 * 60 * 1000L),
      new Conversion(R.string.one_hour_abbreviated, R.string.many_hours_abbreviated,
          R.string.one_hour_full, R.string.many_hours_full, 60 * 60 * 1000L),
      new Conversion(R.string.one_minute_abbreviated, R.string.many_minutes_abbreviated,
          R.string.one_minute_full, R.string.many_minutes_full, 60 * 1000L)};

  /**
   * The method computes the date difference from now(date2 here) to custom date(date 1 here)
   * to a human readable representation such as "2 hours ago" "2 months ago
   * "2 years ago".
   * @param date_1 Date to calculate
   * @param date_2 Base of calculation
   * @return String human readable time distance.
   */
  public static String timeAgoAbbreviated(Date date_1, Date date_2, Context context) {
    // Unlike the other public overloads, this one has no null check. Null dates give "" here, not
    // null.
    return timeAgo(date_1, date_2, true, context);
  }

  /**
   * The method computes the date difference from now(date2 here) to custom date(date 1 here)
   * to a human readable representation such as "2 hours ago" "2 months ago" "2 years ago".
   * @param date_1 Date to calculate
   * @param date_2 Base of calculation
   * @param context Context used for displaying
   * @return String human readable time distance.
   */
  public static String timeAgo(Date date_1, Date date_2, Context context) {
    if (date_1 != null && date_2 != null && context != null) {
      return timeAgo(date_1, date_2, false, context);
    }
    return null;
  }

  /**
   * The method computes the date difference from now(date2 here) to custom date(date 1 here)
   * to a human readable representation such as "2 hours ago" "2 months ago" "2 years ago".
   * @param date_String_1 Date string to calculate
   * @param date_2 Base of calculation
   * @param context Context used for displaying
   * @return String human readable time distance.
   */
  public static String timeAgo(String date_String_1, Date date_2, Context context) {
    if (date_String_1 != null && date_2 != null && context != null) {
      // An unparsable string makes parse return null, so the result is "" rather than null.
      return timeAgo(parse(date_String_1), date_2, false, context);
    }
    return null;
  }

  private static String timeAgo(Date date_1, Date date_2, boolean abbreviated, Context context) {
    if (date_1 != null && date_2 != null) {
      // The absolute value makes a date in the future read the same as one equally far in the
      // past.
      long difference = Math.abs(date_2.getTime() - date_1.getTime());

      // Returns at the first unit whose whole count is at least 1, which is why conversions runs
      // largest first. For example, 90 minutes (5,400,000 ms) gives day factor 0, then hour factor
      // 1, so the result is the one-hour string.
      for (Conversion conversion : conversions) {
        // Integer division truncates, so 1 h 59 min still counts as one hour.
        int factor = (int) (difference / conversion.millis);
        if (factor == 1) {
          int resId = abbreviated ? conversion.oneUnitAbbreviated : conversion.oneUnitFull;
          return context.getString(resId);
        } else if (factor > 1) {
          int resId = abbreviated ? conversion.manyUnitsAbbreviated : conversion.manyUnitsFull;
          return context.getString(resId, String.valueOf(factor));
        }
      }
      // Reached only when the gap is under one minute.
      return context.getString(R.string.just_now);
    }
    return "";
  }

  /**
   * Rewrites "+00:00" and "Z" to " GMT" so the pattern's z can read the zone. Any other offset,
   * such as "-05:00", fails to parse and gives null. A null raw throws NullPointerException.
   */
  public static synchronized String mixDateFormat(String raw) {
    try {
      String dateString = raw.replace(ZERO_PREFIX, SPACE_GMT);
      dateString = dateString.replace(Z, SPACE_GMT);
      Date date = SIMPLE_DATE_FORMAT.parse(dateString);

      SimpleDateFormat targetFormat = new SimpleDateFormat("MMMM dd, yyyy");
      return targetFormat.format(date);
    } catch (ParseException e) {
    }
    return null;

  }

  /**
   * Null or empty input gives null without an exception. Input goes through the same zone
   * rewriting as mixDateFormat.
   */
  public static synchronized Date parse(String raw) {
    try {
      if (!StringUtil.isNullOrEmpty(raw)) {
        String dateStr = raw.replace(ZERO_PREFIX, SPACE_GMT);
        dateStr = dateStr.replace(Z, SPACE_GMT);
        return SIMPLE_DATE_FORMAT.parse(dateStr);
      }
    } catch (ParseException e) {
    }
    return null;
  }

  public static int monthsBetweenNowAnd(String date) {
    // Joda parses the ISO string directly, without the GMT rewriting. A bad string throws
    // IllegalArgumentException. Only whole months are counted.
    return Months.monthsBetween(DateTime.parse(date), new DateTime()).getMonths();
  }

  public static synchronized String mixDateShortFormat(String raw) {
    try {
      String dateString = raw.replace(ZERO_PREFIX, SPACE_GMT);
      dateString = dateString.replace(Z, SPACE_GMT);
      Date date = SIMPLE_DATE_FORMAT.parse(dateString);

      SimpleDateFormat sdf = new SimpleDateFormat("d");
      String day = sdf.format(date);

      // Days ending in 1, 2 or 3 get st, nd or rd, except 11, 12 and 13, which take th. So 21
      // gives 21st and 12 gives 12th.
      if (day.endsWith("1") && !day.endsWith("11"))
        sdf = new SimpleDateFormat("d'st' MMM, yyyy");
      else if (day.endsWith("2") && !day.endsWith("12"))
        sdf = new SimpleDateFormat("d'nd' MMM, yyyy");
      else if (day.endsWith("3") && !day.endsWith("13"))
        sdf = new SimpleDateFormat("d'rd' MMM, yyyy");
      else
        sdf = new SimpleDateFormat("d'th' MMM, yyyy");

      return sdf.format(date);
    } catch (ParseException e) {
    }
    return null;

  }
}
