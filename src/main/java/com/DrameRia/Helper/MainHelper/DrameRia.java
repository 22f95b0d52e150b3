/*
 * Holds app-wide editor state in static fields that every screen reads and writes directly: frame
 * choices, colors, stroke widths, fonts, counters, flags, bitmaps and int codes for tools and
 * actions. A lazily created singleton from getInstance carries the few instance fields, such as
 * references to eraser and gallery screens and per-session picking flags. resetToDefaults puts
 * frame, stroke, outline, text-color and counter fields back to starting values and also clears
 * several static WorkAreaView flags. clearAllBitmaps recycles the shared working bitmap.
 */
package com.DrameRia.Helper.MainHelper;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.DrameRia.BgEraserActivity;
import com.DrameRia.CustomComp.Gallery.BgdEraserGallery;
import com.DrameRia.CustomComp.Gallery.NewGalleryEraserActivity;
import com.DrameRia.CustomComp.WorkAreaView;
import com.DrameRia.Helper.Rest.Frame;

public class DrameRia {

    private static DrameRia ourInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * null check and assignment are not synchronized.
     */
    public static DrameRia getInstance() {
        if (ourInstance == null) {
            ourInstance = new DrameRia();
        }
        return ourInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private DrameRia() {
    }

    public static boolean DISPLAY_COLOR_SPLASH_TUTORIAL = true;
    public static boolean DISPLAY_BLENDER_TUTORIAL = true;
    public static Frame lastSelectedFrame;
    public static int CURRENT_BACKGROUND;
    public static final int COLLAGE_BACKGROUND = -6;
    /**
     * The frame resource fields start at -1, and resetToDefaults restores -1 to all five of them.
     */
    public static int CURRENT_FRAME_RESOURCE = -1;
    public static int SELECTED_FRAME_RESOURCE = -1;
    public static int CURRENT_FRAME2_RESOURCE = -1;
    public static int CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
    public static int CURRENT_FRAME2_COLOR = -1;
    /**
     * Starts as white, but resetToDefaults sets it to Color.TRANSPARENT rather than back to white.
     */
    public static int CURRENT_TEXT_COLOR = Color.WHITE;
    public static int CURRENT_DRAW_COLOR = Color.BLACK;
    public static int SELECTED_DRAW_COLOR = Color.BLACK;
    public static int CURRENT_MIRROR = 1;
    public static int PREVIOUS_MIRROR = 1;
    public static int CURRENT_PIP = 1;
    public static int DEFAULT_OUTLINE_COLOR;
    public static int CURRENT_OUTLINE_COLOR;
    /**
     * Stroke widths start at 10; resetToDefaults restores the brush and erase widths but leaves
     * CURRENT_BGD_ERASE_STROKE unchanged.
     */
    public static float CURRENT_BRUSH_STROKE = 10f;
    public static float CURRENT_ERASE_STROKE = 10f;
    public static float CURRENT_BGD_ERASE_STROKE = 10f;

    public static String CURRENT_FILTER;
    public static String CURRENT_ASPECT;
    public static String CURRENT_PHOTO;
    public static String CURRENT_STICKER;
    public static String CURRENT_BLENDER;
    public static String PREVIOUS_BLENDER;
    public static String CURRENT_TEXT = "Sample Text";
    /**
     * GALLERY and FACE_SWAP_IMG both hold 99, so a code equal to 99 matches either of them when
     * compared.
     */
    public static int GALLERY_EDIT = 98;
    public static int GALLERY = 99;
    public static int FACE_SWAP_IMG = 99;
    /**
     * Unlike the statics around them, these instance fields can only be reached through the object
     * returned by getInstance.
     */
    public BgdEraserGallery mBgdEraserGallery;
    public BgEraserActivity mEraseBackgroundActivity;
    public NewGalleryEraserActivity mNewGalleryEraserActivity;


    public static int DOWN_BUTTON = 20;
    public static int CHOSEN_ONE = -1;
    public static boolean CHOSEN_ONE_CLICKED = false;
    public static int DRAW_COLOR = 22;
    public static int COLOR = 18;

    public static boolean LOADING_HIDE = false;

    public static boolean isCameraOn = false;
    public static String[] allPaths;
    public static String selectedPath;
    public static int counter;
    public static int countTop;
    public static Bitmap myBitmap;
    public static Bitmap finishBitmap;

    public static boolean changeAspect = false;
    public static boolean scratchEditor = false;
    public static boolean isStartedFromEditor = false;
    public static boolean isDialogUp = false;
    public static boolean isDialogFrameUp = false;

    /**
     * Tool and action codes mix negative and positive values; BGD_ERASER shares -6 with
     * COLLAGE_BACKGROUND, so a value of -6 matches both.
     */
    public static int SPLASH = -4;
    public static int PHOTO = 2;
    public static int PIP = -3;
    public static int MIRROR = -2;
    public static int COLLAGE = -5;
    public static int BGD_ERASER = -6;
    public static int FILTER = 10;
    public static int ASPECT = 6;
    public static int FRAME = 8;
    public static int FRAME2 = 27;
    public static int EDIT = 11;
    public static int BACKGROUND = 7;
    public static int STICKERS = 3;
    public static int DRAW = 5;
    public static int TEXT = 4;
    public static int ADD = 9;
    public static int ERASE = 23;
    public static int UNDO = 24;
    public static int REDO = 25;
    public static int CLEAR = 26;
    public static int FORMAT = 1;
    public static int TRASH = 15;
    public static int DUPLICATE = 14;
    public static int FLIPX = 12;
    public static int FLIPY = 13;
    public static int BRUSH = 21;
    public static int OUTLINE = 19;
    public static int EDIT_TEXT = 16;
    public static int FONT = 17;

    /**
     * Has no initializer, so it starts at 0, unlike the numbered BLENDER_* codes below it.
     */
    public static int BLENDER;
    public static int BLENDER_CHOSE = 28;
    public static int BLENDER_SELECT_FIRST_IMAGE = 29;
    public static int BLENDER_SELECT_SECOND_IMAGE = 30;
    public static int BLENDER_SELECT_BLENDER = 31;
    public static int BLENDER_CHANGE_IMAGES = 32;
    public static int BLENDER_PREVIOUS = 33;
    public static int BLENDER_NEXT = 34;

    public static int MIRROR_CHOSE = 35;
    public static int MIRROR_PREVIOUS = 36;
    public static int MIRROR_NEXT = 37;
    public static int MIRROR_FILTER = 38;

    public static int PIP_CHOSE = 39;
    public static int PIP_BACKGROUND = 40;
    public static int PIP_CHANGE_BACKGROUND = 41;
    public static int PIP_PIP = 42;
    public static int PIP_CHANGE_PIP = 43;
    public static int PIP_PREVIOUS = 44;
    public static int PIP_NEXT = 45;

    public static int SPLASH_DRAW = 46;
    public static int SPLASH_ERASE = 47;
    public static int SPLASH_FILTER = 48;

    public static int SPLASH_UNDO = 49;
    public static int SPLASH_REDO = 50;

    public static int BGD_ERASER_OFFSET;
    public int CURRENT_COLLAGE;

    public static int ERASER_FIRST = 51;
    public static int ERASER_SECOND = 52;


    /**
     * CURRENT_FONT starts equal to DEFAULT_FONT, and resetToDefaults changes neither.
     */
    public static String DEFAULT_FONT = "BradBunR.ttf";
    public static String CURRENT_FONT = "BradBunR.ttf";
    public static int NUM_OF_TEXT = 0;
    public static int NUM_OF_FRAMES = 0;
    public static int NUM_OF_STICKERS = 0;
    public static int NUM_OF_SELECTED_IMAGES = 0;
    public static boolean IS_TEXTURE_SELECT = false;
    public static int CURRENT_COLLAGE_TEXTURE;
    public static int CURRENT_FONT_POSITION = -1;

    public static boolean isBackFromFaceSelect = false;
    public static boolean WANT_TO_ADD_NEW_IMAGES = false;
    public static boolean IS_IMG_FROM_SWAP = false;
    public static boolean IS_COLLAGE_TEXTURE_SELECT = false;
    public static float DEFAULT_OUTLINE_WIDTH = 1;
    public static float CURRENT_OUTLINE_WIDTH = 1;
    public static boolean backFromEraseBg = false;

    public static int KEYBOARD_MAX = 100;
    public static int MAX_PHOTOS = 10;
    public static int CURRENT_KEYBOARD_TOP;

    public static boolean backFromEditor = false;
    public static boolean backFromMain = false;
    public static boolean backFromFinish = false;
    public static boolean dontDrawText = false;
    public static boolean FIRST_ERASER = false;

    public int numberOfNativeAds = 0;

    public boolean ColorFirstTimePicked = false;
    public boolean PatternFirstTimePicked = false;



    /**
     * Restores per-edit counters to 0, clears the texture and started-from-editor flags, and
     * resets static WorkAreaView flags; filter, aspect, font, draw color, mirror and PIP fields
     * are left untouched.
     */
    public static void resetToDefaults() {
        CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
        CURRENT_FRAME2_COLOR = -1;
        CURRENT_FRAME2_RESOURCE = -1;
        SELECTED_FRAME_RESOURCE = -1;
        CURRENT_FRAME_RESOURCE = -1;
        DEFAULT_OUTLINE_WIDTH=1;
        CURRENT_OUTLINE_WIDTH = 1;
        CURRENT_ERASE_STROKE=10f;
        CURRENT_BRUSH_STROKE=10f;
        DEFAULT_OUTLINE_COLOR = Color.TRANSPARENT;
        CURRENT_OUTLINE_COLOR = Color.TRANSPARENT;
        CURRENT_TEXT_COLOR = Color.TRANSPARENT;
        NUM_OF_TEXT = 0;
        NUM_OF_FRAMES = 0;
        NUM_OF_STICKERS = 0;
        NUM_OF_SELECTED_IMAGES = 0;
        IS_TEXTURE_SELECT = false;
        isStartedFromEditor = false;
        WorkAreaView.firstCanvasInit = true;
        WorkAreaView.DRAW_MODE = false;
        WorkAreaView.isImageSelected = false;
        WorkAreaView.lookAtLastValues = false;
        WorkAreaView.isFirstText = true;
    }

    /**
     * Recycles myBitmap only; finishBitmap is not touched, and myBitmap still holds its reference
     * after recycling.
     */
    public void clearAllBitmaps() {
        clearBitmap(DrameRia.myBitmap);
    }

    public void clearBitmap(Bitmap bmp) {
        if (bmp != null)
            bmp.recycle();
    }
}
