/*
 * Shows device photos grouped by folder in a two-column grid and lets the user take a new photo.
 * Either choice is routed to an editing screen according to the from_btn extra this screen was
 * opened with. A background AsyncTask groups MediaStore rows into ImageFolder entries. Tapping a
 * folder opens SelectedFolderImagesActivity, and its result is relayed back to this screen's
 * caller. The camera button writes each capture to a single file in a hidden folder.
 * onActivityResult then sends that capture to cropping, erasing, mirroring, echo or shape screens,
 * or to the crop dialog whose buttons are handled by the three animation listeners;
 * cameraImageFile and cropDialog are shared with those listeners.
 */
package com.velradex.crazy.magic.photo.editor.customgridgallery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.AppStorage;
import com.velradex.crazy.magic.photo.editor.activities.EchoActivity;
import com.velradex.crazy.magic.photo.editor.activities.EffectsActivity;
import com.velradex.crazy.magic.photo.editor.activities.EraseActivity;
import com.velradex.crazy.magic.photo.editor.activities.PhotoMirrorActivity;
import com.velradex.crazy.magic.photo.editor.activities.ShapeCropImageActivity;
import com.velradex.crazy.magic.photo.editor.croptool.CropImage;
import com.velradex.crazy.magic.photo.editor.croptool.CropImageView;
import com.velradex.crazy.magic.photo.editor.MediaScanner;
import com.velradex.crazy.magic.photo.editor.PermissionHelper;

import files.ImageUtils;

import base.BaseActivity;
import app.stickers.BitmapLoader;
import sizing.MaxSizeUtils;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import app.stickers.Selector;
import helpers.DateFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class RecentGalleryActivity extends BaseActivity {

    private RecyclerView galleryList;
    private FolderGridAdapter adapter;
    /**
     * Target of the current capture. It is set on each camera-button release, restored from saved
     * state after recreation, and rewritten in place as JPEG before cropping. The animation
     * listeners read it directly, so it must be set before any crop-dialog button is pressed.
     */
    File cameraImageFile;
    /**
     * Index received from the caller. It is forwarded to the folder screen and to EffectsActivity
     * after cropping, and it also picks the target screen for from_frontPageEcho_eco captures.
     */
    int effectPosition;
    /**
     * Package-private so the animation listeners can dismiss it. It is built once in
     * setupHandCropDialog and shown only for fromEcho captures.
     */
    Dialog cropDialog;
    /**
     * Replaced by the list returned from the folder screen and passed on unchanged in this
     * activity's own result.
     */
    ArrayList<String> downloadList = new ArrayList<>();
    /**
     * Chooses the branch taken for a camera result. It is trimmed before matching, so surrounding
     * spaces do not change the route. A null value makes camera results do nothing.
     */
    private String fromButton;
    private ImageButton cameraButton;
    private Button handCropButton;
    private Button shapeCropButton;
    private Button aiCutButton;
    /**
     * One Animation is shared by all three dialog buttons. Each click swaps its listener, so the
     * most recently clicked button decides what opens when the bounce ends.
     */
    private Animation bounceAnimation;
    private int screenWidth;
    boolean fromMainPage;
    String backgroundPath;
    private ProgressBar progressBar;
    /**
     * Its listener calls prepareMirror; fromMirror captures are fed to it directly.
     */
    private Selector selectedImage;
    File cameraDir;
    /**
     * Holds the decode-and-crop subscription so onDestroy can dispose it and stop a late result
     * from reaching this activity.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Emits one fixed value only to start the chain; decodeImage does not use that value.
     */
    private static Observable<String> createLoadTask() {
        return Observable.just("LoadTask");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.recentgallery);
        try {

            galleryList = findViewById(R.id.lstGallery);
            progressBar = findViewById(R.id.progressBar);
            // The extras are optional. Without them fromButton stays null and effectPosition stays
            // 0, so camera results are ignored and folder taps forward empty routing values.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                fromButton = bundle.getString("from_btn");
                effectPosition = bundle.getInt("EffectPosition");
                fromMainPage = bundle.getBoolean("fromMainPage");
                backgroundPath = bundle.getString("BackgroundPath");
            }
            // Captures always go to this hidden folder. Clearing it on every fresh create means it
            // holds at most the latest capture.
            cameraDir = new File(AppStorage.getStorageDir(getApplicationContext()), "CrazyMagicPhotoEditor/" + ".camera" + "/");
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
            // On recreation the folder is kept and the saved capture path is restored, so a camera
            // result that arrives after the activity was rebuilt still finds its file.
            if (savedInstanceState == null) {
                clearDirectory(cameraDir);
            } else {
                String savedCapture = savedInstanceState.getString("cameraImageFile");
                if (savedCapture != null) {
                    cameraImageFile = new File(savedCapture);
                }
            }
            bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
            // The dialog must exist before any fromEcho capture returns, because that branch only
            // shows it and wires its buttons.
            setupHandCropDialog();
            // Folders load off the main thread; the camera button is wired only once loading
            // finishes in onPostExecute.
            new LoadGalleryTask().execute();

            selectedImage = new Selector(this);
            selectedImage.setListener(new Selector.SelectionListener() {
                @Override
                public void onSelected() {
                    prepareMirror();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraImageFile != null) {
            outState.putString("cameraImageFile", cameraImageFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        // Disposing here cancels a pending decode, so onNext cannot start the cropper on a
        // destroyed activity.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Decodes the captured file and rewrites it as JPEG off the main thread, then opens the
     * cropper on the rewritten file. The spinner is shown when the subscription starts and hidden
     * in onNext or onError. The crop result comes back through the
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE case of onActivityResult.
     */
    private void cropImageInBackground(String path) {
        // The decode and JPEG rewrite run on the io scheduler, and the observer runs on the main
        // thread so it can update the progress bar and start the cropper. If the file is missing,
        // decodeAndSaveImage returns null. RxJava 2 rejects a null from map, so onError hides the
        // spinner and no crop starts.
        compositeDisposable.add(createLoadTask().map(s -> decodeImage(path, s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        try {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNext(String imagePath) {
                        try {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            CropImage.activity(Uri.fromFile(new File(imagePath))).setGuidelines(CropImageView.CropGuidelinesMode.ON).start(RecentGalleryActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Adapter for the map step: only the captured path matters, not the emitted value.
     */
    private String decodeImage(String path, String s) {
        return decodeAndSaveImage(path);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // Only the granted case acts: it launches the camera the same way launchCamera does,
        // writing to cameraImageFile. Denials are ignored without feedback.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(PermissionHelper.PermissionResult result) {

            }

            @Override
            public void onDenied() {

            }

            @Override
            public void onPermanentlyDenied() {

            }

            @Override
            public void onGranted() {
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // The output Uri is built through the FileProvider on API 23 and above,
                        // and as a file Uri below that. If building it throws, the capture intent
                        // is still sent, without an output target.
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                                ? FileProvider.getUriForFile(getApplicationContext(), getString(R.string.provider), cameraImageFile)
                                : Uri.fromFile(cameraImageFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Request code 44 sends the capture to the fromButton dispatch in
                    // onActivityResult.
                    startActivityForResult(imageCaptureIntent, 44);
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to access camera...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shown when grouping a MediaStore row hits an index error during loadFolders.
     */
    private void showLoadError() {
        Toast.makeText(getApplicationContext(), "Error in loading", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadGalleryTask extends AsyncTask<Void, Void, ArrayList<ImageFolder>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<ImageFolder> doInBackground(Void... voids) {
            return loadFolders();
        }

        @Override
        protected void onPostExecute(ArrayList<ImageFolder> tmpFolderListParam) {
            super.onPostExecute(tmpFolderListParam);
            try {
                progressBar.setVisibility(View.GONE);
                // The camera button is wired here, after loading, so it stays inactive while the
                // grid is being built.
                setupCameraButton();
                galleryList.setHasFixedSize(true);
                GridLayoutManager grid = new GridLayoutManager(getApplicationContext(), 2);
                galleryList.setLayoutManager(grid);
                adapter = new FolderGridAdapter(RecentGalleryActivity.this, tmpFolderListParam);
                galleryList.setAdapter(adapter);

                // The adapter position is forwarded as "folderLocation". The other extras pass
                // on what this screen received, so the folder screen can route the same way.
                adapter.setOnFolderClickListener(this::openGalleryFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Forwards this screen's routing extras, plus the int extra gallery (defaulting to 0), to
         * the folder screen. Request code 90 makes that screen's result pass back through
         * onActivityResult to this screen's caller.
         */
        private void openGalleryFolder(int position) {
            try {
                int gallery = getIntent().getIntExtra("gallery", 0);
                Intent intent;
                intent = new Intent(getApplicationContext(), SelectedFolderImagesActivity.class);
                intent.putExtra("folderLocation", position);
                intent.putExtra("gallery", gallery);
                intent.putExtra("from_btn", fromButton);
                intent.putExtra("EffectPosition", effectPosition);
                intent.putExtra("BackgroundPath", backgroundPath);
                intent.putExtra("fromMainPage", fromMainPage);
                startActivityForResult(intent, 90);
            } catch (ActivityNotFoundException e) {
                try {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupCameraButton() {
        try {
            cameraButton = findViewById(R.id.camera);
            // A touch listener is used instead of a click listener, so the icon can be tinted
            // while pressed and the capture can begin on release.
            cameraButton.setOnTouchListener(this::onCameraTouch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every action so this listener receives the whole gesture; if ACTION_DOWN
     * were not consumed, no ACTION_UP would arrive.
     */
    private boolean onCameraTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                cameraButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The same hidden folder used in onCreate is rebuilt and emptied, so only the
                // newest capture file exists.
                File cameraDir = new File(AppStorage.getStorageDir(getApplicationContext()), "CrazyMagicPhotoEditor" + "/.camera/");
                if (!cameraDir.exists()) {
                    cameraDir.mkdirs();
                }
                clearDirectory(cameraDir);
                // The name is IMG, then a year-to-second timestamp formatted with the device
                // locale, then .jpg, so each release makes a new path.
                cameraImageFile = new File(cameraDir,
                        "IMG" + DateFormatter.format(new Date(), "yyyyMMddHHmmss", getCurrentLocale(getApplicationContext())) + ".jpg");
                // launchCamera is passed to the camera permission check as its callback. A grant
                // that arrives from the system dialog is handled by the separate launch in
                // onRequestPermissionsResult.
                PermissionHelper.checkCameraPermission(this, this::launchCamera);
            }
            // falls through to clear the pressed tint
            case MotionEvent.ACTION_CANCEL:
                cameraButton.getDrawable().clearColorFilter();
                cameraButton.invalidate();
        }
        return true;
    }

    private Locale getCurrentLocale(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        Configuration config = context.getResources().getConfiguration();
        // From API 24 on, the locale list replaces the deprecated locale field.
        if (sdkVersion >= Build.VERSION_CODES.N) {
            // The first entry of the list is the primary locale.
            return config.getLocales().get(0);
        } else {
            return config.locale;
        }
    }

    /**
     * Requires cameraImageFile to be set already, which onCameraTouch does before the permission
     * check.
     */
    private void launchCamera() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // Uses the same output-Uri rule as the granted branch of
                // onRequestPermissionsResult.
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                        ? FileProvider.getUriForFile(getApplicationContext(), getString(R.string.provider), cameraImageFile)
                        : Uri.fromFile(cameraImageFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivityForResult(imageCaptureIntent, 44);

        } else {
            Toast.makeText(getApplicationContext(), "Unable to access camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the crop dialog once, with a transparent, title-less window, and caches its three
     * buttons. Their click listeners are attached later, in the fromEcho branch of
     * onActivityResult.
     */
    private void setupHandCropDialog() {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            cropDialog = new Dialog(this, R.style.full_screen_dialog);
            cropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final View hand_shape_crop_layout =
                    getLayoutInflater().inflate(R.layout.hand_shape_crop_layout, null);
            cropDialog.setContentView(hand_shape_crop_layout);
            Objects.requireNonNull(cropDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            handCropButton = cropDialog.findViewById(R.id.handCrop_btn);
            shapeCropButton = cropDialog.findViewById(R.id.shapeCrop_btn);
            aiCutButton = cropDialog.findViewById(R.id.AICut_btn);
            LinearLayout root_layout = cropDialog.findViewById(R.id.hsCrop_root_layout);
            // The root layout is forced to the display's full pixel size, for example 1080 by
            // 2340, so the content fills the screen despite the transparent window.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
            root_layout.setLayoutParams(params);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A folder-screen success is relayed as this activity's own result, and the screen
        // finishes. Code 90 then matches no case in the switch below.
        if (resultCode == RESULT_OK && requestCode == 90) {
            String imgPath = data.getStringExtra("ImageForMotionView");
            downloadList = data.getStringArrayListExtra("download_list");
            Intent intent = new Intent();
            intent.putExtra("ImageForMotionView", imgPath);
            intent.putStringArrayListExtra("download_list", downloadList);
            setResult(RESULT_OK, intent);
            finish();
        }

        switch (requestCode) {
            // Result of EraseActivity, started from the fromMotion branch; its cropped path is
            // handed to EffectsActivity.
            case 123:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(getApplicationContext(), EffectsActivity.class);
                    Bundle bundle = data.getExtras();
                    Objects.requireNonNull(bundle);
                    intent.putExtra("CROPPED_IMAGE_PATH", bundle.getString("CROPPED_IMAGE_PATH"));
                    startActivity(intent);
                }
                break;
            // Result of CroppingActivity, started by CroppingAnimationListener; the hand-cropped
            // path goes to EchoActivity.
            case 6: {
                if (resultCode != RESULT_OK) break;
                Intent intent = new Intent(getApplicationContext(), EchoActivity.class);
                Bundle bundle = data.getExtras();
                Objects.requireNonNull(bundle);
                intent.putExtra("HAND_CROPPED_IMAGE_PATH", bundle.getString("HAND_CROPPED_IMAGE_PATH"));
                startActivity(intent);
                break;
            }

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // This case receives the result of the cropper started in cropImageInBackground. A
                // result code of CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE means the crop failed and
                // res carries the error.
                CropImageView.CropResult res = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(getApplicationContext(), EffectsActivity.class);
                    // The cropper's Uri is turned back into a file path for EffectsActivity,
                    // together with the effect index and the main-page flag.
                    intent.putExtra("CROPPED_IMAGE_PATH", ImageUtils.getPath(getApplicationContext(), res.getUri()));
                    intent.putExtra("EffectPosition", effectPosition);
                    intent.putExtra("fromMainPage", fromMainPage);
                    startActivity(intent);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(getApplicationContext(), "Cropping failed: " + res.getError(), Toast.LENGTH_LONG).show();
                }
                break;
            // Camera result. The two effects branches ignore resultCode and rely on
            // decodeAndSaveImage's existence check. The other branches need the capture file to
            // exist, and only from_frontPageEcho_eco also requires RESULT_OK.
            case 44:
                if (fromButton != null) {

                    switch (fromButton.trim()) {
                        case "from_frontImage_effect":
                        case "fromEffects":
                            try {
                                cropImageInBackground(cameraImageFile.getAbsolutePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "from_frontPageEcho_eco":
                            if (resultCode != RESULT_OK || !cameraImageFile.exists()) {
                                break;
                            }
                            Intent intent;
                            // For example, effectPosition 13 opens EchoActivity with EchoPosition
                            // 13, while 14 opens ShapeCropImageActivity with shapePosition 14;
                            // both receive the background path.
                            if (effectPosition < 14) {
                                intent = new Intent(getApplicationContext(), EchoActivity.class);
                                intent.putExtra("imageForHandCrop", cameraImageFile.getAbsolutePath());
                                intent.putExtra("isFromMainPage", true);
                                intent.putExtra("EchoPosition", effectPosition);
                            } else {
                                intent = new Intent(getApplicationContext(), ShapeCropImageActivity.class);
                                intent.putExtra("imageForHandCrop", cameraImageFile.getAbsolutePath());
                                intent.putExtra("isFromMainPage", true);
                                intent.putExtra("shapePosition", effectPosition);
                            }
                            intent.putExtra("BackgroundPath", backgroundPath);
                            startActivity(intent);
                            break;
                        case "fromMotion":
                            try {
                                String path = cameraImageFile.getAbsolutePath();
                                File file = new File(path);
                                if (file.exists()) {
                                    Intent eraseIntent = new Intent(getApplicationContext(), EraseActivity.class);
                                    eraseIntent.putExtra("ImageForMotionView", cameraImageFile.getAbsolutePath());
                                    // Request code 123 brings the erased result back to the 123
                                    // case above.
                                    startActivityForResult(eraseIntent, 123);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "fromMirror":
                            try {
                                String path = cameraImageFile.getAbsolutePath();
                                File file = new File(path);
                                if (file.exists()) {
                                    selectedImage.select(cameraImageFile.getAbsolutePath());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "fromEcho":
                            try {
                                String path = cameraImageFile.getAbsolutePath();
                                File file = new File(path);
                                if (file.exists()) {
                                    try {
                                        // Shows the crop dialog and attaches the three button
                                        // handlers. Each handler sets the shared animation's
                                        // listener, which later opens CroppingActivity,
                                        // ShapeCropImageActivity or EchoActivity.
                                        if (cropDialog != null) {
                                            if (!cropDialog.isShowing()) {
                                                cropDialog.show();
                                            }
                                        }
                                        handCropButton.setOnClickListener(this::onHandCropClick);
                                        shapeCropButton.setOnClickListener(this::onShapeCropClick);
                                        aiCutButton.setOnClickListener(this::animateAiCutClick);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void onHandCropClick(View view) {
        // The listener is set just after the animation starts; onAnimationEnd is reported later,
        // so the listener is in place by then. Each click replaces the listener left by an earlier
        // one.
        handCropButton.startAnimation(bounceAnimation);
        bounceAnimation.setAnimationListener(new CroppingAnimationListener(this));
    }

    private void onShapeCropClick(View view) {
        shapeCropButton.startAnimation(bounceAnimation);
        bounceAnimation.setAnimationListener(new ShapeCropAnimationListener(this));
    }

    private void animateAiCutClick(View view) {
        aiCutButton.startAnimation(bounceAnimation);
        bounceAnimation.setAnimationListener(new EchoAnimationListener(this));
    }

    /**
     * Deletes only the direct children of a directory; when listFiles returns null on an I/O
     * error, nothing is touched. Each path is read before deletion so it can still be given to
     * MediaScanner afterwards.
     */
    private void clearDirectory(File path) {
        try {
            File[] files;
            if (path.isDirectory()) {
                files = path.listFiles();
                if (files != null) {
                    for (File child : files) {
                        String fileAbsolutePath = child.getAbsolutePath();
                        child.delete();
                        new MediaScanner(getApplicationContext(), fileAbsolutePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file does not exist or loading fails. Otherwise it returns the path of
     * cameraImageFile, into which the bitmap has been written. When called with the capture path,
     * source and destination are the same file, so the original is replaced by a JPEG re-encoding.
     */
    private String decodeAndSaveImage(String path) {
        String imagePath = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = BitmapLoader.load(path);
                imagePath = saveBitmapToCameraFile(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Deletes any existing file first, then writes JPEG at quality 90. The path is returned even
     * if the write threw, because errors are only printed.
     */
    private String saveBitmapToCameraFile(Bitmap bitmap) {
        if (cameraImageFile.exists()) {
            cameraImageFile.delete();
        }
        try {
            try (FileOutputStream fos = new FileOutputStream(cameraImageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraImageFile.getAbsolutePath();
    }

    /**
     * Runs from the Selector listener set in onCreate. The bounds lookup does not change what is
     * passed on, and openMirrorActivity is called whether or not bounds were found.
     */
    private void prepareMirror() {
        int MAX_SIZE = MaxSizeUtils.getMaxSize(getApplicationContext(), 1, 1500.0F);
        Point actualDim = BitmapLoader.getBounds(new File(selectedImage.selection), MAX_SIZE);
        if (actualDim != null) {
            int newWidth = actualDim.x;
        }
        openMirrorActivity();
    }

    /**
     * Passes the selected path, a non-session flag and the same size limit computed in
     * prepareMirror.
     */
    private void openMirrorActivity() {
        int MAX_SIZE = MaxSizeUtils.getMaxSize(getApplicationContext(), 1, 1500.0F);
        Intent mirrorIntent = new Intent(getApplicationContext(), PhotoMirrorActivity.class);
        mirrorIntent.putExtra("selectedImagePath", selectedImage.selection);
        mirrorIntent.putExtra("isSession", false);
        mirrorIntent.putExtra("MAX_SIZE", MAX_SIZE);
        startActivity(mirrorIntent);
    }

    /**
     * Groups every MediaStore image by the last segment of its parent directory, most recently
     * taken first, and keeps folders in order of their newest image. Two directories with the same
     * final name, such as /a/Camera and /b/Camera, end up in one folder.
     */
    private ArrayList<ImageFolder> loadFolders() {
        ArrayList<ImageFolder> folders = new ArrayList<>();
        try {

            String absolutePathOfImage;
            String folderName;
            String[] projection = {MediaStore.MediaColumns.DATA
                    , MediaStore.Images.Media._ID};
            final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            // If the query fails or returns null, the outer catch ends the scan and the list built
            // so far is returned.
            Cursor cursor = managedQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                    null, orderBy);

            for (int i = 0; i < cursor.getCount(); i++) {
                try {
                    cursor.moveToPosition(i);
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    absolutePathOfImage = cursor.getString(columnIndex);

                    File file = new File(absolutePathOfImage);
                    String folderPath = file.getParent();
                    Objects.requireNonNull(folderPath);
                    // For example, /storage/x/DCIM/Camera/a.jpg gives folderPath
                    // /storage/x/DCIM/Camera and folderName Camera.
                    folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);

                    if (folders.size() == 0) {
                        ImageFolder tmpFolder = new ImageFolder();
                        tmpFolder.setFolderName(folderName);
                        tmpFolder.addImage(cursor.getString(columnIndex));
                        folders.add(tmpFolder);
                    } else {
                        // Worked case with rows /p/A/1.jpg, /p/B/2.jpg, /p/A/3.jpg. Row 1 creates
                        // A holding 1.jpg. Row 2 misses A at the last index, so an empty B is
                        // appended; the loop continues, matches B at the new last index and adds
                        // 2.jpg. Row 3 matches A and adds 3.jpg.
                        for (int j = 0; j < folders.size(); j++) {
                            try {
                                if (folders.get(j).getFolderName().equals(folderName)) {
                                    folders.get(j).addImage(cursor.getString(columnIndex));
                                    break;
                                } else if (j == folders.size() - 1 && !folders.get(j).getFolderName().equals(folderName)) {
                                    // the image is added on the next pass, when the new folder matches
                                    ImageFolder newFolder = new ImageFolder();
                                    newFolder.setFolderName(folderName);
                                    folders.add(newFolder);
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                // The scan runs on the task's background thread, so the toast is
                                // posted to the UI thread.
                                runOnUiThread(this::showLoadError);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return folders;
    }
}
