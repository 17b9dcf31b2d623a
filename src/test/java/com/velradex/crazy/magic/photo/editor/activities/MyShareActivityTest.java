/*
 * Robolectric tests for the share screen, opened two ways: with an editor-style intent whose
 * one-item "media_list" holds a picture saved through MediaSaver, and with the intent that tapping
 * a cell in the Creations screen's Echo tab actually starts, passed through a Parcel first.
 * MediaStoreProvider is registered under MediaStore.AUTHORITY before each test so saves, deletes
 * and row counts go through it. Helpers read state through the UI: the looping pager's adapter
 * maps pages to list indices, the indicator's pixels give the selected dot, and the More card's
 * chooser reveals the current picture. shareCardsSend and delivered are static so the landscape
 * share test reuses them.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.customViewPager.LoopingViewPager;
import com.velradex.crazy.magic.photo.editor.customViewPager.PageIndicatorView;
import com.velradex.crazy.magic.photo.editor.media.Media;

import java.util.ArrayList;

import app.creations.ImagePreviewDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share screen, from an editor's save and from a Creations tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The intent an editor sends after saving (EffectsActivity.saveToGallery): a one-item media_list. */
    private Intent editorIntent(String name) {
        // ContentUris.parseId takes the row id from the last segment of the saved URI; the media
        // name gets ".jpg" appended to the save name.
        Uri uri = MediaSaver.saveBitmap(app, TestSupport.picture(80, 60, Color.RED, Color.GREEN), name);
        Media media = new Media();
        media.setUri(String.valueOf(uri));
        media.setName(name + ".jpg");
        media.setId(ContentUris.parseId(uri));
        ArrayList<Media> list = new ArrayList<>();
        list.add(media);
        Intent intent = new Intent(app, MyShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("media_list", list);
        intent.putExtras(bundle);
        return intent;
    }

    /** The intent the Echo tab sends when picture {@code position} of n saved ones is tapped. */
    private Intent creationsIntent(int n, int position) throws Exception {
        // Saves n "echo_" pictures of 60 by 40, opens the Creations screen on fragment 0, and
        // waits up to 10000 ms for the holder at position to be bound before tapping its card.
        CreationsActivityTest.save("echo_", n, 60, 40);
        Intent open = new Intent(app, CreationsActivity.class).putExtra("show_fragment", 0).putExtra("show_banner", true);
        CreationsActivity c = Robolectric.buildActivity(CreationsActivity.class, open).setup().get();
        assertTrue(TestSupport.waitFor(() -> {
            RecyclerView r = c.findViewById(R.id.echo_creations_recycler);
            return r != null && r.findViewHolderForAdapterPosition(position) != null;
        }, 10000));
        RecyclerView grid = c.findViewById(R.id.echo_creations_recycler);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.creationCardView).performClick();
        TestSupport.idleFor(600);
        // The Creations screen starts the share screen for a result, so the intent is taken from
        // getNextStartedActivityForResult.
        return delivered(shadowOf(c).getNextStartedActivityForResult().intent);
    }

    /** The intent as the system hands it over: through a Parcel (extras are copies, not the sender's objects). */
    static Intent delivered(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinding to 0 is needed because writing leaves the position at the end, where
        // createFromParcel would find nothing to read.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The copy is complete before recycle returns the parcel to the pool.
        p.recycle();
        return copy;
    }

    private static ActivityController<MyShareActivity> open(Intent intent) {
        ActivityController<MyShareActivity> c = Robolectric.buildActivity(MyShareActivity.class, intent).setup();
        TestSupport.idleFor(200);
        return c;
    }

    private static LoopingViewPager pager(Activity s) {
        return s.findViewById(R.id.viewpager);
    }

    /** List index of the page in view (the looping pager's item is index + 1). */
    private static int shownIndex(Activity s) {
        // Page 0 and the last page of the looping adapter are copies, so getListPosition turns the
        // pager item into the list index.
        return ((MyShareActivity.ShareAdapter) pager(s).getAdapter()).getListPosition(pager(s).getCurrentItem());
    }

    private static ArrayList<Media> list(Intent intent) {
        return intent.getParcelableArrayListExtra("media_list");
    }

    /** Index of the filled dot, read from the indicator's pixels (dots are 16 dp apart). */
    private static int selectedDot(Activity s) {
        PageIndicatorView v = s.findViewById(R.id.indicator);
        // Renders the indicator into a bitmap and scans its middle row from left to right.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int first = -1;
        for (int x = 0; x < b.getWidth(); x++) {
            int p = b.getPixel(x, b.getHeight() / 2);
            // The first fully opaque pixel marks the left edge of the first dot.
            if (first < 0 && Color.alpha(p) == 255) first = x;
            // The first pixel of the exact selected colour marks the filled dot; its distance from
            // the first edge in 16 dp steps, rounded, is the index: at density 2, edges at 10 and
            // 74 give 64 / 32 = 2, and 70 gives 1.875, which also rounds to 2.
            if (p == Color.rgb(0, 105, 92)) return Math.round((x - first) / (16 * v.getResources().getDisplayMetrics().density));
        }
        // -1 means no pixel on that row had the selected colour.
        return -1;
    }

    static void deleteCurrent(Activity s) {
        // Tapping delete brings up a confirmation; the positive button carries out the deletion.
        s.findViewById(R.id.delete_frame_layout).performClick();
        TestSupport.idleFor(150);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(200);
    }

    @Test
    public void editorSaveShowsThePictureWithDelete() {
        MyShareActivity s = open(editorIntent("effects_1")).get();
        // A single picture gives a count of 1, with no extra loop pages, unlike the 5 pages for
        // three pictures below.
        assertEquals(1, pager(s).getAdapter().getCount());
        assertEquals(1, pager(s).getIndicatorCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.delete_frame_layout).getVisibility());
        View page = pager(s).getChildAt(0);
        // The content description numbers pictures from 1.
        assertEquals("Saved image 1", page.findViewById(R.id.preview_image).getContentDescription());
    }

    @Test
    public void withoutListItClosesAndOutsideCreationsDeleteIsHidden() {
        // With no "media_list" the screen finishes during setup.
        assertTrue(open(new Intent(app, MyShareActivity.class)).get().isFinishing());
        // An editor intent with no FROM_CREATIONS extra shows delete (see the test above); only an
        // explicit false hides it.
        MyShareActivity s = open(editorIntent("mirror_1").putExtra("FROM_CREATIONS", false)).get();
        assertEquals(View.GONE, s.findViewById(R.id.delete_frame_layout).getVisibility());
    }

    @Test
    public void loopingPagerShowsEachPictureWithTheIndicator() throws Exception {
        MyShareActivity s = open(creationsIntent(3, 1)).get();
        LoopingViewPager pager = pager(s);
        // Three pictures give five pages: page 0 repeats the last picture and page 4 repeats the
        // first, as pageToImage lists.
        assertEquals(5, pager.getAdapter().getCount());
        int[] pageToImage = {3, 1, 2, 3, 1};
        for (int page = 0; page < pageToImage.length; page++) {
            // Each page is built into a fresh pager container, so the check covers every page
            // without relying on which pages the real pager has laid out.
            View item = (View) pager.getAdapter().instantiateItem(new LoopingViewPager(s), page);
            assertEquals("page " + page, "Saved image " + pageToImage[page], item.findViewById(R.id.preview_image).getContentDescription());
        }
        // The tapped cell at position 1 opens on list index 1, with the second dot filled.
        assertEquals(1, shownIndex(s));
        assertEquals(1, selectedDot(s));
        pager.setCurrentItem(3, false);
        TestSupport.idleFor(100);
        assertEquals(2, shownIndex(s));
        assertEquals(2, selectedDot(s));
        // Page 4 is the copy of the first picture, so the pager moves to page 1 and dot 0;
        // likewise page 0 moves to page 3 and dot 2.
        pager.setCurrentItem(4, false);
        TestSupport.idleFor(100);
        assertEquals("past the last page the first one shows", 1, pager.getCurrentItem());
        assertEquals(0, selectedDot(s));
        pager.setCurrentItem(0, false);
        TestSupport.idleFor(100);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(2, selectedDot(s));
    }

    @Test
    public void shareCardsSendThePictureOrSayTheAppIsMissing() throws Exception {
        Intent intent = editorIntent("echo_7");
        // The expected stream is the MediaStore URI from the sent media list.
        String uri = list(intent).get(0).getUri();
        shareCardsSend(open(intent).get(), uri, " is not installed");
    }

    /** Each app card: a toast while the app is missing, then (app installed) ACTION_SEND of the picture; More: a chooser. */
    static void shareCardsSend(Activity a, String uri, String missing) {
        Application app = a.getApplication();
        // The arrays run in parallel: card, package to install, and name shown in the toast.
        int[] cards = {R.id.face_book_card, R.id.whats_app_card, R.id.twitter_card, R.id.instagram_card};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.twitter.android", "com.instagram.android"};
        String[] names = {"Facebook", "WhatsApp", "Twitter", "Instagram"};
        for (int i = 0; i < cards.length; i++) {
            a.findViewById(cards[i]).performClick();
            TestSupport.idleFor(150);
            assertEquals(names[i] + missing, ShadowToast.getTextOfLatestToast());
            // While the package is missing nothing is started.
            assertNull(shadowOf(app).getNextStartedActivity());

            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            // Installed packages stay installed for the rest of the test, so each card gets
            // exactly one missing-then-installed round.
            shadowOf(app.getPackageManager()).installPackage(info);
            a.findViewById(cards[i]).performClick();
            TestSupport.idleFor(150);
            Intent sent = shadowOf(app).getNextStartedActivity();
            // A direct send and a chooser wrapping the send are both accepted.
            if (Intent.ACTION_CHOOSER.equals(sent.getAction())) sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertSend(sent, uri);
            assertEquals(packages[i], sent.getPackage());
        }
        a.findViewById(R.id.more_card).performClick();
        TestSupport.idleFor(150);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSend(chooser.getParcelableExtra(Intent.EXTRA_INTENT), uri);
    }

    static void assertSend(Intent sent, String uri) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        // EXTRA_STREAM is compared by its string form against the expected URI.
        assertEquals(uri, String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void homeGoesToMainScreen() {
        MyShareActivity s = open(editorIntent("motion_1")).get();
        s.findViewById(R.id.home_frame_layout).performClick();
        TestSupport.idleFor(150);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking with both flags checks CLEAR_TOP and SINGLE_TOP are each set while ignoring any
        // other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                home.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertTrue(s.isFinishing());
    }

    @Test
    public void deleteAsksMovesToNeighbourAndClosesWhenLastIsGone() throws Exception {
        Intent intent = creationsIntent(3, 1);
        // The list is copied before the screen opens, so sent keeps the order as delivered.
        ArrayList<Media> sent = new ArrayList<>(list(intent));
        MyShareActivity s = open(intent).get();

        s.findViewById(R.id.delete_frame_layout).performClick();
        TestSupport.idleFor(150);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, leaving all three rows.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(200);
        assertEquals(3, CreationsActivityTest.rows("echo_"));

        // Deleting index 1 leaves two rows and shows the picture that followed it (sent index 2).
        deleteCurrent(s);
        assertEquals(2, CreationsActivityTest.rows("echo_"));
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pager(s).getIndicatorCount());
        assertEquals("the next picture shows", sent.get(2).getUri(), currentUri(s));
        assertFalse(s.isFinishing());

        // With no picture after it, the next delete falls back to the one before (sent index 0).
        deleteCurrent(s);
        assertEquals(sent.get(0).getUri(), currentUri(s));
        // Removing the last picture finishes the screen with RESULT_OK and a "deleted_list"
        // holding all three.
        deleteCurrent(s);
        assertEquals(0, CreationsActivityTest.rows("echo_"));
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        ArrayList<Media> deleted = shadowOf(s).getResultIntent().getParcelableArrayListExtra("deleted_list");
        assertEquals(3, deleted.size());
    }

    /** The picture in view, as the More card shares it. */
    private String currentUri(Activity s) {
        // Clicking More consumes the started chooser, so callers must not expect it to still be
        // there afterwards.
        s.findViewById(R.id.more_card).performClick();
        TestSupport.idleFor(150);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        return String.valueOf(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void previewShowsPictureAndCloseOrBackReturnsToSamePage() throws Exception {
        MyShareActivity s = open(creationsIntent(3, 2)).get();
        // Round 0 closes the preview with its close button, round 1 with back; either way the
        // preview goes, the screen stays, and index 2 is still shown.
        for (int round = 0; round < 2; round++) {
            s.findViewById(R.id.expand_layout).performClick();
            TestSupport.idleFor(200);
            ImagePreviewDialog preview = preview(s);
            assertNotNull(preview);
            SubsamplingScaleImageView image = preview.getView().findViewById(R.id.preview_image_dialog);
            assertTrue(TestSupport.waitFor(() -> loaded(image), 10000));
            if (round == 0) preview.getView().findViewById(R.id.bt_close).performClick();
            else s.onBackPressed();
            TestSupport.idleFor(300);
            assertNull(preview(s));
            assertFalse(s.isFinishing());
            assertEquals(2, shownIndex(s));
        }
    }

    /** Draws the view (the decoder starts from onDraw) and says whether the picture has loaded. */
    private static boolean loaded(SubsamplingScaleImageView v) {
        // Bitmap.createBitmap rejects a zero width or height, so the size is at least 1 before the
        // view is laid out.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
        return v.isImageLoaded();
    }

    private static ImagePreviewDialog preview(MyShareActivity s) {
        // Returns the first added ImagePreviewDialog, or null once it has been dismissed.
        for (Fragment f : s.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImagePreviewDialog && f.isAdded()) return (ImagePreviewDialog) f;
        }
        return null;
    }

    @Test
    public void recreationKeepsThePictures() throws Exception {
        ActivityController<MyShareActivity> c = open(creationsIntent(3, 2));
        // After recreation the three pictures and the shown index 2 are kept.
        c.recreate();
        TestSupport.idleFor(200);
        MyShareActivity s = c.get();
        assertEquals(3, pager(s).getIndicatorCount());
        assertEquals(2, shownIndex(s));
    }

    @Test
    public void recreationFromCreationsKeepsDelete() throws Exception {
        // A single picture from Creations still shows delete after recreation.
        ActivityController<MyShareActivity> c = open(creationsIntent(1, 0));
        c.recreate();
        TestSupport.idleFor(200);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.delete_frame_layout).getVisibility());
    }
}
