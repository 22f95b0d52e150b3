/*
 * Greys colours by setting zero saturation on an identity matrix, so red, green and blue come out
 * equal.
 */
package com.DrameRia.Helper.GPUImage;

import android.graphics.ColorMatrix;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
    public GPUImageGrayscaleFilter() {
        super(new ColorMatrix());
        colorMatrix.setSaturation(0);
    }
}
