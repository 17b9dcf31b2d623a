/*
 * Animation listener that, once its animation ends, takes the current sticker out of edit mode,
 * redraws the sticker layout and sets the frame's background from the stored index; start and
 * repeat events do nothing.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.view.animation.Animation;

class BackgroundSwitchListener implements Animation.AnimationListener {
    final EffectsActivity.FrameAdapter adapter;
    final int index;

    BackgroundSwitchListener(EffectsActivity.FrameAdapter adapter, int i) {
        this.adapter = adapter;
        this.index = i;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // No sticker may be active, so the null check avoids an error when nothing was selected.
        if (adapter.activity.activeSticker != null) {
            adapter.activity.activeSticker.setInEdit(false);
        }
        adapter.activity.onEditCleared();
        // For example index 3 reads frameBackgroundIds.get(2), while index 0 passes resource id 0.
        adapter.activity.stickerLayout.invalidate();
        // Index 0 clears the background, other indices pick the resource at index - 1
        (this.index != 0 ? adapter.activity.frameRelative : adapter.activity.frameRelative)
                .setBackgroundResource(this.index != 0
                        ? adapter.activity.frameBackgroundIds.get(this.index - 1)
                        : 0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
