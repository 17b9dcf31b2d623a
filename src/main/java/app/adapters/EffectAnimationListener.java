/*
 * Finishes an effect tap once the bounce ends. It moves the adapter's selection to the tapped
 * position and rebinds the new and old rows so the border moves. It then reports the position to
 * the adapter's context, which must implement EffectSelectListener.
 */
package app.adapters;

import android.view.animation.Animation;

class EffectAnimationListener implements Animation.AnimationListener {
    final EffectsAdapter adapter;
    final int position;

    EffectAnimationListener(EffectsAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        adapter.previousPosition = adapter.selectedPosition;
        adapter.selectedPosition = position;
        adapter.notifyItemChanged(adapter.selectedPosition);
        // previousPosition is -1 when nothing was selected before, so there is no old row to
        // redraw.
        if (adapter.previousPosition > -1) {
            adapter.notifyItemChanged(adapter.previousPosition);
        }
        ((EffectsAdapter.EffectSelectListener) adapter.context).onEffectSelected(adapter.selectedPosition);
    }
}
