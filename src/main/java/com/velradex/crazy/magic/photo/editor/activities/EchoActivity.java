/*
 * Builds a picture of one cut-out person repeated in a chosen layout, then lets the user add a
 * background, a frame, image stickers and text. The cut-out comes from a file path in the
 * launching intent or, failing that, from body segmentation of a photo, and in both cases ends up
 * in sourceBitmap. Each call to onEffectSelected runs BitmapFilterTask, which draws one of 24
 * layouts through the create methods and caches it in bitmapCache under its position. It then
 * shows the layout in photoImageView and as a movable StickerView. Backgrounds, frames and layouts
 * are picked from three horizontal lists whose open state is kept in currentRecyclerTag. Text is
 * typed in textDialog, measured through previewTextView and styled through the color, size and
 * font panels, which all edit the shared textStyle and currentTextSticker; ShareCaptureTask draws
 * midLayout into a bitmap, stores it through MediaSaver and opens MyShareActivity.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.velradex.crazy.magic.photo.editor.BitmapHolder;
import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.ambilWarnaDialog.ColorPickerDialog;
import com.velradex.crazy.magic.photo.editor.customviews.EditTextBackEvent;
import com.velradex.crazy.magic.photo.editor.customviews.StickerView;
import com.velradex.crazy.magic.photo.editor.media.Media;
import com.velradex.crazy.magic.photo.editor.seekbar.ColorPickerSeekBar;
import com.velradex.crazy.magic.photo.editor.seekbar.DiscreteSeekBar;
import com.velradex.crazy.magic.photo.editor.stickerviewstring.TextHandlingStickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import app.adapters.EffectsAdapter2;
import app.adapters.OverlayItemAdapter;

import base.BaseActivity;

import app.stickers.BitmapLoader;
import app.stickers.GalleryItem;
import app.stickers.MediaSaver;
import app.stickers.TaskRunner;

import utils.NetworkUtils;

import sticker.ImageSticker;
import sticker.Sticker;
import sticker.TextSticker;
import sticker.TextStyle;


public class EchoActivity extends BaseActivity implements EffectsAdapter2.OnEffectSelectedListener, OverlayItemAdapter.BackgroundClickListener, OverlayItemAdapter.FrameClickListener, OverlayItemAdapter.StickerSelectListener, EffectsAdapter2.OnEditFinishedListener, EditTextBackEvent.OnBackListener {
    /**
     * Public and static, so its value belongs to the class rather than to one instance of the
     * screen. The handlers that end editing check it for null and turn its edit mode off before
     * another sticker or the text tools take over.
     */
    public static StickerView focusedSticker;
    /**
     * Each entry pairs a remote URL with the local file it was saved to, written as the URL, an
     * "@" and the absolute path. onBackPressed hands the list back to the caller under
     * "download_list", but only when hasDownloaded is set.
     */
    private final ArrayList<String> downloadedPaths = new ArrayList<>();
    /**
     * Index into backgroundItems that backgroundAdapter highlights first. It starts at 1. From the
     * main page it becomes the first item whose path equals backgroundPath, and stays 1 if none
     * matches. A restored state replaces it with the saved bgPosition.
     */
    int selectedBackgroundIndex = 1, echoPosition, shapePosition;
    /**
     * Start background: a file from backgroundPath when launched from the main page, otherwise the
     * bg_1 resource. fitBackgroundLayout sizes midLayout from its aspect ratio and then shows it
     * in backgroundImageView. It is assigned only when onCreate gets no saved state.
     */
    Bitmap backgroundBitmap;
    /**
     * midLayout is resized to the background's aspect ratio and is the view ShareCaptureTask draws
     * into the saved picture. stickerContainer is the parent that every StickerView from
     * addStickerView is added to and removed from.
     */
    RelativeLayout midLayout, stickerContainer;
    /**
     * Holds the text stickers built by addTextSticker and the image stickers from
     * onStickerSelected. Whenever editing moves elsewhere, its selection is cleared with
     * setShowControls(false) followed by clearSelection.
     */
    TextHandlingStickerView stickerLayout;
    LinearLayout textOptionsLayout;
    /**
     * Read from the same "isFromMainPage" extra twice in onCreate. It decides whether
     * backgroundPath is looked up in backgroundItems and loaded as the start background, and it is
     * passed on to EffectsAdapter2.
     */
    boolean fromMainPage;
    /**
     * The cut-out source is taken from these in order: finalHandCropPath, then
     * handCroppedImagePath, then imageForHandCrop or imageFromMainPage for segmentation.
     * finalHandCropPath on its own also changes createTwinRow's offset. Either of the first two
     * makes updateStickerOffset start the first layout.
     */
    String finalHandCropPath, handCroppedImagePath, imageForHandCrop, imageFromMainPage, backgroundPath;
    /**
     * Not null from the moment downloadBackground builds a callback until that callback's
     * onPostExecute clears it. A new callback is built, and the progress dialog shown, only while
     * this is null.
     */
    private TaskRunner.TaskCallback<String> downloadTask;
    private ImageView framesImageView, photoImageView, backgroundImageView, colorOptionsImage, sizeOptionsImage, fontOptionsImage;
    private FloatingActionMenu fabMenu;
    private ImageButton saveButton;
    private EffectsAdapter2 mirrorAdapter;
    private OverlayItemAdapter backgroundAdapter, frameAdapter;
    private LinearLayout colorLayout, fontLayout;
    private RelativeLayout textWholeLayout, sizeLayout;
    private ImageView keyboardButton;
    private CardView textDecorateCard;
    private RecyclerView mirrorEffectsRecycler, backgroundsRecycler, framesRecycler;
    private Animation slideInAnimation, slideOutAnimation, bounceAnimation;
    private File mediaDir;
    private EditTextBackEvent inputEditText;
    private View clickableOverlay;
    private ProgressDialog progressDialog;
    private DiscreteSeekBar shadowSeekBar;
    /**
     * sourceBitmap is the trimmed cut-out that every layout is drawn from, and it stays null when
     * no source path arrives. outputBitmap is a single scratch field: each create method assigns
     * its new canvas bitmap to it and returns the field.
     */
    private Bitmap sourceBitmap, outputBitmap;
    private FontAdapter fontAdapter;
    /**
     * loadingDialog has no title, a transparent window and cannot be cancelled; it covers the
     * screen while segmentation runs. textDialog is the full-screen text entry dialog that
     * setupTextDialog builds once.
     */
    private Dialog textDialog, loadingDialog;
    /**
     * isEditingText is true when textDialog was opened through keyboardButton for an existing
     * sticker, and false when the text button opened it for a new one. textChanged is recomputed
     * only while isEditingText is true, and onTextDialogDone uses it to skip re-measuring
     * unchanged text.
     */
    private boolean textChanged, isEditingText;
    /**
     * textColor, textAlpha, shadowColor and shadowAlpha hold the last values reported by the two
     * color seek bars; the alpha fields take seekBar.getProgress(). applyTextChange copies them
     * into the TextStyle of each new text sticker. fontIndex is the chosen position in fontFiles
     * and FontAdapter's checked row.
     */
    private int fontIndex, textColor = Color.WHITE, textAlpha = 1791, shadowAlpha = 1791, shadowColor = Color.WHITE;
    /**
     * The shadow seek bar writes this as its value divided by ten, so the starting 0.9 matches a
     * value of 9. It is used as both the x and y shadow offset of previewTextView and is stored as
     * the style's shadow offset.
     */
    private float shadowRadius = 0.9F;
    private ColorPickerSeekBar textColorSeekBar, shadowColorSeekBar;
    private TextStyle textStyle;
    private TextSticker currentTextSticker;
    private TextView previewTextView;
    /**
     * Asset file names under "fonts/". fontIndex and TextStyle.getFontIndex index into this array,
     * and FontAdapter shows one row per entry, so any font index must stay below its length of 20.
     */
    private final String[] fontFiles = new String[]{"AlexBrush-Regular.ttf", "actionj.ttf", "barbatrick.ttf", "BRICK.TTF", "BroadcastTitling.ttf", "Casper.ttf", "chant.ttf", "CHLORINR.TTF", "ChopinScript.ttf", "DancingScript-Bold.otf", "earwig factory rg.ttf", "Eutemia.ttf", "glazkrak.ttf", "giant tigers.ttf", "HOMOARAK.TTF", "GreatVibes-Regular.ttf", "If.ttf", "induction.ttf", "James Almacen.ttf", "LittleLordFontleroyNF.ttf"};
    /**
     * Set once a background download succeeds. onBackPressed then returns downloadedPaths with
     * RESULT_OK instead of running the default back handling.
     */
    private boolean hasDownloaded;
    /**
     * Background list shown by backgroundAdapter. It holds one item per built-in resource first,
     * then one per remote background, each pointing either at an already downloaded file or at its
     * URL marked online. onBackgroundSelected treats position 0 as the solid-color choice,
     * whatever item sits there.
     */
    private final ArrayList<GalleryItem> backgroundItems = new ArrayList<>();
    /**
     * Thumbnail lists copied from AppStorage in onCreate. mirrorItems and frameItems feed their
     * adapters, and stickerResIds is indexed by the position passed to onStickerSelected.
     */
    private final ArrayList<Integer> mirrorItems = new ArrayList<>();
    private final ArrayList<Integer> frameItems = new ArrayList<>();
    private final ArrayList<Integer> stickerResIds = new ArrayList<>();
    /**
     * Tags for the three option lists, in the order mirror layouts, backgrounds, frames.
     * currentRecyclerTag holds one of them, or the empty string when all three lists are hidden.
     */
    private final String[] recyclerTags = {"mirrorEffects_recyclerV", "backgrounds_recyclerV", "frames_recyclerV"};
    /**
     * Starts at the mirror tag, so the mirror list counts as open. The first press of the mirror
     * button takes its closing branch, and the first press of another list button hides the mirror
     * list before sliding its own list in.
     */
    private String currentRecyclerTag = recyclerTags[0];
    /**
     * One holder per layout position. onCreate fills it with bitmapCacheSize holders that all
     * share one 100x100 placeholder and a false flag. BitmapFilterTask reads and writes the holder
     * at its filterType and uses the flag to tell a built layout from the placeholder.
     */
    private final ArrayList<BitmapHolder> bitmapCache = new ArrayList<>();
    /**
     * bitmapCacheSize is 25, one more than the 24 positions (0 to 23) that BitmapFilterTask
     * handles. stickerOffsetY is the window y of backgroundImageView; updateStickerOffset measures
     * it and each effect sticker's setBitmap receives it.
     */
    int bitmapCacheSize = 25, stickerOffsetY;
    private int backgroundColor = Color.WHITE;
    private Uri shareUri;
    /**
     * Holds only the sticker that shows the current layout. addStickerView adds to it only when
     * addToList is true, which only BitmapFilterTask.onPostExecute passes, after removing the
     * previous entry. Gallery and sticker-tab images are never listed here, so a new layout leaves
     * them in place.
     */
    final ArrayList<StickerView> stickerViews = new ArrayList<>();
    /**
     * The StickerView currently in edit mode. selectSticker switches it; the clearing handlers
     * turn its edit mode off but leave the reference set.
     */
    public StickerView selectedSticker;
    private String shareFileName;

    /**
     * Wired to inputEditText's editor actions, so the keyboard's Done action runs the same handler
     * as the done button. It returns false in every case, so the action is never reported as
     * consumed.
     */
    private static boolean handleEditorAction(ImageView doneTextDialog, final TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doneTextDialog.performClick();
        }
        return false;
    }

    /**
     * Builds the whole screen in one pass: dialogs, views, the background list from built-in and
     * downloaded files, the cut-out source and the three adapters. With saved state it also
     * restores the layout, frame and background. Everything after reading the first extra runs
     * inside one try, so a failing step skips the rest of the setup while the activity stays open.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle outState) {
        super.onCreate(outState);
        // Fullscreen window; the keyboard stays hidden on entry and is brought up later by
        // scheduleKeyboard when text is typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_echo);
        // Built here but shown only on the segmentation path and dismissed in
        // onSegmentationComplete. It cannot be closed by back or by touching outside it.
        loadingDialog = new Dialog(EchoActivity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(loadingDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(R.layout.progress_dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        midLayout = findViewById(R.id.mid_relative);
        progressDialog = new ProgressDialog(EchoActivity.this);
        progressDialog.setMessage("downloading");
        // requireNonNull throws when the intent has no extras at all, and this read comes before
        // the try, so the intent must carry extras. "BackgroundPath" is later matched against
        // backgroundItems paths and, from the main page, loaded as the start background.
        backgroundPath = Objects.requireNonNull(getIntent().getExtras()).getString("BackgroundPath");
        try {
            bounceAnimation = AnimationUtils.loadAnimation(EchoActivity.this, R.anim.bounce);

            // One placeholder is shared by all holders. It is never returned as a layout, because
            // each holder's flag starts false and BitmapFilterTask builds the layout in that case.
            Bitmap placeHolderBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

            for (int z = 0; z < bitmapCacheSize; ++z) {
                BitmapHolder bitmapHolder = new BitmapHolder(placeHolderBitmap, false);
                bitmapCache.add(bitmapHolder);
            }

            stickerLayout = findViewById(R.id.sticker_layout);
            saveButton = findViewById(R.id.save_button);
            stickerContainer = findViewById(R.id.sticker_relativeLayout);

            RelativeLayout savingLayout = findViewById(R.id.saving_layout);
            mirrorEffectsRecycler = findViewById(R.id.mirrorEffects_recyclerView);
            backgroundsRecycler = findViewById(R.id.backgrounds_recyclerView);
            framesRecycler = findViewById(R.id.frames_recyclerView);

            backgroundImageView = findViewById(R.id.backgrounds_bg);
            framesImageView = findViewById(R.id.frames_iv);
            photoImageView = findViewById(R.id.photo1);
            slideInAnimation = AnimationUtils.loadAnimation(EchoActivity.this, R.anim.slide_left_in);
            slideOutAnimation = AnimationUtils.loadAnimation(EchoActivity.this, R.anim.slide_right_out);
            clickableOverlay = findViewById(R.id.clickable);
            // Looks up the text tool views and builds textDialog; several handlers registered
            // below use both.
            bindViews();
            setupTextDialog();
            // Built-in backgrounds store their resource id as a decimal string.
            // onBackgroundSelected tells these apart from file paths because they contain no "/",
            // and parses them back with Integer.parseInt. The id and thumbnail arrays are read at
            // the same index, so they must have the same length.
            for (int i = 0; i < AppStorage.backgroundResIds.length; ++i) {
                GalleryItem galleryItem = new GalleryItem();
                galleryItem.setPath(String.valueOf(AppStorage.backgroundResIds[i]));
                galleryItem.setThumbnail(AppStorage.backgroundThumbIds[i]);
                galleryItem.setOnline(false);
                backgroundItems.add(galleryItem);
            }

            // Folder whose last name part starts with a dot, under AppStorage.getStorageDir.
            // downloadBackground writes into it, and it is scanned here for backgrounds already on
            // the device.
            mediaDir = new File(AppStorage.getStorageDir(getApplicationContext()) + "/Crazy Magic Photo Editor/." + getString(R.string.crazy_bg) + "/");

            // Lists only names ending in ".jpg". list is null when the folder does not exist, and
            // the next check treats that like an empty folder.
            String[] list = mediaDir.list(EchoActivity::isJpegFile);
            if (list != null && list.length != 0) {

                boolean httpAdded;

                // Remote backgrounds that were already downloaded are listed with their local file instead of the URL.
                for (int i = 0; i < AppStorage.remoteBackgroundUrls.length; ++i) {
                    httpAdded = false;
                    for (String file : list) {
                        // The sixth slash-separated part of each remote URL is tested with
                        // endsWith against every local name. The first file that matches replaces
                        // the URL for that entry, which keeps the remote thumbnail and its place
                        // in the list.
                        if (AppStorage.remoteBackgroundUrls[i].split("/")[5].endsWith(file)) {
                            GalleryItem galleryItem = new GalleryItem();
                            galleryItem.setPath(mediaDir.getAbsolutePath() + "/" + file);
                            galleryItem.setThumbnail(AppStorage.remoteBackgroundThumbIds[i]);
                            galleryItem.setOnline(false);
                            backgroundItems.add(galleryItem);
                            httpAdded = true;
                            break;
                        }
                    }
                    // No local file matched, so the entry keeps its URL and is marked online;
                    // selecting it later starts downloadBackground.
                    if (!httpAdded) {
                        GalleryItem galleryItem = new GalleryItem();
                        galleryItem.setPath(String.valueOf(AppStorage.remoteBackgroundUrls[i]));
                        galleryItem.setThumbnail(AppStorage.remoteBackgroundThumbIds[i]);
                        galleryItem.setOnline(true);
                        backgroundItems.add(galleryItem);
                    }
                }

            } else {

                // Nothing has been downloaded yet, so every remote background is listed by URL.
                // The loop is bounded by the thumbnail array but indexes the URL array with the
                // same counter, so both arrays must have the same length.
                for (int i = 0; i < AppStorage.remoteBackgroundThumbIds.length; ++i) {
                    GalleryItem galleryItem = new GalleryItem();
                    galleryItem.setPath(String.valueOf(AppStorage.remoteBackgroundUrls[i]));
                    galleryItem.setThumbnail(AppStorage.remoteBackgroundThumbIds[i]);
                    galleryItem.setOnline(true);
                    backgroundItems.add(galleryItem);
                }

            }

            // From the main page the start background is found by path, and the first equal path
            // wins. Remote items compare by URL or by local file path, depending on what the scan
            // above stored for them.
            fromMainPage = Objects.requireNonNull(getIntent().getExtras()).getBoolean("isFromMainPage");
            if (fromMainPage) {
                for (int z = 0; z < backgroundItems.size(); ++z) {
                    if (backgroundItems.get(z).getPath().equals(backgroundPath)) {
                        selectedBackgroundIndex = z;
                        break;
                    }
                }
            }

            // The overlay is shown while the floating menu is open, and any touch on it closes the
            // menu. A tap on savingLayout ends all sticker and text editing.
            clickableOverlay.setOnTouchListener(this::onOverlayTouch);
            savingLayout.setOnClickListener(this::onSavingLayoutClick);
            FloatingActionButton stickerButton = findViewById(R.id.stickers_fab_);
            FloatingActionButton frameButton = findViewById(R.id.frames_fab_);
            FloatingActionButton textButton = findViewById(R.id.text_fab_);
            FloatingActionButton backgroundButton = findViewById(R.id.backgrounds_fab_);
            FloatingActionButton mirrorButton = findViewById(R.id.mirrorEffects_fab_);
            fabMenu = findViewById(R.id.fab_menu);

            // All five menu buttons get the same white normal, pressed and ripple color, with
            // black labels.
            int color = ContextCompat.getColor(EchoActivity.this, R.color.White);
            stickerButton.setColorNormal(color); stickerButton.setColorPressed(color); stickerButton.setColorRipple(color);
            frameButton.setColorNormal(color); frameButton.setColorPressed(color); frameButton.setColorRipple(color);
            textButton.setColorNormal(color); textButton.setColorPressed(color); textButton.setColorRipple(color);
            backgroundButton.setColorNormal(color); backgroundButton.setColorPressed(color); backgroundButton.setColorRipple(color);
            mirrorButton.setColorNormal(color); mirrorButton.setColorPressed(color); mirrorButton.setColorRipple(color);
            stickerButton.setLabelTextColor(Color.BLACK);
            frameButton.setLabelTextColor(Color.BLACK);
            textButton.setLabelTextColor(Color.BLACK);
            backgroundButton.setLabelTextColor(Color.BLACK);
            mirrorButton.setLabelTextColor(Color.BLACK);
            fabMenu.setOnMenuToggleListener(this::onMenuToggled);

            // Tapping the empty sticker area deselects every sticker and closes the text tools.
            stickerContainer.setOnClickListener(this::onStickerAreaClick);

            // The screen size feeds the shrink rule applied to hand-cropped images below.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            // Has its own try, so a failure while loading the source still lets the save button,
            // the adapters and the background be set up further down.
            try {
                Bundle bundle = getIntent().getExtras();
                finalHandCropPath = Objects.requireNonNull(bundle).getString("final_hand_crop", null);
                handCroppedImagePath = bundle.getString("HAND_CROPPED_IMAGE_PATH");
                imageForHandCrop = bundle.getString("imageForHandCrop");
                fromMainPage = bundle.getBoolean("isFromMainPage");
                imageFromMainPage = bundle.getString("imageFromMainPage");
                echoPosition = bundle.getInt("EchoPosition");
                shapePosition = bundle.getInt("shapePosition");
                // A final hand crop is used exactly as loaded, with no shrinking or trimming.
                if (finalHandCropPath != null) {
                    loadingDialog.dismiss();
                    sourceBitmap = BitmapLoader.load(finalHandCropPath);
                } else {

                    // handCroppedImagePath is shrunk by screen size and then trimmed to its
                    // visible pixels. Neither crop path starts a layout here; updateStickerOffset
                    // starts it once the background has been laid out.
                    if (handCroppedImagePath != null) {
                        loadingDialog.dismiss();
                        sourceBitmap = BitmapLoader.load(handCroppedImagePath);
                        if (sourceBitmap == null) {
                            Toast.makeText(EchoActivity.this, "Failed to get image. please try again", Toast.LENGTH_SHORT).show();
                        }
                        // Integer division of the screen size picks the shrink factor. On a
                        // 1080x2340 screen, a height over 1755 combined with a width over 540
                        // gives a quarter, so 1200x1800 becomes 300x450. Otherwise a width over
                        // 540 gives a third, a width over 360 gives a half, and anything else is
                        // copied at the same size.
                        if (sourceBitmap.getHeight() > screenHeight * 3 / 4 && sourceBitmap.getWidth() > screenWidth / 2) {
                            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 4, sourceBitmap.getHeight() / 4, false);
                        } else if (sourceBitmap.getWidth() > screenWidth / 2) {
                            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 3, sourceBitmap.getHeight() / 3, false);
                        } else if (sourceBitmap.getWidth() > screenWidth / 3) {
                            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, false);
                        } else {
                            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), false);
                        }
                        // Trimming runs after the shrink, so the pixel array it allocates is sized
                        // by the smaller bitmap.
                        sourceBitmap = trimTransparentBorder(sourceBitmap);
                    } else {
                        // Neither crop path was given, so the cut-out comes from body
                        // segmentation. The save button and menu stay hidden behind the loading
                        // dialog until onSegmentationComplete brings them back. With no source
                        // path at all, sourceBitmap stays null.
                        if (imageForHandCrop != null || imageFromMainPage != null) {
                            loadingDialog.show();
                            fabMenu.setVisibility(View.GONE);
                            saveButton.setVisibility(View.GONE);

                            // Body segmentation with exact mode on; onSegmentationDone takes the
                            // result's foreground as the cut-out.
                            MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                                    .setAnalyzerType(MLImageSegmentationSetting.BODY_SEG).setExact(true).create();

                            MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory
                                    .getInstance().getImageSegmentationAnalyzer(setting);

                            // The photo is decoded at a reduced size for the segmentation only.
                            BitmapLoader.maxSize = 400;
                            // imageForHandCrop wins when both paths are given.
                            String segmentPath = imageForHandCrop != null ? imageForHandCrop : imageFromMainPage;
                            Bitmap bitmap = BitmapLoader.load(segmentPath);
                            int orientation = BitmapLoader.getOrientation(segmentPath);

                            BitmapLoader.maxSize = 800;

                            // Only 90, 180 and 270 rotate the bitmap; any other value leaves it as
                            // decoded. createBitmap with the rotation matrix returns a new bitmap,
                            // with width and height swapped for 90 and 270.
                            if (orientation == 270 || orientation == 180 || orientation == 90) {
                                Matrix mat = new Matrix();
                                mat.setRotate(orientation);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
                            }

                            // The frame wraps the already rotated bitmap, so segmentation works on
                            // the upright image.
                            MLFrame frame = new MLFrame.Creator().setBitmap(bitmap).create();

                            // asyncAnalyseFrame returns at once, and the three listeners below run
                            // later. Success passes the segmentation to onSegmentationDone and
                            // failure shows a toast. Completion follows either one; it dismisses
                            // the loading dialog and shows the menu and save button again.
                            Task<MLImageSegmentation> task = analyzer.asyncAnalyseFrame(frame);

                            // outState is captured so that onSegmentationDone can tell a fresh
                            // start, where echoPosition picks the first layout, from a restore,
                            // where the saved mirrorPosition is replayed. The replay cannot happen
                            // earlier in onCreate, because sourceBitmap is only set in this
                            // callback.
                            task.addOnSuccessListener(segmentation -> onSegmentationDone(outState, segmentation));

                            task.addOnFailureListener(this::onSegmentationError);

                            task.addOnCompleteListener(this::onSegmentationComplete);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // onSaveClick ends editing and starts the bounce animation; EchoAnimationEndListener,
            // attached to that animation, carries the save on.
            saveButton.setOnClickListener(this::onSaveClick);
            try {
                // One listener serves all five menu buttons; onFabClick tells them apart by view
                // id.
                View.OnClickListener fabClickListener = view -> onFabClick(view);
                stickerButton.setOnClickListener(fabClickListener);
                frameButton.setOnClickListener(fabClickListener);
                textButton.setOnClickListener(fabClickListener);
                backgroundButton.setOnClickListener(fabClickListener);
                mirrorButton.setOnClickListener(fabClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapters take lists, so the AppStorage arrays are copied element by element.
            for (int i = 0; i < AppStorage.mirrorEffectThumbs.length; ++i) {
                mirrorItems.add(AppStorage.mirrorEffectThumbs[i]);
            }
            for (int i = 0; i < AppStorage.frameThumbs.length; ++i) {
                frameItems.add(AppStorage.frameThumbs[i]);
            }
            for (int i = 0; i < AppStorage.stickers.length; ++i) {
                stickerResIds.add(AppStorage.stickers[i]);
            }

            mirrorEffectsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // EffectsAdapter2 receives echoPosition, fromMainPage and shapePosition along with the
            // thumbnails. A selection comes back through onEffectSelected, and the position it
            // reports becomes BitmapFilterTask's filterType.
            mirrorAdapter = new EffectsAdapter2(this, mirrorItems, echoPosition, fromMainPage, shapePosition);
            mirrorAdapter.setListener(this);
            mirrorEffectsRecycler.setAdapter(mirrorAdapter);

            backgroundsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // The background list opens with selectedBackgroundIndex highlighted.
            backgroundAdapter = new OverlayItemAdapter(this, backgroundItems, AppStorage.OverlayType.BACKGROUNDS, true, selectedBackgroundIndex);
            backgroundsRecycler.setAdapter(backgroundAdapter);

            framesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Frames get no starting highlight here; onFrameSelected treats position 0 as no
            // frame.
            frameAdapter = new OverlayItemAdapter(this, frameItems, AppStorage.OverlayType.FRAMES);
            framesRecycler.setAdapter(frameAdapter);

            // On a fresh start only the start bitmap is loaded here. fitBackgroundLayout draws it,
            // and the post at the end of onCreate schedules that call.
            if (outState == null) {

                if (fromMainPage) {
                    backgroundBitmap = BitmapLoader.load(backgroundPath);
                } else {
                    backgroundBitmap = BitmapLoader.loadResource(getResources(), R.drawable.bg_1);
                }
            } else {
                // On a restore, crop-path sources are already in sourceBitmap, so the saved layout
                // is replayed at once and highlighted. The segmentation path replays it in
                // onSegmentationDone instead.
                if (finalHandCropPath != null || handCroppedImagePath != null) {

                    int mirrorPosition = outState.getInt("mirrorPosition", 0);
                    onEffectSelected(mirrorPosition);
                    mirrorAdapter.setSelectedPosition(mirrorPosition);
                }

                int framePosition = outState.getInt("framePosition", 0);
                onFrameSelected(framePosition);
                frameAdapter.setSelectedFrame(framePosition);
                // Color.WHITE is -1 as an int, so a saved white, which is also the default here,
                // fails the check below and leaves backgroundImageView unchanged. Any other saved
                // color is painted into a new 800x400 bitmap.
                int bgColor = outState.getInt("bgColor", Color.parseColor("#ffffff"));
                int bgPosition = outState.getInt("bgPosition", 0);
                selectedBackgroundIndex = bgPosition;
                if (bgPosition == 0) {
                    if (bgColor != -1) {
                        backgroundColor = bgColor;
                        Bitmap b = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
                        new Canvas(b).drawColor(backgroundColor);
                        backgroundImageView.setImageBitmap(b);
                        backgroundAdapter.setActiveIndex(0);
                    }

                } else if (bgPosition == 1) {
                    backgroundImageView.setImageResource(R.drawable.bg_1);
                } else {
                    // Any other saved position is replayed through onBackgroundSelected. For an
                    // entry still marked online, that starts a new download when the device is
                    // connected.
                    onBackgroundSelected(bgPosition);
                    backgroundAdapter.setActiveIndex(selectedBackgroundIndex);
                }
            }

            (midLayout).post(this::fitBackgroundLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * File-name filter for the backgrounds folder. The match is case-sensitive, so names ending in
     * ".JPG" are not listed.
     */
    private static boolean isJpegFile(File dir, String filename) {
        return filename.endsWith(".jpg");
    }

    /**
     * A touch on the overlay closes the menu, hides the overlay and shows the save button.
     * Returning false leaves the touch unconsumed.
     */
    private boolean onOverlayTouch(View view, MotionEvent motionEvent) {
        fabMenu.close(true);
        clickableOverlay.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Target of the post at the end of onCreate; it fits midLayout to backgroundBitmap.
     */
    private void fitBackgroundLayout() {
        fitLayoutToBitmap(backgroundBitmap, midLayout);
    }

    /**
     * Ends text editing, hides the text option row and turns off edit mode on both tracked
     * StickerViews.
     */
    private void onSavingLayoutClick(View view) {
        onEditFinished();
        textOptionsLayout.setVisibility(View.GONE);
        onEditFinished();
        if (focusedSticker != null) {
            focusedSticker.setInEdit(false);
        }
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Any toggle first ends editing of both tracked stickers. While the menu is open, the
     * clickable overlay covers the screen and the save button is hidden; closing the menu reverses
     * both.
     */
    private void onMenuToggled(boolean opened) {
        try {
            if (focusedSticker != null) {
                focusedSticker.setInEdit(false);
                onEditFinished();
            }
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
                onEditFinished();
            }
            if (opened) {
                clickableOverlay.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.INVISIBLE);

            } else {
                clickableOverlay.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every kind of selection: the text option row, the text layer's controls and
     * selection, and edit mode on both tracked StickerViews.
     */
    private void onStickerAreaClick(View view) {
        try {
            textOptionsLayout.setVisibility(View.GONE);
            onEditFinished();
            if (focusedSticker != null) {
                focusedSticker.setInEdit(false);
            }
            if (stickerLayout != null) {
                stickerLayout.setShowControls(false);
                stickerLayout.clearSelection();
            }
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null segmentation is ignored, and the complete listener alone ends the loading state. On a
     * fresh start echoPosition picks the first layout: 6 gives 18, 7 gives 19, 8 gives 20, 9 gives
     * 23, 10 gives 21, 11 gives 16, 12 gives 17, 13 gives 22, and any other value gives 0. For
     * example, echoPosition 9 draws createQuadStrip.
     */
    private void onSegmentationDone(Bundle savedState, MLImageSegmentation segmentation) {
        if (segmentation != null) {
            // The foreground is trimmed to its visible pixels before any layout uses it, so copies
            // are spaced by the person's width rather than the photo's.
            sourceBitmap = segmentation.getForeground();
            sourceBitmap = trimTransparentBorder(sourceBitmap);
            if (savedState == null) {
                switch (echoPosition) {
                    case 6:
                        onEffectSelected(18);
                        break;
                    case 7:
                        onEffectSelected(19);
                        break;
                    case 8:
                        onEffectSelected(20);
                        break;
                    case 9:
                        onEffectSelected(23);
                        break;
                    case 10:
                        onEffectSelected(21);
                        break;
                    case 11:
                        onEffectSelected(16);
                        break;
                    case 12:
                        onEffectSelected(17);
                        break;
                    case 13:
                        onEffectSelected(22);
                        break;
                    default:
                        onEffectSelected(0);
                        break;
                }
            } else {
                // On a restore, the saved position is rebuilt from the new foreground and
                // highlighted in mirrorAdapter. The new instance starts with an empty cache, so
                // the layout is drawn again.
                int mirrorPosition = savedState.getInt("mirrorPosition", 0);
                onEffectSelected(mirrorPosition);
                mirrorAdapter.setSelectedPosition(mirrorPosition);
            }
        }
    }

    /**
     * Reports a failed segmentation with a short toast; onSegmentationComplete handles the loading
     * dialog.
     */
    private void onSegmentationError(Exception ignored) {
        showLoadFailure();
    }

    /**
     * Runs after success or failure alike, so the loading dialog goes away and the controls return
     * whichever way the task ends.
     */
    private void onSegmentationComplete(Task<MLImageSegmentation> ignored) {
        loadingDialog.dismiss();
        saveButton.setVisibility(View.VISIBLE);
        fabMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Ends text and image sticker editing, then plays the bounce animation with
     * EchoAnimationEndListener attached.
     */
    private void onSaveClick(View view) {
        try {
            if (focusedSticker != null) {
                focusedSticker.setInEdit(false);
            }
            if (stickerLayout != null) {
                stickerLayout.setShowControls(false);
                stickerLayout.clearSelection();
            }
            saveButton.startAnimation(bounceAnimation);
            bounceAnimation.setAnimationListener(new EchoAnimationEndListener(EchoActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each list button toggles its own list. If its list is open, the list slides out and the tag
     * becomes empty. Otherwise any other open list slides out first, its own list slides in and
     * the tag is set. The sticker and text buttons close any open list through resetRecyclerTag
     * before opening StickersActivity or textDialog.
     */
    private void onFabClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.stickers_fab_:
                    resetRecyclerTag();
                    fabMenu.close(true);
                    saveButton.setVisibility(View.VISIBLE);
                    // Request code 1000 is the one onActivityResult accepts; the chosen sticker or
                    // image comes back in its extras.
                    startActivityForResult(new Intent(getApplicationContext(), StickersActivity.class), 1000);
                    break;
                case R.id.frames_fab_:
                    fabMenu.close(true);
                    saveButton.setVisibility(View.VISIBLE);
                    switch (currentRecyclerTag) {

                        case "backgrounds_recyclerV":
                            hideBackgroundOptions();
                            currentRecyclerTag = recyclerTags[2];
                            framesRecycler.startAnimation(slideInAnimation);
                            framesRecycler.setVisibility(View.VISIBLE);
                            break;

                        case "frames_recyclerV":
                            currentRecyclerTag = "";
                            framesRecycler.startAnimation(slideOutAnimation);
                            framesRecycler.setVisibility(View.INVISIBLE);
                            break;

                        case "mirrorEffects_recyclerV":
                            hideMirrorOptions();
                            currentRecyclerTag = recyclerTags[2];
                            framesRecycler.startAnimation(slideInAnimation);
                            framesRecycler.setVisibility(View.VISIBLE);
                            break;

                        case "":
                            currentRecyclerTag = recyclerTags[2];
                            framesRecycler.startAnimation(slideInAnimation);
                            framesRecycler.setVisibility(View.VISIBLE);
                            break;

                    }
                    break;
                // Starts a new text sticker. isEditingText and textChanged are cleared so that
                // onTextDialogDone takes the new-sticker branch. The field is emptied after the
                // dialog shows, and scheduleKeyboard asks for the keyboard 200 ms later.
                case R.id.text_fab_:
                    resetRecyclerTag();
                    fabMenu.close(true);
                    saveButton.setVisibility(View.VISIBLE);
                    onEditFinished();
                    isEditingText = false;
                    textChanged = false;
                    textDialog.show();
                    Objects.requireNonNull(inputEditText.getText()).clear();
                    scheduleKeyboard();
                    break;
                case R.id.backgrounds_fab_:
                    fabMenu.close(true);
                    saveButton.setVisibility(View.VISIBLE);
                    switch (currentRecyclerTag) {

                        case "mirrorEffects_recyclerV":
                            hideMirrorOptions();
                            currentRecyclerTag = recyclerTags[1];
                            backgroundsRecycler.startAnimation(slideInAnimation);
                            backgroundsRecycler.setVisibility(View.VISIBLE);
                            break;

                        case "backgrounds_recyclerV":
                            currentRecyclerTag = "";
                            backgroundsRecycler.startAnimation(slideOutAnimation);
                            backgroundsRecycler.setVisibility(View.INVISIBLE);
                            break;

                        case "frames_recyclerV":
                            hideFrameOptionsAnimated();
                            currentRecyclerTag = recyclerTags[1];
                            backgroundsRecycler.startAnimation(slideInAnimation);
                            backgroundsRecycler.setVisibility(View.VISIBLE);
                            break;

                        case "":
                            currentRecyclerTag = recyclerTags[1];
                            backgroundsRecycler.startAnimation(slideInAnimation);
                            backgroundsRecycler.setVisibility(View.VISIBLE);
                            break;

                    }
                    break;
                // The same toggle as for the other lists, except that visibility is set before the
                // slide animation starts and the menu closes afterwards.
                case R.id.mirrorEffects_fab_:
                    switch (currentRecyclerTag) {
                        case "backgrounds_recyclerV":
                            hideBackgroundOptions();
                            currentRecyclerTag = recyclerTags[0];
                            mirrorEffectsRecycler.setVisibility(View.VISIBLE);
                            mirrorEffectsRecycler.startAnimation(slideInAnimation);
                            break;

                        case "mirrorEffects_recyclerV":
                            currentRecyclerTag = "";
                            mirrorEffectsRecycler.setVisibility(View.INVISIBLE);
                            mirrorEffectsRecycler.startAnimation(slideOutAnimation);
                            break;

                        case "frames_recyclerV":
                            hideFrameOptionsAnimated();
                            currentRecyclerTag = recyclerTags[0];
                            mirrorEffectsRecycler.setVisibility(View.VISIBLE);
                            mirrorEffectsRecycler.startAnimation(slideInAnimation);
                            break;

                        case "":
                            currentRecyclerTag = recyclerTags[0];
                            mirrorEffectsRecycler.setVisibility(View.VISIBLE);
                            mirrorEffectsRecycler.startAnimation(slideInAnimation);
                            break;

                    }
                    fabMenu.close(true);
                    saveButton.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads backgroundImageView's y in window coordinates; fitLayoutToBitmap posts this call after
     * giving midLayout new layout params. For the two crop paths it also starts the first layout:
     * shapePosition 14 picks position 7 (createTwinRow), and any other value picks position 0
     * (createRepeatStrip).
     */
    private void updateStickerOffset() {
        int[] location = new int[2];
        this.backgroundImageView.getLocationInWindow(location);
        this.stickerOffsetY = location[1];
        if (this.finalHandCropPath != null || this.handCroppedImagePath != null) {
            onEffectSelected(shapePosition == 14 ? 7 : 0);
        }
    }

    /**
     * Applies every part of the style to the new TextSticker (text, shadow, color and font from
     * fontFiles) and adds it to stickerLayout. The style's alpha is set on stickerLayout itself,
     * so it applies to the whole layer. The action listener is registered again on the same
     * stickerLayout at every call.
     */
    private void addTextSticker(TextSticker textSticker, TextStyle textStyle) {
        try {
            textSticker.setTextStyle(textStyle);
            textSticker.setText(textStyle.getText());
            textSticker.setShadowLayer(textStyle.getShadowRadius(), textStyle.getShadowDx(), textStyle.getShadowDy(), textStyle.getShadowColor());
            textSticker.setTextColor(textStyle.getTextColor());
            textSticker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[textStyle.getFontIndex()]));
            stickerLayout.setEditable(true);
            stickerLayout.setAlpha(textStyle.getAlpha());
            textSticker.refresh();
            textSticker.editable = true;
            // The callbacks share one pattern. An editable sticker brings up the text option row
            // and hides the menu if the row is hidden; a non-editable one brings the menu back if
            // the row is showing. setTextPanelVisible(false) is the call that shows the row.
            stickerLayout.setOnStickerActionListener(new TextHandlingStickerView.OnStickerActionListener() {
                @Override
                public void onStickerZoomFinished(Sticker sticker) {
                    // When a zoom finishes, that sticker becomes currentTextSticker and its style
                    // becomes textStyle; the cast expects every sticker reaching here to be a
                    // TextSticker.
                    currentTextSticker = (TextSticker) sticker;
                    EchoActivity.this.textStyle = currentTextSticker.getStyle();
                }

                @Override
                public void onStickerRemoved(Sticker sticker) {
                    hideTextPanel();
                }

                @Override
                public void onStickerFlipped(Sticker sticker) {
                    if (sticker.editable) {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() != View.VISIBLE) {
                            setTextPanelVisible(false);
                            clearStickerFocus();
                        }
                    } else if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                        setTextPanelVisible(true);
                        hideTextOptions();
                    }
                }

                @Override
                public void onStickerTouchedUp(Sticker sticker) {
                }

                @Override
                public void onStickerEditRequested(Sticker sticker) {
                    // Behaves like a tap on the keyboard button: onKeyboardClick reopens
                    // textDialog for currentTextSticker.
                    keyboardButton.performClick();
                }

                @Override
                public void onStickerSelected(Sticker sticker) {
                    if (sticker.editable) {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() != View.VISIBLE) {
                            setTextPanelVisible(false);
                            clearStickerFocus();
                            // Selection switches currentTextSticker and textStyle and resyncs the
                            // panels only when the row was hidden before.
                            currentTextSticker = (TextSticker) sticker;
                            EchoActivity.this.textStyle = currentTextSticker.getStyle();
                            updateTextControls();
                        }
                    } else if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                        setTextPanelVisible(true);
                        hideTextOptions();
                    }
                }

                @Override
                public void onStickerFocused(Sticker sticker) {
                    if (sticker.editable) {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() != View.VISIBLE) {
                            setTextPanelVisible(false);
                            clearStickerFocus();
                        }
                    } else if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                        setTextPanelVisible(true);
                        hideTextOptions();
                    }
                    // Focus always makes the sticker current and resyncs the panels, whether or
                    // not the row was already showing.
                    currentTextSticker = (TextSticker) sticker;
                    EchoActivity.this.textStyle = currentTextSticker.getStyle();
                    updateTextControls();
                }

                @Override
                public void onStickerDoubleTapped(Sticker sticker) {
                    keyboardButton.performClick();
                }

                @Override
                public void onStickerDragFinished(Sticker sticker) {
                    if (sticker.editable) {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() != View.VISIBLE) {
                            setTextPanelVisible(false);
                            clearStickerFocus();
                        }
                    } else if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                        setTextPanelVisible(true);
                        hideTextOptions();
                    }
                }
            });
            stickerLayout.addSticker(textSticker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new BitmapFilterTask with the current sourceBitmap. The cache is keyed
     * only by position and nothing here clears it, so a position built once is served from the
     * cache afterwards, even if sourceBitmap has changed.
     */
    @Override
    public void onEffectSelected(int position) {
        final BitmapFilterTask task = new BitmapFilterTask(position, this, sourceBitmap);
        task.execute();
    }

    /**
     * List position 0 means no frame and clears the image. Other positions are shifted down by one
     * into AppStorage.frameResIds, so position 3 shows frameResIds[2].
     */
    @Override
    public void onFrameSelected(int position) {
        try {
            if (position != 0) {
                framesImageView.setImageResource(AppStorage.frameResIds[position - 1]);
            } else {
                framesImageView.setImageResource(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request 1000 with RESULT_OK is handled, and both "path" and "fromWhichTab" must be
     * present. "stickerTab" uses clickPosition into AppStorage.stickers, while any other tab
     * decodes the file at path. In both cases the sticker is a free one: it is not tied to
     * photoImageView and the next layout does not replace it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1000) {
            String fromWhichTab = null, path = null;
            int clickPosition = 0;
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                fromWhichTab = bundle.getString("fromWhichTab");
                path = bundle.getString("path");
                clickPosition = bundle.getInt("clickPosition");
            }
            if (path != null && fromWhichTab != null) {
                if (fromWhichTab.equals("stickerTab")) {
                    addStickerView(AppStorage.stickers[clickPosition], null, false, true);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    addStickerView(0, bitmap, false, true);
                }
            }
        }

    }

    /**
     * Back works in layers: it first closes an open menu, then an open option list, and only after
     * that leaves. After downloads it sets RESULT_OK with download_list and finishes without the
     * default back handling. Otherwise the default handling runs and finish follows.
     */
    @Override
    public void onBackPressed() {
        try {
            if (fabMenu.isOpened()) {
                fabMenu.close(true);
                clickableOverlay.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.VISIBLE);
            } else if (!currentRecyclerTag.equals("")) {
                resetRecyclerTag();
            } else {
                if (hasDownloaded) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("download_list", downloadedPaths);
                    setResult(RESULT_OK, intent);
                } else {
                    super.onBackPressed();
                }
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides whichever list the tag names, with the slide-out animation, and marks no list as open.
     * With the empty tag it only resets the tag.
     */
    private void resetRecyclerTag() {
        switch (currentRecyclerTag) {

            case "mirrorEffects_recyclerV":
                hideMirrorOptions();
                break;

            case "backgrounds_recyclerV":
                hideBackgroundOptions();
                break;

            case "frames_recyclerV":
                hideFrameOptionsAnimated();
                break;
        }

        currentRecyclerTag = "";
    }

    /**
     * Stores the four values that onCreate reads back: mirrorPosition, framePosition, bgColor and
     * bgPosition. A position is stored only when its adapter exists, and onCreate falls back to 0
     * for any missing one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (mirrorAdapter != null) {
                outState.putInt("mirrorPosition", mirrorAdapter.getSelectedPosition());
            }

            if (frameAdapter != null) {
                outState.putInt("framePosition", frameAdapter.getSelectedFrame());
            }

            outState.putInt("bgColor", backgroundColor);

            if (backgroundAdapter != null) {
                outState.putInt("bgPosition", backgroundAdapter.getActiveIndex());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position 0 opens a color picker seeded with backgroundColor; a pick paints an 800x560 bitmap
     * in that color. An online entry is downloaded when connected, and otherwise a no-internet
     * toast is shown. A local entry is a resource id when its path has no "/", or else a file path
     * loaded with BitmapLoader. Only backgroundImageView changes, and midLayout keeps the size
     * fitted to the start background.
     */
    @Override
    public void onBackgroundSelected(int position) {
        if (position == 0) {
            ColorPickerDialog colorPicker = new ColorPickerDialog(this, getApplicationContext(), backgroundColor, false, new ColorPickerDialog.OnColorPickedListener() {
                @Override
                public void onCancel(ColorPickerDialog dialog) {
                }

                @Override
                public void onColorPicked(ColorPickerDialog dialog, int color) {
                    backgroundColor = color;
                    Bitmap b = Bitmap.createBitmap(800, 560, Bitmap.Config.ARGB_8888);
                    new Canvas(b).drawColor(backgroundColor);
                    backgroundImageView.setImageBitmap(b);
                    backgroundAdapter.setActiveIndex(0);
                }
            });
            colorPicker.show();
        } else {
            GalleryItem galleryItem = backgroundItems.get(position);
            if (galleryItem.isOnline()) {

                if (NetworkUtils.isConnected(getApplicationContext())) {
                    downloadBackground(galleryItem.getPath(), galleryItem, position);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            } else {
                if (!galleryItem.getPath().contains("/")) {
                    backgroundImageView.setImageResource(Integer.parseInt(galleryItem.getPath()));
                    return;
                }

                Bitmap bg = BitmapLoader.load(galleryItem.getPath());
                backgroundImageView.setImageBitmap(bg);
                // A downloaded entry loses its newly-downloaded mark the first time it is picked
                // after the download.
                if (galleryItem.isNewlyDownloaded()) galleryItem.setNewlyDownloaded(false);
            }
        }
    }

    /**
     * Downloads one background through TaskRunner, whose callback does the network and file work
     * in doInBackground, and saves it under mediaDir. The part of the URL after its last "/"
     * becomes the file name, so a URL ending in "/pic.jpg" is stored as pic.jpg, replacing any
     * file already there. Any failure, or data that does not decode as a bitmap, yields null, and
     * onPostExecute then only closes the dialog.
     */
    private void downloadBackground(String httpUrl, GalleryItem galleryItem, int position) {
        try {
            if (downloadTask == null) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setMessage("Downloading..");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }

                downloadTask = new TaskRunner.TaskCallback<String>() {
                    @Override
                    public String doInBackground() {
                        Bitmap bitmap;
                        try {
                            try (InputStream in = new URL(httpUrl).openStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            }
                            if (bitmap == null) return null;
                            if (!mediaDir.exists()) mediaDir.mkdirs();
                            File file = new File(mediaDir, httpUrl.substring(httpUrl.lastIndexOf("/") + 1));
                            if (file.exists()) file.delete();
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file);
                                // The decoded bitmap is written back as PNG data under the URL's
                                // file name. PNG is lossless, so the quality value of 100 has no
                                // effect.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException ioe) {
                                        ioe.printStackTrace();
                                    }
                                }
                            }

                            return file.getAbsolutePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    // downloadTask is cleared first, so the next pick builds a fresh callback. On
                    // success the entry becomes a local file path, so later picks load it without
                    // the network, and the url@path pair is recorded for the caller.
                    @Override
                    public void onPostExecute(String result) {
                        try {
                            downloadTask = null;
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (result != null && null != backgroundAdapter) {

                                galleryItem.setNewlyDownloaded(true);
                                galleryItem.setOnline(false);
                                galleryItem.setPath(result);

                                backgroundAdapter.notifyItemChanged(position);
                                downloadedPaths.add(httpUrl + "@" + result);
                                Bitmap bg = BitmapLoader.load(galleryItem.getPath());
                                backgroundImageView.setImageBitmap(bg);
                                hasDownloaded = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            TaskRunner.execute(downloadTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by inputEditText on back and by the dialog's close button. It dismisses textDialog
     * and toggles the keyboard only while the dialog is showing. When an existing sticker was
     * being edited, it also closes the text option row.
     */
    @Override
    public void onBack(boolean fromOnPause) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                toggleKeyboard();
            }
            if (isEditingText) {
                hideTextPanel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the screen to its non-text state: the option row and decorate card hide, the menu
     * shows, and the text layer loses its selection and controls. The text watcher calls this on
     * every keystroke, so typing in textDialog also keeps the selection cleared.
     */
    @Override
    public void onEditFinished() {
        try {
            hideTextOptions();
            setTextPanelVisible(true);
            stickerLayout.setShowControls(false);
            stickerLayout.clearSelection();
            stickerLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is used as an index into stickerResIds. The decoded image goes into
     * stickerLayout as an ImageSticker, not into stickerContainer as a StickerView.
     */
    @Override
    public void onStickerSelected(int resId) {
        try {
            if (focusedSticker != null) {
                focusedSticker.setInEdit(false);
            }
            Bitmap newBitmap = BitmapFactory.decodeResource(getResources(), this.stickerResIds.get(resId));

            final ImageSticker imageSticker = new ImageSticker(newBitmap);
            this.stickerLayout.addSticker(imageSticker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadFailure() {
        Toast.makeText(this, "Fail", Toast.LENGTH_SHORT).show();
    }

    // Five copies side by side on one row.
    private Bitmap createRepeatStrip(Bitmap b) {
        try {
            // The canvas is 5.2 copies wide plus 1 percent, and copies sit a fifth of that apart.
            // For a 200-pixel-wide cut-out, width_person is 1040 and the canvas 1050 wide. The
            // first copy starts at 9 and each next one 208 further right (9, 217, 425, 633, 841),
            // so the last ends at 1041.
            int width_person = (int) (b.getWidth() * 5.2);
            outputBitmap = Bitmap.createBitmap((int) (width_person * 1.01), b.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outputBitmap);

            int x = (int) ((b.getWidth() * 0.27F) / 6);

            for (int index = 0; index < 5; ++index) {
                canvas.drawBitmap(b, x, 0, null);
                x = x + (width_person / 5);
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // An out-of-memory canvas yields null, and BitmapFilterTask does not cache a null
            // layout.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.outputBitmap;
    }

    /**
     * Sizes the layout to the bitmap's aspect ratio. Wide bitmaps take the full width, tall ones
     * the full height unless that makes them too wide, and square ones a square of the layout
     * width. For a 1080x1500 layout, an 800x560 bitmap gives 1080x756, a 600x1200 one gives
     * 750x1500, and a 900x1000 one first gives 1350 wide, so it falls back to 1080x1200.
     */
    private void fitLayoutToBitmap(Bitmap bitmap, RelativeLayout layout) {
        try {
            int imgWidth;
            int imgHeight;
            int layoutWidth = layout.getWidth();
            int layoutHeight = layout.getHeight();
            int initWidth = bitmap.getWidth();
            int initHeight = bitmap.getHeight();

            if (initWidth > initHeight) {
                imgWidth = layoutWidth;
                imgHeight = (initHeight * imgWidth / initWidth);
            } else if (initWidth < initHeight) {
                imgHeight = layoutHeight;
                imgWidth = (initWidth * imgHeight / initHeight);
                if (imgWidth > layoutWidth) {
                    imgWidth = layoutWidth;
                    imgHeight = (initHeight * imgWidth / initWidth);
                }
            } else {
                imgWidth = layoutWidth;
                imgHeight = layoutWidth;
            }
            // The new params replace any earlier ones and keep only vertical centering.
            // updateStickerOffset is posted so that it reads the position after this change.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            layout.setLayoutParams(lp);
            layout.invalidate();
            backgroundImageView.setImageBitmap(backgroundBitmap);
            backgroundImageView.post(() -> updateStickerOffset());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the three hide methods slides its list out and makes it invisible. None of them
     * changes currentRecyclerTag, so the callers set it.
     */
    private void hideFrameOptionsAnimated() {
        framesRecycler.startAnimation(slideOutAnimation);
        framesRecycler.setVisibility(View.INVISIBLE);
    }

    private void hideBackgroundOptions() {
        backgroundsRecycler.startAnimation(slideOutAnimation);
        backgroundsRecycler.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing unless the text option row is visible. When it is, the text tools are hidden
     * and the menu comes back.
     */
    final void hideTextPanel() {
        try {
            if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                hideTextOptions();
                setTextPanelVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Four copies growing towards the middle, then mirrored.
    public Bitmap createQuadStrip(Bitmap b) {

        if (b != null) {
            try {

                int width_person = b.getWidth();
                int height_person = b.getHeight();

                // The canvas is 5.6 copies wide and 1.2 high. The left half draws scales 0.8, 0.9,
                // 1.0 and 1.1 at a third, a fifth, a tenth and zero of the canvas height. Each
                // next copy starts five sixths of the previous copy's scaled width further right,
                // so neighbours overlap by a sixth.
                float imageWidth = (float) width_person * 5.6F;
                float imageHeight = (float) height_person * 1.2F;

                try {
                    this.outputBitmap = Bitmap.createBitmap((int) imageWidth, (int) imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    this.outputBitmap = Bitmap.createBitmap((int) imageWidth, (int) imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                Matrix matrix = new Matrix();

                if (this.outputBitmap != null) {

                    Canvas canvas = new Canvas(this.outputBitmap);
                    float scale = 0.8F;
                    int x = 0;

                    for (int index = 0; index < 4; ++index) {
                        matrix.reset();
                        matrix.setScale(scale, scale);
                        if (index == 0) {
                            matrix.postTranslate((float) x, (float) (this.outputBitmap.getHeight()) / 3F);
                        } else if (index == 1) {
                            matrix.postTranslate((float) x, (float) (this.outputBitmap.getHeight()) / 5F);
                        } else if (index == 2) {
                            matrix.postTranslate((float) x, (float) (this.outputBitmap.getHeight()) / 10F);
                        } else {
                            matrix.postTranslate((float) x, 0.0F);
                        }
                        canvas.drawBitmap(b, matrix, null);

                        if (index < 3) {
                            int x_length = (int) (width_person * scale);
                            x = x + ((x_length) - ((x_length) / 6));
                            scale = (float) (scale + 0.1);
                        }
                    }

                    // Positions for the right half run outward from the tallest copy: end_x[0] is
                    // the 1.1 copy's own spot, and the scale falls by 0.1 per step. Drawing in
                    // reverse index order puts 0.8 at the far right and ends by redrawing the 1.1
                    // copy in place, which gives seven distinct copies, symmetric in size and
                    // height.
                    int[] end_x = new int[4];
                    float[] ends = new float[4];
                    for (int index = 0; index < 4; ++index) {
                        end_x[index] = x;
                        ends[index] = scale;
                        int x_length = (int) (width_person * scale);
                        x = x + ((x_length) - ((x_length) / 6));
                        scale = (float) (scale - 0.1);
                    }

                    for (int index = 0; index < 4; ++index) {
                        matrix.reset();
                        matrix.setScale(ends[3 - index], ends[3 - index]);
                        if (index == 0) {
                            matrix.postTranslate((float) end_x[3 - index], (float) (this.outputBitmap.getHeight()) / 3F);
                        } else if (index == 1) {
                            matrix.postTranslate((float) end_x[3 - index], (float) (this.outputBitmap.getHeight()) / 5F);
                        } else if (index == 2) {
                            matrix.postTranslate((float) end_x[3 - index], (float) (this.outputBitmap.getHeight()) / 10F);
                        } else {
                            matrix.postTranslate((float) end_x[3 - index], 0.0F);
                        }
                        canvas.drawBitmap(b, matrix, null);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.outputBitmap;
    }

    /**
     * Looks up the text tool views and wires the option icons and the three seek bars. Each seek
     * bar listener writes straight into textStyle and currentTextSticker, so a new sticker or a
     * selection must have set both before the panels are used. Each change catches its own
     * exceptions.
     */
    private void bindViews() {
        try {
            previewTextView = findViewById(R.id.preview_text_view);
            textOptionsLayout = findViewById(R.id.text_options);
            textWholeLayout = findViewById(R.id.text_whole_layout);
            keyboardButton = findViewById(R.id.keyboard);
            textDecorateCard = findViewById(R.id.text_decorate_card_view);
            colorOptionsImage = findViewById(R.id.color_options_image_view);
            sizeOptionsImage = findViewById(R.id.size_options_image_view);
            fontLayout = findViewById(R.id.text_font_layout);
            fontOptionsImage = findViewById(R.id.font_options_image_view);
            colorLayout = findViewById(R.id.text_color_layout);
            sizeLayout = findViewById(R.id.text_size_layout);
            textColorSeekBar = findViewById(R.id.text_color_seek_bar);
            shadowColorSeekBar = findViewById(R.id.shadow_color_seek_bar);
            shadowSeekBar = findViewById(R.id.shadow_seek_bar);
            keyboardButton.setOnClickListener(view -> onKeyboardClick(view));
            colorOptionsImage.setOnClickListener(view -> onColorOptionClick(view));
            sizeOptionsImage.setOnClickListener(view -> onSizeOptionClick(view));
            fontOptionsImage.setOnClickListener(view -> onFontOptionClick(view));
            textColorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        // Both color and progress are stored; onColorOptionClick and
                        // updateTextControls put the progress back on the bar for this sticker.
                        textColor = color;
                        textAlpha = seekBar.getProgress();
                        textStyle.setTextColor(textColor);
                        textStyle.setTextColorProgress(textAlpha);
                        currentTextSticker.setTextColor(textColor);
                        stickerLayout.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            shadowColorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        shadowColor = color;
                        // The shadow color goes to the sticker through setShadowLayer with the
                        // style's current radius and offsets, so only the color changes.
                        shadowAlpha = seekBar.getProgress();
                        textStyle.setShadowColor(shadowColor);
                        textStyle.setShadowColorProgress(shadowAlpha);
                        currentTextSticker.setShadowLayer(textStyle.getShadowRadius(), textStyle.getShadowDx(), textStyle.getShadowDy(), textStyle.getShadowColor());
                        stickerLayout.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            shadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }

                @Override
                public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                    try {
                        // The value becomes both the x and y shadow offset, with a fixed blur of
                        // 1.5. A value of 25, for example, gives an offset of 2.5 pixels right and
                        // down. previewTextView holds the layer, and its radius and offsets are
                        // copied into the style so that the sticker draws the same shadow.
                        shadowRadius = (float) value / 10.0F;
                        previewTextView.setShadowLayer(1.5F, shadowRadius, shadowRadius, shadowColor);
                        textStyle.setShadowRadius(previewTextView.getShadowRadius());
                        textStyle.setShadowDx(previewTextView.getShadowDx());
                        textStyle.setShadowDy(previewTextView.getShadowDy());
                        textStyle.setShadowOffset(shadowRadius);
                        currentTextSticker.setShadowLayer(textStyle.getShadowRadius(), textStyle.getShadowDx(), textStyle.getShadowDy(), textStyle.getShadowColor());
                        currentTextSticker.refresh();
                        stickerLayout.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens textDialog to edit currentTextSticker. The decorate card hides, isEditingText is set
     * so that the watcher tracks textChanged, and the field is filled with the sticker's text with
     * the cursor at the end.
     */
    private void onKeyboardClick(View view) {
        try {
            stickerLayout.setShowControls(false);
            stickerLayout.clearSelection();
            textDecorateCard.setVisibility(View.GONE);
            isEditingText = true;
            tintOptionIcons();
            textDialog.show();
            inputEditText.setText(currentTextSticker.getText());
            inputEditText.setCursorVisible(true);
            if (currentTextSticker.getText() != null) {
                inputEditText.setSelection(Objects.requireNonNull(currentTextSticker.getText()).length());
            }
            scheduleKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each option icon highlights itself in loading_2_color, resets the other two to items_color
     * and shows only its own panel in the decorate card. The color panel also moves both seek bars
     * to the progress stored in the style.
     */
    private void onColorOptionClick(View view) {
        try {
            colorOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            textDecorateCard.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.GONE);
            fontLayout.setVisibility(View.GONE);
            textColorSeekBar.setProgress(textStyle.getTextColorProgress());
            shadowColorSeekBar.setProgress(textStyle.getShadowColorProgress());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSizeOptionClick(View view) {
        try {
            colorOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            textDecorateCard.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.VISIBLE);
            fontLayout.setVisibility(View.GONE);
            // The stored offset times ten reverses the listener's division, so an offset of 0.9
            // puts the bar at 9; the cast to int truncates.
            shadowSeekBar.setProgress((int) (textStyle.getShadowOffset() * 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFontOptionClick(View view) {
        try {
            colorOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);
            // Every click makes a new FontAdapter, which marks the style's font as checked.
            RecyclerView recycler_view = findViewById(R.id.font_recycler_view);
            recycler_view.setLayoutManager(new GridLayoutManager(EchoActivity.this, 2, RecyclerView.VERTICAL, false));
            fontAdapter = new FontAdapter(this);
            recycler_view.setAdapter(fontAdapter);
            textDecorateCard.setVisibility(View.VISIBLE);
            fontLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            if (fontAdapter != null) {
                fontIndex = textStyle.getFontIndex();
                fontAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Brings the option panels in line with the style of the selected text sticker.
    private void updateTextControls() {
        try {
            // Only the panel that is showing is resynced; the others are set when their icon is
            // clicked.
            if (fontLayout.getVisibility() == View.VISIBLE && fontAdapter != null) {
                fontIndex = textStyle.getFontIndex();
                fontAdapter.notifyDataSetChanged();
            }
            if (colorLayout.getVisibility() == View.VISIBLE) {
                textColorSeekBar.setProgress(textStyle.getTextColorProgress());
                shadowColorSeekBar.setProgress(textStyle.getShadowColorProgress());
            }
            if (sizeLayout.getVisibility() == View.VISIBLE) {
                shadowSeekBar.setProgress((int) (textStyle.getShadowOffset() * 10.0F));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close button behaves like the back key in the edit field.
     */
    private void onTextDialogClose(View view) {
        onBack(false);
    }

    /**
     * Adds one movable sticker over the photo and selects it. With a bitmap, addToList marks it as
     * the effect sticker that the next effect replaces, and fromGallery decides whether it is tied
     * to photoImageView and stickerOffsetY. Without a bitmap, drawableId is used.
     */
    private void addStickerView(int drawableId, Bitmap b, boolean addToList, boolean fromGallery) {
        try {
            StickerView stickerView = new StickerView(this);
            if (b != null) {
                if (addToList) {
                    // The list entry is what lets BitmapFilterTask.onPostExecute find and remove
                    // this sticker when the next layout arrives.
                    stickerView.setIds(1);
                    stickerViews.add(stickerView);
                }

                stickerView.setBitmap(b, fromGallery ? null : photoImageView, stickerOffsetY);
            } else {
                stickerView.setImageResource(drawableId);
            }

            stickerView.setOperationListener(new EchoEditListener(this, stickerView));
            // Each sticker fills stickerContainer, is added on top of the earlier ones and becomes
            // the selected sticker.
            stickerContainer.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            stickerContainer.invalidate();
            stickerView.invalidate();
            selectSticker(stickerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the full-screen, transparent text dialog once; later show and dismiss calls reuse it.
     * The keyboard's Done key clicks the done button through handleEditorAction.
     */
    private void setupTextDialog() {
        try {

            textDialog = new Dialog(EchoActivity.this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(textDialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.text_dialog, null);
            textDialog.setContentView(layout);
            Objects.requireNonNull(textDialog.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView closeTextDialog = layout.findViewById(R.id.close_text_edit);
            ImageView doneTextDialog = layout.findViewById(R.id.done_text_dialog);
            inputEditText = layout.findViewById(R.id.edit_text_text_dialog);
            inputEditText.requestFocus();
            inputEditText.setKeyEvent(this);
            inputEditText.setCursorVisible(true);
            inputEditText.setOnEditorActionListener((v, actionId, event) ->
                    handleEditorAction(doneTextDialog, v, actionId, event));
            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        if (selectedSticker != null) {
                            selectedSticker.setInEdit(false);
                        }
                        onEditFinished();
                        if (isEditingText) {
                            // Runs only while an existing sticker is edited. textChanged becomes
                            // true as soon as the field differs from the style's text, and false
                            // again if the text is typed back to the same value.
                            textChanged = !textStyle.getText().equals(Objects.requireNonNull(inputEditText.getText()).toString());
                        }
                        // A warning only: the toast appears on every change at 32 or more
                        // characters, and nothing here shortens the text.
                        if (Objects.requireNonNull(inputEditText.getText()).length() >= 32) {
                            Toast.makeText(getApplicationContext(), "Maximum length reached", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            closeTextDialog.setOnClickListener(view -> onTextDialogClose(view));
            doneTextDialog.setOnClickListener(view -> onTextDialogDone(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text that is empty or only whitespace keeps the dialog open with a toast. Unchanged edits
     * just close it. Changed edits and new text are re-measured through refreshTextPreview, and
     * dismissTextDialog(true) then closes the dialog and shows the text option row.
     */
    private void onTextDialogDone(View view) {
        try {
            if (Objects.requireNonNull(inputEditText.getText()).toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    if (isEditingText) {
                        if (textChanged) {
                            refreshTextPreview(false);
                        } else {
                            dismissTextDialog(false);
                            return;
                        }
                    } else {
                        refreshTextPreview(true);
                    }
                    dismissTextDialog(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all three option icons to items_color, so no icon shows as selected afterwards.
     */
    private void tintOptionIcons() {
        try {
            colorOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The preview view is laid out first so that its measured size can be used for the sticker.
    private void refreshTextPreview(boolean applyToSticker) {
        try {
            previewTextView.setText(Objects.requireNonNull(inputEditText.getText()).toString());
            previewTextView.setTextSize(60.0F);
            // New text previews with the current shadow settings and chosen font. An edit keeps
            // the sticker's own shadow and font, so the new measured size matches how it will be
            // drawn.
            if (applyToSticker) {
                previewTextView.setShadowLayer(1.5F, shadowRadius, shadowRadius, shadowColor);
                previewTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontIndex]));
            } else {
                previewTextView.setShadowLayer(textStyle.getShadowRadius(), textStyle.getShadowDx(), textStyle.getShadowDy(), textStyle.getShadowColor());
                previewTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[textStyle.getFontIndex()]));
            }
            // applyTextChange runs 300 ms later and reads previewTextView's measured size.
            new Handler().postDelayed(() -> applyTextChange(applyToSticker), 300L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Three copies on a descending diagonal.
    public Bitmap createMirrorRow(Bitmap b) {

        if (b != null) {
            try {

                int width_person = b.getWidth();
                int height_person = b.getHeight();

                // The canvas is 3.2 copies wide and 1.7 high. Each copy steps right by the full
                // width plus a tenth and down by a third of the height, while its scale drops by
                // 0.3. For a 100x200 cut-out the canvas is 320x340 and the copies sit at (0,0)
                // full size, (110,66) at about 0.7 and (220,132) at about 0.4.
                int imageWidth = (int) (width_person * 3.2F);
                int imageHeight = (int) (height_person * 1.7F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                if (outputBitmap != null) {

                    Canvas canvas = new Canvas(outputBitmap);
                    Matrix matrix = new Matrix();
                    float scale = 1.0f;
                    int x = 0;
                    int y = 0;

                    for (int index = 0; index < 3; ++index) {

                        matrix.reset();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate(x, y);
                        canvas.drawBitmap(b, matrix, null);

                        x = x + (width_person / 10 + width_person);
                        scale -= 0.3F;
                        y = y + (height_person / 3);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    // Five copies growing and rising from left to right.
    public Bitmap createStepTiles(Bitmap b) {

        if (b != null) {
            try {

                int width_person = b.getWidth();
                int height_person = b.getHeight();

                int imageWidth = (int) (width_person * 6.5);
                int imageHeight = (int) (height_person * 1.7F);

                try {
                    this.outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    this.outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                if (this.outputBitmap != null) {

                    Canvas canvas = new Canvas(outputBitmap);
                    Matrix matrix = new Matrix();
                    // Five copies start at scale 0.8 and grow by 0.2 each. The first sits half the
                    // height down, each next one height/9.5 higher, with a gap of a tenth of the
                    // previous scaled width. For a height of 190 the tops are at 95, 75, 55, 35
                    // and 15, and the last copy, about 1.6 times as tall, ends near 319 inside a
                    // 323-pixel canvas.
                    float scale = 0.8F;
                    int y_length = height_person / 2;
                    int x = 0;

                    for (int index = 0; index < 5; ++index) {

                        matrix.reset();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate(x, y_length);
                        canvas.drawBitmap(b, matrix, null);

                        int x_length = (int) (width_person * scale);
                        x = x + (x_length + (x_length / 10));
                        scale += 0.2f;
                        y_length = (int) (y_length - (height_person / 9.5));

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.outputBitmap;
    }

    // Three copies growing towards the middle, then mirrored.
    public Bitmap createTripleStrip(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();

                // The canvas is 3.5 copies wide and exactly one copy high. The 1.0 copy is drawn
                // at the top and the smaller ones lower: 0.8 at a sixth of the height and 0.9 at a
                // tenth. Each next copy starts three quarters of the previous scaled width further
                // right, so neighbours overlap by a quarter.
                int imageWidth = (int) (3.5F * (float) width_person);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, height_person, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, height_person, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                Matrix matrix = new Matrix();

                if (outputBitmap != null) {

                    Canvas canvas = new Canvas(outputBitmap);
                    float scale = 0.8F;
                    int x = 0;

                    for (int index = 0; index < 3; ++index) {

                        matrix.reset();
                        matrix.setScale(scale, scale);

                        if (index == 0) {
                            matrix.postTranslate(x, outputBitmap.getHeight() / 6.0F);
                        } else if (index == 1) {
                            matrix.postTranslate(x, outputBitmap.getHeight() / 10.0F);
                        } else {
                            matrix.postTranslate(x, 0F);
                        }
                        canvas.drawBitmap(b, matrix, null);

                        if (index < 2) {
                            int x_length = (int) (width_person * scale);
                            x = x + ((x_length) - ((x_length / 4)));
                            scale = (float) (scale + 0.1);
                        }

                    }

                    // The right half is mirrored as in createQuadStrip. Positions run outward from
                    // the 1.0 copy, drawing starts with the far 0.8 copy and ends by redrawing the
                    // 1.0 copy in place, which gives five distinct copies.
                    int[] end_x = new int[3];
                    float[] ends = new float[3];

                    for (int index = 0; index < 3; ++index) {

                        end_x[index] = x;
                        ends[index] = scale;
                        int x_length = (int) (width_person * scale);
                        x = x + ((x_length) - ((x_length) / 4));
                        scale = (float) (scale - 0.1);

                    }

                    for (int index = 0; index < 3; ++index) {

                        matrix.reset();
                        matrix.setScale(ends[2 - index], ends[2 - index]);

                        if (index == 0) {
                            matrix.postTranslate((float) end_x[2 - index], (float) outputBitmap.getHeight() / 6.0F);
                        } else if (index == 1) {
                            matrix.postTranslate((float) end_x[2 - index], (float) outputBitmap.getHeight() / 10.0F);
                        } else {
                            matrix.postTranslate((float) end_x[2 - index], 0F);
                        }

                        canvas.drawBitmap(b, matrix, null);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.outputBitmap;
    }

    // Two copies growing towards the middle, then mirrored.
    public Bitmap createPairStrip(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();

                // The canvas is 2.2 copies wide and one high. The 0.8 copy sits a sixth of the
                // height down and the 0.9 copy at the top, its left edge offset by the 0.8 copy's
                // scaled width divided by 1.2.
                int imageWidth = (int) (2.2F * (float) width_person);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, height_person, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, height_person, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                Matrix matrix = new Matrix();

                if (outputBitmap != null) {

                    Canvas canvas = new Canvas(outputBitmap);
                    float scale = 0.8F;
                    int x = 0;

                    for (int index = 0; index < 2; ++index) {

                        matrix.reset();
                        matrix.setScale(scale, scale);

                        if (index == 0) {
                            matrix.postTranslate(x, outputBitmap.getHeight() / 6.0F);
                        } else {
                            matrix.postTranslate(x, 0F);
                        }
                        canvas.drawBitmap(b, matrix, null);

                        if (index < 1) {
                            int x_length = (int) (width_person * scale);
                            x = (int) (x + ((x_length / 1.2)));
                            scale = (float) (scale + 0.1);
                        }

                    }

                    // Mirroring yields three distinct copies, 0.8, 0.9 and 0.8; the 0.9 copy is
                    // drawn a second time at its own spot.
                    int[] end_x = new int[2];
                    float[] ends = new float[2];

                    for (int index = 0; index < 2; ++index) {

                        end_x[index] = x;
                        ends[index] = scale;
                        int x_length = (int) (width_person * scale);
                        x = (int) (x + ((x_length / 1.2)));
                        scale = (float) (scale - 0.1);

                    }

                    for (int index = 0; index < 2; ++index) {

                        matrix.reset();
                        matrix.setScale(ends[1 - index], ends[1 - index]);

                        if (index == 0) {
                            matrix.postTranslate((float) end_x[1 - index], (float) outputBitmap.getHeight() / 6.0F);
                        } else {
                            matrix.postTranslate((float) end_x[1 - index], 0F);
                        }

                        canvas.drawBitmap(b, matrix, null);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.outputBitmap;
    }

    // Five copies growing from left to right.
    public Bitmap createRampStrip(Bitmap b) {

        if (b != null) {
            try {

                int width_person = b.getWidth();
                int height_person = b.getHeight();

                int imageWidth = (int) (5.5F * (float) width_person);
                int imageHeight = (int) (height_person * 1.3);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                if (outputBitmap != null) {

                    Matrix matrix = new Matrix();
                    Canvas canvas = new Canvas(outputBitmap);
                    // Five copies along the top edge grow by 0.1 from 0.8 to about 1.2, each
                    // starting an eighth of the previous scaled width past that copy's end. For a
                    // 100-pixel-wide cut-out the left edges fall near 0, 90, 191, 303 and 426, in
                    // a 550-pixel-wide canvas.
                    float scale = 0.8F;
                    int x = 0;

                    for (int index = 0; index < 5; ++index) {

                        matrix.reset();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate(x, 0);
                        canvas.drawBitmap(b, matrix, null);

                        int x_length = (int) (width_person * scale);
                        x = x + (x_length + (x_length / 8));
                        scale = (float) (scale + 0.1);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.outputBitmap;
    }

    /**
     * Toggles rather than hides. It is called when textDialog closes, after scheduleKeyboard has
     * shown the keyboard for it.
     */
    private void toggleKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    // Three same-size copies side by side.
    public Bitmap createSlantStrip(Bitmap b) {

        if (b != null) {

            try {

                int width_person = b.getWidth();
                int height_person = b.getHeight();

                Matrix matrix = new Matrix();

                // Three unscaled copies a tenth of the width apart. For a 100-pixel-wide cut-out
                // the canvas is 320 wide and the copies start at 0, 110 and 220, so the last one
                // ends exactly at the right edge.
                int imageWidth = (int) (width_person * 3.2);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, height_person, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    this.outputBitmap = Bitmap.createBitmap(imageWidth, height_person, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(this.outputBitmap);
                    int x = 0;

                    for (int index = 0; index < 3; ++index) {
                        matrix.reset();
                        matrix.setTranslate(x, 0);
                        canvas.drawBitmap(b, matrix, null);
                        x = x + (width_person / 10) + width_person;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.outputBitmap;
    }

    // Five copies shrinking from left to right.
    public Bitmap createShrinkingStrip(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                Matrix matrix = new Matrix();
                int imageWidth = (int) (width_person * 6.3F);
                int imageHeight = (int) (height_person * 1.3F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(outputBitmap);
                    int x = 0;
                    // Scales run 1.3, 1.2, 1.1, 1.0 and 0.9, each step subtracting 0.1, with gaps
                    // of a sixth of the previous scaled width. The canvas height of 1.3 copies
                    // matches the first and largest copy.
                    float scale = 1.3F;
                    for (int index = 0; index < 5; ++index) {
                        matrix.reset();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate(x, 0.0F);
                        canvas.drawBitmap(b, matrix, null);
                        int x_length = (int) (b.getWidth() * scale);
                        x = x + (x_length + (x_length / 6));
                        scale = (float) (scale - 0.1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    /**
     * Asks for the keyboard on inputEditText 200 ms after the call, which follows textDialog.show.
     * Unlike the handlers here that only print exceptions, this one rethrows a failure.
     */
    private void scheduleKeyboard() {
        try {
            inputEditText.postDelayed(this::showKeyboard, 200);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * showSoftInput targets inputEditText, which setupTextDialog gave the focus.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(inputEditText, 0);
        }
    }

    // Copies shrink towards a large centre copy and grow again after it.
    private Bitmap createFanTiles2(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                int imageWidth = (int) (11.6F * (float) width_person);
                int imageHeight = (int) (height_person * 2.0F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }
                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(outputBitmap);
                    // Positions for four copies are computed first, with scales from 1.6 down to
                    // about 1.0, each copy a tenth of the height lower and a tenth of its scaled
                    // width past the previous one. The loop below draws only the three larger
                    // copies and skips the 1.0 spot.
                    float scale = 1.6F;
                    int[] end_x = new int[4];
                    int[] end_y = new int[4];
                    float[] ends = new float[4];
                    Matrix matrix = new Matrix();
                    int x = 0;
                    int y = 0;

                    for (int index = 0; index < 4; ++index) {
                        ends[index] = scale;
                        end_x[index] = x;
                        end_y[index] = y;
                        if (index < 3) {
                            int x_length = (int) (width_person * scale);
                            x = x + ((x_length) + ((x_length) / (10)));
                            scale -= 0.2F;
                            y = y + ((height_person) / 10);
                        }
                    }

                    for (int i = 0; i < 4; ++i) {
                        matrix.reset();
                        matrix.setScale(ends[3 - i], ends[3 - i]);
                        matrix.postTranslate(end_x[3 - i], end_y[3 - i]);
                        if (i != 0) {
                            canvas.drawBitmap(b, matrix, null);
                        }
                    }

                    // centerX lies a fifth of a 1.0 copy's width past the last computed spot, and
                    // the 1.9 copy is drawn at centerX/1.2 on the top edge. For a 100-pixel-wide
                    // cut-out the left copies start near 0, 176 and 330, centerX is about 582, the
                    // 1.9 copy starts near 485 and the right copies near 692, 824 and 978.
                    int x_length = (int) (width_person * scale);
                    int centerX = x + ((x_length) + ((x_length) / 5));

                    matrix.reset();
                    matrix.setScale(1.9F, 1.9F);
                    matrix.postTranslate(centerX / 1.2F, 0);
                    canvas.drawBitmap(b, matrix, null);

                    // The right side mirrors the left. The first step is skipped, then the scale
                    // grows by 0.2 per copy while each copy rises a tenth of the height, ending at
                    // the top with 1.6.
                    for (int j = 0; j < 4; ++j) {
                        matrix.reset();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate(centerX, y);
                        if (j != 0) {
                            canvas.drawBitmap(b, matrix, null);
                        }
                        int step = (int) (width_person * scale);
                        centerX = centerX + ((step) + ((step) / 10));
                        scale += 0.2F;
                        y = y - ((height_person) / 10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    // Three copies shrinking and dropping from left to right.
    private Bitmap createFadeTiles(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                int imageWidth = (int) (3.5F * (float) width_person);
                int imageHeight = (int) (height_person * 1.3F);

                float i_max = 1.3F;

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(outputBitmap);
                    Matrix matrix = new Matrix();
                    int x = 0;
                    int y = 0;

                    // Scales 1.3, 1.1 and 0.9; each copy is a tenth of the height lower and starts
                    // a tenth of the previous scaled width past it. The canvas is 3.5 copies wide
                    // and 1.3 high.
                    for (int i = 0; i < 3; ++i) {
                        matrix.reset();
                        matrix.setScale(i_max, i_max);
                        matrix.postTranslate(x, y);
                        canvas.drawBitmap(b, matrix, null);
                        int x_length = (int) (width_person * i_max);
                        x = x + ((x_length) + ((x_length) / (10)));
                        i_max -= 0.2F;
                        y = y + ((height_person) / 10);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    // Two copies followed by a third one overlapping the second.
    public Bitmap createTwinRow(Bitmap b) {

        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                int imageWidth = (int) (width_person * 3.05F);
                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, height_person, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, height_person, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }
                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(outputBitmap);
                    Matrix matrix = new Matrix();
                    int x = 0;
                    int y = 0;
                    float i_max = 1.0F;
                    // For a 100x200 cut-out the loop draws a full copy at (0,0) and a 0.8 copy at
                    // (110,20), leaving x at 220.
                    for (int i = 0; i < 2; ++i) {
                        matrix.reset();
                        matrix.setScale(i_max, i_max);
                        matrix.postTranslate(x, y);
                        canvas.drawBitmap(b, matrix, null);
                        x = x + (width_person / 10 + width_person);
                        i_max -= 0.2F;
                        y = height_person / 10;
                    }
                    // The third copy, at full size on the top edge, moves back from x by the
                    // height divided by 5.5 with a final hand crop, or by 7.5 otherwise. In that
                    // example it starts near 184 or near 193, in a 305-pixel-wide canvas.
                    matrix.reset();
                    matrix.setScale(1.0F, 1.0F);
                    if (finalHandCropPath != null)
                        matrix.postTranslate(x - (height_person / 5.5F), 0F);
                    else matrix.postTranslate(x - (height_person / 7.5F), 0F);
                    canvas.drawBitmap(b, matrix, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    // Five copies rising from left to right.
    private Bitmap createDropRows(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                int imageWidth = (int) (width_person * 5.4F);
                int imageHeight = height_person * 2;
                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }
                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(outputBitmap);
                    // For a 100x200 cut-out the canvas is 540x400. The copies start at (0,200),
                    // (110,160), (220,120), (330,80) and (440,40): the first sits on the bottom
                    // edge and each next one is a fifth of the height higher.
                    int count = 0, xPos = 0, yPos = b.getHeight();
                    while (count < 5) {
                        canvas.drawBitmap(b, xPos, yPos, null);
                        xPos = xPos + (width_person / 10 + width_person);
                        yPos = yPos - b.getHeight() / 5;
                        count++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    // Five copies descending from left to right.
    private Bitmap createShiftedRows(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                int imageWidth = (int) (width_person * 5.4F);
                int imageHeight = height_person * 2;
                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }
                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(this.outputBitmap);
                    // For a 100x200 cut-out the canvas is 540x400 and the copies start at (0,0),
                    // (110,40), (220,80), (330,120) and (440,160), so the last one ends 40 pixels
                    // above the bottom.
                    int j = 0, x = 0, y = 0;

                    while (j < 5) {
                        canvas.drawBitmap(b, x, y, null);
                        x = x + (width_person / 10 + width_person);
                        y = y + b.getHeight() / 5;
                        j++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    // Copies step down and back up again in a V shape.
    private Bitmap createWideTiles(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                int imageWidth = (int) (width_person * 10.7F);
                int imageHeight = (int) (height_person * 1.9F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }
                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(outputBitmap);
                    // Five unscaled copies step right by the width plus a fifth and down by a
                    // fifth of the height. The position is not advanced after the fifth copy, so
                    // the next loop starts from the lowest one.
                    int count = 0, xPos = 0, yPos = 0;
                    while (count < 5) {
                        canvas.drawBitmap(b, xPos, yPos, null);
                        if (count < 4) {
                            xPos = xPos + (width_person / 5) + width_person;
                            yPos = yPos + b.getHeight() / 5;
                        }
                        count++;
                    }

                    // The climb back up starts at the lowest spot, so that copy is drawn twice and
                    // nine distinct copies form the V. For a 100x100 cut-out the copies start at x
                    // 0, 120, 240, 360, 480, 600, 720, 840 and 960, with tops at 0, 20, 40, 60,
                    // 80, 60, 40, 20 and 0, in a 1070x190 canvas.
                    int[] end_x = new int[5];
                    int[] end_y = new int[5];
                    for (int i = 0; i < 5; ++i) {
                        end_x[i] = xPos;
                        end_y[i] = yPos;
                        xPos = xPos + (width_person / 5) + width_person;
                        yPos = yPos - b.getHeight() / 5;
                    }

                    for (int j = 0; j < 5; ++j) {
                        canvas.drawBitmap(b, end_x[4 - j], end_y[4 - j], null);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    // Copies step down and back up again in a V shape, without overlap in the middle.
    private Bitmap createZigzagTiles(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                int imageWidth = (int) (width_person * 7.0F);
                int imageHeight = (int) (height_person * 1.9F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }
                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(outputBitmap);
                    int xPos = 0, yPos = 0;
                    // The descent draws three copies and only records the fourth spot, one width
                    // right and half a height down. The climb starts from that spot and skips it
                    // too, leaving the lowest point empty. For a 100x100 cut-out the copies start
                    // at (0,0), (100,50), (200,100), (400,100), (500,50) and (600,0).
                    for (int count = 0; count < 4; ++count) {
                        if (count != 3) {
                            canvas.drawBitmap(b, xPos, yPos, null);
                        }
                        if (count < 3) {
                            xPos = xPos + width_person;
                            yPos = yPos + height_person / 2;
                        }
                    }

                    int[] end_x = new int[4];
                    int[] end_y = new int[4];
                    for (int i = 0; i < 4; ++i) {
                        end_x[i] = xPos;
                        end_y[i] = yPos;
                        xPos = xPos + width_person;
                        yPos = yPos - height_person / 2;
                    }

                    for (int j = 0; j < 4; ++j) {
                        if (j != 3) {
                            canvas.drawBitmap(b, end_x[3 - j], end_y[3 - j], null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    // Four copies shrinking and dropping, drawn from the smallest to the largest.
    private Bitmap createStaggeredTiles2(Bitmap b) {

        if (b != null) {
            try {
                int width_person = b.getWidth();
                float scale = 1.8F;
                int height_person = b.getHeight();
                int imageWidth = (int) (6.5F * (float) width_person);
                int imageHeight = (int) (height_person * 1.85F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }
                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(outputBitmap);
                    Matrix matrix = new Matrix();
                    int[] end_x = new int[4];
                    int[] end_y = new int[4];
                    float[] ends = new float[4];
                    int x = 0;
                    int y = 0;

                    // Four spots with scales 1.8, 1.6, 1.4 and 1.2. Each starts a tenth of its
                    // scaled width past the previous copy and is lowered by (int)(y + height/9.5),
                    // so for a height of 190 the tops are at 0, 20, 40 and 60.
                    for (int index = 0; index < 4; ++index) {

                        ends[index] = scale;
                        end_x[index] = x;
                        end_y[index] = y;

                        int x_length = (int) (width_person * scale);

                        x = x + ((x_length) + ((x_length) / 10));
                        scale -= 0.2F;
                        y = (int) (y + height_person / 9.5);

                    }

                    for (int j = 0; j < 4; ++j) {
                        matrix.reset();
                        matrix.setScale(ends[3 - j], ends[3 - j]);
                        matrix.postTranslate(end_x[3 - j], end_y[3 - j]);
                        canvas.drawBitmap(b, matrix, null);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    // Five copies shrinking and dropping, drawn from the smallest to the largest.
    private Bitmap createStaggeredTiles(Bitmap b) {

        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                int imageWidth = (int) (7.6F * (float) width_person);
                int imageHeight = (int) (height_person * 1.85F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }
                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(outputBitmap);
                    Matrix matrix = new Matrix();
                    float scale = 1.8F;
                    int[] end_x = new int[5];
                    int[] end_y = new int[5];
                    float[] ends = new float[5];
                    int x = 0;
                    int y = 0;

                    // Same spacing as createStaggeredTiles2, with a fifth copy at about 1.0 and a
                    // canvas 7.6 widths wide instead of 6.5.
                    for (int index = 0; index < 5; ++index) {
                        ends[index] = scale;
                        end_x[index] = x;
                        end_y[index] = y;
                        int x_length = (int) (width_person * scale);
                        x = x + ((x_length) + ((x_length) / 10));
                        scale -= 0.2F;
                        y = (int) (y + height_person / 9.5);
                    }

                    for (int j = 0; j < 5; ++j) {
                        matrix.reset();
                        matrix.setScale(ends[4 - j], ends[4 - j]);
                        matrix.postTranslate(end_x[4 - j], end_y[4 - j]);
                        canvas.drawBitmap(b, matrix, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    // Eight rotated copies arranged in a ring.
    private Bitmap createRotatedRing(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                float scale = 2.8f;
                // The canvas is a square with sides of 2.8 heights. postRotate and setRotate on a
                // reset matrix turn about the bitmap's top-left corner, so each translation
                // decides where that corner lands.
                int imageWidth = (int) (height_person * scale);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                if (outputBitmap != null) {

                    Canvas canvas = new Canvas(outputBitmap);
                    Matrix matrix = new Matrix();
                    matrix.preRotate(0);

                    // The first four copies, rotated by 225, 135, 45 and 315 degrees, go on the
                    // diagonals. Their offsets add fixed 50-pixel amounts to sums of height and
                    // width, so that part of the spacing does not grow with the bitmap.
                    for (int index = 0; index < 4; ++index) {

                        if (index == 0) {
                            matrix.reset();
                            matrix.postRotate(225);
                            matrix.postTranslate(height_person + width_person + 50, height_person + (width_person / 2) + 50);
                        } else if (index == 1) {
                            matrix.reset();
                            matrix.postRotate(135);
                            matrix.postTranslate(height_person + 50 + (width_person / 2), height_person - 50);
                        } else if (index == 2) {
                            matrix.reset();
                            matrix.postRotate(45);
                            matrix.postTranslate(height_person - 50, height_person + 50 + (width_person / 2) - 50);
                        } else {
                            matrix.reset();
                            matrix.postRotate(315);
                            matrix.postTranslate((width_person / 2) + height_person - 50, (width_person + height_person) + 50);
                        }

                        canvas.drawBitmap(b, matrix, null);

                    }

                    // The second four surround the square from (h, h) to (h+w, h+w): 0 degrees
                    // below it, 90 to its left, 180 above and 270 to its right, each with its
                    // original top edge facing the square. Together they span 2h+w, so they fit
                    // inside the canvas only while the width is at most 0.8 of the height.
                    for (int i = 0; i < 4; ++i) {
                        if (i == 0) {
                            matrix.reset();
                            matrix.setRotate(180);
                            matrix.postTranslate(height_person + width_person, height_person);
                        } else if (i == 1) {
                            matrix.reset();
                            matrix.setRotate(90);
                            matrix.postTranslate(height_person, height_person);
                        } else if (i == 2) {
                            matrix.reset();
                            matrix.setRotate(270);
                            matrix.postTranslate(height_person + width_person, height_person + width_person);
                        } else {
                            matrix.reset();
                            matrix.setRotate(0);
                            matrix.postTranslate(height_person, height_person + width_person);
                        }

                        canvas.drawBitmap(b, matrix, null);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    // Two copies on top, one in the middle and two below.
    private Bitmap createFanTiles(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                int imageWidth = width_person * 4;
                int imageHeight = (int) (height_person * 2.6F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                if (outputBitmap != null) {

                    // Five unscaled copies: one in each top corner, one centred horizontally three
                    // quarters of the height down, and two at 1.5 heights on the left and right.
                    // The canvas is 4 widths by 2.6 heights, so the lower copies end a tenth of a
                    // height above the bottom.
                    Canvas canvas = new Canvas(outputBitmap);
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(0, 0);
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate((float) (width_person * 3), 0f);
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate(width_person * 1.5F, (height_person * 3) / 4);
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate(0, height_person * 1.5F);
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate((float) (width_person * 3), height_person * 1.5F);
                    canvas.drawBitmap(b, matrix, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.outputBitmap;
    }

    // Three copies on top, two in the middle and three below.
    private Bitmap createGridTiles(Bitmap b) {
        if (b != null) {
            try {
                int width_person = b.getWidth();
                int height_person = b.getHeight();
                int imageWidth = width_person * 6;
                int imageHeight = (int) (height_person * 2.6F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }
                if (outputBitmap != null) {
                    // Eight unscaled copies in a canvas 6 widths by 2.6 heights. Three sit on the
                    // top row at 0, 2.5 and 5 widths; two sit in the middle at 1.4 and 3.7 widths,
                    // three quarters of the height down; three sit on the bottom row at 1.5
                    // heights.
                    Canvas canvas = new Canvas(outputBitmap);
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(0, 0);
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate(width_person * 2.5F, 0f);
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate((float) (width_person * 5), 0f);
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate(width_person * 1.4F, (float) ((height_person * 3) / 4));
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate(width_person * 3.7F, (float) ((height_person * 3) / 4));
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate(0, height_person * 1.5F);
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate(width_person * 2.5F, height_person * 1.5F);
                    canvas.drawBitmap(b, matrix, null);

                    matrix.reset();
                    matrix.postTranslate((float) (width_person * 5), height_person * 1.5F);
                    canvas.drawBitmap(b, matrix, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outputBitmap;
    }

    // Four copies growing towards the middle, then mirrored on one line.
    public Bitmap createRampStrip2(Bitmap b) {

        if (b != null) {

            try {

                int width_person = b.getWidth();
                int height_person = b.getHeight();

                int imageWidth = (int) (7.2F * (float) width_person);
                int imageHeight = (int) (height_person * 1.3);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                Matrix matrix = new Matrix();

                if (outputBitmap != null) {

                    Canvas canvas = new Canvas(outputBitmap);
                    // Like createQuadStrip, but every copy sits on the top edge and neighbours
                    // leave a gap of an eighth of the previous scaled width instead of
                    // overlapping; the canvas is 7.2 widths by 1.3 heights.
                    float scale = 0.8F;
                    int x = 0;

                    for (int index = 0; index < 4; ++index) {

                        matrix.reset();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate(x, 0);
                        canvas.drawBitmap(b, matrix, null);

                        if (index < 3) {
                            int x_length = (int) (width_person * scale);
                            x = x + ((x_length) + ((x_length) / (8)));
                            scale = (float) (scale + 0.1);
                        }

                    }

                    // Positions run outward from the 1.1 copy and are drawn in reverse, so the row
                    // ends with 0.8 at the far right and the 1.1 copy is redrawn in place, leaving
                    // seven distinct copies.
                    int[] end_x = new int[4];
                    float[] ends = new float[4];

                    for (int index = 0; index < 4; ++index) {

                        end_x[index] = x;
                        ends[index] = scale;
                        int x_length = (int) (width_person * scale);
                        x = x + ((x_length) + ((x_length) / 8));
                        scale = (float) (scale - 0.1);

                    }

                    for (int index = 0; index < 4; ++index) {
                        matrix.reset();
                        matrix.setScale(ends[3 - index], ends[3 - index]);
                        matrix.postTranslate(end_x[3 - index], 0);
                        canvas.drawBitmap(b, matrix, null);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    /**
     * Keeps a single StickerView in edit mode: the text layer is deselected, the previous sticker
     * leaves edit mode and the new one enters it.
     */
    private void selectSticker(StickerView stickerView) {
        try {
            stickerLayout.setShowControls(false);
            stickerLayout.clearSelection();
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = stickerView;
            stickerView.setInEdit(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off image sticker editing and makes both text panels visible, so that a text sticker
     * can be styled.
     */
    private void clearStickerFocus() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        try {
            textWholeLayout.setVisibility(View.VISIBLE);
            textOptionsLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Crops the bitmap to the bounding box of its non-transparent pixels.
    private Bitmap trimTransparentBorder(Bitmap b) {
        // Only pixels equal to 0 count as empty, so a fully transparent pixel with any color bits
        // set still counts as content. The whole bitmap is copied into one int array, for example
        // 240,000 ints for 400x600.
        int rightX = b.getWidth() - 1;
        int bottomY = b.getHeight() - 1;
        int topY = 0;
        int leftX = 0;
        int[] pixels = new int[b.getWidth() * b.getHeight()];

        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());

        findLeft:
        for (int x = 0; x < b.getWidth(); ++x) {
            for (int y = 0; y < b.getHeight(); ++y) {
                if (pixels[y * b.getWidth() + x] != 0) {
                    leftX = x;
                    break findLeft;
                }
            }
        }

        // The top, right and bottom scans only look inside the area already bounded; the columns
        // left of leftX and the rows above topY hold only zeros, so the result is the same. If no
        // pixel is non-zero, every bound keeps its starting value and the crop is the whole
        // bitmap.
        findTop:
        for (int y = 0; y < b.getHeight(); ++y) {
            for (int x = leftX; x < b.getWidth(); ++x) {
                if (pixels[y * b.getWidth() + x] != 0) {
                    topY = y;
                    break findTop;
                }
            }
        }

        findRight:
        for (int x = b.getWidth() - 1; x >= leftX; --x) {
            for (int y = b.getHeight() - 1; y >= topY; --y) {
                if (pixels[y * b.getWidth() + x] != 0) {
                    rightX = x;
                    break findRight;
                }
            }
        }

        findBottom:
        for (int y = b.getHeight() - 1; y >= topY; --y) {
            for (int x = b.getWidth() - 1; x >= leftX; --x) {
                if (pixels[y * b.getWidth() + x] != 0) {
                    bottomY = y;
                    break findBottom;
                }
            }
        }

        // The found indices are inclusive. For example, leftX 10
        // and rightX 90 give a crop 81 pixels wide starting at column 10.
        return Bitmap.createBitmap(b, leftX, topY, rightX - leftX + 1, bottomY - topY + 1);
    }

    /**
     * true shows the menu and makes the text option row invisible; false shows the row and hides
     * the menu. The argument describes the menu's state, not the row's.
     */
    private void setTextPanelVisible(boolean visible) {
        try {

            if (visible) {
                fabMenu.setVisibility(View.VISIBLE);
                textOptionsLayout.setVisibility(View.INVISIBLE);
            } else {
                fabMenu.setVisibility(View.INVISIBLE);
                textOptionsLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new sticker gets a fresh TextStyle filled from the current color, shadow and font fields
     * and from previewTextView's measured size. The width is widened by a twentieth of the screen
     * width, for example 54 pixels on a 1080-pixel-wide screen. An edit gives the existing style
     * and currentTextSticker the new text and size and keeps their colors and font.
     */
    private void applyTextChange(boolean isNewSticker) {
        if (isNewSticker) {
            TextStyle textStyle = new TextStyle();
            textStyle.setText(Objects.requireNonNull(inputEditText.getText()).toString());
            textStyle.setTextColorProgress(textAlpha);
            textStyle.setShadowColorProgress(shadowAlpha);
            textStyle.setTextSize(60);
            textStyle.setShadowOffset(shadowRadius);
            textStyle.setWidth(previewTextView.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
            textStyle.setHeight(previewTextView.getMeasuredHeight());
            textStyle.setShadowColor(shadowColor);
            textStyle.setShadowRadius(previewTextView.getShadowRadius());
            textStyle.setShadowDx(previewTextView.getShadowDx());
            textStyle.setShadowDy(previewTextView.getShadowDy());
            textStyle.setFontIndex(fontIndex);
            textStyle.setTextColor(textColor);
            textStyle.setAlpha(previewTextView.getAlpha());
            TextSticker textSticker = new TextSticker(getApplicationContext(), textStyle.getWidth(), textStyle.getHeight(), textStyle.getTextSize());
            addTextSticker(textSticker, textStyle);
            stickerLayout.setShowControls(false);
        } else {
            stickerLayout.setHandlingSticker(currentTextSticker);
            this.textStyle.setText(Objects.requireNonNull(inputEditText.getText()).toString());
            textStyle.setWidth(previewTextView.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
            textStyle.setHeight(previewTextView.getMeasuredHeight());
            textStyle.setShadowRadius(previewTextView.getShadowRadius());
            textStyle.setShadowDx(previewTextView.getShadowDx());
            textStyle.setShadowDy(previewTextView.getShadowDy());
            currentTextSticker.setText(Objects.requireNonNull(inputEditText.getText()).toString());
            currentTextSticker.setSize(previewTextView.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewTextView.getMeasuredHeight());
            currentTextSticker.refresh();
            stickerLayout.invalidate();
        }
    }

    /**
     * Closes the dialog and toggles the keyboard if the dialog is showing. New text then shows the
     * option row without the decorate card, and an edit closes the row through hideTextPanel.
     */
    private void dismissTextDialog(boolean isNewSticker) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                toggleKeyboard();
            }
            if (isNewSticker) {
                setTextPanelVisible(false);
                textWholeLayout.setVisibility(View.VISIBLE);
                textOptionsLayout.setVisibility(View.VISIBLE);
                textDecorateCard.setVisibility(View.GONE);
            } else {
                hideTextPanel();
            }
            tintOptionIcons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMirrorOptions() {
        mirrorEffectsRecycler.startAnimation(slideOutAnimation);
        mirrorEffectsRecycler.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the decorate card, the option row and the whole text layout, then resets the option
     * icon tints.
     */
    private void hideTextOptions() {
        try {
            textDecorateCard.setVisibility(View.GONE);
            textOptionsLayout.setVisibility(View.GONE);
            textWholeLayout.setVisibility(View.GONE);
            tintOptionIcons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Copies shrink towards the middle and grow again after it; the first copy is drawn at full size.
    private Bitmap createPyramidTiles2(Bitmap b) {

        if (b != null) {

            try {

                int width_person = b.getWidth();
                float scale = 1.6f;
                int height_person = b.getHeight();

                int imageWidth = (int) (10.2F * (float) width_person);
                int imageHeight = (int) (height_person * 1.6F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(this.outputBitmap);
                    int[] end_x = new int[4];
                    int[] end_y = new int[4];
                    float[] ends = new float[4];

                    Matrix matrix = new Matrix();
                    int x = 0;
                    int y = 0;

                    // Positions for the left half: scales 1.6, 1.4, 1.2 and 1.0, each copy a tenth
                    // of the height lower. The last iteration does not advance, so after the loop
                    // x, y and scale still hold the fourth (1.0) spot.
                    for (int index = 0; index < 4; ++index) {
                        ends[index] = scale;
                        end_x[index] = x;
                        end_y[index] = y;
                        if (index < 3) {
                            int x_length = (int) (width_person * scale);
                            x = x + ((x_length) + ((x_length) / 10));
                            scale -= 0.2F;
                            y = y + ((height_person) / 10);
                        }
                    }

                    // Drawing runs from the 1.0 copy out to the 1.6 copy.
                    for (int i = 0; i < 4; ++i) {
                        matrix.reset();
                        matrix.setScale(ends[3 - i], ends[3 - i]);
                        matrix.postTranslate(end_x[3 - i], end_y[3 - i]);
                        canvas.drawBitmap(b, matrix, null);
                    }

                    // The right half starts at the 1.0 spot and skips it, so that copy is not
                    // drawn twice. The next three grow back to 1.6 while rising to the top, giving
                    // seven copies in a V.
                    for (int j = 0; j < 4; ++j) {
                        matrix.reset();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate(x, y);
                        if (j != 0) {
                            canvas.drawBitmap(b, matrix, null);
                        }
                        int x_length = (int) (width_person * scale);
                        x = x + ((x_length) + ((x_length) / 10));
                        scale += 0.2F;
                        y = y - ((height_person) / 10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.outputBitmap;
    }

    // Like createPyramidTiles2, but the first copy is drawn fully transparent.
    private Bitmap createPyramidTiles(Bitmap b) {

        if (b != null) {
            try {
                int width_person = b.getWidth();
                float scale = 1.6F;
                int height_person = b.getHeight();
                int imageWidth = (int) (10.2F * (float) width_person);
                int imageHeight = (int) (height_person * 1.6F);

                try {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    e.printStackTrace();
                }

                if (outputBitmap != null) {
                    Canvas canvas = new Canvas(outputBitmap);
                    int[] end_x = new int[4];
                    int[] end_y = new int[4];
                    float[] ends = new float[4];

                    Matrix matrix = new Matrix();
                    Paint paint = new Paint();
                    paint.setAlpha(0);
                    int x = 0;
                    int y = 0;

                    for (int index = 0; index < 4; ++index) {
                        ends[index] = scale;
                        end_x[index] = x;
                        end_y[index] = y;
                        if (index < 3) {
                            int x_length = (int) (width_person * scale);
                            x = x + ((x_length) + ((x_length) / 10));
                            scale -= 0.2F;
                            y = y + ((height_person) / 10);
                        }
                    }

                    // The first copy drawn here is the 1.0 copy at the bottom of the V, and it
                    // uses a paint with alpha 0. The right half skips that spot as well, so the
                    // middle stays empty and six copies show.
                    for (int i = 0; i < 4; ++i) {
                        matrix.reset();
                        matrix.setScale(ends[3 - i], ends[3 - i]);
                        matrix.postTranslate(end_x[3 - i], end_y[3 - i]);
                        if (i == 0) {
                            canvas.drawBitmap(b, matrix, paint);
                        } else {
                            canvas.drawBitmap(b, matrix, null);
                        }
                    }

                    for (int k = 0; k < 4; ++k) {
                        matrix.reset();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate(x, y);
                        if (k != 0) {
                            canvas.drawBitmap(b, matrix, null);
                        }
                        int x_length = (int) (width_person * scale);
                        x = x + ((x_length) + ((x_length) / 10));
                        scale += 0.2F;
                        y = y - ((height_person) / 10);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.outputBitmap;
    }

    /**
     * Draws the view at its current size into a new ARGB bitmap. An out-of-memory error returns
     * null; a view of zero width or height makes createBitmap throw IllegalArgumentException,
     * which is caught and also leaves null. System.gc is only a request to the runtime.
     */
    private Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.gc();
        return bitmap;
    }

    /**
     * Builds or fetches one layout in doInBackground and shows it in onPostExecute on the main
     * thread. source is the sourceBitmap at the moment the task was created.
     */
    @SuppressLint("StaticFieldLeak")
    private class BitmapFilterTask extends AsyncTask<Bitmap, Bitmap, Bitmap> {
        private final Bitmap source;

        private final int filterType;

        BitmapFilterTask(int filterType, Context context, Bitmap source) {
            this.filterType = filterType;
            this.source = source;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Each effect is built once and then served from the cache.
        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            System.gc();
            Bitmap bitmap = null;

            try {
                // Positions map to layouts as follows: 0 repeat strip, 1 shifted rows, 2 drop
                // rows, 3 shrinking strip, 4 ramp strip, 5 ramp strip 2, 6 slant strip, 7 twin
                // row, 8 zigzag, 9 fan, 10 mirror row, 11 fade, 12 step, 13 staggered, 14 pyramid,
                // 15 wide, 16 pyramid 2, 17 fan 2, 18 rotated ring, 19 grid, 20 staggered 2, 21
                // triple, 22 pair, 23 quad. Any other value matches no case and returns null. A
                // null layout is not cached, so that position is tried again next time.
                switch (filterType) {
                    case 0:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createRepeatStrip(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createShiftedRows(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createDropRows(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createShrinkingStrip(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createRampStrip(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createRampStrip2(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createSlantStrip(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 7:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createTwinRow(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 8:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createZigzagTiles(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 9:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createFanTiles(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createMirrorRow(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 11:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createFadeTiles(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 12:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createStepTiles(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createStaggeredTiles(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 14:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createPyramidTiles(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 15:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createWideTiles(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 16:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createPyramidTiles2(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 17:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createFanTiles2(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 18:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createRotatedRing(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 19:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createGridTiles(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 20:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createStaggeredTiles2(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 21:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createTripleStrip(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 22:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createPairStrip(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 23:
                        try {
                            if (bitmapCache.get(filterType).isDownloaded())
                                bitmap = bitmapCache.get(filterType).getBitmap();
                            else {
                                bitmap = createQuadStrip(source);
                                if (bitmap != null) {
                                    bitmapCache.get(filterType).setDownloaded(true);
                                    bitmapCache.get(filterType).setBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Shows the layout in photoImageView and replaces the previous effect sticker, if there is
         * one, with a new sticker tied to photoImageView. A null result clears photoImageView, and
         * because addStickerView then gets no bitmap, the new sticker is built from drawable id 0
         * instead.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                photoImageView.setImageBitmap(result);
                if (stickerViews.size() == 1) {
                    StickerView stickerView = stickerViews.get(0);
                    stickerViews.remove(0);
                    stickerContainer.removeView(stickerView);
                }

                addStickerView(0, result, true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists every font file in its own typeface; the row whose position equals fontIndex shows the
     * filled radio image.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private final Context context;

        FontAdapter(Context context) {
            this.context = context;
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onBindViewHolder(FontAdapter.FontViewHolder holder, int position) {
            try {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]);
                holder.fontNameView.setTypeface(typeface);
                holder.fontTouchView.setOnClickListener(view -> selectFont(position, view));
                if (fontIndex == position) {
                    holder.fontSelectedImage.setImageResource(R.drawable.ic_radiobutton1);
                } else {
                    holder.fontSelectedImage.setImageResource(R.drawable.ic_radiobutton);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Selecting a row sets fontIndex, rebinds every row to move the check mark, and puts the
         * new typeface and the style's text on the preview. 100 ms later applyFontToSticker
         * resizes currentTextSticker from the preview's measured size.
         */
        private void selectFont(int position, View view) {
            try {
                fontIndex = position;
                this.notifyDataSetChanged();
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]);
                previewTextView.setTypeface(typeface);
                previewTextView.setText(textStyle.getText());
                new Handler().postDelayed(() -> applyFontToSticker(typeface), 100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same width rule as applyTextChange: the measured width plus a twentieth of the screen
         * width.
         */
        private void applyFontToSticker(Typeface typeface) {
            textStyle.setFontIndex(fontIndex);
            currentTextSticker.setTypeface(typeface);
            currentTextSticker.setSize(previewTextView.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewTextView.getMeasuredHeight());
            currentTextSticker.refresh();
            stickerLayout.invalidate();
        }

        @Override
        public FontAdapter.FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.font_item_layout, parent, false);
            return new FontAdapter.FontViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return fontFiles.length;
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            private final View fontTouchView;
            private final TextView fontNameView;
            private final ImageView fontSelectedImage;

            FontViewHolder(View itemView) {
                super(itemView);
                this.fontTouchView = itemView.findViewById(R.id.font_touch);
                this.fontNameView = itemView.findViewById(R.id.tv_font);
                this.fontSelectedImage = itemView.findViewById(R.id.font_selected_image_view);
            }
        }
    }

    /**
     * Saves the visible composition and opens the share screen. Its three steps share bitmap,
     * shareUri and shareFileName.
     */
    @SuppressLint("StaticFieldLeak")
    class ShareCaptureTask extends AsyncTask<String, Void, String> {
        private Bitmap bitmap;

        /**
         * Ends every kind of editing first, so no sticker handles or text panels are drawn into
         * the capture.
         */
        @Override
        protected void onPreExecute() {
            try {
                if (focusedSticker != null) {
                    focusedSticker.setInEdit(false);
                }
                if (stickerLayout != null) {
                    stickerLayout.setShowControls(false);
                    stickerLayout.clearSelection();
                }
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                onEditFinished();
                setTextPanelVisible(true);
                hideTextOptions();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The views are drawn here on the main thread; only the save runs in the background.
            bitmap = captureViewBitmap(midLayout);
        }

        @Override
        protected String doInBackground(String... params) {
            // shareUri is reset first, so a failed or skipped save returns null. The file name is
            // "echo_" followed by the current time in milliseconds.
            shareUri = null;
            try {
                if (bitmap != null) {
                    shareFileName = String.valueOf(System.currentTimeMillis());
                    shareFileName = "echo_" + shareFileName;
                    shareUri = MediaSaver.saveBitmap(getApplicationContext(), bitmap, shareFileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return shareUri != null ? shareUri.toString() : null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                saveButton.clearAnimation();
                // A null result shows a capture error toast. Otherwise the Media entry and the
                // MyShareActivity intent are built inside the lambda passed to showInterstitial.
                // ContentUris.parseId reads the trailing number of the saved content URI, so that
                // URI must end in an id; if it does not, the exception is caught and the share
                // screen does not open.
                if (result != null) {
                    CrazyMagicApplication.getInstance().getAdManager().showInterstitial(() -> {
                        try {
                            Media media = new Media();
                            media.setUri(result);
                            media.setName(shareFileName + ".jpg");
                            media.setId(ContentUris.parseId(shareUri));
                            ArrayList<Media> mediaList = new ArrayList<>();
                            mediaList.add(media);
                            Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("media_list", mediaList);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 1);

                } else {
                    Toast.makeText(EchoActivity.this, "Error in capturing..", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
