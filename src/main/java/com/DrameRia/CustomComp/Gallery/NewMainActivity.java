/*
 * Base gallery screen that lists device images from MediaStore in a four-column grid, offers a
 * camera button, and hosts a banner ad and the back-button interstitial. onCreate first checks the
 * storage permission, then init builds the grid and its tap handler, which calls the jobDone or
 * onCustomComponentClicked hooks that subclasses override. Those hooks get the tapped entry
 * through getSelectedImage from the "Image" preferences. A camera result is saved as pathCam and
 * handed to BgdEraserGallery. State is shared with the rest of the app through static DrameRia and
 * EraserController fields, and DrameRia.FIRST_ERASER must be set before onCreate lists the images.
 */
package com.DrameRia.CustomComp.Gallery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.DrameRia.Adapters.GalleryAdapter;
import com.DrameRia.Helper.MainHelper.Resources;
import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Helper.Rest.CameraHelper;
import com.DrameRia.Helper.Rest.GalleryHelper;
import com.DrameRia.Manager.WebelinxAdManager;
import com.DrameRia.R;
import com.DrameRia.StartActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

public class NewMainActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener
{

    Activity activity;
    ArrayList<String> arrPath;
    Button galleryOK, camera;
    RecyclerView gridGallery;
    GalleryHelper galleryHelper;
    CameraHelper cameraHelper;
    private RelativeLayout BannerHolder;
    int numberOfSelected;
    public static int CURRENT_MAX_SELECT = 10;
    String selectedImage;
    /**
     * Layout resource used by onCreate; -1 selects activity_new_main, so a subclass sets it before
     * super.onCreate to swap the layout.
     */
    protected int contentView = -1;

    boolean first = true;


    SharedPreferences.Editor edit;
    protected Intent intent;
    ImageView imgMedia;
    Handler handler;
    public ImageView progressBar;
    /**
     * Set when returning from the editor, face selection or background erase; it makes
     * onInterstitialClose skip one finish and is then cleared.
     */
    boolean backFace = false;
    SharedPreferences sp_image;
    boolean alreadySelected = false;
    /**
     * Read from the startNewActivity intent extra, true when absent; BgdEraserGallery uses it to
     * decide whether to start the next screen.
     */
    boolean startNewActivity = true;
    protected boolean memoryClean = false;
    String newPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without write-storage permission the screen closes at once; onResume repeats the same
        // check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            finish();
            return;
        }
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(), false);

        // The settings check runs only on a fresh start, not while StartActivity is alive or when
        // returning from face selection; that return flag is cleared right after.
        if (!StartActivity.STILL_ALIVE && !DrameRia.isBackFromFaceSelect)
        {
            String errorMsg = new Resources().checkSettingsConfiguration(getApplicationContext());
            // An empty message means the configuration passed; the dialog's OK button only
            // dismisses it.
            if (!errorMsg.equals(""))
            {
                AlertDialog dialog = new AlertDialog.Builder(NewMainActivity.this)
                        .setMessage(errorMsg)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }
        DrameRia.isBackFromFaceSelect = false;
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (contentView != -1)
            setContentView(contentView);
        else
            setContentView(R.layout.activity_new_main);
        setStartNewActivity(getIntent().getBooleanExtra("startNewActivity", true));
        activity = this;
        numberOfSelected = 0;
        // sp_image is assigned only after init, so nothing called during init may read it; taps
        // that lead to getSelectedImage arrive later.
        init();
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        initBannerAM();
        sp_image = getSharedPreferences("Image", Context.MODE_PRIVATE);
        edit = sp_image.edit();
        edit.putInt("Check", -1);
        edit.apply();
    }

    private void initBannerAM()
    {
        // BannerHolder was found in init; if the layout has no R.id.adView it stays null and no
        // banner is added here, and onResume then looks for adsdkContent instead.
        if (BannerHolder != null)
        {
            if(WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(NewMainActivity.this));
            }else {
                BannerHolder = findViewById(R.id.adView);
                BannerHolder.removeAllViews();
                if(WebelinxAdManager.getInstance() != null) {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(NewMainActivity.this));
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (first)
        {
            first = false;
        }

    }

    private void init()
    {
        cameraHelper = new CameraHelper(this);
        progressBar = findViewById(R.id.progressBar);
        initGallery();
        findViewById(R.id.content).setBackgroundResource(getResources().getIdentifier("bg" , "drawable" , getPackageName()));
        this.BannerHolder = findViewById(R.id.adView);
        handler = new Handler();
        imgMedia = findViewById(R.id.imgNoMedia);
        progressBar.setVisibility(View.GONE);
        galleryHelper = new GalleryHelper();
        camera = findViewById(R.id.camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraHelper.dispatchTakePictureIntent(1313, NewMainActivity.this);
            }
        });
    }

    private void initGallery()
    {
        gridGallery = findViewById(R.id.gridGallery);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        gridGallery.setLayoutManager(layoutManager);
        // listImages must run first so arrPath exists when the adapter is built.
        listImages();
        GalleryAdapter adapter = new GalleryAdapter(getApplicationContext(), arrPath, new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String imagePath)
            {
                // The tapped path is ignored. Taps go to jobDone except in the second eraser step
                // (FIRST_ERASER false) once a custom entry has been chosen (CHOSEN_ONE_CLICKED),
                // which goes to onCustomComponentClicked; the hooks read the position from the
                // Check2 preference through getSelectedImage.
                if (!DrameRia.FIRST_ERASER && DrameRia.CHOSEN_ONE_CLICKED)
                {
                    onCustomComponentClicked();
                }
                else
                {
                    jobDone();
                }
            }
        });
        gridGallery.setAdapter(adapter);
    }

    private void listImages()
    {
        try {
            // DATA holds the file path read for each row; _ID is requested but not read here.
            String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID};
            boolean isSDPresent = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            String path = null;

            // Newest first by date taken, within each table; every external row comes before every
            // internal one.
            final String orderBy = "datetaken DESC";

            arrPath = new ArrayList<>();

            // With external storage mounted, both the external and internal image tables are
            // listed; otherwise only the internal one.
            if (isSDPresent)
            {

                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,columns, null, null , orderBy);

                Cursor internal = getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                        columns, null, null , orderBy); // getting results from both storages

                int count = cursor.getCount();
                int countInternal = internal.getCount();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // The extension is what follows the last dot; a path with no dot is tested
                    // whole. The "gif" test is case-sensitive, so ".GIF" is kept.
                    String s = path.substring(path.lastIndexOf(".") + 1);
                    // The test uses contains, not equals: an extension such as "gifv" is dropped
                    // too, while "photo.jpg" gives "jpg" and is kept.
                    if (!s.contains("gif")) {
                        arrPath.add(path);
                    }
                }

                for (int i = 0; i < countInternal; i++) {
                    internal.moveToPosition(i);
                    path = internal.getString(internal.getColumnIndex(Images.Media.DATA));
                    String s = path.substring(path.lastIndexOf(".") + 1);
                    if (!s.contains("gif")) {
                        arrPath.add(path);
                    }
                }
                cursor.close();
                internal.close();
            }
            else {
                Cursor cursor = getContentResolver().query(Images.Media.INTERNAL_CONTENT_URI,
                        columns, null, null, orderBy);
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);

                    path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
                    String s = path.substring(path.lastIndexOf(".") + 1);
                    if (!s.contains("gif")) {
                        arrPath.add(path);
                    }
                }
                cursor.close();
            }
            // Custom entries are added after the photos are listed; the subclass override inserts
            // them at the front.
            if (!DrameRia.FIRST_ERASER)
                insertCustomElements();
        }
        catch (IndexOutOfBoundsException ex)
        {
        }
    }

    /**
     * Hook for subclasses to add non-photo entries to arrPath; empty here.
     */
    public void insertCustomElements()
    {

    }

    public String getSelectedImage()
    {
        try
        {
            // Check2 is the stored grid position, 0 when missing, and -1 is mapped to 0 as well,
            // the first entry. Example: Check2 = 5 returns arrPath.get(5); Check2 = 5 with only 3
            // entries throws, shows the toast and returns the no_image resource URI instead.
            int position = sp_image.getInt("Check2", 0);
            if (position == -1)
                position = 0;
            selectedImage = arrPath.get(position);
        }
        catch (IndexOutOfBoundsException ex)
        {
            Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_LONG).show();
            // The fallback is an android.resource URI string, not a file path.
            selectedImage = Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" + R.drawable.no_image).toString();
        }
        return selectedImage;
    }

    /**
     * Subclass hook run on a grid tap; empty here.
     */
    protected void jobDone()
    {

    }
    /**
     * Unlike stopProgressBar, this also invalidates the grid so it redraws.
     */
    public void refreshGallery()
    {
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        gridGallery.invalidate();
    }

    public void onCustomComponentClicked()
    {

    }

    public void deselectAll()
    {
        // Only clears the cached path; the Check2 preference is untouched, so getSelectedImage
        // still returns the stored position.
        selectedImage = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // camera capture result
        if (requestCode == 1313)
        {
            // Cleared on any result, OK or not.
            DrameRia.isCameraOn = false;
            if (resultCode == RESULT_OK)
            {

                progressBar.setVisibility(View.VISIBLE);
                Animation rotation = AnimationUtils.loadAnimation(this,
                        R.anim.rotate_picture);
                rotation.setRepeatCount(20);
                progressBar.startAnimation(rotation);
                // handleBigCameraPhoto returns the saved shot's path, kept under pathCam so
                // BgdEraserGallery and the subclasses' own 1313 branches can read it.
                String selectedImagePath = cameraHelper.handleBigCameraPhoto();
                edit.putString("pathCam" , selectedImagePath);
                edit.apply();
                // The next screen is BgdEraserGallery whichever subclass is running; subclasses
                // call this handler first and then run their own 1313 branch.
                Intent cameraIntent = new Intent(this, BgdEraserGallery.class);
                setResult(RESULT_OK, cameraIntent);
                startActivity(cameraIntent);
                finish();
            }
            else if (resultCode == RESULT_CANCELED)
            {
                // A cancelled capture deletes the file CameraHelper prepared, if there is one.
                if (cameraHelper.output != null)
                    cameraHelper.output.delete();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        newPath = null;
        // inApp is false while paused and set true again in onResume.
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onResume()
    {
        alreadySelected = false;
        super.onResume();
        // Each step sits in its own try so a failure in one still lets the later ones run; the
        // toast shows the step's number.
        try
        {
            galleryHelper = new GalleryHelper();
            Log.e("OvdeJeGreska" , "1");
        }catch (Exception ex){Toast.makeText(this , "1" , Toast.LENGTH_LONG).show();  Log.e("OvdeJeGreska" , "1");}

        try
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                finish();
                return;
            }
            // Any of the three return flags triggers one reset: all three are cleared together,
            // and backFace is set so the next interstitial close does not finish this screen.
            if (DrameRia.backFromEditor || DrameRia.isBackFromFaceSelect|DrameRia.backFromEraseBg)
            {
                deselectAll();
                DrameRia.backFromEditor = false;
                DrameRia.isBackFromFaceSelect = false;
                DrameRia.backFromEraseBg = false;
                backFace = true;
            }
           Log.e("OvdeJeGreska" , "2");
        }catch (Exception ex){Toast.makeText(this , "2" , Toast.LENGTH_LONG).show();  Log.e("OvdeJeGreska" , "2");}

        try
        {
            WebelinxAdManager.inApp = true;
            if(WebelinxAdManager.getInstance() != null) {
                WebelinxAdManager.getInstance().setAdManagerListener(this);
            }
            Log.e("OvdeJeGreska" , "3");
        }catch (Exception ex){Toast.makeText(this , "3" , Toast.LENGTH_LONG).show();  Log.e("OvdeJeGreska" , "3");}

        try
        {
            // Runs only when init found no R.id.adView; the banner then goes into adsdkContent
            // instead.
            if (BannerHolder == null)
            {
                BannerHolder = findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if(WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
            Log.e("OvdeJeGreska" , "4");
        }catch (Exception ex){Toast.makeText(this , "4" , Toast.LENGTH_LONG).show();}
    }

    @Override
    public void onBackPressed() {
        DrameRia.backFromMain = true;
        if(WebelinxAdManager.getInstance() != null) {
            // showAd reports whether an interstitial was shown; if one was, finishing waits for
            // onInterstitialClose with the same Back type.
            boolean isShow = WebelinxAdManager.getInstance().showAd(getString(R.string.Back));
            if (!isShow) {
                if (!DrameRia.WANT_TO_ADD_NEW_IMAGES)
                    DrameRia.NUM_OF_SELECTED_IMAGES = 0;
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only the camera bitmap and a visibility flag are saved; onRestoreInstanceState reads
        // back just the bitmap.
        outState.putParcelable(CameraHelper.BITMAP_STORAGE_KEY, cameraHelper.mImageBitmap);
        outState.putBoolean(CameraHelper.IMAGEVIEW_VISIBILITY_STORAGE_KEY, cameraHelper.mImageBitmap != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        cameraHelper.mImageBitmap = savedInstanceState.getParcelable(CameraHelper.BITMAP_STORAGE_KEY);

    }

    public boolean isStartNewActivity() {
        return startNewActivity;
    }

    public void setStartNewActivity(boolean startNewActivity) {
        this.startNewActivity = startNewActivity;
    }

    public void startProgressBar()
    {
        progressBar.setVisibility(View.VISIBLE);
        Animation rotation = AnimationUtils.loadAnimation(this,
                R.anim.rotate_picture);
        rotation.setRepeatCount(20);
        progressBar.startAnimation(rotation);
    }

    public void stopProgressBar()
    {
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    @Override
    public void onInterstitialShow(String type) {

    }

    @Override
    public void onInterstitialClose(String type) {
        // backFace absorbs exactly one close: the first close after returning from another screen
        // clears it instead of finishing, even for a Back ad.
        if(!backFace) {
            if (type.equalsIgnoreCase(getString(R.string.Back))) {
                finish();
            }
        }else
            backFace = false;
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerClicked()
    {
            // Swaps the clicked banner for a new one, destroying the old AdView first; the cast
            // assumes the first child is an AdView.
            if (BannerHolder.getChildCount() > 0) {
                ((AdView) BannerHolder.getChildAt(0)).destroy();
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(NewMainActivity.this));
            }
    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BannerHolder is null when onCreate closed the screen for want of the permission.
        if(BannerHolder != null && BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

    public void selfClean()
    {
        // Only the progress bar animation is cleared; memoryClean keeps later calls from repeating
        // it.
        if (!memoryClean)
        {
            if (progressBar != null)
                progressBar.clearAnimation();
            memoryClean = true;
        }
    }
}
