package com.dorbevan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Blurs bitmaps in Java with a box blur run three times over (close to a Gaussian blur). The
 * source bitmap is never changed; each call returns a new ARGB_8888 bitmap.
 */
public final class Blur {

    private static final int PASSES = 3;

    private Blur() {
    }

    public static Bitmap doBlur(Context context, Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        blurInPlace(bitmap, radius);
        return bitmap;
    }

    /**
     * Scales the source by the factor first (0.5 halves each side), which makes the blur both
     * cheaper and, relative to the image, wider.
     */
    public static Bitmap doBlur(Context context, Bitmap source, int radius, float scale) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = getResizedAlphaReadyBitmap(source, height, width);
        blurInPlace(bitmap, radius);
        return bitmap;
    }

    /**
     * A filtered copy of the source drawn at the given size, in ARGB_8888 so it keeps an alpha
     * channel whatever the source's config.
     */
    public static Bitmap getResizedAlphaReadyBitmap(Bitmap source, int height, int width) {
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(source, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }

    private static void blurInPlace(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * One box-blur pass along lines of the image. Each of the lineCount lines has length pixels,
     * step apart in the array; lines start lineStride apart. Pixels past the ends repeat the edge
     * pixel. Every channel, alpha included, is averaged over 2 * radius + 1 pixels.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lineCount, int radius, int step, int lineStride) {
        int window = 2 * radius + 1;
        int last = length - 1;
        for (int line = 0; line < lineCount; line++) {
            int base = line * lineStride;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, last) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[base + clamp(i - radius, last) * step];
                int entering = in[base + clamp(i + radius + 1, last) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int last) {
        return index < 0 ? 0 : (index > last ? last : index);
    }
}
