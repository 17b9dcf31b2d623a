/*
 * Waits for the sticker thumbnail's bounce to end, then passes the tapped position to the
 * adapter's context, which must implement StickerSelectListener.
 */
package app.adapters;

import android.view.animation.Animation;

class ItemAnimationListener implements Animation.AnimationListener {
    final OverlayItemAdapter adapter;
    final int position;

    ItemAnimationListener(OverlayItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ((OverlayItemAdapter.StickerSelectListener) this.adapter.context).onStickerSelected(position);
    }
}
