/*
 * Start screen that sets up ads, plays an intro or shows the menu at once, and launches two
 * photo-editing flows. onCreate binds views through init, picks a random tap threshold for the
 * rate prompt, and then loading either runs the progress animation with a start ad or, when
 * DrameRia.LOADING_HIDE is already set, shows the logo and buttons straight away. The ad manager
 * reports back through AdManagerListener: a shown start ad ends loading, a closed exit ad finishes
 * the screen, and banner and native events decide which holder is visible. Static fields on
 * DrameRia, NewMainActivity and EraserController hold the chosen mode and the tap counter across
 * activities.
 */
package com.DrameRia;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DrameRia.CustomComp.Gallery.BgdEraserGallery;
import com.DrameRia.CustomComp.Gallery.NewGalleryEraserActivity;
import com.DrameRia.CustomComp.Gallery.NewMainActivity;
import com.DrameRia.Helper.Eraser.EraserController;
import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Helper.Rest.LoadingHelper;
import com.DrameRia.Manager.WebelinxAdManager;
import com.DrameRia.Model.Constants;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Random;

/**
 * Acts as listener both for the loading animation and for the shared ad manager.
 */
public class MainActivity extends StartActivity implements LoadingHelper.ILoadingHelperListener, WebelinxAdManager.AdManagerListener {
    ImageLoader imageLoader;
    /**
     * Editor for the "Start" preferences, opened in onCreate and used again by the rate dialog's
     * yes button.
     */
    SharedPreferences.Editor editor;
    boolean firstTime;
    private ImageView same, scratch;
    private RelativeLayout loadingContainer;
    /**
     * isInterstitialShow and isBannerClicked only steer onResume: if either is set, the next
     * resume skips initNativeAdFB and clears both.
     */
    private boolean isInterstitialShow;
    private RelativeLayout BannerHolder, NativeHolder;
    private boolean isBannerClicked;
    private ConstraintLayout buttons, layoutRoot, logoContainer;
    /**
     * Once a native ad has arrived this stays true, and onBannerLoaded no longer brings the banner
     * back.
     */
    private boolean nativeLoaded = false;
    SharedPreferences sp_start;
    /**
     * Preference key whose boolean records that the user pressed yes in the rate dialog.
     */
    private String ratedSP = "RATED_SP";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_start);
        // A manager is built only when getInstance returns null, so an existing instance is
        // reused.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext(), true);
        }

        firstTime = true;
        init();
        // The drawables are looked up by name at runtime; if no drawable has that name the
        // identifier is 0, and setBackgroundResource(0) clears the background.
        layoutRoot.setBackgroundResource(getResources().getIdentifier("bg", "drawable", this.getPackageName()));
        logoContainer.setBackgroundResource(getResources().getIdentifier("logo", "drawable", this.getPackageName()));

        sp_start = this.getSharedPreferences("Start", Context.MODE_PRIVATE);
        editor = sp_start.edit();

        Random rnd = new Random();

        // nextInt(6) yields 0 to 5, so users who already rated get a threshold of 40 to 45 taps
        // and everyone else 11 to 16.
        if (sp_start.getBoolean(ratedSP, false)) {
            DrameRia.countTop = rnd.nextInt(6) + 40;
        } else {
            DrameRia.countTop = rnd.nextInt(6) + 11;
        }

        // Must run after init, because it uses the holders and containers that init binds.
        loading();

        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
        }

        // Starting with isBannerClicked true makes the first onResume only reset the two flags.
        isBannerClicked = true;
        isInterstitialShow = false;
        NativeHolder.setVisibility(View.GONE);
        initBannerAM();
        TextView txtPrivacyPolicyLink = findViewById(R.id.privacyPolicy);
        txtPrivacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
            }
        });
        editor.apply();
    }

    /**
     * Chooses between the intro and showing the menu directly; the menu stays hidden during the
     * intro until loadingHidden reveals it.
     */
    private void loading() {
        NativeHolder.setVisibility(View.GONE);
        buttons.setVisibility(View.INVISIBLE);
        logoContainer.setVisibility(View.INVISIBLE);

        if (!DrameRia.LOADING_HIDE) {
            // This activity becomes the helper's listener, so loadingHidden is its callback.
            loadingHelper = new LoadingHelper(findViewById(R.id.loadingContainerR));
            loadingHelper.setListener(this);
            loadingContainer.setVisibility(View.VISIBLE);
            loadingHelper.startAnimationOfProgress();
            if (WebelinxAdManager.getInstance() != null) {
                // A start ad that shows triggers onInterstitialShow, which hides the loading view
                // and sets LOADING_HIDE.
                WebelinxAdManager.getInstance().showStartAd();
            }
            initImageLoader();
        } else {
            // The intro is skipped here because LOADING_HIDE was set earlier by a button tap or by
            // a shown start ad.
            if (findViewById(R.id.loadingContainerR) != null) {
                findViewById(R.id.loadingContainerR).setVisibility(View.GONE);
            }
            NativeHolder.setVisibility(View.VISIBLE);
            buttons.setVisibility(View.VISIBLE);
            logoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the manager's banner into the holder bound in init, and hides the native holder so the
     * banner shows until a native ad loads.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            NativeHolder.setVisibility(View.GONE);
        }
        if (WebelinxAdManager.getInstance() != null) {
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        } else {
            BannerHolder = findViewById(R.id.adView);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Resetting the counter means the next prompt needs another full countTop taps.
     */
    private void showRateDialog() {
        DrameRia.counter = 0;
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dilaog_layout);
        TextView dialogText = rateDialog.findViewById(R.id.dialog_text);
        dialogText.setText(getString(R.string.rate_dialog_text));

        Button dialogYesButton = rateDialog.findViewById(R.id.dialog_button_yes);
        dialogYesButton.setBackgroundResource(R.drawable.btn_empty);
        dialogYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating is recorded before the store opens, so later launches use the higher 40
                // to 45 threshold set just below.
                editor.putBoolean(ratedSP, true);
                editor.apply();
                Random rnd = new Random();
                DrameRia.countTop = rnd.nextInt(6) + 40;
                Uri uri = Uri.parse(getString(R.string.link_to_app));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The store link opens only if some installed app can handle the view intent;
                // otherwise the dialog stays open and a toast is shown.
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    rateDialog.dismiss();
                    startActivityForResult(intent, 1234);
                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button dialogNoButton = rateDialog.findViewById(R.id.dialog_button_no);
        dialogNoButton.setBackgroundResource(R.drawable.btn_empty);
        dialogNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });
        rateDialog.show();
    }

    /**
     * Runs from onCreate and again at the end of the intro animation, rebinding views and click
     * listeners each time.
     */
    @Override
    public void init() {
        super.init();
        layoutRoot = findViewById(R.id.root);
        BannerHolder = findViewById(R.id.adView);
        NativeHolder = findViewById(R.id.native_ad_holder);
        loadingContainer = findViewById(R.id.loadingContainerR);
        logoContainer = findViewById(R.id.logoContainer);
        // Hidden here; loading makes it visible only when the intro actually runs.
        loadingContainer.setVisibility(View.INVISIBLE);
        buttons = findViewById(R.id.buttons_holder);
        scratch = findViewById(R.id.start_scratch);
        // Counts the tap toward the rate prompt, switches every mode flag off except single photo,
        // background eraser and gallery, and opens the eraser gallery in scratch mode.
        scratch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCount();
                Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                Constants.getInstance(getApplicationContext()).setBlender(false);
                Constants.getInstance(getApplicationContext()).setPip(false);
                Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                Constants.getInstance(getApplicationContext()).setMirror(false);
                Constants.getInstance(getApplicationContext()).setSplash(false);
                Constants.getInstance(getApplicationContext()).setCollage(false);
                Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                Constants.getInstance(getApplicationContext()).setPip(false);
                Constants.getInstance(getApplicationContext()).setBackgroundEraser(true);
                Constants.getInstance(getApplicationContext()).setGallery(true);
                // Static values stay set after this activity leaves, so the screen opened next can
                // see them.
                NewMainActivity.CURRENT_MAX_SELECT = 1;
                EraserController.CURRENT_BGD_SELECTED = 2;
                DrameRia.CURRENT_BACKGROUND = 2;
                DrameRia.scratchEditor = true;
                DrameRia.CHOSEN_ONE = -1;
                loadingContainer.setVisibility(View.GONE);
                // With LOADING_HIDE set, a later run of loading on a recreated screen shows the
                // menu at once instead of the intro.
                DrameRia.LOADING_HIDE = true;
                startNewActivity(NewGalleryEraserActivity.class, false);
            }
        });
        same = findViewById(R.id.start_same);
        // Unlike the scratch button, this sets only three mode flags, so the others keep whatever
        // values they had before.
        same.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCount();
                // The photo flow: a gallery photo first, then the eraser editor.
                Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                Constants.getInstance(getApplicationContext()).setBackgroundEraser(true);
                Constants.getInstance(getApplicationContext()).setGallery(true);
                NewMainActivity.CURRENT_MAX_SELECT = 1;
                EraserController.CURRENT_BGD_SELECTED = 2;
                DrameRia.scratchEditor = false;
                loadingContainer.setVisibility(View.GONE);
                DrameRia.LOADING_HIDE = true;
                startNewActivity(BgdEraserGallery.class, true);
            }
        });
    }

    /**
     * Shows the rate dialog in place of counting once the counter reaches countTop. Example with
     * countTop 12: taps raise the counter to 12, the next tap finds 12 >= 12 and shows the dialog,
     * and the dialog resets the counter to 0. The tap still goes on to launch its screen.
     */
    public void checkCount() {
        if (DrameRia.counter >= DrameRia.countTop) {
            showRateDialog();
        } else {
            DrameRia.counter++;
        }
    }

    @Override
    public void onResume() {
        // Resets the inherited clicked flag so the buttons can start a screen again after
        // returning here.
        clicked = false;
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            // load Native Ad
            WebelinxAdManager.getInstance().getNativeAd();
        }
        // After the first resume both flags are false, so every later resume calls initNativeAdFB
        // until a flag is set again.
        if (!isBannerClicked && !isInterstitialShow) {
            initNativeAdFB();
        } else {
            isInterstitialShow = false;
            isBannerClicked = false;
        }
        // Fallback binding, used only when init did not leave a banner holder.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }

        // inApp is true only while this screen is in the foreground; onPause sets it back to
        // false.
        WebelinxAdManager.inApp = true;

        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The holder's first child is expected to be the AdView added from getBanner; it is
        // destroyed so the ad releases its resources.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
        if (WebelinxAdManager.getInstance() != null) {
            // Tells the manager the app is exiting whenever this screen is destroyed.
            WebelinxAdManager.getInstance().exitApp();
        }
    }

    /**
     * Runs only on the intro path and configures the ImageLoader singleton: disc caching,
     * stretched exact scaling, RGB_565 bitmaps (2 bytes per pixel instead of 4), and a weakly
     * referenced memory cache.
     */
    private void initImageLoader() {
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
        imageLoader.init(config);
    }

    @Override
    public void loadingHidden() {

        // The logo bounces in from the left over 2000 ms; when it ends, the buttons bounce in from
        // the right for another 2000 ms. Each view is made visible as its own animation starts,
        // because loading set both invisible.
        YoYo.with(Techniques.BounceInLeft)
                .duration(2000).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                logoContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                YoYo.with(Techniques.BounceInRight)
                        .duration(2000)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                buttons.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Running init again after the intro rebinds views and re-attaches
                                // the button listeners.
                                init();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                        .playOn(buttons);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(logoContainer);
    }

    @Override
    public void onBackPressed() {
        if (WebelinxAdManager.getInstance() != null) {
            // Finishes when showUnityAd returns false; a shown exit ad finishes the screen when it
            // closes. super.onBackPressed runs only when no manager exists.
            if (!WebelinxAdManager.getInstance().showUnityAd()) {
                finish();
            }
        } else
            super.onBackPressed();
    }

    /**
     * Method which is responsible for {@link WebelinxAdManager.AdManagerListener}
     * Used to detect when the InterstitialAd is shown
     *
     * @param which - non-null String which we can check for which accurate ad network
     *              return the event if InterstitialAd opened
     */
    @Override
    public void onInterstitialShow(String which) {
        // The case-insensitive match against the StartAd string means only the start ad ends the
        // loading view; other interstitials do nothing here.
        if (which.equalsIgnoreCase(getString(R.string.StartAd))) {
            loadingHelper.hideLoading(true);
            DrameRia.LOADING_HIDE = true;
        }
    }

    /**
     * Method which is responsible for {@link WebelinxAdManager.AdManagerListener}
     * Used to detect when the InterstitialAd is closed
     *
     * @param which - non-null String which we can check for which accurate ad network
     *              return event when InterstitialAd did close
     */
    @Override
    public void onInterstitialClose(String which) {
        // Only the exit ad, shown from onBackPressed, finishes the screen when it closes; other
        // ads closing leave it open.
        if (which.equalsIgnoreCase(getString(R.string.ExitAd))) {
            finish();
        }
    }

    @Override
    public void onNativeClicked() {
        if (WebelinxAdManager.getInstance() != null) {
            // load Native Ad
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }


    /**
     * Method which is responsible for {@link WebelinxAdManager.AdManagerListener}
     * Used to detect when the native ad is loaded
     * Sets visibility of native Holder
     *
     * @param unifiedNativeAd the loaded ad, or null if none was received
     */
    @Override
    public void onNativeLoaded(final UnifiedNativeAd unifiedNativeAd) {
        // Native ads take priority: the banner is hidden and nativeLoaded blocks onBannerLoaded
        // from showing it again.
        if (unifiedNativeAd != null && NativeHolder != null) { // if native ad succeeded in loading
            nativeLoaded = true;
            // hide the banner while the native ad is shown
            BannerHolder.setVisibility(View.GONE);
            // Asset views are bound first and their text is cut to 30, 90 and 15 characters;
            // setNativeAd must come after the views are registered. Example: a 40-character
            // headline shows its first 30 characters followed by "...".
            UnifiedNativeAdView uNativeAdView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.advanced_native_ad, null);
            // Bind the ad asset views.
            uNativeAdView.setHeadlineView(uNativeAdView.findViewById(R.id.contentad_headline));
            uNativeAdView.setMediaView(uNativeAdView.findViewById(R.id.contentad_image));
            uNativeAdView.setBodyView(uNativeAdView.findViewById(R.id.contentad_body));
            uNativeAdView.setCallToActionView(uNativeAdView.findViewById(R.id.contentad_call_to_action));
            ((TextView) uNativeAdView.getHeadlineView()).setText(reformatText(unifiedNativeAd.getHeadline(), 30));
            ((TextView) uNativeAdView.getBodyView()).setText(reformatText(unifiedNativeAd.getBody(), 90));
            ((TextView) uNativeAdView.getCallToActionView()).setText(reformatText(unifiedNativeAd.getCallToAction(), 15));
            uNativeAdView.setNativeAd(unifiedNativeAd);
            // Clearing the holder first keeps a single ad view inside it when several native ads
            // load.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(uNativeAdView);
            Log.v("NATIVE_TEST", "object received");
        } else {
            if (NativeHolder != null) {
                // Without an ad the native holder is hidden, and the banner's visibility is left
                // unchanged.
                NativeHolder.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    /**
     * Null yields "", text of at most size characters comes back unchanged, and longer text
     * becomes its first size characters plus "...". Example with size 15: "Download now for free"
     * becomes "Download now fo...".
     */
    public CharSequence reformatText(CharSequence text, int size) {
        if (text != null) {
            if (text.length() > size) {
                return text.subSequence(0, size) + "...";
            } else return text;
        }
        return "";
    }


    /**
     * Method which is responsible for {@link WebelinxAdManager.AdManagerListener}
     * Used to detect when the Banner is clicked
     * Replaces the clicked banner with a new one
     */
    @Override
    public void onBannerClicked() {
        // Replaces a clicked banner only when the holder has a child; the old AdView is destroyed
        // before the new banner is added.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Method which is responsible for {@link WebelinxAdManager.AdManagerListener}
     * Used to detect when the Banner is loaded
     * Sets visibility of Banner Holder
     */
    @Override
    public void onBannerLoaded() {
        // A loaded banner replaces the native holder only while no native ad has been received.
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
            NativeHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Method which is responsible for {@link WebelinxAdManager.AdManagerListener}
     * Used to detect when the Banner has failed to load
     * Sets visibility of Banner Holder
     */
    @Override
    public void onBannerFailedToLoad() {
        // When the banner fails, the native holder is shown instead, whether or not it holds an
        // ad.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
            NativeHolder.setVisibility(View.VISIBLE);
        }
    }

    // No separate native ad is loaded here.
    private void initNativeAdFB() {
    }
}
