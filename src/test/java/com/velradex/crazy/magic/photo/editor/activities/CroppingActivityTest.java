/*
 * Drives CroppingActivity under Robolectric with native graphics, so real pixels can be read back.
 * open() writes a 400x300 picture to the cache folder and starts the screen with its path in the
 * "imageForHandCrop" extra. cropView() waits for the overlay the screen adds on top of the
 * picture, stroke() feeds finger paths to it, and crop() taps Crop and decodes the PNG whose path
 * comes back in the result. Every test opens a fresh screen, so no drawn state carries over
 * between tests.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The hand crop, started as the gallery's "Hand crop" button starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CroppingActivityTest {

    /**
     * setup() runs create, start, resume and visible, so the screen is laid out before the test
     * touches it. The 400x300 picture is landscape, which the rotate test relies on when it first
     * expects a view wider than tall.
     */
    private static CroppingActivity open() throws Exception {
        File picture = TestSupport.pictureFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg"), 400, 300);
        return Robolectric.buildActivity(CroppingActivity.class, new Intent().putExtra("imageForHandCrop", picture.getAbsolutePath()))
                .setup().get();
    }

    /** The crop view the screen adds over the picture once it has loaded and been fitted. */
    private static View cropView(CroppingActivity activity) throws Exception {
        ViewGroup parent = activity.findViewById(R.id.some_view_parent);
        View[] found = new View[1];
        // Each poll idles 100 ms so the screen's posted loading and fitting work can run, for up
        // to 10 s in all. A child that is still the picture view (R.id.iv), hidden, or not yet
        // laid out (width 0) does not count. The one-element array carries the found view out of
        // the lambda, which cannot assign a local.
        assertTrue("the crop view never appeared", TestSupport.waitFor(() -> {
            TestSupport.idleFor(100);
            View last = parent.getChildAt(parent.getChildCount() - 1);
            found[0] = last;
            return last.getId() != R.id.iv && last.getVisibility() == View.VISIBLE && last.getWidth() > 0;
        }, 10000));
        return found[0];
    }

    /** One finger stroke through the given points, as fractions of the view's size. */
    private static void stroke(View view, float... xy) {
        // Every event shares one down time. Event times step by 2 ms per point (now + i, with i
        // counting by two).
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last pair is UP and every pair between is MOVE. For 12
            // values that is DOWN at i 0, MOVE at i 2 to 8 and UP at i 10. Coordinates are
            // fractions, so 0.2 on a 500 px wide view becomes x 100.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, xy[i] * view.getWidth(), xy[i + 1] * view.getHeight(), 0));
        }
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // A full second of idling lets the click's posted work finish before the next step looks
        // at the screen.
        TestSupport.idleFor(1000);
    }

    /** Taps Crop and returns the PNG the screen hands back. */
    private static Bitmap crop(CroppingActivity activity) throws Exception {
        tap(activity, R.id.crop_ok);
        // Polls for up to 20 s, because the screen finishes only after the crop has been written.
        assertTrue("the crop never finished", TestSupport.waitFor(activity::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("HAND_CROPPED_IMAGE_PATH");
        // The path is also the assertion message, so a failure shows where the file actually went.
        assertTrue(path, path.endsWith("/CrazyMagicPhotoEditor/.temp/handCropTemp.png"));
        return BitmapFactory.decodeFile(path);
    }

    /** The box of the pixels that are (nearly) opaque. */
    private static Rect opaque(Bitmap b) {
        // The box starts inverted (left and top at the size, right and bottom at -1), so the first
        // opaque pixel sets all four sides. Rect.union(x, y) keeps right and bottom as the largest
        // x and y found, so width() is one less than the pixel span. The callers' 30 px tolerance
        // absorbs that. If no pixel passes, the box stays inverted and its width is negative.
        Rect box = new Rect(b.getWidth(), b.getHeight(), -1, -1);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // An alpha threshold of 200 counts nearly opaque pixels and leaves out the soft
                // edge of the outline.
                if (Color.alpha(b.getPixel(x, y)) > 200) box.union(x, y);
            }
        }
        return box;
    }

    @Test
    public void drawnOutlineIsCutOutWithUndoAndRedo() throws Exception {
        CroppingActivity activity = open();
        View view = cropView(activity);
        // A rectangle over the middle 60% drawn in two chained strokes: top and right, then bottom and left.
        stroke(view, 0.2f, 0.2f, 0.5f, 0.2f, 0.8f, 0.2f, 0.8f, 0.5f, 0.8f, 0.8f, 0.8f, 0.8f);
        // The second stroke starts where the first one ended, at (0.8, 0.8), and stops at (0.2,
        // 0.21), just short of the first stroke's start, which closes the rectangle. The last
        // point is repeated so that the UP lands where the final MOVE already is.
        stroke(view, 0.8f, 0.8f, 0.5f, 0.8f, 0.2f, 0.8f, 0.2f, 0.5f, 0.2f, 0.21f, 0.2f, 0.21f);
        View redo = activity.findViewById(R.id.crop_redo);
        // Nothing has been undone yet, so there is nothing to redo.
        assertFalse(redo.isClickable());
        tap(activity, R.id.crop_undo);
        assertTrue("undo makes redo possible", redo.isClickable());
        // Undo then redo should leave both strokes in place, which the pixel check near the
        // bottom-left corner below depends on.
        tap(activity, R.id.crop_redo);
        assertFalse(redo.isClickable());

        Bitmap cut = crop(activity);
        Rect box = opaque(cut);
        // The cut-out is measured in view pixels, so 60% of the view's size is expected, give or
        // take 30 px.
        assertEquals(0.6f * view.getWidth(), box.width(), 30);
        assertEquals(0.6f * view.getHeight(), box.height(), 30);
        assertEquals("outside the outline is transparent", 0, Color.alpha(cut.getPixel(0, 0)));
        // box.left + 20 and box.bottom - 20 fall inside the region near the left and bottom edges,
        // which only the second, redone stroke traces.
        assertTrue("the redone stroke is part of the outline", Color.alpha(cut.getPixel(box.left + 20, box.bottom - 20)) > 200);
        int middle = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        assertTrue("the picture's yellow subject shows inside", Color.alpha(middle) == 255 && Color.blue(middle) < 60);
    }

    @Test
    public void resetClearsTheOutlineAndRotateTurnsThePicture() throws Exception {
        CroppingActivity activity = open();
        View view = cropView(activity);
        // The fitted 400x300 picture gives a landscape view before the rotation.
        assertTrue(view.getWidth() > view.getHeight());
        stroke(view, 0.3f, 0.3f, 0.6f, 0.3f, 0.6f, 0.6f, 0.6f, 0.6f);
        tap(activity, R.id.crop_reset);
        // Reset clears the strokes, so undo has nothing left and stops being clickable.
        assertFalse(activity.findViewById(R.id.crop_undo).isClickable());
        tap(activity, R.id.crop_rotate);
        // The extra idle lets the view re-measure after the rotation before its size is read.
        TestSupport.idleFor(100);
        assertTrue("the view turned portrait", view.getHeight() > view.getWidth());

        // Reset left no outline, so crop returns the whole rotated picture, now taller than wide.
        Bitmap whole = crop(activity);
        assertTrue(whole.getHeight() > whole.getWidth());
        assertEquals(255, Color.alpha(whole.getPixel(whole.getWidth() / 2, whole.getHeight() / 2)));
    }

    @Test
    public void doneWithoutAnOutlineKeepsTheWholePicture() throws Exception {
        CroppingActivity activity = open();
        View view = cropView(activity);
        Bitmap whole = crop(activity);
        // With no outline, the returned PNG is exactly the view's size.
        assertEquals(view.getWidth(), whole.getWidth());
        assertEquals(view.getHeight(), whole.getHeight());
    }

    @Test
    public void backingOutAndAMissingPictureEndTheScreenWithoutAResult() throws Exception {
        CroppingActivity activity = open();
        cropView(activity);
        // Backing out of the screen must finish it with RESULT_CANCELED and no result intent.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());

        // The intent carries no "imageForHandCrop" extra, so the screen shows its failure toast at
        // once.
        CroppingActivity empty = Robolectric.buildActivity(CroppingActivity.class, new Intent().putExtra("other", 1)).setup().get();
        assertEquals("Failed to get image,Please try again.", ShadowToast.getTextOfLatestToast());
        // The screen finishes only after a delay, so the test idles 400 ms before checking that it
        // is finishing.
        TestSupport.idleFor(400);
        assertTrue(empty.isFinishing());
    }
}
