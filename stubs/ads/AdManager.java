// Stand-in for the app's ad manager (app-open, interstitial, banner, rewarded and native ads over
// Google Mobile Ads). No ad network here: app-open and interstitial ads never load, so every gate
// runs its action at once; a rewarded ad loads when asked and, when shown, reports the reward and
// then its dismissal; native ads never load.
package ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.velradex.crazy.magic.photo.editor.exitpage_new.AdDefaults;

public class AdManager {
    /** Rewarded-ad events reported to AdDefaults.AdEventListener. */
    public static final int EVENT_LOADED = 1, EVENT_REWARDED = 3, EVENT_DISMISSED = 4;

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NativeAdHolder nativeAdHolder = new NativeAdHolder();
    private boolean initialized, sdkInitialized, exitShowing;
    private AdSize bannerAdSize;
    private AdDefaults.AdEventListener rewardedListener;
    private boolean rewardedLoading, rewardedLoaded;

    // App-open ad (splash)
    public void initialize() {
        initialized = true;
    }

    public boolean shouldPreload() {
        return initialized && !isAdLoaded();
    }

    public void preload() {
        // No ad network: the app-open ad never loads.
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
        // Nothing loaded, nothing to show.
    }

    /** Shows the app-open ad if one is loaded, then runs the action; none ever loads here. */
    public void showAdWithCallback(Runnable action, int placement) {
        action.run();
    }

    /** The ad gate: shows an interstitial for the placement if one is loaded, then runs the action. */
    public void showInterstitial(Runnable action, int placement) {
        action.run();
    }

    public void initializeAds() {
        sdkInitialized = true;
    }

    public void setExitShowing(boolean exitShowing) {
        this.exitShowing = exitShowing;
    }

    // Banner
    public void setBannerAdSize(AdSize adSize) {
        bannerAdSize = adSize;
    }

    public AdSize getBannerAdSize() {
        return bannerAdSize;
    }

    // Rewarded ad
    public void setRewardedListener(AdDefaults.AdEventListener listener) {
        rewardedListener = listener;
    }

    public boolean isRewardedLoaded() {
        return rewardedLoaded;
    }

    public boolean isRewardedLoading() {
        return rewardedLoading;
    }

    public void loadRewarded() {
        rewardedLoading = true;
        handler.post(() -> {
            rewardedLoading = false;
            rewardedLoaded = true;
            report(EVENT_LOADED);
        });
    }

    /** Plays the loaded ad: the user watches it to the end (reward), then closes it. */
    public void showRewarded() {
        if (!rewardedLoaded) {
            return;
        }
        rewardedLoaded = false;
        handler.post(() -> {
            report(EVENT_REWARDED);
            report(EVENT_DISMISSED);
        });
    }

    private void report(int event) {
        if (rewardedListener != null) {
            rewardedListener.onAdEvent(event);
        }
    }

    // Native ad
    public NativeAdHolder getNativeAdHolder() {
        return nativeAdHolder;
    }

    public void loadNativeAd(String adUnitId, OnNativeAdLoadedListener listener) {
        // No ad network: the load never completes, so the listener is not called.
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        nativeAdView.setNativeAd(nativeAd);
    }
}
