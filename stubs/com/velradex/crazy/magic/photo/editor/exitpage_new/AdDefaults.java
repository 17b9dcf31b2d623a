// Stand-in for the exit page's ad loader (it fetched the exit-ads list and icons from the
// publisher's server) and its built-in defaults. No network here: start() reports failure, so the
// exit page shows the six defaults, the six apps that MainActivity's drawer links to.
package com.velradex.crazy.magic.photo.editor.exitpage_new;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import listener.ExitAdListener;

public class AdDefaults {
    public static final String[] appNames = {
            "Birthday Wishes Maker", "Voice Diary", "Diary",
            "Romantic Photo Frames", "Funny Photo Editor", "Funny Voice Changer"};
    public static final String[] playStoreLinks = {
            "market://details?id=com.velradex.birthday.wishes.maker",
            "market://details?id=com.velradex.voicediary",
            "market://details?id=com.velradex.diary",
            "market://details?id=com.app2game.romantic.photo.frames",
            "market://details?id=bestfreelivewallpapers.funny_photo_editor",
            "market://details?id=com.velradex.funny.voice.changer"};

    /** Rewarded-ad events: 1 loaded, 3 reward earned, 4 dismissed. */
    public interface AdEventListener {
        void onAdEvent(int event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reportFailure = this::reportFailure;
    private ExitAdListener listener;

    public AdDefaults(Context context, ExitAdListener listener) {
        this.listener = listener;
    }

    /** Would fetch the list; with no server the load fails (reported on the main thread). */
    public void start() {
        handler.post(reportFailure);
    }

    public void cancel() {
        handler.removeCallbacks(reportFailure);
    }

    public void release() {
        listener = null;
    }

    private void reportFailure() {
        if (listener != null) {
            listener.onFailed();
        }
    }
}
