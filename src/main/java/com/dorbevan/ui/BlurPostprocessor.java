/*
 * A Fresco postprocessor that blurs each decoded bitmap with the given radius. It returns the
 * result in a bitmap allocated by the pipeline's factory, so the pipeline owns the memory of what
 * it gets back.
 */
package com.dorbevan.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorbevan.util.Blur;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {

    private final Context context;
    private final int blurRadius;

    public BlurPostprocessor(Context context, int blurRadius) {
        this.context = context;
        this.blurRadius = blurRadius;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        // The blur result is a separate bitmap, which is recycled in the finally block once its
        // pixels are copied.
        Bitmap blurBitmap = Blur.doBlur(context, sourceBitmap, blurRadius);

        CloseableReference<Bitmap> destBitmapRef =
                bitmapFactory.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight());
        try {
            Bitmap bmp = destBitmapRef.get();

            for (int x = 0; x < bmp.getWidth(); x++) {
                for (int y = 0; y < bmp.getHeight(); y++) {
                    bmp.setPixel(x, y, blurBitmap.getPixel(x, y));
                }
            }

            // The returned clone holds its own reference, so closing destBitmapRef below does not
            // free the bitmap handed to the caller.
            return CloseableReference.cloneOrNull(destBitmapRef);
        } finally {
            CloseableReference.closeSafely(destBitmapRef);
            blurBitmap.recycle();
        }
    }

    @Override
    public String getName() {
        return "blurPostprocessor";
    }
}
