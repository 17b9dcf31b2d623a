/*
 * Keeps the text, a paint and a box size, and builds a StaticLayout lazily. Setters that change
 * the text's shape (text, typeface, size) null the layout, so the next draw rebuilds it through
 * refresh(). Colour and shadow go straight to the paint and need no relayout. The TextStyle is
 * only stored here, not applied.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/** Text drawn centred in a box of the given size; refresh() fits the text size to the box. */
public class TextSticker extends Sticker {
    private static final float MIN_TEXT_SIZE = 6f;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels: the sp size times scaledDensity, e.g. 20 with scaledDensity 2 gives 40px.
     */
    private final float maxTextSize;
    private int width, height;
    private String text;
    private TextStyle style;
    private StaticLayout layout;

    public TextSticker(Context context, int width, int height, int textSize) {
        // Clamped to at least 1 so StaticLayout always gets a positive width.
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        maxTextSize = textSize * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setColor(Color.WHITE);
        paint.setTextSize(maxTextSize);
    }

    public void setText(String text) {
        this.text = text;
        layout = null;
    }

    public String getText() {
        return text;
    }

    public void setTextStyle(TextStyle style) {
        this.style = style;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    public void setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        layout = null;
    }

    /** Lays the text out again with the largest size (up to the one it was built with) that fits the box. */
    public void refresh() {
        String s = text == null ? "" : text;
        float size = maxTextSize;
        // Shrinks by 1px per pass until the layout's height and every line width fit the box. For
        // example, from 40px with a fit first at 32px, it takes nine passes.
        while (true) {
            paint.setTextSize(size);
            layout = new StaticLayout(s, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            boolean fits = layout.getHeight() <= height;
            for (int i = 0; fits && i < layout.getLineCount(); i++) {
                fits = layout.getLineWidth(i) <= width;
            }
            // At MIN_TEXT_SIZE the loop stops even if the text still overflows.
            if (fits || size <= MIN_TEXT_SIZE) break;
            // The max keeps fractional sizes from going under the floor, e.g. 6.5 becomes 6.
            size = Math.max(MIN_TEXT_SIZE, size - 1f);
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // A setter nulled the layout, so it is rebuilt here before first use.
        if (layout == null) refresh();
        canvas.save();
        // Centres the layout vertically. If the text overflows at the minimum size, the offset
        // goes negative and the text spills evenly above and below.
        canvas.translate(0, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
