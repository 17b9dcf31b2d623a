package com.velradex.crazy.magic.photo.editor.activities;

import android.view.animation.Animation;

/**
 * When the animation ends, starts a ShareCaptureTask with no arguments. Start and repeat events
 * are ignored.
 */
class EchoAnimationEndListener implements Animation.AnimationListener {
    final EchoActivity echoActivity;

    EchoAnimationEndListener(EchoActivity echoActivity) {
        this.echoActivity = echoActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        echoActivity.new ShareCaptureTask().execute(new String[0]);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
