/*
 * Registers itself as DrameRia's erase-background activity before the eraser editor's setup runs,
 * so that setup can already reach it.
 */
package com.DrameRia;

import android.os.Bundle;

import com.DrameRia.Helper.MainHelper.DrameRia;

/**
 * The eraser editor reached from the photo gallery (BgdEraserGallery).
 */
public class BgEraserActivity extends EraseEditorActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DrameRia.getInstance().mEraseBackgroundActivity = this;
        super.onCreate(savedInstanceState);
    }
}
