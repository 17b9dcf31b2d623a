/*
 * Robolectric tests of MotionActivity, fed the extras that EraseActivity's done sends. Those are a
 * PNG cut-out, transparent except for a red square in the middle, and a 300 x 300 photo. open()
 * builds the activity, and loaded() waits until a CropView child appears under forMotionView.
 * editor() first marks the tour and info dialog as seen in preferences. Helpers send taps and
 * drags through forSavingLayout, draw it into bitmaps to probe for red, read the sticker list by
 * reflection and type through the text dialog. The tests cover first-run aids, linear and free
 * copies, sliders and reset, help, text stickers, saving, back order, canvas sizing, saved-state
 * reload and broken input.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.customviews.CropView;
import com.velradex.crazy.magic.photo.editor.seekbar.ColorPickerSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import app.creations.HelpFragment;
import prefs.PreferenceUtils;
import sticker.Sticker;
import sticker.TextSticker;

/** The Motion editor, opened as EraseActivity's done opens it, on pictures made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the activity reads, so tests can preset and inspect its first-run
     * flags.
     */
    private final SharedPreferences prefs = PreferenceUtils.getPreferences(app);

    /** EraseActivity's intent: a w x h cut-out PNG in the cache (transparent, a red square in the middle) and the photo. */
    private Intent eraseIntent(int w, int h) throws Exception {
        Bitmap cut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // s is half the square's side. For 200 x 100, s = 20, which gives a 40 x 40 red square
        // centred at (100, 50).
        int s = Math.min(w, h) / 5;
        new Canvas(cut).drawRect(w / 2f - s, h / 2f - s, w / 2f + s, h / 2f + s, red);
        File png = File.createTempFile("cutout_tmp", "png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG keeps the alpha channel, so everything outside the square stays transparent.
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File photo = TestSupport.pictureFile(new File(app.getExternalFilesDir(null), "photo.jpg"), 300, 300);
        Intent intent = new Intent(app, MotionActivity.class);
        intent.putExtra("no_background_path", png.getAbsolutePath());
        intent.putExtra("with_background_path", photo.getAbsolutePath());
        return intent;
    }

    /**
     * Holds the latest built activity, so tests can pause or recreate it.
     */
    private ActivityController<MotionActivity> controller;

    private MotionActivity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MotionActivity.class, intent).setup();
        // setup() returns before the pictures load, so loaded() does the waiting.
        return loaded(controller.get());
    }

    /** Waits for the background load and the posted showMotionBitmap, then lets a layout pass run. */
    private static MotionActivity loaded(MotionActivity a) throws Exception {
        ViewGroup motion = a.findViewById(R.id.forMotionView);
        // Polls for up to 10 s until forMotionView has a child.
        assertTrue("the editor was not built", TestSupport.waitFor(() -> motion.getChildCount() > 0, 10000));
        TestSupport.idleFor(100);
        return a;
    }

    /** The editor after its first run (tour and info dialog already dismissed), on a 2:1 cut-out. */
    private MotionActivity editor() throws Exception {
        // Turning the tour flag off and setting ShowInfo skips both first-run aids; the 200 x 100
        // cut-out gives a 2:1 canvas.
        prefs.edit().putBoolean("show_tool_tip_motion", false).putBoolean("ShowInfo", true).commit();
        return open(eraseIntent(200, 100));
    }

    private static CropView crop(MotionActivity a) {
        // The editor's first child under forMotionView is taken as the CropView.
        return (CropView) ((ViewGroup) a.findViewById(R.id.forMotionView)).getChildAt(0);
    }

    private static boolean red(Bitmap b, float x, float y) {
        int c = b.getPixel((int) x, (int) y);
        // The loose limits (red above 200, green and blue below 70) accept red that has been
        // blended or compressed.
        return Color.red(c) > 200 && Color.green(c) < 70 && Color.blue(c) < 70;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event times are both 0; each event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on the canvas at (fx, fy) as fractions of its size; the event goes through the sticker view to the motion view. */
    private static void tap(MotionActivity a, float fx, float fy) {
        View saving = a.findViewById(R.id.forSavingLayout);
        touch(saving, MotionEvent.ACTION_DOWN, fx * saving.getWidth(), fy * saving.getHeight());
        touch(saving, MotionEvent.ACTION_UP, fx * saving.getWidth(), fy * saving.getHeight());
        TestSupport.idleFor(50);
    }

    private static TextView firstText(View v) {
        // Depth-first search in child order; it returns null when the tree holds no TextView.
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    private static List<Sticker> stickers(MotionActivity a) {
        // Reads the sticker view's private stickers field by reflection, fresh on each call.
        return ReflectionHelpers.getField(a.findViewById(R.id.myStickerView), "stickers");
    }

    /** Opens the text dialog by the given control, types the text and taps done. */
    private static Dialog typeText(MotionActivity a, int opener, String text) {
        a.findViewById(opener).performClick();
        // The latest dialog is the text dialog the control just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.edit_text_text_dialog)).setText(text);
        d.findViewById(R.id.done_text_dialog).performClick();
        // 400 ms lets the dialog close and the sticker be placed before the caller checks.
        TestSupport.idleFor(400);
        return d;
    }

    private static void visible(MotionActivity a, int id, int visibility) {
        // The failure message carries the view's resource entry name.
        assertEquals(a.getResources().getResourceEntryName(id), visibility, a.findViewById(id).getVisibility());
    }

    @Test
    public void openingShowsCutOutOnBackgroundAndFirstRunAidsOnce() throws Exception {
        Intent intent = eraseIntent(200, 100);
        MotionActivity a = open(intent);
        View root = a.findViewById(R.id.savingRootLayout), saving = a.findViewById(R.id.forSavingLayout);
        // A 2:1 cut-out gives a canvas as wide as the root and half as tall.
        assertEquals(root.getWidth(), saving.getWidth());
        assertEquals(saving.getWidth() / 2, saving.getHeight());
        Bitmap shot = TestSupport.draw(saving);
        assertTrue(red(shot, saving.getWidth() / 2f, saving.getHeight() / 2f));
        // The corner is strongly blue and barely red, so the photo, not the cut-out, shows there.
        int corner = shot.getPixel(3, 3);
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 60);

        PopupWindow linearTip = shadowOf(app).getLatestPopupWindow();
        assertTrue(linearTip.isShowing());
        assertEquals("apply linear motion effect", firstText(linearTip.getContentView()).getText().toString());
        // While the tour shows, save is not clickable and the blocker layer takes the touches.
        assertFalse(a.findViewById(R.id.saveButton).isClickable());
        assertTrue(a.findViewById(R.id.blocker_linear_layout).isClickable());
        assertNull(ShadowDialog.getLatestDialog());
        // Tapping the first tip replaces it with a second, different tip for free motion.
        linearTip.getContentView().performClick();
        PopupWindow freeTip = shadowOf(app).getLatestPopupWindow();
        assertNotSame(linearTip, freeTip);
        assertEquals("apply free motion effect", firstText(freeTip.getContentView()).getText().toString());
        freeTip.getContentView().performClick();
        TestSupport.idleFor(300);
        // Dismissing the last tip records the tour as seen and frees the save button and the
        // blocker.
        assertFalse(prefs.getBoolean("show_tool_tip_motion", true));
        assertTrue(a.findViewById(R.id.saveButton).isClickable());
        assertFalse(a.findViewById(R.id.blocker_linear_layout).isClickable());

        // The info dialog follows the tour and pages through three screens.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(3, ((ViewPager) info.findViewById(R.id.infoViewPager)).getAdapter().getCount());
        ((CheckBox) info.findViewById(R.id.donot_show_check)).setChecked(true);
        info.findViewById(R.id.ok_close).performClick();
        assertFalse(info.isShowing());
        assertTrue(prefs.getBoolean("ShowInfo", false));

        a.finish();
        open(intent);
        // Reopening shows no new tip or dialog: the latest of each is still the object from the
        // first run.
        assertSame(freeTip, shadowOf(app).getLatestPopupWindow());
        assertSame(info, ShadowDialog.getLatestDialog());
    }

    @Test
    public void linearTapDrawsCopiesFromTouchPointToSubject() throws Exception {
        MotionActivity a = editor();
        View saving = a.findViewById(R.id.forSavingLayout);
        float w = saving.getWidth(), h = saving.getHeight();
        // Touch near the bottom-left corner: copies sit at 1/3 and 2/3 of the way to the subject's centre.
        float tx = 0.03f * w, ty = 0.94f * h, cx = w / 2, cy = h / 2;
        // Before the tap, the first copy's spot is not red.
        assertFalse(red(TestSupport.draw(saving), tx + (cx - tx) / 3, ty + (cy - ty) / 3));
        tap(a, 0.03f, 0.94f);
        Bitmap shot = TestSupport.draw(saving);
        // With the default count, one tap leaves three final points.
        assertEquals(3, crop(a).getFinalPoints().size());
        // Copies sit at a third and two thirds of the way from (0.03w, 0.94h) to the centre. For
        // example, the first is at (0.03w + 0.47w / 3, 0.94h - 0.44h / 3), about (0.187w, 0.793h).
        assertTrue(red(shot, tx + (cx - tx) / 3, ty + (cy - ty) / 3));
        assertTrue(red(shot, tx + 2 * (cx - tx) / 3, ty + 2 * (cy - ty) / 3));
        // Spots off that line stay clear.
        assertFalse(red(shot, tx, 0.1f * h));
        assertFalse(red(shot, 0.9f * w, 0.9f * h));
    }

    @Test
    public void freeDragDrawsCopiesAlongTheFingersPath() throws Exception {
        MotionActivity a = editor();
        // Free mode shows its button at full alpha and the linear one at half.
        a.findViewById(R.id.freeButton).performClick();
        assertEquals(CropView.CropMode.FREE, crop(a).getCurrentMode());
        assertEquals(1f, a.findViewById(R.id.freeButton).getAlpha(), 0);
        assertEquals(0.5f, a.findViewById(R.id.linearButton).getAlpha(), 0);
        View saving = a.findViewById(R.id.forSavingLayout);
        float w = saving.getWidth(), h = saving.getHeight();
        // The path starts at the subject's centre and follows the finger: left, down, then right along the bottom.
        float[][] path = {{w / 2, h / 2}, {0.125f * w, h / 2}, {0.125f * w, 0.94f * h}, {0.94f * w, 0.94f * h}};
        // path[0], the subject's centre, is never touched. The finger goes down at path[1], moves
        // through path[1] to path[3] and lifts at path[3].
        touch(saving, MotionEvent.ACTION_DOWN, path[1][0], path[1][1]);
        for (int i = 1; i < path.length; i++) touch(saving, MotionEvent.ACTION_MOVE, path[i][0], path[i][1]);
        touch(saving, MotionEvent.ACTION_UP, path[3][0], path[3][1]);
        TestSupport.idleFor(50);
        Bitmap shot = TestSupport.draw(saving);
        // Three copies, each within 2 px of the polyline and red where drawn.
        List<Point> copies = crop(a).getTempPoints();
        assertEquals(3, copies.size());
        boolean onBottomStretch = false;
        for (Point p : copies) {
            assertTrue("copy off the path at " + p, distanceToPath(path, p) < 2);
            assertTrue(red(shot, p.x, p.y));
            // At least one copy must lie on the bottom stretch: at the bottom height and more than
            // 10 px right of the downward leg.
            onBottomStretch |= Math.abs(p.y - path[3][1]) < 2 && p.x > path[2][0] + 10;
        }
        assertTrue(onBottomStretch);
        assertFalse(red(shot, 0.94f * w, 0.1f * h));
    }

    private static double distanceToPath(float[][] path, Point p) {
        // For each segment, p is projected onto it, t is clamped to [0, 1] and the distance to
        // that nearest point is taken; the minimum over segments is the result. Example: for
        // segment (0,0) to (10,0) and p = (15, 3), t = 1.5 clamps to 1 and the distance is
        // hypot(5, 3), about 5.83.
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < path.length; i++) {
            float ax = path[i][0], ay = path[i][1], dx = path[i + 1][0] - ax, dy = path[i + 1][1] - ay;
            // Two equal consecutive points would make the divisor 0 and t NaN; the paths used here
            // have none.
            double t = Math.max(0, Math.min(1, ((p.x - ax) * dx + (p.y - ay) * dy) / (dx * dx + dy * dy)));
            best = Math.min(best, Math.hypot(p.x - ax - t * dx, p.y - ay - t * dy));
        }
        return best;
    }

    @Test
    public void countScaleFeatherSlidersAndReset() throws Exception {
        MotionActivity a = editor();
        SeekBar count = a.findViewById(R.id.countSeekBar), scale = a.findViewById(R.id.scaleSeekBar),
                feather = a.findViewById(R.id.featherSeekBar);
        TextView featherLabel = a.findViewById(R.id.tv_feather);
        View saving = a.findViewById(R.id.forSavingLayout);

        a.findViewById(R.id.count).performClick();
        visible(a, R.id.countSeekBarLayout, View.VISIBLE);
        count.setProgress(3);
        // The label shows progress + 2: progress 3 reads "5", and after reset progress 0 reads
        // "2".
        assertEquals("5", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        a.findViewById(R.id.feather).performClick();
        // Opening another panel closes the previous one; the second of idle time lets the panel
        // animation end.
        TestSupport.idleFor(1000);
        visible(a, R.id.countSeekBarLayout, View.GONE);
        visible(a, R.id.featherSeekBarLayout, View.VISIBLE);
        feather.setProgress(20);
        // Feather stays at 0% until a copy exists.
        assertEquals("feather waits for the first touch", "0%", featherLabel.getText().toString());

        tap(a, 0.03f, 0.94f);
        TestSupport.draw(saving);
        // The points are read after a draw pass. Count 5 gives 6 final points, just as the default
        // count 2 gave 3.
        assertEquals(6, crop(a).getFinalPoints().size());
        feather.setProgress(10);
        assertEquals("10%", featherLabel.getText().toString());
        // At 10% feather the copy's centre stays nearly opaque, while a pixel at its left edge
        // drops below half alpha.
        Bitmap copy = crop(a).getFinalCroppedBitmap();
        assertTrue(Color.alpha(copy.getPixel(copy.getWidth() / 2, copy.getHeight() / 2)) > 200);
        assertTrue(Color.alpha(copy.getPixel(1, copy.getHeight() / 2)) < 128);

        a.findViewById(R.id.scale).performClick();
        TestSupport.idleFor(1000);
        visible(a, R.id.scaleSeekBarLayout, View.VISIBLE);
        // The bar snaps to its ends: 90 jumps to 100 with scale 2.0, and 10 drops to 0 with scale
        // 0.36.
        scale.setProgress(90);
        assertEquals(100, scale.getProgress());
        assertEquals(2.0, crop(a).getScale(), 1e-6);
        TestSupport.draw(saving);
        List<CropView.ScaledPoint> points = crop(a).getFinalPoints();
        assertTrue(points.get(points.size() - 1).getScale2() > 1.4f);
        scale.setProgress(10);
        assertEquals(0, scale.getProgress());
        assertEquals(0.36, crop(a).getScale(), 1e-6);
        TestSupport.draw(saving);
        // Reuses the earlier list's size; the count has not changed since.
        assertTrue(crop(a).getFinalPoints().get(points.size() - 1).getScale2() < 0.6f);

        // Reset closes the panel and restores count 2, scale 1.0 at progress 50 and feather 0. It
        // also clears the copies, so the spot near the first copy is no longer red.
        a.findViewById(R.id.reset).performClick();
        TestSupport.idleFor(1000);
        visible(a, R.id.scaleSeekBarLayout, View.GONE);
        assertEquals(0, count.getProgress());
        assertEquals("2", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(2, crop(a).getCount());
        assertEquals(50, scale.getProgress());
        assertEquals(1.0, crop(a).getScale(), 1e-6);
        assertEquals(0, feather.getProgress());
        assertEquals(0, crop(a).getCroppedBitmapWidth());
        assertFalse(red(TestSupport.draw(saving), 0.03f * saving.getWidth() + 0.16f * saving.getWidth(), 0.8f * saving.getHeight()));
    }

    private void offline() {
        // Clearing the active network makes the activity see no connection.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static HelpFragment help(MotionActivity a) {
        // Found by tag; null once the fragment has been removed.
        return (HelpFragment) a.getSupportFragmentManager().findFragmentByTag("HelpFragment");
    }

    private static HelpFragment openHelp(MotionActivity a) {
        a.findViewById(R.id.help_layout).performClick();
        TestSupport.idleFor(500);
        HelpFragment f = help(a);
        assertTrue(f.isAdded());
        return f;
    }

    private static View page(ViewPager pager, String title) {
        // Searches only the pages the pager holds as children, and throws when no title matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (title.equals(((TextView) p.findViewById(R.id.title)).getText().toString())) return p;
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void helpShowsVideoOnlineOfflinePagesWithoutNetworkAndCloses() throws Exception {
        MotionActivity a = editor();
        // Online, help shows the video and hides the info pages; closing it removes the fragment
        // and keeps the editor open.
        View online = openHelp(a).getView();
        visible(a, R.id.helpVideoParentLayout, View.VISIBLE);
        assertEquals(View.GONE, online.findViewById(R.id.help_info).getVisibility());
        online.findViewById(R.id.closeVideo).performClick();
        TestSupport.idleFor(500);
        assertNull(help(a));
        assertFalse(a.isFinishing());

        offline();
        View v = openHelp(a).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.help_info).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.helpVideoParentLayout).getVisibility());
        ViewPager pager = v.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        String[] titles = {"Select area", "Linear effect", "Free effect"};
        // Next moves from page 0 to 1, then 1 to 2; a second of idle lets each scroll finish.
        for (int i = 0; i < 2; i++) {
            Button next = page(pager, titles[i]).findViewById(R.id.btn_next);
            assertEquals("Next", next.getText().toString());
            next.performClick();
            TestSupport.idleFor(1000);
            assertEquals(i + 1, pager.getCurrentItem());
        }
        Button gotIt = page(pager, titles[2]).findViewById(R.id.btn_next);
        assertEquals("Got it", gotIt.getText().toString());
        gotIt.performClick();
        TestSupport.idleFor(500);
        assertNull(help(a));
        // Got it removes the fragment and leaves no back stack entry.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(a.isFinishing());
    }

    @Test
    public void textIsAddedEditedAndStyled() throws Exception {
        MotionActivity a = editor();
        View stickerView = a.findViewById(R.id.myStickerView);
        // The first text adds one sticker, shows the text options in place of the controls and
        // draws more than 30 white pixels.
        Dialog d = typeText(a, R.id.text, "Hello");
        assertFalse(d.isShowing());
        assertEquals(1, stickers(a).size());
        TextSticker sticker = (TextSticker) stickers(a).get(0);
        assertEquals("Hello", sticker.getText());
        visible(a, R.id.text_options, View.VISIBLE);
        visible(a, R.id.controlsLayout, View.INVISIBLE);
        assertTrue(countNear(TestSupport.draw(stickerView), Color.WHITE) > 30);

        // The keyboard button edits the same sticker object instead of adding one.
        typeText(a, R.id.keyboard, "World");
        assertEquals(1, stickers(a).size());
        assertEquals("World", sticker.getText());

        a.findViewById(R.id.color_options_image_view).performClick();
        visible(a, R.id.text_color_layout, View.VISIBLE);
        ColorPickerSeekBar colors = a.findViewById(R.id.text_color_seek_bar);
        // A third of the way along the bar picks a colour other than white, and the sticker is
        // drawn in it.
        colors.setProgress(colors.getMax() / 3);
        int chosen = sticker.getStyle().getTextColor();
        assertNotEquals(Color.WHITE, chosen);
        assertTrue(countNear(TestSupport.draw(stickerView), chosen) > 30);

        a.findViewById(R.id.size_options_image_view).performClick();
        visible(a, R.id.text_size_layout, View.VISIBLE);
        ((SeekBar) a.findViewById(R.id.shadow_seek_bar)).setProgress(20);
        // Shadow progress 20 gives an offset of 2.0 on both axes.
        assertEquals(2.0f, sticker.getStyle().getShadowDx(), 1e-4);
        assertEquals(2.0f, sticker.getStyle().getShadowDy(), 1e-4);

        a.findViewById(R.id.font_options_image_view).performClick();
        visible(a, R.id.text_font_layout, View.VISIBLE);
        RecyclerView fonts = a.findViewById(R.id.font_recycler_view);
        TestSupport.idleFor(100);
        assertEquals(20, fonts.getAdapter().getItemCount());
        // Child 3 is the fourth row shown; it is position 3 only because the list has not
        // scrolled.
        fonts.getChildAt(3).findViewById(R.id.font_touch).performClick();
        TestSupport.idleFor(150);
        assertEquals(3, sticker.getStyle().getFontIndex());
    }

    private static int countNear(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                // A pixel counts when its alpha is above 200 and each channel is within 23 of the
                // target's.
                if (Color.alpha(c) > 200 && Math.abs(Color.red(c) - Color.red(color)) < 24
                        && Math.abs(Color.green(c) - Color.green(color)) < 24 && Math.abs(Color.blue(c) - Color.blue(color)) < 24) n++;
            }
        }
        return n;
    }

    @Test
    public void saveWritesMotionJpegAndOpensShare() throws Exception {
        MotionActivity a = editor();
        tap(a, 0.03f, 0.94f);
        View saving = a.findViewById(R.id.forSavingLayout);
        // The time taken before saving lets savedPicture find a motion_ picture written after it.
        long before = System.currentTimeMillis();
        a.findViewById(R.id.saveButton).performClick();
        Bitmap saved = TestSupport.savedPicture(app, "motion_", before);
        float w = saving.getWidth(), h = saving.getHeight();
        assertEquals(saving.getWidth(), saved.getWidth());
        assertEquals(saving.getHeight(), saved.getHeight());
        assertTrue(red(saved, w / 2, h / 2));
        // The same first copy as in the linear test, about (0.187w, 0.793h): 0.47 is 0.5 - 0.03
        // and 0.44 is 0.94 - 0.5.
        assertTrue(red(saved, 0.03f * w + (0.47f * w) / 3, 0.94f * h - (0.44f * h) / 3));
        assertTrue(Color.blue(saved.getPixel(3, 3)) > 180);
    }

    @Test
    public void backClosesHelpThenPanelThenTextOptionsThenLeaves() throws Exception {
        MotionActivity a = editor();
        typeText(a, R.id.text, "Hi");
        a.findViewById(R.id.count).performClick();
        openHelp(a);

        // Back closes help first, then the open panel, then the text options, and only then
        // finishes.
        a.onBackPressed();
        TestSupport.idleFor(500);
        assertNull(help(a));
        visible(a, R.id.countSeekBarLayout, View.VISIBLE);
        a.onBackPressed();
        TestSupport.idleFor(1000);
        visible(a, R.id.countSeekBarLayout, View.GONE);
        visible(a, R.id.text_options, View.VISIBLE);
        a.onBackPressed();
        visible(a, R.id.text_options, View.GONE);
        visible(a, R.id.controlsLayout, View.VISIBLE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // Rules and error paths

    @Test
    public void cutOutAspectDecidesTheCanvasSize() throws Exception {
        prefs.edit().putBoolean("show_tool_tip_motion", false).putBoolean("ShowInfo", true).commit();
        // The sizing rule below is computed from the root's size. With height lh and width lw, w =
        // lh * cw / ch and h = lh. A square cut-out takes lw for both sides. If w exceeds lw, w
        // becomes lw and h becomes ch * lw / cw, so 200 x 220 then gives h = 1.1 lw. Integer
        // division truncates.
        int[][] cutOuts = {{100, 200}, {200, 220}, {150, 150}};
        for (int[] c : cutOuts) {
            MotionActivity a = open(eraseIntent(c[0], c[1]));
            View root = a.findViewById(R.id.savingRootLayout), saving = a.findViewById(R.id.forSavingLayout);
            int lw = root.getWidth(), lh = root.getHeight(), w = lh * c[0] / c[1], h = lh;
            if (c[0] == c[1]) h = w = lw;
            else if (w > lw) h = c[1] * (w = lw) / c[0];
            assertEquals(c[0] + "x" + c[1], w + "x" + h, saving.getWidth() + "x" + saving.getHeight());
            // The crop view and the background image take the same size as the canvas.
            assertEquals(saving.getWidth(), crop(a).getWidth());
            assertEquals(saving.getHeight(), a.findViewById(R.id.backGroundImage).getHeight());
            a.finish();
        }
    }

    @Test
    public void infoDialogReturnsUntilDontShowIsChecked() throws Exception {
        // Only the tour is skipped, so the info dialog shows on open.
        prefs.edit().putBoolean("show_tool_tip_motion", false).commit();
        Intent intent = eraseIntent(200, 100);
        open(intent);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // One indicator child per info page, three in all.
        assertEquals(3, ((ViewGroup) first.findViewById(R.id.infoIndicator)).getChildCount());
        first.findViewById(R.id.ok_close).performClick();
        assertFalse(first.isShowing());
        // OK without the checkbox leaves ShowInfo false.
        assertFalse(prefs.getBoolean("ShowInfo", true));
        // The next opening shows a new dialog again.
        open(intent);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void panelTogglesShutAndHighlightFollowsIt() throws Exception {
        MotionActivity a = editor();
        // The open panel's icon gets a background highlight; the others have none.
        View countIcon = a.findViewById(R.id.count_imageView), scaleIcon = a.findViewById(R.id.scale_imageView);
        a.findViewById(R.id.count).performClick();
        assertNotNull(countIcon.getBackground());
        assertNull(scaleIcon.getBackground());
        // A second tap on the same control closes its panel and clears the highlight.
        a.findViewById(R.id.count).performClick();
        TestSupport.idleFor(1000);
        visible(a, R.id.countSeekBarLayout, View.GONE);
        assertNull(countIcon.getBackground());
    }

    @Test
    public void textDialogRefusesBlankWarnsAtLimitAndClosesWithoutChange() throws Exception {
        MotionActivity a = editor();
        a.findViewById(R.id.text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText edit = d.findViewById(R.id.edit_text_text_dialog);
        // Blank text is refused with a toast, and the dialog stays open.
        edit.setText("   ");
        d.findViewById(R.id.done_text_dialog).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // Thirty-two characters, 26 letters and 6 digits, raise the limit toast.
        edit.setText("abcdefghijklmnopqrstuvwxyz012345");
        assertEquals("Maximum length reached", ShadowToast.getTextOfLatestToast());
        // Closing without done adds no sticker.
        d.findViewById(R.id.close_text_edit).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, stickers(a).size());

        // Re-entering the same text through the keyboard closes the text options and brings the
        // controls back.
        typeText(a, R.id.text, "Hi");
        typeText(a, R.id.keyboard, "Hi");
        assertEquals("Hi", ((TextSticker) stickers(a).get(0)).getText());
        visible(a, R.id.text_options, View.GONE);
        visible(a, R.id.controlsLayout, View.VISIBLE);

        // The keyboard reopens the very dialog object first shown, and pausing the activity
        // dismisses it.
        a.findViewById(R.id.keyboard).performClick();
        assertTrue(d.isShowing());
        controller.pause();
        assertFalse(d.isShowing());
    }

    @Test
    public void stickerGesturesDriveTheTextOptions() throws Exception {
        MotionActivity a = editor();
        typeText(a, R.id.text, "Hi");
        View saving = a.findViewById(R.id.forSavingLayout);
        // A tap on the root outside the sticker hides the text options.
        a.findViewById(R.id.savingRootLayout).performClick();
        visible(a, R.id.text_options, View.GONE);
        float cx = saving.getWidth() / 2f, cy = saving.getHeight() / 2f;
        touch(saving, MotionEvent.ACTION_DOWN, cx, cy);
        touch(saving, MotionEvent.ACTION_UP, cx, cy);
        visible(a, R.id.text_options, View.VISIBLE);
        visible(a, R.id.controlsLayout, View.INVISIBLE);
        // A second tap on the sticker opens the edit dialog holding its text.
        touch(saving, MotionEvent.ACTION_DOWN, cx, cy);
        touch(saving, MotionEvent.ACTION_UP, cx, cy);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("double tap opens the edit dialog", d.isShowing());
        assertEquals("Hi", ((EditText) d.findViewById(R.id.edit_text_text_dialog)).getText().toString());
        d.findViewById(R.id.close_text_edit).performClick();

        touch(saving, MotionEvent.ACTION_DOWN, cx, cy);
        touch(saving, MotionEvent.ACTION_UP, cx, cy);
        visible(a, R.id.text_options, View.VISIBLE);
        // A tap on the sticker's first corner removes it and restores the controls.
        float[] corners = stickers(a).get(0).getCorners();
        touch(saving, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(saving, MotionEvent.ACTION_UP, corners[0], corners[1]);
        assertEquals(0, stickers(a).size());
        visible(a, R.id.text_options, View.GONE);
        visible(a, R.id.controlsLayout, View.VISIBLE);
    }

    @Test
    public void recreatedEditorReloadsItsPicturesFromSavedState() throws Exception {
        MotionActivity a = editor();
        // recreate() builds a new instance, which must reload both pictures from saved state and
        // lay out the 2:1 canvas again.
        controller.recreate();
        MotionActivity again = loaded(controller.get());
        assertNotSame(a, again);
        View saving = again.findViewById(R.id.forSavingLayout);
        assertEquals(saving.getWidth() / 2, saving.getHeight());
        assertTrue(red(TestSupport.draw(saving), saving.getWidth() / 2f, saving.getHeight() / 2f));
    }

    @Test
    public void missingPathsOrAnUnreadableCutOutLeaveTheEditorUnbuilt() throws Exception {
        // With no extras at all, the editor never adds its view.
        MotionActivity bare = Robolectric.buildActivity(MotionActivity.class, new Intent(app, MotionActivity.class)).setup().get();
        TestSupport.idleFor(500);
        assertEquals(0, ((ViewGroup) bare.findViewById(R.id.forMotionView)).getChildCount());

        Intent intent = eraseIntent(200, 100);
        // Without the photo path, a toast appears at once and the editor stays unbuilt.
        intent.removeExtra("with_background_path");
        MotionActivity noPhoto = Robolectric.buildActivity(MotionActivity.class, intent).setup().get();
        assertEquals("not getting path", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(500);
        assertEquals(0, ((ViewGroup) noPhoto.findViewById(R.id.forMotionView)).getChildCount());

        Intent broken = eraseIntent(200, 100);
        // Three bytes that are no image replace the cut-out; the load fails with a toast within 10
        // s and nothing is built.
        Files.write(new File(broken.getStringExtra("no_background_path")).toPath(), new byte[]{1, 2, 3});
        MotionActivity unreadable = Robolectric.buildActivity(MotionActivity.class, broken).setup().get();
        assertTrue(TestSupport.waitFor(() -> "Failed to get image.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, ((ViewGroup) unreadable.findViewById(R.id.forMotionView)).getChildCount());
    }
}
