// Stand-in for Google Mobile Ads' AdListener (ad events; with no ad network none are reported).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
