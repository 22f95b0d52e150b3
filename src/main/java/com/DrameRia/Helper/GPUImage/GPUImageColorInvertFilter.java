/*
 * Inverts red, green and blue: each channel becomes 255 minus itself, so red 200 gives 55, and
 * alpha is kept.
 */
package com.DrameRia.Helper.GPUImage;

import android.graphics.ColorMatrix;

public class GPUImageColorInvertFilter extends GPUImageFilter {
    public GPUImageColorInvertFilter() {
        super(new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));
    }
}
