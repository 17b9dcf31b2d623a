package com.velradex.crazy.magic.photo.editor.activities;

import android.view.View;
import android.view.animation.Animation;

import com.velradex.crazy.magic.photo.editor.customviews.DrawView;

/**
 * Runs when the caption fade-out ends and completes the transition into editing. It must not be
 * attached to an animation with infinite repeats, because then it never fires.
 */
class AnimationEndListener implements Animation.AnimationListener {
    final SegmentationCallback callback;

    AnimationEndListener(final SegmentationCallback callback) {
        this.callback = callback;
    }

    /**
     * Notifies the end of the animation. This callback is not invoked
     * for animations with repeat count set to INFINITE.
     *
     * @param animation The animation which reached its end.
     */
    @Override
    public void onAnimationEnd(final Animation animation) {

        // Undoes the ZOOM mode set in SegmentationCallback.onStart. The drawing mode then matches the
        // manual clear button, which stayed activated throughout.
        callback.owner.drawView.setAction(DrawView.DrawMode.MANUAL_CLEAR);
        callback.owner.disableZoom();
        callback.owner.bottomLayout.setAnimation(callback.owner.slideBottomAnimation);
        callback.owner.bottomLayout.setVisibility(View.VISIBLE);
        callback.owner.doneButton.setVisibility(View.VISIBLE);
        callback.owner.lottieAnimModal.setVisibility(View.GONE);
        callback.owner.backgroundImage.setVisibility(View.GONE);

    }

    /**
     * Notifies the start of the animation.
     *
     * @param animation The started animation.
     */
    @Override
    public void onAnimationStart(final Animation animation) {

    }

    /**
     * Notifies the repetition of the animation.
     *
     * @param animation The animation which was repeated.
     */
    @Override
    public void onAnimationRepeat(final Animation animation) {

    }
}
