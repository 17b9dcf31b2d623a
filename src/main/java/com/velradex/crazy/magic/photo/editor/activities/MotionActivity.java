/*
 * Draws copies of a cropped part of a photo at several points over a background image, lets text
 * stickers be layered on top, and saves the result and passes it on for sharing. onCreate reads
 * two image paths from the intent or saved state. It decodes the photo from noBackgroundPath at
 * once and the background on an I/O thread. onBitmapLoaded then sizes savingLayout, builds a
 * CropView from the photo and wires the count, scale, feather and mode controls. Text typed in a
 * full-screen dialog is measured in previewText and becomes a TextSticker; its TextStyle, held in
 * currentStyle, is the shared state that the color, shadow and font controls edit. Saving renders
 * the copies, draws a capture of savingLayout over them and hands the stored URI to ShareCallback.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.customviews.CropView;
import com.velradex.crazy.magic.photo.editor.customviews.EditTextBackEvent;
import com.velradex.crazy.magic.photo.editor.seekbar.ColorPickerSeekBar;
import com.velradex.crazy.magic.photo.editor.seekbar.DiscreteSeekBar;
import com.velradex.crazy.magic.photo.editor.stickerviewstring.TextHandlingStickerView;

import app.creations.HelpFragment;
import prefs.PreferenceUtils;
import sticker.Sticker;
import sticker.TextSticker;
import sticker.TextStyle;
import tooltip.Tooltip;
import app.stickers.BitmapLoader;
import app.stickers.MediaSaver;
import androidx.appcompat.app.AppCompatActivity;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Objects;

public class MotionActivity extends AppCompatActivity implements EditTextBackEvent.OnBackListener{
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    /**
     * Back-stack name of the help fragment transaction. showHelpFragment sets it and onBackPressed
     * pops it inclusively; it stays null until help has been opened once.
     */
    private String helpFragmentTag;
    ImageView backgroundImage;
    private FrameLayout motionLayout;
    private TextHandlingStickerView stickerView;
    /**
     * Path of the background image. It comes from the intent extra with_background_path on a first
     * launch and from the saved state key mPath on re-creation.
     */
    private String imagePath;

    /**
     * Decoded synchronously in onCreate from noBackgroundPath. showMotionBitmap scales it to
     * croppedWidth by croppedHeight and builds the CropView from it.
     */
    private Bitmap photoBitmap;

    private String noBackgroundPath;
    /**
     * onCreate gives this a placeholder CropView that is never added to a layout, so the field is
     * not null while the background loads. showMotionBitmap replaces it with a view built from the
     * photo and adds that one to motionLayout.
     */
    private CropView motionView;
    /**
     * savingLayout is resized by sizeMotionLayout to the photo's fitted size, and
     * renderFinalBitmap captures it and draws it over the rendered copies.
     */
    private ConstraintLayout countSeekBarLayout, scaleSeekBarLayout, featherSeekBarLayout,savingLayout;
    private SeekBar countSeekBar, scaleSeekBar, featherSeekBar;
    private TextView countText, featherText;
    private Button linearButton, freeButton;
    private ConstraintLayout controlsLayout;
    private  LinearLayout blockerLayout;
    /**
     * Three separate slide-down instances let showPanel attach a different listener in each of its
     * cases, so setting one listener does not replace another.
     */
    private Animation slideDownAnimation,slideDownAnimationCount, slideDownAnimationScale, slideUpAnimation;
    private ImageView featherImage, countImage, scaleImage;
    private LinearLayout countButtonLayout, scaleButtonLayout, featherButtonLayout;
    /**
     * Icons that highlightTool marks. Passing any view that is not in this list clears every
     * highlight.
     */
    private final ArrayList<ImageView> toolImages = new ArrayList<>();
    private ImageButton  saveButton;
    /**
     * Fitted size of the photo inside savingLayout, written by sizeMotionLayout and used to scale
     * photoBitmap for the CropView.
     */
    private int croppedWidth,croppedHeight;
    /**
     * fileName and savedUri are written by saveImageToUri on the I/O thread and read afterwards by
     * ShareCallback to name the shared media and to take its id.
     */
    String fileName;
    Uri savedUri;

    private LinearLayout textOptions;
    private RelativeLayout textWholeLayout;
    private ImageView keyboardButton;
    private CardView textDecorateCard;
    private ImageView colorOptionsImage, sizeOptionsImage, fontOptionsImage;
    private LinearLayout textColorLayout, textFontLayout;
    private RelativeLayout textSizeLayout;
    private ColorPickerSeekBar textColorSeekBar, shadowColorSeekBar;
    private DiscreteSeekBar shadowSeekBar;

    private TextView previewText;
    private EditTextBackEvent editText;
    /**
     * Index into fontFileNames. New stickers use it and FontAdapter marks it with the filled radio
     * icon. It is resynced from currentStyle whenever the font panel is shown.
     */
    private int fontIndex;
    /**
     * currentStyle and currentSticker are set by the sticker listener callbacks in applySticker.
     * The color, shadow and font handlers write through both of them, so until a sticker has been
     * focused those handlers fail inside their own try blocks.
     */
    private TextStyle currentStyle;
    private TextSticker currentSticker;
    private FontAdapter fontAdapter;
    private Dialog textDialog;
    /**
     * isEditingText is true when the dialog edits currentSticker rather than creating a new
     * sticker. Only in that mode does the text watcher set textChanged, which is true while the
     * typed text differs from currentStyle's text.
     */
    private boolean textChanged, isEditingText;

    /**
     * Dots under the info pager. Each showInfoDialog call builds a new set of three, one per
     * InfoPagerAdapter page.
     */
    private ImageView[] pageIndicators;

    /**
     * Holds the load and save subscriptions so onDestroy can dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    ConstraintLayout savingRootLayout;

    /**
     * Asset file names under fonts/. TextStyle stores an index into this array rather than a name,
     * so reordering the entries changes the font of any style that already holds an index.
     */
    private final String[] fontFileNames = {
            "AlexBrush-Regular.ttf",
            "actionj.ttf",
            "barbatrick.ttf",
            "BRICK.TTF",
            "BroadcastTitling.ttf",
            "Casper.ttf",
            "chant.ttf",
            "CHLORINR.TTF",
            "ChopinScript.ttf",
            "DancingScript-Bold.otf",
            "earwig factory rg.ttf",
            "Eutemia.ttf",
            "glazkrak.ttf",
            "giant tigers.ttf",
            "HOMOARAK.TTF",
            "GreatVibes-Regular.ttf",
            "If.ttf",
            "induction.ttf",
            "James Almacen.ttf",
            "LittleLordFontleroyNF.ttf"
    };

    /**
     * Defaults that every new sticker takes. The color bar listeners overwrite both the color and
     * its progress value, and the shadow bar overwrites shadowRadiusValue.
     */
    private int textColorValue = Color.WHITE, shadowColorValue = Color.WHITE, textColorAlphaValue = 1791, shadowColorAlphaValue = 1791;
    /**
     * Shadow offset in pixels, which is the shadow bar value divided by ten. It is used for both
     * dx and dy.
     */
    private float shadowRadiusValue = 0.9f;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The support action bar is hidden and the window is made fullscreen before the layout is
        // set, so the editor fills the screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_motion);

        Dialog progressDialog = new Dialog(MotionActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        try {
            backgroundImage = findViewById(R.id.backGroundImage);
            motionLayout = findViewById(R.id.forMotionView);
            savingLayout=findViewById(R.id.forSavingLayout);
            stickerView =  findViewById(R.id.myStickerView);

            countSeekBar = findViewById(R.id.countSeekBar);
            scaleSeekBar = findViewById(R.id.scaleSeekBar);
            featherSeekBar = findViewById(R.id.featherSeekBar);
            countSeekBarLayout = findViewById(R.id.countSeekBarLayout);
            scaleSeekBarLayout = findViewById(R.id.scaleSeekBarLayout);
            featherSeekBarLayout = findViewById(R.id.featherSeekBarLayout);
            countText = findViewById(R.id.tv_count);
            featherText = findViewById(R.id.tv_feather);
            linearButton = findViewById(R.id.linearButton);
            freeButton = findViewById(R.id.freeButton);
            controlsLayout = findViewById(R.id.controlsLayout);
            blockerLayout=findViewById(R.id.blocker_linear_layout);
            featherImage = findViewById(R.id.feather_imageView);
            countImage = findViewById(R.id.count_imageView);
            scaleImage = findViewById(R.id.scale_imageView);
            countButtonLayout = findViewById(R.id.count);
            scaleButtonLayout = findViewById(R.id.scale);
            featherButtonLayout = findViewById(R.id.feather);
            saveButton = findViewById(R.id.saveButton);
            savingRootLayout = findViewById(R.id.savingRootLayout);

            // The list is cleared before it is filled, so the three tool icons appear in it
            // exactly once.
            toolImages.clear();
            toolImages.add(featherImage);
            toolImages.add(countImage);
            toolImages.add(scaleImage);

            // Tapping the area around the picture drops any sticker selection and hides the text
            // options.
            savingRootLayout.setOnClickListener(view -> onSavingRootClick(view));

            try {
                ImageView scaleImage1 = findViewById(R.id.scaleImage1);
                ImageView scaleImage2 = findViewById(R.id.scaleImage2);
                ImageView scaleImage3 = findViewById(R.id.scaleImage3);
                // Tints the three scale icons. A missing view only logs and does not stop the rest
                // of onCreate.
                scaleImage1.setColorFilter(Color.parseColor("#ffccbc"), PorterDuff.Mode.SRC_IN);
                scaleImage2.setColorFilter(Color.parseColor("#ffccbc"), PorterDuff.Mode.SRC_IN);
                scaleImage3.setColorFilter(Color.parseColor("#ffccbc"), PorterDuff.Mode.SRC_IN);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Each slide-down is loaded as its own instance so that showPanel's listeners stay
            // separate.
            slideDownAnimation = AnimationUtils.loadAnimation(MotionActivity.this, R.anim.slide_down);
            slideDownAnimationCount = AnimationUtils.loadAnimation(MotionActivity.this, R.anim.slide_down);
            slideDownAnimationScale = AnimationUtils.loadAnimation(MotionActivity.this, R.anim.slide_down);
            slideUpAnimation = AnimationUtils.loadAnimation(MotionActivity.this, R.anim.slide_up);

            // A fresh ImageView matches none of toolImages, so this call clears every tool
            // highlight.
            highlightTool(new ImageView(MotionActivity.this));

            Bundle b = getIntent().getExtras();

            // Placeholder square bitmap, one screen width on each side. showMotionBitmap replaces
            // this view after the images have loaded.
            motionView = new CropView(MotionActivity.this,Bitmap.createBitmap(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().widthPixels,Bitmap.Config.ARGB_8888));

            // On re-creation the paths come from onSaveInstanceState. A first launch requires the
            // extras; if they are absent requireNonNull throws and the outer catch logs it,
            // leaving the screen unwired.
            if (savedInstanceState == null) {
                Objects.requireNonNull(b);
                imagePath = b.getString("with_background_path");
                noBackgroundPath = b.getString("no_background_path");
            }
            else {
                imagePath = savedInstanceState.getString("mPath");
                noBackgroundPath = savedInstanceState.getString("no_background_path");
            }

            // The photo is decoded on the main thread before the background load starts, so it is
            // ready when showMotionBitmap runs.
            photoBitmap = BitmapLoader.load(noBackgroundPath);

            // With no background path nothing past this point runs, so the controls are never
            // wired and only the toast appears.
            if (imagePath != null){
                // The background is decoded as a step of the load chain. The onNext callback below then
                // either builds the editor or shows a toast when decoding gave null. Errors reach
                // onError, which shows the same toast.
                disposables.add(newLoadTask()
                        .map(s -> decodeBackground(s))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Bitmap>() {
                            @Override
                            public void onComplete() {}

                            @Override
                            public void onError(Throwable e) {
                                // This is also reached when decodeBackground returns null, because
                                // RxJava 2 does not let a map step emit null.
                                e.printStackTrace();
                                Toast.makeText(MotionActivity.this, "Failed to get image, please try again.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Bitmap bitmap) {
                                try {
                                    if(bitmap != null) {
                                        // onBitmapLoaded runs on the main thread because of the
                                        // observeOn above, so it can touch views directly.
                                        onBitmapLoaded(bitmap);
                                    }else {
                                        Toast.makeText(MotionActivity.this, "Failed to get image, please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }));
            }else {
                Toast.makeText(this, "not getting path", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tapping outside the picture only drops the sticker selection.
     */
    private void onSavingRootClick(View view) {
        deselectSticker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a load or save still in flight, so its callbacks do not run against a
        // destroyed activity.
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }

    /**
     * Decodes imagePath. The argument is the marker string emitted by newLoadTask and is not read.
     */
    private Bitmap decodeBackground(String path) {
        return BitmapLoader.load(imagePath);
    }

    /**
     * Shows the main controls and drops the sticker selection. Returning false leaves the touch
     * unconsumed, so views below still receive it.
     */
    private boolean onForTouch(View view, MotionEvent motionEvent){
        try {
            setControlsVisible(true);
            deselectSticker();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Linear and free form a two-state toggle: the active button gets full alpha, the selected
     * background and white text, and the other turns half transparent on a clear background. The
     * mode set on the CropView also decides which drawing branch renderFinalBitmap takes.
     */
    private void onLinearClick(View view){
        try {
            linearButton.setAlpha(1.0f);
            freeButton.setAlpha(0.5f);
            linearButton.setBackgroundResource(R.drawable.selected_bg);
            linearButton.setTextColor(Color.WHITE);
            freeButton.setBackgroundColor(Color.TRANSPARENT);
            freeButton.setTextColor(Color.DKGRAY);
            if (motionView != null) {
                motionView.setMode(CropView.CropMode.LINEAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of onLinearClick for the free mode.
     */
    private void onFreeClick(View view){
        try {
            freeButton.setAlpha(1.0f);
            linearButton.setAlpha(0.5f);
            freeButton.setBackgroundResource(R.drawable.selected_bg);
            freeButton.setTextColor(Color.WHITE);
            linearButton.setBackgroundColor(Color.TRANSPARENT);
            linearButton.setTextColor(Color.DKGRAY);

            if (motionView != null)
                motionView.setMode(CropView.CropMode.FREE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The icon is highlighted first. showPanel keeps that highlight when the panel opens or
     * switches, and clears it when the panel was already open and now closes.
     */
    private void onCountClick(View view){
        try {
            highlightTool(countImage);
            showPanel(countSeekBarLayout);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes panels, shows the main controls and clears the sticker selection before the chain
     * starts, so the selection is gone when savingLayout is captured.
     */
    private void onSaveClick(View view){
        try {
            resetPanels();
            setControlsVisible(true);
            deselectSticker();
        }catch (Exception e){
            e.printStackTrace();
        }
        // subscribeOn puts the source on the main thread, so renderFinalBitmap runs there and can
        // draw views. The first observeOn moves saveImageToUri to the I/O scheduler, and the
        // second brings the URI string back to the main thread for ShareCallback. A null from
        // either map step reaches ShareCallback.onError.
        disposables.add(newLoadTask()
                .map(s -> renderFinalBitmap())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(bitmap -> saveImageToUri(bitmap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ShareCallback(this)));
    }

    private void onScaleClick(View view){
        try {
            highlightTool(scaleImage);
            showPanel(scaleSeekBarLayout);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onFeatherClick(View view){
        try {
            highlightTool(featherImage);
            showPanel(featherSeekBarLayout);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the help screen as a fragment over the editor.
     */
    private void onHelpClick(View view){
        showHelpFragment();
    }

    /**
     * Returns to the defaults that showMotionBitmap set up: count bar 0 (two copies), scale bar 50
     * (scale 2) and feather 0. It also closes any open panel and clears the tool highlights before
     * the CropView is reset.
     */
    private void onResetClick(View view){
        try {
            highlightTool(new ImageView(MotionActivity.this));
            showPanel(new ConstraintLayout(MotionActivity.this));
            countSeekBar.setProgress(0);
            featherSeekBar.setProgress(0);
            scaleSeekBar.setProgress(50);

            if (motionView != null) {
                motionView.setCount(2);
                motionView.reset();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialog to create a new sticker. Both flags are cleared so that onDoneTextEdit
     * takes the create path, and the field is emptied of earlier text.
     */
    private void onTextClick(View view){
        try {
            resetPanels();
            deselectSticker();
            isEditingText = false;
            textChanged = false;
            textDialog.show();
            //noinspection ConstantConditions
            editText.getText().clear();
            showKeyboardDelayed();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialog to edit currentSticker, filled with its text and with the cursor placed at
     * the end. A sticker's double tap and edit request reach this method through performClick.
     */
    private void onKeyboardClick(View view){

        try {
            textDecorateCard.setVisibility(View.GONE);
            isEditingText = true;
            resetOptionIcons();
            textDialog.show();
            editText.setText(currentSticker.getText());
            editText.setCursorVisible(true);

            // Move the cursor to the end of the text
            if (currentSticker.getText() != null) {
                editText.setSelection(currentSticker.getText().length());
            }
            showKeyboardDelayed();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Highlights the color icon, shows only the color sub-panel and moves both color bars to the
     * progress values stored in currentStyle.
     */
    private void onColorOptionClick(View view){

        try {
            colorOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);

            textDecorateCard.setVisibility(View.VISIBLE);
            textColorLayout.setVisibility(View.VISIBLE);
            textSizeLayout.setVisibility(View.GONE);
            textFontLayout.setVisibility(View.GONE);

            textColorSeekBar.setProgress(currentStyle.getTextColorProgress());
            shadowColorSeekBar.setProgress(currentStyle.getShadowColorProgress());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The shadow bar shows the stored offset times ten, which reverses the division in the shadow
     * listener: an offset of 1.5 shows as 15.
     */
    private void onSizeOptionClick(View view){
        try {
            colorOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);

            textDecorateCard.setVisibility(View.VISIBLE);
            textColorLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.VISIBLE);
            textFontLayout.setVisibility(View.GONE);

            shadowSeekBar.setProgress((int)(currentStyle.getShadowOffset() * 10));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A new adapter and layout manager are built on every call. fontIndex is then taken from
     * currentStyle, so the radio mark shows the font of the selected sticker.
     */
    private void onFontOptionClick(View view) {
        try {
            colorOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);


            RecyclerView fontView = findViewById(R.id.font_recycler_view);
            fontView.setLayoutManager(new GridLayoutManager(MotionActivity.this, 2, GridLayoutManager.VERTICAL, false));
            fontAdapter = new FontAdapter();

            fontView.setAdapter(fontAdapter);


            textDecorateCard.setVisibility(View.VISIBLE);
            textFontLayout.setVisibility(View.VISIBLE);
            textColorLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);

            if (fontAdapter != null) {
                fontIndex = currentStyle.getFontIndex();
                fontAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the checkbox state as ShowInfo. While ShowInfo is true, neither onBitmapLoaded nor
     * onTooltipsDone shows the info dialog again.
     */
    private void onDontShowChecked(CheckBox checkBox, Dialog dialog1, View view){
        try {
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("ShowInfo", checkBox.isChecked());
            prefsEditor.apply();
            if (dialog1.isShowing())
                dialog1.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the editor once the background has arrived. It schedules the canvas setup, binds the
     * text views, creates the text dialog and wires all motion controls, then starts the first-run
     * tooltips or the info dialog.
     */
    private void onBitmapLoaded(Bitmap bitmap){

        try {

            // onNext already filters out null. This check covers any other caller.
            if (bitmap == null){
                Toast.makeText(MotionActivity.this, "Failed to get image.", Toast.LENGTH_SHORT).show();
                return;
            }

            prefs = PreferenceUtils.getPreferences(this);
            boolean showTooltips = prefs.getBoolean("show_tool_tip_motion", true);

            // Posted so that sizeMotionLayout reads savingLayout's width and height after a layout
            // pass; before that pass they can still be zero.
            savingLayout.post(() -> {
                        showMotionBitmap(bitmap);
                    }
            );

            savingLayout.requestLayout();

            bindViews();
            createTextDialog();

            // The touch area behind the picture restores the main controls and ends text editing.
            findViewById(R.id.forTouch).setOnTouchListener((view, motionEvent) -> onForTouch(view, motionEvent));

            // listeners
            scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    try {
                        // Snaps to three steps: below 25 goes to 0 (scale 1), 25 to 74 goes to 50
                        // (scale 2), and 75 or more goes to 100 (scale 3). The nested setProgress
                        // fires this listener again with the snapped value, which falls in the
                        // same bucket, so it settles after one round; for example, 60 becomes 50
                        // and 50 again gives scale 2.
                        if (progress < 25) {
                            scaleSeekBar.setProgress(0);
                            motionView.setScale(1);
                        } else if (75 > progress) {
                            scaleSeekBar.setProgress(50);
                            motionView.setScale(2);
                        } else {
                            scaleSeekBar.setProgress(100);
                            motionView.setScale(3);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            featherSeekBar.setMax(100);
            featherText.setText("0%");
            featherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    try {
                        if (motionView != null) {
                            motionView.invalidate();
                            // Blur is applied only once the CropView reports a cropped bitmap
                            // width. The radius is 1.5 times the percentage, so 40% gives 60, and
                            // 100% gives 150.
                            if (motionView.getCroppedBitmapWidth() != 0) {
                                featherText.setText(String.valueOf(progress) + '%');
                                int value = (int) (progress * 1.5f);
                                motionView.blurEdges(value);
                            }
                        }
                    }catch (Exception e){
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

            // A bar range of 0 to 24 maps to 2 to 26 copies; 0 gives the default of two.
            countSeekBar.setMax(24);
            countText.setText(String.valueOf(2));
            countSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    try {
                        if (motionView != null) {
                            countText.setText(String.valueOf(progress + 2));
                            motionView.setCount(progress + 2);
                        }
                    }catch (Exception e){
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

            // Starting state matches linear mode, which showMotionBitmap also sets on the
            // CropView.
            linearButton.setAlpha(1.0f);
            freeButton.setAlpha(0.5f);
            linearButton.setBackgroundResource(R.drawable.selected_bg);
            linearButton.setTextColor(Color.WHITE);
            freeButton.setBackgroundColor(Color.TRANSPARENT);
            freeButton.setTextColor(Color.DKGRAY);

            linearButton.setOnClickListener(view -> onLinearClick(view));
            freeButton.setOnClickListener(view -> onFreeClick(view));
            countButtonLayout.setOnClickListener(view -> onCountClick(view));
            saveButton.setOnClickListener(view -> onSaveClick(view));
            scaleSeekBar.setProgress(50);
            scaleButtonLayout.setOnClickListener(view -> onScaleClick(view));
            featherButtonLayout.setOnClickListener(view -> onFeatherClick(view));
            findViewById(R.id.help_layout).setOnClickListener(view -> onHelpClick(view));
            findViewById(R.id.reset).setOnClickListener(view -> onResetClick(view));
            findViewById(R.id.text).setOnClickListener(view -> onTextClick(view));

            // On a first run with tooltips, the info dialog waits for onTooltipsDone. Once the
            // tooltips have been seen, it shows here unless ShowInfo is true.
            if (!prefs.getBoolean("ShowInfo", false)) {
                if (!showTooltips){
                    showInfoDialog();
                }
            }

            // While the tooltips run, the blocker layout takes touches and the save button is
            // disabled. onTooltipsDone undoes both.
            if (showTooltips) {
                blockerLayout.setEnabled(true);
                blockerLayout.setClickable(true);
                blockerLayout.setFocusable(true);
                saveButton.setClickable(false);
                saveButton.setFocusable(false);
                String[] stringsTooltip = {"apply linear motion effect",
                        "apply free motion effect"};
                int[] intTooltip = {80,80};
                View[] views = {linearButton, freeButton};
                showTooltips(views, stringsTooltip, intTooltip);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the text-editing views and attaches the option icon, color and shadow listeners. It
     * runs once, from onBitmapLoaded; until then these fields are null.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void bindViews(){
        try {
            previewText = findViewById(R.id.preview_text_view);
            textOptions = findViewById(R.id.text_options);
            textWholeLayout = findViewById(R.id.text_whole_layout);

            // INVISIBLE keeps the text area's space in the layout while it is hidden.
            textWholeLayout.setVisibility(View.INVISIBLE);

            keyboardButton = findViewById(R.id.keyboard);
            textDecorateCard = findViewById(R.id.text_decorate_card_view);
            colorOptionsImage = findViewById(R.id.color_options_image_view);
            sizeOptionsImage = findViewById(R.id.size_options_image_view);
            textFontLayout = findViewById(R.id.text_font_layout);
            fontOptionsImage = findViewById(R.id.font_options_image_view);
            textColorLayout = findViewById(R.id.text_color_layout);
            textSizeLayout = findViewById(R.id.text_size_layout);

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
                        // Stores the color as the default for new stickers and in currentStyle,
                        // then recolors the current sticker and redraws at once.
                        textColorValue = color;
                        textColorAlphaValue = seekBar.getProgress();

                        currentStyle.setTextColor(textColorValue);
                        currentStyle.setTextColorProgress(textColorAlphaValue);

                        currentSticker.setTextColor(textColorValue);
                        stickerView.invalidate();
                    }catch (Exception e){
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
                        shadowColorValue = color;
                        shadowColorAlphaValue = seekBar.getProgress();

                        currentStyle.setShadowColor(shadowColorValue);
                        currentStyle.setShadowColorProgress(shadowColorAlphaValue);

                        // The sticker's shadow is rebuilt from currentStyle, so a new color keeps
                        // the radius and offsets that are already set.
                        currentSticker.setShadowLayer(currentStyle.getShadowRadius(), currentStyle.getShadowDx(), currentStyle.getShadowDy(), currentStyle.getShadowColor());
                        stickerView.invalidate();
                    }catch (Exception e){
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
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    try {
                        // A bar value of 15 gives a 1.5 px offset for both dx and dy, with a fixed
                        // 1.5 blur radius. previewText holds the shadow, and its getters copy the
                        // same values into currentStyle before the sticker is redrawn.
                        shadowRadiusValue = value / 10f;

                        previewText.setShadowLayer(1.5f, shadowRadiusValue, shadowRadiusValue, shadowColorValue);

                        currentStyle.setShadowRadius(previewText.getShadowRadius());

                        currentStyle.setShadowDx(previewText.getShadowDx());
                        currentStyle.setShadowDy(previewText.getShadowDy());
                        currentStyle.setShadowOffset(shadowRadiusValue);

                        currentSticker.setShadowLayer(currentStyle.getShadowRadius(), currentStyle.getShadowDx(), currentStyle.getShadowDy(), currentStyle.getShadowColor());

                        currentSticker.refresh();
                        stickerView.invalidate();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds the help screen over the activity's content under the tag HelpFragment, and records the
     * back-stack name that onBackPressed pops.
     */
    private void showHelpFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            HelpFragment helpFragment = HelpFragment.newInstance();
            helpFragmentTag = helpFragment.getClass().getName();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(android.R.id.content, helpFragment, "HelpFragment").addToBackStack(helpFragmentTag).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a three-page pager with dots and a close button. Closing stores the checkbox state
     * through onDontShowChecked.
     */
    private void showInfoDialog(){
        try {
            Dialog dialog = new Dialog(MotionActivity.this);

            if (dialog.getWindow() != null) {
                // Remove title bar
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // Transparent dialog
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setContentView(R.layout.motion_info_dialog_layout);
            ViewPager viewPager = dialog.findViewById(R.id.infoViewPager);
            LinearLayout pageContainer = dialog.findViewById(R.id.infoIndicator);
            Button closeButton = dialog.findViewById(R.id.ok_close);
            CheckBox dontShowCheckBox = dialog.findViewById(R.id.donot_show_check);

            // The pager is a square of the screen width divided by 1.2: on a 1080 px wide screen
            // that is 900 by 900.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int width = (int) (screenWidth / 1.2f);
            int height = width;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.setMargins(0, 5, 0, 10);
            viewPager.setLayoutParams(layoutParams);

            closeButton.setOnClickListener(view -> onDontShowChecked(dontShowCheckBox, dialog, view));

            viewPager.setAdapter(new InfoPagerAdapter());
            viewPager.setCurrentItem(0);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // ViewPager calls this repeatedly while scrolling, passing the index of the
                    // leftmost visible page.
                    updateIndicators(position);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Three dots match the three pager pages. The container is emptied first because each
            // call builds a new set.
            pageIndicators = new ImageView[3];
            pageContainer.removeAllViews();
            for (int i = 0; i < pageIndicators.length; i++) {
                pageIndicators[i] = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
                params.setMargins(10, 10, 10, 10);
                pageIndicators[i].setLayoutParams(params);
                pageIndicators[i].setImageResource(R.drawable.shape_circle2);
                pageIndicators[i].setColorFilter(Color.parseColor("#C2D7F8"), PorterDuff.Mode.SRC_IN);
                pageContainer.addView(pageIndicators[i]);
            }

            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marks the dot at position with the selected color and gives the others the light tint. A
     * position outside 0 to 2 leaves every dot unselected.
     */
    private void updateIndicators(int position) {
        try {
            for (int i = 0; i < pageIndicators.length; i++) {
                if (position == i) {
                    pageIndicators[position].setImageResource(R.drawable.shape_circle);
                    pageIndicators[position].setColorFilter(getResources().getColor(R.color.selected_color), PorterDuff.Mode.SRC_IN);
                } else {
                    pageIndicators[i].setImageResource(R.drawable.shape_circle);
                    pageIndicators[i].setColorFilter(Color.parseColor("#C2D7F8"), PorterDuff.Mode.SRC_IN);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Back closes the innermost layer first. The help fragment goes if the back stack has entries,
     * then an open seek-bar panel, then the text options; only when none is open does the activity
     * handle back itself. Any exception falls back to that default.
     */
    @Override
    public void onBackPressed() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                try {
                    // Pops the help transaction by its back-stack name, then removes the fragment
                    // by tag if it is still attached.
                    fragmentManager.popBackStack(this.helpFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    HelpFragment helpFragment = (HelpFragment) fragmentManager.findFragmentByTag("HelpFragment");
                    if (helpFragment != null && helpFragment.isAdded()) {
                        fragmentManager.beginTransaction().remove(helpFragment).commit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if ((countSeekBarLayout.getVisibility() == View.VISIBLE) || (scaleSeekBarLayout.getVisibility() == View.VISIBLE) || (featherSeekBarLayout.getVisibility() == View.VISIBLE)) {
                // Clears the tool highlight and slides down whichever seek-bar panel is open.
                highlightTool(new ImageView(MotionActivity.this));
                showPanel(new ConstraintLayout(MotionActivity.this));
            }
            else if ((textWholeLayout.getVisibility() == View.VISIBLE) || (textOptions.getVisibility() == View.VISIBLE)) {

                // Drops the sticker selection before hiding the text options, so no sticker stays
                // highlighted behind the main controls.
                if (stickerView != null) {
                    stickerView.setShowControls(false);
                    stickerView.clearSelection();
                    stickerView.invalidate();
                }
                hideTextOptions();
                setControlsVisible(true);
            }
            else {
                super.onBackPressed();
            }
        }catch (Exception e){
            super.onBackPressed();
        }
    }


    /**
     * One row per entry of fontFileNames, each drawn in its own typeface. fontIndex decides which
     * row shows the filled radio icon.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(FontViewHolder holder, @SuppressLint("RecyclerView") int position) {
            try {
                // A new typeface is created from the assets on every bind.
                holder.fontNameText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[position]));
                holder.touchView.setOnClickListener(view -> onFontItemClick(position, view));

                if (fontIndex == position) {
                    holder.selectedImage.setImageResource(R.drawable.ic_radiobutton1);
                } else {
                    holder.selectedImage.setImageResource(R.drawable.ic_radiobutton);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_item_layout, parent, false);
            return new FontViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return fontFileNames.length;
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            private final View touchView;
            private final TextView fontNameText;
            private final ImageView selectedImage;

            FontViewHolder(View itemView) {
                super(itemView);
                touchView = itemView.findViewById(R.id.font_touch);
                fontNameText = itemView.findViewById(R.id.tv_font);
                selectedImage = itemView.findViewById(R.id.font_selected_image_view);
            }
        }

        /**
         * Moves the radio mark and sets previewText to the new font at once. It then waits 100 ms
         * before sizing the sticker, so that previewText has been measured with the new typeface.
         */
        private void onFontItemClick(int position, View v) {
            fontIndex = position;
            notifyDataSetChanged();

            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[position]);
            previewText.setTypeface(typeface);
            previewText.setText(currentStyle.getText());

            new Handler(Looper.getMainLooper()).postDelayed(() -> applyFontSettings(typeface), 100);
        }

        private  void applyFontSettings(Typeface typeface) {
            currentStyle.setFontIndex(fontIndex);

            currentSticker.setTypeface(typeface);
            // Width is the measured text width plus one twentieth of the screen width: on a 1080
            // px screen that adds 54 px.
            currentSticker.setSize(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewText.getMeasuredHeight());
            currentSticker.refresh();
            stickerView.invalidate();
        }
    }

    /**
     * Three image pages. Each page view is inflated when the pager asks for it and removed when
     * the pager discards it.
     */
    private  class InfoPagerAdapter extends PagerAdapter {
        private final int[] pageIcons = {
                R.drawable.info_1,
                R.drawable.info_2,
                R.drawable.info_3,
        };

        @Override
        public int getCount() {
            return pageIcons.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This works because instantiateItem returns the inflated view itself as the page key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View inflatedView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.info_dialog_view_pager_item, container, false);
            try {
                ImageView imageView = inflatedView.findViewById(R.id.image);
                imageView.setImageResource(pageIcons[position]);
                container.addView(inflatedView);
            }catch (Exception e){
                e.printStackTrace();
            }
            return inflatedView;
        }
    }

    /**
     * onBack dismisses the text dialog and hides the keyboard. The sticker selection and the text
     * options are then dropped as well.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            onBack(true);
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
            }
            deselectSticker();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the two image paths survive re-creation, and onCreate reloads both images from them.
     * Motion settings and stickers are not stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("mPath", imagePath);
            outState.putString("no_background_path", noBackgroundPath);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registered with editText through setKeyEvent; it is also called with false from the dialog's
     * close button and with true from onPause. When an existing sticker is being edited, closing
     * also hides its text options and selection.
     */
    @Override
    public void onBack(boolean fromOnPause) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                hideKeyboard();
            }

            if (isEditingText) {
                hideTextIfVisible();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sizes savingLayout to the photo, resets the seek bars, shows the background bitmap and
     * builds the CropView from the scaled photo in linear mode with two copies. Out-of-memory
     * errors get their own toast.
     */
    private void showMotionBitmap(Bitmap bitmap) {

        try {
            sizeMotionLayout(photoBitmap, savingLayout);

            // Scaled to the fitted size, so the CropView works in the same pixels as the on-screen
            // layout.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(photoBitmap, croppedWidth, croppedHeight, true);
            countSeekBar.setProgress(0);
            featherSeekBar.setProgress(0);
            scaleSeekBar.setProgress(50);

            backgroundImage.setImageBitmap(bitmap);
            motionView = new CropView(MotionActivity.this, scaledBitmap);
            motionView.setGalleryBitmap(scaledBitmap);

            motionView.setMode(CropView.CropMode.LINEAR);
            // The new view is added to motionLayout, while the placeholder from onCreate was never
            // added.
            motionLayout.addView(motionView);
            motionView.setCount(2);
            motionLayout.invalidate();
        }catch (OutOfMemoryError e){
            Toast.makeText(MotionActivity.this, "Out of memory occur.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }catch (Exception e){
            Toast.makeText(MotionActivity.this, "Failed to get image.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * For a panel in the list there are three outcomes: if none is open it slides up; if another
     * is open, that one slides down and this one slides up as the animation starts; if it is
     * already open, it slides down and is hidden at the end. A panel not in the list, such as a
     * new ConstraintLayout, only slides down whichever is open.
     */
    private void showPanel(ConstraintLayout panel) {
        try {
            final ArrayList<ConstraintLayout> iconLayoutsArray = new ArrayList<>();
            iconLayoutsArray.add(featherSeekBarLayout);
            iconLayoutsArray.add(countSeekBarLayout);
            iconLayoutsArray.add(scaleSeekBarLayout);

            int index = iconLayoutsArray.indexOf(panel);

            if (-1 < index && index < iconLayoutsArray.size()) {
                // If more than one panel were visible, the last one in the list would be taken.
                int visibleIndex = -1;
                for (int i = 0; i < iconLayoutsArray.size(); i++) {
                    if (iconLayoutsArray.get(i).getVisibility() == View.VISIBLE) {
                        visibleIndex = i;
                    }
                }
                if (visibleIndex == -1) {
                    iconLayoutsArray.get(index).startAnimation(slideUpAnimation);
                    iconLayoutsArray.get(index).setVisibility(View.VISIBLE);
                    return;
                } else if (index != visibleIndex) {
                    iconLayoutsArray.get(visibleIndex).startAnimation(slideDownAnimationCount);

                    final int finalVisibleIndex = visibleIndex;
                    slideDownAnimationCount.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The swap happens at the start of the slide-down, so the new panel
                            // appears while the old one is still leaving.
                            iconLayoutsArray.get(finalVisibleIndex).setVisibility(View.GONE);
                            iconLayoutsArray.get(index).startAnimation(slideUpAnimation);
                            iconLayoutsArray.get(index).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    return;
                } else {
                    iconLayoutsArray.get(visibleIndex).startAnimation(slideDownAnimationScale);

                    final int finalVisibleIndex = visibleIndex;
                    slideDownAnimationScale.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iconLayoutsArray.get(finalVisibleIndex).setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                }
            } else {
                int vIndex = -1;
                for (int i = 0; i < iconLayoutsArray.size(); i++) {
                    if (iconLayoutsArray.get(i).getVisibility() == View.VISIBLE) {
                        vIndex = i;
                    }
                }


                if (-1 < vIndex && vIndex < iconLayoutsArray.size()) {

                    iconLayoutsArray.get(vIndex).startAnimation(slideDownAnimation);


                    final int finalVIndex = vIndex;
                    slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iconLayoutsArray.get(finalVIndex).setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            }
            // Reached only when a panel closes, so opening or switching keeps the caller's
            // highlight while closing clears it.
            highlightTool(new ImageView(this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the controls' space reserved, so the layout does not shift
     * while the text options are shown.
     */
    private void setControlsVisible(boolean visible) {
        try {
            if (visible) {
                controlsLayout.setVisibility(View.VISIBLE);
            } else {
                controlsLayout.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides every text area and returns all three option icons to the plain color.
     */
    private void hideTextOptions() {
        try {
            textDecorateCard.setVisibility(View.GONE);
            textOptions.setVisibility(View.GONE);
            textWholeLayout.setVisibility(View.GONE);

            resetOptionIcons();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showTextOptions() {
        try {
            textWholeLayout.setVisibility(View.VISIBLE);
            textOptions.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * HIDE_IMPLICIT_ONLY hides a keyboard shown without the forced flag, as showKeyboard's
     * showSoftInput with flag 0 does.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    /**
     * Acts only when the text options are showing; it then restores the main controls and clears
     * the sticker selection.
     */
    private void hideTextIfVisible() {
        try {
            if (textOptions != null && textOptions.getVisibility() == View.VISIBLE) {
                hideTextOptions();
                setControlsVisible(true);

                stickerView.setShowControls(false);
                stickerView.clearSelection();
                stickerView.invalidate();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Syncs only the visible sub-panel with the newly selected sticker's style. Hidden panels are
     * synced when their option icon is tapped.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshSettings() {
        try {
            if ((textFontLayout.getVisibility() == View.VISIBLE) && (fontAdapter != null)) {
                fontIndex = currentStyle.getFontIndex();
                fontAdapter.notifyDataSetChanged();
            }

            if (textColorLayout.getVisibility() == View.VISIBLE) {
                textColorSeekBar.setProgress(currentStyle.getTextColorProgress());
                shadowColorSeekBar.setProgress(currentStyle.getShadowColorProgress());
            }

            if (textSizeLayout.getVisibility() == View.VISIBLE) {
                shadowSeekBar.setProgress((int)(currentStyle.getShadowOffset() * 10));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With applySticker true, the text options replace the main controls and the decoration card
     * stays closed. With false, the text options are hidden only if they were showing.
     */
    private void closeTextDialog(boolean applySticker) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                hideKeyboard();
            }

            if (applySticker) {
                setControlsVisible(false);
                textWholeLayout.setVisibility(View.VISIBLE);
                textOptions.setVisibility(View.VISIBLE);

                textDecorateCard.setVisibility(View.GONE);

            } else {
                hideTextIfVisible();
            }
            resetOptionIcons();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Position in the tooltip sequence. It starts at 0 and is only ever increased, so the sequence
     * runs once per activity instance.
     */
    private int viewIndex;

    /**
     * Shows the tooltip for the current viewIndex. Its dismissal calls showTooltipSequence, which
     * moves on to the next anchor.
     */
    private void showTooltips(View[] view, String[] toolTipTextArray, int[] toolTipTextSizeArray) {
        try {
            new Tooltip.TooltipBuilder(MotionActivity.this)
                    .setAnchor(view[viewIndex])
                    .setText(toolTipTextArray[viewIndex])
                    .setOnDismiss(tooltip -> showTooltipSequence(view, toolTipTextArray, toolTipTextSizeArray, tooltip))
                    .setPosition(toolTipTextSizeArray[viewIndex])
                    .setDismissOnTouch(true)
                    .setCancelable(false)
                    .setArrow(true)
                    .setTextColor(getResources().getColor(R.color.White))
                    .setBackgroundColor(getResources().getColor(R.color.simple_tooltip_background_color))
                    .setShadowColor(Color.BLACK)
                    .setAutoDismiss()
                    .show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called as each tooltip closes. It advances to the next anchor, or after the last one waits
     * 200 ms and finishes; with two anchors the order is 0, then 1, then onTooltipsDone.
     */
    private void showTooltipSequence(View[] view, String[] toolTipTextArray, int[] toolTipTextSizeArray, Tooltip tooltip1) {
        viewIndex++;
        if (viewIndex < view.length) {
            showTooltips(view, toolTipTextArray, toolTipTextSizeArray);
        } else {
            new Handler().postDelayed(this::onTooltipsDone, 200);
        }
    }

    /**
     * Restores the blocker and the save button, records that the tooltips have been seen, and
     * shows the info dialog unless ShowInfo is true.
     */
    private void onTooltipsDone() {
        blockerLayout.setEnabled(false);
        blockerLayout.setClickable(false);
        blockerLayout.setFocusable(false);
        saveButton.setClickable(true);
        saveButton.setFocusable(true);

        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("show_tool_tip_motion", false);
        prefsEditor.apply();

        if (!prefs.getBoolean("ShowInfo", false)) {
            showInfoDialog();
        }
    }

    /**
     * Closes any seek-bar panel and clears the tool highlight.
     */
    private void resetPanels() {
        try {
            showPanel(new ConstraintLayout(MotionActivity.this));
            highlightTool(new ImageView(MotionActivity.this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the full-screen text dialog once. The same dialog and editText are reused by every
     * create and edit flow.
     */
    private void createTextDialog() {
         try {
            textDialog = new Dialog(MotionActivity.this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //noinspection ConstantConditions
            textDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            View textDialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.text_dialog, null);

            textDialog.setContentView(textDialogView);
            textDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView closeButton = textDialogView.findViewById(R.id.close_text_edit);
            ImageView doneButton = textDialogView.findViewById(R.id.done_text_dialog);
            editText = textDialogView.findViewById(R.id.edit_text_text_dialog);
            editText.requestFocus();
            // Registers this activity as the field's back listener, so back events from it reach
            // onBack.
            editText.setKeyEvent(MotionActivity.this);
            editText.setCursorVisible(true);
            editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(doneButton, v, actionId, event));

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    try {
                        if (isEditingText) {
                            // textChanged is recomputed on every keystroke, so typing a change and
                            // then undoing it counts as unchanged.
                            textChanged = !currentStyle.getText().equals(editText.getText().toString());
                        }

                        //noinspection ConstantConditions
                        if (editText.getText().length() >= 32) {
                            // This is only a message: the listener does not shorten the text, so
                            // the toast shows again on each change at 32 characters or more.
                            Toast.makeText(getApplicationContext(), "Maximum length reached", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Set on click listener for the close button
            closeButton.setOnClickListener(view -> onCloseTextEdit(view));
            doneButton.setOnClickListener(view -> onDoneTextEdit(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keyboard's done action clicks the dialog's done button. Returning false leaves the
     * default handling of the action in place.
     */
    private static boolean onEditorAction(ImageView doneButton, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                doneButton.performClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void onCloseTextEdit(View view){
        onBack(false);
    }

    /**
     * Blank or whitespace-only text is rejected with a toast. An edit with unchanged text only
     * closes the dialog; otherwise the text is applied as a new sticker or to currentSticker, and
     * the text options are shown.
     */
    private void onDoneTextEdit(View view){
        try {
            //noinspection ConstantConditions
            if (editText.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
            } else {
                if (isEditingText) {
                    if (!textChanged) {
                        closeTextDialog(false);
                        return;
                    } else {
                        // Update the text in the existing text layer
                        applyTextToView(false);
                    }
                } else {
                    // Create a new text layer
                    applyTextToView(true);
                }
                closeTextDialog(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * previewText is the measuring surface. It gets the text at size 60 with the current shadow
     * and font for new text, or the edited sticker's own shadow and font. After a 300 ms delay,
     * its measured size becomes the sticker's size.
     */
    private void applyTextToView(boolean createNewTextView) {
        try {
            previewText.setText(editText.getText().toString());

            previewText.setTextSize(60);

            // New text is measured with the default shadow and font from the activity fields.
            // Edited text is measured with the sticker's own shadow and font, so its size matches
            // how the sticker is drawn.
            if (createNewTextView) {
                previewText.setShadowLayer(1.5f, shadowRadiusValue, shadowRadiusValue, shadowColorValue);

                previewText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[fontIndex]));
            } else {
                previewText.setShadowLayer(currentStyle.getShadowRadius(), currentStyle.getShadowDx(), currentStyle.getShadowDy(), currentStyle.getShadowColor());
                previewText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[currentStyle.getFontIndex()]));
            }

            // Apply to the sticker after a short delay
            new Handler().postDelayed(() -> applyTextToSticker(createNewTextView), 300);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * New text builds a TextStyle from the activity's default fields and from previewText's
     * measured size and shadow, then adds a sticker. Edited text changes only the text, size and
     * shadow of currentStyle and resizes currentSticker; its color and font stay as they were.
     */
    private void applyTextToSticker(boolean createNewTextView) {

        if (createNewTextView) {

            TextStyle textStyle = new TextStyle();
            textStyle.setText(editText.getText().toString());

            textStyle.setTextColorProgress(textColorAlphaValue);
            textStyle.setShadowColorProgress(shadowColorAlphaValue);

            textStyle.setTextSize(60);

            textStyle.setShadowOffset(shadowRadiusValue);

            // Measured width plus one twentieth of the screen width: a 400 px text on a 1080 px
            // screen gives 454.
            textStyle.setWidth(previewText.getMeasuredWidth() + (getResources().getDisplayMetrics().widthPixels / 20));
            textStyle.setHeight(previewText.getMeasuredHeight());

            textStyle.setShadowColor(shadowColorValue);
            textStyle.setShadowRadius(previewText.getShadowRadius());
            textStyle.setShadowDx(previewText.getShadowDx());
            textStyle.setShadowDy(previewText.getShadowDy());

            textStyle.setFontIndex(fontIndex);
            textStyle.setTextColor(textColorValue);

            textStyle.setAlpha(previewText.getAlpha());

            applySticker(new TextSticker(getApplicationContext(), textStyle.getWidth(), textStyle.getHeight(), textStyle.getTextSize()), textStyle);
            stickerView.setShowControls(false);

        }else {
            currentStyle.setText(editText.getText().toString());
            currentStyle.setWidth(previewText.getMeasuredWidth() + (getResources().getDisplayMetrics().widthPixels / 20));
            currentStyle.setHeight(previewText.getMeasuredHeight());

            currentStyle.setShadowRadius(previewText.getShadowRadius());

            currentStyle.setShadowDx(previewText.getShadowDx());
            currentStyle.setShadowDy(previewText.getShadowDy());

            currentSticker.setText(editText.getText().toString());
            currentSticker.setSize((previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20), previewText.getMeasuredHeight());
            currentSticker.refresh();
            stickerView.invalidate();
        }

    }

    /**
     * Copies the style onto the new sticker, sets the sticker view's action listener and adds the
     * sticker. The listener callbacks keep currentSticker and currentStyle on the sticker last
     * touched and switch between the text options and the main controls.
     */
    private void applySticker(TextSticker newSticker, TextStyle sticker) {
        try {
            newSticker.setTextStyle(sticker);
            newSticker.setText(sticker.getText());

            newSticker.setShadowLayer(sticker.getShadowRadius(), sticker.getShadowDx(), sticker.getShadowDy(), sticker.getShadowColor());
            newSticker.setTextColor(sticker.getTextColor());
            newSticker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFileNames[sticker.getFontIndex()]));
            stickerView.setEditable(true);
            // The alpha is set on the whole sticker view, not only on the new sticker.
            stickerView.setAlpha(sticker.getAlpha());
            newSticker.refresh();
            newSticker.editable = true;
            stickerView.setOnStickerActionListener(new TextHandlingStickerView.OnStickerActionListener() {
                @Override
                public void onStickerEditRequested(Sticker sticker) {
                    // An edit request is routed through the keyboard button, so it opens the same
                    // edit flow as tapping it.
                    keyboardButton.performClick();
                }
                @Override
                public void onStickerSelected(Sticker sticker) {
                    try {
                        // currentSticker is taken over only while the text options are hidden;
                        // while they are open, selecting another sticker keeps the current one.
                        if (sticker.editable) {
                            if ((textOptions != null) && (textOptions.getVisibility() != View.VISIBLE)) {
                                setControlsVisible(false);
                                showTextOptions();
                                resetPanels();

                                currentSticker = (TextSticker) sticker;
                                currentStyle = currentSticker.getStyle();
                                refreshSettings();
                            }
                        } else {
                            if ((textOptions != null) && (textOptions.getVisibility() == View.VISIBLE)) {
                                setControlsVisible(true);
                                hideTextOptions();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStickerFocused(Sticker sticker) {
                    try{
                        // Unlike onStickerSelected, this always makes the focused sticker current
                        // and syncs the visible sub-panel.
                        if (sticker.editable) {
                            if ((textOptions != null) && (textOptions.getVisibility() != View.VISIBLE)) {
                                setControlsVisible(false);
                                showTextOptions();
                                resetPanels();
                            }
                        } else {
                            if ((textOptions != null) && (textOptions.getVisibility() == View.VISIBLE)) {
                                setControlsVisible(true);
                                hideTextOptions();
                            }
                        }
                        currentSticker = (TextSticker) sticker;
                        currentStyle = currentSticker.getStyle();
                        refreshSettings();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStickerDoubleTapped(Sticker sticker) {
                    try {
                        keyboardButton.performClick();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStickerFlipped(Sticker sticker) {
                    try {
                        if (sticker.editable) {
                            if ((textOptions != null) && (textOptions.getVisibility() != View.VISIBLE)) {
                                setControlsVisible(false);
                                showTextOptions();
                                resetPanels();
                            }
                        } else {
                            if ((textOptions != null) && (textOptions.getVisibility() == View.VISIBLE)) {
                                setControlsVisible(true);
                                hideTextOptions();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStickerZoomFinished(Sticker sticker) {
                    try {
                        // Keeps the current sticker on the one just zoomed, so the style controls
                        // edit it next.
                        currentSticker = (TextSticker) sticker;
                        currentStyle = currentSticker.getStyle();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStickerRemoved(Sticker sticker) {
                    // Removing a sticker closes the text options if they are open.
                    hideTextIfVisible();
                }

                @Override
                public void onStickerDragFinished(Sticker sticker) {
                    try {
                        if (sticker.editable) {
                            if ((textOptions != null) && (textOptions.getVisibility() != View.VISIBLE)) {
                                setControlsVisible(false);
                                resetPanels();
                                showTextOptions();
                            }
                        } else {
                            if ((textOptions != null) && (textOptions.getVisibility() == View.VISIBLE)) {
                                setControlsVisible(true);
                                hideTextOptions();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStickerTouchedUp(Sticker sticker) {

                }
            });
            stickerView.addSticker(newSticker);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the text options, shows the main controls and clears the selection. It works even
     * before the sticker view is found, because of the null check.
     */
    private void deselectSticker() {
        try {
            hideTextOptions();
            setControlsVisible(true);
            if (stickerView != null) {
                stickerView.setShowControls(false);
                stickerView.clearSelection();
                stickerView.invalidate();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fits the bitmap inside the layout, keeping its aspect ratio. In a 1080 by 1500 layout: a
     * 2000 by 1000 bitmap gives 1080 by 540; a 1000 by 2000 bitmap gives 750 by 1500; a 1000 by
     * 1200 bitmap first gives width 1250, which is too wide, so it becomes 1080 by 1296. A square
     * fills the layout width on both sides.
     */
    private void sizeMotionLayout(Bitmap bitm , ConstraintLayout layout){
        try {
            int layoutWidth = layout.getWidth();
            int layoutHeight = layout.getHeight();

            int bWidth = bitm.getWidth();
            int bHeight = bitm.getHeight();
            int fWidth, fHeight;

            if (bWidth > bHeight) {
                fWidth = layoutWidth;
                fHeight = bHeight * layoutWidth / bWidth;
            } else if (bWidth < bHeight) {
                fWidth = layoutHeight * bWidth / bHeight;
                if (fWidth > layoutWidth) {
                    fWidth = layoutWidth;
                    fHeight = bHeight * fWidth / bWidth;
                } else {
                    fHeight = layoutHeight;
                }
            } else {
                fWidth = layoutWidth;
                fHeight = layoutWidth;
            }

            croppedWidth=fWidth;
            croppedHeight=fHeight;


            // The four parent constraints center the resized layout in its parent.
            ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(fWidth, fHeight);


            param.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            param.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;

            param.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            param.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layout.setLayoutParams(param);
            layout.invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void resetOptionIcons() {
        try {
            colorOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Compares by reference, so only the exact icon instance passed in is highlighted.
     */
    private void highlightTool(ImageView imageView){
        try{
            for (ImageView images : toolImages){
                if (images == imageView){
                    images.setBackgroundResource(R.drawable.icon_bg);
                }else {
                    images.setBackgroundResource(0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Draws the view into a new bitmap of its current size. An out-of-memory error gives null;
     * other failures are logged and whatever bitmap was made so far is returned, which may be
     * null.
     */
    private Bitmap captureView(View view) {
        Bitmap returnedBitmap = null;

        if (view != null) {
            try {
                returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(returnedBitmap);
                view.draw(canvas);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();
        return returnedBitmap;
    }

    private void showKeyboardDelayed() {
        try {
            editText.postDelayed(() -> showKeyboard(), 200);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * A single-item source whose value only starts a chain; the map steps that follow do the work.
     */
    private static Observable<String> newLoadTask() {
        return Observable.just("LoadTask");
    }

    /**
     * Names the file motion_ followed by the current milliseconds and keeps the URI in savedUri
     * for ShareCallback. It returns the URI as a string, or null when the bitmap is null or saving
     * fails.
     */
    private String saveImageToUri(Bitmap bitmap){
        savedUri = null;
        try {
            if (bitmap != null) {
                fileName = String.valueOf(System.currentTimeMillis());
                fileName = "motion_" + fileName;
                savedUri = MediaSaver.saveBitmap(getApplicationContext() ,bitmap ,fileName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return savedUri !=null ? savedUri.toString():null;
    }

    /**
     * Draws copies of the cropped bitmap onto a mutable copy of the gallery bitmap, from the last
     * point to the first so that the first point ends up on top, then draws the capture of
     * savingLayout over everything at 0,0. It returns null without a CropView or when the capture
     * fails.
     */
    private Bitmap renderFinalBitmap() {
        if (motionView != null) {

            Bitmap resultBitmap = motionView.getGalleryBitmap().copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(resultBitmap);

            if (motionView.getCurrentMode() == CropView.CropMode.LINEAR) {
                ArrayList<CropView.ScaledPoint> point = motionView.getFinalPoints();
                Matrix matrix = new Matrix();

                // Each copy is moved to its point and scaled by that point's own scale factor.
                for (int index = point.size() - 1; index > -1; index--) {
                    matrix.reset();
                    matrix.preTranslate(point.get(index).getPoint().x, point.get(index).getPoint().y);
                    matrix.preScale(point.get(index).getScale2(), point.get(index).getScale2());
                    canvas.drawBitmap(motionView.getFinalCroppedBitmap(), matrix, new Paint());
                }
            } else if (motionView.getCurrentMode() == CropView.CropMode.FREE) {
                double scale = motionView.getScale();
                Matrix matrix = new Matrix();
                ArrayList<Point> tempPoints = motionView.getTempPoints();
                ArrayList<Float> degreesList = motionView.getDegreesList();
                Bitmap bitmap = motionView.getFinalCroppedBitmap();

                // Each copy is scaled first, rotated about its center and moved so its center
                // lands on its point. The scale steps from getScale() toward 1 by (1 - scale) /
                // count per copy; with scale 2 and count 4 the copies get 2, 1.75, 1.5 and 1.25.
                for (int i = tempPoints.size() - 1; i > -1; i--) {
                    matrix.reset();
                    matrix.postRotate(degreesList.get(i), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                    matrix.postTranslate(tempPoints.get(i).x - bitmap.getWidth() / 2f, tempPoints.get(i).y - bitmap.getHeight() / 2f);
                    matrix.preScale((float) scale, (float) scale);
                    canvas.drawBitmap(bitmap, matrix, new Paint());
                    scale = scale + ((1.0 - motionView.getScale()) / motionView.getCount());
                }
            }

            // The capture holds whatever savingLayout shows, and it is drawn over the copies so
            // that it ends up on top.
            Bitmap bitmap1 = captureView(savingLayout);
            if (bitmap1 != null) {
                canvas.drawBitmap(bitmap1, 0, 0, new Paint());
                return resultBitmap;
            }
        }
        return null;
    }

}
