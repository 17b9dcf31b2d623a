/*
 * Animation callback for EffectsAdapter2. As the bounce starts, it reports the adapter's
 * selectedPosition to the adapter's listener, if one is set, then rebinds the newly and previously
 * selected items. The end and repeat callbacks do nothing.
 */
package app.adapters;

import android.view.animation.Animation;

class SelectionAnimationListener implements Animation.AnimationListener {

    final EffectsAdapter2 adapter;

    SelectionAnimationListener(EffectsAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (adapter.listener != null) {
            adapter.listener.onEffectSelected(adapter.selectedPosition);
        }
        adapter.notifyItemChanged(adapter.selectedPosition);
        adapter.notifyItemChanged(adapter.previousPosition);
    }
}
