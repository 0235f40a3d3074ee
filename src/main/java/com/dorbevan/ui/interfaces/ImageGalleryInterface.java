/*
 * Shows or hides a gallery image and reports whether it is fullscreen.
 */
package com.dorbevan.ui.interfaces;

public interface ImageGalleryInterface
{

    public void showGalleryImage();

    public void hideGalleryImage();

    boolean isFullscreen();
}
