/*
 * Checks under Robolectric how the colour seek bar maps progress to colours, with a maximum of
 * 1791. It also checks that its listener gets one colour for every setProgress call, including a
 * call that repeats the current value.
 */
package com.velradex.crazy.magic.photo.editor.seekbar;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editors keep 1791 as "white" and restore a sticker's colour with setProgress, even when it does not move. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerSeekBarTest {

    @Test
    public void progressMapsFromBlackOverTheHuesToWhiteAndEverySetProgressReports() {
        ColorPickerSeekBar bar = new ColorPickerSeekBar(RuntimeEnvironment.getApplication(), null);
        // Each reported colour is appended in call order, so the list's size counts the reports
        // and its index matches the progress array.
        List<Integer> colors = new ArrayList<>();
        bar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
            @Override public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) { colors.add(color); }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        assertEquals(1791, bar.getMax());
        // Five calls go in, and five colours must come out: 0 gives black, 256 red, 1791 white and
        // 1279 blue; the second 1791 does not move the bar.
        int[] progress = {0, 256, 1791, 1791, 1279};
        for (int p : progress) bar.setProgress(p);
        assertEquals(5, colors.size());
        assertEquals(Color.BLACK, (int) colors.get(0));
        assertEquals(Color.RED, (int) colors.get(1));
        assertEquals(Color.WHITE, (int) colors.get(2));
        // The repeated 1791 must still report white, which is what lets a sticker's stored white
        // be restored.
        assertEquals(Color.WHITE, (int) colors.get(3));
        assertEquals(Color.BLUE, (int) colors.get(4));
    }
}
