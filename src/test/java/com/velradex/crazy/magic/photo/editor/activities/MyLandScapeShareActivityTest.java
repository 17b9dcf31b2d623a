/*
 * Robolectric tests that launch the landscape share activity with an "imagePath" extra pointing at
 * a generated 160 by 90 picture, then check the preview bitmap, the share cards, the home card and
 * the rating prompt. Every launch with a picture goes through visit, which builds and sets up a
 * fresh activity and then idles before returning. The rating test relies on the visit count in the
 * "RatePreference" shared preferences growing across the visits made within one test. The
 * no-picture test shows that this count also grows when the activity finishes at once. Share-card
 * checks reuse MyShareActivityTest.shareCardsSend.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.SimpleRatingBar;
import com.velradex.crazy.magic.photo.editor.TestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The landscape share screen, started with the imagePath its code reads (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyLandScapeShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new activity per call with setup(), which runs it to the resumed state, then idles
     * 900 ms so work the activity posts or delays has run before the caller inspects it.
     */
    private MyLandScapeShareActivity visit(File picture) {
        TestSupport.forgetFileProviderRoots();
        Intent intent = new Intent(app, MyLandScapeShareActivity.class).putExtra("imagePath", picture.getPath());
        MyLandScapeShareActivity a = Robolectric.buildActivity(MyLandScapeShareActivity.class, intent).setup().get();
        TestSupport.idleFor(900);
        return a;
    }

    private File picture() throws Exception {
        // The picture lives at "shared/land.jpg" under the files dir; the share test builds its
        // content URI path from this same location, so the two must change together.
        return TestSupport.pictureFile(new File(app.getFilesDir(), "shared/land.jpg"), 160, 90);
    }

    /** The rate dialog this visit showed, or null. */
    private static Dialog rateDialog() {
        // getLatestDialog can still return a dialog from an earlier visit, so the caller also
        // compares identity with the previous one.
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing and holds the rating bar; any other latest
        // dialog yields null.
        return d != null && d.isShowing() && d.findViewById(R.id.simple_rating_bar) != null ? d : null;
    }

    private static void rate(Dialog d, int stars) {
        SimpleRatingBar bar = d.findViewById(R.id.simple_rating_bar);
        // Aims at the three-quarter point of the chosen star's slot if the five stars split the
        // width equally: for 2 stars x = width * 1.75 / 5 = 0.35 width, inside the second slot
        // (0.2 to 0.4).
        float x = bar.getWidth() * (stars - 0.25f) / 5;
        long t = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at the same point, at mid-height, form a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void thePictureShows() throws Exception {
        MyLandScapeShareActivity a = visit(picture());
        ImageView image = a.findViewById(R.id.preview_image);
        // Polls for up to 10000 ms until the preview holds a BitmapDrawable; the size checks then
        // show the full 160 by 90 picture was decoded.
        assertTrue(TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
        Drawable d = image.getDrawable();
        assertEquals(160, ((BitmapDrawable) d).getBitmap().getWidth());
        assertEquals(90, ((BitmapDrawable) d).getBitmap().getHeight());
    }

    @Test
    public void shareCardsSendAFileProviderUriOrSayTheAppIsMissing() throws Exception {
        File file = picture();
        MyLandScapeShareActivity a = visit(file);
        // The expected URI is the provider authority plus "/files/" and the path under the files
        // dir; reading it back through the ContentResolver checks that the provider serves as many
        // bytes as the file holds.
        String uri = "content://" + app.getString(R.string.provider) + "/files/shared/land.jpg";
        MyShareActivityTest.shareCardsSend(a, uri, " is not currently installed on your phone");
        try (java.io.InputStream in = app.getContentResolver().openInputStream(Uri.parse(uri))) {
            assertEquals(file.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void homeGoesToMainScreen() throws Exception {
        MyLandScapeShareActivity a = visit(picture());
        a.findViewById(R.id.home_card_view).performClick();
        TestSupport.idleFor(150);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void everyThirdVisitAsksForARatingLowMailsHighOpensStore() throws Exception {
        File file = picture();
        // shown[v] is true only when visit v brings up a dialog different from the last one seen,
        // so a stale latest dialog does not count twice; the expected pattern means the first and
        // fourth visits ask.
        boolean[] shown = new boolean[4];
        Dialog last = null;
        for (int v = 0; v < 4; v++) {
            visit(file);
            Dialog d = rateDialog();
            shown[v] = d != null && d != last;
            if (d != null) last = d;
        }
        assertArrayEquals(new boolean[]{true, false, false, true}, shown);

        // A 2-star rating turns the button into the feedback action, whose started intent wraps a
        // mail send in EXTRA_INTENT; the dialog stays open.
        rate(last, 2);
        TextView button = last.findViewById(R.id.rate_5_stars);
        assertEquals(app.getString(R.string.feedback), button.getText().toString());
        button.performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertEquals("help@support.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue("the dialog stays after feedback", last.isShowing());

        // Changing to 5 stars relabels the same button; its click opens the store URL with
        // ACTION_VIEW and dismisses the dialog.
        rate(last, 5);
        assertEquals(app.getString(R.string.rate_5_star), button.getText().toString());
        button.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app.getString(R.string.app_url), store.getDataString());
        assertFalse(last.isShowing());

        // Seven visits in all, yet the stored count is 4, so visits after the five-star rating
        // neither ask nor add to the count.
        for (int v = 0; v < 3; v++) {
            visit(file);
            assertNull("no more asking once rated", rateDialog());
        }
        assertEquals(4, app.getSharedPreferences("RatePreference", Context.MODE_PRIVATE).getInt("number", 0));
    }

    @Test
    public void withoutPictureItClosesButCountsTheVisit() {
        // No imagePath extra: the activity finishes during setup, yet the visit is still counted.
        MyLandScapeShareActivity a = Robolectric.buildActivity(MyLandScapeShareActivity.class,
                new Intent(app, MyLandScapeShareActivity.class)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(1, app.getSharedPreferences("RatePreference", Context.MODE_PRIVATE).getInt("number", 0));
    }
}
