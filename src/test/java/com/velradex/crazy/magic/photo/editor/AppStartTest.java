package com.velradex.crazy.magic.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.activities.MainActivity;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as Android would launch it (the host). It grants the runtime permissions as a user would,
 * registers the MediaStore stand-in, starts the MAIN/LAUNCHER activity named by the manifest, lets the splash hand
 * over to MainActivity and writes a PNG of each screen it reached under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherHandsOverToMainScreenWithItsGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.CAMERA);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.shot(splash, "splash");

        Intent next = TestSupport.awaitStartedActivity(app, 10000);
        assertNotNull("the splash started no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.shot(main, "main");
        assertTrue(((TextView) main.findViewById(R.id.main_title)).getText().toString().contains("Magic Photo Editor"));
        RecyclerView grid = main.findViewById(R.id.all_frame_recycle);
        assertTrue(grid.getAdapter().getItemCount() > 6);
        assertTrue(grid.getChildCount() > 0);
    }
}
