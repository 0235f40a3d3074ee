package com.dorbevan.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.io.Serializable;

/**
 * Immutable once built, and forceStatic returns a modified copy. Width and height are always
 * equal, since Builder sets both from one requested size.
 */
public final class Imgix extends com.dorbevan.commons.Imgix implements Serializable {
  private static final long serialVersionUID = 6673990940727419315L;
  // Define preferredSizes array
  public final static int _56 = 56;
  public final static int _100 = 100;
  public final static int _150 = 150;
  public final static int _200 = 200;
  public final static int _320 = 320;
  public final static int _400 = 400;
  public final static int _640 = 640;
  public final static int _750 = 750;
  public final static int _960 = 960;
  public final static int _1024 = 1024;
  public final static int _1280 = 1280;
  public final static int _1536 = 1536;
  public final static int _2048 = 2048;

  /**
   * Must stay ascending. getPreferredSize reads the first and last entries as the bounds and picks
   * the first entry that is at least the pixel size.
   */
  public final static int[] PREFERRED_SIZES = { _56, _100, _150, _200, _320, _400, _640, _750, _960,
    _1024, _1280, _1536, _2048 };

  private final String url;
  private final boolean isAnimated;
  private final boolean forceStatic;
  private final int width;
  private final int height;
  private final int maxSize;

  private Imgix(String url, boolean isAnimated, boolean forceStatic, int width, int height,
                int maxSize) {
    this.url = url;
    this.isAnimated = isAnimated;
    this.forceStatic = forceStatic;
    this.width = width;
    this.height = height;
    this.maxSize = maxSize;
  }

  private Imgix(Builder builder) {
    this.url = builder.url;
    this.isAnimated = builder.isAnimated;
    this.forceStatic = builder.forceStatic;
    this.width = builder.width();
    this.height = builder.height();
    this.maxSize = builder.maxSize;
  }

  @Override public boolean getIsAnimated() {
    return isAnimated;
  }

  @Override public int getWidth() {
    return width;
  }

  @Override public int getHeight() {
    return height;
  }

  @Override
  public String toString() {

    StringBuilder builder = new StringBuilder();
    builder.append(url);

    int width = this.width;
    int height = this.height;
    // When either side was clipped to maxSize, no w or h is added. For example, with maxSize 500,
    // a 640 bucket becomes 500 and the size parameters are left out.
    if (width != this.maxSize && height != this.maxSize) {
      appendQueryStringPart(builder, String.format("w=%d", width));
      appendQueryStringPart(builder, String.format("h=%d", height));
    }

    // The jpg format is requested only when the source is animated and a static image was asked
    // for.
    if (forceStatic && isAnimated) {
      appendQueryStringPart(builder, "fm=jpg");
    }

    return builder.toString();
  }

  /**
   * Create a new Imgix URL which will explicitly be static
   */
  public Imgix forceStatic() {
    return new Imgix(this.url, this.isAnimated, true, this.width, this.height, this.maxSize);
  }

  private static void appendQueryStringPart(StringBuilder builder, String part) {
    // Adds an '&' separator unless the URL already ends with '?' or '&'.
    char previous = builder.charAt(builder.length() - 1);
    if (previous != '&' && previous != '?') {
      builder.append('&');
    }
    builder.append(part);
  }

  /**
   * If the display metrics can't be read, null metrics give density 1 and no screen-size cap.
   */
  public static Imgix build(Context context, UrlProvider urlProvider, int requestedSize) {

    DisplayMetrics metrics = null;
    try {
      metrics = context.getResources().getDisplayMetrics();
    } catch (RuntimeException e) {
      ;
    }
    return build(urlProvider, requestedSize, metrics);
  }

  /**
   * Returns null instead of throwing, also when build() rejects a missing url or a zero size.
   */
  public static Imgix build(UrlProvider urlProvider, int requestedSize, DisplayMetrics metrics) {
    try {
      return builder(metrics).url(urlProvider.getImgixUrl())
          .animated(urlProvider.isImageAnimated())
          .maxSize(urlProvider.getCroppedImgixSize())
          .requestedSize(requestedSize)
          .build();
    } catch (RuntimeException e) {
      ;
    }
    return null;
  }

  /**
   * Constructor for an Imgix URL
   * @return new Builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Constructor for an Imgix URL
   * @param context
   * @return new Builder
   */
  public static Builder builder(@NonNull Context context) {
    return new Builder(context.getResources().getDisplayMetrics());
  }

  /**
   * Constructor for an Imgix URL
   * @param metrics
   * @return new Builder
   */
  public static Builder builder(DisplayMetrics metrics) {
    return new Builder(metrics);
  }

  public static class Builder {
    /**
     * No cap until display metrics or maxSize() lower it.
     */
    private int maxSize = Integer.MAX_VALUE;
    private String url;
    private boolean isAnimated;
    private float density = 1;

    private boolean forceStatic = false;
    private int requestedWidth;
    private int requestedHeight;
    private int preferredWidth;
    private int preferredHeight;

    private Builder() {
      // Density 1 and no size limit
    }

    private Builder(DisplayMetrics metrics) {
      if (metrics != null) {
        // Set density and maxSize. The maxSize will be the largest side of the screen
        this.density = metrics.density;
        // Caps images at the longest screen side. A 1080x1920 screen gives 1920.
        this.maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
      }
    }

    private int width() {
      // Return the smaller of maxSize and preferredWidth
      return Math.min(maxSize, preferredWidth);
    }

    private int height() {
      // Return the smaller of maxSize and preferredHeight
      return Math.min(maxSize, preferredHeight);
    }


    private int preferredWidth() {
      // The requested size is in dp and is converted to pixels before bucketing. 100 at density
      // 1.5 gives 150, and at density 2 gives 200.
      return getPreferredSize(requestedWidth * density);
    }


    private int preferredHeight() {
      return getPreferredSize(requestedHeight * density);
    }


    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder animated(boolean isAnimated) {
      this.isAnimated = isAnimated;
      return this;
    }

    public Builder requestedSize(int size) {
      this.requestedWidth = this.requestedHeight = size;
      return this;
    }

    public Builder maxSize(int maxSize) {
      // The cap can only be lowered; zero, negative or larger values are ignored.
      if (maxSize > 0 && maxSize < this.maxSize) {
        this.maxSize = maxSize;
      }
      return this;
    }

    public Builder forceStatic(boolean isStatic) {
      this.forceStatic = isStatic;
      return this;
    }

    /**
     * Create an Imgix instance.
     */
    public Imgix build() {

      if (url == null) {
        throw new IllegalStateException("Imgix.Builder: You need to call url()");
      }
      // Only zero is rejected. A negative size passes and maps to the smallest bucket, 56.
      if (requestedWidth == 0 || requestedHeight == 0) {
        throw new IllegalStateException("Imgix.Builder: You need to call requestedSize()");
      }

      // Computed at build time, so density and requested size may be set in any order.
      preferredWidth = preferredWidth();
      preferredHeight = preferredHeight();

      return new Imgix(this);
    }

    /**
     * Get the smallest preferred size that fits the given pixel size,
     * according to {@link Imgix#PREFERRED_SIZES}
     */
    private static int getPreferredSize(float pixels) {

      // Get array length
      int length = PREFERRED_SIZES.length;

      // Get smallest and biggest preferred size
      int minSize = PREFERRED_SIZES[0];
      int maxSize = PREFERRED_SIZES[length - 1];

      // If chosen size is smaller than smallest size, return smallest
      if (pixels < minSize) {
        return minSize;
      }

      // If chosen size is bigger than biggest size, return biggest
      if (pixels > maxSize) {
        return maxSize;
      }

      // List each size from smallest to biggest and take the first one that is big enough
      int preferred = maxSize;
      for (int current : PREFERRED_SIZES) {
        if (pixels <= current) {
          preferred = current;
          break;
        }
      }
      return preferred;
    }
  }

}
