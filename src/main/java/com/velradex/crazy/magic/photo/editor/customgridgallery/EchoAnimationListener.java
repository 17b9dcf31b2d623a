/*
 * Handles the end of the bounce animation on the AICut_btn button of RecentGalleryActivity's crop
 * dialog. The EchoActivity launch is passed to the application's ad manager as a callback.
 * Independently, a dismissal of the activity's cropDialog is posted for 300 ms after the animation
 * ends. EchoActivity is started without a result, so nothing comes back to onActivityResult from
 * this path.
 */
package com.velradex.crazy.magic.photo.editor.customgridgallery;

import android.content.Intent;
import android.os.Handler;
import android.view.animation.Animation;

import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.activities.EchoActivity;

import java.io.File;

class EchoAnimationListener implements Animation.AnimationListener {
    final RecentGalleryActivity activity;

    EchoAnimationListener(RecentGalleryActivity activity) {
        this.activity = activity;
    }

    private void startEchoActivity() {
        try {
            String path = this.activity.cameraImageFile.getAbsolutePath();
            File file = new File(path);
            // If the capture file is gone, no screen opens, but the posted dismissal still closes
            // the dialog.
            if (file.exists()) {
                Intent echoIntent = new Intent(this.activity.getApplicationContext(), EchoActivity.class);
                echoIntent.putExtra("imageForHandCrop", path);
                this.activity.startActivity(echoIntent);
            }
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
        CrazyMagicApplication.getInstance().getAdManager().showInterstitial(this::startEchoActivity, 1);
        // The no-argument Handler binds to the thread running onAnimationEnd, the UI thread, so
        // the dismissal also runs there.
        new Handler().postDelayed(this::dismissDialog, 300);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
