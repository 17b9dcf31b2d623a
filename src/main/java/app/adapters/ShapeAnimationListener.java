/*
 * Animation callback for ShapeAdapter. When the bounce ends, it casts the adapter's context to
 * OnShapeSelectedListener and passes it the position captured at the tap. The start and repeat
 * callbacks do nothing.
 */
package app.adapters;

import android.view.animation.Animation;

class ShapeAnimationListener implements Animation.AnimationListener {

    final ShapeAdapter adapter;
    final int position;

    ShapeAnimationListener(ShapeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ((ShapeAdapter.OnShapeSelectedListener) adapter.context).onShapeSelected(position);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
