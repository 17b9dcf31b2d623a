/*
 * Starts ExitActivity under Robolectric and checks its six app slots and its rate dialog. The
 * slots show names and store links from AdDefaults, unless an exit-ads JSON file in the app's
 * storage supplies its own. The dialog's button follows the stars: 3 or 3.5 stars open a feedback
 * mail chooser and keep the dialog, while 4 stars or an untouched bar open the app's store page,
 * close the dialog and save RateClick. Until the user touches the bar, a demo keeps filling the
 * stars.
 */
package com.velradex.crazy.magic.photo.editor.exitpage_new;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.activities.AppStorage;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The exit page as MainActivity's back key opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitActivityTest {
    /**
     * IMAGES[i] and TITLES[i] belong to the same slot, and assertSlots pairs them by index with
     * names[i] and links[i].
     */
    private static final int[] IMAGES = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
    private static final int[] TITLES = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() and read by the helpers, so each test calls start() before anything else.
     */
    private ExitActivity exit;

    /** Android gives an activity a context tied to its display (Context.getDisplay()); Robolectric does so on request. */
    private ExitActivity start() {
        // Clears FileProvider roots left by an earlier test, as GalleryRoutes.device() does,
        // before the activity is built.
        TestSupport.forgetFileProviderRoots();
        // Set only around the build and cleared in finally, so the setting never outlives this
        // start, even when setup throws.
        System.setProperty("robolectric.createActivityContexts", "true");
        try {
            exit = Robolectric.buildActivity(ExitActivity.class, new Intent(app, ExitActivity.class)).setup().get();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        // Lets work the activity posted during setup run before any view is checked.
        TestSupport.idleFor(50);
        return exit;
    }

    /** Each slot shows its app's name, and a tap on its icon opens its store link. */
    private void assertSlots(String[] names, String[] links) {
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], ((TextView) exit.findViewById(TITLES[i])).getText().toString());
            // Each click must start ACTION_VIEW on the slot's link; getNextStartedActivity takes
            // the oldest start off the application's record, so slot i meets intent i.
            exit.findViewById(IMAGES[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
    }

    private Dialog openRateDialog() {
        exit.findViewById(R.id.rate_us).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Gives the dialog time to lay out, so the rating bar has the width and height that
        // touchStars and filledStars compute positions from.
        TestSupport.idleFor(300);
        return dialog;
    }

    /** Touches the rating bar where the given number of stars ends, as a finger would. */
    private static void touchStars(Dialog dialog, float stars) {
        View bar = dialog.findViewById(R.id.simple_rating_bar);
        // Each of the five stars is width / 5 wide, and the touch lands a quarter star before the
        // given count ends: 3 stars on a 500 px bar give x = 500 x 2.75 / 5 = 275, inside the
        // third star, and 3.5 give 325, a quarter into the fourth. y is the bar's middle.
        float x = bar.getWidth() * (stars - 0.25f) / 5f, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and point, like a tap, and each event is recycled once
            // dispatched.
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static String label(Dialog dialog) {
        // The rate button's own text, which changes with the rating.
        return ((TextView) dialog.findViewById(R.id.rate_5_stars)).getText().toString();
    }

    @Test
    public void showsTheSixDefaultAppsWithTheirStoreLinks() {
        start();
        assertSlots(AdDefaults.appNames, AdDefaults.playStoreLinks);
    }

    @Test
    public void exitAdsFileReplacesTheDefaults() throws Exception {
        File scripts = new File(AppStorage.getStorageDir(app), ".Visu/scripts");
        // Only slot 0 gets a local 48 x 48 icon, so the width check at the end shows that local
        // path was used.
        File icon = TestSupport.pictureFile(new File(scripts, "icon_1.png"), 48, 48);
        String[] names = new String[6], links = new String[6];
        JSONArray ads = new JSONArray();
        for (int i = 0; i < 6; i++) {
            names[i] = "App " + i;
            links[i] = "market://details?id=example.app" + i;
            JSONObject ad = new JSONObject().put("app_name", names[i]).put("app_icon_link", "http://localhost/" + i)
                    .put("app_play_store_link", links[i]).put("version_number", 1);
            if (i == 0) ad.put("local_path_for_app_icon", icon.getAbsolutePath());
            ads.put(ad);
        }
        // The file must be in place before start(), because the activity reads it while being
        // built.
        try (FileWriter out = new FileWriter(new File(scripts, "vs_exitAds.txt"))) {
            out.write(new JSONObject().put("exit_ads", ads).toString(2));
        }
        start();
        assertSlots(names, links);
        // Slot 0 must show the 48-pixel-wide local file.
        assertEquals(48, ((BitmapDrawable) ((ImageView) exit.findViewById(IMAGES[0])).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void rateDialogSendsLowRatingsToMailAndHighOnesToTheStore() {
        start();
        Dialog dialog = openRateDialog();
        // Three stars: the label turns to feedback, the button opens a chooser around a mail
        // intent, and the dialog stays open.
        touchStars(dialog, 3);
        assertEquals(app.getString(R.string.feedback), label(dialog));
        dialog.findViewById(R.id.rate_5_stars).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertTrue("the dialog stays for a feedback mail", dialog.isShowing());

        // A second touch on the same dialog moves to four stars, which switches the label and
        // sends the button to the store page; the dialog closes and RateClick is saved in
        // RatePreference.
        touchStars(dialog, 4);
        assertEquals(app.getString(R.string.rate_5_star), label(dialog));
        dialog.findViewById(R.id.rate_5_stars).performClick();
        assertEquals("market://details?id=com.velradex.crazy.magic.photo.editor", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(app.getSharedPreferences("RatePreference", 0).getBoolean("RateClick", false));
    }

    @Test
    public void ratingLabelAgreesWithWhereTheButtonGoes() {
        start();
        Dialog dialog = openRateDialog();
        // Half a star past three is checked by where the button goes and by the label, and both
        // must say feedback.
        touchStars(dialog, 3.5f);
        dialog.findViewById(R.id.rate_5_stars).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("3.5 stars send feedback", Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.feedback), label(dialog));

        // A new dialog with the stars untouched must send the button to the store page.
        dialog = openRateDialog();
        dialog.findViewById(R.id.rate_5_stars).performClick();
        assertEquals("untouched stars go to the store", "market://details?id=com.velradex.crazy.magic.photo.editor",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Stars drawn filled on the rating bar (pixels at each star's centre). */
    private static int filledStars(Dialog dialog) {
        View bar = dialog.findViewById(R.id.simple_rating_bar);
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int filled = 0;
        for (int i = 0; i < 5; i++) {
            // Samples the middle row at one, three, five, seven and nine tenths of the width, the
            // centres of five equal stars, e.g. 50, 150, 250, 350 and 450 on 500 px; only a pixel
            // of exactly rgb(255, 193, 7) counts.
            if (bitmap.getPixel(bar.getWidth() * (2 * i + 1) / 10, bar.getHeight() / 2) == Color.rgb(255, 193, 7)) filled++;
        }
        return filled;
    }

    @Test
    public void starsDemoRepeatsUntilTheUserRates() {
        start();
        Dialog dialog = openRateDialog();
        int most = 0;
        // Twenty frames 100 ms apart cover two seconds of the demo, and the largest count seen
        // must reach five.
        for (int i = 0; i < 20; i++) {
            TestSupport.idleFor(100);
            most = Math.max(most, filledStars(dialog));
        }
        assertEquals("the demo fills all five stars", 5, most);
        touchStars(dialog, 2);
        // After the touch, every one of the next twenty frames must show two stars, so the demo no
        // longer runs over the user's rating.
        for (int i = 0; i < 20; i++) {
            TestSupport.idleFor(100);
            assertEquals("the user's two stars stay", 2, filledStars(dialog));
        }
    }
}
