package com.dorbevan.coms;

/**
 * Imgix get image definitions
 */
public class Imgix {

    /**
     * Lets image code ask a model for its imgix URL, crop size and whether the image animates.
     */
    public interface UrlProvider {
        String getImgixUrl();

        int getCroppedImgixSize();

        boolean isImageAnimated();
    }
}
