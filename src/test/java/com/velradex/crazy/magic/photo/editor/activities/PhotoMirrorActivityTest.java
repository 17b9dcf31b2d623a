/*
 * Opens PhotoMirrorActivity under Robolectric's native graphics on a gradient PNG from picture(),
 * then taps buttons and sends touch drags to the canvas layout. It checks the rendered pixels
 * against the expected layout. assertShows walks sampled canvas pixels, maps each through its
 * tile's flip letter and the crop rectangle back to a picture point, and rebuilds that point's
 * gradient colour. picW and picH hold the size of the last picture() and mirror the last opened
 * activity. Each open(picture(...)) refreshes both, and a test that opens again replaces them.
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
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.customviews.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sizing.MaxSizeUtils;
import sticker.Sticker;
import sticker.TextSticker;

/**
 * The mirror editor, opened the way the gallery opens it for "fromMirror", on a gradient picture made here: red grows
 * with x and green with y (blue is 100), so each canvas pixel tells which picture point it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMirrorActivityTest {
    /** Per button: the crop (A 1:2, B 2:1, C square, D left half of A), the columns, then the cells row by row: N
     * upright, X / Y / B flipped in x / y / both. */
    private static final String[] M_LAYOUTS = {"A2NX", "A2XN", "B1NY", "B1YN", "C2NXYB", "C2XNBY", "C2YBNX", "C2BYXN",
            "A2NN", "B1NN", "A2NB", "B1NB", "C2NXNX", "C2NXXN", "C2XNNX"};
    /**
     * Layouts for 3D buttons 17 to 24: crop D in four upright or x-flipped columns and one row.
     * For example, "D4NXNX" has (6 - 2) / 4 = 1 row.
     */
    private static final String[] STRIP_LAYOUTS = {"D4NXNX", "D4XNXN", "D4NNXX", "D4XXNN"};
    /** Centred crops of the 400x300 picture that the layouts use. */
    private static final RectF A = new RectF(125, 0, 275, 300), B = new RectF(0, 50, 400, 250),
            C = new RectF(50, 0, 350, 300), D = new RectF(125, 0, 200, 300);

    /**
     * Loose thresholds that count text pixels. The gradient always has blue 100, so neither
     * predicate matches picture pixels.
     */
    private static final IntPredicate WHITE_TEXT = c -> Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
    private static final IntPredicate BLUE_TEXT = c -> Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) > 200;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each open(); helpers read from whichever activity was opened last.
     */
    private PhotoMirrorActivity mirror;
    /**
     * Read by assertShows to turn crop coordinates into expected colours, so they must match the
     * picture that is open.
     */
    private int picW, picH;

    // ---- jobs

    @Test
    public void opensThePictureMirroredInTheSquareCanvas() throws Exception {
        open(picture(400, 300));
        View canvas = canvasLayout();
        View root = mirror.findViewById(R.id.layout_mirror_activity);
        // The canvas fills the screen width, is square, and is centred vertically: its top equals
        // (root height - canvas height) / 2.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, canvas.getWidth());
        assertEquals(canvas.getWidth(), canvas.getHeight());
        assertEquals((root.getHeight() - canvas.getHeight()) / 2, canvas.getTop());
        assertShows("opening", A, "A2NX");
        assertEquals(0, ((ViewFlipper) mirror.findViewById(R.id.mirror_view_flipper)).getDisplayedChild());
    }

    @Test
    public void aPictureThatCannotBeLoadedGivesTheToastAndCloses() throws Exception {
        // Text bytes with a .jpg name, so the activity cannot decode them.
        File bad = new File(app.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a picture".getBytes());
        }
        open(bad.getAbsolutePath());
        assertEquals("Could not load the photo, please use another GALLERY app!", ShadowToast.getTextOfLatestToast());
        assertTrue(mirror.isFinishing());
    }

    @Test
    public void mirrorButtonsDrawTheirArrangementAndHighlightThemselves() throws Exception {
        open(picture(400, 300));
        List<Bitmap> seen = new ArrayList<>();
        // Every button must draw a bitmap unlike every earlier one, and only the tapped button may
        // have the white highlight.
        for (int k = 1; k <= 15; k++) {
            click(view("button_m" + k));
            String layout = M_LAYOUTS[k - 1];
            assertShows("button_m" + k, crop(layout.charAt(0)), layout);
            Bitmap c = canvas();
            for (Bitmap other : seen) assertFalse("button_m" + k + " draws a new picture", other.sameAs(c));
            seen.add(c);
            for (int j = 1; j <= 15; j++) assertEquals("button_m" + j + " highlighted", j == k, isWhite(view("button_m" + j).getBackground()));
        }
    }

    @Test
    public void threeDButtonsDrawTheirOverlayOverTheirArrangement() throws Exception {
        open(picture(400, 300));
        // Opens the 3D panel first so its buttons are reachable.
        click(view("button_mirror_3d"));
        for (int n = 1; n <= 24; n++) {
            ImageView button = (ImageView) view("button_3d_" + n);
            click(button);
            // Buttons 1 to 16 alternate between the first two mirror layouts, and 17 to 24 cycle
            // the strips. For example, n = 5 gives (5 - 1) % 2 = 0, "A2NX", and n = 18 gives (18 -
            // 17) % 4 = 1, "D4XNXN". The button's own bitmap is the expected overlay.
            String layout = n <= 16 ? M_LAYOUTS[(n - 1) % 2] : STRIP_LAYOUTS[(n - 17) % 4];
            assertShows("button_3d_" + n, crop(layout.charAt(0)), layout, ((BitmapDrawable) button.getDrawable()).getBitmap());
            for (int j = 1; j <= 24; j++) assertEquals("button_3d_" + j + " highlighted", j == n, isWhite(view("button_3d_" + j).getBackground()));
        }
        click(view("button_m1"));
        // Returning to a plain layout removes the overlay.
        assertShows("back to button_m1: no overlay", A, "A2NX");
    }

    @Test
    public void draggingShiftsThePictureInsideTheTilesWithinItsBounds() throws Exception {
        open(picture(400, 300));
        // Moving 40 px right on the upright left tile moves crop A from 125 to 85, so the picture
        // follows the finger. On the x-flipped tile, moving 20 px left moves the crop a further 20
        // left.
        drag(100, 160, 140, 160);
        assertShows("the left tile follows the finger", new RectF(85, 0, 235, 300), "A2NX");
        drag(240, 160, 220, 160);
        assertShows("the mirrored tile follows the finger", new RectF(65, 0, 215, 300), "A2NX");
        // Long drags clamp: the crop stops at 0 on one side and at 400 - 150 = 250 on the other. A
        // vertical drag does nothing because A spans the full 300 px height.
        drag(100, 160, 600, 160);
        assertShows("stops at the left edge", new RectF(0, 0, 150, 300), "A2NX");
        drag(100, 160, 100, 260);
        assertShows("a vertical drag does not move a full-height crop", new RectF(0, 0, 150, 300), "A2NX");
        drag(200, 160, 800, 160);
        assertShows("stops at the right edge", new RectF(250, 0, 400, 300), "A2NX");
        click(view("button_m1"));
        assertShows("choosing a layout centres the crop again", A, "A2NX");

        click(view("button_m3"));
        // In "B1NY" the lower tile is y-flipped, so the same downward drag moves the crop the
        // opposite way in each tile. It moves +20 (50 to 70) in the lower tile, then back to B's
        // top of 50 in the upper one.
        drag(160, 200, 160, 220);
        assertShows("the lower, flipped tile follows the finger", new RectF(0, 70, 400, 270), "B1NY");
        drag(160, 100, 160, 120);
        assertShows("the upper tile follows the finger", B, "B1NY");
    }

    @Test
    public void menuButtonsSwitchTheFlipperPanels() throws Exception {
        open(picture(400, 300));
        ViewFlipper flipper = mirror.findViewById(R.id.mirror_view_flipper);
        String[] buttons = {"button_mirror_3d", "button_mirror", "button_mirror_effect", "button_mirror_frame", "button_mirror_adj", "button_mirror_3d"};
        // Displayed flipper child after each button in turn. Effect, frame and adjust all show
        // child 3.
        int[] panels = {1, 0, 3, 3, 3, 1};
        for (int i = 0; i < buttons.length; i++) {
            click(view(buttons[i]));
            assertEquals(buttons[i], panels[i], flipper.getDisplayedChild());
        }
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.horizontalScrollView3).getVisibility());
    }

    @Test
    public void aChosenStickerIsAddedAndCanBeFlippedMovedAndDeleted() throws Exception {
        // A 100x50 sticker: the clip limits the second fill to the left 50 px, so the left half is
        // white and the right half black.
        Bitmap half = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Canvas art = new Canvas(half);
        art.drawColor(Color.BLACK);
        art.clipRect(0, 0, 50, 50);
        art.drawColor(Color.WHITE);
        // Written into the folder the picker's second tab lists, where it becomes grid item 0.
        png(half, new File(app.getExternalFilesDir(null), "Crazy Magic Photo Editor/.ExpressionStickers/half.png"));
        open(picture(400, 300));

        pickSticker(picker -> {
            ((TabLayout) picker.findViewById(R.id.stickers_tabs)).getTabAt(1).select();
            TestSupport.idleFor(500);
            GridView grid = picker.findViewById(R.id.sticker_grid);
            grid.getChildAt(0).findViewById(R.id.main).performClick();
        });
        assertEquals(1, stickers().size());
        // the 100x50 sticker is shown at 160x80 in the middle of the 320 canvas: white left half, black right half
        assertSticker("added", 120, 160, Color.WHITE, 200, 160, Color.BLACK);
        // The sticker covers x 80 to 240 and y 120 to 200. A tap at (240, 120), its top-right
        // corner, flips it.
        drag(240, 120, 240, 120);
        assertSticker("flipped", 120, 160, Color.BLACK, 200, 160, Color.WHITE);
        // Moving by (40, 20) shifts the sticker to x 120 to 280 and y 140 to 220. A tap at (120,
        // 140), its new top-left corner, deletes it.
        drag(160, 160, 200, 180);
        assertSticker("moved", 160, 180, Color.BLACK, 240, 180, Color.WHITE);
        // Blue 100 identifies gradient picture pixels, not sticker pixels.
        assertEquals("the picture beside it", 100, Color.blue(canvas().getPixel(100, 150)), 6);
        drag(120, 140, 120, 140);
        assertEquals("deleted", 0, stickers().size());
        assertEquals("the picture shows again", 100, Color.blue(canvas().getPixel(240, 180)), 6);
    }

    @Test
    public void aTextIsAddedStyledAndEditedAndTheEditedTextStays() throws Exception {
        open(picture(400, 300));
        click(view("text_view"));
        typeAndDone("Hello");
        // New text is drawn white by default.
        assertTrue("white text drawn", TestSupport.count(canvas(), WHITE_TEXT) > 50);
        assertEquals(View.VISIBLE, view("text_options").getVisibility());
        // A tap away from the text at (40, 40) hides the text tools. A tap at the centre, where
        // the text was placed, selects it again.
        drag(40, 40, 40, 40);
        assertEquals("a tap on the picture leaves the text tools", View.GONE, view("text_options").getVisibility());
        drag(160, 160, 160, 160);
        assertEquals("a tap on the text selects it above the mirror", View.VISIBLE, view("text_options").getVisibility());

        click(view("color_options_image_view"));
        ((SeekBar) view("text_color_seek_bar")).setProgress(1279);
        TestSupport.idleFor(100);
        assertTrue("the text turns blue", TestSupport.count(canvas(), BLUE_TEXT) > 50);
        Bitmap styled = canvas();
        click(view("font_options_image_view"));
        RecyclerView fonts = (RecyclerView) view("font_recycler_view");
        assertEquals(20, fonts.getAdapter().getItemCount());
        click(fonts.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.font_touch));
        assertFalse("another font draws other letters", styled.sameAs(canvas()));

        Bitmap before = canvas();
        click(view("keyboard"));
        // The keyboard button reopens the dialog filled with the current text, and the new text
        // keeps the blue style.
        assertEquals("Hello", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_text_dialog)).getText().toString());
        typeAndDone("Hello mirror");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue("the edited text stays on the picture", TestSupport.count(canvas(), BLUE_TEXT) > 50);
        assertFalse("the edit shows", before.sameAs(canvas()));
    }

    @Test
    public void aNewFontKeepsTheSelectedTextsOwnSizeBesideALongerText() throws Exception {
        open(picture(400, 300));
        click(view("text_view"));
        typeAndDone("Hi");
        drag(40, 40, 40, 40);
        click(view("text_view"));
        typeAndDone("Hello long mirror text");
        // The long text is dragged down off "Hi", the tools are left, and "Hi" is selected.
        drag(160, 160, 160, 310);
        drag(40, 40, 40, 40);
        drag(160, 160, 160, 160);
        click(view("font_options_image_view"));
        RecyclerView fonts = (RecyclerView) view("font_recycler_view");
        click(fonts.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.font_touch));
        // Reads the private "stickers" list of sticker_layout by reflection. The later entry is
        // drawn last, so it is the selected one.
        List<Sticker> texts = ReflectionHelpers.getField(view("sticker_layout"), "stickers");
        assertEquals("the selected text is drawn last", "Hi", ((TextSticker) texts.get(1)).getText());
        // A font change applied to "Hi" must not give it the long text's width.
        assertTrue("it stays narrower than the long text", texts.get(1).getWidth() < texts.get(0).getWidth());
    }

    @Test
    public void saveWritesTheCanvasToPicturesAndOpensTheShareScreen() throws Exception {
        // Registers Robolectric's MediaStore provider so the save can insert its picture.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        open(picture(400, 300));
        click(view("button_m5"));
        click(view("text_view"));
        typeAndDone("Hi");
        Bitmap shown = canvas();
        // The start time and the "mirror_" prefix let TestSupport.savedPicture find the file this
        // save wrote.
        long start = System.currentTimeMillis();
        view("button_save_mirror_image").performClick();
        Bitmap saved = TestSupport.savedPicture(app, "mirror_", start);
        assertEquals(shown.getWidth(), saved.getWidth());
        assertEquals(shown.getHeight(), saved.getHeight());
        // Samples every 40 px from 20. Rows within 40 px of y 160, where the text sits, are
        // skipped because JPEG ringing there exceeds the tolerance of 12.
        for (int x = 20; x < shown.getWidth(); x += 40)
            for (int y = 20; y < shown.getHeight(); y += 40)
                assertTrue(Math.abs(y - 160) < 40 || close(shown.getPixel(x, y), saved.getPixel(x, y), 12)); // the text rows ring in JPEG
        assertTrue("the text is in the saved picture", TestSupport.count(saved, WHITE_TEXT) > 50);
    }

    @Test
    public void backStepsThroughTheOpenPanelsThenLeaves() throws Exception {
        open(picture(400, 300));
        ViewFlipper flipper = mirror.findViewById(R.id.mirror_view_flipper);
        click(view("button_mirror_effect"));
        back();
        // Back from the effect panel leaves flipper child 4 showing.
        assertEquals("the effect panel closes", 4, flipper.getDisplayedChild());
        click(view("button_mirror"));
        back();
        assertEquals("the mirror layouts hide", View.INVISIBLE, view("mirror_combinations").getVisibility());
        click(view("button_mirror_3d"));
        back();
        assertEquals("the 3D layouts hide", View.INVISIBLE, view("horizontalScrollView3").getVisibility());
        click(view("text_view"));
        typeAndDone("Hi");
        back();
        assertEquals("the text options hide", View.GONE, view("text_options").getVisibility());
        assertEquals(View.VISIBLE, view("mirror_footer").getVisibility());
        assertFalse(mirror.isFinishing());
        // Only when no panel or text tool is open does back finish the activity.
        back();
        assertTrue("then it leaves", mirror.isFinishing());

        // Opens a fresh activity, because the previous one is finishing.
        open(picture(400, 300));
        click(view("creationsBackPress"));
        assertTrue("the header's Back leaves at once", mirror.isFinishing());
    }

    // ---- rules and error paths

    @Test
    public void cropsFollowThePictureShapeAndDragsItsSpareSide() throws Exception {
        open(picture(1200, 900));
        // The 1200x900 picture is scaled down whole, so the crop in its own coordinates keeps A's
        // 1:2 shape. That gives 450 x 900, centred at (1200 - 450) / 2 = 375.
        assertShows("a picture over MAX_SIZE is scaled down whole", new RectF(375, 0, 825, 900), "A2NX");

        open(picture(300, 400));
        // For 300x400: A becomes 200 wide and 400 high, at 50 to 250. B becomes 300 wide and 150
        // high, at 125 to 275. C becomes a 300 square, at 50 to 350.
        assertShows("portrait halves", new RectF(50, 0, 250, 400), "A2NX");
        click(view("button_m3"));
        assertShows("portrait bands", new RectF(0, 125, 300, 275), "B1NY");
        click(view("button_m5"));
        assertShows("portrait quarters", new RectF(0, 50, 300, 350), "C2NXYB");
        drag(100, 100, 160, 100);
        // C takes the full width, so there is no room to move sideways.
        assertShows("a square crop of a portrait does not move sideways", new RectF(0, 50, 300, 350), "C2NXYB");

        // For 100x400, A becomes 100 wide and 200 high, at 100 to 300. A long vertical drag clamps
        // at 400 - 200 = 200.
        open(picture(100, 400));
        assertShows("tall halves", new RectF(0, 100, 100, 300), "A2NX");
        drag(80, 100, 300, 100);
        assertShows("a full-width crop does not move sideways", new RectF(0, 100, 100, 300), "A2NX");
        drag(80, 100, 80, 600);
        assertShows("it moves down to the bottom edge", new RectF(0, 200, 100, 400), "A2NX");

        // For 400x100, B becomes 200 wide and 100 high, at 100 to 300. It cannot move vertically
        // and clamps horizontally at 400 - 200 = 200.
        open(picture(400, 100));
        click(view("button_m3"));
        assertShows("wide bands", new RectF(100, 0, 300, 100), "B1NY");
        drag(100, 100, 100, 140);
        assertShows("a full-height crop does not move up or down", new RectF(100, 0, 300, 100), "B1NY");
        drag(100, 100, 600, 100);
        assertShows("it moves to the right edge", new RectF(200, 0, 400, 100), "B1NY");
    }

    @Test
    public void textDialogRefusesBlankTextWarnsAtLengthAndClosesWithoutChange() throws Exception {
        open(picture(400, 300));
        Bitmap plain = canvas();
        click(view("text_view"));
        // Blank text is refused: the toast shows, the dialog stays open and the canvas is
        // unchanged.
        typeAndDone("   ");
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue("nothing added", plain.sameAs(canvas()));
        EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_text_dialog);
        // 31 characters raise no new toast, so the latest is still the blank warning. 32
        // characters give the length warning.
        input.setText("0123456789012345678901234567890");
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        input.setText("01234567890123456789012345678901");
        assertEquals("Maximum length reached", ShadowToast.getTextOfLatestToast());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.close_text_edit));
        assertFalse("cancel closes", ShadowDialog.getLatestDialog().isShowing());
        assertTrue("nothing added", plain.sameAs(canvas()));

        click(view("text_view"));
        typeAndDone("Same");
        Bitmap withText = canvas();
        // Re-entering the same text closes the dialog and leaves the canvas identical.
        click(view("keyboard"));
        typeAndDone("Same");
        assertFalse("an unchanged edit just closes", ShadowDialog.getLatestDialog().isShowing());
        assertTrue(withText.sameAs(canvas()));

        click(view("text_view"));
        // Calling onPause directly is enough to dismiss the open dialog.
        mirror.onPause();
        assertFalse("pausing closes the dialog", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBuiltInStickerIsAddedAndACancelledPickerAddsNothing() throws Exception {
        open(picture(400, 300));
        // A picker left with back returns nothing, so no sticker is added.
        pickSticker(Activity::onBackPressed);
        assertEquals(0, stickers().size());
        pickSticker(picker -> {
            TestSupport.idleFor(500);
            RecyclerView grid = picker.findViewById(R.id.stickers_recycler);
            click(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerV_item_imageView));
        });
        assertEquals(1, stickers().size());
        // Compares the centre of the first built-in sticker's art with the canvas centre (160,
        // 160), within 10 per channel.
        Bitmap art = BitmapFactory.decodeResource(app.getResources(), AppStorage.stickers[0]);
        assertTrue("the first built-in sticker shows", close(art.getPixel(art.getWidth() / 2, art.getHeight() / 2), canvas().getPixel(160, 160), 10));
    }

    // ---- helpers

    private String picture(int w, int h) throws Exception {
        // Stored for assertShows, which rebuilds expected colours from this size.
        picW = w;
        picH = h;
        int[] px = new int[w * h];
        // Pixel i is at x = i % w and y = i / w. Red is x * 255 / (w - 1) and green is y * 255 /
        // (h - 1). For w = 400: x 0 gives 0, x 200 gives 127 and x 399 gives 255. Both sizes must
        // be at least 2, or the division is by zero.
        for (int i = 0; i < px.length; i++) px[i] = Color.rgb(i % w * 255 / (w - 1), i / w * 255 / (h - 1), 100);
        return png(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888), new File(app.getCacheDir(), "picked.png"));
    }

    private static String png(Bitmap b, File f) throws Exception {
        // Creates missing folders, which the sticker path needs.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so decoded pixels keep the exact gradient values.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Starts the editor with the extras SelectedFolderImagesActivity / RecentGalleryActivity send. */
    private void open(String path) {
        // MAX_SIZE is computed by MaxSizeUtils, the same call used for the 1200x900 picture that
        // gets scaled down.
        Intent intent = new Intent(app, PhotoMirrorActivity.class);
        intent.putExtra("selectedImagePath", path);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", MaxSizeUtils.getMaxSize(app, 1, 1500.0F));
        mirror = Robolectric.buildActivity(PhotoMirrorActivity.class, intent).setup().get();
        TestSupport.idleFor(500);
    }

    private View view(String name) {
        // Resolves ids by name at run time, so loops can build names such as "button_m" + k.
        return mirror.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private void click(View v) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here.
        assertTrue(v.performClick());
        TestSupport.idleFor(400);
    }

    private View canvasLayout() {
        return mirror.findViewById(R.id.midrelative1);
    }

    private Bitmap canvas() {
        return TestSupport.draw(canvasLayout());
    }

    /** A finger put down on the canvas, moved in four steps and lifted. */
    private void drag(float x0, float y0, float x1, float y1) {
        View v = canvasLayout();
        // All events share down time t. The moves come at 10 ms steps and the lift at 50 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        TestSupport.idleFor(100);
    }

    private static boolean close(int a, int b, int tolerance) {
        // Compares red, green and blue each within the tolerance and ignores alpha.
        return Math.abs(Color.red(a) - Color.red(b)) <= tolerance && Math.abs(Color.green(a) - Color.green(b)) <= tolerance
                && Math.abs(Color.blue(a) - Color.blue(b)) <= tolerance;
    }

    /**
     * Asserts that the canvas shows the crop of the picture in the given layout (see M_LAYOUTS); where an overlay is
     * given, its opaque parts show instead (it is stretched over the whole canvas) and its soft edges are skipped.
     */
    private void assertShows(String what, RectF crop, String layout) {
        assertShows(what, crop, layout, null);
    }

    /**
     * Samples the canvas every 6 px and maps each sample to its tile and flip letter, then to the
     * expected gradient colour of the crop point. Where an overlay covers the sample fully, the
     * overlay pixel is expected instead. Samples on overlay edges and near tile borders are
     * skipped.
     */
    private void assertShows(String what, RectF crop, String layout, Bitmap overlay) {
        Bitmap c = canvas();
        // cols comes from the digit and rows from the cell letters. For example, "C2NXYB" on a 320
        // canvas gives 2 x 2 tiles of 160 px each.
        int cols = layout.charAt(1) - '0', rows = (layout.length() - 2) / cols, cw = c.getWidth() / cols, ch = c.getHeight() / rows;
        int[] count = new int[2];
        for (int x = 2; x < c.getWidth(); x += 6)
            for (int y = 2; y < c.getHeight(); y += 6) {
                // Position within the tile from 0 to 1, taken at the pixel centre.
                float u = (x % cw + .5f) / cw, v = (y % ch + .5f) / ch;
                // Skips the outer 3% of each tile, where neighbouring flipped tiles meet and
                // filtering blends them.
                if (u < .03f || u > .97f || v < .03f || v > .97f) continue;
                // Cells are read row by row after the two header characters.
                char k = layout.charAt(2 + y / ch * cols + x / cw);
                if (k == 'X' || k == 'B') u = 1 - u;
                if (k == 'Y' || k == 'B') v = 1 - v;
                // Inverts picture()'s formula at the crop point. For example, u 0.5 in A gives x
                // 200, so red is 200 * 255 / 399, about 128.
                int want = Color.rgb(Math.round((crop.left + u * crop.width()) * 255 / (picW - 1)),
                        Math.round((crop.top + v * crop.height()) * 255 / (picH - 1)), 100);
                // The overlay is stretched over the canvas, so sample coordinates are scaled into
                // its size.
                int cover = overlay == null ? 0 : cover(overlay, x * overlay.getWidth() / c.getWidth(), y * overlay.getHeight() / c.getHeight());
                if (cover < 0) continue;
                if (cover == 255) want = overlay.getPixel(x * overlay.getWidth() / c.getWidth(), y * overlay.getHeight() / c.getHeight());
                // cover here is only 0 or 255, so count[0] counts picture samples and count[1]
                // overlay samples. At least 100 of each are required.
                count[cover / 255]++;
                assertTrue(what + " at " + x + "," + y + ": want " + Integer.toHexString(want) + " got " + Integer.toHexString(c.getPixel(x, y)),
                        close(want, c.getPixel(x, y), 6));
            }
        assertTrue(what + ": the picture shows", count[0] > 100);
        if (overlay != null) assertTrue(what + ": the overlay shows", count[1] > 100);
    }

    /** 255 where the overlay is opaque around (x, y), 0 where it is clear, -1 on its edge. */
    private static int cover(Bitmap overlay, int x, int y) {
        // Checks a 3x3 grid at offsets -3, 0 and 3, clamped to the bitmap, so n ends at 9.
        int opaque = 0, n = 0;
        for (int dx = -3; dx <= 3; dx += 3)
            for (int dy = -3; dy <= 3; dy += 3, n++) {
                int a = Color.alpha(overlay.getPixel(Math.max(0, Math.min(overlay.getWidth() - 1, x + dx)), Math.max(0, Math.min(overlay.getHeight() - 1, y + dy))));
                if (a == 255) opaque++;
                else if (a != 0) return -1;
            }
        // A mix of fully opaque and fully clear samples is also an edge.
        return opaque == n ? 255 : opaque == 0 ? 0 : -1;
    }

    private static RectF crop(char name) {
        // Any letter other than A, B or C maps to D.
        return name == 'A' ? A : name == 'B' ? B : name == 'C' ? C : D;
    }

    private static boolean isWhite(Drawable d) {
        // A selected button is marked by a white ColorDrawable background.
        return d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == Color.WHITE;
    }

    /**
     * Lets a picker callback throw checked exceptions.
     */
    private interface Choice {
        void make(StickersActivity picker) throws Exception;
    }

    /** Taps the sticker button, lets StickersActivity (started for result 1000) make its choice and hands the result back. */
    private Intent pickSticker(Choice choice) throws Exception {
        click(view("sticker"));
        // The sticker button must start StickersActivity for result with request code 1000.
        ShadowActivity.IntentForResult started = shadowOf(mirror).getNextStartedActivityForResult();
        assertEquals(StickersActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1000, started.requestCode);
        // Builds the picker from the same intent. The choice then acts on it, and the idle lets it
        // finish.
        StickersActivity picker = Robolectric.buildActivity(StickersActivity.class, started.intent).setup().get();
        choice.make(picker);
        TestSupport.idleFor(1000);
        assertTrue(picker.isFinishing());
        Intent data = shadowOf(picker).getResultIntent();
        // Hands the picker's code and data back to the mirror as the result of that request.
        shadowOf(mirror).receiveResult(started.intent, shadowOf(picker).getResultCode(), data);
        TestSupport.idleFor(100);
        return data;
    }

    private List<StickerView> stickers() {
        List<StickerView> list = new ArrayList<>();
        ViewGroup g = (ViewGroup) canvasLayout();
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof StickerView) list.add((StickerView) g.getChildAt(i));
        return list;
    }

    /**
     * Checks two canvas pixels against expected colours within 10 per channel.
     */
    private void assertSticker(String what, int x1, int y1, int c1, int x2, int y2, int c2) {
        Bitmap c = canvas();
        assertTrue(what + " " + Integer.toHexString(c.getPixel(x1, y1)), close(c1, c.getPixel(x1, y1), 10));
        assertTrue(what + " " + Integer.toHexString(c.getPixel(x2, y2)), close(c2, c.getPixel(x2, y2), 10));
    }
    private void back() {
        // Back must not be pressed on an activity that is already leaving. The last back before
        // leaving is still allowed, because the check runs first.
        assertFalse(mirror.isFinishing());
        mirror.onBackPressed();
        TestSupport.idleFor(500);
    }


    /** Types into the open text dialog and taps its done button (the sticker follows 300 ms later). */
    private void typeAndDone(String text) {
        // The text dialog must already be open.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.edit_text_text_dialog)).setText(text);
        // click idles 400 ms, long enough for the sticker that follows 300 ms after done.
        click(d.findViewById(R.id.done_text_dialog));
    }
}
