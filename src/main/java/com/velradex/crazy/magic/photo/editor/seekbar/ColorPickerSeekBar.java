/*
 * Maps a SeekBar position to a colour on a fixed eight-stop strip and reports it through its own
 * listener. The constructor installs an inner SeekBar listener that forwards touch start, touch
 * stop and every progress change as an interpolated colour. setProgress adds a report for the case
 * where the value does not change.
 */
package com.velradex.crazy.magic.photo.editor.seekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar over a colour strip: black, red, yellow, green, cyan, blue, magenta, white. Progress 0 is
 * black and the maximum (1791 = 7 bands of 256 by default) is white; the listener hears every change,
 * also one made by setProgress.
 */
public class ColorPickerSeekBar extends SeekBar {
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    public interface OnColorChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);
        void onStartTrackingTouch(SeekBar seekBar);
        void onStopTrackingTouch(SeekBar seekBar);
    }

    private OnColorChangeListener listener;

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The GradientDrawable spaces the eight colours evenly, giving seven equal gaps, and
        // colorAt divides the range the same way.
        setMax(7 * 256 - 1);
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.onColorChanged(seekBar, colorAt(progress), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    public void setOnColorSeekBarChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Like SeekBar's, but the listener hears it even when the position does not change. */
    @Override
    public synchronized void setProgress(int progress) {
        int old = getProgress();
        super.setProgress(progress);
        // SeekBar skips its listener when the value stays the same, so this call reports the
        // current colour with fromUser false. A changed value is reported once, by the inner
        // listener.
        if (getProgress() == old && listener != null) listener.onColorChanged(this, colorAt(old), false);
    }

    private int colorAt(int progress) {
        // Progress becomes a position from 0 to 7 along the stops, and f is the fraction between
        // stop i and stop i+1. Example: 384 of 1791 gives 1.5008, so i = 1 and f ≈ 0.5 between red
        // and yellow, which yields rgb(255, 128, 0).
        float pos = getMax() <= 0 ? 0 : (float) progress / getMax() * (COLORS.length - 1);
        // At the maximum, pos is 7. Capping i at 6 with f = 1 gives white instead of reading past
        // the end of the array.
        int i = Math.min((int) pos, COLORS.length - 2);
        float f = pos - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * f),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * f),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f));
    }
}
