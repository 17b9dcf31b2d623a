/*
 * Drives CreationsActivity as MainActivity's Creations card opens it, on pictures saved through
 * MediaSaver into the MediaStore provider that setUp registers for each test. Helpers save
 * pictures by name prefix, start the card's intent, switch the ViewPager to a tab and poll until
 * its grid has an adapter or its empty view shows, then read counts, ticks and visibility from the
 * grid's view holders. Tabs 0 to 3 list the echo_, effects_, motion_ and mirror_ pictures. Delete
 * tests check both the grid and MediaStore rows, and results from MyShareActivity or the system
 * are delivered back by hand.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.media.Media;

import java.util.ArrayList;

import app.stickers.MediaSaver;
import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;

/** The Creations tabs opened from MainActivity's card, on pictures saved through MediaSaver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Provider and grants are set up anew for each test, before any screen is built.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    /** Saves n pictures named prefix + i (i = 0..n-1), each w x h, as the editors do. */
    static void save(String prefix, int n, int w, int h) {
        for (int i = 0; i < n; i++) {
            // A null from saveBitmap fails the test at once; names run prefix + 0, prefix + 1, so
            // save("echo_", 2, ...) gives echo_0 and echo_1.
            assertNotNull(MediaSaver.saveBitmap(RuntimeEnvironment.getApplication(),
                    TestSupport.picture(w, h, Color.BLUE, Color.YELLOW), prefix + i));
        }
    }

    static int rows(String prefix) {
        // Counts MediaStore image rows whose display name starts with the prefix, with no filter
        // on the folder.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{prefix + "%"}, null)) {
            return c.getCount();
        }
    }

    /** Taps MainActivity's Creations card and returns the intent it starts. */
    private Intent intentFromMainCard() throws Exception {
        // Built without an intent; the idle before the click lets the screen settle, the 600 ms
        // after it lets any delayed start run before polling for the started activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(100);
        main.findViewById(R.id.creations).performClick();
        TestSupport.idleFor(600);
        Intent next = TestSupport.awaitStartedActivity(app, 10000);
        assertEquals(CreationsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private ActivityController<CreationsActivity> open(Intent intent) throws Exception {
        // The 500 ms idle gives the tabs time to start loading their pictures.
        ActivityController<CreationsActivity> c = Robolectric.buildActivity(CreationsActivity.class, intent).setup();
        TestSupport.idleFor(500);
        return c;
    }

    private static Fragment tab(CreationsActivity a, int i) throws Exception {
        ViewPager pager = a.findViewById(R.id.creations_viewpager);
        // Switches without smooth scrolling so no page animation has to run out.
        pager.setCurrentItem(i, false);
        Fragment f = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        // Polls up to 10 s: the tab is ready once its view exists and either its grid has an
        // adapter or its no_images view is visible.
        assertTrue(TestSupport.waitFor(() -> f.getView() != null && (grid(f).getAdapter() != null
                || f.getView().findViewById(R.id.no_images).getVisibility() == View.VISIBLE), 10000));
        TestSupport.idleFor(300);
        return f;
    }

    private static RecyclerView grid(Fragment f) {
        RecyclerView r = f.getView().findViewById(R.id.echo_creations_recycler);
        // Falls back to the effects recycler id when the echo one is absent from the tab's view.
        return r != null ? r : f.getView().findViewById(R.id.effects_creations_recycler);
    }

    private static int count(Fragment f) {
        RecyclerView.Adapter<?> a = grid(f).getAdapter();
        // A tab whose grid never got an adapter counts as 0 items.
        return a == null ? 0 : a.getItemCount();
    }

    private static View card(Fragment f, int position) {
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so these
        // helpers need the position on screen.
        return grid(f).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.creationCardView);
    }

    private static boolean ticked(Fragment f, int position) {
        return grid(f).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tick_symbol).getVisibility() == View.VISIBLE;
    }

    /** Delivers a RESULT_OK the way the system does after a started request returns. */
    private static void result(Activity a, int requestCode, Intent data) {
        // onActivityResult is protected, so it is called by reflection; the result is always
        // RESULT_OK and data may be null.
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
    }

    /** Saves n pictures with the prefix, opens Creations from MainActivity's card and returns tab i. */
    private Fragment savedTab(String prefix, int n, int tab) throws Exception {
        save(prefix, n, 60, 40);
        return tab(open(intentFromMainCard()).get(), tab);
    }

    private static void press(Fragment f, int position, boolean longPress) {
        if (longPress) card(f, position).performLongClick();
        else card(f, position).performClick();
        TestSupport.idleFor(100);
    }

    private static void confirmDelete(Fragment f) {
        // Taps the delete icon, confirms Yes in the newest dialog, then idles 500 ms for the
        // removal to reach the grid.
        f.getView().findViewById(R.id.deleteImages).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes_button).performClick();
        TestSupport.idleFor(500);
    }

    private static int visibility(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility();
    }

    @Test
    public void eachTabListsItsPrefixPicturesWithoutBanner() throws Exception {
        save("echo_", 2, 60, 40);
        save("effects_", 3, 60, 40);
        save("motion_", 1, 40, 60);
        save("mirror_", 2, 60, 60);
        save("other_", 1, 60, 60);
        // A row in Pictures/Other named echo_9.jpg must stay out of tab 0, which the expected
        // count of 2 proves; other_ fits no tab at all.
        ContentValues elsewhere = new ContentValues();
        elsewhere.put(MediaStore.MediaColumns.DISPLAY_NAME, "echo_9.jpg");
        elsewhere.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Other/");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, elsewhere);
        Intent intent = intentFromMainCard();
        // With echo pictures present the card asks for tab 0; with only motion pictures it asks
        // for tab 2.
        assertEquals(0, intent.getIntExtra("show_fragment", -1));
        assertTrue(intent.getBooleanExtra("show_banner", false));
        CreationsActivity a = open(intent).get();
        // Expected counts per tab: echo 2, effects 3, motion 1, mirror 2, matching the saves
        // above.
        int[] expected = {2, 3, 1, 2};
        for (int i = 0; i < 4; i++) {
            Fragment f = tab(a, i);
            assertEquals("tab " + i, expected[i], count(f));
            assertEquals(View.GONE, visibility(f, R.id.no_images));
            assertEquals(View.GONE, visibility(f, R.id.deleteImages));
        }
        android.view.ViewGroup ad = a.findViewById(R.id.ad_view_container);
        // The container stays empty because no ad loads in the test.
        assertEquals("no banner while no ad loads", 0, ad.getChildCount());
    }

    @Test
    public void showFragmentOpensTheTabAndEmptyTabsShowTheirEmptyView() throws Exception {
        save("motion_", 2, 40, 60);
        Intent intent = intentFromMainCard();
        assertEquals(2, intent.getIntExtra("show_fragment", -1));
        CreationsActivity a = open(intent).get();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.creations_viewpager)).getCurrentItem());
        for (int i : new int[]{0, 1, 3}) {
            assertEquals("tab " + i, View.VISIBLE, visibility(tab(a, i), R.id.no_images));
        }
    }

    @Test
    public void nothingSavedOpensFirstTabEmptyWithBannerOff() throws Exception {
        Intent intent = intentFromMainCard();
        // With nothing saved the card turns the banner off, and the container below is then GONE.
        assertFalse(intent.getBooleanExtra("show_banner", true));
        CreationsActivity a = open(intent).get();
        assertEquals(View.VISIBLE, visibility(tab(a, 0), R.id.no_images));
        assertEquals(View.GONE, a.findViewById(R.id.ad_view_container).getVisibility());
        a.findViewById(R.id.creationsBackPress).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void longPressSelectsTapsToggleAndDeleteAsksThenRemoves() throws Exception {
        Fragment f = savedTab("echo_", 3, 0);
        // A long press starts selection mode: it ticks the cell and shows the delete icon; later
        // taps only toggle ticks.
        press(f, 0, true);
        assertTrue(ticked(f, 0));
        assertEquals(View.VISIBLE, visibility(f, R.id.deleteImages));
        press(f, 1, false);
        assertTrue(ticked(f, 1));
        press(f, 1, false);
        assertFalse(ticked(f, 1));

        f.getView().findViewById(R.id.deleteImages).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // No closes the dialog and deletes nothing, so all 3 rows remain.
        confirm.findViewById(R.id.delete_no_button).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(3, rows("echo_"));

        // Only cell 0 is still ticked, so Yes removes one picture here without going through a
        // system request.
        confirmDelete(f);
        assertEquals(2, rows("echo_"));
        assertEquals(2, count(f));
        assertEquals(View.GONE, visibility(f, R.id.deleteImages));
        assertEquals("Files deleted successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFirstLeavesSelectionMode() throws Exception {
        Fragment f = savedTab("effects_", 2, 1);
        Activity a = f.getActivity();
        press(f, 1, true);
        assertTrue(ticked(f, 1));
        // The first back only leaves selection mode and the activity stays; the second back
        // finishes it.
        a.onBackPressed();
        TestSupport.idleFor(100);
        assertFalse(a.isFinishing());
        assertFalse(ticked(f, 1));
        assertEquals(View.GONE, visibility(f, R.id.deleteImages));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapOpensShareScreenAndDeletedPicturesLeaveTheTab() throws Exception {
        Fragment f = savedTab("mirror_", 3, 3);
        Activity a = f.getActivity();
        // A tap outside selection mode opens the share screen for a result with request code 2342,
        // the full list of 3 and the tapped position 1.
        press(f, 1, false);
        TestSupport.idleFor(500);
        ShadowActivity.IntentForResult share = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(2342, share.requestCode);
        ArrayList<Media> list = share.intent.getParcelableArrayListExtra("media_list");
        assertEquals(3, list.size());
        assertEquals(1, share.intent.getIntExtra("imagePosition", -1));
        assertTrue(share.intent.getBooleanExtra("FROM_CREATIONS", false));

        MyShareActivity s = Robolectric.buildActivity(MyShareActivity.class, MyShareActivityTest.delivered(share.intent)).setup().get();
        // The share screen deletes the shown picture and on back returns RESULT_OK; that result is
        // handed to Creations, which must drop the cell and leave 2 rows.
        MyShareActivityTest.deleteCurrent(s);
        s.onBackPressed();
        assertTrue(s.isFinishing());
        Intent result = shadowOf(s).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(share.intent, Activity.RESULT_OK, MyShareActivityTest.delivered(result));
        TestSupport.idleFor(500);
        assertEquals(2, count(f));
        assertEquals(2, rows("mirror_"));
    }

    /** API 30+: several pictures go to the system in one delete request; on the user's yes they leave MediaStore and grid. */
    @Test
    public void deletingSeveralAsksTheSystemOnce() throws Exception {
        Fragment f = savedTab("effects_", 3, 1);
        Activity a = f.getActivity();
        press(f, 0, true);
        press(f, 2, false);
        confirmDelete(f);
        // With two cells ticked the confirm produces an IntentSender request; sending it starts an
        // intent whose clip_data holds the 2 URIs.
        ShadowActivity.IntentSenderRequest ask = shadowOf(a).getLastIntentSenderRequest();
        ask.send();
        ClipData asked = shadowOf(app).getNextStartedActivity().getParcelableExtra("clip_data");
        assertEquals(2, asked.getItemCount());
        // The grid keeps all 3 cells until the system's answer comes back.
        assertEquals(3, count(f));
        // The test removes the two rows itself, as the system does on the user's yes, then
        // delivers RESULT_OK with no data; the grid drops to 1.
        for (int i = 0; i < 2; i++) app.getContentResolver().delete(asked.getItemAt(i).getUri(), null, null);
        result(a, ask.requestCode, null);
        TestSupport.idleFor(300);
        assertEquals(1, count(f));
        assertEquals(1, rows("effects_"));
        assertEquals(View.GONE, visibility(f, R.id.deleteImages));
    }

    /** The Motion tab sizes each cell from its own picture; after a delete the cells keep their own sizes. */
    @Test
    public void motionCellsKeepTheirOwnSizeAfterADelete() throws Exception {
        // One 80 x 40 wide and one 40 x 80 tall picture; the loop finds which position holds the
        // wide cell, since the test does not fix the order.
        save("motion_", 1, 80, 40);
        save("motion_x", 1, 40, 80);
        CreationsActivity a = open(intentFromMainCard()).get();
        Fragment f = tab(a, 2);
        assertEquals(2, count(f));
        int wide = -1;
        for (int i = 0; i < 2; i++) {
            View cell = grid(f).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imageParent);
            if (cell.getLayoutParams().width > cell.getLayoutParams().height) wide = i;
        }
        press(f, wide, true);
        confirmDelete(f);
        assertEquals(1, count(f));
        View left = grid(f).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageParent);
        // After the wide cell is deleted, the cell now at position 0 must still be tall, so sizes
        // follow each picture rather than its position.
        assertTrue("the tall picture's cell stays tall", left.getLayoutParams().height > left.getLayoutParams().width);
    }

    @Test
    public void shareResultWithoutListKeepsTheTabAndSaysSo() throws Exception {
        Fragment f = savedTab("echo_", 1, 0);
        // Request code 2342 with an intent lacking media_list: the activity shows the failure
        // toast and the tab keeps its picture.
        result(f.getActivity(), 2342, new Intent());
        assertEquals("Failed to fetch deleted images.", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(300);
        assertEquals(1, count(f));
    }

    /** The Echo cells take their shape from the first picture; one that does not decode leaves the tab listed. */
    @Test
    public void echoTabListsAllWhenTheFirstPictureDoesNotDecode() throws Exception {
        save("echo_", 3, 60, 40);
        // Overwrites echo_0's file in the provider's storage under the app files folder with one
        // byte, so that picture cannot be decoded.
        java.nio.file.Files.write(new java.io.File(app.getFilesDir(), "media/Pictures/CrazyMagicPhotoEditor/echo_0.jpg").toPath(), new byte[]{1});
        Fragment f = tab(open(intentFromMainCard()).get(), 0);
        assertEquals(3, count(f));
        assertEquals(View.GONE, visibility(f, R.id.no_images));
    }

    /** A Motion picture whose file is gone keeps its cell; the others keep their own sizes. */
    @Test
    public void motionTabKeepsEveryCellWhenAPictureFileIsGone() throws Exception {
        save("motion_", 2, 40, 80);
        // Removes motion_0's file while its MediaStore row stays.
        assertTrue(new java.io.File(app.getFilesDir(), "media/Pictures/CrazyMagicPhotoEditor/motion_0.jpg").delete());
        Fragment f = tab(open(intentFromMainCard()).get(), 2);
        assertEquals(2, count(f));
        for (int i = 0; i < 2; i++) assertTrue("cell " + i + " is tappable", card(f, i).hasOnClickListeners());
        // Position 1 still has height greater than width, as the 40 x 80 pictures do.
        View tall = grid(f).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageParent);
        assertTrue(tall.getLayoutParams().height > tall.getLayoutParams().width);
    }
}
