/*
 * Robolectric tests of MainActivity, started with the intent the splash sends and driven through
 * its views. A MediaStoreProvider is registered before each test, and an optional local HTTP
 * server is stopped after it. Helpers grant storage, restart the activity, scroll the home grid to
 * a row, tap cards and rows, read whether a row shows its download badge and pull the next started
 * intent. The tests cover the feature cards and the storage request, the drawer and its links,
 * rewarded rows that unlock effects or download frames, and back leading to the exit page. Unlocks
 * persist across start() through shared preferences and files on disk, which the restart checks
 * rely on.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.customgridgallery.RecentGalleryActivity;
import com.velradex.crazy.magic.photo.editor.exitpage_new.AdDefaults;
import com.velradex.crazy.magic.photo.editor.exitpage_new.ExitActivity;

import app.stickers.MediaSaver;
import mediastore.MediaStoreProvider;
import prefs.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, started with the intent the splash sends and driven through its real views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Package name the store and share links are expected to carry.
     */
    private static final String APP_ID = "com.velradex.crazy.magic.photo.editor";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the live MainActivity; start() replaces it and the previous activity is
     * destroyed.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Set only by tests that need a frame server. Tests that stop it themselves set it to null, so
     * tearDown does not stop it again.
     */
    private HttpServer server;

    /**
     * Registers MediaStoreProvider under MediaStore's authority, so saves and queries made during
     * the test reach it.
     */
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for exchanges in progress.
        if (server != null) server.stop(0);
    }

    private void grantStorage() {
        // Grants both media permissions up front. The permission test leaves them out so that each
        // card has to ask.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    private MainActivity start() {
        // Destroys the previous activity first so only one MainActivity is alive. Preferences and
        // files survive, which is how the restart checks see saved unlocks.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        TestSupport.idleFor(100);
        return main;
    }

    /** The drawer slides as frames are drawn (DrawerLayout.computeScroll); the host draws none by itself. */
    private void settleDrawer() throws Exception {
        // Sixty rounds of 16 ms, close to one second of frames, each followed by a drawing of the
        // activity.
        for (int i = 0; i < 60; i++) {
            TestSupport.idleFor(16);
            TestSupport.shot(main, null);
        }
    }

    private View row(int position) {
        RecyclerView grid = main.findViewById(R.id.all_frame_recycle);
        // Scrolls first and idles so the row gets bound. If it is still unbound,
        // findViewHolderForAdapterPosition gives null and the next line throws.
        grid.scrollToPosition(position);
        TestSupport.idleFor(50);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapCard(int id) {
        // Feature cards live in row 0; 500 ms covers the bounce a card plays before it acts.
        row(0).findViewById(id).performClick();
        TestSupport.idleFor(500);
    }

    private void tapRow(int position) {
        row(position).findViewById(R.id.relative).performClick();
        TestSupport.idleFor(50);
    }

    private boolean locked(int position) {
        // A row counts as locked while its download_image badge is visible.
        return row(position).findViewById(R.id.download_image).getVisibility() == View.VISIBLE;
    }

    private Intent next() {
        // Consumes the next started intent, so successive calls see successive starts; the result
        // is null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertGallery(Intent intent, String fromBtn) {
        assertEquals(RecentGalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fromBtn, intent.getStringExtra("from_btn"));
    }

    private static void assertView(Intent intent, String uri) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /** Taps the row's watch button twice, as a user does: the first loads the rewarded ad, the second plays it. */
    private void watchRewardedAd(int position) {
        tapRow(position);
        Dialog watch = ShadowDialog.getLatestDialog();
        assertTrue("a locked row opens the watch dialog", watch.isShowing());
        watch.findViewById(R.id.watch_frame_layout).performClick();
        TestSupport.idleFor(300);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading.findViewById(R.id.loading_progress_bar));
        // The loading dialog is closed by its own button before the row is tapped again, so the
        // latest dialog afterwards is the second watch dialog.
        loading.findViewById(R.id.close_dialog_frame_layout).performClick();
        tapRow(position);
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_frame_layout).performClick();
        TestSupport.idleFor(300);
    }

    /**
     * Builds an ArrayList because putStringArrayListExtra takes that type.
     */
    private static ArrayList<String> list(String... items) {
        ArrayList<String> l = new ArrayList<>();
        Collections.addAll(l, items);
        return l;
    }

    // ---- feature cards ----

    @Test
    public void editorCardsOpenTheGalleryAfterTheBounce() {
        grantStorage();
        start();
        int[] cards = {R.id.echo, R.id.effects, R.id.motion, R.id.mirror};
        String[] from = {"fromEcho", "fromEffects", "fromMotion", "fromMirror"};
        for (int i = 0; i < cards.length; i++) {
            // A card acts only after its bounce: nothing is started right away, and after 500 ms
            // the gallery opens with from_btn naming the card.
            row(0).findViewById(cards[i]).performClick();
            assertNull("nothing opens before the bounce ends", shadowOf(app).peekNextStartedActivity());
            TestSupport.idleFor(500);
            assertGallery(next(), from[i]);
        }
    }

    @Test
    public void cardAsksForStorageFirstAndContinuesOnceGranted() throws Exception {
        // Storage is not granted here, so each card first asks for it. The test grants the
        // permission, answers the request, checks that the tapped card goes on, then denies again
        // so the next round asks afresh.
        int[] cards = {R.id.echo, R.id.mirror, R.id.creations};
        String[] opens = {RecentGalleryActivity.class.getName(), RecentGalleryActivity.class.getName(), CreationsActivity.class.getName()};
        for (int i = 0; i < cards.length; i++) {
            start();
            tapCard(cards[i]);
            // Robolectric records a permission request as a started intent with this action.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // The result is fed in directly, because no system dialog answers the request in the
            // test.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            Intent opened = TestSupport.awaitStartedActivity(app, 5000);
            assertEquals("the tapped card continues after the grant", opens[i], opened.getComponent().getClassName());
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
    }

    @Test
    public void creationsOpensOnTheTabOfTheSavedPictures() throws Exception {
        grantStorage();
        start();
        // Saves add up across rounds. The first round has none and expects tab 0. Then motion
        // alone expects tab 2, motion and effects expect tab 1, and all three expect tab 0.
        String[][] saves = {{}, {"motion_1"}, {"effects_1"}, {"echo_1"}};
        int[] tab = {0, 2, 1, 0};
        for (int i = 0; i < saves.length; i++) {
            for (String name : saves[i]) {
                assertNotNull(MediaSaver.saveBitmap(app, TestSupport.picture(40, 30, 0xFF0000FF, 0xFFFFFF00), name));
            }
            tapCard(R.id.creations);
            Intent intent = TestSupport.awaitStartedActivity(app, 5000);
            assertEquals(CreationsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(tab[i], intent.getIntExtra("show_fragment", -1));
            // The default is the opposite of the expected value, so a missing extra fails the
            // check.
            assertEquals("banner only with saved pictures", i > 0, intent.getBooleanExtra("show_banner", !(i > 0)));
        }
    }

    @Test
    public void rateCardOpensTheStoreListing() {
        grantStorage();
        start();
        tapCard(R.id.rateus);
        assertView(next(), "market://details?id=" + APP_ID);
    }

    // ---- drawer ----

    @Test
    public void drawerOpensClosesAndSendsItsLinks() throws Exception {
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The navigation button opens the drawer, and home closes it after the slide settles.
        main.findViewById(R.id.navigation).performClick();
        settleDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.home).performClick();
        TestSupport.idleFor(300);
        settleDrawer();
        assertFalse("home closes the drawer", drawer.isDrawerOpen(Gravity.START));

        main.findViewById(R.id.navigation).performClick();
        settleDrawer();
        main.onBackPressed();
        settleDrawer();
        assertFalse("back closes the drawer", drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open only closes it; no exit page is started.
        assertNull("back with the drawer open does not leave", next());

        // Both share buttons send a chooser that wraps an ACTION_SEND whose text holds the Play
        // listing link.
        for (int id : new int[]{R.id.share, R.id.share1}) {
            main.findViewById(id).performClick();
            Intent chooser = next();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + APP_ID));
        }
        main.findViewById(R.id.rate).performClick();
        assertView(next(), "market://details?id=" + APP_ID);
        // The six ad buttons map by index to AdDefaults.playStoreLinks.
        int[] ads = {R.id.ad1, R.id.ad2, R.id.ad3, R.id.ad4, R.id.ad5, R.id.ad6};
        for (int i = 0; i < ads.length; i++) {
            main.findViewById(ads[i]).performClick();
            assertView(next(), AdDefaults.playStoreLinks[i]);
        }
        main.findViewById(R.id.more).performClick();
        assertView(next(), app.getString(R.string.more_link));
    }

    // ---- crazy effect rows ----

    @Test
    public void watchingTheAdUnlocksACrazyRowForGood() {
        grantStorage();
        start();
        // Row 1 starts locked. Watching the ad opens the gallery for effect 3 and records
        // first_item_rewarded in preferences.
        assertTrue(locked(1));
        watchRewardedAd(1);
        Intent gallery = next();
        assertGallery(gallery, "from_frontImage_effect");
        assertEquals(3, gallery.getIntExtra("EffectPosition", -1));
        assertTrue(gallery.getBooleanExtra("fromMainPage", false));
        assertTrue(PreferenceUtils.getPreferences(app).getBoolean("first_item_rewarded", false));

        // After a restart row 1 stays open while row 2 is still locked, and a tap goes straight to
        // the gallery.
        start();
        assertFalse("still unlocked after a restart", locked(1));
        assertTrue(locked(2));
        tapRow(1);
        assertEquals(3, next().getIntExtra("EffectPosition", -1));
    }

    @Test
    public void rewardedRowsMapToTheirEffectPositions() {
        grantStorage();
        SharedPreferences.Editor prefs = PreferenceUtils.getPreferences(app).edit();
        // Rows 2 to 5 read the keys second_ to fifth_item_rewarded. commit() writes them at once,
        // before start() reads them.
        for (String key : new String[]{"second", "third", "fourth", "fifth"}) prefs.putBoolean(key + "_item_rewarded", true);
        prefs.commit();
        start();
        // Indexed by row position, so entries 0 and 1 are filler: row 2 gives 10, row 3 gives 11,
        // row 4 gives 1 and row 5 gives 2.
        int[] effectPosition = {0, 0, 10, 11, 1, 2};
        for (int position = 2; position <= 5; position++) {
            assertFalse(locked(position));
            tapRow(position);
            Intent gallery = next();
            assertGallery(gallery, "from_frontImage_effect");
            assertEquals(effectPosition[position], gallery.getIntExtra("EffectPosition", -1));
        }
        // Row 1's own key is unset, so it stays locked.
        assertTrue(locked(1));
    }

    @Test
    public void lockedRowsOfflineOnlySayNoInternet() {
        grantStorage();
        start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline. Row 1, an effect row, and row 6, a frame row, only
        // show a toast, with no dialog and no activity started.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int position : new int[]{1, 6}) {
            tapRow(position);
            assertEquals("Internet not connected", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(next());
        }
    }

    // ---- background frame rows ----

    @Test
    public void watchingTheAdDownloadsAFrameAndOpensTheGallery() throws Exception {
        // Local server for the frame download; tearDown stops it.
        server = TestSupport.frameServer(app, true);
        grantStorage();
        start();
        assertTrue(locked(6));
        watchRewardedAd(6);
        // The download runs off the main thread, so the test waits up to 10 s for the gallery to
        // start.
        Intent gallery = TestSupport.awaitStartedActivity(app, 10000);
        assertGallery(gallery, "from_frontPageEcho_eco");
        assertEquals(6, gallery.getIntExtra("EffectPosition", -1));
        String path = gallery.getStringExtra("BackgroundPath");
        // The frame lands as remote_bg_1.jpg under the app's hidden backgrounds folder and decodes
        // at 600 x 800.
        File frame = new File(AppStorage.getStorageDir(app), "Crazy Magic Photo Editor/.CrazyBackgrounds/remote_bg_1.jpg");
        assertEquals(frame.getAbsolutePath(), path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(600, bitmap.getWidth());
        assertEquals(800, bitmap.getHeight());
        assertFalse(locked(6));
        // Once unlocked, the row hides its badge and shows the new label.
        assertEquals(View.VISIBLE, row(6).findViewById(R.id.new_text_card_view).getVisibility());

        // With the server gone, the row must still open from the cached file, without a new
        // download or a progress dialog.
        server.stop(0);
        server = null;
        start();
        assertFalse("the cached file keeps the row unlocked", locked(6));
        assertTrue(locked(7));
        tapRow(6);
        assertEquals(path, next().getStringExtra("BackgroundPath"));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadOpensNothingAndKeepsTheRowLocked() throws Exception {
        server = TestSupport.frameServer(app, false);
        // the server answers late: meanwhile the download waits off the main thread, behind the progress dialog
        CountDownLatch answer = new CountDownLatch(1);
        // The handler holds the request until the latch opens, or for 5 s at most, so the progress
        // dialog can be checked while the download waits.
        server.removeContext("/");
        server.createContext("/", exchange -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        grantStorage();
        start();
        watchRewardedAd(6);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        assertTrue(progress.isShowing());
        // Releases the handler; the 404 must close the dialog, start nothing and keep row 6
        // locked.
        answer.countDown();
        assertTrue(TestSupport.waitFor(() -> !progress.isShowing(), 10000));
        assertNull(next());
        assertTrue(locked(6));
    }

    @Test
    public void downloadThatIsNoPictureOpensNothingAndKeepsNoFile() throws Exception {
        server = TestSupport.frameServer(app, false);
        server.removeContext("/");
        server.createContext("/", exchange -> {
            // A 200 answer whose body is HTML cannot be decoded as a picture, so nothing opens and
            // no frame file is left behind.
            byte[] body = "<html>busy</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        grantStorage();
        start();
        watchRewardedAd(6);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> !progress.isShowing(), 10000));
        assertNull(next());
        assertTrue(locked(6));
        assertFalse(new File(AppStorage.getStorageDir(app), "Crazy Magic Photo Editor/.CrazyBackgrounds/remote_bg_1.jpg").exists());
    }

    @Test
    public void downloadListResultUnlocksTheMatchingRow() throws Exception {
        grantStorage();
        start();
        // The echo card opens the gallery for result 115; its reply unlocks frames through
        // download_list.
        tapCard(R.id.echo);
        ShadowActivity.IntentForResult echo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(115, echo.requestCode);
        File local = TestSupport.pictureFile(new File(app.getFilesDir(), "remote_bg_2.jpg"), 60, 80);
        // Each entry is a url@path pair. The URL at index 1 of remoteBackgroundUrls unlocks row 7
        // only, and row 6 stays locked.
        Intent result = new Intent().putStringArrayListExtra("download_list",
                list(AppStorage.remoteBackgroundUrls[1] + "@" + local.getAbsolutePath()));
        shadowOf(main).receiveResult(echo.intent, Activity.RESULT_OK, result);
        TestSupport.idleFor(50);
        assertFalse(locked(7));
        assertTrue(locked(6));
        // Drops the echo card's gallery start, which is still queued, so the next call reads the
        // row's start.
        next();
        tapRow(7);
        assertEquals(local.getAbsolutePath(), next().getStringExtra("BackgroundPath"));
    }

    // ---- back → exit page → exit ----

    @Test
    public void backOpensTheExitPageWhoseExitClosesBoth() {
        start();
        main.onBackPressed();
        // Back starts ExitActivity for result with request code 40, instead of finishing.
        ShadowActivity.IntentForResult exitIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exitIntent.intent.getComponent().getClassName());
        assertEquals(40, exitIntent.requestCode);
        // The exit page is built on its own from the same intent; its exit button finishes only
        // that page.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent.intent).setup().get();
        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());
        // MainActivity finishes only when the exit page's result is delivered back to it.
        shadowOf(main).receiveResult(exitIntent.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        assertTrue(main.isFinishing());
    }
}
