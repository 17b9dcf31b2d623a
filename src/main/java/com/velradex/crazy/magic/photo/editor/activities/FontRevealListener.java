package com.velradex.crazy.magic.photo.editor.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** When the font panel's reveal ends, the two panels under it are hidden. */
class FontRevealListener extends AnimatorListenerAdapter {
    private final MyTextActivity activity;

    FontRevealListener(MyTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.colorLayout.setVisibility(View.INVISIBLE);
        activity.textSizeLayout.setVisibility(View.INVISIBLE);
    }
}
