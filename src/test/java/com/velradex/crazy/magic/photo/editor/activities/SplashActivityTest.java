/*
 * Checks when and whether SplashActivity hands over to MainActivity. Each test starts the
 * package's launch intent and uses TestSupport.awaitStartedActivity to see which screen the splash
 * starts, and within what time. The splash's private tickCount is read by reflection so that a
 * test can wait for a given tick. Network and ad state are set per test, through the shadow
 * ConnectivityManager or by swapping the application's adManager for a stub.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.TestSupport;

import ads.AdManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The splash's rules: with no network it leaves for MainActivity on the second tick, with ads from the sixth; a second launcher copy closes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * This is the shared Robolectric application, whose package manager supplies the launch
     * intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<SplashActivity> launcher() {
        // The splash is built from the package's real launch intent, as a home-screen launch would
        // build it, not from an empty intent.
        return Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void offlineItOpensMainWithoutWaitingForAnAd() throws Exception {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long begin = System.currentTimeMillis();
        SplashActivity splash = launcher().setup().get();
        Intent next = TestSupport.awaitStartedActivity(app, 8000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The 4 s bound sits below the roughly 5 s an ad wait would take, so the test fails if the
        // splash waited for one.
        assertTrue("the ad wait (about 5 s) is skipped", System.currentTimeMillis() - begin < 4000);
        // Handing over does not finish the splash at once; only after a further 2 s of idling must
        // it be finishing.
        assertFalse(splash.isFinishing());
        TestSupport.idleFor(2000);
        assertTrue("the splash closes 2 s after handing over", splash.isFinishing());
    }

    /** Ads enabled and a network (the stand-ins' defaults): no ad loads, so the splash hands over from the sixth tick on. */
    @Test
    public void withAdsAMainThreadBusyAcrossTheSixthAndSeventhTicksStillOpensMain() throws Exception {
        SplashActivity splash = launcher().setup().get();
        // The test waits for tick 5 so that the busy stretch below spans ticks 6 and 7.
        assertTrue(TestSupport.waitFor(() -> ticks(splash) == 5, 8000));
        // the main thread runs nothing while the timer counts the sixth and seventh ticks
        long end = System.currentTimeMillis() + 8000;
        while (ticks(splash) < 7 && System.currentTimeMillis() < end) Thread.sleep(20);
        // Once the looper runs again, the splash must still hand over, even though ticks 6 and 7
        // passed while the main thread ran nothing.
        Intent next = TestSupport.awaitStartedActivity(app, 3000);
        assertNotNull("the splash started no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAdsAnAdLoadedBeforeTheSixthTickStillOpensMainAfterIt() throws Exception {
        // The application's private adManager is replaced with an AdManager that always reports a
        // loaded ad, so the splash sees a ready ad from the start.
        ReflectionHelpers.setField(CrazyMagicApplication.getInstance(), "adManager", new AdManager() {
            @Override
            public boolean isAdLoaded() {
                return true;
            }
        });
        launcher().setup();
        Intent next = TestSupport.awaitStartedActivity(app, 3000);
        assertNotNull("the splash started no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A missing or inaccessible field fails the test as an AssertionError that carries the cause.
     */
    private static int ticks(SplashActivity splash) {
        try {
            Field count = SplashActivity.class.getDeclaredField("tickCount");
            count.setAccessible(true);
            return count.getInt(splash);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aSecondLauncherCopyClosesAtOnce() throws Exception {
        ActivityController<SplashActivity> controller = launcher();
        // Marking the activity as not the task root before setup makes it a second launcher copy.
        // It must be finishing right after setup and start nothing within 2.5 s.
        shadowOf(controller.get()).setIsTaskRoot(false);
        SplashActivity copy = controller.setup().get();
        assertTrue(copy.isFinishing());
        assertNull(TestSupport.awaitStartedActivity(app, 2500));
    }
}
