/*
 * Extends the editor with an eraser. After the editor's own setup, it shows the edit button and
 * builds the container background and the masked layer from the paths in the all_path extra. The
 * edit button opens the eraser gallery for a result, and on success the layers are rebuilt from
 * DrameRia.allPaths.
 */
package com.DrameRia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.DrameRia.CustomComp.CustomDialog;
import com.DrameRia.CustomComp.Gallery.NewGalleryEraserActivity;
import com.DrameRia.Helper.Eraser.EraserController;
import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Helper.Rest.ExifUtil;
import com.DrameRia.Helper.Rest.ImageHelper;

/**
 * The editor with an eraser: a background layer and a masked layer over it that the erase tool
 * clears. The edit button picks a new masked layer in the second gallery.
 */
public class EraseEditorActivity extends EditorActivity {
    static final int EDIT_REQUEST_CODE = 321;
    /**
     * The bound passed to the sampled decoder for both sides of a loaded picture.
     */
    static final int MAX_SIDE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View edit = findViewById(R.id.editButton);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised while the gallery is open for editing, and lowered in onActivityResult
                // whatever the result.
                EraserController.CLICKED_ON_EDIT = true;
                Intent intent = new Intent(EraseEditorActivity.this, NewGalleryEraserActivity.class);
                intent.putExtra("startNewActivity", false);
                startActivityForResult(intent, EDIT_REQUEST_CODE);
            }
        });
        // Runs after super.onCreate, so it overrides the background colour the editor set there.
        buildLayers(getIntent().getStringArrayExtra("all_path"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_REQUEST_CODE) {
            // Cleared on cancel too, but only RESULT_OK rebuilds the layers.
            EraserController.CLICKED_ON_EDIT = false;
            if (resultCode == RESULT_OK)
                buildLayers(DrameRia.allPaths);
        }
    }

    /**
     * The background is the first path (none in scratch mode), else the colour
     * DrameRia.CURRENT_BACKGROUND. The masked layer follows EraserController.CURRENT_BGD_SELECTED.
     */
    void buildLayers(String[] paths) {
        if (!DrameRia.scratchEditor && paths != null && paths.length > 0 && paths[0] != null)
            centerContainer.setBackground(new BitmapDrawable(getResources(), decode(paths[0])));
        else
            centerContainer.setBackgroundColor(DrameRia.CURRENT_BACKGROUND);
        switch (EraserController.CURRENT_BGD_SELECTED) {
            case 0:
                // A 1x1 image of the colour, which the work area stretches over the whole view.
                workArea.setMaskLayer(CustomDialog.createColorImage(1, 1, EraserController.CURRENT_BACKGROUND), false);
                break;
            case 1:
                // Tiled rather than stretched, so the texture keeps its pixel size.
                workArea.setMaskLayer(BitmapFactory.decodeResource(getResources(), EraserController.CURRENT_ERASER_TEXTURE), true);
                break;
            case 3:
                // Without a second path, this case falls through to default and the view gets no
                // masked layer. Case 2, scratch, ends there too.
                if (paths != null && paths.length > 1 && paths[1] != null) {
                    workArea.setMaskLayer(decode(paths[1]), false);
                    break;
                }
            default:
                workArea.setMaskLayer(null, false);
        }
    }

    private Bitmap decode(String path) {
        return ExifUtil.rotateBitmap(this, path, ImageHelper.decodeSampledBitmapFromResource(path, MAX_SIDE, MAX_SIDE));
    }
}
