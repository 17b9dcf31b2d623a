// Stand-in for the page indicator library (not served by any registry here): a row of dots, one
// per page, the selected one filled; setProgress slides the selection between two dots while the
// pager scrolls. The selection is kept across recreation in the first commit's PositionSavedState.
package com.velradex.crazy.magic.photo.editor.customViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.velradex.crazy.magic.photo.editor.customViewPager.draw.data.PositionSavedState;

public class PageIndicatorView extends View {
    private final Paint unselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius, spacing;
    private int count;
    private int selection;
    private float progress;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
        unselected.setColor(Color.rgb(189, 189, 189));
        selected.setColor(Color.rgb(0, 105, 92));
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        selection = Math.min(selection, Math.max(0, this.count - 1));
        progress = 0;
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        if (position < 0 || position >= count) return;
        selection = position;
        progress = 0;
        invalidate();
    }

    /** Selection part way (offset 0..1) from dot {@code position} to the next one. */
    public void setProgress(int position, float offset) {
        if (position < 0 || position >= count) return;
        selection = position;
        progress = Math.max(0, Math.min(1, offset));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count == 0) return;
        float total = count * 2 * radius + (count - 1) * spacing;
        float left = (getWidth() - total) / 2f + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * (2 * radius + spacing), cy, radius, unselected);
        }
        float at = selection + progress;
        if (selection == count - 1 && progress > 0) {
            // Scrolling from the last page on to the first (looping): the dot jumps half way.
            at = progress < 0.5f ? selection : 0;
        }
        canvas.drawCircle(left + at * (2 * radius + spacing), cy, radius, selected);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        PositionSavedState state = new PositionSavedState(super.onSaveInstanceState());
        state.setPosition(selection);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof PositionSavedState) {
            super.onRestoreInstanceState(((PositionSavedState) state).getSuperState());
            selection = ((PositionSavedState) state).getPosition();
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
