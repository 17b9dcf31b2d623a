package com.velradex.crazy.magic.photo.editor.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** When the colour panel's reveal ends, the two panels under it are hidden. */
class ColorRevealListener extends AnimatorListenerAdapter {
    private final MyTextActivity activity;

    ColorRevealListener(MyTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.textSizeLayout.setVisibility(View.INVISIBLE);
        activity.textFontLayout.setVisibility(View.INVISIBLE);
    }
}
