// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a loaded native ad's texts.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();
}
