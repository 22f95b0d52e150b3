/*
 * GLSurfaceView that can be pinned to a fixed size: when mForceSize is set, measuring uses its
 * width and height with EXACTLY and ignores the parent's specs; otherwise normal measuring
 * applies.
 */
package com.DrameRia.Helper.Rest;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.DrameRia.Helper.GPUImage.GPUImageView;

public class GPUImageGLSurfaceView extends GLSurfaceView {

    public GPUImageGLSurfaceView(Context context) {
        super(context);
    }

    public GPUImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Package-private and null by default, which means no forced size.
     */
    GPUImageView.Size mForceSize = null;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mForceSize != null) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(mForceSize.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mForceSize.height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
