/*
 * Holds the colour matrix that GPUImage draws with. The public constructor leaves it null, which
 * GPUImage treats as no filter, while subclasses pass their own matrix.
 */
package com.DrameRia.Helper.GPUImage;

import android.graphics.ColorMatrix;

/**
 * The plain filter: it leaves the picture as it is. Its subclasses give a colour matrix that
 * GPUImage applies on the CPU.
 */
public class GPUImageFilter {
    protected ColorMatrix colorMatrix;

    public GPUImageFilter() {
    }

    protected GPUImageFilter(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
