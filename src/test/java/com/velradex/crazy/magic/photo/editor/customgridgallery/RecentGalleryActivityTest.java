/*
 * Drives RecentGalleryActivity, the folder list, under Robolectric against what
 * GalleryRoutes.device() sets up before each test: a Camera folder with two pictures and a Holiday
 * folder with one. Each test opens the screen with the intent MainActivity's gallery methods send,
 * waits for the two folder cells, then works either a folder tap or the camera button. It checks
 * which screen is started, with which request code and extras. Camera tests answer the capture by
 * writing a JPEG through its EXTRA_OUTPUT uri, after which from_btn picks the route. Results
 * handed back cover cancelled and failed crops and the folder screen's download list.
 */
package com.velradex.crazy.magic.photo.editor.customgridgallery;

import static com.velradex.crazy.magic.photo.editor.customgridgallery.GalleryRoutes.fromMain;
import static com.velradex.crazy.magic.photo.editor.customgridgallery.GalleryRoutes.grid;
import static com.velradex.crazy.magic.photo.editor.customgridgallery.GalleryRoutes.started;
import static com.velradex.crazy.magic.photo.editor.customgridgallery.GalleryRoutes.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.activities.AppStorage;
import com.velradex.crazy.magic.photo.editor.activities.CroppingActivity;
import com.velradex.crazy.magic.photo.editor.activities.EchoActivity;
import com.velradex.crazy.magic.photo.editor.activities.EffectsActivity;
import com.velradex.crazy.magic.photo.editor.activities.EraseActivity;
import com.velradex.crazy.magic.photo.editor.activities.PhotoMirrorActivity;
import com.velradex.crazy.magic.photo.editor.activities.ShapeCropImageActivity;
import com.velradex.crazy.magic.photo.editor.croptool.CropImage;
import com.velradex.crazy.magic.photo.editor.croptool.CropImageActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The folders screen, the camera and its routes, and the error paths they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentGalleryActivityTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from a new MediaStore holding three pictures, with storage and camera
        // permissions granted and the camera feature present; a test that needs something else
        // changes it after this call.
        GalleryRoutes.device();
    }

    /**
     * setup() takes the activity through create, start and resume, so the folders have begun
     * loading when this returns; the cells arrive later, which is why every test still waits
     * through grid().
     */
    private static RecentGalleryActivity open(Intent fromMain) {
        return Robolectric.buildActivity(RecentGalleryActivity.class, fromMain).setup().get();
    }

    @Test
    public void foldersShowThumbnailNameAndCountAndATapOpensThatFolder() throws Exception {
        RecentGalleryActivity gallery = open(fromMain("fromEcho"));
        RecyclerView folders = grid(gallery, R.id.lstGallery, 2);
        // Camera holds IMG_1 and IMG_2 and comes first, Holiday holds beach.jpg; the count label
        // is the number followed by PHOTOS, even for a single picture.
        String[][] expected = {{"Camera", "2 PHOTOS"}, {"Holiday", "1 PHOTOS"}};
        for (int i = 0; i < 2; i++) {
            View cell = folders.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) cell.findViewById(R.id.txtFolderName)).getText().toString());
            assertEquals(expected[i][1], ((TextView) cell.findViewById(R.id.txtFolderImages)).getText().toString());
            ImageView thumb = cell.findViewById(R.id.imgGalleryFolderPhoto);
            // Thumbnails are filled in after the cell is bound, so this waits up to 10 s; once a
            // thumbnail is in, the cell's spinner must be gone.
            assertTrue("no thumbnail", TestSupport.waitFor(() -> thumb.getDrawable() != null, 10000));
            assertEquals(View.GONE, cell.findViewById(R.id.spinner_image_view).getVisibility());
        }

        // Tapping the second folder must send its position, 1, as folderLocation and pass from_btn
        // on unchanged, going out for request 90 so the folder screen's answer returns to this
        // screen.
        tap(folders.getChildAt(1).findViewById(R.id.folder_root_layout));
        Intent folder = started(gallery, SelectedFolderImagesActivity.class, 90);
        assertEquals(1, folder.getIntExtra("folderLocation", -1));
        assertEquals("fromEcho", folder.getStringExtra("from_btn"));
        // The folder screen is built from the very intent the gallery sent, so it must list only
        // the Holiday picture.
        SelectedFolderImagesActivity holiday = Robolectric.buildActivity(SelectedFolderImagesActivity.class, folder).setup().get();
        RecyclerView grid = grid(holiday, R.id.grdImages1, 1);
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.imgThumb1);
        assertTrue("no picture", TestSupport.waitFor(() -> thumb.getDrawable() != null, 10000));
    }

    /** Presses and lifts a finger on the camera button (it acts on touch, not on click). */
    private static void pressCamera(RecentGalleryActivity gallery) {
        // Both events land at (10, 10) inside the button, the lift 50 ms after the press, with
        // times taken from uptimeMillis as real input carries them.
        View camera = gallery.findViewById(R.id.camera);
        long now = SystemClock.uptimeMillis();
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Taps the camera button and returns the capture intent sent for request 44. */
    private static Intent touchCamera(RecentGalleryActivity gallery) {
        pressCamera(gallery);
        // The capture must go out for request 44; clearing the record afterwards keeps this
        // capture from being seen by a later started() call.
        ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        assertNotNull("no capture intent", capture);
        assertEquals(44, capture.requestCode);
        shadowOf(gallery).clearNextStartedActivities();
        return capture.intent;
    }

    /** The camera app's part: writes a 400 x 300 picture through the EXTRA_OUTPUT uri and answers RESULT_OK. */
    private static File capture(RecentGalleryActivity gallery) throws Exception {
        Intent intent = touchCamera(gallery);
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri is a FileProvider content uri, so the picture is written through the content
        // resolver as a camera app would, and the bytes land in the file the gallery reads next.
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            TestSupport.picture(400, 300, Color.GREEN, Color.RED).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // With EXTRA_OUTPUT given, the answer carries no data, so the gallery has to find the
        // picture by the uri it sent; the 100 ms idle lets its handling run before the folder is
        // listed.
        shadowOf(gallery).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idleFor(100);
        // Exactly one file may sit in .camera after each capture, even when a test captures
        // several times in a row; that file is the one the next screen must receive.
        File[] shots = new File(AppStorage.getStorageDir(gallery), "CrazyMagicPhotoEditor/.camera").listFiles();
        assertEquals("the camera folder holds the latest capture only", 1, shots.length);
        return shots[0];
    }

    @Test
    public void cameraSendsACaptureIntoTheCameraFolderAndMotionOpensErase() throws Exception {
        RecentGalleryActivity gallery = open(fromMain("fromMotion"));
        grid(gallery, R.id.lstGallery, 2);
        Intent intent = touchCamera(gallery);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(gallery.getString(R.string.provider), output.getAuthority());
        // The file name must be IMG followed by exactly fourteen digits and .jpg, inside the app's
        // .camera folder.
        assertTrue(output.getPath(), output.getPath().matches(".*/CrazyMagicPhotoEditor/\\.camera/IMG\\d{14}\\.jpg"));

        // A capture cancelled before any picture exists must start nothing; the same gallery then
        // takes a real capture.
        shadowOf(gallery).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled capture opens nothing", shadowOf(gallery).getNextStartedActivity());

        File shot = capture(gallery);
        // This route opens Erase for request 123, whereas a pick inside a folder opens Erase
        // without a request code.
        Intent erase = started(gallery, EraseActivity.class, 123);
        assertEquals(shot.getAbsolutePath(), erase.getStringExtra("ImageForMotionView"));
    }

    @Test
    public void cameraPictureGoesThroughTheCroptoolToEffects() throws Exception {
        RecentGalleryActivity gallery = open(fromMain("fromEffects"));
        grid(gallery, R.id.lstGallery, 2);
        File shot = capture(gallery);
        // The croptool is not checked for at once: the test waits up to 10 s for it to be started,
        // and the progress bar shown meanwhile must be hidden again afterwards.
        assertTrue("the croptool was not started", TestSupport.waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null, 10000));
        Intent crop = started(gallery, CropImageActivity.class, 203);
        assertEquals(shot.getAbsolutePath(), crop.getData().getPath());
        assertEquals(View.GONE, gallery.findViewById(R.id.progressBar).getVisibility());

        // cropDone runs the croptool on the same intent and taps Done without moving the window,
        // so the 400 x 300 shot comes back as 320 x 240, four fifths of each side. No
        // EffectPosition was sent in this test, and Effects must receive 0.
        shadowOf(gallery).receiveResult(crop, Activity.RESULT_OK, GalleryRoutes.cropDone(crop));
        Intent effects = started(gallery, EffectsActivity.class, -1);
        Bitmap cropped = BitmapFactory.decodeFile(effects.getStringExtra("CROPPED_IMAGE_PATH"));
        assertEquals(320, cropped.getWidth());
        assertEquals(240, cropped.getHeight());
        assertEquals(0, effects.getIntExtra("EffectPosition", -1));
    }

    @Test
    public void cameraPictureForEchoOffersHandShapeAndAiCut() throws Exception {
        RecentGalleryActivity gallery = open(fromMain("fromEcho"));
        grid(gallery, R.id.lstGallery, 2);
        // Each row is a dialog button, the screen it must open and its request code; only the hand
        // crop expects an answer (6), while the shape crop and AI cut are started without one.
        Object[][] choices = {{R.id.handCrop_btn, CroppingActivity.class, 6}, {R.id.shapeCrop_btn, ShapeCropImageActivity.class, -1},
                {R.id.AICut_btn, EchoActivity.class, -1}};
        for (Object[] choice : choices) {
            // Every choice closes the dialog, so each gets a new capture; capture() also checks
            // that the earlier shot was replaced.
            File shot = capture(gallery);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            tap(dialog.findViewById((Integer) choice[0]));
            Intent next = started(gallery, (Class<?>) choice[1], (Integer) choice[2]);
            assertEquals(shot.getAbsolutePath(), next.getStringExtra("imageForHandCrop"));
            assertFalse(dialog.isShowing());
            // The hand crop's answer must lead on to Echo, here without a request code, whereas a
            // folder pick uses 116 for that step.
            if (choice[1] == CroppingActivity.class) GalleryRoutes.handCropGoesToEcho(gallery, next, -1);
        }
    }

    @Test
    public void cameraPictureForMirrorAndForTheFrontPageFrames() throws Exception {
        // fromMirror sends the shot straight to PhotoMirrorActivity with a positive MAX_SIZE cap.
        RecentGalleryActivity mirror = open(fromMain("fromMirror"));
        grid(mirror, R.id.lstGallery, 2);
        File shot = capture(mirror);
        Intent photoMirror = started(mirror, PhotoMirrorActivity.class, -1);
        assertEquals(shot.getAbsolutePath(), photoMirror.getStringExtra("selectedImagePath"));
        assertTrue(photoMirror.getIntExtra("MAX_SIZE", 0) > 0);

        // A new gallery per position: with from_frontPageEcho_eco, positions below 14 go to Echo
        // as EchoPosition and 14 goes to the shape crop as shapePosition, so 13 and 14 sit on
        // either side of the split; BackgroundPath travels in both.
        for (int position : new int[]{13, 14}) {
            RecentGalleryActivity frames = open(fromMain("from_frontPageEcho_eco", "EffectPosition", position, "BackgroundPath", "/bg.png",
                    "fromMainPage", true));
            grid(frames, R.id.lstGallery, 2);
            shot = capture(frames);
            Intent next = started(frames, position < 14 ? EchoActivity.class : ShapeCropImageActivity.class, -1);
            assertEquals(shot.getAbsolutePath(), next.getStringExtra("imageForHandCrop"));
            assertEquals(position, next.getIntExtra(position < 14 ? "EchoPosition" : "shapePosition", -1));
            assertEquals("/bg.png", next.getStringExtra("BackgroundPath"));
        }
    }

    @Test
    public void cancelledCaptureForTheFrontPageFramesOpensNothing() throws Exception {
        RecentGalleryActivity frames = open(fromMain("from_frontPageEcho_eco", "EffectPosition", 6, "fromMainPage", true));
        grid(frames, R.id.lstGallery, 2);
        // The capture intent is answered cancelled at once, and the front-page route must then
        // open neither Echo nor the shape crop.
        shadowOf(frames).receiveResult(touchCamera(frames), Activity.RESULT_CANCELED, null);
        assertNull("a cancelled capture opens nothing", shadowOf(frames).getNextStartedActivity());
    }

    @Test
    public void cameraNeedsItsPermissionAndACamera() throws Exception {
        // Denied before the screen opens, so the first press must ask for the permission rather
        // than start the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        RecentGalleryActivity gallery = open(fromMain("fromMotion"));
        grid(gallery, R.id.lstGallery, 2);
        pressCamera(gallery);
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Robolectric records a permission request as a started activity with this action, so
        // finding it as the first start proves no capture went out.
        assertEquals("the permission is asked, no capture yet", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(gallery).getNextStartedActivity().getAction());

        // The grant is made on the application before the callback, so any permission check the
        // activity makes agrees with the granted result it is handed; the capture must then go out
        // for 44.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(44, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        shadowOf(gallery).clearNextStartedActivities();
        // With the permission held but no camera feature, a press must show the toast and start
        // nothing.
        shadowOf(gallery.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        pressCamera(gallery);
        assertEquals("Unable to access camera", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivityForResult());
    }

    @Test
    public void backingOutOfCropsAndFailedCropsOpenNothing() throws Exception {
        RecentGalleryActivity gallery = open(fromMain("fromEcho"));
        grid(gallery, R.id.lstGallery, 2);
        // Request 6 is the hand crop and the croptool code is the crop on the way to effects; a
        // cancelled answer to either must leave the gallery open with nothing started.
        gallery.onActivityResult(6, Activity.RESULT_CANCELED, null);
        gallery.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(gallery.isFinishing());

        // Plain text under a .jpg name: the croptool fails to load it during setup and finishes
        // with its error code, and that result handed to the gallery must give a toast naming the
        // IOException and open nothing.
        File notAPicture = new File(gallery.getCacheDir(), "note.jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        CropImageActivity tool = Robolectric.buildActivity(CropImageActivity.class, new Intent().setData(Uri.fromFile(notAPicture)))
                .setup().get();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(tool).getResultCode());
        gallery.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: java.io.IOException"));
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void theFolderScreensResultGoesBackToMain() throws Exception {
        RecentGalleryActivity gallery = open(fromMain("from_frontPageEcho_eco", "EffectPosition", 6, "fromMainPage", true));
        tap(grid(gallery, R.id.lstGallery, 2).getChildAt(0).findViewById(R.id.folder_root_layout));
        Intent folder = started(gallery, SelectedFolderImagesActivity.class, 90);
        // The entry is only passed along and compared, never opened or read by the gallery.
        ArrayList<String> downloads = new ArrayList<>(Arrays.asList("http://localhost:8765/crazy/backgrounds/remote_bg_2.jpg@/x/remote_bg_2.jpg"));
        // The folder screen answers request 90; the gallery must return the same download_list as
        // its own RESULT_OK and finish, so the list reaches the main page.
        shadowOf(gallery).receiveResult(folder, Activity.RESULT_OK, new Intent().putStringArrayListExtra("download_list", downloads));
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(downloads, shadowOf(gallery).getResultIntent().getStringArrayListExtra("download_list"));
        assertTrue(gallery.isFinishing());
    }
}
