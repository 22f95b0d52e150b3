/*
 * Turns a decoded bitmap to match the orientation tag stored in its image file. The tag is read
 * with ExifInterface, mapped to a matrix of rotation and mirror steps, and applied in one
 * createBitmap call.
 */
package com.DrameRia.Helper.Rest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtil {

    /**
     * Passes straight to the path-only overload.
     */
    public static Bitmap rotateBitmap(Context context, String path, Bitmap bitmap) {
        return rotateBitmap(path, bitmap);
    }

    /**
     * Returns the bitmap turned upright by the file's EXIF orientation, or the same bitmap when the
     * file has none or cannot be read.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || path == null)
            return bitmap;
        int orientation;
        try {
            // A missing tag reads as ORIENTATION_NORMAL, which the default branch returns
            // unchanged.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // setRotate replaces the matrix and postScale applies after it, so transpose is a
                // quarter turn followed by a horizontal mirror; swapping the two calls gives a
                // different result.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Negative degrees turn the other way, as for ROTATE_270 below.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // NORMAL, UNDEFINED and any unknown value skip the copy.
            default:
                return bitmap;
        }
        // Makes a new bitmap whose width and height swap after a quarter turn: a 4000 by 3000
        // bitmap tagged ROTATE_90 comes back 3000 by 4000. The last argument turns on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
