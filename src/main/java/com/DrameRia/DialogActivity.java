/*
 * Shows a full-screen grid picker of solid colors (palette, 6 columns) or textures (pattern, 4
 * columns) and applies the tapped item as a background. onCreate reads the "type" and "button"
 * extras and picks the starting mode from EraserController.CURRENT_BGD_SELECTED, then init builds
 * the grid, adapter and tabs. The first window focus sets the grid padding and starts InitTask,
 * which loads items off the UI thread and swaps them into the adapter in onPostExecute. Tab clicks
 * start a new InitTask unless one is running. A tap writes the choice into static state and
 * finishes with RESULT_OK, and onStop frees the adapter's bitmaps and data.
 */
package com.DrameRia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.DrameRia.Adapters.DialogAdapter;
import com.DrameRia.CustomComp.CustomDialog;
import com.DrameRia.CustomComp.CustomGridInfo;
import com.DrameRia.Helper.Eraser.EraserController;
import com.DrameRia.Helper.GPUImage.GPUImage;
import com.DrameRia.Helper.MainHelper.Resources;
import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Helper.Rest.PreferencesManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DialogActivity extends Activity {
    DialogAdapter adapter;
    // context
    Context cont;
    EditorActivity editorActivity;
    // layouts
    RelativeLayout header;
    LinearLayout paletteLay;
    LinearLayout patternLay;
    LinearLayout bottom;
    RecyclerView gridDialog;
    GridLayoutManager GridLayManager;
    // buttons
    ImageView paletteBtn;
    ImageView patternBtn;
    ImageView back;
    ImageView cancel;

    /**
     * Set true in the item click handler just before the activity finishes.
     */
    public boolean isSelected = false;
    /**
     * Filled by listRaw; init uses only the size of this list to decide whether the bottom tab bar
     * is shown.
     */
    public ArrayList<Integer> resources;
    public ArrayList<String> names;

    /**
     * Comes from the "button" extra; init reads it once and resets it to false in both of its
     * branches.
     */
    boolean enableBottom;
    /**
     * True means color palette with 6 columns, false means texture pattern with 4 columns; it also
     * decides what InitTask loads and what a tap changes.
     */
    boolean isPallete;
    /**
     * Gates the one-time load in onWindowFocusChanged; onStop sets it true again so the grid
     * reloads when the window regains focus.
     */
    boolean loadFirst;

    /**
     * Defaults to 0 when the intent lacks the "type" extra; passed to both the adapter and
     * Resources.
     */
    int type;

    /**
     * Assigned by doInBackground only in pattern mode, then handed to the adapter in
     * onPostExecute.
     */
    ArrayList<Bitmap> bitmaps;
    public ImageView progressBar;

    /**
     * True from onPreExecute until onPostExecute, and while it is true the tab handlers start no
     * new load, so two loads never overlap through the tabs.
     */
    public boolean inNewThread = false;

    /**
     * Static, so the last tapped position is kept across instances of this activity; -1 until an
     * item is tapped.
     */
    static int lastPosition=-1;

    // listeners
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Back and cancel close without calling setResult, so the caller receives the default
            // RESULT_CANCELED.
            if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {

                finish();

            } else if (v.getId() == R.id.palleteLayout) {
                // The chosen tab gets a transparent background while the other tab gets its pop-up
                // drawable; the grid stays hidden until the new load finishes.
                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    paletteLay.setBackgroundColor(Color.TRANSPARENT);
                    patternLay.setBackgroundResource(cont.getResources().getIdentifier("pop_up_btn_right", "drawable", cont.getPackageName()));
                    isPallete = true;
                    // The thread pool executor lets this task run in parallel instead of queuing
                    // behind other AsyncTasks on the serial default executor.
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);

                }

            } else if (v.getId() == R.id.patternLayout) {
                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    patternLay.setBackgroundColor(Color.TRANSPARENT);
                    paletteLay.setBackgroundResource(cont.getResources().getIdentifier("pop_up_btn_left", "drawable", cont.getPackageName()));
                    isPallete = false;
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.custom_dialog);
        progressBar = findViewById(R.id.progressBar);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            enableBottom = intent.getBooleanExtra("button", false);
        }

        // Cleared again in onStop.
        DrameRia.isDialogUp = true;
        cont = this;
        editorActivity = null;
        loadFirst = true;
        isPallete = true;
        // A value of 1 is what the texture branch of the click handler stores, so the dialog
        // reopens in pattern mode after the eraser last chose a texture.
        if (EraserController.CURRENT_BGD_SELECTED == 1)
            isPallete = false;

        // init depends on isPallete, type and enableBottom, so they are set before this call.
        init();
        darkSoftKey();
        // #AA000000 is black at alpha 0xAA, a dim backdrop behind the dialog.
        if (findViewById(R.id.root) != null)
            findViewById(R.id.root).setBackgroundColor(Color.parseColor("#AA000000"));
    }

    @SuppressLint("NewApi")
    public void darkSoftKey() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Views have no measured height during onCreate, so padding is set here once they are laid
        // out; with a header 1000 px tall the top padding is 92 px, and the bottom padding equals
        // the tab bar height so the last row is not hidden behind it.
        if (loadFirst) {
            gridDialog.setPadding(0, (int) (header.getHeight() * 0.092f), 0, paletteLay.getHeight());
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
            loadFirst = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void setSpanSize() {
        if (GridLayManager != null) {
            GridLayManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Without native ads every cell takes one span; position 0 never takes a full
                    // row.
                    if (adapter == null || adapter.nativeAds == null || adapter.nativeAds.size() <= 0)
                        return 1;
                    if (position == 0)
                        return 1;

                    // A full-width ad slot follows every three rows of cells.
                    int afterEachSection = 3 * GridLayManager.getSpanCount();
                    boolean show = IsElementNative(position, afterEachSection);

                    if (show)
                        Log.i("TAGG", position + "");

                    return show ? GridLayManager.getSpanCount() : 1;
                }
            });
        }
    }

    private boolean IsElementNative(int position, int afterEachSection) {
        // With 6 columns afterEachSection is 18, so positions 18, 37, 56 take the whole row; with
        // 4 columns it is 12, giving 12, 25, 38.
        return (position + 1) % (afterEachSection + 1) == 0;
    }

    private void init() {
        gridDialog = findViewById(R.id.dialogGridView);

        // CustomDialog.numOfColumns is a static copy of the column count for other classes to
        // read, so it is kept in step with the layout manager.
        if (isPallete) {
            GridLayManager = new GridLayoutManager(getApplicationContext(), 6);
            setSpanSize();
            gridDialog.setLayoutManager(GridLayManager);
            CustomDialog.numOfColumns = 6;
        } else {
            GridLayManager = new GridLayoutManager(getApplicationContext(), 4);
            setSpanSize();
            gridDialog.setLayoutManager(GridLayManager);
            CustomDialog.numOfColumns = 4;
        }
        // The adapter starts without loaded items; InitTask fills it later through setData.
        adapter = new DialogAdapter(cont, type, true, null, mCustomDialogInterface);
        gridDialog.setAdapter(adapter);
        header = findViewById(R.id.head);
        bottom = findViewById(R.id.bottomContainer);

        paletteLay = findViewById(R.id.palleteLayout);
        paletteLay.setBackgroundResource(cont.getResources().getIdentifier("pop_up_btn_left", "drawable", cont.getPackageName()));
        paletteLay.setOnClickListener(buttonClickListener);

        patternLay = findViewById(R.id.patternLayout);
        patternLay.setBackgroundResource(cont.getResources().getIdentifier("pop_up_btn_right", "drawable", cont.getPackageName()));

        patternLay.setOnClickListener(buttonClickListener);

        paletteBtn = findViewById(R.id.palleteButton);
        paletteBtn.setBackgroundResource(cont.getResources().getIdentifier("text_color_tab", "drawable", cont.getPackageName()));

        patternBtn = findViewById(R.id.patternButton);
        patternBtn.setBackgroundResource(cont.getResources().getIdentifier("pattern_tab", "drawable", cont.getPackageName()));

        back = header.findViewById(R.id.backButton);
        back.setOnClickListener(buttonClickListener);
        cancel = header.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(buttonClickListener);

        // The tab bar is shown only if at least one drawable name starts with "frame_texture_";
        // otherwise it is hidden.
        if (enableBottom) {
            listRaw("frame_texture_");
            if (resources.size() == 0) {
                bottom.setVisibility(View.GONE);
                enableBottom = false;
            } else {
                // Marks the tab of the starting mode as active, with the same backgrounds the tab
                // handlers use.
                if (isPallete) {
                    paletteLay.setBackgroundColor(Color.TRANSPARENT);
                    patternLay.setBackgroundResource(cont.getResources().getIdentifier("pop_up_btn_right", "drawable", cont.getPackageName()));
                } else {
                    patternLay.setBackgroundColor(Color.TRANSPARENT);
                    paletteLay.setBackgroundResource(cont.getResources().getIdentifier("pop_up_btn_left", "drawable", cont.getPackageName()));
                }
                bottom.setVisibility(View.VISIBLE);
                paletteBtn.setVisibility(View.VISIBLE);
                patternBtn.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                enableBottom = false;
            }
        }
    }

    DialogAdapter.CustomDialogInterface mCustomDialogInterface = new DialogAdapter.CustomDialogInterface() {

        @Override
        public boolean onClick(CustomGridInfo object, int position) {
            // The mode picks color or texture, and the presence of editorActivity picks between
            // the editor and the eraser as the target of the change.
            lastPosition=position;
            isSelected = true;
            if (isPallete) {
                if (editorActivity != null) {
                    // The color is applied at once, stored in DrameRia and persisted as a string
                    // under "BackGroundkey" before the frame is rebuilt.
                    EditorActivity.centerContainer.setBackgroundColor(object.color);
                    editorActivity.isBackgroundChanged = true;

                    DrameRia.CURRENT_BACKGROUND = object.color;


                    PreferencesManager.getInstance(
                            getApplicationContext()).setStringValue("BackGroundkey",
                            String.valueOf(DrameRia.CURRENT_BACKGROUND));

                    editorActivity.makeFrame();
                    DrameRia.IS_COLLAGE_TEXTURE_SELECT = false;

                } else {
                    // 0 marks a color and 1 a texture in CURRENT_BGD_SELECTED, which onCreate
                    // reads to pick the starting mode.
                    EraserController.CURRENT_BGD_SELECTED = 0;
                    EraserController.CURRENT_BACKGROUND = object.color;
                }
            } else {
                if (editorActivity != null) {
                    editorActivity.makeFrame(object.resource);
                    DrameRia.CURRENT_COLLAGE_TEXTURE = object.resource;
                    DrameRia.IS_COLLAGE_TEXTURE_SELECT = true;
                } else {
                    EraserController.CURRENT_BGD_SELECTED = 1;
                    EraserController.CURRENT_ERASER_TEXTURE = object.resource;
                }
            }
            // The only place a result is set; every other way out leaves RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
            return true;
        }
    };

    /**
     * Collects ids and names of every drawable whose field name starts with prefix, in R.drawable
     * field order. Replaces resources and names on each call.
     */
    public void listRaw(String prefix) {

        // Reads the public fields of the generated R.drawable class by reflection, then looks each
        // id up again by name instead of reading the field value.
        Field[] fields = R.drawable.class.getFields();
        resources = new ArrayList<Integer>();
        names = new ArrayList<String>();
        for (Field field : fields) {
            if (field.getName().startsWith(prefix)) {
                int img = getResources().getIdentifier(field.getName(), "drawable", cont.getPackageName());
                names.add(field.getName());
                resources.add(img);

            }
        }

    }

    @Override
    public void onStop() {
        // These flags are cleared on every stop, whether or not an item was chosen.
        DrameRia.isDialogUp = false;
        DrameRia.isDialogFrameUp = false;
        if (editorActivity!=null&& EditorActivity.currentMainType==DrameRia.STICKERS)
            if (DrameRia.NUM_OF_STICKERS == 0)
                editorActivity.solveMissingStickersTextOrPhotos();

        // The adapter is detached first so the grid cannot draw a bitmap after it has been
        // recycled below.
        gridDialog.setAdapter(null);
        if (adapter.bitmapArray != null) {
            for (int i = 0; i < adapter.bitmapArray.size(); i++) {
                if (adapter.bitmapArray.get(i) != null) {
                    adapter.bitmapArray.get(i).recycle();
                    // Entries are set to null after recycle so a later pass skips them instead of
                    // recycling twice.
                    adapter.bitmapArray.set(i, null);
                }
            }
        }
        if (adapter.data != null) {
            for (int i = 0; i < adapter.data.size(); i++) {
                if (adapter.data.get(i) != null) {
                    // objectValue is cleared before the entry is dropped, so the item no longer
                    // holds it.
                    adapter.data.get(i).objectValue = null;
                    adapter.data.set(i, null);
                }
            }
            adapter.data.clear();
        }
        // The grid is loaded again when the window regains focus.
        loadFirst = true;

        super.onStop();
    }

    /**
     * An AsyncTask instance runs only once, so each load creates a new InitTask.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        ArrayList<CustomGridInfo> data;
        /**
         * Recycled and reset in onPostExecute if it has been set.
         */
        Bitmap scaledBitmap;
        GPUImage gpuImage;

        @Override
        protected void onProgressUpdate(Integer... v) {
            super.onProgressUpdate(v);
        }

        @Override
        protected void onPreExecute() {
            inNewThread = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_picture);
            // Keeps the spinner turning for up to 200 repeats while the load runs.
            rotation.setRepeatCount(200);
            progressBar.startAnimation(rotation);
            // Runs on the UI thread before the background step; a tab switch changes the column
            // count, so the layout manager and span lookup are rebuilt for the current mode.
            if (!isPallete) {
                GridLayManager = new GridLayoutManager(getApplicationContext(), 4);
                setSpanSize();
                gridDialog.setLayoutManager(GridLayManager);
                CustomDialog.numOfColumns = 4;

            } else {
                GridLayManager = new GridLayoutManager(getApplicationContext(), 6);
                setSpanSize();
                gridDialog.setLayoutManager(GridLayManager);
                CustomDialog.numOfColumns = 6;
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            // Runs off the UI thread and touches no views; it reads type and isPallete as they
            // stand when the task runs.
            Resources res = new Resources();
            data = res.getSourcePhotos(type, getApplicationContext(), isPallete);
            if (!isPallete) {
                // Bitmaps are built only for textures; palette entries use the color in each
                // CustomGridInfo.
                bitmaps = res.populateBitmapArrayByTypeForAdapter(data, type, gpuImage);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after the background step, so views and the adapter can be
            // changed here.
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            if (scaledBitmap != null)
                scaledBitmap.recycle();
            scaledBitmap = null;
            gridDialog.setVisibility(View.VISIBLE);
            inNewThread = false;
            // The adapter is told the type and mode before the new data arrives, so cells bind
            // with the matching settings.
            adapter.myType = type;
            adapter.isPalleteSelected = isPallete;

            // The adapter data is swapped here, on the UI thread that the grid reads it on. Any
            // failure while swapping is logged.
            try {
                adapter.data.clear();
                adapter.clearBitmapArray();
                adapter.bitmapArray = bitmaps;
                adapter.setData(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting the adapter again makes the grid rebind to the data replaced above.
            gridDialog.setAdapter(adapter);
            gridDialog.invalidate();
        }

        @Override
        protected void onCancelled() {
            // Hides only the spinner; the grid visibility is left as it was.
            progressBar.setVisibility(View.GONE);
        }
    }
}
