/*
 * Receives rewarded-ad events for a MoreStickersFragment and works on that fragment's
 * package-private fields. The fragment registers it before it shows or loads an ad. onAdLoaded
 * shows the ad only while the fragment's load dialog is still up. onRewarded records the reward in
 * adRewarded, and onAdClosed then passes the sticker at selectedIndex to the fragment's listener.
 */
package com.velradex.crazy.magic.photo.editor;

import android.os.Handler;
import android.os.Looper;

import com.velradex.crazy.magic.photo.editor.ads.AdsManager;

import app.adapters.PhotoItem;

class DownloadAdCallback implements AdsManager.AdsCallback {
    final MoreStickersFragment fragment;

    DownloadAdCallback(MoreStickersFragment f) {
        fragment = f;
    }

    @Override
    public void onRewarded() {
        fragment.adRewarded = true;
    }

    @Override
    public void onAdStarted() {}

    @Override
    public void onAdClosed() {
        try {
            // The fragment resets adRewarded to false before each attempt, so closing the ad
            // without a reward selects nothing and only clears the dialog.
            if (fragment.adRewarded) {
                PhotoItem photoItem = fragment.stickers.get(fragment.selectedIndex);
                String s = photoItem.getPath();
                fragment.listener.onItemSelected(fragment.selectedIndex, photoItem, s);
            }
            if (fragment.loadDialog != null && fragment.loadDialog.isShowing()) {
                fragment.loadDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded() {
        try {
            // Only show the ad if the user is still waiting on the load dialog
            if (fragment.loadDialog != null && fragment.loadDialog.isShowing()) {
                // The dismissal is queued on the main thread to run 100 ms later, so it happens
                // after showRewardedAd has been called.
                new Handler(Looper.getMainLooper()).postDelayed(this::dismissLoadDialog, 100);
                CrazyMagicApplication.getInstance().getAdsManager().showRewardedAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void dismissLoadDialog() {
        fragment.loadDialog.dismiss();
    }

}
