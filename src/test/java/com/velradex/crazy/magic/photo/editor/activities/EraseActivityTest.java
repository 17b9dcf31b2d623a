/*
 * Robolectric tests that start EraseActivity with a 400 x 300 picture written to the cache, then
 * drive it through its real views using native graphics. open() makes the picture and the intent.
 * render, alphaAt, drag and tap are helpers the tests share; alphaAt reads one pixel's alpha from
 * a fresh drawing of a view. The main test waits for the reveal to end, erases a stroke by hand,
 * checks undo and redo, tries auto clear and zoom mode, then taps done and inspects the activity
 * it starts. The second test checks cancel. open() sets the picture field, and the done step later
 * checks that its path is passed on.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.google.android.material.slider.Slider;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.customviews.DrawView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The cut-out step before Motion, started as the gallery starts it for "fromMotion". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseActivityTest {
    /**
     * Photo written by open(); kept so the done step can be checked to pass its absolute path on
     * as with_background_path.
     */
    private File picture;

    /**
     * Each call writes a fresh picture and passes its path in the ImageForMotionView extra;
     * setup() takes the activity through create, start, resume and visible before returning.
     */
    private EraseActivity open() throws Exception {
        picture = TestSupport.pictureFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg"), 400, 300);
        return Robolectric.buildActivity(EraseActivity.class, new Intent().putExtra("ImageForMotionView", picture.getAbsolutePath()))
                .setup().get();
    }

    private static Bitmap render(View view) {
        // Draws the view into a new ARGB_8888 bitmap of its laid-out size, so erased areas read as
        // alpha 0 rather than as a window colour.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    private static int alphaAt(View view, float x, float y) {
        // Renders the view again on every call so the pixel reflects the latest edit; x and y are
        // truncated to whole pixels.
        return Color.alpha(render(view).getPixel((int) x, (int) y));
    }

    /** A finger drag from (x0, y) to (x1, y) in steps of 10 px. */
    private static void drag(View view, float x0, float x1, float y) {
        // One timestamp serves all events. The moves include x1 only when x1 - x0 is a multiple of
        // 10. With x0 == x1, as in the auto clear step, the loop sends no move at all, so the drag
        // is a plain down and up.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (float x = x0 + 10; x <= x1; x += 10) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
    }

    private static void tap(Activity activity, int id) {
        // Runs the looper for 100 ms after the click so posted work and short animations end
        // before the caller checks.
        activity.findViewById(id).performClick();
        TestSupport.idleFor(100);
    }

    @Test
    public void segmentedForegroundIsErasedByHandAndGoesToMotion() throws Exception {
        EraseActivity activity = open();
        View done = activity.findViewById(R.id.done);
        // Polls for up to 30 s, running 200 ms of the looper each round, until the done button is
        // shown.
        assertTrue("the reveal never ended", TestSupport.waitFor(() -> {
            TestSupport.idleFor(200);
            return done.getVisibility() == View.VISIBLE;
        }, 30000));
        assertEquals(View.GONE, activity.findViewById(R.id.lottie_anim_modal).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayout).getVisibility());
        View drawView = activity.findViewById(R.id.drawView);
        float w = drawView.getWidth(), h = drawView.getHeight();
        // The centre keeps full alpha and the corner pixel at (2, 2) has none, so the view holds
        // the segmented foreground on a transparent ground.
        assertEquals("the segmentation's foreground is in the draw view", 255, alphaAt(drawView, w / 2, h / 2));
        assertEquals("its background is gone", 0, alphaAt(drawView, 2, 2));

        ((Slider) activity.findViewById(R.id.strokeBar1)).setValue(18);
        // Feather goes to its lowest value before the drag, so the probes below can expect exact
        // alphas of 0 and 255.
        Slider feather = activity.findViewById(R.id.feather_seekbar);
        feather.setValue(feather.getValueFrom());
        ((Slider) activity.findViewById(R.id.offset_seekbarX)).setValue(47.5f);
        ((Slider) activity.findViewById(R.id.offset_seekbarY)).setValue(42.5f);
        // A 20 px stroke drawn 40 px left of and 20 px above the finger.
        float line = h / 2 - 20;
        // The finger runs along the middle row from 30% to 70% of the width. With the offset, the
        // erased band is shifted 40 px left, so it spans 0.3w - 40 to 0.7w - 40. The probe at 0.5w
        // - 40 sits mid-stroke, and 0.7w - 20 lies 20 px past the band's end.
        drag(drawView, 0.3f * w, 0.7f * w, h / 2);
        assertEquals("erased under the stroke", 0, alphaAt(drawView, 0.5f * w - 40, line));
        // line + 30 is 30 px below the stroke's centre line, outside a 20 px stroke that reaches
        // 10 px to each side.
        assertEquals("kept beside it", 255, alphaAt(drawView, 0.5f * w - 40, line + 30));
        assertEquals("kept past the stroke's end", 255, alphaAt(drawView, 0.7f * w - 20, line));
        View undo = activity.findViewById(R.id.undo), redo = activity.findViewById(R.id.redo);
        undo.performClick();
        assertEquals(255, alphaAt(drawView, 0.5f * w - 40, line));
        // After one undo the button is disabled, so the stroke was the only step in the history.
        assertFalse(undo.isEnabled());
        redo.performClick();
        assertEquals(0, alphaAt(drawView, 0.5f * w - 40, line));
        DrawView draw = (DrawView) drawView;
        // The bitmap from getCurrentBitmap, not just the screen, carries the erased pixel.
        assertEquals("the fetched picture holds the stroke", 0,
                Color.alpha(draw.getCurrentBitmap().getPixel((int) (0.5f * w - 40), (int) line)));
        // Auto clear, with the offsets above: a tap at (10, 10) falls left of and above the picture.
        View modal = activity.findViewById(R.id.lottie_anim_modal);
        // The modal passed in here is the one checked after the tap; a tap with nothing to match
        // must leave it hidden.
        draw.setLoadingModal(modal);
        draw.setAction(DrawView.DrawMode.AUTO_CLEAR);
        // A zero-length drag, which is a single tap at (10, 10).
        drag(drawView, 10, 10, 10);
        TestSupport.idleFor(500);
        assertEquals("nothing to match, so no loading is left showing", View.GONE, modal.getVisibility());

        // Zoom mode hides the slider panel as INVISIBLE, which keeps its layout space, and turns
        // on panning.
        tap(activity, R.id.zoom_layout);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.seekbarlayout).getVisibility());
        GestureFrameLayout gestures = activity.findViewById(R.id.gestureView);
        assertTrue(gestures.getController().getSettings().isPanEnabled());
        long t = SystemClock.uptimeMillis();
        // Events alternate down and up at the centre, 60 ms apart (t, t + 60, t + 120, t + 180),
        // which makes two quick taps, a double tap.
        for (int i = 0; i < 4; i++) {
            gestures.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, w / 2, h / 2, 0));
        }
        // A second of looper time lets the zoom animation finish before its state is read.
        TestSupport.idleFor(1000);
        assertTrue("a double tap zooms in", gestures.getController().getState().getZoom() > 1.5f);
        float x = gestures.getController().getState().getX();
        drag(gestures, 0.2f * w, 0.6f * w, 0.8f * h);
        TestSupport.idleFor(500);
        assertNotEquals("a drag pans", x, gestures.getController().getState().getX(), 1f);
        // The pixel at the drag's midpoint is still opaque, so the drag in zoom mode moved the
        // view and erased nothing.
        assertEquals("zoom mode does not erase", 255, alphaAt(drawView, 0.4f * w, 0.8f * h));
        tap(activity, R.id.clear_layout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekbarlayout).getVisibility());

        done.performClick();
        // Done finishes its work asynchronously, so the test polls up to 10 s for an activity
        // started for a result.
        assertTrue("Motion was not opened", TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult motion = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MotionActivity.class.getName(), motion.intent.getComponent().getClassName());
        assertEquals(117, motion.requestCode);
        // The original photo goes on as the background path, and the cut-out is decoded from the
        // file named in no_background_path.
        assertEquals(picture.getAbsolutePath(), motion.intent.getStringExtra("with_background_path"));
        Bitmap cutout = BitmapFactory.decodeFile(motion.intent.getStringExtra("no_background_path"));
        assertEquals((int) w, cutout.getWidth());
        // The saved cut-out keeps the hand-erased pixel transparent and the pixel 30 px below it
        // opaque.
        assertEquals(0, Color.alpha(cutout.getPixel((int) (0.5f * w - 40), (int) line)));
        assertEquals(255, Color.alpha(cutout.getPixel((int) (0.5f * w), (int) (line + 30))));
        assertNotEquals(0, Color.blue(cutout.getPixel((int) (0.5f * w), (int) (0.9f * h))));
    }

    @Test
    public void cancelReturnsWithoutACutout() throws Exception {
        EraseActivity activity = open();
        // Cancel finishes the activity with RESULT_CANCELED and starts nothing.
        tap(activity, R.id.cancel);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
