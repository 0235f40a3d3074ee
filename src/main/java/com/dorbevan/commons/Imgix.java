/*
 * Declares the image facts a subclass must report (animation flag, width and height). It also
 * declares the UrlProvider contract for objects that can supply an Imgix URL and a cropped size.
 */
package com.dorbevan.commons;

/**
 * Imgix get image definitions
 */
public abstract class Imgix {

    public abstract boolean getIsAnimated();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * hasImgixUrl lets callers check whether getImgixUrl is usable before they request it.
     */
    public interface UrlProvider {
        String getImgixUrl();

        int getCroppedImgixSize();

        boolean isImageAnimated();

        boolean hasImgixUrl();
    }
}
