package com.velradex.crazy.magic.photo.editor.customgridgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.activities.EchoActivity;
import com.velradex.crazy.magic.photo.editor.croptool.CropImageActivity;

import java.io.File;

import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device the gallery tests run on: the MediaStore stand-in holding pictures made by the test, the
 * permissions the user granted, and the way from MainActivity's gallery intent to a picked picture.
 */
public final class GalleryRoutes {
    private GalleryRoutes() {
    }

    /** Registers the MediaStore, grants storage and camera, and puts two Camera pictures and one Holiday picture in. */
    public static File[] device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Every test gets new storage folders: forget an earlier test's FileProvider roots and install it again.
        TestSupport.forgetFileProviderRoots();
        Robolectric.buildContentProvider(FileProvider.class)
                .create(app.getPackageManager().resolveContentProvider(app.getString(R.string.provider), PackageManager.GET_META_DATA));
        return new File[]{addPicture("DCIM/Camera/IMG_2.jpg", 300), addPicture("DCIM/Camera/IMG_1.jpg", 200),
                addPicture("Pictures/Holiday/beach.jpg", 100)};
    }

    /** A 400 x 300 picture written to the shared storage and inserted into the MediaStore. */
    static File addPicture(String path, long dateTaken) throws Exception {
        File file = TestSupport.pictureFile(new File(Environment.getExternalStorageDirectory(), path), 400, 300);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return file;
    }

    /** The intent MainActivity's open...Gallery methods send: from_btn plus the pairs given (EffectPosition, BackgroundPath, fromMainPage). */
    public static Intent fromMain(String fromBtn, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentGalleryActivity.class).putExtra("from_btn", fromBtn);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return intent;
    }

    /** Waits until the activity's grid shows the given number of cells and returns it. */
    static RecyclerView grid(Activity activity, int id, int cells) throws Exception {
        RecyclerView grid = activity.findViewById(id);
        assertTrue("the grid never showed " + cells + " cells", TestSupport.waitFor(() -> grid.getAdapter() != null
                && grid.getAdapter().getItemCount() == cells && grid.getChildCount() == cells, 10000));
        return grid;
    }

    /**
     * The screen the activity started last: its class, and its request code (-1: started without a result). Forgets
     * every start so far, so the next call sees only newer ones.
     */
    public static Intent started(Activity activity, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " was not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(requestCode, forResult != null && forResult.intent == intent ? forResult.requestCode : -1);
        shadowOf(activity).clearNextStartedActivities();
        return intent;
    }

    /** Taps a view whose click acts 100 ms later (grid cells) or after the bounce animation (buttons). */
    public static void tap(View view) {
        view.performClick();
        TestSupport.idleFor(1500);
    }

    /** Opens the gallery as MainActivity does, taps the Camera folder and then its newest picture; returns the folder screen. */
    public static SelectedFolderImagesActivity pickNewest(Intent fromMain) throws Exception {
        RecentGalleryActivity gallery = Robolectric.buildActivity(RecentGalleryActivity.class, fromMain).setup().get();
        tap(grid(gallery, R.id.lstGallery, 2).getChildAt(0).findViewById(R.id.folder_root_layout));
        Intent folder = started(gallery, SelectedFolderImagesActivity.class, 90);
        SelectedFolderImagesActivity pictures = Robolectric.buildActivity(SelectedFolderImagesActivity.class, folder).setup().get();
        tap(grid(pictures, R.id.grdImages1, 2).getChildAt(0).findViewById(R.id.root_frame));
        return pictures;
    }

    /** Runs the croptool on the intent a screen started for 203 and taps Done; returns its result data (RESULT_OK). */
    public static Intent cropDone(Intent cropIntent) {
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.crop_image_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /** Answers the hand crop the gallery started with a cut-out PNG, checks that Echo is opened on it and returns Echo's intent. */
    public static Intent handCropGoesToEcho(Activity gallery, Intent handCrop, int echoRequest) {
        shadowOf(gallery).receiveResult(handCrop, Activity.RESULT_OK, new Intent().putExtra("HAND_CROPPED_IMAGE_PATH", "/cut.png"));
        Intent echo = started(gallery, EchoActivity.class, echoRequest);
        assertEquals("/cut.png", echo.getStringExtra("HAND_CROPPED_IMAGE_PATH"));
        return echo;
    }
}
