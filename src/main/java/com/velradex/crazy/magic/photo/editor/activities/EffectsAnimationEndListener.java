package com.velradex.crazy.magic.photo.editor.activities;

import android.view.animation.Animation;

/**
 * When the animation ends, starts a SaveTask with no arguments. Start and repeat events
 * are ignored.
 */
class EffectsAnimationEndListener implements Animation.AnimationListener {
    final EffectsActivity effectsActivity;

    EffectsAnimationEndListener(EffectsActivity effectsActivity) {
        this.effectsActivity = effectsActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        effectsActivity.new SaveTask().execute(new String[0]);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
