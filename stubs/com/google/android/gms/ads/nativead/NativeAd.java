// Stand-in for Google Mobile Ads' NativeAd. No ad network here, so no instance is ever loaded.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();
}
