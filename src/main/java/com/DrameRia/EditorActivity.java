/*
 * Runs the editor screen. It keeps the work area and its container in static fields that pickers
 * and the static change methods reach, and switches between a main footer and a three-button tool
 * footer. A main-footer tap opens a picker or selects the photo, sticker or draw tool, which sets
 * currentMainType, and tool-footer taps are read against that type. Added photos and stickers keep
 * DrameRia's counters and the selected picture in Constants in step with the work area. Next
 * renders the container to a bitmap for FinishActivity.
 */
package com.DrameRia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.DrameRia.CustomComp.CustomDialog;
import com.DrameRia.CustomComp.WorkAreaView;
import com.DrameRia.Helper.GPUImage.GPUImage;
import com.DrameRia.Helper.GPUImage.GPUImageFilter;
import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Helper.Rest.ExifUtil;
import com.DrameRia.Model.Constants;

/**
 * The editor: the work area in a container of the chosen aspect, a main footer that opens the
 * pickers and the photo, sticker and draw tools, and a tool footer for those three.
 */
public class EditorActivity extends AppCompatActivity {
    public static RelativeLayout centerContainer;
    public static WorkAreaView workArea;
    public static ImageView currentImage;
    public static int currentMainType;
    /**
     * Set in onCreate and used by the static change methods, so those methods need an editor to
     * have been created first.
     */
    private static EditorActivity instance;

    public boolean isBackgroundChanged = false;
    public ImageView toolOption2;
    ImageView[] mainOptions, toolOptions;
    LinearLayout mainFooter, toolFooter;
    RelativeLayout workAreaHolder;

    public static EditorActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        instance = this;
        // The root background is looked up by the drawable name bg at run time.
        findViewById(R.id.editorRoot).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
        workAreaHolder = findViewById(R.id.workAreaHolder);
        centerContainer = findViewById(R.id.centerContainer);
        workArea = findViewById(R.id.workArea);
        mainFooter = findViewById(R.id.mainFooter);
        toolFooter = findViewById(R.id.toolFooter);
        mainOptions = new ImageView[]{findViewById(R.id.mainOption1), findViewById(R.id.mainOption2), findViewById(R.id.mainOption3),
                findViewById(R.id.mainOption4), findViewById(R.id.mainOption5), findViewById(R.id.mainOption6)};
        toolOptions = new ImageView[]{findViewById(R.id.toolOption1), findViewById(R.id.toolOption2), findViewById(R.id.toolOption3)};
        toolOption2 = toolOptions[1];
        currentImage = mainOptions[1];
        for (ImageView option : mainOptions)
            option.setOnClickListener(mainClickListener);
        for (ImageView option : toolOptions)
            option.setOnClickListener(toolClickListener);
        findViewById(R.id.toolBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainFooter();
            }
        });
        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // Paints the container in DrameRia.CURRENT_BACKGROUND before any picker changes it.
        makeFrame();
        // Posted so it runs after layout, when the holder has its real width and height. Read
        // directly in onCreate, they would still be 0.
        workAreaHolder.post(new Runnable() {
            @Override
            public void run() {
                // Falls back to a square when no aspect has been chosen yet.
                setAspectRation(DrameRia.CURRENT_ASPECT != null ? DrameRia.CURRENT_ASPECT : "1:1");
            }
        });
    }

    View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.mainOption1) {
                openDialog(DrameRia.BACKGROUND, true);
            } else if (id == R.id.mainOption2) {
                openDialog(DrameRia.ASPECT, false);
            } else if (id == R.id.mainOption3) {
                showToolFooter(DrameRia.PHOTO, "icon_add", "icon_replace", "icon_filter");
                openDialog(DrameRia.GALLERY, false);
            } else if (id == R.id.mainOption4) {
                showToolFooter(DrameRia.STICKERS, "icon_add", "icon_change", null);
                openDialog(DrameRia.ADD, false);
            } else if (id == R.id.mainOption5) {
                showToolFooter(DrameRia.DRAW, "icon_brush", "icon_pick_color", "icon_erase");
                workArea.setDraw();
                // Highlights the brush button, tool option 1, as the active draw tool.
                // showToolFooter clears the highlight on the next tool switch.
                getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
            } else if (id == R.id.mainOption6) {
                openDialog(DrameRia.FRAME, false);
            }
        }
    };

    View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the three tool buttons to 1, 2 and 3. Any other id counts as 3.
            int option = v.getId() == R.id.toolOption1 ? 1 : v.getId() == R.id.toolOption2 ? 2 : 3;
            if (currentMainType == DrameRia.PHOTO) {
                if (option == 1)
                    openDialog(DrameRia.GALLERY, false);
                else if (option == 2)
                    openDialog(DrameRia.GALLERY_EDIT, false);
                else if (Constants.getInstance(EditorActivity.this).isPicSelected())
                    openDialog(DrameRia.FILTER, false);
            } else if (currentMainType == DrameRia.STICKERS) {
                // The sticker footer shows only options 1 and 2, and any option other than 1 opens
                // EDIT.
                openDialog(option == 1 ? DrameRia.ADD : DrameRia.EDIT, false);
            } else if (currentMainType == DrameRia.DRAW) {
                openDialog(option == 1 ? DrameRia.BRUSH : option == 2 ? DrameRia.DRAW_COLOR : DrameRia.ERASE, false);
            }
        }
    };

    /**
     * Shows the picker of that type over the whole screen. Only one picker is up at a time.
     */
    public void openDialog(int type, boolean enableBottomButtons) {
        // The flag belongs to DrameRia, so a picker that is already up blocks a second one here.
        if (DrameRia.isDialogUp)
            return;
        CustomDialog dialog = new CustomDialog(this, this, type, enableBottomButtons, new CustomDialog.DialogInterface() {
            @Override
            public boolean onDismiss() {
                return false;
            }
        });
        dialog.show();
        // The layout is set after show, once the dialog has its window, to stretch it over the
        // screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void showToolFooter(int type, String icon1, String icon2, String icon3) {
        currentMainType = type;
        String[] icons = {icon1, icon2, icon3};
        for (int i = 0; i < toolOptions.length; i++) {
            // Clears any highlight left from a previous tool, such as the brush one.
            toolOptions[i].setBackgroundColor(Color.TRANSPARENT);
            // A null icon hides its button, for example the third button for stickers.
            toolOptions[i].setVisibility(icons[i] == null ? View.GONE : View.VISIBLE);
            if (icons[i] != null)
                toolOptions[i].setImageResource(getResources().getIdentifier(icons[i], "drawable", getPackageName()));
        }
        mainFooter.setVisibility(View.GONE);
        toolFooter.setVisibility(View.VISIBLE);
    }

    private void showMainFooter() {
        currentMainType = 0;
        // Leaving the tool footer always ends drawing and erasing, so touches drag images again.
        WorkAreaView.DRAW_MODE = false;
        workArea.eraser = false;
        toolFooter.setVisibility(View.GONE);
        mainFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Options 1 to 3 of the tool footer, or with main set 1 to 6 of the main footer.
     */
    public ImageView getImageViewByNumber(int number, boolean main) {
        ImageView[] options = main ? mainOptions : toolOptions;
        // Out-of-range numbers give null, for example 4 for the tool footer or 0 for either
        // footer.
        return number >= 1 && number <= options.length ? options[number - 1] : null;
    }

    public void makeFrame() {
        // Sets a plain colour, which replaces any texture set by the other overload.
        centerContainer.setBackgroundColor(DrameRia.CURRENT_BACKGROUND);
        isBackgroundChanged = true;
    }

    public void makeFrame(int texture) {
        BitmapDrawable tile = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), texture));
        // REPEAT on both axes tiles the texture over the container instead of stretching one copy.
        tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        centerContainer.setBackground(tile);
        isBackgroundChanged = true;
    }

    public void addPhoto(Bitmap bitmap, String path) {
        workArea.addImage(bitmap, path, WorkAreaView.TYPE_PHOTO);
        // Counts every added photo. solveMissingStickersTextOrPhotos reads this count.
        DrameRia.NUM_OF_SELECTED_IMAGES++;
        setSelectedPic(bitmap, path);
    }

    public static void changeLastPhoto(Bitmap bitmap, String path) {
        workArea.replaceLastImage(bitmap, path, WorkAreaView.TYPE_PHOTO);
        // replaceLastImage adds a photo when none exists, so in that case the count is raised from
        // 0 to 1.
        if (DrameRia.NUM_OF_SELECTED_IMAGES == 0)
            DrameRia.NUM_OF_SELECTED_IMAGES = 1;
        instance.setSelectedPic(bitmap, path);
    }

    private void setSelectedPic(Bitmap bitmap, String path) {
        Constants.getInstance(this).setSelectedPic(bitmap);
        Constants.getInstance(this).setSelectedPicPath(path);
        Constants.getInstance(this).setIsPicSelected(true);
    }

    public void addSticker(Bitmap bitmap, String name) {
        workArea.addImage(bitmap, name, WorkAreaView.TYPE_STICKER);
        DrameRia.NUM_OF_STICKERS++;
    }

    public static void changeLastSticker(Bitmap bitmap, String name) {
        workArea.replaceLastImage(bitmap, name, WorkAreaView.TYPE_STICKER);
        // Same rule as for photos: a replace with no sticker present adds one.
        if (DrameRia.NUM_OF_STICKERS == 0)
            DrameRia.NUM_OF_STICKERS = 1;
    }

    /**
     * Sizes the container to the largest w:h rectangle that fits the space between the footers.
     */
    public void setAspectRation(String aspect) {
        String[] sides = aspect.split(":");
        // Example: "16:9" gives a ratio of 1.778, so a 1080-wide holder gives a height of 607. If
        // the holder is only 500 high, the height becomes 500 and the width 888.
        float ratio = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
        int width = workAreaHolder.getWidth();
        int height = (int) (width / ratio);
        if (height > workAreaHolder.getHeight()) {
            height = workAreaHolder.getHeight();
            width = (int) (height * ratio);
        }
        ViewGroup.LayoutParams params = centerContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        centerContainer.setLayoutParams(params);
    }

    /**
     * The selected photo, decoded again from its file so that filters do not stack, through the
     * filter.
     */
    public void setImageWithFilter(Context context, GPUImageFilter filter, int position) {
        WorkAreaView.Layer photo = workArea.getSelectedPhoto();
        if (photo == null)
            return;
        Bitmap source = ExifUtil.rotateBitmap(context, photo.path, BitmapFactory.decodeFile(photo.path));
        // Returns without any change when the file can no longer be decoded.
        if (source == null)
            return;
        GPUImage gpuImage = new GPUImage(context);
        // The bitmap is scaled to the current layer bitmap's size, so the layer's matrix, which
        // was fitted to that size, still places it the same way.
        gpuImage.setImage(Bitmap.createScaledBitmap(source, photo.bitmap.getWidth(), photo.bitmap.getHeight(), true));
        gpuImage.setFilter(filter);
        workArea.setLayerBitmap(photo, gpuImage.getBitmapWithFilterApplied());
        // Stored as the picker position in text form, for example "3".
        DrameRia.CURRENT_FILTER = String.valueOf(position);
    }

    public void solveMissingStickersTextOrPhotos() {
        // Returns to the main footer when the photo or sticker tool is open but nothing of that
        // kind has been added.
        if ((currentMainType == DrameRia.STICKERS && DrameRia.NUM_OF_STICKERS == 0)
                || (currentMainType == DrameRia.PHOTO && DrameRia.NUM_OF_SELECTED_IMAGES == 0))
            showMainFooter();
    }

    private void next() {
        // The container must be laid out, because createBitmap rejects a width or height of 0.
        Bitmap picture = Bitmap.createBitmap(centerContainer.getWidth(), centerContainer.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the container captures its background and the work area together, at the
        // container's own pixel size.
        centerContainer.draw(new Canvas(picture));
        DrameRia.finishBitmap = picture;
        FinishActivity.setEditor(this);
        startActivity(new Intent(this, FinishActivity.class));
    }

    public void stopSelf() {
        workArea.recycle();
        // This also forgets the selected picture, so the filter tool stays closed until a new
        // photo is chosen.
        Constants.getInstance(this).setIsPicSelected(false);
        Constants.getInstance(this).setSelectedPic(null);
    }
}
