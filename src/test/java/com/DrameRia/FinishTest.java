/*
 * Drives the finish screen through Robolectric. Each test starts with a fresh scratch editor: it
 * draws a stroke and pictures it so DrameRia.finishBitmap holds an image, then launches
 * FinishActivity and presses its buttons. Outcomes are read through shadows: started intents,
 * permission requests, toasts, alert dialogs and media-scanner paths. Files are checked in the
 * app-named album under public Pictures. Static state in DrameRia, Constants and the ad manager
 * lives for the whole JVM, so setUp resets it and the ad test puts it back in a finally block.
 */
package com.DrameRia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Manager.WebelinxAdManager;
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
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    Application app;
    /**
     * Kept so tests can check whether the finish screen closed the editor or left it open.
     */
    EraseEditorActivity editor;
    ActivityController<FinishActivity> controller;
    FinishActivity finish;
    /**
     * Album folder named after the app under public Pictures; listFiles returns null while it does
     * not exist, which the no-save tests rely on.
     */
    File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static settings outlive a single test, so they are reset before every test rather than
        // once.
        Constants.resetSettings();
        DrameRia.resetToDefaults();
        // Cleared so a dialog flag left set by an earlier test cannot carry into this one.
        DrameRia.isDialogUp = false;
        Host.externalStorage();
        MediaStoreFake.install();
        // Permissions start granted; tests that need a denial revoke storage themselves.
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        editor = EditorTest.scratchEditor();
        editor.findViewById(R.id.mainOption5).performClick();
        // The stroke is given 0, the work area's width and half its height, so it crosses the
        // whole drawing before the picture step builds the finish bitmap.
        EditorTest.stroke(0, EditorActivity.workArea.getWidth(), EditorActivity.workArea.getHeight() / 2f);
        EditorTest.picture(editor);
        // setup() runs create, start and resume, so the buttons are live when a test clicks them.
        controller = Robolectric.buildActivity(FinishActivity.class).setup();
        finish = controller.get();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
    }

    /**
     * Saving finishes asynchronously, so this first waits for any toast to appear. It then expects
     * exactly one file named only by digits and ".png". If the folder was never made, listFiles
     * returns null and the length check throws instead of failing cleanly.
     */
    private File savedFile() {
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = folder.listFiles((dir, name) -> name.matches("\\d+\\.png"));
        assertEquals(1, saved.length);
        return saved[0];
    }

    @Test
    public void saveWritesThePictureToTheAlbumScansItAndSaysSo() {
        finish.findViewById(R.id.mainOption4).performClick();
        File file = savedFile();
        // sameAs compares pixels, so the PNG must decode to exactly the finish bitmap.
        assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(DrameRia.finishBitmap));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals(app.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithNoPictureDoesNotSayItSaved() {
        // Cleared before a second finish screen is built, so that screen has no picture to save.
        DrameRia.finishBitmap = null;
        FinishActivity empty = Robolectric.buildActivity(FinishActivity.class).setup().get();
        empty.findViewById(R.id.mainOption4).performClick();
        // Waits on taskExecute instead of a toast, because a save with nothing to write shows no
        // toast.
        Host.idleUntil(() -> !empty.taskExecute);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(folder.listFiles());
    }

    @Test
    public void saveWithoutThePermissionAsksFirstAndSavesWhenGranted() {
        // Only storage is revoked; the save click must then ask for it rather than write.
        shadowOf(app).denyPermissions(STORAGE);
        finish.findViewById(R.id.mainOption4).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(finish).getLastRequestedPermission();
        assertEquals(FinishActivity.REQUEST_EXTERNAL_STORAGE_CODE, request.requestCode);
        assertNull(folder.listFiles());
        // The permission dialog covers the screen; the screen stays for the answer.
        controller.pause().resume();
        assertFalse(finish.isFinishing());

        shadowOf(app).grantPermissions(STORAGE);
        // The grant is set on the app before the result arrives, so the activity's own permission
        // check passes and the save goes ahead.
        finish.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        savedFile();
    }

    @Test
    public void aDenialShowsTheSettingsDialogOrAsksAgain() {
        shadowOf(app).denyPermissions(STORAGE);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // With no rationale flag set, a denial is treated as final and leads to the settings
        // dialog.
        finish.onRequestPermissionsResult(FinishActivity.REQUEST_EXTERNAL_STORAGE_CODE, new String[]{STORAGE}, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_storage_gallery_settings), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Called with a condition that is already true, only so queued main-thread work runs
        // before the next assert.
        Host.idleUntil(() -> true);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(finish).getNextStartedActivity().getAction());

        // Once the rationale flag is true, the same denial shows the explanation dialog, and its
        // positive button asks again with the same request code.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        finish.onRequestPermissionsResult(FinishActivity.REQUEST_EXTERNAL_STORAGE_CODE, new String[]{STORAGE}, denied);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_storage_gallery), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true);
        assertEquals(FinishActivity.REQUEST_EXTERNAL_STORAGE_CODE, shadowOf(finish).getLastRequestedPermission().requestCode);
    }

    @Test
    public void shareSendsAChooserWithThePictureAndTheTexts() {
        // Share starts a chooser for a result with request code 8000, wrapping an ACTION_SEND
        // intent.
        finish.findViewById(R.id.mainOption5).performClick();
        ShadowActivity.IntentForResult started = shadowOf(finish).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(8000, started.requestCode);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the message and the link joined by one space, for example "msg link".
        assertEquals(app.getString(R.string.message) + " " + app.getString(R.string.link), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.DrameRia.provider", stream.getAuthority());
        // The stream URI's last segment names a file in the cache dir, and that file must hold the
        // same pixels as the finish bitmap.
        assertTrue(BitmapFactory.decodeFile(new File(app.getCacheDir(), stream.getLastPathSegment()).getPath()).sameAs(DrameRia.finishBitmap));
    }

    @Test
    public void hoverMenuSendsToAnInstalledAppElseSavesAndOpensItsSite() {
        // A long click, not a plain one, opens the hover options.
        finish.findViewById(R.id.mainOption1).performLongClick();
        assertEquals(View.VISIBLE, finish.findViewById(R.id.hover_options).getVisibility());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing the package makes the second hover option send straight to it instead of
        // going through a chooser.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        finish.findViewById(R.id.hoverOption2).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(finish).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.facebook.katana", sent.intent.getPackage());

        // The third option's app is not installed, so the screen opens its web address and still
        // saves the picture, which savedFile then finds.
        finish.findViewById(R.id.hoverOption3).performClick();
        assertEquals("http://www.twitter.com", shadowOf(finish).getNextStartedActivity().getDataString());
        savedFile();
    }

    @Test
    public void anAdAfterAShareKeepsTheScreenOnlyOnce() {
        // Built only for what its constructor does: every showAd call reports an ad as shown. The
        // finally block builds a plain manager again so later tests are not affected.
        new WebelinxAdManager(app, false) {
            @Override
            public boolean showAd(String which) {
                return true;
            }
        };
        try {
            controller.pause().resume();
            finish.findViewById(R.id.mainOption5).performClick();
            controller.pause().resume();
            String back = app.getString(R.string.Back);
            // The first interstitial close after a share leaves the screen open.
            finish.onInterstitialClose(back);
            assertFalse(finish.isFinishing());

            finish.findViewById(R.id.buttonNew).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertFalse(finish.isFinishing());
            // After "New image" is confirmed, the next interstitial close is the one that finishes
            // the screen.
            finish.onInterstitialClose(back);
            assertTrue(finish.isFinishing());
        } finally {
            new WebelinxAdManager(app, false);
        }
    }

    /**
     * Registers a resolvable activity for ACTION_VIEW on the link, so the package manager reports
     * something that can open it.
     */
    private static void resolvable(Application app, String link) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), store);
    }

    @Test
    public void storeAndAppLinksOpenWhenSomethingCan() {
        finish.findViewById(R.id.mainOption2).performClick();
        // With nothing able to resolve the store link, the click starts no activity.
        assertNull(shadowOf(finish).getNextStartedActivity());

        resolvable(app, app.getString(R.string.link_to_store));
        resolvable(app, app.getString(R.string.link_to_app));
        finish.findViewById(R.id.mainOption2).performClick();
        assertEquals(app.getString(R.string.link_to_store), shadowOf(finish).getNextStartedActivity().getDataString());
        finish.findViewById(R.id.mainOption3).performClick();
        assertEquals(app.getString(R.string.link_to_app), shadowOf(finish).getNextStartedActivity().getDataString());
    }

    @Test
    public void newImageYesClosesTheEditorResetsAndOpensTheStartScreen() {
        // Set to a nonzero count so the reset to 0 after confirming can be seen.
        DrameRia.NUM_OF_STICKERS = 2;
        finish.findViewById(R.id.buttonNew).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.CreateNewImageMessage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true);
        assertTrue(editor.isFinishing());
        assertEquals(0, DrameRia.NUM_OF_STICKERS);
        assertEquals(MainActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
        assertTrue(finish.isFinishing());
    }

    @Test
    public void backReturnsToTheEditor() {
        // Back closes only the finish screen: the editor stays open, backFromFinish is set, and
        // the editor's center container is visible again.
        finish.findViewById(R.id.buttonBack).performClick();
        assertTrue(finish.isFinishing());
        assertTrue(DrameRia.backFromFinish);
        assertFalse(editor.isFinishing());
        assertEquals(View.VISIBLE, EditorActivity.centerContainer.getVisibility());
    }
}
