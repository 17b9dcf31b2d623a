/*
 * Handles the end of the bounce animation on the shape-crop button of RecentGalleryActivity's crop
 * dialog. It passes startShapeCropActivity to the application's ad manager as a callback and posts
 * a dismissal of the activity's cropDialog for 300 ms after the animation ends.
 * ShapeCropImageActivity is started without a result. It receives the captured image path under
 * the same imageForHandCrop key the other two listeners use.
 */
package com.velradex.crazy.magic.photo.editor.customgridgallery;

import android.content.Intent;
import android.os.Handler;
import android.view.animation.Animation;

import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.activities.ShapeCropImageActivity;

import java.io.File;

class ShapeCropAnimationListener implements Animation.AnimationListener {
    final RecentGalleryActivity activity;

    ShapeCropAnimationListener(RecentGalleryActivity activity) {
        this.activity = activity;
    }

    private void startShapeCropActivity() {
        String path = this.activity.cameraImageFile.getAbsolutePath();
        if (new File(path).exists()) {
            Intent hand_crop_intent = new Intent(this.activity.getApplicationContext(), ShapeCropImageActivity.class);
            hand_crop_intent.putExtra("imageForHandCrop", this.activity.cameraImageFile.getAbsolutePath());
            this.activity.startActivity(hand_crop_intent);
        } else {
            try {
                if (this.activity.cropDialog != null && this.activity.cropDialog.isShowing()) {
                    this.activity.cropDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        CrazyMagicApplication.getInstance().getAdManager().showInterstitial(this::startShapeCropActivity, 1);
        // The no-argument Handler binds to the UI thread that runs onAnimationEnd, so the
        // dismissal runs there too.
        new Handler().postDelayed(this::dismissDialog, 300);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
