/*
 * Shows the splash screen, starts ad loading when ads are enabled, and moves to MainActivity once
 * a timer-driven check decides it is time. A java.util.Timer ticks once a second on its own
 * thread, and each tick bumps tickCount and posts checkNavigation to the UI thread. onPause
 * cancels the timer and onResume creates a fresh one, because a cancelled Timer cannot be
 * scheduled again. Setting timer to null marks that navigation has begun, which keeps onResume
 * from restarting it.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.R;

import java.util.Timer;
import java.util.TimerTask;

import utils.NetworkUtils;

public class SplashActivity extends base.BaseActivity {

    ///////////////////////////////////////////////////////////////////////////
    // Member variables
    ///////////////////////////////////////////////////////////////////////////

    private int tickCount = 0;

    private Timer timer = new Timer();
    /**
     * Set in onPause, so onResume only reschedules after a real pause and not on the first resume
     * after onCreate.
     */
    private boolean paused;


    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeatureCompat(0x0001);

        // When the activity is not the task root but was started by a launcher MAIN intent, the
        // app's task is already running. The splash then closes at once, without setting its
        // layout or starting the timer.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_splash);
        // Ad loading starts here so it can run during the splash; preload is called only when the
        // ad manager asks for it.
        if (CrazyMagicApplication.getInstance().getSettings().isAdsEnabled()) {
            CrazyMagicApplication.getInstance().getAdManager().initialize();
            if (CrazyMagicApplication.getInstance().getAdManager().shouldPreload()) {
                CrazyMagicApplication.getInstance().getAdManager().preload();
            }
        }
        try {
            // The first tick runs at once (delay 0), so tickCount is 1 straight away and then
            // rises by one each second.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTimerTick();
                }
            }, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        try {
            paused = true;
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (paused) {
            try {
                // A null timer means navigation has already started
                if (timer != null) {
                    timer = new Timer();
                }
                if (timer != null) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            onTimerTick();
                        }
                    }, 0, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////

    private void checkNavigation() {
        // With ads, the timer keeps polling until an ad has loaded. From the sixth tick on, about five
        // seconds in, it stops and hands navigation to showAdWithCallback.
        if (CrazyMagicApplication.getInstance().getSettings().isAdsEnabled() && NetworkUtils.isConnected(getApplicationContext())) {
            // An ad that loads early ends the wait at once; the timer is cancelled so that no
            // later tick shows it again.
            if (CrazyMagicApplication.getInstance().getAdManager().isAdLoaded()) {
                CrazyMagicApplication.getInstance().getAdManager().showAdWithCallback(() -> goToMainActivity(), 0);
                try {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tickCount >= 6) {

                try {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    CrazyMagicApplication.getInstance().getAdManager().showAdWithCallback(() -> goToMainActivity(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Without ads or network, the second tick is enough: tickCount is 1 at 0 s and 2
                // at about 1 s.
                if (tickCount >= 2) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    goToMainActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void goToMainActivity() {
        try {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            // MainActivity is started first, and this activity finishes two seconds later on the
            // main looper.
            new Handler(Looper.getMainLooper()).postDelayed(() -> finish(), 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onTimerTick() {
        try {
            // Counting happens on the timer thread, while the decision runs on the UI thread
            // because it starts activities and shows ads.
            tickCount++;
            runOnUiThread(() -> checkNavigation());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
