/*
 * Shows the privacy policy with clickable links and, on back, tries to show an interstitial under
 * the Back key. The screen finishes at once when no ad is shown, or when any interstitial closes;
 * every other ad callback is ignored.
 */
package com.DrameRia;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.DrameRia.Manager.WebelinxAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class PrivacyPolicyActivity extends Activity implements WebelinxAdManager.AdManagerListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // Always builds a manager here, unlike MainActivity, which builds one only when none
        // exists, and then registers this screen as its listener.
        new WebelinxAdManager(this, false);
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        TextView textView = findViewById(R.id.txtPrivacyPolicyBody);
        // LinkMovementMethod makes the link spans inside both texts respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView txtPrivacyPolicyLink = findViewById(R.id.txtPrivacyPolicyLink);
        txtPrivacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }
    @Override
    public void onBackPressed() {
        if (WebelinxAdManager.getInstance() != null) {
            // showAd returning false means no ad appeared, so the screen finishes now; otherwise
            // onInterstitialClose finishes it later.
            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
                finish();
            }
        } else {
            finish();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }

    @Override
    public void onInterstitialShow(String which) {
    }

    @Override
    public void onInterstitialClose(String which) {
        // Finishes on any interstitial closing, without checking which one it was.
        finish();
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }
}
