package ads;

import com.google.android.gms.ads.nativead.NativeAd;

/** Keeps a native ad loaded ahead of time, so a screen can show it at once (none loads here). */
public class NativeAdHolder {
    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
