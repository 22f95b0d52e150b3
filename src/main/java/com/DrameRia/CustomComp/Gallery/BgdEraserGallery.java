/*
 * Lets the user pick the first image of the background-eraser flow and passes it to
 * BgEraserActivity. Once the shared gallery base has built its list, jobDone puts the pick in slot
 * 0 of the shared DrameRia.allPaths. It then starts the next screen. In scratch-editor mode
 * jobDone runs at once, with no tap. A camera shot instead becomes a one-slot path array in
 * onActivityResult.
 */
package com.DrameRia.CustomComp.Gallery;

import android.content.Intent;
import android.os.Bundle;

import com.DrameRia.BgEraserActivity;
import com.DrameRia.Helper.Eraser.EraserController;
import com.DrameRia.Helper.MainHelper.DrameRia;

public class BgdEraserGallery extends NewMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate because the base's listImages and grid tap handler read it:
        // true keeps the custom entries out of the list and sends every tap to jobDone.
        DrameRia.FIRST_ERASER = true;
        super.onCreate(savedInstanceState);
        // The base closed the screen for want of the storage permission.
        if (isFinishing())
            return;
        gridGallery.setPadding(0, 0, 0, 0);
        if (DrameRia.scratchEditor)
        {
            jobDone();
        }
    }

    @Override
    protected void jobDone()
    {
        DrameRia.getInstance().mBgdEraserGallery = this;
        intent = new Intent(this, BgEraserActivity.class);
        String selected = getSelectedImage();
        // Slot 1 stays null here; NewGalleryEraserActivity fills it with the second pick.
        DrameRia.allPaths = new String[2];
        DrameRia.allPaths[0] = selected;

        intent.putExtra("all_path", DrameRia.allPaths);
        setResult(RESULT_OK, intent);
        // When the caller passed startNewActivity=false, the result is only set and this screen
        // stays open.
        if (isStartNewActivity())
        {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123)
        {
            if (resultCode == RESULT_OK)
            {
                if (!EraserController.CLICKED_ON_EDIT)
                {
                    startActivity(new Intent(this, BgEraserActivity.class));
                }
                else
                {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }

        // camera capture result
        if (requestCode == 1313)
        {
            if (resultCode == RESULT_OK)
            {
                intent = new Intent(this, BgEraserActivity.class);
                // The base handler has already run and stored pathCam with apply, which updates
                // the in-memory preferences at once, so this read sees the new path.
                String path = sp_image.getString("pathCam" , "");
                DrameRia.allPaths = new String[1];
                DrameRia.allPaths[0] = path;
                EraserController.CURRENT_BGD_SELECTED = 3;
                intent.putExtra("all_path", DrameRia.allPaths);
                setResult(RESULT_OK, intent);
                if (!EraserController.CLICKED_ON_EDIT)
                {
                    startActivity(intent);
                }
                finish();
            }
        }
    }
}
