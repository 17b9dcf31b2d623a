package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velradex.crazy.magic.photo.editor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash's rules: with no network it leaves for MainActivity on the second tick; a second launcher copy closes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private ActivityController<SplashActivity> launcher() {
        return Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void offlineItOpensMainWithoutWaitingForAnAd() throws Exception {
        long begin = System.currentTimeMillis();
        SplashActivity splash = launcher().setup().get();
        Intent next = TestSupport.awaitStartedActivity(app, 8000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the ad wait (about 5 s) is skipped", System.currentTimeMillis() - begin < 4000);
        assertFalse(splash.isFinishing());
        TestSupport.idleFor(2000);
        assertTrue("the splash closes 2 s after handing over", splash.isFinishing());
    }

    @Test
    public void aSecondLauncherCopyClosesAtOnce() throws Exception {
        ActivityController<SplashActivity> controller = launcher();
        shadowOf(controller.get()).setIsTaskRoot(false);
        SplashActivity copy = controller.setup().get();
        assertTrue(copy.isFinishing());
        assertNull(TestSupport.awaitStartedActivity(app, 2500));
    }
}
