/*
 * Robolectric tests that drive EffectsActivity with native graphics enabled, so views can be drawn
 * to bitmaps and checked pixel by pixel. start builds the launch intent the way the gallery does,
 * and open then waits through awaitEffect until the chosen effect fragment shows the photo in its
 * first slot. Tests act through strip taps (tapRow), synthetic MotionEvents (touch, tap), picker
 * results and dialogs, then render views with TestSupport.draw and compare colours. FRAGMENTS and
 * SLOTS are the shared tables linking an effect index to its fragment class and its slot views.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.velradex.crazy.magic.photo.editor.MaskableFrameLayout;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.customviews.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.effect.*;
import files.ImageUtils;
import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Effects editor, opened as the gallery opens it after the rectangle crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {
    /** The fragment of each effect type 0..13, as loadEffectBitmaps builds them. */
    private static final Class<?>[] FRAGMENTS = {FrameEffectFragment.class, FrameEffectFragment2.class,
            EffectThreeFragment.class, PhotoEffectFragment.class, MaskEffectFragment2.class, MaskEffectFragment3.class,
            MaskEffectFragment4.class, MaskCollageFragment.class, MaskEffectFragment5.class, EffectFragment.class,
            EffectFourFragment.class, MaskEffectFragment.class, Effect3Fragment.class, EffectFourFragment2.class};
    /**
     * The ids of up to six MaskableFrameLayout slots; slotImages skips any id a fragment lacks, so
     * a five-slot effect yields five images.
     */
    private static final int[] SLOTS = {R.id.frame_1, R.id.frame_2, R.id.frame_3, R.id.frame_4, R.id.frame_5, R.id.frame_6};

    /** Starts the editor with the extras the gallery sends after the croptool (203) for the given crop file. */
    private static ActivityController<EffectsActivity> start(int effect, File crop) {
        // The media provider is registered before the activity is built, so ImageUtils.getPath and
        // the editor can resolve media URIs.
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(app, EffectsActivity.class);
        intent.putExtra("EffectPosition", effect);
        intent.putExtra("fromMainPage", true);
        // A null crop sends a null path extra, the route missingOrUnreadablePictureShowsNoEffect
        // exercises.
        intent.putExtra("CROPPED_IMAGE_PATH", crop == null ? null : ImageUtils.getPath(app, Uri.fromFile(crop)));
        // setup() runs the activity through create, start, resume and visible, so views are laid
        // out before the test acts.
        return Robolectric.buildActivity(EffectsActivity.class, intent).setup();
    }

    private static File crop() throws Exception {
        // Each call rewrites the same cache file with a 400x300 picture; its middle must read as
        // yellow for assertPhotoInEverySlotThroughMask.
        return TestSupport.pictureFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg"), 400, 300);
    }

    /** Opens the editor on a picture made here and waits until the effect shows. */
    static EffectsActivity open(int effect) throws Exception {
        EffectsActivity a = start(effect, crop()).get();
        // The effect index must be 0..13, since awaitEffect indexes FRAGMENTS with it.
        awaitEffect(a, effect);
        return a;
    }

    private static Fragment awaitEffect(EffectsActivity a, int effect) throws Exception {
        // Polls for up to 10 s until the root fragment has the expected class and its first slot
        // holds a drawable; a null from effect makes isInstance false, so slotImages is never
        // called on null.
        assertTrue("effect " + effect, TestSupport.waitFor(() -> FRAGMENTS[effect].isInstance(effect(a))
                && slotImages(effect(a)).get(0).getDrawable() != null, 10000));
        // A further 700 ms of idle time lets pending posts and animations settle before pixels or
        // matrices are read.
        TestSupport.idleFor(700);
        return effect(a);
    }

    private static Fragment effect(EffectsActivity a) {
        // An added fragment without a view yet counts as no effect, so waiters keep polling
        // instead of reading an uninflated layout.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.root_linear);
        return f != null && f.getView() != null ? f : null;
    }

    private static boolean yellow(int c) {
        // Opaque with high red and green and low blue, so a pixel like (255, 220, 30) passes; the
        // margins absorb JPEG and scaling drift.
        return Color.alpha(c) == 255 && Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) < 90;
    }

    /** Taps row `position` of a strip (bringing it on screen first) and idles past the bounce. */
    static void tapRow(RecyclerView strip, int position, int viewId) {
        // Scrolling first makes sure the row's view holder is bound; otherwise
        // findViewHolderForAdapterPosition returns null and the click throws.
        strip.scrollToPosition(position);
        TestSupport.idleFor(100);
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        TestSupport.idleFor(500);
    }

    /**
     * Each pair in xy becomes one pointer with ids 0..n-1, so (100, 100, 140, 140) is a two-finger
     * event; a trailing odd value is ignored. Coordinates are in v's own space.
     */
    static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state, buttons, device, edge flags, source
        // and flags are 0 and both precisions are 1. The event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger down and up at a window point. */
    private static void tap(EffectsActivity a, float x, float y) {
        // Sending to the decor view lets the hierarchy route the touch to whatever view lies under
        // the window point, as a real finger would.
        View window = a.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
    }

    static int centre(Bitmap b) {
        // Integer halves, so a 400x300 bitmap is sampled at (200, 150).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int[] at(View v) {
        int[] at = new int[2];
        // The top-left corner in window coordinates, the space tap and the decor-view touches use.
        v.getLocationInWindow(at);
        return at;
    }

    private static ArrayList<ImageView> slotImages(Fragment f) {
        ArrayList<ImageView> images = new ArrayList<>();
        for (int id : SLOTS) {
            MaskableFrameLayout slot = f.getView().findViewById(id);
            // The first child of each slot is cast to ImageView; a slot holding any other view
            // throws ClassCastException.
            if (slot != null) images.add((ImageView) slot.getChildAt(0));
        }
        return images;
    }

    /** Every slot shows the photo scaled to its size; the mask keeps the middle and cuts at least one slot's corners. */
    private static void assertPhotoInEverySlotThroughMask(Fragment f, int type) {
        // Counts slots whose top-left corner the mask turns transparent over an opaque photo.
        int cut = 0;
        ArrayList<ImageView> images = slotImages(f);
        // Every effect lays out five or six slots.
        assertTrue(images.size() == 5 || images.size() == 6);
        for (ImageView image : images) {
            View slot = (View) image.getParent();
            Bitmap photo = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // The slot's bitmap width must equal the slot width, so the photo was scaled to fit
            // before it was shown.
            assertEquals("type " + type, slot.getWidth(), photo.getWidth());
            // masked draws the slot with its mask applied; plain draws the bare image, the
            // reference for what the mask may keep.
            Bitmap masked = TestSupport.draw(slot), plain = TestSupport.draw(image);
            // One centre value serves for both x and y, which assumes square slots.
            int c = slot.getWidth() / 2;
            assertTrue("type " + type + " photo in the middle", yellow(masked.getPixel(c, c)));
            assertEquals(plain.getPixel(c, c), masked.getPixel(c, c));
            // Sampling every 7th pixel, every fully opaque masked pixel must match the bare image,
            // so the mask may only remove pixels and never recolour them.
            for (int y = 0; y < masked.getHeight(); y += 7)
                for (int x = 0; x < masked.getWidth(); x += 7)
                    if (Color.alpha(masked.getPixel(x, y)) == 255) assertEquals(plain.getPixel(x, y), masked.getPixel(x, y));
            // A corner at (1, 1) counts as cut only when the mask clears it while the bare photo
            // there is opaque.
            if (Color.alpha(masked.getPixel(1, 1)) == 0 && Color.alpha(plain.getPixel(1, 1)) == 255) cut++;
        }
        assertTrue("type " + type + " masks cut nothing", cut > 0);
    }

    @Test
    public void everyEffectTypeShowsThePhotoInEachSlotThroughItsMask() throws Exception {
        // Starts on the last type, 13, so the loop below can reach every other type by tapping.
        EffectsActivity a = open(13);
        RecyclerView strip = a.findViewById(R.id.effectsMasks_recycler);
        assertEquals(14, strip.getAdapter().getItemCount());
        Fragment first = effect(a);
        assertPhotoInEverySlotThroughMask(first, 13);
        // Tapping the effect that is already shown must leave the same fragment instance in place,
        // not build a new one.
        tapRow(strip, 13, R.id.effects_rv_item_imageView);
        TestSupport.idleFor(500);
        assertSame("the same effect again keeps its fragment", first, effect(a));
        for (int type = 0; type < 13; type++) {
            tapRow(strip, type, R.id.effects_rv_item_imageView);
            assertPhotoInEverySlotThroughMask(awaitEffect(a, type), type);
            // The tapped row's parent layout must carry a background after selection; the row is
            // still bound because tapRow just scrolled to it.
            assertNotNull(strip.findViewHolderForAdapterPosition(type).itemView.findViewById(R.id.effectItemParentLinear).getBackground());
        }
    }

    private static float[] values(ImageView image) {
        float[] v = new float[9];
        // Matrix values are row-major, so MSCALE_X is index 0, MTRANS_X index 2 and MTRANS_Y index
        // 5.
        image.getImageMatrix().getValues(v);
        return v;
    }

    /** All slot matrices are the same; returns them. */
    private static float[] together(Fragment f) {
        ArrayList<ImageView> images = slotImages(f);
        float[] first = values(images.get(0));
        // Each slot's matrix must match the first within 0.001, which shows that one gesture moves
        // all slots as one.
        for (ImageView image : images) assertArrayEquals(first, values(image), 0.001f);
        return first;
    }

    @Test
    public void panAndPinchMoveAndZoomAllSlotsTogetherWithinLimits() throws Exception {
        EffectsActivity a = open(0);
        RecyclerView strip = a.findViewById(R.id.effectsMasks_recycler);
        for (int type = 0; type < 14; type++) {
            if (type > 0) tapRow(strip, type, R.id.effects_rv_item_imageView);
            Fragment f = awaitEffect(a, type);
            // The pad is the last child of the fragment's inner root, so it is drawn on top and
            // takes the touches for every slot.
            ViewGroup root = (ViewGroup) ((ViewGroup) f.getView()).getChildAt(0);
            View pad = root.getChildAt(root.getChildCount() - 1);
            String t = "type " + type;
            touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
            // A 4, 3 px drag moves every slot by (-4, -3) at the starting scale of 1.2.
            touch(pad, MotionEvent.ACTION_MOVE, 96, 97);
            float[] m = together(f);
            assertEquals(t, 1.2f, m[Matrix.MSCALE_X], 0.001f);
            assertEquals(t, -4f, m[Matrix.MTRANS_X], 0.001f);
            assertEquals(t, -3f, m[Matrix.MTRANS_Y], 0.001f);
            // A huge drag toward positive values clamps the x translation at 0, so the image edge
            // cannot come inside the slot.
            touch(pad, MotionEvent.ACTION_MOVE, 900, 900);
            m = together(f);
            assertEquals(t, 0f, m[Matrix.MTRANS_X], 0.001f);
            touch(pad, MotionEvent.ACTION_MOVE, -900, -900);
            for (ImageView image : slotImages(f)) {
                m = values(image);
                // At scale 1.2 the image overhangs the slot by 0.2 of its width, so a 300 px
                // drawable stops at -60; y must stop at the same value as x.
                assertEquals(t + " pan limit", -0.2f * image.getDrawable().getBounds().width(), m[Matrix.MTRANS_X], 0.01f);
                assertEquals(t, m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y], 0.001f);
            }
            touch(pad, MotionEvent.ACTION_UP, -900, -900);
            touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
            // A second pointer goes down at index 1, encoded into the action with
            // ACTION_POINTER_INDEX_SHIFT.
            touch(pad, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 140);
            // The finger spread grows from about 56.6 px to 282.8 px, five times wider, which is
            // more than enough to reach the zoom cap of 3 in every slot.
            touch(pad, MotionEvent.ACTION_MOVE, 20, 20, 220, 220);
            for (ImageView image : slotImages(f)) assertEquals(t, 3f, values(image)[Matrix.MSCALE_X], 0.001f);
            // The fingers close to about 10.8 px apart, a shrink far below scale 1, so the zoom
            // settles on the floor of 1 and the translation resets to 0.
            touch(pad, MotionEvent.ACTION_MOVE, 118, 118, 122, 128);
            m = together(f);
            assertEquals(t, 1f, m[Matrix.MSCALE_X], 0.001f);
            assertEquals(t, 0f, m[Matrix.MTRANS_X], 0.001f);
            touch(pad, MotionEvent.ACTION_UP, 118, 118);
        }
    }

    @Test
    public void framesStripSetsEachBackgroundAndNoneClearsIt() throws Exception {
        EffectsActivity a = open(2);
        // The frames button swaps the strips: frames become visible and the effect strip becomes
        // invisible.
        a.findViewById(R.id.fab_frames_).performClick();
        RecyclerView frames = a.findViewById(R.id.frames_recycler);
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.effectsMasks_recycler).getVisibility());
        assertEquals(AppStorage.frameIds.length, frames.getAdapter().getItemCount());
        View frame = a.findViewById(R.id.frame_relative);
        // Row 0 means no frame, so row p uses frameBackgroundIds[p - 1]; centre pixels are
        // compared because the drawable is scaled to the view.
        for (int p = 1; p < AppStorage.frameIds.length; p++) {
            tapRow(frames, p, R.id.frames_rv_item_imageView);
            assertEquals("frame " + p, centre(BitmapFactory.decodeResource(a.getResources(), AppStorage.frameBackgroundIds[p - 1])),
                    centre(TestSupport.draw(frame)));
        }
        tapRow(frames, 0, R.id.frames_rv_item_imageView);
        // Choosing row 0 removes the background entirely instead of setting a blank one.
        assertNull(frame.getBackground());

        a.findViewById(R.id.fab_mirrorEffects_).performClick();
        View masks = a.findViewById(R.id.effectsMasks_recycler);
        assertEquals(View.VISIBLE, masks.getVisibility());
        assertEquals(View.INVISIBLE, frames.getVisibility());
        // Both strips must be 80 dp tall, so they take the same space when swapped; at density 2
        // that is 160 px.
        int stripHeight = Math.round(80 * a.getResources().getDisplayMetrics().density);
        assertEquals(stripHeight, masks.getHeight());
        assertEquals(stripHeight, frames.getHeight());
    }

    /** Taps the stickers button: the editor starts StickersActivity for result 1000; returns that intent. */
    static Intent openPicker(EffectsActivity a) {
        a.findViewById(R.id.fab_stickers_).performClick();
        // The stickers button must start its activity for a result with request code 1000.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        // Pops the matching start recorded at application level and ignores it, so that queue does
        // not keep this start for later checks.
        shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(StickersActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Adds a sticker the way the editor does: the picker's folder-tab result for request 1000. */
    static StickerView addFolderSticker(EffectsActivity a, File picture) {
        ViewGroup layer = a.findViewById(R.id.sticker_relative);
        int before = layer.getChildCount();
        // The extras a folder-tab pick returns: the tab name, the picture path and the clicked
        // position.
        Intent data = new Intent().putExtra("fromWhichTab", "FlowerStickers").putExtra("path", picture.getPath()).putExtra("clickPosition", 0);
        // The result is delivered for the intent openPicker captured, with RESULT_OK, as the
        // editor expects for request 1000.
        shadowOf(a).receiveResult(openPicker(a), Activity.RESULT_OK, data);
        TestSupport.idleFor(100);
        assertEquals(before + 1, layer.getChildCount());
        // The new sticker is appended, so it sits at the old child count.
        return (StickerView) layer.getChildAt(before);
    }

    private static boolean handleShown(StickerView sticker) {
        // A placed sticker's picture starts at a quarter of the view width; the handle drawn at
        // that corner covers the point 6 px to its left.
        int lo = sticker.getWidth() / 4;
        // A colour distance under 40 from HANDLE means the handle is drawn there, so the sticker
        // is in edit mode.
        return difference(HANDLE, TestSupport.draw(sticker).getPixel(lo - 6, lo)) < 40;
    }

    @Test
    public void onlyOneImageStickerIsInEditAtATime() throws Exception {
        EffectsActivity a = open(0);
        File picture = halves(a.getApplication());
        StickerView first = addFolderSticker(a, picture);
        assertTrue(handleShown(first));
        StickerView second = addFolderSticker(a, picture);
        assertTrue(handleShown(second));
        // Adding a second sticker takes edit mode away from the first and makes the second the
        // active one.
        assertFalse(handleShown(first));
        assertSame(second, a.activeSticker);

        int[] at = at(second);
        // 10 px inside the sticker view's top-left lies outside its picture, which starts a
        // quarter of the way in.
        tap(a, at[0] + 10, at[1] + 10);
        assertFalse("a touch beside the stickers ends editing", handleShown(second));
        int mid = second.getWidth() / 2;
        // A tap on the middle of the picture restores edit mode for that sticker alone.
        tap(a, at[0] + mid, at[1] + mid);
        assertTrue(handleShown(second));
        assertFalse(handleShown(first));
    }

    @Test
    public void missingOrUnreadablePictureShowsNoEffect() throws Exception {
        // the routes that forward a CROPPED_IMAGE_PATH nobody sets (requests 40 and 123)
        EffectsActivity a = start(0, null).get();
        // Waits up to 5 s for the failure toast; the other toasts were shown by then, so they are
        // checked without waiting.
        assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast("Unable to add fragment"), 5000));
        assertTrue(ShadowToast.showedToast("Failed to fetch image.Please try again."));
        assertTrue(ShadowToast.showedToast("selected image is null."));
        assertTrue(a.isFinishing());
        assertNull(effect(a));

        // Clears the recorded toasts so the second editor's checks cannot pass on toasts left by
        // the first.
        ShadowToast.reset();
        File broken = new File(a.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Plain text bytes under a .jpg name give a file that exists but cannot be decoded as
            // a picture.
            out.write("not a picture".getBytes());
        }
        EffectsActivity b = start(3, broken).get();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast("Unable to add fragment"), 5000));
        assertTrue(ShadowToast.showedToast("Selected image Photo null."));
        // An unreadable picture leaves the editor open, unlike a missing path, but still with no
        // effect fragment.
        assertFalse(b.isFinishing());
        assertNull(effect(b));
    }

    @Test
    public void recreatedEditorKeepsItsEffectAndFrame() throws Exception {
        ActivityController<EffectsActivity> controller = start(0, crop());
        EffectsActivity a = controller.get();
        awaitEffect(a, 0);
        // Selects effect 6 and then frame row 3, which maps to frameBackgroundIds[2].
        tapRow(a.findViewById(R.id.effectsMasks_recycler), 6, R.id.effects_rv_item_imageView);
        awaitEffect(a, 6);
        a.findViewById(R.id.fab_frames_).performClick();
        tapRow(a.findViewById(R.id.frames_recycler), 3, R.id.frames_rv_item_imageView);

        // recreate() destroys and rebuilds the activity, so its state must come back through the
        // saved instance state.
        EffectsActivity r = controller.recreate().get();
        assertNotSame(a, r);
        assertPhotoInEverySlotThroughMask(awaitEffect(r, 6), 6);
        // Extra idle time before the frame check lets the restored frame background be applied.
        TestSupport.idleFor(1600);
        assertEquals(centre(BitmapFactory.decodeResource(r.getResources(), AppStorage.frameBackgroundIds[2])),
                centre(TestSupport.draw(r.findViewById(R.id.frame_relative))));
    }

    /** A 100x100 sticker picture: left half red, right half green. */
    private static File halves(Application app) throws Exception {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Green fills the whole bitmap, then red is drawn only inside the left 50 columns, giving
        // two exact halves.
        b.eraseColor(Color.GREEN);
        Canvas left = new Canvas(b);
        left.clipRect(0, 0, 50, 100);
        left.drawColor(Color.RED);
        File f = new File(app.getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG at full quality is lossless, so the sticker tests can compare exactly against
            // Color.RED and Color.GREEN.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void stickerIsAddedThenFlipsMovesAndDeletes() throws Exception {
        EffectsActivity a = open(0);
        StickerView sticker = addFolderSticker(a, halves(a.getApplication()));
        View window = a.getWindow().getDecorView();
        int[] at = at(sticker);
        // placed in the middle at half the layer's size: 320 px layer → 160 px sticker at 80..240
        int s = sticker.getWidth(), lo = s / 4, hi = s * 3 / 4;
        Bitmap shown = TestSupport.draw(sticker);
        // Before any flip the left half of the picture is red and the right half green.
        assertEquals(Color.RED, shown.getPixel(lo + 10, s / 2));
        assertEquals(Color.GREEN, shown.getPixel(hi - 10, s / 2));

        // The picture's top-right corner, at (hi, lo), is the flip handle; a tap there mirrors the
        // picture horizontally.
        tap(a, at[0] + hi, at[1] + lo);
        shown = TestSupport.draw(sticker);
        assertEquals("flipped", Color.GREEN, shown.getPixel(lo + 10, s / 2));
        assertEquals(Color.RED, shown.getPixel(hi - 10, s / 2));

        // A 30, 20 px drag from the picture centre moves the sticker inside its own view.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + s / 2, at[1] + s / 2);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + s / 2 + 30, at[1] + s / 2 + 20);
        touch(window, MotionEvent.ACTION_UP, at[0] + s / 2 + 30, at[1] + s / 2 + 20);
        shown = TestSupport.draw(sticker);
        // After the move the picture starts at lo + 30, so lo + 40 is 10 px into the now-green
        // left half.
        assertEquals("moved", Color.GREEN, shown.getPixel(lo + 40, s / 2 + 20));
        // The picture's top edge is now at lo + 20, so this point is outside it and transparent.
        assertEquals(0, Color.alpha(shown.getPixel(lo + 10, lo + 5)));

        // The picture's new top-left corner holds the delete handle; a tap there detaches the
        // sticker from its parent.
        tap(a, at[0] + lo + 30, at[1] + lo + 20);
        assertNull("deleted", sticker.getParent());
    }

    private static EditText textField() {
        // Reads the field of whichever dialog opened last, so it must be called after the text
        // dialog is shown.
        return ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_text_dialog);
    }

    private static void typeAndConfirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        textField().setText(text);
        dialog.findViewById(R.id.done_text_dialog).performClick();
        // Idles 400 ms so the dialog's closing and the sticker update finish before any assertion.
        TestSupport.idleFor(400);
    }

    /** Pixels of exactly this colour in the text sticker layer. */
    private static int pixels(EffectsActivity a, int color) {
        // Counts only exact colour matches, so anti-aliased edges are left out; hence the checks
        // use thresholds like more than 20 pixels.
        return TestSupport.count(TestSupport.draw(a.stickerLayout), c -> c == color);
    }

    @Test
    public void textIsAddedEditedAndStyled() throws Exception {
        EffectsActivity a = open(0);
        a.findViewById(R.id.fab_text_).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        typeAndConfirm("Hello");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Hello", a.textSticker.getText());
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_options).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.recyclerVParent).getVisibility());
        assertTrue("white text drawn", pixels(a, Color.WHITE) > 20);

        a.findViewById(R.id.color_options_image_view).performClick();
        ((SeekBar) a.findViewById(R.id.text_color_seek_bar)).setProgress(0);
        assertEquals(Color.BLACK, a.textStyle.getTextColor());
        assertEquals(0, pixels(a, Color.WHITE));
        assertTrue("black text drawn", pixels(a, Color.BLACK) > 20);
        ((SeekBar) a.findViewById(R.id.shadow_color_seek_bar)).setProgress(256);
        assertEquals(Color.RED, a.textStyle.getShadowColor());

        a.findViewById(R.id.size_options_image_view).performClick();
        ((SeekBar) a.findViewById(R.id.shadow_seek_bar)).setProgress(25);
        assertEquals(2.5f, a.textStyle.getShadowOffset(), 0.001f);
        assertEquals(2.5f, a.textStyle.getShadowDx(), 0.001f);
        assertTrue("red shadow drawn", TestSupport.count(TestSupport.draw(a.stickerLayout),
                c -> Color.alpha(c) > 60 && Color.red(c) > 150 && Color.green(c) < 90 && Color.blue(c) < 90) > 20);

        a.findViewById(R.id.font_options_image_view).performClick();
        TestSupport.idleFor(100);
        RecyclerView fonts = a.findViewById(R.id.font_recycler_view);
        assertEquals(20, fonts.getAdapter().getItemCount());
        int blackBefore = pixels(a, Color.BLACK);
        // Picking font 3 must change the count of black pixels, which shows the glyphs were
        // redrawn in the new font.
        tapRow(fonts, 3, R.id.font_touch);
        assertEquals(3, a.textStyle.getFontIndex());
        assertNotEquals("drawn in the other font", blackBefore, pixels(a, Color.BLACK));

        // The keyboard button reopens the dialog with the current text; confirming new text keeps
        // the chosen font index.
        a.keyboardButton.performClick();
        assertEquals("Hello", textField().getText().toString());
        typeAndConfirm("Hello there");
        assertEquals("Hello there", a.textSticker.getText());
        assertEquals("Hello there", a.textStyle.getText());
        assertEquals(3, a.textStyle.getFontIndex());
    }

    @Test
    public void blankTextIsRefusedAndLongTextWarned() throws Exception {
        EffectsActivity a = open(0);
        a.findViewById(R.id.fab_text_).performClick();
        // Text of only spaces is refused with a toast, the dialog stays open and no sticker is
        // made.
        typeAndConfirm("   ");
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(a.textSticker);
        // 31 characters raise no warning; the next line's 32 characters trigger the maximum-length
        // toast.
        textField().setText("0123456789012345678901234567890");
        assertNotEquals("Maximum length reached", ShadowToast.getTextOfLatestToast());
        textField().setText("01234567890123456789012345678901");
        assertEquals("Maximum length reached", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingATextStickerShowsItsOptionsCancelKeepsItsTextDoubleTapEditsIt() throws Exception {
        EffectsActivity a = open(0);
        a.findViewById(R.id.fab_text_).performClick();
        typeAndConfirm("Keep");
        // Back after confirming leaves text mode and hides the text options.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.text_options).getVisibility());
        int[] at = at(a.stickerLayout);
        float x = at[0] + a.stickerLayout.getWidth() / 2f, y = at[1] + a.stickerLayout.getHeight() / 2f;
        // A tap on the middle of the text layer brings the text options back.
        tap(a, x, y);
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_options).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.recyclerVParent).getVisibility());

        a.keyboardButton.performClick();
        textField().setText("Changed");
        // Closing the dialog with the cancel button discards the typed change.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_text_edit).performClick();
        TestSupport.idleFor(400);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Keep", a.textSticker.getText());
        a.keyboardButton.performClick();
        typeAndConfirm("Keep");
        assertFalse("unchanged text just closes the dialog", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Keep", a.textSticker.getText());
        // Two taps in quick succession count as a double tap, which reopens the dialog with the
        // current text.
        tap(a, x, y);
        tap(a, x, y);
        assertTrue("a double tap opens the text for editing", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Keep", textField().getText().toString());
    }

    @Test
    public void doneSavesTheSquareWorkAreaAndOpensShare() throws Exception {
        EffectsActivity a = open(4);
        Application app = a.getApplication();
        addFolderSticker(a, halves(app));
        int w = a.getResources().getDisplayMetrics().widthPixels;
        // In edit mode the delete handle colour shows just left of a quarter of the screen width
        // inside the work area.
        assertTrue("in edit: handle shown", difference(HANDLE, TestSupport.draw(a.findViewById(R.id.save_relative)).getPixel(w / 4 - 6, w / 4)) < 40);
        // Files saved before this moment are ignored when savedPicture looks for the new
        // "effects_" picture.
        long before = System.currentTimeMillis();
        a.findViewById(R.id.ib_doneSave).performClick();
        TestSupport.idleFor(500);
        Bitmap saved = TestSupport.savedPicture(app, "effects_", before);
        // The saved picture is a square as wide as the screen.
        assertEquals(w, saved.getWidth());
        assertEquals(w, saved.getHeight());
        assertTrue("saved picture differs from the work area", meanDifference(TestSupport.draw(a.findViewById(R.id.save_relative)), saved) < 8);
        // The saved picture lacks the handle colour at the same point, so it was drawn without the
        // edit handles.
        assertTrue("saved without the edit handles", difference(HANDLE, saved.getPixel(w / 4 - 6, w / 4)) > 60);
    }

    /** The colour of StickerView's delete handle (drawn at the sticker's top-left corner in edit mode). */
    private static final int HANDLE = Color.rgb(229, 57, 53);

    private static int difference(int p, int q) {
        // Sum of absolute red, green and blue differences, alpha ignored, from 0 to 765; HANDLE
        // against pure red gives 26 + 57 + 53 = 136.
        return Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
    }

    private static int meanDifference(Bitmap a, Bitmap b) {
        // Samples every 4th pixel in both directions over a's size, so b must be at least as
        // large; a 320x320 bitmap gives 6400 samples.
        long sum = 0, n = 0;
        for (int y = 0; y < a.getHeight(); y += 4)
            for (int x = 0; x < a.getWidth(); x += 4, n++) sum += difference(a.getPixel(x, y), b.getPixel(x, y));
        // Integer division truncates the mean, so 7.9 reports as 7.
        return (int) (sum / n);
    }

    @Test
    public void backClosesTheMenuThenLeavesTextModeThenFinishes() throws Exception {
        EffectsActivity a = open(0);
        FloatingActionMenu menu = a.findViewById(R.id.menu_down);
        View overlay = a.findViewById(R.id.transparentView);
        // Opening the menu shows the dimming overlay and hides the done button.
        menu.toggle(true);
        TestSupport.idleFor(500);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ib_doneSave).getVisibility());
        // A touch on the overlay closes the menu and hides the overlay again.
        touch(overlay, MotionEvent.ACTION_DOWN, 50, 50);
        TestSupport.idleFor(500);
        assertFalse("a tap on the overlay closes the menu", menu.isOpened());
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        menu.toggle(true);
        TestSupport.idleFor(500);
        // Back closes an open menu first and keeps the editor running.
        a.onBackPressed();
        TestSupport.idleFor(500);
        assertFalse(menu.isOpened());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ib_doneSave).getVisibility());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.fab_text_).performClick();
        typeAndConfirm("Back");
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_options).getVisibility());
        // In text mode back leaves text mode and brings the strips back.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.text_options).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.recyclerVParent).getVisibility());
        assertFalse(a.isFinishing());

        // With no menu open and no text mode, back finishes the editor.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
