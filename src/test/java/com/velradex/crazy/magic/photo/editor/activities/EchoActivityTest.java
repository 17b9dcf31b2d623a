/*
 * Starts EchoActivity under Robolectric with the same extras its callers send: a hand-crop PNG
 * path, a photo path for the AI cut, or a shape crop with main-page flags. Helpers make lossless
 * test pictures (red blocks on transparent canvases, solid fills). They read the bitmaps shown in
 * the photo1 and backgrounds_bg views, read the private bitmapCache by reflection to see which
 * effect indexes have been rendered, and tap rows of the screen's RecyclerView strips. The tests
 * walk the screen in order: opening, the effect strip and its cache, backgrounds (colour,
 * built-in, downloaded from a local HTTP server, offline), frames, stickers returned by
 * StickersActivity, the text dialog and styling, saving, back handling, sizing rules and failure
 * paths.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.sun.net.httpserver.HttpServer;
import com.velradex.crazy.magic.photo.editor.BitmapHolder;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.customviews.StickerView;
import com.velradex.crazy.magic.photo.editor.seekbar.ColorPickerSeekBar;
import com.velradex.crazy.magic.photo.editor.seekbar.DiscreteSeekBar;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

/** The Echo editor's jobs, opened with the extras its launchers send, on pictures made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EchoActivityTest {
    /**
     * Pixels are compared with these values by exact equality in count and mean. That works
     * because the pictures are written as lossless PNG.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private final Application app = RuntimeEnvironment.getApplication();

    /** A PNG like the hand crop leaves: a w x h red block at (x, y) on a transparent cw x ch canvas. */
    private String cutOut(String name, int cw, int ch, int x, int y, int w, int h) throws Exception {
        // A new ARGB_8888 bitmap starts fully transparent. clipRect limits drawColor to the block,
        // so only the block turns red. For example, cutOut(…, 100, 100, 30, 20, 40, 60) fills x 30
        // to 69 and y 20 to 79.
        Bitmap b = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.clipRect(x, y, x + w, y + h);
        c.drawColor(RED);
        return write(new File(app.getCacheDir(), name), b);
    }

    private static String write(File f, Bitmap b) throws Exception {
        // mkdirs lets the tests drop files straight into the backgrounds folder. The bytes are
        // always PNG, even for names ending in .jpg, and BitmapFactory decodes them by their
        // content.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** The downloaded-backgrounds folder that Main and Echo share. */
    private File backgroundsDir() {
        // Placing remote_bg_N.jpg files here makes a remote background look already downloaded.
        return new File(AppStorage.getStorageDir(app) + "/Crazy Magic Photo Editor/." + app.getString(R.string.crazy_bg));
    }

    /** RecentGalleryActivity case 6 / SelectedFolderImagesActivity request 6: the hand crop's file. */
    private Intent handCrop(String path) {
        // The only extra is the cut-out path, so the screen skips segmentation.
        return new Intent(app, EchoActivity.class).putExtra("HAND_CROPPED_IMAGE_PATH", path);
    }

    /** A hand crop of a 40x60 red block. */
    private EchoActivity openHandCrop() throws Exception {
        // The 40x60 block sits on a 100x100 transparent canvas, so the tests can check that the
        // transparent margin is trimmed off.
        return open(handCrop(cutOut("hand.png", 100, 100, 30, 20, 40, 60)));
    }

    /** SelectedFolderImagesActivity for a main-page background row below 14. */
    private Intent mainPageRow(String photo, int row, String background) {
        return new Intent(app, EchoActivity.class).putExtra("imageForHandCrop", photo).putExtra("isFromMainPage", true)
                .putExtra("EchoPosition", row).putExtra("BackgroundPath", background);
    }

    private String photoFile() throws Exception {
        // The 300x400 photo is portrait.
        return TestSupport.pictureFile(new File(app.getCacheDir(), "photo.jpg"), 300, 400).getAbsolutePath();
    }

    private EchoActivity open(Intent intent) throws Exception {
        // The effect is rendered after setup returns, so the test waits up to 10 s for photo1 to
        // hold a bitmap.
        EchoActivity echo = Robolectric.buildActivity(EchoActivity.class, intent).setup().get();
        assertTrue("no effect shown", TestSupport.waitFor(() -> photo(echo) != null, 10000));
        return echo;
    }

    private static Bitmap bitmapOf(ImageView v) {
        // This returns null when the view has no drawable or a drawable that is not a
        // BitmapDrawable. open() and the AI-cut test treat that as "nothing shown yet".
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static Bitmap photo(EchoActivity echo) {
        return bitmapOf(echo.findViewById(R.id.photo1));
    }

    private static Bitmap background(EchoActivity echo) {
        return bitmapOf(echo.findViewById(R.id.backgrounds_bg));
    }

    /** The effect indexes whose result sits in the BitmapHolder cache. */
    @SuppressWarnings("unchecked")
    private static List<Integer> cachedEffects(EchoActivity echo) throws Exception {
        // This reads the private field by name, so renaming bitmapCache breaks these tests. A list
        // index is an effect index, and isDownloaded marks the entries that have been rendered.
        Field f = EchoActivity.class.getDeclaredField("bitmapCache");
        f.setAccessible(true);
        List<Integer> cached = new ArrayList<>();
        List<BitmapHolder> cache = (List<BitmapHolder>) f.get(echo);
        for (int i = 0; i < cache.size(); i++) if (cache.get(i).isDownloaded()) cached.add(i);
        return cached;
    }

    private static int count(Bitmap b, int color) {
        return TestSupport.count(b, p -> p == color);
    }

    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Mean position {x, y} of the pixels of the colour. */
    private static float[] mean(Bitmap b, int color) {
        float sx = 0, sy = 0, n = 0;
        // If no pixel matches, n stays 0 and both means come out as NaN.
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y) == color) { sx += x; sy += y; n++; }
        return new float[]{sx / n, sy / n};
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idleFor(700);
    }

    /** Taps row i of a strip (scrolled into view) on the child view the adapter listens to. */
    private static void tapRow(Activity a, int stripId, int i, int childId) {
        RecyclerView strip = a.findViewById(stripId);
        // findViewHolderForAdapterPosition returns null for a row that is not bound. The scroll
        // plus a short idle gets row i laid out first.
        strip.scrollToPosition(i);
        TestSupport.idleFor(50);
        strip.findViewHolderForAdapterPosition(i).itemView.findViewById(childId).performClick();
        TestSupport.idleFor(700);
    }

    private static Bitmap tapEffect(EchoActivity echo, int i) throws Exception {
        // The wait compares references, so the shown bitmap must become a different object.
        // Tapping the effect that is already shown would time out.
        Bitmap before = photo(echo);
        tapRow(echo, R.id.mirrorEffects_recyclerView, i, R.id.mirrorEffects_rv_item_imageView);
        assertTrue("effect " + i + " not shown", TestSupport.waitFor(() -> photo(echo) != before, 10000));
        return photo(echo);
    }

    private static void tapBackground(EchoActivity echo, int i) {
        tapRow(echo, R.id.backgrounds_recyclerView, i, R.id.recyclerV_item_view);
    }

    /** One touch event, or (action -1) a tap: down and up at the point. */
    private static void touch(View v, int action, float... at) {
        // For a tap, the recursive call dispatches DOWN and idles, then UP follows at the same
        // point. Every event uses down time 0 and event time 10, followed by a 100 ms idle.
        if (action == -1) touch(v, MotionEvent.ACTION_DOWN, at);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, action == -1 ? MotionEvent.ACTION_UP : action, at[0], at[1], 0));
        TestSupport.idleFor(100);
    }

    // ---- 1. opening ----

    @Test
    public void handCropShowsSubjectInFiveCopiesOnDefaultBackground() throws Exception {
        EchoActivity echo = openHandCrop();
        Bitmap strip = photo(echo);
        // effect 0 (five copies in a row) of the 40x60 subject, trimmed exactly to the block
        assertEquals(210, strip.getWidth());
        assertEquals(60, strip.getHeight());
        // The red count equals exactly five full 40x60 blocks (12000 pixels), so no copy overlaps
        // another or is cut off.
        assertEquals(5 * 40 * 60, count(strip, RED));
        // Only the starting effect, index 0, has been rendered so far.
        assertEquals(List.of(0), cachedEffects(echo));
        // The default background is matched to bg_1 by its centre pixel only.
        assertEquals(centre(BitmapFactory.decodeResource(echo.getResources(), R.drawable.bg_1)), centre(background(echo)));
        ViewGroup stickers = echo.findViewById(R.id.sticker_relativeLayout);
        // The subject is the single StickerView in the layer before any sticker or text is added.
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof StickerView);
        // shot renders the whole screen, so this checks the subject is actually drawn and not just
        // held in a view.
        assertTrue("subject not on screen", count(TestSupport.shot(echo, null), RED) > 1000);
    }

    @Test
    public void shapeCropFromMainPageStartsTwinRowOnChosenBackground() throws Exception {
        String background = write(new File(app.getCacheDir(), "green.png"), solid(300, 200, Color.GREEN));
        // ShapeCropImageActivity's extras for a main-page row of 14 and more
        EchoActivity echo = open(new Intent(app, EchoActivity.class).putExtra("isFromMainPage", true)
                .putExtra("final_hand_crop", cutOut("shape.png", 100, 100, 30, 20, 40, 60))
                .putExtra("BackgroundPath", background).putExtra("shapePosition", 14));
        // shapePosition 14 makes the screen start on effect 7 instead of effect 0.
        assertEquals(List.of(7), cachedEffects(echo));
        assertEquals(305, photo(echo).getWidth());
        assertEquals(Color.GREEN, centre(background(echo)));
    }

    @Test
    public void aiCutSegmentsBehindLoadingDialog() throws Exception {
        // SelectedFolderImagesActivity's AI cut: only the photo
        ActivityController<EchoActivity> started = Robolectric.buildActivity(EchoActivity.class,
                new Intent(app, EchoActivity.class).putExtra("imageForHandCrop", photoFile())).create();
        EchoActivity echo = started.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(View.GONE, echo.findViewById(R.id.fab_menu).getVisibility());
        assertEquals(View.GONE, echo.findViewById(R.id.save_button).getVisibility());
        // The rest of the lifecycle runs, letting the segmentation result arrive.
        started.start().postCreate(null).resume().visible();

        assertTrue(TestSupport.waitFor(() -> photo(echo) != null, 10000));
        // Once the effect shows, the dialog is gone and the controls are visible again.
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, echo.findViewById(R.id.fab_menu).getVisibility());
        assertEquals(View.VISIBLE, echo.findViewById(R.id.save_button).getVisibility());
        assertEquals(List.of(0), cachedEffects(echo));
        // the stand-in's cut-out (an upright ellipse of the 300x400 photo) trimmed to its box, in five copies
        Bitmap strip = photo(echo);
        assertTrue(Math.abs(strip.getHeight() - 360) <= 2);
        // The yellow test tolerates the colour shifts that scaling brings.
        assertTrue(TestSupport.count(strip, YELLOW) > 1000);
        // the first effect is drawn where picking it again draws it
        int first = topRow(echo);
        tapEffect(echo, 1);
        tapEffect(echo, 0);
        assertEquals(topRow(echo), first);
    }

    @Test
    public void recreatedAiCutShowsItsPhotoWithItsEffectAgain() throws Exception {
        ActivityController<EchoActivity> started = Robolectric.buildActivity(EchoActivity.class,
                new Intent(app, EchoActivity.class).putExtra("imageForHandCrop", photoFile())).setup();
        assertTrue(TestSupport.waitFor(() -> photo(started.get()) != null, 10000));
        // Effect 2 is picked before recreate() so the new instance has a non-default effect to
        // restore.
        tapEffect(started.get(), 2);
        EchoActivity echo = started.recreate().get();
        assertTrue("no effect shown", TestSupport.waitFor(() -> photo(echo) != null, 10000));
        // The recreated screen must render effect 2 again rather than fall back to effect 0.
        assertEquals(List.of(2), cachedEffects(echo));
    }

    /** The stand-in's subject: yellow. */
    private static final IntPredicate YELLOW = c -> Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 80;

    /** The first row of the sticker layer that shows the yellow subject. */
    private static int topRow(EchoActivity echo) {
        // The idle lets the last change draw. The row-major scan returns the topmost row holding a
        // yellow pixel, or -1 if there is none.
        TestSupport.idleFor(100);
        Bitmap layer = TestSupport.draw(echo.findViewById(R.id.sticker_relativeLayout));
        for (int y = 0; y < layer.getHeight(); y++) for (int x = 0; x < layer.getWidth(); x++) if (YELLOW.test(layer.getPixel(x, y))) return y;
        return -1;
    }

    @Test
    public void mainPageBackgroundRowUsesItsBackgroundAndStartEffect() throws Exception {
        // the background row's picture as MainActivity downloaded it
        String background = write(new File(backgroundsDir(), "remote_bg_2.jpg"), solid(300, 200, Color.CYAN));
        EchoActivity echo = open(mainPageRow(photoFile(), 9, background));
        assertEquals(Color.CYAN, centre(background(echo)));
        // EchoPosition 9 starts on effect 23.
        assertEquals(List.of(23), cachedEffects(echo));
    }

    // ---- 2. effect strip ----

    @Test
    public void eachOfTheTwentyFourEffectsRendersAndIsCached() throws Exception {
        EchoActivity echo = openHandCrop();
        List<Bitmap> results = new ArrayList<>();
        results.add(photo(echo));
        // Effect 0 is already shown on opening, so only effects 1 to 23 are tapped.
        for (int i = 1; i < 24; i++) results.add(tapEffect(echo, i));
        for (int i = 0; i < 24; i++) {
            // 40 * 60 / 4 is 600, so each effect must show at least a quarter of the subject's
            // 2400 red pixels.
            assertTrue("effect " + i + " shows no subject", count(results.get(i), RED) >= 40 * 60 / 4);
            // Every pair of the 24 results is compared, 276 comparisons in all, and no two may be
            // pixel-identical.
            for (int j = 0; j < i; j++) assertFalse("effects " + j + " and " + i + " look alike", results.get(i).sameAs(results.get(j)));
        }
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < 24; i++) all.add(i);
        assertEquals(all, cachedEffects(echo));
        // a second pick is served from the cache
        assertSame(results.get(0), tapEffect(echo, 0));
    }

    // ---- 3. backgrounds ----

    @Test
    public void colourItemFillsPickedColourAndBuiltInBackgroundReplacesIt() throws Exception {
        EchoActivity echo = openHandCrop();
        click(echo, R.id.backgrounds_fab_);
        assertEquals(View.VISIBLE, echo.findViewById(R.id.backgrounds_recyclerView).getVisibility());
        // Row 0 of the background strip is the colour item, and it opens an AlertDialog picker.
        tapBackground(echo, 0);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<SeekBar> bars = new ArrayList<>();
        // collect walks the dialog's views depth-first, so index 1 is the second SeekBar in layout
        // order.
        collect(picker.getWindow().getDecorView(), SeekBar.class, bars);
        bars.get(1).setProgress(100); // saturation: white becomes red
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        // Every one of the 800x560 background pixels must be the picked red.
        assertEquals(800 * 560, count(background(echo), RED));

        tapBackground(echo, 2);
        // Built-in row 2 is matched to bg_2 by the centre of the view as drawn.
        assertEquals(centre(BitmapFactory.decodeResource(echo.getResources(), R.drawable.bg_2)), centre(TestSupport.draw(echo.findViewById(R.id.backgrounds_bg))));
    }

    /**
     * A depth-first walk that adds v and then each descendant that is an instance of type.
     */
    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    @Test
    public void remoteBackgroundDownloadsAndIsReportedWhenLeaving() throws Exception {
        // frameServer serves the remote backgrounds locally. The finally block stops it so later
        // tests do not see it still running.
        HttpServer server = TestSupport.frameServer(app, true);
        try {
            EchoActivity echo = openHandCrop();
            click(echo, R.id.backgrounds_fab_);
            tapBackground(echo, 6); // the first remote background follows the six built-in ones
            File file = new File(backgroundsDir(), "remote_bg_1.jpg");
            // The download runs behind a dialog. When the dialog closes, the file should exist and
            // be shown.
            assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
            assertTrue(file.isFile());
            // The shown background must match the served file, read from the stubs folder, by its
            // centre pixel.
            assertEquals(centre(BitmapFactory.decodeFile("stubs/frames/crazy/backgrounds/remote_bg_1.jpg")), centre(background(echo)));

            echo.onBackPressed(); // closes the strip
            assertFalse(echo.isFinishing());
            echo.onBackPressed();
            assertTrue(echo.isFinishing());
            // Leaving after a download finishes with RESULT_OK, not RESULT_CANCELED.
            assertEquals(Activity.RESULT_OK, shadowOf(echo).getResultCode());
            // The result lists each downloaded background as "url@local path". Here that is the
            // first remote URL and the remote_bg_1.jpg it was saved to.
            assertEquals(List.of(AppStorage.remoteBackgroundUrls[0] + "@" + file.getAbsolutePath()),
                    shadowOf(echo).getResultIntent().getStringArrayListExtra("download_list"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void offlineRemoteBackgroundShowsNoInternetButDownloadedOneStillLoads() throws Exception {
        // remote_bg_3.jpg is written beforehand, so that background counts as already downloaded.
        write(new File(backgroundsDir(), "remote_bg_3.jpg"), solid(300, 200, Color.MAGENTA));
        // With no active network info, the app finds itself offline.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        EchoActivity echo = openHandCrop();
        click(echo, R.id.backgrounds_fab_);
        tapBackground(echo, 6);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The failed tap must not leave a partial file behind.
        assertFalse(new File(backgroundsDir(), "remote_bg_1.jpg").exists());
        // a background downloaded earlier is listed with its file and needs no network
        tapBackground(echo, 8);
        assertEquals(Color.MAGENTA, centre(background(echo)));
    }

    // ---- 4. frames ----

    @Test
    public void frameIsSetAndCleared() throws Exception {
        EchoActivity echo = openHandCrop();
        click(echo, R.id.frames_fab_);
        assertEquals(View.VISIBLE, echo.findViewById(R.id.frames_recyclerView).getVisibility());
        ImageView frame = echo.findViewById(R.id.frames_iv);
        // Frame row 1 sets a drawable that has at least one non-transparent pixel.
        tapRow(echo, R.id.frames_recyclerView, 1, R.id.recyclerV_item_imageView);
        assertNotNull(frame.getDrawable());
        assertTrue(count(TestSupport.draw(frame), 0) < frame.getWidth() * frame.getHeight());
        // Row 0 removes the frame entirely.
        tapRow(echo, R.id.frames_recyclerView, 0, R.id.recyclerV_item_imageView);
        assertNull(frame.getDrawable());
    }

    // ---- 5. stickers ----

    private Intent openStickers(EchoActivity echo) {
        click(echo, R.id.stickers_fab_);
        // Stickers open StickersActivity for result with request code 1000. The intent is returned
        // so the test can build that screen and feed its result back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(echo).getNextStartedActivityForResult();
        assertEquals(StickersActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1000, started.requestCode);
        return started.intent;
    }

    @Test
    public void stickerChosenOnStickersScreenIsAdded() throws Exception {
        EchoActivity echo = openHandCrop();
        Intent launch = openStickers(echo);
        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class, launch).setup().get();
        // Tapping sticker row 2 must finish StickersActivity with a result.
        tapRow(stickers, R.id.stickers_recycler, 2, R.id.recyclerV_item_imageView);
        assertTrue(stickers.isFinishing());
        shadowOf(echo).receiveResult(launch, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        TestSupport.idleFor(100);
        ViewGroup layer = echo.findViewById(R.id.sticker_relativeLayout);
        // The layer now holds the subject plus the new sticker.
        assertEquals(2, layer.getChildCount());
        Bitmap shown = TestSupport.draw(layer.getChildAt(1));
        assertTrue(count(shown, 0) < shown.getWidth() * shown.getHeight());
    }

    @Test
    public void folderStickerIsFlippedAndDeleted() throws Exception {
        EchoActivity echo = openHandCrop();
        Intent launch = openStickers(echo);
        // The sticker is red on its left half and blue on its right half. A horizontal flip
        // therefore swaps which colour's mean x is larger.
        Bitmap two = solid(60, 40, RED);
        Canvas right = new Canvas(two);
        right.clipRect(30, 0, 60, 40);
        right.drawColor(BLUE);
        String path = write(new File(app.getCacheDir(), "sticker.png"), two);
        // what a sticker folder tab hands back through StickersActivity
        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class, launch).setup().get();
        // This calls the selection callback directly with a folder name, an index and the file
        // path, as a folder tab would.
        stickers.onStickerSelected("ExpressionStickers", 0, path);
        shadowOf(echo).receiveResult(launch, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        TestSupport.idleFor(100);
        ViewGroup layer = echo.findViewById(R.id.sticker_relativeLayout);
        View sticker = layer.getChildAt(1);
        Bitmap before = TestSupport.draw(sticker);
        // The red half's mean position is inside the sticker, so touching there grabs the sticker
        // itself.
        float[] red = mean(before, RED);
        assertTrue(red[0] < mean(before, BLUE)[0]);

        touch(sticker, MotionEvent.ACTION_DOWN, red); // drag it 30 px right
        touch(sticker, MotionEvent.ACTION_MOVE, red[0] + 30, red[1]);
        touch(sticker, MotionEvent.ACTION_UP, red[0] + 30, red[1]);
        Bitmap moved = TestSupport.draw(sticker);
        // The red centre must have moved by the 30 px drag, within 1 px.
        assertEquals(red[0] + 30, mean(moved, RED)[0], 1);

        touch(sticker, -1, mean(moved, Color.rgb(30, 136, 229))); // the flip handle
        Bitmap flipped = TestSupport.draw(sticker);
        assertTrue("not flipped", mean(flipped, RED)[0] > mean(flipped, BLUE)[0]);
        touch(sticker, -1, mean(flipped, Color.rgb(229, 57, 53))); // the delete handle
        // After deletion, only one child is left, and it is not the deleted sticker.
        assertEquals(1, layer.getChildCount());
        assertNotSame(sticker, layer.getChildAt(0));
    }

    // ---- 6. text ----

    /** Types into the open text dialog and, if asked, taps its done button. */
    private static Dialog enter(String text, boolean done) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_text_text_dialog)).setText(text);
        if (done) dialog.findViewById(R.id.done_text_dialog).performClick();
        // The idle covers the dialog's reaction, such as a toast or dismissal. The dialog is
        // returned so callers can check whether it stayed open.
        TestSupport.idleFor(500);
        return dialog;
    }

    private EchoActivity openWithText(String text) throws Exception {
        EchoActivity echo = openHandCrop();
        click(echo, R.id.text_fab_);
        assertFalse(enter(text, true).isShowing());
        return echo;
    }

    @Test
    public void textDialogAddsTextSticker() throws Exception {
        EchoActivity echo = openHandCrop();
        View textLayer = echo.findViewById(R.id.sticker_layout);
        // Before any text is added, the text layer draws no white pixels.
        assertEquals(0, count(TestSupport.draw(textLayer), Color.WHITE));
        click(echo, R.id.text_fab_);
        // Whitespace-only text keeps the dialog open and shows a toast.
        assertTrue(enter("   ", true).isShowing());
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        // 32 characters is enough to trigger the length-limit toast.
        enter("x".repeat(32), false);
        assertEquals("Maximum length reached", ShadowToast.getTextOfLatestToast());
        assertFalse(enter("Echo", true).isShowing());
        // The new text sticker draws in white, and the text options panel appears.
        assertTrue("no text drawn", count(TestSupport.draw(textLayer), Color.WHITE) > 50);
        assertEquals(View.VISIBLE, echo.findViewById(R.id.text_options).getVisibility());
        click(echo, R.id.text_fab_); // the close button leaves without a new sticker
        Dialog dialog = enter("More", false);
        dialog.findViewById(R.id.close_text_edit).performClick();
        // Tapping close dismisses the dialog, so no second sticker is added.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectedTextIsEditedAndStyled() throws Exception {
        EchoActivity echo = openWithText("Echo");
        View textLayer = echo.findViewById(R.id.sticker_layout);
        Bitmap last = TestSupport.draw(textLayer);

        click(echo, R.id.keyboard);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The keyboard button reopens the dialog with the selected text already filled in.
        assertEquals("Echo", ((EditText) dialog.findViewById(R.id.edit_text_text_dialog)).getText().toString());
        enter("Echo echo", true);
        // Each styling step must change the drawn layer compared with the previous snapshot.
        last = changed(textLayer, last, "text not edited");

        click(echo, R.id.color_options_image_view);
        ((ColorPickerSeekBar) echo.findViewById(R.id.text_color_seek_bar)).setProgress(256); // red
        TestSupport.idleFor(50);
        assertTrue("text not red", count(TestSupport.draw(textLayer), RED) > 50);
        last = changed(textLayer, last, "text colour");
        ((ColorPickerSeekBar) echo.findViewById(R.id.shadow_color_seek_bar)).setProgress(1280); // blue
        last = changed(textLayer, last, "shadow colour");

        click(echo, R.id.size_options_image_view);
        ((DiscreteSeekBar) echo.findViewById(R.id.shadow_seek_bar)).setProgress(60);
        last = changed(textLayer, last, "shadow size");

        click(echo, R.id.font_options_image_view);
        // Font row 3 is tapped on its font_touch child.
        tapRow(echo, R.id.font_recycler_view, 3, R.id.font_touch);
        changed(textLayer, last, "font");
    }

    /**
     * Idles, redraws the view and fails if it matches the previous snapshot. It returns the new
     * snapshot so the calls can be chained.
     */
    private static Bitmap changed(View v, Bitmap last, String what) {
        TestSupport.idleFor(200);
        Bitmap now = TestSupport.draw(v);
        assertFalse(what + " did not change the text", now.sameAs(last));
        return now;
    }

    // ---- 7. save ----

    @Test
    public void saveWritesEchoJpegAndOpensShareScreen() throws Exception {
        // Registers the MediaStore provider with Robolectric so the save's media inserts have
        // somewhere to go.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        EchoActivity echo = openHandCrop();
        View mid = echo.findViewById(R.id.mid_relative);
        // The start time lets savedPicture pick the "echo_" picture written after it.
        long before = System.currentTimeMillis();
        click(echo, R.id.save_button);
        Bitmap saved = TestSupport.savedPicture(app, "echo_", before);
        // The saved JPEG has the size of the mid_relative view.
        assertEquals(mid.getWidth(), saved.getWidth());
        assertEquals(mid.getHeight(), saved.getHeight());
        // JPEG is lossy, so red is matched by ranges rather than exact values.
        assertTrue("subject not saved", TestSupport.count(saved, c -> Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) > 1000);
    }

    // ---- 8. back ----

    @Test
    public void backClosesMenuThenStripThenLeaves() throws Exception {
        EchoActivity echo = openHandCrop();
        FloatingActionMenu menu = echo.findViewById(R.id.fab_menu);
        for (int i = 0; i < menu.getChildCount(); i++) { // the menu's own button has no id of the layout
            if (menu.getChildAt(i) instanceof FloatingActionButton && menu.getChildAt(i).getId() == View.NO_ID) menu.getChildAt(i).performClick();
        }
        TestSupport.idleFor(1000);
        // Opening the menu also shows the clickable overlay.
        assertTrue(menu.isOpened());
        assertEquals(View.VISIBLE, echo.findViewById(R.id.clickable).getVisibility());
        // The first back closes only the menu and hides the overlay.
        echo.onBackPressed();
        TestSupport.idleFor(1000);
        assertFalse(menu.isOpened());
        assertEquals(View.INVISIBLE, echo.findViewById(R.id.clickable).getVisibility());
        echo.onBackPressed(); // the effect strip is open at the start
        TestSupport.idleFor(400);
        assertEquals(View.INVISIBLE, echo.findViewById(R.id.mirrorEffects_recyclerView).getVisibility());
        assertFalse(echo.isFinishing());
        // The third back leaves with RESULT_CANCELED, because nothing was downloaded.
        echo.onBackPressed();
        assertTrue(echo.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(echo).getResultCode());
    }

    // ---- rules and error paths ----

    @Test
    public void handCropInputIsShrunkByScreenWidthTrimmedExactlyAndMirrorRowCopiesShrink() throws Exception {
        // 320x470 screen: a 130 px wide crop is wider than a third of the width, so it is halved (65x65),
        // and its one-pixel transparent border is trimmed off exactly.
        EchoActivity echo = open(handCrop(cutOut("wide.png", 132, 132, 1, 1, 130, 130)));
        Bitmap strip = photo(echo);
        // Halving gives a 65 px tall subject.
        assertEquals(65, strip.getHeight());
        Bitmap row = tapEffect(echo, 10);
        // Effect 10 is 3.2 subject widths wide and 1.7 heights tall: (int) 208.0 is 208 and (int)
        // 110.5 is 110.
        assertEquals((int) (65 * 3.2f), row.getWidth());
        assertEquals((int) (65 * 1.7f), row.getHeight());
        // copies at scale 1, 0.7 and 0.4: the third ends at x 2.2w + 0.4w, well left of 3w
        assertEquals(0, row.getPixel(195, 100));
        assertEquals(RED, row.getPixel(10, 10));
        // 4225 + 2025 + 676 is 6926 red pixels, with 300 px of tolerance for rounding the scaled
        // copies.
        assertEquals(65 * 65 + 45 * 45 + 26 * 26, count(row, RED), 300);
    }

    @Test
    public void echoPositionPicksTheStartEffect() throws Exception {
        String photo = photoFile(), background = write(new File(backgroundsDir(), "remote_bg_2.jpg"), solid(30, 20, Color.CYAN));
        // Each pair is an EchoPosition row and the effect index it must start on. Row 3 starts on
        // effect 0.
        int[][] map = {{6, 18}, {7, 19}, {8, 20}, {10, 21}, {11, 16}, {12, 17}, {13, 22}, {3, 0}};
        for (int[] m : map) {
            // Each pair opens a fresh screen, so each one renders only its own starting effect.
            EchoActivity echo = open(mainPageRow(photo, m[0], background));
            assertEquals("EchoPosition " + m[0], List.of(m[1]), cachedEffects(echo));
        }
    }

    @Test
    public void unreadablePicturesFailWithAToastAndFreeTheScreen() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.png");
        // Three bytes that no decoder can read as a picture.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // On the hand-crop path, an unreadable file ends in the "Failed to get image" toast.
        Robolectric.buildActivity(EchoActivity.class, handCrop(broken.getAbsolutePath())).setup();
        TestSupport.idleFor(500);
        assertEquals("Failed to get image. please try again", ShadowToast.getTextOfLatestToast());

        // On the AI-cut path, the same file closes the loading dialog and shows a "Fail" toast.
        EchoActivity echo = Robolectric.buildActivity(EchoActivity.class,
                new Intent(app, EchoActivity.class).putExtra("imageForHandCrop", broken.getAbsolutePath())).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> !loading.isShowing(), 10000));
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        // After the failure, the FAB menu is visible again, so the screen stays usable.
        assertEquals(View.VISIBLE, echo.findViewById(R.id.fab_menu).getVisibility());
    }
}
