/*
 * Runs the home screen: a two-column grid whose first row holds six feature cards and whose later
 * rows list effect and background items, plus a side drawer of share, rate and store links. A
 * feature tap records pendingAction, plays a bounce, then opens a gallery through
 * PermissionHelper; onRequestPermissionsResult reads pendingAction to resume that tap after a
 * permission prompt. A locked item is unlocked by a rewarded ad reported to AdCallback, and a
 * background is then fetched by downloadFrame into framesDir. onCreate rebuilds unlock state from
 * preference flags and from files saved in framesDir.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import base.BaseActivity;

import com.google.android.gms.ads.AdSize;
import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.PermissionHelper;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.customgridgallery.RecentGalleryActivity;
import com.velradex.crazy.magic.photo.editor.exitpage_new.AdDefaults;
import com.velradex.crazy.magic.photo.editor.exitpage_new.ExitActivity;

import app.stickers.FrameItem;
import app.stickers.TaskRunner;

import consent.ConsentStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import listener.ExitAdListener;

import utils.NetworkUtils;

import prefs.PreferenceUtils;

import tint.ProgressTinter;

/**
 * frameItems and adapter positions are offset by one: adapter position 0 is the feature row, so
 * frameItems index i is drawn at adapter position i + 1, and every notifyItemChanged call below
 * either adds that offset or already holds an adapter position.
 */
public class MainActivity extends BaseActivity {
    /**
     * Intent extra key telling RecentGalleryActivity which button opened it; each open method
     * below sends its own value.
     */
    private final static String FROM_BTN = "from_btn";
    private static final String BACKGROUND_PATH = "BackgroundPath";
    private static final String EFFECT_POSITION = "EffectPosition";
    /**
     * Appended in onCreate to AppStorage.getStorageDir, followed by the crazy_bg string and a
     * slash, to form framesFolderPath where downloaded backgrounds are kept.
     */
    private static final String FRAME_BG_FOLDER = "/Crazy Magic Photo Editor/.";
    /**
     * Request code used by openMirrorGalleryForResult.
     */
    private static final int GALLERY_REQUEST_CODE = 111;
    /**
     * Request code for ExitActivity; onActivityResult finishes this activity whenever a result
     * arrives under it, whatever the result code.
     */
    private static final int MAIN_ACTIVITY_REQUEST_CODE = 40;
    /**
     * Shared by openEchoGallery and openBackgroundGallery; an OK result carrying download_list
     * updates frameItems in onActivityResult.
     */
    private static final int REQUEST_CODE = 115;
    /**
     * Set in onCreate from the bundled font and public static so other screens can reuse it; null
     * until onCreate has run.
     */
    public static Typeface titleTypeface;
    /**
     * Non-feature grid items in display order. onCreate fills it with the AppStorage.crazyItems
     * entries first, then one entry per remote background, and it only grows during setup.
     */
    private final ArrayList<FrameItem> frameItems = new ArrayList<>();
    /**
     * Built from framesFolderPath in onCreate; scanned there for saved backgrounds and written by
     * downloadFrame, which creates it on first use.
     */
    File framesDir;
    String framesFolderPath;
    /**
     * Full-screen overlay that updateBlocker shows while consent is being gathered and onAdConsent
     * hides.
     */
    private FrameLayout blockerLayout;
    private DrawerLayout drawerLayout;
    private ScrollView drawerScrollView;
    private RecyclerView framesRecycler;
    /**
     * Non-null while a download is pending; downloadFrame drops new requests until onPostExecute
     * clears it, so at most one download runs at a time.
     */
    private TaskRunner.TaskCallback<String> downloadTask;
    private ProgressDialog progressDialog;
    /**
     * Six separate instances of the same bounce animation, one per feature card, so setting one
     * card's listener never replaces another's.
     */
    private Animation echoAnim, effectsAnim, motionAnim, creationsAnim, mirrorAnim, rateAnim;
    /**
     * Created once in onCreate; showWatchDialog inflates fresh content into it on every use.
     */
    private Dialog watchDialog;
    Dialog videoLoadDialog;
    GridLayoutManager gridLayoutManager;
    FrameAdapter frameAdapter;
    /**
     * Path handed to RecentGalleryActivity by openBackgroundGallery; set from the tapped unlocked
     * background or from a finished download.
     */
    String backgroundPath;
    /**
     * Adapter position of the last tapped frame item, so the first item is 1; also sent as the
     * EffectPosition extra by openBackgroundGallery.
     */
    int effectPosition;
    /**
     * Set by each feature-card tap and reset to 0 once the permission-gated block has run;
     * onRequestPermissionsResult reads it to resume the tap that triggered the prompt.
     */
    int pendingAction; /* 1 Echo, 2 Effects, 3 Motion, 4 Creations, 5 Mirror */
    /**
     * Created in onCreate; AdCallback writes the per-item rewarded flags through it, and onCreate
     * reads those flags back on the next launch.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Kept in step by the DrawerListener so onBackPressed can close the drawer instead of opening
     * the exit screen.
     */
    private boolean drawerOpen;
    /**
     * Tab index sent to CreationsActivity as show_fragment; detectCreations sets it to the first
     * category that has saved images.
     */
    private int showFragmentIndex;
    /**
     * Holds the openCreations subscription; disposed and set to null in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Static flag set true by the exit ad listener once that ad loads; read through
     * isRewardGranted and never reset in this class.
     */
    static boolean rewardGranted;
    /* From exit ad  */
    private ExitAdListener exitAdListener;
    /**
     * Current exit ad; loadExitAd cancels and releases any earlier one before replacing it, and
     * onDestroy releases it.
     */
    private AdDefaults exitAd;
    /**
     * Becomes true once the current rewarded ad reports event 3; AdCallback acts on the dismiss
     * event only when it is set, so closing the ad before the reward unlocks nothing.
     */
    boolean adShown;

    /**
     * FilenameFilter for framesDir.list in onCreate; matches names ending in lowercase .jpg only
     * and does not use the directory argument.
     */
    @SuppressWarnings("ConstantConditions")
    private static boolean isJpgFile(File directory, String fileName) {
        return fileName.endsWith(".jpg");
    }

    /**
     * Click handler for the watch dialog's close button; dismisses only when the dialog exists and
     * is showing.
     */
    private void dismissWatchDialog(View view) {
        try {
            if (watchDialog != null) {
                if (watchDialog.isShowing()) {
                    watchDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a single exit ad alive: the previous instance is cancelled and released before a new
     * AdDefaults is built and started. Its listener only marks rewardGranted on load, and a
     * failure leaves everything unchanged.
     */
    private void loadExitAd() {
        try {
            exitAdListener = new ExitAdListener() {
                @Override
                public void onLoaded() {
                    rewardGranted = true;
                }

                @Override
                public void onFailed() {

                }
            };
            /* Build Exit ad  */
            if (exitAd != null) {
                exitAd.cancel();
                exitAd.release();
            }
            exitAd = new AdDefaults(getApplicationContext(), exitAdListener);
            exitAd.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs detectCreations on an I/O thread and delivers its answer on the main thread. With saved
     * images an interstitial is shown first and CreationsActivity opens with show_banner true from
     * its callback; with none it opens at once with show_banner false. detectCreations turns query
     * failures into false, so Creations still opens; errors reaching onError open nothing.
     */
    final void openCreations() {
        disposables.add(createLoadTask()
                .map(this::hasGalleryImages)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {

                    @Override
                    public void onComplete() {

                    }

                    private void openCreationsScreen() {
                        Intent creationsIntent = new Intent(getApplicationContext(), CreationsActivity.class);
                        // showFragmentIndex was set by detectCreations on the I/O thread before
                        // onNext runs, so it already names the chosen tab.
                        creationsIntent.putExtra("show_fragment", showFragmentIndex);
                        creationsIntent.putExtra("show_banner", true);
                        startActivity(creationsIntent);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    @SuppressWarnings("ConstantConditions")
                    public void onNext(Boolean found) {
                        if (found) {
                            CrazyMagicApplication.getInstance().getAdManager().showInterstitial(this::openCreationsScreen, 1);
                        } else {
                            Intent creationsIntent = new Intent(getApplicationContext(), CreationsActivity.class);
                            creationsIntent.putExtra("show_fragment", showFragmentIndex);
                            creationsIntent.putExtra("show_banner", false);
                            startActivity(creationsIntent);
                        }
                    }
                }));
    }

    /**
     * Downloads a locked remote background, saves it in framesDir under the last segment of its
     * URL, and on success unlocks the item, marks it new, points its path at the local file and
     * opens the background gallery. Calls made while a download is pending are dropped.
     */
    final void downloadFrame(FrameItem item, int position) {
        try {
            if (downloadTask == null) {
                // Shows the progress dialog only when it exists and is not already showing.
                if (!(progressDialog == null || progressDialog.isShowing())) {
                    progressDialog.setMessage("Downloading..");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
                downloadTask = new TaskRunner.TaskCallback<String>() {
                    @Override
                    public String doInBackground() {
                        try {
                            Bitmap bitmap;
                            // The stream is closed by try-with-resources once decoded; if
                            // decodeStream returns null, compress below throws, the inner catch
                            // deletes the file and the method returns null.
                            try (InputStream in = new URL(item.getPath()).openStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            }
                            if (!framesDir.exists()) {
                                framesDir.mkdirs();
                            }
                            // File name is everything after the last slash of the URL, so a URL
                            // ending in /name.jpg is saved as name.jpg, which onCreate later
                            // matches against the same URL.
                            File bitmapFile = new File(framesDir, item.getPath().substring(item.getPath().lastIndexOf("/") + 1));
                            // An earlier copy with the same name is removed so the new image
                            // replaces it.
                            if (bitmapFile.exists()) {
                                bitmapFile.delete();
                            }
                            FileOutputStream out = null;
                            try {
                                try {
                                    out = new FileOutputStream(bitmapFile);
                                    // Always written as PNG, whatever extension the saved name
                                    // carries.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    bitmapFile.delete();
                                    // A failed write leaves no partial file and returns null,
                                    // which onPostExecute treats as failure.
                                    return null;
                                } finally {
                                    if (out != null) {
                                        out.close();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Also reached when only close() failed; the path is returned in that
                            // case too.
                            return bitmapFile.getAbsolutePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onPostExecute(String result) {
                        try {
                            // Cleared first so the next tap can start a download even if the rest
                            // of this method throws.
                            downloadTask = null;
                            if (progressDialog != null) {
                                // The result is applied only when the progress dialog is still
                                // showing at this point; a null result leaves the item locked.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    backgroundPath = result;
                                    if (backgroundPath != null) {
                                        item.setLocked(false);
                                        item.setNew(true);
                                        item.setPath(backgroundPath);
                                        // position is an adapter position, so it goes to
                                        // notifyItemChanged without adding the offset.
                                        frameAdapter.notifyItemChanged(position);
                                        openBackgroundGallery();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                TaskRunner.execute(downloadTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown while a rewarded ad is still loading. It inflates load_video into videoLoadDialog,
     * sizes it to 90% of the screen width, so a 1080 px screen gives 972 px, centres it, tints the
     * spinner and wires the close button to dismissVideoDialog.
     */
    private void showLoadVideoDialog() {
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int fullWidth = displayMetrics.widthPixels;
            if (videoLoadDialog.getWindow() != null) {
                videoLoadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                // On API 30 and later the status bar is hidden through the activity window's
                // insets controller; older versions set the full-screen flag on the dialog window
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    final WindowInsetsController insetsController = getWindow().getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    videoLoadDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            View videoLoad = LayoutInflater.from(this).inflate(R.layout.load_video, null, false);
            videoLoadDialog.setContentView(videoLoad);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps the dialog window's other settings while
            // only width and gravity change.
            layoutParams.copyFrom(videoLoadDialog.getWindow().getAttributes());
            layoutParams.width = ((int) (fullWidth * 0.9F));
            layoutParams.gravity = Gravity.CENTER;
            videoLoadDialog.getWindow().setAttributes(layoutParams);
            FrameLayout closeDialog = videoLoad.findViewById(R.id.close_dialog_frame_layout);
            ProgressBar loadingProgressBar = videoLoad.findViewById(R.id.loading_progress_bar);
            final Drawable drawable = loadingProgressBar.getIndeterminateDrawable();
            ProgressTinter.tint(drawable, getResources().getColor(R.color.blue));
            closeDialog.setOnClickListener(this::dismissVideoDialog);
            if (videoLoadDialog != null) {
                if (!videoLoadDialog.isShowing()) {
                    videoLoadDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the consent manager reports that ads cannot be requested, blockerLayout covers the
     * screen and consent gathering starts with onAdConsent as its callback; otherwise the overlay
     * is hidden at once. Needs blockerLayout set before it runs.
     */
    private void updateBlocker() {
        try {
            if (!CrazyMagicApplication.getInstance().getConsentManager().canRequestAds()) {
                blockerLayout.setVisibility(View.VISIBLE);
                /* Set progress tint */
                ProgressBar blockProgressBar = findViewById(R.id.block_progress_bar);
                final Drawable drawable = blockProgressBar.getIndeterminateDrawable();
                ProgressTinter.tint(drawable, getResources().getColor(R.color.White));
                CrazyMagicApplication.getInstance().getConsentManager().gatherConsent(this, this::onAdConsent);
            } else {
                blockerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    private void showWatchDialog(FrameItem item, int position, boolean hasFeature) {
        try {
            if (watchDialog.getWindow() != null) {
                watchDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                watchDialog.getWindow().setGravity(Gravity.CENTER);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    final WindowInsetsController insetsController = getWindow().getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.statusBars());
                    }
                } else {
                    watchDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            // The content is inflated anew on each call, so the click listeners always capture the
            // item and position of the current tap.
            View watchDialogLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.watch_video_download_dialog, null, false);
            watchDialog.setContentView(watchDialogLayout);
            RelativeLayout closeDialog = watchDialogLayout.findViewById(R.id.close_dialog_frame_layout);
            RelativeLayout watchDialogFramLayout = watchDialogLayout.findViewById(R.id.watch_frame_layout);
            watchDialogFramLayout.setOnClickListener(view -> delayedRunAfterAd(hasFeature, item, position, view));
            closeDialog.setOnClickListener(this::dismissWatchDialog);
            if (watchDialog != null) {
                if (!watchDialog.isShowing()) {
                    watchDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the exit ad only while a network is connected; called from onCreate when storage
     * permission is already held and from the permission callbacks.
     */
    private void initAds() {
        /* Load exit ad if network connected  */
        if (NetworkUtils.isConnected(getApplicationContext())) {
            loadExitAd();
        }
    }

    /**
     * Queries MediaStore images in the two app album buckets, newest first, and counts display
     * names that start with echo_, effects_ or motion_ and end in .jpg, .jpeg or .png. It returns
     * true with showFragmentIndex set to the first non-empty category in that order: echo 0,
     * effects 1, motion 2. Example: no echo files and three motion files give index 2. A null
     * cursor, no matches or an exception return false with the index at 0.
     */
    private boolean detectCreations() {
        try {
            showFragmentIndex = 0;
            final String[] albumNames = new String[]{"CrazyMagicPhotoEditor NL", "CrazyMagicPhotoEditor"};
            final Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String[] contentProjection = new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
            };
            // Two placeholders bound in order to albumNames, so images in either album match.
            final String selectionClause = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? OR " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? ";
            final String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
            int echoCount = 0;
            int effectsCount = 0;
            int motionCount = 0;
            String fileName;
            boolean isImageFile;
            Cursor cursor = getContentResolver().query(externalContentUri, contentProjection, selectionClause, albumNames,
                    sortOrder);
            if (cursor != null) {
                try {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                    // The checks are case-sensitive, so a name ending in .JPG is not counted.
                    isImageFile = fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png");
                    if (fileName.startsWith("echo_") && isImageFile) {
                        echoCount++;
                    } else if (fileName.startsWith("effects_") && isImageFile) {
                        effectsCount++;
                    } else if (fileName.startsWith("motion_") && isImageFile) {
                        motionCount++;
                    }
                }
                } finally {
                    cursor.close();
                }
            }
            if ((echoCount) > 0) {
                showFragmentIndex = 0;
                return true;
            } else if ((effectsCount) > 0) {
                showFragmentIndex = 1;
                return true;
            } else if ((motionCount) > 0) {
                showFragmentIndex = 2;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /* Setup grid/manager once the RecyclerView has been posted */
    private void setupFrameGrid() {
        frameAdapter = new FrameAdapter();
        // Two columns: the feature row, view type 0, spans both, and each frame item, view type 1,
        // takes one, so adapter positions 1 and 2 share the second row and 3 and 4 the third.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = frameAdapter.getItemViewType(position);
                if (viewType != 0) {
                    if (viewType != 1) {
                        return -1;
                    }
                    return 1;
                }
                /* Feature row spans both columns */
                return 2;
            }
        });
        framesRecycler.setLayoutManager(gridLayoutManager);
        framesRecycler.setAdapter(frameAdapter);
    }

    /**
     * Converts the screen width to density-independent pixels for an anchored adaptive banner
     * size: a 1080 px wide screen at density 2.75 gives 392 dp. The size is handed to the ad
     * manager.
     */
    private void loadBannerAd() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float widthPixels = outMetrics.widthPixels;
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
        CrazyMagicApplication.getInstance().getAdManager().setBannerAdSize(adSize);
    }

    /**
     * Wraps text in a font tag with the given colour so Html.fromHtml in onCreate renders each
     * title word in its own colour.
     */
    private String colorHtml(String content, String hexColor) {
        return "<font color=" + hexColor + ">" + content + "</font>";
    }

    /**
     * Emits one fixed string, used only to start the openCreations chain; hasGalleryImages ignores
     * its value.
     */
    private static Observable<String> createLoadTask() {
        return Observable.just("LoadTask");
    }

    /**
     * Started for a result under REQUEST_CODE, so a download_list returned by the gallery is
     * applied in onActivityResult.
     */
    final void openEchoGallery() {
        try {
            Intent echoIntent = new Intent(getApplicationContext(), RecentGalleryActivity.class);
            echoIntent.putExtra(FROM_BTN, "fromEcho");
            startActivityForResult(echoIntent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the echo path, started without waiting for a result.
     */
    final void openEffectsGallery() {
        try {
            Intent effectsIntent = new Intent(getApplicationContext(), RecentGalleryActivity.class);
            effectsIntent.putExtra(FROM_BTN, "fromEffects");
            startActivity(effectsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes backgroundPath and effectPosition to the gallery and waits for a result under
     * REQUEST_CODE, whose download_list may unlock further items.
     */
    private void openBackgroundGallery() {
        try {
            Intent bgGalleryIntent = new Intent(getApplicationContext(), RecentGalleryActivity.class);
            bgGalleryIntent.putExtra(BACKGROUND_PATH, backgroundPath);
            bgGalleryIntent.putExtra(EFFECT_POSITION, effectPosition);
            bgGalleryIntent.putExtra(FROM_BTN, "from_frontPageEcho_eco");
            bgGalleryIntent.putExtra("fromMainPage", true);
            startActivityForResult(bgGalleryIntent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the adapter position of an effect item to the EffectPosition extra sent to the gallery:
     * 2 gives 10, 3 gives 11, 4 gives 1, 5 gives 2, and 1 or any other value gives 3.
     * handleFrameClick and AdCallback both pass adapter positions here.
     */
    final void openFrontImageEffect(int effectGroup) {
        int effectPos;
        switch (effectGroup) {
            case 2:
                effectPos = 10;
                break;
            case 3:
                effectPos = 11;
                break;
            case 4:
                effectPos = 1;
                break;
            case 5:
                effectPos = 2;
                break;
            default:
                effectPos = 3;
                break;
        }
        try {
            Intent frontImageEffectIntent = new Intent(getApplicationContext(), RecentGalleryActivity.class);
            frontImageEffectIntent.putExtra(FROM_BTN, "from_frontImage_effect");
            frontImageEffectIntent.putExtra(EFFECT_POSITION, effectPos);
            frontImageEffectIntent.putExtra("fromMainPage", true);
            startActivity(frontImageEffectIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror path used by MirrorAnimListener and both permission callbacks; its result comes back
     * under GALLERY_REQUEST_CODE.
     */
    private void openMirrorGalleryForResult() {
        try {
            Intent mirrorIntent = new Intent(getApplicationContext(), RecentGalleryActivity.class);
            mirrorIntent.putExtra(FROM_BTN, "fromMirror");
            startActivityForResult(mirrorIntent, GALLERY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void openMirrorGallery() {
        try {
            Intent mirrorIntent = new Intent(getApplicationContext(), RecentGalleryActivity.class);
            mirrorIntent.putExtra(FROM_BTN, "fromMirror");
            startActivity(mirrorIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void openMotionGallery() {
        try {
            Intent motionIntent = new Intent(getApplicationContext(), RecentGalleryActivity.class);
            motionIntent.putExtra(FROM_BTN, "fromMotion");
            startActivity(motionIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isRewardGranted() {
        return rewardGranted;
    }

    /**
     * Function for map() in openCreations; ignores its argument and runs detectCreations on
     * whichever thread map runs on, the I/O thread there.
     */
    private Boolean hasGalleryImages(String from) {
        return detectCreations();
    }

    /**
     * Click handler for the toolbar navigation icon.
     */
    private void openDrawer(View view) {
        drawerLayout.openDrawer(drawerScrollView);
    }

    /**
     * Opens a store listing through the market: scheme and, when no app handles that, through the
     * store web page; when neither resolves, a no_app_found toast is shown. The other drawer
     * store-link handlers below follow the same two-step pattern with their own package id.
     */
    private void openDiaryApp(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.velradex.diary");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            try {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.velradex.diary");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
                anfe2.printStackTrace();
                Toast.makeText(this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFrameApp(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.app2game.romantic.photo.frames");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            try {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.app2game.romantic.photo.frames");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
                anfe2.printStackTrace();
                Toast.makeText(this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openFunnyPhotoEditorApp(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=" + "bestfreelivewallpapers.funny_photo_editor");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            try {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "bestfreelivewallpapers.funny_photo_editor");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
                anfe2.printStackTrace();
                Toast.makeText(this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openVoiceChangerApp(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.velradex.funny.voice.changer");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            try {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.velradex.funny.voice.changer");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
                anfe2.printStackTrace();
                Toast.makeText(this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(drawerScrollView);
    }

    /**
     * Closes the drawer 300 ms later on the main thread rather than at once.
     */
    private void goHome(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(this::closeDrawer, 300);
    }

    /**
     * Sends a plain-text message with this app's store page through a chooser; shareAppAlt, bound
     * to the share1 button, builds the same message.
     */
    private void shareApp(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Photo Frames");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "\nTry this application\n\n" + "https://play.google.com/store/apps/details?id=" + "com.velradex.crazy.magic.photo.editor"
                + "\n\n");
        startActivity(Intent.createChooser(sendIntent, "choose one"));
    }

    /**
     * Opens this app's store page; the flags start the store in a separate task and keep it out of
     * history. When no app handles market:, the web page opens without those flags, and a failure
     * there is caught by the outer catch.
     */
    private void rateApp(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.velradex.crazy.magic.photo.editor");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + "com.velradex.crazy.magic.photo.editor")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareAppAlt(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Photo Frames");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "\nTry this application\n\n" + "https://play.google.com/store/apps/details?id=" + "com.velradex.crazy.magic.photo.editor"
                + "\n\n");
        startActivity(Intent.createChooser(sendIntent, "choose one"));
    }

    /**
     * Opens the link held in the more_link string resource.
     */
    private void openMoreLink(View view) {
        try {
            Uri uri = Uri.parse(getString(R.string.more_link));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBirthdayApp(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.velradex.birthday.wishes.maker");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            try {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.velradex.birthday.wishes.maker");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
                anfe2.printStackTrace();
                Toast.makeText(this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openVoiceDiaryApp(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.velradex.voicediary");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            try {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.velradex.voicediary");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
                anfe2.printStackTrace();
                Toast.makeText(this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close-button handler for the loading dialog; dismisses only when it exists and is showing.
     */
    private void dismissVideoDialog(View view) {
        try {
            if (videoLoadDialog != null) {
                if (videoLoadDialog.isShowing()) {
                    videoLoadDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consent callback from updateBlocker. It always removes the overlay and raises the drawer
     * above other views; when ads may be requested and can_request_ads is still false, it stores
     * true and initializes ads, so this path calls initializeAds at most once while that
     * preference stays true.
     */
    private void onAdConsent(ConsentStatus consentStatus) {
        blockerLayout.setVisibility(View.GONE);
        drawerScrollView.bringToFront();
        if (CrazyMagicApplication.getInstance().getConsentManager().canRequestAds()) {
            SharedPreferences prefs = PreferenceUtils.getPreferences(getApplicationContext());
            if (!prefs.getBoolean("can_request_ads", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("can_request_ads", true);
                editor.apply();
                CrazyMagicApplication.getInstance().getAdManager().initializeAds();
            }
        }
    }

    /**
     * Registers a fresh AdCallback for this item before anything is shown, so reward events reach
     * the right item. A loaded rewarded ad is shown at once; otherwise loading starts unless
     * already under way and the loading dialog is shown. adShown starts false for each attempt.
     */
    private void runAfterAd(boolean hasFeature, FrameItem item, int exportPosition) {
        try {
            adShown = false;
            if (watchDialog != null) {
                if (watchDialog.isShowing()) {
                    watchDialog.dismiss();
                }
            }
            CrazyMagicApplication.getInstance().getAdManager().setRewardedListener(new AdCallback(hasFeature, item, exportPosition));
            if (CrazyMagicApplication.getInstance().getAdManager().isRewardedLoaded()) {
                CrazyMagicApplication.getInstance().getAdManager().showRewarded();
            } else {
                if (!CrazyMagicApplication.getInstance().getAdManager().isRewardedLoading()) {
                    CrazyMagicApplication.getInstance().getAdManager().loadRewarded();
                }
                showLoadVideoDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs runAfterAd 250 ms later on the main thread; the view argument only fits the
     * click-listener signature.
     */
    private void delayedRunAfterAd(boolean hasFeature, FrameItem item, int exportPosition, View view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> runAfterAd(hasFeature, item, exportPosition), 250);
    }

    /**
     * Holds the six cards of the first grid row; their listeners are attached in onBindViewHolder.
     */
    final class FeatureViewHolder extends RecyclerView.ViewHolder {

        private final CardView creationsCard;
        private final CardView echoCard;
        private final CardView effectsCard;
        private final CardView mirrorCard;
        private final CardView motionCard;
        private final CardView rateCard;

        FeatureViewHolder(View view) {
            super(view);
            echoCard = view.findViewById(R.id.echo);
            effectsCard = view.findViewById(R.id.effects);
            motionCard = view.findViewById(R.id.motion);
            mirrorCard = view.findViewById(R.id.mirror);
            creationsCard = view.findViewById(R.id.creations);
            rateCard = view.findViewById(R.id.rateus);

        }
    }

    /**
     * Two view types: position 0 is the single feature row and every later position shows
     * frameItems.get(position - 1).
     */
    public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_FEATURE = 0;
        private static final int TYPE_FRAME = 1;

        /**
         * Records pendingAction before the animation so a permission prompt raised when it ends
         * can resume the echo tap; the listener is set right after start and is called when the
         * bounce ends.
         */
        private void onEchoClick(View view) {
            try {
                pendingAction = 1;
                view.startAnimation(echoAnim);
                echoAnim.setAnimationListener(new EchoAnimListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same flow as onEchoClick with pendingAction 2 for effects.
         */
        private void onEffectsClick(View view) {
            try {
                pendingAction = 2;
                view.startAnimation(effectsAnim);
                effectsAnim.setAnimationListener(new EffectsAnimListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same flow with pendingAction 5 for mirror.
         */
        private void onMirrorClick(View view) {
            try {
                pendingAction = 5;
                view.startAnimation(mirrorAnim);
                mirrorAnim.setAnimationListener(new MirrorAnimListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same flow with pendingAction 3 for motion.
         */
        private void onMotionClick(View view) {
            try {
                pendingAction = 3;
                view.startAnimation(motionAnim);
                motionAnim.setAnimationListener(new MotionAnimListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same flow with pendingAction 4 for Creations.
         */
        private void onCreationsClick(View view) {
            try {
                pendingAction = 4;
                view.startAnimation(creationsAnim);
                creationsAnim.setAnimationListener(new CreationsAnimListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets no pendingAction, since RateAnimListener opens the store page without a permission
         * check.
         */
        private void onRateClick(View view) {
            try {
                view.startAnimation(rateAnim);
                rateAnim.setAnimationListener(new RateAnimListener());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* Shared download / browse logic for frame items */
        private void handleFrameClick(FrameViewHolder holder, FrameItem frameItem) {
            effectPosition = holder.getAdapterPosition();
            // effectPosition is an adapter position, so 1 to 5 are frameItems indices 0 to 4.
            if (effectPosition <= 5) {
                if (frameItem.isLocked()) {
                    if (!CrazyMagicApplication.getInstance().isConsentRequired()) {
                        if (NetworkUtils.isConnected(getApplicationContext())) {
                            showWatchDialog(frameItem, effectPosition, true);
                        } else {
                            Toast.makeText(getApplicationContext(), "Internet not connected", Toast.LENGTH_SHORT).show();
                        }
                    } else if (CrazyMagicApplication.getInstance().getConsentManager().canRequestAds()) {
                        if (NetworkUtils.isConnected(getApplicationContext())) {
                            showWatchDialog(frameItem, effectPosition, true);
                        } else {
                            Toast.makeText(getApplicationContext(), "Internet not connected", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Without ad consent the locked effect opens without a video.
                        openFrontImageEffect(effectPosition);
                    }
                } else {
                    openFrontImageEffect(effectPosition);
                }
            } else {
                if (!frameItem.isLocked()) {
                    backgroundPath = frameItem.getPath();
                    openBackgroundGallery();
                } else if (CrazyMagicApplication.getInstance().isConsentRequired()) {
                    if (!CrazyMagicApplication.getInstance().getConsentManager().canRequestAds()) {
                        // Without ad consent the background is downloaded with no video.
                        downloadFrame(frameItem, effectPosition);
                    } else {
                        if (NetworkUtils.isConnected(getApplicationContext())) {
                            showWatchDialog(frameItem, effectPosition, false);
                        } else {
                            Toast.makeText(getApplicationContext(), "Internet not connected", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        showWatchDialog(frameItem, effectPosition, false);
                    } else {
                        Toast.makeText(getApplicationContext(), "Internet not connected", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after every background tap, locked or not; clearing the flag hides the
                // badge now and on the rebind requested below.
                if (frameItem.isNew()) {
                    frameItem.setNew(false);
                    holder.newBadgeText.setVisibility(View.GONE);
                    /* To remove NEW tag and update position */
                    notifyItemChanged(effectPosition);
                }
            }
        }

        /**
         * Routes the tap through PermissionHelper.runWithPermission before handleFrameClick
         * decides what to open.
         */
        private void onFrameClick(FrameViewHolder holder, FrameItem frameItem, View view) {
            PermissionHelper.runWithPermission(MainActivity.this, () -> handleFrameClick(holder, frameItem));
        }

        @Override
        public int getItemCount() {
            // One extra for the feature row; with an empty frameItems the grid shows only that
            // row.
            return frameItems.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position != 0) {
                return TYPE_FRAME;
            }
            return TYPE_FEATURE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_FEATURE: {
                    FeatureViewHolder featureViewHolder = (FeatureViewHolder) holder;
                    featureViewHolder.echoCard.setOnClickListener(this::onEchoClick);
                    featureViewHolder.effectsCard.setOnClickListener(this::onEffectsClick);
                    featureViewHolder.mirrorCard.setOnClickListener(this::onMirrorClick);
                    featureViewHolder.motionCard.setOnClickListener(this::onMotionClick);
                    featureViewHolder.creationsCard.setOnClickListener(this::onCreationsClick);
                    featureViewHolder.rateCard.setOnClickListener(this::onRateClick);
                    return;
                }
                case TYPE_FRAME: {
                    FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
                    final FrameItem frameItem = frameItems.get(position - 1);
                    if (!frameItem.getPath().contains("/")) {
                        // A path without a slash must be a decimal number here, or
                        // Integer.parseInt throws.
                        Glide.with(getApplicationContext()).load(Integer.parseInt(frameItem.getPath())).placeholder(Integer.parseInt(frameItem.getPath())).centerCrop().crossFade().into(frameViewHolder.frameImage);
                        if (!frameItem.isLocked()) {
                            frameViewHolder.downloadOverlay.setVisibility(View.GONE);
                        } else {
                            frameViewHolder.downloadOverlay.setVisibility(View.VISIBLE);
                        }
                        frameViewHolder.newBadgeCard.setVisibility(View.GONE);
                    } else {
                        Glide.with(getApplicationContext()).load(frameItem.getThumbnail()).placeholder(frameItem.getThumbnail()).into(frameViewHolder.frameImage);
                        if (!frameItem.isLocked()) {
                            frameViewHolder.downloadOverlay.setVisibility(View.GONE);
                            if (frameItem.isNew()) {
                                frameViewHolder.newBadgeCard.setVisibility(View.VISIBLE);
                            } else {
                                frameViewHolder.newBadgeCard.setVisibility(View.GONE);
                            }
                        } else {
                            frameViewHolder.downloadOverlay.setVisibility(View.VISIBLE);
                            frameViewHolder.newBadgeCard.setVisibility(View.GONE);
                        }
                    }
                    // The listener captures this holder and item, so each rebind replaces it with
                    // the current pair.
                    frameViewHolder.frameLayout.setOnClickListener(view -> onFrameClick(frameViewHolder, frameItem, view));
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_FEATURE:
                    View featuresItemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.features_item, parent, false);
                    return new FeatureViewHolder(featuresItemLayout);
                case TYPE_FRAME:
                default:
                    View frameLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_frame_layout, parent, false);
                    return new FrameViewHolder(frameLayout);
            }
        }

        /**
         * Runs when the bounce ends. The block given to runWithPermission checks storage
         * permission again and resets pendingAction on both paths, so onRequestPermissionsResult
         * only finds a tap whose block has not yet run.
         */
        class EchoAnimListener implements Animation.AnimationListener {
            @Override
            public void onAnimationEnd(Animation animation) {
                PermissionHelper.runWithPermission(MainActivity.this, () -> {
                    /* Skip gallery open if storage permission denied */
                    if (!PermissionHelper.hasStoragePermission(MainActivity.this)) {
                        pendingAction = 0;
                        return;
                    }
                    openEchoGallery();
                    pendingAction = 0;
                });
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        /**
         * Same flow as EchoAnimListener, opening the effects gallery without a result.
         */
        class EffectsAnimListener implements Animation.AnimationListener {
            @Override
            public void onAnimationEnd(Animation animation) {
                PermissionHelper.runWithPermission(MainActivity.this, () -> {
                    /* Do not open gallery if permission was denied */
                    if (!PermissionHelper.hasStoragePermission(MainActivity.this)) {
                        pendingAction = 0;
                        return;
                    }
                    openEffectsGallery();
                    pendingAction = 0;
                });
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        }

        /**
         * Same flow, opening the motion gallery.
         */
        class MotionAnimListener implements Animation.AnimationListener {
            @Override
            public void onAnimationEnd(Animation animation) {
                PermissionHelper.runWithPermission(MainActivity.this, () -> {
                    /* Do not open gallery if permission was denied */
                    if (!PermissionHelper.hasStoragePermission(MainActivity.this)) {
                        pendingAction = 0;
                        return;
                    }
                    openMotionGallery();
                    pendingAction = 0;
                });
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        /**
         * Same flow, opening the mirror gallery for a result.
         */
        class MirrorAnimListener implements Animation.AnimationListener {
            @Override
            public void onAnimationEnd(Animation animation) {
                PermissionHelper.runWithPermission(MainActivity.this, () -> {
                    /* Do not proceed if permission was denied */
                    if (!PermissionHelper.hasStoragePermission(MainActivity.this)) {
                        pendingAction = 0;
                        return;
                    }
                    openMirrorGalleryForResult();
                    pendingAction = 0;
                });
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        /**
         * Same flow, starting the openCreations check.
         */
        class CreationsAnimListener implements Animation.AnimationListener {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PermissionHelper.runWithPermission(MainActivity.this, () -> {
                    /* Skip opening Creations if storage permission was denied */
                    if (!PermissionHelper.hasStoragePermission(MainActivity.this)) {
                        pendingAction = 0;
                        return;
                    }
                    openCreations();
                    pendingAction = 0;
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        /**
         * Calls rateApp with a null view, which rateApp never reads.
         */
        class RateAnimListener implements Animation.AnimationListener {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rateApp(null);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        /**
         * Views of one frame cell: the clickable container, the image, the overlay shown while
         * locked, and the new badge card with its text.
         */
        class FrameViewHolder extends RecyclerView.ViewHolder {
            private final CardView newBadgeCard;
            private final RelativeLayout frameLayout;
            private final TextView newBadgeText;
            private final ImageView frameImage;

            LinearLayout downloadOverlay;

            FrameViewHolder(View view) {
                super(view);
                frameLayout = view.findViewById(R.id.relative);
                frameImage = view.findViewById(R.id.img_view);
                downloadOverlay = view.findViewById(R.id.download_image);
                newBadgeCard = view.findViewById(R.id.new_text_card_view);
                newBadgeText = view.findViewById(R.id.new_text);
            }

        }

    }

    /**
     * Listener for one rewarded-ad attempt, holding the tapped item, its adapter position and
     * whether it is an effect item at positions 1 to 5 or a background.
     */
    class AdCallback implements AdDefaults.AdEventListener {
        private FrameItem frameItem;
        private int exportPosition;
        private boolean hasFeature;

        AdCallback(boolean hasFeature, FrameItem item, int exportPosition) {
            this.hasFeature = hasFeature;
            this.frameItem = item;
            this.exportPosition = exportPosition;
        }

        /**
         * Event 3 sets adShown; event 4 then acts only if adShown is set. An effect item is
         * unlocked, its flag stored under the key for its position, 1 first through 4 fourth and
         * anything else fifth, its cell refreshed and its effect gallery opened; a background goes
         * to downloadFrame instead. Event 1 clears adShown, and other values do nothing.
         */
        @Override
        public void onAdEvent(int event) {
            /* 1 loaded, 3 reward earned, 4 dismissed */
            if (event >= 2) {
                if (event == 3) {
                    adShown = true;
                } else if (event == 4) {
                    if (!adShown) {
                        return;
                    }
                    if (hasFeature) {
                        frameItem.setLocked(false);
                        if (exportPosition == 1) {
                            prefsEditor.putBoolean("first_item_rewarded", true);
                            prefsEditor.apply();
                        } else if (exportPosition == 2) {
                            prefsEditor.putBoolean("second_item_rewarded", true);
                            prefsEditor.apply();
                        } else if (exportPosition == 3) {
                            prefsEditor.putBoolean("third_item_rewarded", true);
                            prefsEditor.apply();
                        } else if (exportPosition == 4) {
                            prefsEditor.putBoolean("fourth_item_rewarded", true);
                            prefsEditor.apply();
                        } else {
                            prefsEditor.putBoolean("fifth_item_rewarded", true);
                            prefsEditor.apply();
                        }
                        // exportPosition is already an adapter position, so no offset is added.
                        frameAdapter.notifyItemChanged(exportPosition);
                        openFrontImageEffect(exportPosition);
                    } else {
                        downloadFrame(frameItem, exportPosition);
                    }
                }
            } else if (event == 1) {
                adShown = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MAIN_ACTIVITY_REQUEST_CODE) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            final ArrayList<String> list = data.getStringArrayListExtra("download_list");
            if (list == null || list.size() <= 0) {
                return;
            }
            int count = 0;
            for (int i = 0; i < frameItems.size(); i++) {
                final String url = frameItems.get(i).getPath();
                for (String s : list) {
                    final String[] split = s.split("@");
                    if (split.length == 2 && url != null && url.equals(split[0])) {
                        frameItems.get(i).setPath(split[1]);
                        frameItems.get(i).setLocked(false);
                        frameAdapter.notifyItemChanged(i + 1);
                        count++;
                        break;

                    }
                }
                if (count == list.size()) {
                    break;
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        if (drawerOpen) {
            drawerLayout.closeDrawer(drawerScrollView);
        } else {
            startActivityForResult(new Intent(getApplicationContext(), ExitActivity.class), MAIN_ACTIVITY_REQUEST_CODE);
            CrazyMagicApplication.getInstance().getAdManager().setExitShowing(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionHelper.init(MainActivity.this, "Crazy Magic Photo Editor");
        setContentView(R.layout.launcher);
        try {
            blockerLayout = findViewById(R.id.blocker_layout);
            loadBannerAd();
            /* Ad initialization after storage permission grant */
            if (PermissionHelper.hasStoragePermission(MainActivity.this)) {
                initAds();
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("downloading");
            drawerLayout = findViewById(R.id.drawer_layout);
            drawerScrollView = findViewById(R.id.drawer_scrollview);
            TextView drawerAppName = findViewById(R.id.app_name);
            framesRecycler = findViewById(R.id.all_frame_recycle);
            // Rewarded flags written by AdCallback; the nth flag unlocks frameItems index n - 1 in
            // the loop below.
            SharedPreferences pref = PreferenceUtils.getPreferences(getApplicationContext());
            boolean isFirstItemRewarded = pref.getBoolean("first_item_rewarded", false);
            boolean isSecondItemRewarded = pref.getBoolean("second_item_rewarded", false);
            boolean isThirdItemRewarded = pref.getBoolean("third_item_rewarded", false);
            boolean isFourthItemRewarded = pref.getBoolean("fourth_item_rewarded", false);
            boolean isFifthItemRewarded = pref.getBoolean("fifth_item_rewarded", false);
            prefsEditor = pref.edit();
            titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/Abel-Regular.ttf");

            String titleCrazy = colorHtml("CRAZY", "#C51717");
            String titleMagic = colorHtml("Magic", "#f7bf12");
            String titleEditor = colorHtml("Photo Editor", "#008631");
            TextView appNameTextView = findViewById(R.id.main_title);
            appNameTextView.setTypeface(titleTypeface);
            drawerAppName.setText(Html.fromHtml(titleCrazy + " " + titleMagic + " " + titleEditor));
            appNameTextView.setText(Html.fromHtml(titleCrazy + " " + titleMagic + " " + titleEditor));
            AppCompatImageView navigationIcon = findViewById(R.id.navigation);
            navigationIcon.setOnClickListener(this::openDrawer);
            // Both dialogs are created once here and reused; their content is inflated each time
            // they are shown.
            watchDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            watchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            watchDialog.setCancelable(true);
            watchDialog.setCanceledOnTouchOutside(false);
            videoLoadDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            videoLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            videoLoadDialog.setCancelable(true);
            videoLoadDialog.setCanceledOnTouchOutside(false);

            framesFolderPath = AppStorage.getStorageDir(getApplicationContext()) + FRAME_BG_FOLDER + getString(R.string.crazy_bg) + "/";
            // Each crazy item is a drawable resource id stored as a string path and starts locked;
            // indices 0 to 3 are unlocked by the matching rewarded flag and every later index by
            // the fifth flag.
            for (int i = 0; i < AppStorage.crazyItems.length; i++) {
                final Integer crazyItemSample = AppStorage.crazyItems[i];
                final FrameItem crazyFrameItem = new FrameItem();
                crazyFrameItem.setType(crazyFrameItem.getType());
                crazyFrameItem.setPath(String.valueOf(crazyItemSample));
                crazyFrameItem.setLocked(true);
                if (i == 0) {
                    crazyFrameItem.setFirstRewarded(isFirstItemRewarded);
                    if (isFirstItemRewarded) {
                        crazyFrameItem.setLocked(false);
                    }
                } else if (i == 1) {
                    crazyFrameItem.setSecondRewarded(isSecondItemRewarded);
                    if (isSecondItemRewarded) {
                        crazyFrameItem.setLocked(false);
                    }
                } else if (i == 2) {
                    crazyFrameItem.setThirdRewarded(isThirdItemRewarded);
                    if (isThirdItemRewarded) {
                        crazyFrameItem.setLocked(false);
                    }
                } else if (i == 3) {
                    crazyFrameItem.setFourthRewarded(isFourthItemRewarded);
                    if (isFourthItemRewarded) {
                        crazyFrameItem.setLocked(false);
                    }
                } else {
                    crazyFrameItem.setFirstRewarded(isFifthItemRewarded);
                    if (isFifthItemRewarded) {
                        crazyFrameItem.setLocked(false);
                    }
                }
                frameItems.add(crazyFrameItem);
            }
            framesDir = new File(framesFolderPath);
            // Lists saved backgrounds ending in .jpg; File.list returns null when the directory
            // does not exist.
            String[] imageFiles = framesDir.list(MainActivity::isJpgFile);
            // With nothing saved, every remote background starts locked with its URL as path and a
            // bundled thumbnail; remoteBackgroundUrls and remoteBackgroundThumbIds are indexed
            // together and must be the same length.
            if (imageFiles == null || imageFiles.length == 0) {
                for (int i = 0; i < AppStorage.remoteBackgroundThumbIds.length; i++) {
                    final FrameItem frameItem = new FrameItem();
                    frameItem.setPath(String.valueOf(AppStorage.remoteBackgroundUrls[i]));
                    frameItem.setThumbnail(AppStorage.remoteBackgroundThumbIds[i]);
                    frameItem.setLocked(true);
                    frameItems.add(frameItem);
                }
            } else {
                // Otherwise each remote URL is matched against saved names: its sixth
                // slash-separated part, which is the file name when two folders follow the host,
                // must end with a saved name. A match becomes an unlocked item pointing at the
                // local file; no match keeps the locked URL item. Order follows
                // remoteBackgroundUrls either way, so positions stay stable.
                boolean imageFound = false;
                for (int i = 0; i < AppStorage.remoteBackgroundUrls.length; i++) {
                    for (String taskFileName : imageFiles) {
                        if (AppStorage.remoteBackgroundUrls[i].split("/")[5].endsWith(taskFileName)) {
                            final FrameItem frameItem = new FrameItem();
                            frameItem.setPath(framesDir.getAbsolutePath() + "/" + taskFileName);
                            frameItem.setThumbnail(AppStorage.remoteBackgroundThumbIds[i]);
                            frameItem.setLocked(false);
                            frameItems.add(frameItem);
                            imageFound = true;
                            break;

                        }
                    }
                    if (!imageFound) {
                        final FrameItem frameItem = new FrameItem();
                        frameItem.setPath(String.valueOf(AppStorage.remoteBackgroundUrls[i]));
                        frameItem.setThumbnail(AppStorage.remoteBackgroundThumbIds[i]);
                        frameItem.setLocked(true);
                        frameItems.add(frameItem);
                    }
                    imageFound = false;
                }

            }
            /* Initialize frame grid and layout manager after recycler is measured */
            framesRecycler.post(this::setupFrameGrid);
            // Keeps drawerOpen in step with the drawer for onBackPressed.
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerStateChanged(int newState) {

                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    drawerOpen = true;
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    drawerOpen = false;
                }
            });
            findViewById(R.id.home).setOnClickListener(this::goHome);
            findViewById(R.id.share).setOnClickListener(this::shareApp);
            findViewById(R.id.rate).setOnClickListener(this::rateApp);
            findViewById(R.id.share1).setOnClickListener(this::shareAppAlt);
            findViewById(R.id.more).setOnClickListener(this::openMoreLink);
            findViewById(R.id.ad1).setOnClickListener(this::openBirthdayApp);
            findViewById(R.id.ad2).setOnClickListener(this::openVoiceDiaryApp);
            findViewById(R.id.ad3).setOnClickListener(this::openDiaryApp);
            findViewById(R.id.ad4).setOnClickListener(this::openFrameApp);
            findViewById(R.id.ad5).setOnClickListener(this::openFunnyPhotoEditorApp);
            findViewById(R.id.ad6).setOnClickListener(this::openVoiceChangerApp);
            echoAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            effectsAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            motionAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            creationsAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            mirrorAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            rateAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            // Runs after blockerLayout and drawerScrollView are set, since it and its onAdConsent
            // callback use both.
            updateBlocker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (exitAd != null) {
                try {
                    exitAd.cancel();
                    exitAd.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                exitAd = null;
            }
            if (exitAdListener != null) {
                exitAdListener = null;
            }
            if (disposables != null) {
                disposables.dispose();
                disposables = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(PermissionHelper.PermissionResult permissionResult) {
                /* Load exit ad once a storage permission is granted */
                if (permissionResult == PermissionHelper.PermissionResult.WRITE
                        || permissionResult == PermissionHelper.PermissionResult.READ
                        || permissionResult == PermissionHelper.PermissionResult.READ_13) {
                    initAds();
                }
            }

            @Override
            public void onAllGranted() {
                PermissionHelper.runWithPermission(MainActivity.this, this::resumePendingAction);
            }

            @Override
            public void onGrantedLimited() {
                onAllGranted();
            }

            @Override
            public void onDenied() {
                PermissionHelper.runAfterDenial(MainActivity.this, this::resumePendingWithoutCreations);
                initAds();
            }

            // pendingAction 4 is not resumed after a denial, and 0 opens nothing.
            private void resumePendingWithoutCreations() {
                /* Resume pending action, skipping Creations */
                if (pendingAction == 1) {
                    openEchoGallery();
                } else if (pendingAction == 2) {
                    openEffectsGallery();
                } else if (pendingAction == 3) {
                    openMotionGallery();
                } else if (pendingAction == 5) {
                    openMirrorGalleryForResult();
                }
            }

            // 0 means no tap is waiting, so nothing opens.
            private void resumePendingAction() {
                if (pendingAction == 1) {
                    openEchoGallery();
                } else if (pendingAction == 2) {
                    openEffectsGallery();
                } else if (pendingAction == 3) {
                    openMotionGallery();
                } else if (pendingAction == 4) {
                    openCreations();
                } else if (pendingAction == 5) {
                    openMirrorGalleryForResult();
                }
            }
        });
    }

}
