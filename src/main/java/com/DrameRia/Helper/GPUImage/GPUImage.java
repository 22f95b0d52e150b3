/*
 * Draws a bitmap through a colour matrix on a Canvas. setImage and setFilter store state that
 * getBitmapWithFilterApplied reads on every call, so one image can be rendered several ways by
 * swapping the filter between calls.
 */
package com.DrameRia.Helper.GPUImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Applies a filter to an image. OpenGL is not used: the filter's colour matrix is drawn on a
 * Canvas.
 */
public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * A new bitmap of the image through the filter, or null when there is no image.
     */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null)
            return null;
        // The result is a fresh bitmap of the same size, and the source image is left untouched.
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // A null filter, or one with no matrix such as the plain GPUImageFilter, draws an
        // unchanged copy.
        if (filter != null && filter.getColorMatrix() != null)
            paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }
}
