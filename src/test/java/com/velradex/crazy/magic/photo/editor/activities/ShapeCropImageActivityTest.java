/*
 * Drives the shape crop screen through one full session with native graphics. It writes a 400x300
 * picture and starts the activity with that path. It waits for the shape mask, then checks the
 * image matrix after a one-finger pan, a two-finger pinch and a two-finger turn. It then picks the
 * second shape, presses done and checks the Echo request and the square picture it carries.
 * Finally it feeds Echo's reply back and checks that leaving with back passes the download list
 * on.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static com.velradex.crazy.magic.photo.editor.activities.EffectsActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.customviews.MyView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The shape crop, started as the gallery's "Shape crop" button starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeCropImageActivityTest {

    /** The mask's alpha at a point given as fractions of its side: 0 where the shape lets the photo through. */
    private static int mask(ImageView overlay, float x, float y) {
        // Fractions scale to pixel indexes, so on a 500-pixel side 0.2 reads pixel 100. Fractions
        // must stay below 1, since 1 would index one past the edge.
        Bitmap mask = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        return Color.alpha(mask.getPixel((int) (x * mask.getWidth()), (int) (y * mask.getHeight())));
    }

    private static float[] values(MyView view) {
        // getValues fills nine slots in row-major order, which the tests index with constants such
        // as Matrix.MTRANS_X.
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v;
    }

    @Test
    public void panPinchRotateAndAChosenShapeGiveEchoTheCutPicture() throws Exception {
        File picture = TestSupport.pictureFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg"), 400, 300);
        ShapeCropImageActivity activity = Robolectric.buildActivity(ShapeCropImageActivity.class,
                new Intent().putExtra("imageForHandCrop", picture.getAbsolutePath())).setup().get();
        ImageView overlay = activity.findViewById(R.id.imageView);
        // The overlay may have no drawable right after setup, so the test polls for up to 10 s
        // before it reads the mask.
        assertTrue("no shape mask", TestSupport.waitFor(() -> overlay.getDrawable() != null, 10000));
        assertEquals("a circle first: (0.2, 0.2) lies inside it", 0, mask(overlay, 0.2f, 0.2f));

        MyView photo = activity.findViewById(R.id.my_view);
        // Later checks are differences or ratios against this snapshot, so they hold whatever fit
        // the view applied at start.
        float[] start = values(photo);
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 130, 120);
        touch(photo, MotionEvent.ACTION_UP, 130, 120);
        // The drag from (100, 100) to (130, 120) moves 30 across and 20 down, and the translation
        // must change by exactly that much, within 0.01.
        assertEquals(30f, values(photo)[Matrix.MTRANS_X] - start[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, values(photo)[Matrix.MTRANS_Y] - start[Matrix.MTRANS_Y], 0.01f);

        // ACTION_POINTER_DOWN ORed with index 1 shifted by ACTION_POINTER_INDEX_SHIFT marks the
        // second finger going down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(photo, MotionEvent.ACTION_DOWN, 100, 150);
        touch(photo, secondDown, 100, 150, 200, 150);
        // The fingers start 100 apart, from x 100 to 200, and move to 50 and 250, which is 200
        // apart, so the scale should double.
        touch(photo, MotionEvent.ACTION_MOVE, 50, 150, 250, 150);
        assertEquals("pinched to twice the size", 2f, values(photo)[Matrix.MSCALE_X] / start[Matrix.MSCALE_X], 0.01f);
        // The fingers stay 200 apart but the line between them turns a quarter turn to vertical,
        // which rotation writes into MSKEW_X.
        touch(photo, MotionEvent.ACTION_MOVE, 150, 50, 150, 250);
        assertNotEquals("turned with two fingers", 0f, values(photo)[Matrix.MSKEW_X], 0.01f);
        // Lifting finger index 1 ends the two-finger gesture before the shape list is used.
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 50, 150, 250);

        RecyclerView shapes = activity.findViewById(R.id.shapes_recycler);
        // Child 1 is the second shape, and idling lets its mask replace the circle's.
        shapes.getChildAt(1).findViewById(R.id.shape_item_iv).performClick();
        TestSupport.idleFor(1000);
        assertEquals("the diamond leaves (0.2, 0.2) outside", 255, mask(overlay, 0.2f, 0.2f));

        activity.findViewById(R.id.ib_done).performClick();
        TestSupport.idleFor(1000);
        assertTrue("Echo was not opened", TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult echo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EchoActivity.class.getName(), echo.intent.getComponent().getClassName());
        // Echo must be started for result with request code 116, and its extra names the file of
        // the cut.
        assertEquals(116, echo.requestCode);
        Bitmap cut = BitmapFactory.decodeFile(echo.intent.getStringExtra("final_hand_crop"));
        assertEquals(cut.getWidth(), cut.getHeight());
        // The cut is square, and its side equals the overlay's shorter side.
        assertEquals(Math.min(overlay.getWidth(), overlay.getHeight()), cut.getWidth());
        int side = cut.getWidth();
        // side/5 is the same 0.2 point that the diamond mask covers, so the cut is transparent
        // there, while the centre carries the panned and zoomed photo.
        assertEquals("outside the diamond", 0, Color.alpha(cut.getPixel(side / 5, side / 5)));
        assertEquals("the photo inside", 255, Color.alpha(cut.getPixel(side / 2, side / 2)));

        // Echo hands back the frames it downloaded; the shape crop passes them on towards MainActivity.
        assertFalse("the shape crop waits for Echo's answer", activity.isFinishing());
        ArrayList<String> downloads = new ArrayList<>(Arrays.asList("http://localhost:8765/crazy/backgrounds/remote_bg_3.jpg@/x/remote_bg_3.jpg"));
        // receiveResult hands Echo's reply to the activity, and the back press must then finish it
        // with RESULT_OK and the same list.
        shadowOf(activity).receiveResult(echo.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("download_list", downloads));
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(downloads, shadowOf(activity).getResultIntent().getStringArrayListExtra("download_list"));
    }
}
