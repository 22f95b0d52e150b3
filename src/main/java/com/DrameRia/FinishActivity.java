/*
 * Shows the finished picture held in DrameRia.finishBitmap and offers ways to save it as a PNG,
 * share it through ShareManager, open store links, start over or go back. Option taps go through
 * click listeners that do nothing while taskExecute is true. InitTask sets that flag while it
 * saves on a background thread and clears it when done. Saving only starts once write-storage
 * permission is confirmed: checkPermissionAndRun, onRequestPermissionsResult and onActivityResult
 * each check it before calling saveAs. The activity registers itself as the WebelinxAdManager
 * listener, places a banner or native ad, and lets the Back interstitial's close finish the
 * screen.
 */
package com.DrameRia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DrameRia.Helper.MainHelper.Resources;
import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Helper.Rest.AndroidFileIO;
import com.DrameRia.Helper.Rest.FileIO;
import com.DrameRia.Helper.Rest.SingleMediaScanner;
import com.DrameRia.Helper.ShareHelper.ShareManager;
import com.DrameRia.Manager.WebelinxAdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FinishActivity extends Activity implements ShareManager.IShareTaskStatus, WebelinxAdManager.AdManagerListener {
    /**
     * Spun by InitTask while a save runs; initView hides it at start.
     */
    public ImageView progressBar;
    RelativeLayout Container;
    /**
     * True from InitTask.onPreExecute until onPostExecute or onCancelled; while true, main and
     * hover option taps are ignored so a second save or share cannot start mid-save. onResume also
     * forces it back to false.
     */
    boolean taskExecute = false;
    /**
     * Set true in onResume, in InitTask.onCancelled and in onActivityResult for request codes 8000
     * or 100.
     */
    public boolean backFromShare = true;
    /**
     * Set when a finished share led to the Back ad being shown, so that ad's close only clears
     * this flag instead of finishing the activity.
     */
    boolean isShareDone = false;
    /**
     * The file written by the last successful save, or null when that save failed; cleared in
     * onDestroy.
     */
    File shareImage;

    /**
     * Once a native ad has been placed, this keeps onBannerLoaded from showing the banner again.
     */
    private boolean nativeLoaded = false;
    /**
     * Becomes true after a successful save and switches the New dialog to the ExitAfterSaveMessage
     * text.
     */
    private boolean isSavedMsg = false;
    /**
     * Copy of the saved image made in saveImage; recycled in onStop only when the activity is
     * finishing.
     */
    Bitmap shareBitmap;
    /**
     * Name of the last PNG written by saveImage.
     */
    String myName;
    LinearLayout mainOpt, hoverOpt;
    ImageView mainOpt1, mainOpt2, mainOpt3, mainOpt4, mainOpt5, mainOpt6;
    ImageView hoverOpt1, hoverOpt2, hoverOpt3, hoverOpt4, hoverOpt5;
    ImageView finishIV;
    Button backBtn, newBtn;
    ImageLoader imageLoader;
    private RelativeLayout BannerHolder, NativeHolder;
    /**
     * True after onInterstitialShow; reset to false in onCreate and onResume.
     */
    private boolean isInterstitialShow;
    RelativeLayout nativeAdHolder;
    /**
     * Used both for the runtime permission request and for the app settings screen, so the same
     * code triggers saveAs in onRequestPermissionsResult and in onActivityResult.
     */
    final static int REQUEST_EXTERNAL_STORAGE_CODE = 102;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        // Creates the ad manager with the application context only when no singleton exists yet,
        // so later getInstance calls below can succeed.
        if (WebelinxAdManager.getInstance() == null) new WebelinxAdManager(this.getApplicationContext(), false);

        BannerHolder = findViewById(R.id.adView);
        NativeHolder = findViewById(R.id.native_ad_holder);

        hoverOpt = findViewById(R.id.hover_options);

        // initView must run before initImageLoader, because initImageLoader ends by calling
        // initBannerAM, which adds the banner into BannerHolder found above.
        initView();

        initImageLoader();

        // Registering here routes banner, native and interstitial callbacks to this activity;
        // onResume registers again after other screens may have taken the listener.
        if (WebelinxAdManager.getInstance() != null) WebelinxAdManager.getInstance().setAdManagerListener(this);
        isInterstitialShow = false;
    }

    private void initImageLoader() {

        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and WeakMemoryCache lets
        // cached bitmaps be collected under memory pressure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .build();
        imageLoader = ImageLoader.getInstance();
        // Initialises the global ImageLoader singleton with the options above.
        imageLoader.init(config);

        initBannerAM();
    }

    private void initBannerAM() {
        // Nothing is added when the layout has no adView holder; onResume then falls back to
        // adsdkContent.
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.adView);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Static reference set through setEditor; the New dialog's confirm stops and finishes that
     * editor.
     */
    static EditorActivity editorActivity;

    public static void setEditor(EditorActivity editor) {
        editorActivity = editor;
    }

    public void initView() {

        nativeAdHolder = findViewById(R.id.native_ad_holder);

        RelativeLayout rootLayout = findViewById(R.id.rootLayout);
        // The background drawable is looked up by the name bg at runtime; if none exists,
        // getIdentifier returns 0 and the root gets no background.
        int resID = getResources().getIdentifier("bg", "drawable", getPackageName());
        rootLayout.setBackgroundResource(resID);
        progressBar = findViewById(R.id.progressBar);
        Container = findViewById(R.id.Container);
        progressBar.setVisibility(View.GONE);
        finishIV = findViewById(R.id.finishImageView);
        // saveImage falls back to this view's drawable when finishBitmap is null.
        finishIV.setImageBitmap(DrameRia.finishBitmap);

        finishIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking focus on tap pulls it away from hoverOpt, whose focus listener then hides
                // the share menu and shows the native ad again.
                finishIV.setFocusable(true);
                finishIV.setFocusableInTouchMode(true);
                finishIV.requestFocus();
            }
        });

        newBtn = findViewById(R.id.buttonNew);
        backBtn = findViewById(R.id.buttonBack);
        newBtn.setOnClickListener(buttonClickListener);
        backBtn.setOnClickListener(buttonClickListener);

        mainOpt = findViewById(R.id.mainManuLayout);
        mainOpt1 = findViewById(R.id.mainOption1);
        mainOpt2 = findViewById(R.id.mainOption2);
        mainOpt3 = findViewById(R.id.mainOption3);
        mainOpt4 = findViewById(R.id.mainOption4);
        mainOpt5 = findViewById(R.id.mainOption5);
        mainOpt6 = findViewById(R.id.mainOption6);

        hoverOpt1 = findViewById(R.id.hoverOption1);
        hoverOpt2 = findViewById(R.id.hoverOption2);
        hoverOpt3 = findViewById(R.id.hoverOption3);
        hoverOpt4 = findViewById(R.id.hoverOption4);

        // Options one through five get the main listener; mainOpt6 gets none here.
        // getImageViewByNumber returns null outside 1 to 5, so the loop bounds must stay in that
        // range.
        for (int i = 1; i < 6; i++) getImageViewByNumber(i).setOnClickListener(mainButtonClickListener);

        // Long press on the first option opens the social network share menu
        mainOpt1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hover menu is shown and focused so that losing focus later, for example on a
                // tap on the image or main menu, hides it again.
                hoverOpt.setVisibility(View.VISIBLE);
                hoverOpt.requestFocus();
                nativeAdHolder.setVisibility(View.GONE);
                // Listeners are attached on each long press; setting the same listener again has
                // no extra effect.
                for (int i = 1; i <= 4; i++)
                    getImageViewByNumber2(i).setOnClickListener(hoverButtonClickListener);

                return true;
            }
        });

        // Without focusable-in-touch-mode, requestFocus fails in touch mode, the focus listener
        // never fires and the menu would never auto-hide.
        hoverOpt.setFocusable(true);
        hoverOpt.setFocusableInTouchMode(true);

        hoverOpt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only loss of focus acts; gaining focus leaves the visibility set by the long
                // press.
                if (!hasFocus) {
                    hoverOpt.setVisibility(View.GONE);
                    nativeAdHolder.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    View.OnClickListener hoverButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while InitTask is saving.
            if (!taskExecute) {
                String linkToShare = getString(R.string.link);
                String title = getString(R.string.title);
                String messageToShare = getString(R.string.message);
                // The share manager is re-initialised on every tap with the current finishBitmap
                // and the link, message and title strings before a target is chosen.
                ShareManager.getInstance().initShareManager(FinishActivity.this, DrameRia.finishBitmap, linkToShare, messageToShare, title);
                switch (v.getId()) {
                    case R.id.hoverOption1:
                        // When the app with that package is installed, the share is limited to it;
                        // otherwise the image is saved, with a permission request if needed, and
                        // the service's web page opens in a browser. Options two to four repeat
                        // this with their own package and page.
                        if (isPackageAvalible("com.google.android.apps.plus"))
                            ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.google.android.apps.plus"});
                        else {
                            checkPermissionAndRun();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.googleplus.com"));
                            startActivity(browserIntent);
                        }
                        break;
                    case R.id.hoverOption2:
                        if (isPackageAvalible("com.facebook.katana"))
                            ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.facebook.katana"});
                        else {
                            checkPermissionAndRun();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com"));
                            startActivity(browserIntent);
                        }
                        break;
                    case R.id.hoverOption3:
                        if (isPackageAvalible("com.twitter.android"))
                            ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.twitter.android"});
                        else {
                            checkPermissionAndRun();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com"));
                            startActivity(browserIntent);
                        }
                        break;
                    case R.id.hoverOption4:
                        if (isPackageAvalible("com.instagram.android"))
                            ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.instagram.android"});
                        else {
                            checkPermissionAndRun();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.instagram.com"));
                            startActivity(browserIntent);
                        }
                        break;
                }
                // The menu is hidden after a tap on any of the four options.
                hoverOpt.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!taskExecute) {
                // Focusing the main layout takes focus from the hover menu, which closes it.
                mainOpt.setFocusable(true);
                mainOpt.setFocusableInTouchMode(true);
                mainOpt.requestFocus();
                String linkToShare = getString(R.string.link);
                String title = getString(R.string.title);
                String messageToShare = getString(R.string.message);
                ShareManager.getInstance().initShareManager(FinishActivity.this, DrameRia.finishBitmap, linkToShare, messageToShare, title);
                switch (v.getId()) {
                    case R.id.mainOption1:
                        // Option one only hints at the long press, which opens the share menu.
                        Toast.makeText(FinishActivity.this, "Press and Hold!!!", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.mainOption2:
                        // resolveActivity returns null when no installed app handles the URI;
                        // skipping startActivity then avoids an ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.link_to_store)));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        break;
                    case R.id.mainOption3:
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.link_to_app)));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        break;
                    case R.id.mainOption4:
                        // Option four saves the image to the gallery, asking for storage
                        // permission first when needed.
                        checkPermissionAndRun();
                        break;
                    case R.id.mainOption5:
                        // Option five shares with no package filter, leaving the target choice to
                        // the user.
                        ShareManager.getInstance().shareViaSocialNetworks();
                        break;
                }
            }
        }
    };

    private boolean isPackageAvalible(String appName) {
        boolean isAppInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException when no package with that name is
            // installed; flags 0 request no extra details.
            getPackageManager().getPackageInfo(appName, 0);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
        }
        return isAppInstalled;
    }

    private void saveAs() {
        // Always passes mainOption5, the only id doInBackground acts on, even when option four
        // started the save. The thread pool executor keeps the task from waiting behind other
        // AsyncTasks on the default serial executor; the null params are never read.
        new InitTask(R.id.mainOption5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.buttonBack) {
                // The centre containers of both editor screens are made visible again through
                // their static fields before this screen leaves.
                EditorActivity.centerContainer.setVisibility(View.VISIBLE);
                EraseEditorActivity.centerContainer.setVisibility(View.VISIBLE);
                onBackPressed();
            } else if (v.getId() == R.id.buttonNew) {
                EditorActivity.centerContainer.setVisibility(View.VISIBLE);
                EraseEditorActivity.centerContainer.setVisibility(View.VISIBLE);
                mainOpt.setFocusable(true);
                mainOpt.setFocusableInTouchMode(true);
                mainOpt.requestFocus();
                AlertDialog.Builder builder = new AlertDialog.Builder(FinishActivity.this);
                // The dialog text depends on whether a save succeeded during this visit.
                if (!isSavedMsg) {
                    builder.setMessage(getString(R.string.CreateNewImageMessage))
                            .setPositiveButton(getString(R.string.CreateNewImageYes), dialogClickListener)
                            .setNegativeButton(getString(R.string.CreateNewImageNo), dialogClickListener).show();
                } else {
                    builder.setMessage(getString(R.string.ExitAfterSaveMessage))
                            .setPositiveButton(getString(R.string.CreateNewImageYes), dialogClickListener)
                            .setNegativeButton(getString(R.string.CreateNewImageNo), dialogClickListener).show();
                }
            }
        }
    };

    /**
     * On confirm, this closes the editor and eraser activities, resets shared DrameRia state,
     * and returns to MainActivity unless isMultiDerivats is set. It then tries the Back
     * interstitial. If the ad is not shown, the activity finishes here; if it is shown,
     * onInterstitialClose finishes it. With no ad manager instance, finish is not called from this
     * handler.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (editorActivity != null) {
                        editorActivity.stopSelf();
                        editorActivity.finish();
                    }
                    // An exception while cleaning or finishing the eraser screens is only printed,
                    // so the reset below still runs.
                    try {
                        if (DrameRia.getInstance().mBgdEraserGallery != null) {
                            DrameRia.getInstance().mBgdEraserGallery.selfClean();
                            DrameRia.getInstance().mBgdEraserGallery.finish();
                        }
                        if (DrameRia.getInstance().mNewGalleryEraserActivity != null) {
                            DrameRia.getInstance().mNewGalleryEraserActivity.selfClean();
                            DrameRia.getInstance().mNewGalleryEraserActivity.finish();
                        }
                        if (DrameRia.getInstance().mEraseBackgroundActivity != null) {
                            DrameRia.getInstance().mEraseBackgroundActivity.stopSelf();
                            DrameRia.getInstance().mEraseBackgroundActivity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Shared DrameRia state is reset before MainActivity starts, and its bitmaps
                    // are cleared only after that intent is sent.
                    DrameRia.resetToDefaults();

                    if (!Resources.isMultiDerivats) {
                        Intent intent = new Intent(FinishActivity.this, MainActivity.class);
                        startActivity(intent);
                    }

                    DrameRia.getInstance().clearAllBitmaps();
                    if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Back)))
                        finish();
                    break;

                // Declining just closes the dialog and keeps the screen.
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Maps 1 to 5 to the main option views; any other number gives null.
     */
    public ImageView getImageViewByNumber(int number) {
        switch (number) {
            case 1:
                return mainOpt1;
            case 2:
                return mainOpt2;
            case 3:
                return mainOpt3;
            case 4:
                return mainOpt4;
            case 5:
                return mainOpt5;
        }
        return null;
    }

    /**
     * Maps 1 to 5 to the hover option views and any other number to null; initView only asks for 1
     * to 4.
     */
    public ImageView getImageViewByNumber2(int number) {
        switch (number) {
            case 1:
                return hoverOpt1;
            case 2:
                return hoverOpt2;
            case 3:
                return hoverOpt3;
            case 4:
                return hoverOpt4;
            case 5:
                return hoverOpt5;
        }
        return null;
    }

    /**
     * Writes the image as a PNG named after the current time in milliseconds, for example
     * 1234567890123.png, and returns that file. It returns null when there is no bitmap at all, or
     * after an IOException. It is called from InitTask on a background thread.
     */
    public File saveImage(boolean openYoutube, String link) {
        Bitmap mImage = null;
        if (DrameRia.finishBitmap != null) {
            // A mutable copy is taken so that recycling it below leaves the shared finishBitmap
            // intact.
            mImage = DrameRia.finishBitmap.copy(DrameRia.finishBitmap.getConfig(), true);
        } else {
            try {
                // A drawable that is not a BitmapDrawable, or no drawable at all, throws here and
                // the save returns null.
                mImage = ((BitmapDrawable) finishIV.getDrawable()).getBitmap();
            } catch (Exception e) {
                return null;
            }
            if (mImage == null)
                return null;
        }

        FileIO fileIO = new AndroidFileIO(this);

        String name = "";
        OutputStream out = null;
        try {
            // Names such as 1234567890123.png come from the clock in milliseconds, so two saves in
            // the same millisecond would use the same name.
            name = System.currentTimeMillis() + ".png";
            myName = name;
            out = fileIO.writeFile(name);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            mImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // The written file is handed to SingleMediaScanner.
            new SingleMediaScanner(this, fileIO.returnFile(name));
            // shareBitmap keeps a copy before mImage is recycled, since the recycled bitmap cannot
            // be drawn again.
            shareBitmap = mImage.copy(mImage.getConfig(), true);
            mImage.recycle();
            // InitTask always passes false, so this launch of the package named in the code is not
            // reached from this file.
            if (openYoutube) {
                startActivity(getPackageManager().getLaunchIntentForPackage("com.google.android.youtube"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (out != null) out.close();
            } catch (IOException closing) {
                closing.printStackTrace();
            }
            return null;
        }
        // The returned file is looked up again by the same name that was written.
        return fileIO.returnFile(name);
    }

    public void checkPermissionAndRun() {

        // When the permission is granted the save starts at once; otherwise the answer arrives
        // later in onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(FinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(FinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE_CODE);
        else saveAs();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as when the request is interrupted, does nothing; only the first
        // entry is checked because one permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE:
                        saveAs();
                        break;
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE:
                        // A rationale is due when the user denied without choosing never ask
                        // again, so the dialog offers to ask again; otherwise only the settings
                        // screen can grant it.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle(getString(R.string.permission_denied));
                            alertDialog.setMessage(getString(R.string.permission_storage_gallery));
                            alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(FinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                            alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.show();
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle(getString(R.string.permission_denied));
                            alertDialog.setMessage(getString(R.string.permission_storage_gallery_settings));
                            alertDialog.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's details page in system settings; the same
                                    // request code makes onActivityResult retry the save if the
                                    // permission was granted there.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.show();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With an ad manager, the Back ad's close or its absence finishes the screen below.
        if (WebelinxAdManager.getInstance() == null)
            super.onBackPressed();
        // The flags are set before the ad check, so they are in place whether or not an ad is
        // shown.
        EditorActivity.centerContainer.setVisibility(View.VISIBLE);
        EraseEditorActivity.centerContainer.setVisibility(View.VISIBLE);
        // Tells other screens sharing DrameRia that the user came back from this one.
        DrameRia.backFromFinish = true;
        if (WebelinxAdManager.getInstance() != null && !WebelinxAdManager.getInstance().showAd(getString(R.string.Back)))
            finish();
    }

    @Override
    protected void onDestroy() {
        shareImage = null;

        // The banner is the first child added by getBanner and is cast to AdView to release it.
        if (BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the app as not in the foreground; onResume sets it back to true.
        WebelinxAdManager.inApp = false;
    }

    /**
     * Runs the save off the UI thread; onPreExecute and onPostExecute run on the UI thread around
     * it.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        int id;
        String textForToast = "";

        public InitTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Only the mainOption5 id saves; any other id returns true without work, and the
            // result value is not used.
            if (id == R.id.mainOption5) {
                shareImage = saveImage(false, "");
                if (shareImage != null) {
                    textForToast = getString(R.string.ImageSavedToGalleryMessage);
                    // Set from the background thread; the New dialog reads it later on the UI
                    // thread.
                    isSavedMsg = true;
                }
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // The guard is raised before the work starts, so taps during the save are ignored.
            taskExecute = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation aniRotate = AnimationUtils.loadAnimation(FinishActivity.this, R.anim.rotate_picture);
            // The spin repeats at most 20 times; onPostExecute clears it anyway when the save
            // ends.
            aniRotate.setRepeatCount(20);
            progressBar.startAnimation(aniRotate);
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean result) {

            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();

            // textForToast stays empty unless the save branch wrote the file, so other ids and a
            // failed save show no toast.
            if (!textForToast.equals(""))
                Toast.makeText(getApplicationContext(), textForToast, Toast.LENGTH_SHORT).show();

            // Lowering the guard here lets the option taps work again.
            taskExecute = false;

        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the guard is lowered here instead.
            taskExecute = false;
            backFromShare = true;
        }
    }

    @Override
    public void onShareTaskFinished(boolean isSaved, String resultMessage) {
        // When the Back ad shows after a share, isShareDone makes its close keep the screen open
        // rather than finish it.
        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Back)))
            isShareDone = true;
    }

    @Override
    public void onInterstitialShow(String placement) {
        isInterstitialShow = true;
        // Set as soon as an interstitial appears, before its close decides whether to finish.
        DrameRia.backFromFinish = true;
    }

    @Override
    public void onInterstitialClose(String placement) {
        // Without a share in progress, closing the Back placement's interstitial finishes the
        // activity. Closing the ad that a share brought up only clears the share flag.
        if (!isShareDone) {
            if (placement.equalsIgnoreCase(getString(R.string.Back))) finish();
        } else isShareDone = false;
    }

    @Override
    public void onNativeClicked() {
        // A click asks the manager for a fresh native ad, delivered later to onNativeLoaded.
        if (WebelinxAdManager.getInstance() != null) WebelinxAdManager.getInstance().getNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        if (nativeAd != null && NativeHolder != null) {
            // A native ad replaces the banner; nativeLoaded stops later banner loads from showing
            // it again.
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);
            // Inflated without a parent; it is attached to NativeHolder below.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad, null);
            // The asset views are registered and filled before setNativeAd binds the ad to them.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

            ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

            adView.setNativeAd(nativeAd);

            // Any earlier native ad is removed so only one is shown.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);

            Log.v("NATIVE_TEST", "object received");

        } else {
            if (NativeHolder != null) NativeHolder.setVisibility(View.GONE);
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Cuts text longer than len to its first len characters plus three dots, for example len 5 and
     * Download now gives Downl...; text at or under len is returned unchanged and null gives an
     * empty string.
     */
    public CharSequence reformatText(CharSequence text, int len) {
        if (text != null) {
            if (text.length() > len)
                return (text.subSequence(0, len) + "...");
        } else return "";
        return text;
    }

    @Override
    public void onBannerClicked() {
        // After a click the current banner is destroyed and replaced by a fresh one from the
        // manager.
        if ((BannerHolder != null) && (BannerHolder.getChildCount() > 0)) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // The banner appears only when no native ad has taken its place.
        if ((BannerHolder != null) && (!nativeLoaded))
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) BannerHolder.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 8000 and 100 only set the share flag.
        if (requestCode == 8000 || requestCode == 100) backFromShare = true;
        // Returning from the settings screen with the permission now granted starts the save that
        // was refused before.
        if ((requestCode == REQUEST_EXTERNAL_STORAGE_CODE) && (ContextCompat.checkSelfPermission(FinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            saveAs();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tap guard, share state and ad listener are reset. Without storage permission the
        // screen stays open: a save asks for it.
        backFromShare = true;
        taskExecute = false;

        // ShareManager is resumed with the activity.
        ShareManager.getInstance().onResume();

        WebelinxAdManager.inApp = true;

        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            // A native ad is requested on every resume; the result arrives in onNativeLoaded.
            WebelinxAdManager.getInstance().getNativeAd();
        }

        // When the layout had no adView holder, the banner goes into adsdkContent instead.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }

        isInterstitialShow = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a final stop releases shareBitmap; a stop while moving to the background keeps it
        // for a later return.
        if (isFinishing()) {
            if (shareBitmap != null) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
        }
    }
}
