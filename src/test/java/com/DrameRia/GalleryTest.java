/*
 * Covers picking pictures and backgrounds: the first gallery reads a fake media store and can also
 * capture with the camera. The second gallery puts fixed background entries ahead of the photos.
 * DialogActivity offers colours and patterns, and Constants parses the settings. Each gallery
 * builds the grid, lays it out at a fixed size and clicks a cell. Results come back through
 * started intents, result codes and the static fields in DrameRia and EraserController, so setUp
 * resets those fields before every test. Storage is granted per test, so a test can also run
 * without it.
 */
package com.DrameRia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.DrameRia.Adapters.GalleryAdapter;
import com.DrameRia.CustomComp.Gallery.BgdEraserGallery;
import com.DrameRia.CustomComp.Gallery.NewGalleryEraserActivity;
import com.DrameRia.Helper.Eraser.EraserController;
import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Model.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    Application app;
    String older, newer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Constants.resetSettings();
        // Marks the app as already started, so the cold-start settings check stays off except
        // where the last test turns it back on.
        StartActivity.STILL_ALIVE = true;
        DrameRia.scratchEditor = false;
        DrameRia.allPaths = null;
        DrameRia.CHOSEN_ONE = -1;
        DrameRia.CHOSEN_ONE_CLICKED = false;
        EraserController.CLICKED_ON_EDIT = false;
        // Baseline of 2, so the later values 0, 1 and 3 show which path a tap took.
        EraserController.CURRENT_BGD_SELECTED = 2;
        Host.externalStorage();
        MediaStoreFake.install();
        // Three rows are added; the GIF never appears in the grid. The third argument orders the
        // photos: the grid puts the 2000 row before the 1000 row, so newer comes first.
        older = MediaStoreFake.addPhoto("older.png", Color.RED, 1000);
        MediaStoreFake.addPhoto("moving.gif", Color.GREEN, 3000);
        newer = MediaStoreFake.addPhoto("newer.png", Color.BLUE, 2000);
    }

    /**
     * Kept out of setUp so the no-permission test starts with storage missing.
     */
    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Measures and lays out the grid at exactly 480 by 800 before clicking. Without a layout no
     * view holders are bound, and findViewHolderForAdapterPosition returns null.
     */
    private static void tap(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.gridGallery);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Takes the intent that the main screen's start_same button would send, so the gallery opens
     * with the same extras a user's tap gives it.
     */
    private Intent samePhotoButtonIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_same).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void photoGalleryListsPhotosNewestFirstInFourColumnsAndOpensTheEraserWithTheTappedPhoto() {
        grantStorage();
        BgdEraserGallery gallery = Robolectric.buildActivity(BgdEraserGallery.class, samePhotoButtonIntent()).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Two items, not three: the GIF row is left out.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Position 1 is the older photo, because newer sorts first, and it becomes the first
        // all_path entry.
        tap(gallery, 1);
        Intent eraser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BgEraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(older, eraser.getStringArrayExtra("all_path")[0]);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryWithoutThePermissionCloses() {
        // Without storage granted, the gallery finishes during setup; destroy then completes its
        // lifecycle.
        ActivityController<BgdEraserGallery> controller = Robolectric.buildActivity(BgdEraserGallery.class).setup();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void galleryWithNoPhotosGivesTheToastAndTheFallbackResource() {
        grantStorage();
        MediaStoreFake.rows.clear();
        // With no rows and the scratch editor flag set, the gallery shows a toast and still starts
        // the next screen with a resource URI instead of a photo.
        DrameRia.scratchEditor = true;
        BgdEraserGallery gallery = Robolectric.buildActivity(BgdEraserGallery.class).setup().get();
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        String fallback = shadowOf(gallery).getNextStartedActivity().getStringArrayExtra("all_path")[0];
        assertEquals("android.resource://com.DrameRia/2131230963", fallback);
        // Resolves the id inside the fallback URI back to its entry name, so a resource change
        // that shifts the id fails here.
        assertEquals("no_image", gallery.getResources().getResourceEntryName(2131230963));
    }

    /**
     * Checks the capture intent and maps its output URI to a file in the app's Pictures folder.
     * The name must be IMAGE_ followed by eight digits, an underscore, six digits and .jpeg. The
     * file must already exist before any picture is taken.
     */
    private File cameraFile(Intent capture) {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.net.Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.DrameRia.provider", output.getAuthority());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        File file = new File(folder, output.getLastPathSegment());
        assertTrue(file.getName().matches("IMAGE_\\d{8}_\\d{6}\\.jpeg"));
        assertTrue(file.exists());
        return file;
    }

    @Test
    public void cameraPictureIsStoredUnderPathCamAndOpensTheEraser() throws Exception {
        grantStorage();
        BgdEraserGallery gallery = Robolectric.buildActivity(BgdEraserGallery.class).setup().get();
        gallery.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        // The capture is started for a result with request code 1313.
        assertEquals(1313, capture.requestCode);
        File file = cameraFile(capture.intent);

        // Writes a 20 by 20 JPEG at quality 90 into the file the camera was told to fill, before
        // the OK result is delivered.
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The taken path is saved under "pathCam" in the "Image" preferences.
        assertEquals(file.getPath(), gallery.getSharedPreferences("Image", 0).getString("pathCam", null));
        Intent eraser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BgEraserActivity.class.getName(), eraser.getComponent().getClassName());
        // After the eraser, the gallery starts itself again as a second activity.
        assertEquals(BgdEraserGallery.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(new String[]{file.getPath()}, eraser.getStringArrayExtra("all_path"));
        // A camera photo moves the background selection from the baseline 2 to 3.
        assertEquals(3, EraserController.CURRENT_BGD_SELECTED);
    }

    @Test
    public void cancelledCameraDeletesTheEmptyFile() {
        grantStorage();
        BgdEraserGallery gallery = Robolectric.buildActivity(BgdEraserGallery.class).setup().get();
        gallery.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        File file = cameraFile(capture.intent);
        // A cancelled capture deletes the empty file and leaves the gallery open.
        shadowOf(gallery).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertFalse(file.exists());
        assertFalse(gallery.isFinishing());
    }

    /**
     * Opens the second gallery as editing would: CLICKED_ON_EDIT is set, allPaths has a free
     * second slot, and startNewActivity is false, so choices are returned instead of opening a new
     * screen.
     */
    private NewGalleryEraserActivity secondGallery() {
        grantStorage();
        EraserController.CLICKED_ON_EDIT = true;
        DrameRia.allPaths = new String[]{newer, null};
        Intent intent = new Intent(app, NewGalleryEraserActivity.class).putExtra("startNewActivity", false);
        return Robolectric.buildActivity(NewGalleryEraserActivity.class, intent).setup().get();
    }

    @Test
    public void secondGalleryPutsItsCustomEntriesFirstAndReturnsPlainOrPhoto() {
        NewGalleryEraserActivity gallery = secondGallery();
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        // Five items: three fixed entries at positions 0 to 2, then the two photos with newer at 3
        // and older at 4.
        assertEquals(5, grid.getAdapter().getItemCount());

        // Position 0 copies EraserController's background into DrameRia, keeps selection 2, and
        // returns OK without starting anything.
        EraserController.CURRENT_BACKGROUND = Color.YELLOW;
        tap(gallery, 0);
        assertEquals(0, DrameRia.CHOSEN_ONE);
        assertEquals(2, EraserController.CURRENT_BGD_SELECTED);
        assertEquals(Color.YELLOW, DrameRia.CURRENT_BACKGROUND);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        gallery = secondGallery();
        // Position 4 writes the older photo into the second slot of allPaths and sets selection 3.
        tap(gallery, 4);
        assertFalse(DrameRia.CHOSEN_ONE_CLICKED);
        assertEquals(3, EraserController.CURRENT_BGD_SELECTED);
        assertArrayEquals(new String[]{newer, older}, DrameRia.allPaths);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The first gallery's camera leaves one path.
        gallery = secondGallery();
        // A one-element array, as left behind by the first gallery's camera, is grown to two so
        // the tapped photo still fits in the second slot.
        DrameRia.allPaths = new String[]{newer};
        tap(gallery, 4);
        assertArrayEquals(new String[]{newer, older}, DrameRia.allPaths);
    }

    private DialogActivity backgroundDialog(Intent intent) {
        // Builds the dialog and waits for its grid to finish loading.
        return loaded(Robolectric.buildActivity(DialogActivity.class, intent).setup());
    }

    private static DialogActivity loaded(ActivityController<DialogActivity> controller) {
        // Window focus is what starts the dialog's load; the wait then holds until inNewThread
        // drops back to false.
        controller.windowFocusChanged(true);
        final DialogActivity dialog = controller.get();
        Host.idleUntil(() -> !dialog.inNewThread);
        return dialog;
    }

    private void tapCell(DialogActivity dialog, int position) {
        RecyclerView grid = dialog.findViewById(R.id.dialogGridView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void secondGalleryColourAndTextureComeBackThroughTheBackgroundDialog() {
        NewGalleryEraserActivity gallery = secondGallery();
        // Position 1 opens the dialog for a result with type BACKGROUND; position 2 opens it with
        // type -6.
        tap(gallery, 1);
        ShadowActivity.IntentForResult open = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(DrameRia.BACKGROUND, open.intent.getIntExtra("type", 0));
        DialogActivity dialog = backgroundDialog(open.intent);
        tapCell(dialog, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The result arrives with null data, so the gallery takes the choice from the static
        // EraserController fields that the dialog set.
        shadowOf(gallery).receiveResult(open.intent, Activity.RESULT_OK, null);
        // Colour cell 2 gives selection 0 and the colour #E53935.
        assertEquals(0, EraserController.CURRENT_BGD_SELECTED);
        assertEquals(Color.parseColor("#E53935"), EraserController.CURRENT_BACKGROUND);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());

        gallery = secondGallery();
        tap(gallery, 2);
        open = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(-6, open.intent.getIntExtra("type", 0));
        dialog = backgroundDialog(open.intent);
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) dialog.findViewById(R.id.dialogGridView)).getLayoutManager()).getSpanCount());
        tapCell(dialog, 1);
        shadowOf(gallery).receiveResult(open.intent, Activity.RESULT_OK, null);
        // Pattern cell 1 gives selection 1 and the frame_texture_2 drawable.
        assertEquals(1, EraserController.CURRENT_BGD_SELECTED);
        assertEquals(gallery.getResources().getIdentifier("frame_texture_2", "drawable", gallery.getPackageName()), EraserController.CURRENT_ERASER_TEXTURE);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }

    @Test
    public void backgroundDialogShowsColoursInSixColumnsAndPatternsInFourAndClosesWithoutAResult() {
        // Set to 0 before opening, so the dialog starts on colours.
        EraserController.CURRENT_BGD_SELECTED = 0;
        Intent intent = new Intent(app, DialogActivity.class).putExtra("type", DrameRia.BACKGROUND).putExtra("button", true);
        DialogActivity dialog = backgroundDialog(intent);
        RecyclerView grid = dialog.findViewById(R.id.dialogGridView);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bottomContainer).getVisibility());
        assertEquals(6, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The colour grid has one cell per colour in Constants, in six columns.
        assertEquals(Constants.getInstance(app).getColors().size(), grid.getAdapter().getItemCount());

        // The grid's colours stay in the adapter until the patterns reach it on the main thread.
        Host.backgroundOnly(() -> dialog.findViewById(R.id.patternLayout).performClick());
        // Checked right after the background click, while the patterns are still on their way to
        // the main thread.
        assertEquals(Constants.getInstance(app).getColors().size(), grid.getAdapter().getItemCount());
        Host.idleUntil(() -> !dialog.inNewThread);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // After the load, the same grid shows three patterns in four columns.
        assertEquals(3, grid.getAdapter().getItemCount());

        // Cancel finishes the dialog with RESULT_CANCELED and no data.
        dialog.findViewById(R.id.cancelButton).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());

        // Left for another app and back: the grid is filled again.
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        DialogActivity other = loaded(controller);
        // Losing focus and going through stop and restart, then gaining focus again, starts a new
        // load; the grid goes back to the full colour list.
        controller.windowFocusChanged(false).pause().stop().restart().start().resume();
        loaded(controller);
        grid = other.findViewById(R.id.dialogGridView);
        assertEquals(Constants.getInstance(app).getColors().size(), grid.getAdapter().getItemCount());
        // The back button closes the dialog with RESULT_CANCELED, the same as cancel.
        other.findViewById(R.id.backButton).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void settingsAreReadIntoConstantsAndABadSettingShowsItsMessageOnColdStart() {
        // The settings parse into 12 colours, a 16:9 aspect, the "sticker_" prefix, frames on and
        // text off, and the native colour #FAFAFA.
        Constants constants = Constants.getInstance(app);
        assertTrue(Constants.parseSuccess);
        assertEquals(12, constants.getColors().size());
        assertTrue(constants.getAspects().contains("16:9"));
        assertEquals("sticker_", constants.getStickerPrefix());
        assertTrue(constants.isFrame());
        assertFalse(constants.isText());
        assertEquals(Color.parseColor("#FAFAFA"), UIApplication.getNativeColor(app));

        grantStorage();
        // Turning STILL_ALIVE off makes the next gallery run the cold-start check; valid settings
        // show no dialog.
        StartActivity.STILL_ALIVE = false;
        Robolectric.buildActivity(BgdEraserGallery.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A sticker prefix with no matching resources fails that check, and the alert names the
        // bad prefix.
        constants.setStickerPrefix("missing_");
        Robolectric.buildActivity(BgdEraserGallery.class).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("missing_"));
    }
}
