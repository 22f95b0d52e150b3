/*
 * At process start, measures the screen into static fields and configures the global ImageLoader.
 * It also offers static helpers: one tells whether an active network is connected, and one reads a
 * configured native-ad text color.
 */
package com.DrameRia;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.DrameRia.Model.Constants;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class UIApplication extends Application {
    /**
     * scale, WIDTH and HEIGHT are filled only as side effects of getScreenSizeInInches.
     */
    public static float scale, WIDTH, HEIGHT;
    public static double inches;
    public static double screenInches;

    @Override
    public void onCreate() {
        super.onCreate();
        screenInches = getScreenSizeInInches(getApplicationContext());
        initImageLoader();
    }
    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports being connected; null network info
        // gives false.
        return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected());
    }

    private void initImageLoader()  {

        // Create global configuration and initialize ImageLoader with this configuration
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(config);
    }
    public static double getScreenSizeInInches(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Width and height in inches are squared for the diagonal. Example: 1080x1920 px at 480
        // dpi gives 2.25 and 4.0 inches, squares 5.0625 and 16, and a diagonal of about 4.59.
        double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2);
        double y = Math.pow((double) dm.heightPixels / dm.densityDpi, 2);

        DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
        // A second diagonal, computed from the resource display metrics, is stored in inches and
        // decides the scale below; the returned value comes from the WindowManager metrics.
        inches = Math.sqrt(dm2.widthPixels * dm2.widthPixels + dm2.heightPixels * dm2.heightPixels)/dm2.densityDpi;

        scale = dm2.density;

        // Screens over 9 inches double the density and those over 6 up to 9 multiply it by 1.5.
        // Example: density 2.0 gives 4.0 at 10 inches and 3.0 at 7 inches.
        if (inches > 9) {
            scale = scale*2;
        } else if (inches > 6) {
            scale = (float)(scale*1.5);
        }

        Display display = windowManager.getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();

        return Math.sqrt(x + y);
    }

    /**
     * Tries nativeTextColor first, then nativeAdsTextColor, adding "#" before parsing; "FF0000"
     * gives opaque red. If neither key is set, or parsing throws, it returns -1, which as a color
     * int is opaque white.
     */
    public static int getNativeColor(Context context) {
        int res = -1;
        try {
            if (Constants.getInstance(context).getValue("nativeTextColor") != null) {
                res = Color.parseColor("#" + Constants.getInstance(context).getValue("nativeTextColor"));
            } else if (Constants.getInstance(context).getValue("nativeAdsTextColor") != null) {
                res = Color.parseColor("#" + Constants.getInstance(context).getValue("nativeAdsTextColor"));
            }
        } catch (Exception err) {

        }
        return res;
    }
}
