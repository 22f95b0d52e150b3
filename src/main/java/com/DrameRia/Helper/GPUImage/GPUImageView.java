/*
 * Only holds a width and height pair, in Size.
 */
package com.DrameRia.Helper.GPUImage;

public class GPUImageView {
    public static class Size {
        public int width;
        public int height;
    }
}
