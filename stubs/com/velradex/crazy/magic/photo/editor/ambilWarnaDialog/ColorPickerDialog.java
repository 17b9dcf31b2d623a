// Stand-in for the colour picker dialog library (not served by any registry here): a dialog with
// a preview swatch and hue, saturation and brightness sliders (and alpha when supportsAlpha);
// OK reports the colour to onColorPicked, Cancel or Back to onCancel.
package com.velradex.crazy.magic.photo.editor.ambilWarnaDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.View;

/**
 * Each slider writes one hsv channel or alpha through its SliderChange lambda and repaints the
 * swatch. getColor rebuilds the ARGB value from those fields, so OK reports whatever the sliders
 * last set. Without supportsAlpha, alpha stays 255.
 */
public class ColorPickerDialog {
    public interface OnColorPickedListener {
        void onCancel(ColorPickerDialog dialog);

        void onColorPicked(ColorPickerDialog dialog, int color);
    }

    private final AlertDialog dialog;
    private final float[] hsv = new float[3];
    private int alpha;
    private final View swatch;

    public ColorPickerDialog(Activity activity, Context appContext, int color, boolean supportsAlpha, final OnColorPickedListener listener) {
        Color.colorToHSV(color, hsv);
        alpha = supportsAlpha ? Color.alpha(color) : 255;
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        swatch = new View(activity);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        addSlider(layout, "Hue", 360, Math.round(hsv[0]), v -> hsv[0] = v);
        addSlider(layout, "Saturation", 100, Math.round(hsv[1] * 100), v -> hsv[1] = v / 100f);
        addSlider(layout, "Brightness", 100, Math.round(hsv[2] * 100), v -> hsv[2] = v / 100f);
        if (supportsAlpha) {
            addSlider(layout, "Opacity", 255, alpha, v -> alpha = v);
        }
        updateSwatch();
        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onColorPicked(this, getColor()))
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onCancel(this))
                .setOnCancelListener(d -> listener.onCancel(this))
                .create();
    }

    public void show() {
        dialog.show();
    }

    private int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void updateSwatch() {
        swatch.setBackgroundColor(getColor());
    }

    private interface SliderChange {
        void set(int value);
    }

    private void addSlider(LinearLayout layout, String label, int max, int value, final SliderChange change) {
        TextView text = new TextView(layout.getContext());
        text.setText(label);
        layout.addView(text);
        SeekBar bar = new SeekBar(layout.getContext());
        bar.setMax(max);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                change.set(progress);
                updateSwatch();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
    }
}
