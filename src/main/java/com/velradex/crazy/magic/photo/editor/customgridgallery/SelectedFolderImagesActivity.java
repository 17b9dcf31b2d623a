/*
 * Shows the images of one media-store folder in a two-column grid and sends a tapped image to the
 * next editing screen, chosen by the from_btn launch extra. onResume starts LoadFoldersTask while
 * no folder is loaded. Its background step groups every external image by parent directory name
 * and keeps the group at folderPosition; its UI step builds the path array and the grid adapter. A
 * tap stores selectedPath and calls handleSelection, which returns the path to the caller, starts
 * an editor, or shows the crop-choice layout. The crop buttons set cropMode and play a bounce
 * animation whose end launches the chosen screen, and onActivityResult chains further screens by
 * request code and relays download_list to the caller.
 */
package com.velradex.crazy.magic.photo.editor.customgridgallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.CroppingActivity;
import com.velradex.crazy.magic.photo.editor.activities.EchoActivity;
import com.velradex.crazy.magic.photo.editor.activities.EffectsActivity;
import com.velradex.crazy.magic.photo.editor.activities.EraseActivity;
import com.velradex.crazy.magic.photo.editor.activities.PhotoMirrorActivity;
import com.velradex.crazy.magic.photo.editor.activities.ShapeCropImageActivity;
import com.velradex.crazy.magic.photo.editor.croptool.CropImage;
import com.velradex.crazy.magic.photo.editor.croptool.CropImageView;

import app.adapters.GalleryAdapter;
import app.stickers.Selector;

import files.ImageUtils;

import app.stickers.BitmapLoader;
import sizing.MaxSizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class SelectedFolderImagesActivity extends base.BaseActivity {
    /**
     * Read from the launch extras in onCreate and passed on to the echo and shape-crop screens.
     */
    String backgroundPath;
    boolean fromMainPage;
    int effectPosition;
    private LinearLayout cropLayout;
    /**
     * Index into the grouped folder list, taken from the folderLocation extra or restored from
     * fol_pos; loadFolders keeps the group at this index.
     */
    private int folderPosition;
    private Animation bounceAnimation;
    /**
     * Set by the three crop buttons just before the bounce animation starts, and read when that
     * animation ends.
     */
    private enum CropMode {HANDCROP_gallery, SHAPECROP_gallery, AICut_gallery}
    private CropMode cropMode;
    private RecyclerView imagesRecycler;
    /**
     * Stays null until loadFolders succeeds; onResume treats null as the cue to load, so a failed
     * scan is retried on the next resume.
     */
    private ImageFolder folders = null;
    private int folderCount;
    /**
     * Image paths of the chosen folder in query order, newest date taken first; grid positions
     * index straight into this array.
     */
    private String[] folderPaths;
    private String fromSource, selectedPath;
    /**
     * Filled from request-116 results and handed back to the caller, either through setResult
     * there or on back press.
     */
    ArrayList<String> downloadList = new ArrayList<>();
    /**
     * Receives the mirror selection; its onSelected listener, set in onCreate, leads to
     * PhotoMirrorActivity.
     */
    private Selector pathHelper;
    private Button handCropButton; // Store the Hand Crop button reference
    private Button shapeCropButton; // Store the Shape Crop button reference
    private Button aiCutButton; // Store the AI Cut button reference

    /**
     * Runs loadFolders off the UI thread, then fills the grid on the UI thread. The lint
     * suppression covers this inner task holding a reference to the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                loadFolders();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // If loadFolders failed, folders is still null and this throws; the catch below
                // then leaves the grid empty.
                folderCount = folders.getImages().size();
                folderPaths = new String[folderCount];

                for (int i = 0; i < folderCount; i++) {
                    folderPaths[i] = folders.getImages().get(i).getPath();
                }
                imagesRecycler.setHasFixedSize(true);
                // Two columns per row.
                GridLayoutManager categoriesGridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                imagesRecycler.setLayoutManager(categoriesGridLayoutManager);
                GalleryAdapter galleryAdapter = new GalleryAdapter(SelectedFolderImagesActivity.this, folderPaths);
                imagesRecycler.setAdapter(galleryAdapter);
                // The adapter was built from folderPaths, so the clicked position maps directly to
                // that image's file path.
                galleryAdapter.setOnItemClickListener(position -> {
                    try {
                        selectedPath = folderPaths[position];
                        handleSelection();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has to run on the UI thread; loadFolders posts it through runOnUiThread because it runs
     * inside the background task.
     */
    private void showLoadError() {
        Toast.makeText(getApplicationContext(), "Error in loading", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each crop button only records its mode and starts the shared bounce animation; the next
     * screen opens from the animation listener's onAnimationEnd.
     */
    private void onHandCropClick(View view) {
        cropMode = CropMode.HANDCROP_gallery;
        handCropButton.startAnimation(bounceAnimation);
    }

    private void onShapeCropClick(View view) {
        cropMode = CropMode.SHAPECROP_gallery;
        shapeCropButton.startAnimation(bounceAnimation);
    }

    private void onAICutClick(View view) {
        cropMode = CropMode.AICut_gallery;
        aiCutButton.startAnimation(bounceAnimation);
    }

    private void showCropLayout() {
        cropLayout.setVisibility(View.VISIBLE);
    }

    private void loadFolders() {
        try {
            Cursor cur;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            try {
                // Asks for every external image's file path, newest date taken first. If the
                // resolver query throws, the older managedQuery is tried with the same arguments.
                cur = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            } catch (Exception e) {
                cur = managedQuery(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            }
            if (null != cur && !cur.isClosed()) {
                ArrayList<ImageFolder> mylist = new ArrayList<ImageFolder>();
                // Each row is handled inside its own try, so a bad row is logged and skipped and
                // the scan continues.
                for (int i = 0; i < cur.getCount(); i++) {
                    try {
                        cur.moveToPosition(i);
                        int dataIndex = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                        File file = new File(cur.getString(dataIndex));
                        // The folder name is the text after the last slash of the parent path; for
                        // example, /storage/emulated/0/DCIM/Camera/a.jpg gives Camera. Folders
                        // with the same last segment in different places merge into one group. A
                        // null parent throws here, and that row is skipped.
                        String folderName = Objects.requireNonNull(file.getParent()).substring(file.getParent().lastIndexOf("/") + 1);
                        if (mylist.size() == 0) {
                            ImageFolder folder = new ImageFolder();
                            folder.setFolderName(folderName);
                            folder.addImage(cur.getString(dataIndex));
                            mylist.add(folder);
                        } else {
                            for (int j = 0; j < mylist.size(); j++) {
                                try {
                                    if (mylist.get(j).getFolderName().equals(folderName)) {
                                        mylist.get(j).addImage(cur.getString(dataIndex));
                                        break;
                                    } else {
                                        // Adding the new folder lengthens mylist, so the loop runs
                                        // one more pass: the next j lands on the new folder, its
                                        // name matches, and the image is added there. Example:
                                        // with [A], a path in B creates B at j=0, then j=1 matches
                                        // B and adds the path.
                                        if (j == mylist.size() - 1 && !mylist.get(j).getFolderName().equals(folderName)) {
                                            ImageFolder folder = new ImageFolder();
                                            folder.setFolderName(folderName);
                                            mylist.add(folder);
                                        }
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    // Posted to the UI thread because this code runs in the
                                    // background task.
                                    runOnUiThread(() -> showLoadError());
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
                cur.close();
                // Groups are ordered by first appearance in the newest-first scan. An index past
                // the end throws, is caught below, and leaves folders null.
                folders = mylist.get(folderPosition);
            } else {
                // Runs on a background thread, so the toast is posted to the UI thread
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Cursor closed", Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSelection() {
        try {
            // A missing from_btn extra makes this throw; the outer catch logs it, so the tap does
            // nothing. Values not listed in the cases are ignored the same way.
            String fromSource = this.fromSource.trim();
            switch (fromSource) {
                case "fromMirror":
                    if (selectedPath != null) {
                        // The Selector's onSelected callback leads on to prepareSelectedImage and
                        // the mirror screen.
                        this.pathHelper.select(selectedPath);
                    }
                    break;

                case "fromEcho":
                    // Only shows the crop-choice layout; the button tapped there later launches
                    // its screen with selectedPath.
                    runOnUiThread(() -> showCropLayout());
                    break;

                case "fromEffects":
                case "from_frontImage_effect":
                    // onActivityResult handles CROP_IMAGE_ACTIVITY_REQUEST_CODE as a crop result.
                    CropImage.activity(Uri.fromFile(new File(selectedPath))).setGuidelines(CropImageView.CropGuidelinesMode.ON).start(this);
                    break;

                case "changeImage":
                case "from_frontPageEcho_eco":
                    try {
                        // changeImage sends the path back to the caller and returns;
                        // from_frontPageEcho_eco falls through to the launch below.
                        if (fromSource.equals("changeImage")) {
                            Intent intent = new Intent();
                            intent.putExtra("ImageForMotionView", selectedPath);
                            intent.putExtra("changeImage", true);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent handCrop;
                        // effectPosition decides the target: below 14 opens EchoActivity with
                        // EchoPosition, and 14 or higher opens ShapeCropImageActivity with
                        // shapePosition. For example, 3 goes to EchoActivity and 14 to the shape
                        // screen.
                        if (effectPosition < 14) {
                            handCrop = new Intent(getApplicationContext(), EchoActivity.class);
                            handCrop.putExtra("imageForHandCrop", selectedPath);
                            handCrop.putExtra("isFromMainPage", fromMainPage);
                            handCrop.putExtra("EchoPosition", effectPosition);
                            handCrop.putExtra("BackgroundPath", backgroundPath);
                        } else {
                            handCrop = new Intent(getApplicationContext(), ShapeCropImageActivity.class);
                            handCrop.putExtra("imageForHandCrop", selectedPath);
                            handCrop.putExtra("isFromMainPage", fromMainPage);
                            handCrop.putExtra("shapePosition", effectPosition);
                            handCrop.putExtra("BackgroundPath", backgroundPath);
                        }
                        // Request 116 is the code whose result brings download_list back in
                        // onActivityResult.
                        startActivityForResult(handCrop, 116);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "fromMotion":
                    Intent motionView = new Intent(getApplicationContext(), EraseActivity.class);
                    motionView.putExtra("ImageForMotionView", selectedPath);
                    // Started without a request code, so EraseActivity sends no result back here.
                    startActivity(motionView);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through the Selector's onSelected callback. It reads the selection's bounds within
     * MaxSizeUtils' limit, and the mirror screen opens whether or not bounds are found.
     */
    private void prepareSelectedImage() {
        Point bound = BitmapLoader.getBounds(new File(pathHelper.selection), MaxSizeUtils.getMaxSize(getApplicationContext(), 1, 1500.0f));
        if (bound != null) {
            int dimension = bound.x;
        }
        launchPhotoMirror();
    }

    private void launchPhotoMirror() {
        // Computed with the same arguments as the bounds check, and passed as MAX_SIZE along with
        // the Selector's chosen path.
        int maxSize = MaxSizeUtils.getMaxSize(getApplicationContext(), 1, 1500.0f);
        Intent intent = new Intent(getApplicationContext(), PhotoMirrorActivity.class);
        intent.putExtra("selectedImagePath", pathHelper.selection);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only RESULT_OK results are handled; cancelled results fall through with no action.
            if (resultCode == RESULT_OK) {
                // Request 80 closes this screen with RESULT_OK and no extras.
                if (requestCode == 80) {
                    setResult(RESULT_OK);
                    finish();
                } else if (requestCode == 6) {
                    // Request 6 is the hand crop started from the crop layout. Its
                    // HAND_CROPPED_IMAGE_PATH goes on to EchoActivity under the same key, as
                    // request 116, so download_list comes back here.
                    Intent echoIntent = new Intent(this.getApplicationContext(), EchoActivity.class);
                    Bundle bundle = data.getExtras();
                    // A result with no data or no extras throws here, and the outer catch only
                    // logs it, so nothing opens.
                    Objects.requireNonNull(bundle);
                    echoIntent.putExtra("HAND_CROPPED_IMAGE_PATH", bundle.getString("HAND_CROPPED_IMAGE_PATH"));
                    startActivityForResult(echoIntent, 116);
                } else if (requestCode == 40) {
                    Intent effectIntent = new Intent(this.getApplicationContext(), EffectsActivity.class);
                    Bundle resultSet = data.getExtras();
                    Objects.requireNonNull(resultSet);
                    effectIntent.putExtra("CROPPED_IMAGE_PATH", resultSet.getString("CROPPED_IMAGE_PATH"));
                    startActivity(effectIntent);
                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    CropImageView.CropResult result = CropImage.getActivityResult(data);
                    // The crop library returns a Uri; ImageUtils.getPath converts it to a path
                    // string for the CROPPED_IMAGE_PATH extra.
                    Uri croppedUri = result.getUri();
                    Intent effectIntent = new Intent(this.getApplicationContext(), EffectsActivity.class);
                    effectIntent.putExtra("EffectPosition", effectPosition);
                    effectIntent.putExtra("fromMainPage", true);
                    effectIntent.putExtra("CROPPED_IMAGE_PATH", ImageUtils.getPath(getApplicationContext(), croppedUri));
                    startActivity(effectIntent);
                } else if (requestCode == 116) {
                    try {
                        if (data != null) {
                            // Sets the result without finishing, so the list reaches the caller
                            // when this screen closes later. A missing extra leaves downloadList
                            // null, which onBackPressed checks for.
                            downloadList = data.getStringArrayListExtra("download_list");
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("download_list", downloadList);
                            setResult(RESULT_OK, intent);
                        }
                    } catch (Exception e) {
                        // The wrapped exception is caught by the outer catch below and only
                        // logged.
                        throw new RuntimeException(e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first hides an open crop layout and stays on this screen. Otherwise it returns
            // a non-empty download_list with RESULT_OK, or RESULT_CANCELED when there is nothing
            // to return.
            if (cropLayout.getVisibility() == View.VISIBLE) {
                cropLayout.setVisibility(View.GONE);
            } else if (downloadList != null && downloadList.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("download_list", downloadList);
                setResult(RESULT_OK, intent);
                super.onBackPressed();
            } else {
                setResult(RESULT_CANCELED);
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.custom_gallery1);

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // from_btn picks the branch that handleSelection takes for a tapped image.
                fromSource = bundle.getString("from_btn");
                effectPosition = bundle.getInt("EffectPosition", 0);
                fromMainPage = bundle.getBoolean("fromMainPage");
                backgroundPath = bundle.getString("BackgroundPath");
            }

            imagesRecycler = findViewById(R.id.grdImages1);
            cropLayout = findViewById(R.id.hsCrop_root_layout);
            // Picks which folder group loadFolders keeps; onRestoreInstanceState can still replace
            // it before the load starts.
            folderPosition = getIntent().getIntExtra("folderLocation", 0);
            getIntent().getBooleanExtra("isFromMirror", false);

            bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);

            handCropButton = findViewById(R.id.handCrop_btn);
            shapeCropButton = findViewById(R.id.shapeCrop_btn);
            aiCutButton = findViewById(R.id.AICut_btn);

            // Each button sets cropMode before starting this animation, so the switch in
            // onAnimationEnd follows the last button tapped.
            bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        switch (cropMode) {
                            case HANDCROP_gallery:
                                // The next screen opens from the callback passed to
                                // showInterstitial. The layout is hidden 500 ms later on its own,
                                // whether or not that callback has run yet.
                                CrazyMagicApplication.getInstance().getAdManager().showInterstitial(() -> {
                                    Intent handCropIntent = new Intent(getApplicationContext(), CroppingActivity.class);
                                    handCropIntent.putExtra("imageForHandCrop", selectedPath);
                                    startActivityForResult(handCropIntent, 6);
                                }, 1);

                                new Handler().postDelayed(() -> {
                                    try {
                                        cropLayout.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }, 500);

                                break;
                            case SHAPECROP_gallery:
                                CrazyMagicApplication.getInstance().getAdManager().showInterstitial(() -> {
                                    Intent shapeCrop = new Intent(getApplicationContext(), ShapeCropImageActivity.class);
                                    shapeCrop.putExtra("imageForHandCrop", selectedPath);
                                    // Reads EffectPosition again from the launch extras captured
                                    // in onCreate.
                                    effectPosition = bundle.getInt("EffectPosition", 0);
                                    startActivityForResult(shapeCrop, 116);
                                }, 1);

                                new Handler().postDelayed(() -> {
                                    try {
                                        cropLayout.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }, 500);

                                break;
                            case AICut_gallery:
                                CrazyMagicApplication.getInstance().getAdManager().showInterstitial(() -> {
                                    Intent echoIntent = new Intent(getApplicationContext(), EchoActivity.class);
                                    echoIntent.putExtra("imageForHandCrop", selectedPath);
                                    // Uses request 116, so the echo screen's download_list comes
                                    // back through onActivityResult.
                                    startActivityForResult(echoIntent, 116);
                                }, 1);

                                new Handler().postDelayed(() -> {
                                    try {
                                        cropLayout.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }, 500);

                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            handCropButton.setOnClickListener(this::onHandCropClick);
            shapeCropButton.setOnClickListener(this::onShapeCropClick);
            aiCutButton.setOnClickListener(this::onAICutClick);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Sizes the crop layout to the full display in pixels so that it covers the grid.
            LinearLayout.LayoutParams args = new LinearLayout.LayoutParams(width, height);
            cropLayout.setLayoutParams(args);

            // The Selector's onSelected callback is the only path into prepareSelectedImage.
            this.pathHelper = new Selector(this);
            this.pathHelper.setListener(new Selector.SelectionListener() {

                @Override
                public void onSelected() {

                    prepareSelectedImage();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate and before onResume, so the restored index is the one the
        // folder load uses.
        folderPosition = savedInstanceState.getInt("fol_pos");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Loads only while folders is null, so coming back from an editor keeps the current
            // grid without scanning again.
            if (folders == null) {
                new LoadFoldersTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity shows the same folder.
        outState.putInt("fol_pos", folderPosition);
    }
}
