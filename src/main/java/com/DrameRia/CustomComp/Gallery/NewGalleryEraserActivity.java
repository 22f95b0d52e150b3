/*
 * Second gallery step of the eraser flow: it lists the photos behind three custom background
 * entries and puts the chosen photo into slot 1 of the shared DrameRia.allPaths before opening
 * EraseEditorActivity. A tap reaches jobDone or, once a custom entry was chosen,
 * onCustomComponentClicked. That method either goes straight to the editor or opens DialogActivity
 * with request 123 and waits in onActivityResult. EraserController.CLICKED_ON_EDIT decides
 * throughout whether the editor is started or RESULT_OK is only returned to the caller.
 */
package com.DrameRia.CustomComp.Gallery;

import android.content.Intent;
import android.os.Bundle;

import com.DrameRia.Adapters.GalleryAdapter;
import com.DrameRia.DialogActivity;
import com.DrameRia.EraseEditorActivity;
import com.DrameRia.Helper.Eraser.EraserController;
import com.DrameRia.Helper.MainHelper.DrameRia;

import java.util.Arrays;

public class NewGalleryEraserActivity extends NewMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // False makes the base's listImages call insertCustomElements and lets a tap reach
        // onCustomComponentClicked, so it must be set before super.onCreate builds the list.
        DrameRia.FIRST_ERASER = false;
        super.onCreate(savedInstanceState);
        // The base closed the screen for want of the storage permission.
        if (isFinishing())
            return;
        if (DrameRia.scratchEditor)
        {
            // jobDone ends with finish, so in scratch-editor mode the screen closes without a tap.
            jobDone();
        }
        gridGallery.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void jobDone()
    {
        // Acts on DrameRia.CHOSEN_ONE first; for 0 it may already start the editor and calls
        // finish, yet the lines below still run and overwrite the CURRENT_BGD_SELECTED it set.
        onCustomComponentClicked();
        DrameRia.getInstance().mNewGalleryEraserActivity = this;
        intent = new Intent(this, EraseEditorActivity.class);
        String selected = getSelectedImage();
        if (!DrameRia.scratchEditor)
        {
            if (selected != null)
            {
                // Slot 1 holds this screen's pick and slot 0 holds the BgdEraserGallery pick. The
                // two-slot array is created if this screen is reached with no paths yet, and a
                // camera capture's one-slot array is widened to two.
                if (DrameRia.allPaths == null)
                {
                    DrameRia.allPaths = new String[2];
                }
                else if (DrameRia.allPaths.length < 2)
                {
                    DrameRia.allPaths = Arrays.copyOf(DrameRia.allPaths, 2);
                }
                DrameRia.allPaths[1] = selected;
            }
        }
        EraserController.CURRENT_BGD_SELECTED = 3;
        if (DrameRia.scratchEditor)
        {
            EraserController.CURRENT_BGD_SELECTED = 2;
        }

        intent.putExtra("all_path", DrameRia.allPaths);
        setResult(RESULT_OK, intent);
        if (!EraserController.CLICKED_ON_EDIT)
        {
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void insertCustomElements()
    {
        // 0: the current plain background, 1: a colour, 2: a texture, as onCustomComponentClicked
        // reads them.
        String[] custom = {"gallery_plain", "gallery_color", "gallery_texture"};
        for (int i = 0; i < custom.length; i++)
        {
            // Each entry is the adapter's CUSTOM_ENTRY prefix plus the drawable's resource id,
            // inserted at indices 0 to 2 ahead of the photos, so the Check2 position read by
            // getSelectedImage counts these three entries.
            arrPath.add(i, GalleryAdapter.CUSTOM_ENTRY + getResources().getIdentifier(custom[i], "drawable", getPackageName()));
        }
    }

    @Override
    public void onCustomComponentClicked()
    {
        edit = sp_image.edit();
        edit.putInt("Check", -1);
        edit.apply();
        // Any CHOSEN_ONE outside 0 to 2 does nothing here.
        switch (DrameRia.CHOSEN_ONE)
        {
            case 0:
                EraserController.CURRENT_BGD_SELECTED = 2;
                // Case 0 keeps the editor's current background and skips the dialog.
                DrameRia.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
                if (!EraserController.CLICKED_ON_EDIT)
                {
                    startActivity(new Intent(this, EraseEditorActivity.class));
                }
                else
                {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case 1:
                EraserController.CURRENT_BGD_SELECTED = 0;
                openDialog(DrameRia.BACKGROUND);
                break;
            case 2:
                EraserController.CURRENT_BGD_SELECTED = 1;
                openDialog(DrameRia.BGD_ERASER);
                break;
        }
    }

    private void openDialog(int type)
    {
        Intent dialogIntent = new Intent(this, DialogActivity.class);
        dialogIntent.putExtra("type", type);
        dialogIntent.putExtra("button", false);
        // Request 123 routes the dialog's answer to onActivityResult below; only RESULT_OK moves
        // on, so a cancelled dialog leaves this screen open.
        startActivityForResult(dialogIntent, 123);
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
                    startActivity(new Intent(this, EraseEditorActivity.class));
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
                intent = new Intent(this, EraseEditorActivity.class);
                // super.onActivityResult has already stored pathCam and started BgdEraserGallery;
                // apply updates the in-memory preferences at once, so this read returns that path.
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

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears selectedImage each time the screen returns, after the base onResume has run.
        deselectAll();
    }

}
