/*
 * Tests StickersActivity as the Effects editor uses it, through EffectsActivityTest's helpers.
 * openPicker builds the editor once per test and then a picker from the request intent the editor
 * sent. deliver passes the picker's result back to the editor and returns the editor's sticker
 * layer. Each test can therefore check both the returned extras and the sticker the editor adds.
 * Folder tabs are filled by writing bitmaps into the app's external files folder before the tab is
 * selected.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The sticker picker, started for result 1000 by the Effects editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersActivityTest {
    /**
     * The index matches the tab position; tab 0 is the built-in stickers and has no folder, hence
     * null.
     */
    private static final String[] FOLDERS = {null, "ExpressionStickers", "FlowerStickers", "LoveStickers"};

    /**
     * JUnit makes a new instance for each test, so the editor is shared only between the
     * openPicker calls of one test, and stickers pile up on one layer.
     */
    private EffectsActivity editor;
    private Intent request;

    /** Glide is a process-wide singleton: drop the one a previous test's Application set up. */
    @Before
    public void freshGlide() throws Exception {
        // tearDown is not public, so it is looked up by reflection and invoked as a static method
        // with a null target.
        java.lang.reflect.Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    private StickersActivity openPicker() throws Exception {
        if (editor == null) editor = EffectsActivityTest.open(0);
        // request always holds the latest intent sent by the editor, which deliver needs in order
        // to address the result.
        request = EffectsActivityTest.openPicker(editor);
        return Robolectric.buildActivity(StickersActivity.class, request).setup().get();
    }

    /** The picker's result, handed back to the editor as Android does; returns the editor's sticker layer. */
    private ViewGroup deliver(StickersActivity picker) {
        // The picker must already have finished before its result is handed on.
        assertTrue(picker.isFinishing());
        ShadowActivity result = shadowOf(picker);
        shadowOf(editor).receiveResult(request, result.getResultCode(), result.getResultIntent());
        // A short idle lets the editor process the result before its layer is read.
        TestSupport.idleFor(100);
        return editor.findViewById(R.id.sticker_relative);
    }

    private static int middle(View v) {
        // Sampling the centre of the drawn view compares colours without depending on the view's
        // size.
        Bitmap b = TestSupport.draw(v);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static File folder(StickersActivity picker, int tab) {
        // The path is the external files dir, then "Crazy Magic Photo Editor/.", then the folder
        // name; only tabs 1 to 3 have a name here.
        return new File(picker.getExternalFilesDir(null), "Crazy Magic Photo Editor/." + FOLDERS[tab] + "/");
    }

    private static void write(File file, int color) throws Exception {
        // Each file holds a solid 60x60 bitmap. A name ending in png gets PNG bytes and any other
        // name gets JPEG at quality 100, so notes.txt holds an image and can only be left out by
        // its name.
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(file.getName().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private static GridView showTab(StickersActivity picker, int tab) {
        ((TabLayout) picker.findViewById(R.id.stickers_tabs)).getTabAt(tab).select();
        // Selecting the tab and idling 300 ms lets the grid fill before it is returned.
        TestSupport.idleFor(300);
        return picker.findViewById(R.id.sticker_grid);
    }

    @Test
    public void builtInStickerTapReturnsStickerTabAndTheEditorAddsIt() throws Exception {
        StickersActivity picker = openPicker();
        RecyclerView grid = picker.findViewById(R.id.stickers_recycler);
        // There is one grid item per entry of AppStorage.stickers.
        assertEquals(AppStorage.stickers.length, grid.getAdapter().getItemCount());
        ImageView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerV_item_imageView);
        TestSupport.idleFor(100);
        // The image loads after binding, so the test polls for up to 10 s.
        assertTrue("sticker shown", TestSupport.waitFor(() -> first.getDrawable() != null, 10000));
        // Tapping row 2 must return clickPosition 2 and the tab name "stickerTab".
        EffectsActivityTest.tapRow(grid, 2, R.id.recyclerV_item_imageView);
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("stickerTab", data.getStringExtra("fromWhichTab"));
        assertNotNull(data.getStringExtra("path"));
        assertEquals(2, data.getIntExtra("clickPosition", -1));

        ViewGroup layer = deliver(picker);
        assertEquals(1, layer.getChildCount());
        Bitmap sticker = BitmapFactory.decodeResource(picker.getResources(), AppStorage.stickers[2]);
        // The added sticker's centre must match the centre of the decoded stickers[2] resource,
        // which shows that the tapped sticker, not another, was added.
        assertEquals(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2), middle(layer.getChildAt(0)));
    }

    @Test
    public void folderTabsListTheirPicturesByNameAndReturnTheTappedOne() throws Exception {
        // Each pass opens a new picker on the same editor, so after tab n the layer holds n
        // stickers and the newest sits at index n - 1.
        for (int tab = 1; tab <= 3; tab++) {
            StickersActivity picker = openPicker();
            File dir = folder(picker, tab);
            write(new File(dir, "b.png"), Color.GREEN);
            write(new File(dir, "a.png"), Color.RED);
            write(new File(dir, "c.jpg"), Color.BLUE);
            write(new File(dir, "notes.txt"), Color.BLACK);
            GridView grid = showTab(picker, tab);
            // Four files were written but only three count, because notes.txt is left out. The
            // items follow name order a, b, c, not the b, a, c write order.
            assertEquals(3, grid.getAdapter().getCount());
            String[] names = {"/a sticker", "/b sticker", "/c sticker"};
            for (int i = 0; i < 3; i++)
                assertTrue(grid.getChildAt(i).findViewById(R.id.newtag).getContentDescription().toString().endsWith(names[i]));
            // Child 1 is b.png, the green one.
            ImageView shown = grid.getChildAt(1).findViewById(R.id.newtag);
            assertTrue("picture shown", TestSupport.waitFor(() -> shown.getDrawable() != null, 10000));

            // Clicking the item's main view must return b.png's absolute path, position 1 and the
            // folder name as the tab.
            grid.getChildAt(1).findViewById(R.id.main).performClick();
            TestSupport.idleFor(400);
            Intent data = shadowOf(picker).getResultIntent();
            assertEquals(FOLDERS[tab], data.getStringExtra("fromWhichTab"));
            assertEquals(new File(dir, "b.png").getAbsolutePath(), data.getStringExtra("path"));
            assertEquals(1, data.getIntExtra("clickPosition", -1));

            ViewGroup layer = deliver(picker);
            assertEquals(tab, layer.getChildCount());
            assertEquals(Color.GREEN, middle(layer.getChildAt(tab - 1)));
        }
    }

    @Test
    public void emptyFolderShowsAnEmptyGrid() throws Exception {
        StickersActivity picker = openPicker();
        for (int tab = 1; tab <= 3; tab++) {
            GridView grid = showTab(picker, tab);
            // Either an unset adapter or an empty one passes, and showing the tab must leave its
            // folder in place as a directory.
            assertTrue(FOLDERS[tab], grid.getAdapter() == null || grid.getAdapter().getCount() == 0);
            assertTrue(folder(picker, tab).isDirectory());
        }
    }

    @Test
    public void backReturnsNoResultAndTheEditorAddsNothing() throws Exception {
        StickersActivity picker = openPicker();
        picker.onBackPressed();
        // Back gives RESULT_CANCELED, and handing that to the editor adds no child and leaves
        // activeSticker null.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals(0, deliver(picker).getChildCount());
        assertNull(editor.activeSticker);
    }
}
