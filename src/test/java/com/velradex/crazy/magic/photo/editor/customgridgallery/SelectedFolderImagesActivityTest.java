/*
 * Checks what happens after pickNewest opens the gallery with a given from_btn, taps the Camera
 * folder and then its first cell, the newest picture. Each test reads which screen that pick
 * started, with its request code and extras, and some answer it through receiveResult to follow
 * the route onward or back. The file from setUp is what every route must carry.
 */
package com.velradex.crazy.magic.photo.editor.customgridgallery;

import static com.velradex.crazy.magic.photo.editor.customgridgallery.GalleryRoutes.fromMain;
import static com.velradex.crazy.magic.photo.editor.customgridgallery.GalleryRoutes.pickNewest;
import static com.velradex.crazy.magic.photo.editor.customgridgallery.GalleryRoutes.started;
import static com.velradex.crazy.magic.photo.editor.customgridgallery.GalleryRoutes.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.CroppingActivity;
import com.velradex.crazy.magic.photo.editor.activities.EchoActivity;
import com.velradex.crazy.magic.photo.editor.activities.EffectsActivity;
import com.velradex.crazy.magic.photo.editor.activities.EraseActivity;
import com.velradex.crazy.magic.photo.editor.activities.PhotoMirrorActivity;
import com.velradex.crazy.magic.photo.editor.activities.ShapeCropImageActivity;
import com.velradex.crazy.magic.photo.editor.croptool.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sizing.MaxSizeUtils;

/** A picture picked in a folder takes the route its from_btn names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectedFolderImagesActivityTest {
    /**
     * IMG_2.jpg, inserted with DATE_TAKEN 300 against IMG_1's 200; pickNewest taps cell 0 of the
     * Camera folder, so the folder screen must list this picture first.
     */
    private File newest;

    @Before
    public void setUp() throws Exception {
        newest = GalleryRoutes.device()[0];
    }

    @Test
    public void effectsPickGoesThroughTheCroptoolToEffects() throws Exception {
        // This from_btn also goes through the croptool, and EffectPosition 10 must survive the
        // crop round trip.
        SelectedFolderImagesActivity pictures = pickNewest(fromMain("from_frontImage_effect", "EffectPosition", 10, "fromMainPage", true));
        Intent crop = started(pictures, CropImageActivity.class, 203);
        assertEquals(newest.getAbsolutePath(), crop.getData().getPath());

        shadowOf(pictures).receiveResult(crop, Activity.RESULT_OK, GalleryRoutes.cropDone(crop));
        Intent effects = started(pictures, EffectsActivity.class, -1);
        assertEquals(10, effects.getIntExtra("EffectPosition", -1));
        // Decoding bounds only reads the size: 320 x 240, four fifths of the 400 x 300 picture, as
        // Done returns it with the window left where it started.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(effects.getStringExtra("CROPPED_IMAGE_PATH"), size);
        assertEquals(320, size.outWidth);
        assertEquals(240, size.outHeight);
    }

    @Test
    public void cancellingTheCroptoolStaysInTheGallery() throws Exception {
        SelectedFolderImagesActivity pictures = pickNewest(fromMain("fromEffects"));
        Intent crop = started(pictures, CropImageActivity.class, 203);
        // A cancelled croptool must neither start a screen nor close the folder screen, so the
        // user can pick again.
        shadowOf(pictures).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(pictures).getNextStartedActivity());
        assertFalse(pictures.isFinishing());
    }

    @Test
    public void echoPickOffersHandShapeAndAiCut() throws Exception {
        SelectedFolderImagesActivity pictures = pickNewest(fromMain("fromEcho"));
        // Here the choice is an overlay on the screen rather than a dialog; the shape crop and AI
        // cut go out for 116, as does Echo after a hand crop.
        Object[][] choices = {{R.id.handCrop_btn, CroppingActivity.class, 6}, {R.id.shapeCrop_btn, ShapeCropImageActivity.class, 116},
                {R.id.AICut_btn, EchoActivity.class, 116}};
        for (Object[] choice : choices) {
            View overlay = pictures.findViewById(R.id.hsCrop_root_layout);
            assertEquals(View.VISIBLE, overlay.getVisibility());
            tap(pictures.findViewById((Integer) choice[0]));
            Intent next = started(pictures, (Class<?>) choice[1], (Integer) choice[2]);
            assertEquals(newest.getAbsolutePath(), next.getStringExtra("imageForHandCrop"));
            assertEquals(View.GONE, overlay.getVisibility());
            if (choice[1] == CroppingActivity.class) GalleryRoutes.handCropGoesToEcho(pictures, next, 116);
            // Choosing hides the overlay, so the picture is tapped again to show it for the next
            // choice; after the loop it is showing once more.
            tap(((RecyclerView) pictures.findViewById(R.id.grdImages1)).getChildAt(0).findViewById(R.id.root_frame));
        }
        pictures.onBackPressed();
        assertEquals(View.GONE, pictures.findViewById(R.id.hsCrop_root_layout).getVisibility());
        assertFalse("back first hides the choice", pictures.isFinishing());
    }

    @Test
    public void motionPickOpensErase() throws Exception {
        // From a folder, Erase opens without a request code, unlike the 123 the camera route uses.
        Intent erase = started(pickNewest(fromMain("fromMotion")), EraseActivity.class, -1);
        assertEquals(newest.getAbsolutePath(), erase.getStringExtra("ImageForMotionView"));
    }

    @Test
    public void mirrorPickOpensMirrorWithTheSizeCap() throws Exception {
        Intent mirror = started(pickNewest(fromMain("fromMirror")), PhotoMirrorActivity.class, -1);
        assertEquals(newest.getAbsolutePath(), mirror.getStringExtra("selectedImagePath"));
        // The expected cap comes from MaxSizeUtils with these arguments; the positive check keeps
        // a zero cap from passing the equality unnoticed.
        int cap = MaxSizeUtils.getMaxSize(RuntimeEnvironment.getApplication(), 1, 1500f);
        assertTrue(cap > 0);
        assertEquals(cap, mirror.getIntExtra("MAX_SIZE", -1));
    }

    @Test
    public void frontPageEchoOpensEchoBelow14AndShapeCropFrom14() throws Exception {
        // Position 13 goes to Echo and 14 to the shape crop, both for 116; Echo also receives
        // fromMainPage as isFromMainPage.
        Intent echo = started(pickNewest(fromMain("from_frontPageEcho_eco", "EffectPosition", 13, "BackgroundPath", "/frames/bg.png",
                "fromMainPage", true)), EchoActivity.class, 116);
        assertEquals(13, echo.getIntExtra("EchoPosition", -1));
        assertEquals("/frames/bg.png", echo.getStringExtra("BackgroundPath"));
        assertTrue(echo.getBooleanExtra("isFromMainPage", false));
        assertEquals(newest.getAbsolutePath(), echo.getStringExtra("imageForHandCrop"));

        Intent shape = started(pickNewest(fromMain("from_frontPageEcho_eco", "EffectPosition", 14, "BackgroundPath", "/frames/bg.png",
                "fromMainPage", true)), ShapeCropImageActivity.class, 116);
        assertEquals(14, shape.getIntExtra("shapePosition", -1));
        assertEquals("/frames/bg.png", shape.getStringExtra("BackgroundPath"));
    }

    @Test
    public void framesDownloadedInEchoTravelBackTowardsMainAfterAShapeOrHandCrop() throws Exception {
        // Two separate pick screens, one per route, so each gets its own answer and back press.
        SelectedFolderImagesActivity[] screens = {pickNewest(fromMain("fromEcho")), pickNewest(fromMain("fromEcho"))};
        // The shape crop passes on Echo's list as its own result; after a hand crop Echo answers this screen itself.
        tap(screens[0].findViewById(R.id.shapeCrop_btn));
        Intent shapeCrop = started(screens[0], ShapeCropImageActivity.class, 116);
        tap(screens[1].findViewById(R.id.handCrop_btn));
        Intent[] answering = {shapeCrop, GalleryRoutes.handCropGoesToEcho(screens[1], started(screens[1], CroppingActivity.class, 6), 116)};
        ArrayList<String> downloads = new ArrayList<>(Arrays.asList("http://localhost:8765/crazy/backgrounds/remote_bg_1.jpg@/x/remote_bg_1.jpg"));
        for (int i = 0; i < screens.length; i++) {
            // Each screen gets download_list from whichever screen answers it; on back it must
            // return the same list with RESULT_OK and finish, so the folders screen can pass it
            // on.
            shadowOf(screens[i]).receiveResult(answering[i], Activity.RESULT_OK, new Intent().putStringArrayListExtra("download_list", downloads));
            screens[i].onBackPressed();
            assertEquals(Activity.RESULT_OK, shadowOf(screens[i]).getResultCode());
            assertEquals(downloads, shadowOf(screens[i]).getResultIntent().getStringArrayListExtra("download_list"));
            assertTrue(screens[i].isFinishing());
        }
    }
}
