// Stand-in for the maker's ad manager, which no registry here serves: it has no ads to show.
// Banners fail to load, native ads come back empty and no interstitial is shown.
package com.DrameRia.Manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class WebelinxAdManager {
    private static WebelinxAdManager instance;
    public static boolean inApp;

    private AdManagerListener listener;

    public WebelinxAdManager(Context context, boolean isStart) {
        instance = this;
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public interface AdManagerListener {
        void onInterstitialShow(String which);

        void onInterstitialClose(String which);

        void onNativeClicked();

        void onNativeLoaded(UnifiedNativeAd unifiedNativeAd);

        void onBannerClicked();

        void onBannerLoaded();

        void onBannerFailedToLoad();
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    public AdView getBanner(Activity activity) {
        AdView adView = new AdView(activity);
        if (listener != null)
            listener.onBannerFailedToLoad();
        return adView;
    }

    public void getNativeAd() {
        if (listener != null)
            listener.onNativeLoaded(null);
    }

    public boolean showAd(String which) {
        return false;
    }

    public boolean showUnityAd() {
        return false;
    }

    public void showStartAd() {
    }

    public void loadUnityExitAd(Activity activity) {
    }

    public void exitApp() {
    }
}
