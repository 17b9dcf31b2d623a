/*
 * Loops the demo in the rate dialog. Each time the hand animation ends with no rating chosen, the
 * stars are animated to 5 and the hand is hidden. After 800 ms the bar is reset to 0 and the hand
 * animation replays, and its end calls back here again.
 */
package com.velradex.crazy.magic.photo.editor.exitpage_new;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

class RateAnimationListener implements Animation.AnimationListener {
    final ExitActivity activity;

    RateAnimationListener(ExitActivity activity) {
        this.activity = activity;
    }

    private void resetRatingAndHand() {
        activity.ratingBar.setRating(0);
        activity.handImageView.startAnimation(activity.handAnimation);
        activity.handImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // A non-zero rating, set by ExitActivity.onRatingChanged, ends the loop.
            if (activity.rating == 0) {
                activity.ratingBar.getAnimationBuilder().setRepeatCount(0).setInterpolator(new LinearInterpolator()).setRatingTarget(5).start();
                activity.handImageView.setVisibility(View.INVISIBLE);
                activity.uiHandler.postDelayed(this::resetRatingAndHand, 800);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
