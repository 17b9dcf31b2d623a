/*
 * Handles the end of the bounce animation on the hand-crop button in RecentGalleryActivity's crop
 * dialog. It passes the CroppingActivity launch to the application's ad manager as a callback.
 * Separately, it posts a dismissal of the activity's cropDialog for 300 ms after the animation
 * ends. The launched screen answers under request code 6, which
 * RecentGalleryActivity.onActivityResult turns into an EchoActivity start.
 */
package com.velradex.crazy.magic.photo.editor.customgridgallery;

import android.content.Intent;
import android.os.Handler;
import android.view.animation.Animation;

import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.activities.CroppingActivity;

class CroppingAnimationListener implements Animation.AnimationListener {
    /**
     * Used only for its package-private cameraImageFile and cropDialog; the listener keeps no
     * state of its own.
     */
    final RecentGalleryActivity activity;

    CroppingAnimationListener(RecentGalleryActivity activity) {
        this.activity = activity;
    }

    private void startCroppingActivity() {
        try {
            Intent cropingIntent = new Intent(this.activity.getApplicationContext(), CroppingActivity.class);
            // Unlike the echo and shape listeners, this one makes no existence check; a null
            // cameraImageFile throws, and the exception is only printed.
            cropingIntent.putExtra("imageForHandCrop", this.activity.cameraImageFile.getAbsolutePath());
            this.activity.startActivityForResult(cropingIntent, 6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog() {
        try {
            if (this.activity.cropDialog != null && this.activity.cropDialog.isShowing()) {
                this.activity.cropDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        CrazyMagicApplication.getInstance().getAdManager().showInterstitial(this::startCroppingActivity, 1);

        new Handler().postDelayed(this::dismissDialog, 300);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
