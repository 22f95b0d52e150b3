// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the base of a native ad.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
