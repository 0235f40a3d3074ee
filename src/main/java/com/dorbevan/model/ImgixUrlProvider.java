/*
 * Contract for objects that expose a cropped URL, its integer size, and whether it is animated.
 */
package com.dorbevan.model;

public interface ImgixUrlProvider {
    public String getCroppedImgixUrl();

    public int getCroppedImgixSize();

    public boolean isAnimated();
}
