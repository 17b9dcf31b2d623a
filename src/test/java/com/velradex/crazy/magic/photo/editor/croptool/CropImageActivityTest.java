package com.velradex.crazy.magic.photo.editor.croptool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The croptool's round trip (issue 5, item 3): a picture in, the chosen rectangle out as a file of its size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    @Test
    public void theChosenRectangleComesBackAsAFileOfItsSize() throws Exception {
        File picture = TestSupport.pictureFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg"), 400, 300);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CropImage.activity(Uri.fromFile(picture)).setGuidelines(CropImageView.CropGuidelinesMode.ON).start(caller);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);

        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        View view = crop.findViewById(R.id.crop_image_view);
        // The picture is fitted into the view; the rectangle starts 10% inside it. Drag its lower right corner in by 40 x 30.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 300f);
        float right = view.getWidth() / 2f + 0.4f * 400 * scale, bottom = view.getHeight() / 2f + 0.4f * 300 * scale;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, bottom, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, right - 40, bottom - 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, right - 40, bottom - 30, 0));
        crop.findViewById(R.id.crop_image_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent data = shadowOf(crop).getResultIntent();
        Bitmap out = BitmapFactory.decodeFile(CropImage.getActivityResult(data).getUri().getPath());
        assertEquals(Math.round(320 - 40 / scale), out.getWidth(), 1);
        assertEquals(Math.round(240 - 30 / scale), out.getHeight(), 1);
        int corner = out.getPixel(2, 2), middle = out.getPixel(160, 120);
        assertTrue("the rectangle starts in the blue background", Color.blue(corner) > 200 && Color.red(corner) < 60);
        assertTrue("the yellow subject is inside", Color.red(middle) > 200 && Color.green(middle) > 200);
        assertTrue(crop.isFinishing());
    }
}
