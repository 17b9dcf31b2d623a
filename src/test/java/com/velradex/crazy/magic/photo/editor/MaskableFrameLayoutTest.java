/*
 * Checks that MaskableFrameLayout clips its child to a mask, once with the mask set by resource id
 * in code and once on a frame inflated from a layout. Both tests go through assertShowsThrough,
 * which paints the child red, lays the frame out at 500 x 500, draws it, and compares sampled
 * pixels with the same mask decoded and scaled to that size. uniformAlpha drops samples near the
 * mask's edges, so only fully opaque or fully clear areas are checked.
 */
package com.velradex.crazy.magic.photo.editor;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Effects' collage frames: a child shows only where the mask (set in code or by app:mask) is opaque. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskableFrameLayoutTest {
    /**
     * Side of the laid-out frame and of the scaled mask, so one (x, y) addresses the same spot in
     * both bitmaps.
     */
    private static final int SIZE = 500;
    private final Context context = Robolectric.buildActivity(android.app.Activity.class).setup().get();

    @Test
    public void childShowsOnlyThroughTheMaskSetInCode() {
        MaskableFrameLayout frame = new MaskableFrameLayout(context, null);
        // -1 is MATCH_PARENT, so the child covers the whole frame and every opaque mask pixel has
        // red beneath it.
        frame.addView(new View(context), new FrameLayout.LayoutParams(-1, -1));
        frame.setMask(R.drawable.eff8_mask3);
        assertShowsThrough(frame, R.drawable.eff8_mask3);
    }

    @Test
    public void childShowsOnlyThroughTheMaskAttribute() {
        View root = LayoutInflater.from(context).inflate(R.layout.effect_1, null);
        assertShowsThrough(root.findViewById(R.id.frame_2), R.drawable.mask2);
    }

    private static void assertShowsThrough(MaskableFrameLayout frame, int maskRes) {
        frame.getChildAt(0).setBackgroundColor(Color.RED);
        // Without an exact measure and layout the frame would be 0 x 0 and TestSupport.draw could
        // not create its bitmap.
        frame.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, SIZE, SIZE);
        Bitmap out = TestSupport.draw(frame);
        // Scaled without filtering to SIZE x SIZE so mask pixels line up with the frame's output
        // pixels.
        Bitmap mask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(frame.getResources(), maskRes), SIZE, SIZE, false);
        int shown = 0, hidden = 0;
        // Samples the centre of each 10 x 10 cell: x and y run 5, 15, ..., 495, giving 50 x 50 =
        // 2500 points.
        for (int y = 5; y < SIZE; y += 10) {
            for (int x = 5; x < SIZE; x += 10) {
                int alpha = uniformAlpha(mask, x, y);
                if (alpha == 255) {
                    assertEquals("at " + x + "," + y, Color.RED, out.getPixel(x, y));
                    shown++;
                } else if (alpha == 0) {
                    assertEquals("at " + x + "," + y, 0, Color.alpha(out.getPixel(x, y)));
                    hidden++;
                }
            }
        }
        // Requires both kinds of sample, so a mask that came out all opaque or all clear cannot
        // pass.
        assertTrue(shown + " shown, " + hidden + " hidden", shown > 0 && hidden > 0);
    }

    /** The mask's alpha around (x, y), or -1 near a shape's edge (where scaling blends). */
    private static int uniformAlpha(Bitmap mask, int x, int y) {
        int alpha = Color.alpha(mask.getPixel(x, y));
        // Compares 25 neighbours at offsets -8, -4, 0, 4, 8, clamped to the bitmap; at x = 5 the
        // offset -8 reads column 0.
        for (int dy = -8; dy <= 8; dy += 4) {
            for (int dx = -8; dx <= 8; dx += 4) {
                int px = Math.max(0, Math.min(SIZE - 1, x + dx)), py = Math.max(0, Math.min(SIZE - 1, y + dy));
                if (Color.alpha(mask.getPixel(px, py)) != alpha) return -1;
            }
        }
        return alpha;
    }
}
