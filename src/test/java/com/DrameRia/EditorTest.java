/*
 * Robolectric tests that drive the eraser editor through its buttons and pickers, then check the
 * pixels of the picture the next button hands to FinishActivity. setUp resets the static state the
 * app keeps across activities, fakes external storage and a media store holding a red and a blue
 * photo, and grants the three permissions StartActivity checks, so flows start without a
 * permission request. Helpers open a dialog, tap a grid cell, draw a straight stroke and take the
 * final picture. Each test chains them, so grid positions refer to the item order Resources
 * builds.
 */
package com.DrameRia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.DrameRia.CustomComp.CustomDialog;
import com.DrameRia.CustomComp.Gallery.NewGalleryEraserActivity;
import com.DrameRia.CustomComp.WorkAreaView;
import com.DrameRia.Helper.Eraser.EraserController;
import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Model.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * The colour the colour pickers give at position 2 in these tests.
     */
    static final int RED = Color.parseColor("#E53935");
    String redPhoto, bluePhoto;

    @Before
    public void setUp() throws Exception {
        // Static fields survive between tests in one process, so each one is reset before every
        // test.
        Constants.resetSettings();
        DrameRia.resetToDefaults();
        DrameRia.isDialogUp = false;
        DrameRia.isDialogFrameUp = false;
        DrameRia.CURRENT_ASPECT = null;
        DrameRia.selectedPath = null;
        EraserController.CLICKED_ON_EDIT = false;
        Host.externalStorage();
        MediaStoreFake.install();
        // The photo pickers below find blue at position 0 and red at position 1.
        redPhoto = MediaStoreFake.addPhoto("red.png", Color.RED, 1000);
        bluePhoto = MediaStoreFake.addPhoto("blue.png", Color.BLUE, 2000);
        // With all three granted, the permission check in StartActivity finds nothing missing and
        // starts the flow at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * The scratch flow: the start screen's scratch button, the second gallery in scratch mode, the
     * eraser editor.
     */
    static EraseEditorActivity scratchEditor() {
        // Each hop takes the intent the previous activity started and builds the next activity
        // from it, asserting the class at every step.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_scratch).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(NewGalleryEraserActivity.class.getName(), gallery.getComponent().getClassName());
        NewGalleryEraserActivity second = Robolectric.buildActivity(NewGalleryEraserActivity.class, gallery).setup().get();
        Intent editor = shadowOf(second).getNextStartedActivity();
        assertEquals(EraseEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The second gallery must start the editor and nothing else.
        assertNull(shadowOf(second).getNextStartedActivity());
        return Robolectric.buildActivity(EraseEditorActivity.class, editor).setup().get();
    }

    private static CustomDialog openedDialog() {
        final CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        // Window focus is given by hand. The helper then waits for inNewThread to be false before
        // the test reads the dialog's grid.
        dialog.onWindowFocusChanged(true);
        Host.idleUntil(() -> !dialog.inNewThread);
        return dialog;
    }

    private static CustomDialog open(Activity editor, int viewId) {
        editor.findViewById(viewId).performClick();
        return openedDialog();
    }

    private static void pick(CustomDialog dialog, int position) {
        tap((RecyclerView) dialog.findViewById(R.id.dialogGridView), position);
    }

    private static void tap(RecyclerView grid, int position) {
        // A RecyclerView creates view holders only on layout, so the grid is measured and laid out
        // at 480 by 4000 to hold enough rows. A position outside the laid-out rows would give a
        // null holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idleUntil(() -> true);
    }

    static void stroke(float fromX, float toX, float y) {
        // Sends down at fromX, one move at the midpoint and up at toX, all at y with one
        // timestamp, straight to the static work area.
        long now = SystemClock.uptimeMillis();
        EditorActivity.workArea.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        EditorActivity.workArea.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        EditorActivity.workArea.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * The next button's picture, as FinishActivity gets it.
     */
    static Bitmap picture(Activity editor) {
        // By the time FinishActivity is started, DrameRia.finishBitmap holds the picture, so the
        // helper reads that static field instead of the intent.
        editor.findViewById(R.id.nextButton).performClick();
        Intent finish = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        return DrameRia.finishBitmap;
    }

    @Test
    public void scratchOpensAnEmptyCanvasOnTheCurrentBackground() {
        // An earlier pick: the texture entry of the eraser's edit gallery.
        EraseEditorActivity photo = eraser(redPhoto, bluePhoto);
        photo.findViewById(R.id.editButton).performClick();
        Intent edit = shadowOf(photo).getNextStartedActivity();
        NewGalleryEraserActivity gallery = Robolectric.buildActivity(NewGalleryEraserActivity.class, edit).setup().get();
        // Position 2 of the edit gallery leads on to DialogActivity. Delivering RESULT_OK
        // afterwards returns control to the eraser.
        tap((RecyclerView) gallery.findViewById(R.id.gridGallery), 2);
        assertEquals(DialogActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        shadowOf(photo).receiveResult(edit, Activity.RESULT_OK, null);

        // The scratch flow opens after that pick. CURRENT_BGD_SELECTED still holds the 2 tapped
        // above, and the container shows CURRENT_BACKGROUND.
        EraseEditorActivity editor = scratchEditor();
        assertTrue(DrameRia.scratchEditor);
        assertEquals(2, EraserController.CURRENT_BGD_SELECTED);
        assertEquals(DrameRia.CURRENT_BACKGROUND, ((ColorDrawable) EditorActivity.centerContainer.getBackground()).getColor());
        assertNull(EditorActivity.workArea.getLastImage(WorkAreaView.TYPE_PHOTO));
        Bitmap picture = picture(editor);
        assertEquals(EditorActivity.centerContainer.getWidth(), picture.getWidth());
        // With no photo layer and no drawing, the picture's centre is fully transparent, and its
        // width matches the container.
        assertEquals(0, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
    }

    private EraseEditorActivity eraser(String background, String masked) {
        // Opens BgEraserActivity directly, with scratch mode off. The two paths go in both
        // DrameRia.allPaths and the all_path extra, background first and masked second.
        DrameRia.scratchEditor = false;
        EraserController.CURRENT_BGD_SELECTED = 3;
        DrameRia.allPaths = new String[]{background, masked};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BgEraserActivity.class).putExtra("all_path", DrameRia.allPaths);
        return Robolectric.buildActivity(BgEraserActivity.class, intent).setup().get();
    }

    private void erase(EraseEditorActivity editor) {
        // Selects the draw tools and then erase size position 4, which the width list maps to 45,
        // and drags a stroke across the full width at mid-height.
        editor.findViewById(R.id.mainOption5).performClick();
        pick(open(editor, R.id.toolOption3), 4);
        assertTrue(EditorActivity.workArea.eraser);
        assertEquals(45f, DrameRia.CURRENT_ERASE_STROKE, 0);
        int w = EditorActivity.workArea.getWidth(), h = EditorActivity.workArea.getHeight();
        stroke(0, w, h / 2f);
    }

    @Test
    public void eraseStrokeClearsTheMaskedLayerAndShowsTheBackground() {
        EraseEditorActivity editor = eraser(redPhoto, bluePhoto);
        // The eraser activity registers itself on the DrameRia instance.
        assertTrue(DrameRia.getInstance().mEraseBackgroundActivity == editor);
        erase(editor);
        Bitmap picture = picture(editor);
        // The 45-wide stroke runs through the centre, so the red background shows there. The row 2
        // pixels from the top keeps the blue masked layer.
        assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertEquals(Color.BLUE, picture.getPixel(picture.getWidth() / 2, 2));
    }

    @Test
    public void editButtonBringsANewMaskedLayerFromTheSecondGallery() {
        EraseEditorActivity editor = eraser(redPhoto, bluePhoto);
        editor.findViewById(R.id.editButton).performClick();
        // The flag is set on click and cleared when the result comes back.
        assertTrue(EraserController.CLICKED_ON_EDIT);
        ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(NewGalleryEraserActivity.class.getName(), edit.intent.getComponent().getClassName());

        // The new masked layer's choice is written straight into the static fields before the
        // result arrives: first 0 with GREEN, later 1 with a texture.
        EraserController.CURRENT_BGD_SELECTED = 0;
        EraserController.CURRENT_BACKGROUND = Color.GREEN;
        shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertFalse(EraserController.CLICKED_ON_EDIT);
        erase(editor);
        Bitmap picture = picture(editor);
        assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        // The centre shows red background through the erased stripe, and the top shows the new
        // green layer.
        assertEquals(Color.GREEN, picture.getPixel(picture.getWidth() / 2, 2));

        editor.findViewById(R.id.editButton).performClick();
        edit = shadowOf(editor).getNextStartedActivityForResult();
        EraserController.CURRENT_BGD_SELECTED = 1;
        EraserController.CURRENT_ERASER_TEXTURE = editor.getResources().getIdentifier("frame_texture_1", "drawable", editor.getPackageName());
        shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, null);
        picture = picture(editor);
        int top = picture.getPixel(picture.getWidth() / 2, 2);
        // The sampled pixel may fall on either of the texture's two colours, so both are accepted.
        assertTrue(top == Color.parseColor("#A1887F") || top == Color.parseColor("#5D4037"));
    }

    @Test
    public void backgroundPickerSetsAColourOrATiledTexture() {
        EraseEditorActivity editor = scratchEditor();
        CustomDialog dialog = open(editor, R.id.mainOption1);
        // The background picker opens in colour mode, with its bottom bar shown.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bottomContainer).getVisibility());
        pick(dialog, 2);
        assertEquals(RED, ((ColorDrawable) EditorActivity.centerContainer.getBackground()).getColor());
        assertEquals(RED, DrameRia.CURRENT_BACKGROUND);
        // A colour pick applies at once and closes the dialog.
        assertFalse(dialog.isShowing());

        dialog = open(editor, R.id.mainOption1);
        final CustomDialog patterns = dialog;
        // The grid's colours stay in the adapter until the patterns reach it on the main thread.
        Host.backgroundOnly(() -> patterns.findViewById(R.id.patternLayout).performClick());
        // Right after the click, the adapter still holds the colour items.
        assertEquals(Constants.getInstance(editor).getColors().size(), patterns.adapter.getItemCount());
        Host.idleUntil(() -> !patterns.inNewThread);
        // Pattern position 0 is the lowest-numbered pattern drawable after the sort in Resources,
        // frame_texture_1 here, and it is shown as a BitmapDrawable.
        pick(dialog, 0);
        assertTrue(EditorActivity.centerContainer.getBackground() instanceof BitmapDrawable);
        assertEquals(editor.getResources().getIdentifier("frame_texture_1", "drawable", editor.getPackageName()), DrameRia.CURRENT_COLLAGE_TEXTURE);
    }

    @Test
    public void aspectPickerShapesTheWorkAreaAndShowsItsIcon() {
        EraseEditorActivity editor = scratchEditor();
        // Position 3 of the aspect list is 16:9 with these settings, and Resources names its icon
        // icon_aspect_16_9.
        pick(open(editor, R.id.mainOption2), 3);
        Host.idleUntil(() -> true);
        assertEquals("16:9", DrameRia.CURRENT_ASPECT);
        // Width over height must be within 0.02 of 16 / 9, which is about 1.78.
        assertEquals(16f / 9, (float) EditorActivity.workArea.getWidth() / EditorActivity.workArea.getHeight(), 0.02);
        int icon = shadowOf(EditorActivity.currentImage.getDrawable()).getCreatedFromResId();
        assertEquals(editor.getResources().getIdentifier("icon_aspect_16_9", "drawable", editor.getPackageName()), icon);
    }

    @Test
    public void photoPickersAddAndReplaceAPhotoAndTheFilterChangesItsPixels() {
        EraseEditorActivity editor = scratchEditor();
        editor.findViewById(R.id.mainOption3).performClick();
        CustomDialog gallery = (CustomDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the photo gallery is the red photo, and picking it adds one photo layer.
        pick(gallery, 1);
        assertEquals(redPhoto, EditorActivity.workArea.getLastImage(WorkAreaView.TYPE_PHOTO).path);
        assertEquals(1, DrameRia.NUM_OF_SELECTED_IMAGES);

        editor.findViewById(R.id.toolOption2).performClick();
        // The replace picker swaps the same layer to the blue photo at position 0.
        pick((CustomDialog) ShadowDialog.getLatestDialog(), 0);
        WorkAreaView.Layer photo = EditorActivity.workArea.getLastImage(WorkAreaView.TYPE_PHOTO);
        assertEquals(bluePhoto, photo.path);
        assertEquals(Color.BLUE, photo.bitmap.getPixel(1, 1));

        CustomDialog filters = open(editor, R.id.toolOption3);
        // The filter grid renders a thumbnail for each filter, and position 1 is the grey filter.
        assertNotNull(filters.adapter.bitmapArray.get(1));
        pick(filters, 1);
        int grey = EditorActivity.workArea.getLastImage(WorkAreaView.TYPE_PHOTO).bitmap.getPixel(1, 1);
        assertTrue(grey != Color.BLUE);
        // Grey from zero saturation has equal red, green and blue, unlike pure blue.
        assertEquals(Color.red(grey), Color.blue(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
    }

    @Test
    public void stickerPickersAddAndChangeAStickerAndAnEmptyPickLeavesTheTool() {
        EraseEditorActivity editor = scratchEditor();
        CustomDialog stickers = open(editor, R.id.mainOption4);
        // Cancel leaves the main footer showing.
        stickers.findViewById(R.id.cancelButton).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.mainFooter).getVisibility());

        pick(open(editor, R.id.mainOption4), 0);
        // Sticker names sort by their number, so position 0 is sticker_1 and position 2 is
        // sticker_3.
        assertEquals("sticker_1", EditorActivity.workArea.getLastImage(WorkAreaView.TYPE_STICKER).path);
        assertEquals(1, DrameRia.NUM_OF_STICKERS);
        // Adding a sticker switches to the tool footer, whose second option changes the sticker.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.toolFooter).getVisibility());
        pick(open(editor, R.id.toolOption2), 2);
        assertEquals("sticker_3", EditorActivity.workArea.getLastImage(WorkAreaView.TYPE_STICKER).path);
        assertEquals("sticker_3", DrameRia.CURRENT_STICKER);
    }

    @Test
    public void drawPickersSetBrushSizeColourAndEraseSize() {
        EraseEditorActivity editor = scratchEditor();
        editor.findViewById(R.id.mainOption5).performClick();
        // Width position 3 is 30, and colour position 2 is RED.
        pick(open(editor, R.id.toolOption1), 3);
        assertEquals(30f, DrameRia.CURRENT_BRUSH_STROKE, 0);
        pick(open(editor, R.id.toolOption2), 2);
        assertEquals(RED, DrameRia.CURRENT_DRAW_COLOR);
        Bitmap swatch = ((BitmapDrawable) editor.toolOption2.getDrawable()).getBitmap();
        // OR-ing in full alpha compares only the RGB of the swatch, sampled at 40/96 of its
        // height.
        assertEquals(RED, swatch.getPixel(swatch.getWidth() / 2, swatch.getHeight() * 40 / 96) | 0xFF000000);
        assertFalse(EditorActivity.workArea.eraser);

        int w = EditorActivity.workArea.getWidth(), h = EditorActivity.workArea.getHeight();
        stroke(10, w - 10, h / 2f);
        Bitmap picture = picture(editor);
        assertEquals(RED, picture.getPixel(w / 2, h / 2));
        // A 30-wide stroke reaches 15 pixels from its line, so 12 below is red and 20 below is
        // clear.
        assertEquals(RED, picture.getPixel(w / 2, h / 2 + 12));
        assertEquals(0, Color.alpha(picture.getPixel(w / 2, h / 2 + 20)));

        pick(open(editor, R.id.toolOption3), 1);
        // Erase width position 1 is 10, reaching 5 pixels from its line: the centre clears while
        // 12 below stays red.
        assertEquals(10f, DrameRia.CURRENT_ERASE_STROKE, 0);
        assertTrue(EditorActivity.workArea.eraser);
        stroke(10, w - 10, h / 2f);
        picture = picture(editor);
        assertEquals(0, Color.alpha(picture.getPixel(w / 2, h / 2)));
        assertEquals(RED, picture.getPixel(w / 2, h / 2 + 12));
    }

    @Test
    public void framePickerRemovesAddsAndFillsAPatternFrame() {
        EraseEditorActivity editor = scratchEditor();
        pick(open(editor, R.id.mainOption6), 1);
        Bitmap picture = picture(editor);
        // Position 1 is the first frame after no_frame, and its corner pixel is checked.
        assertEquals(Color.parseColor("#FFD54F"), picture.getPixel(2, 2));

        pick(open(editor, R.id.mainOption6), 0);
        // Position 0 is no_frame, which leaves the corner clear.
        assertEquals(0, Color.alpha(picture(editor).getPixel(2, 2)));

        CustomDialog frames = open(editor, R.id.mainOption6);
        pick(frames, 3);
        // Position 3 is a pattern frame: the frame dialog stays open while a second dialog asks
        // for its fill.
        assertTrue(frames.isShowing());
        CustomDialog fill = openedDialog();
        pick(fill, 2);
        // Picking a fill colour closes both dialogs, and position 2 again gives RED.
        assertFalse(frames.isShowing());
        assertEquals(RED, picture(editor).getPixel(2, 2));

        frames = open(editor, R.id.mainOption6);
        pick(frames, 3);
        fill = openedDialog();
        // Switching the fill dialog to patterns loads them off the main thread, so the test waits
        // for inNewThread to clear before picking.
        fill.findViewById(R.id.patternLayout).performClick();
        final CustomDialog textures = fill;
        Host.idleUntil(() -> !textures.inNewThread);
        pick(fill, 1);
        int corner = picture(editor).getPixel(2, 2);
        // The corner may land on either of the texture's two colours.
        assertTrue(corner == Color.parseColor("#90CAF9") || corner == Color.parseColor("#1565C0"));
    }
}
