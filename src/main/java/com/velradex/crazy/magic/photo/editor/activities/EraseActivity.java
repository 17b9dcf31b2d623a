/*
 * Lets the user cut a subject out of a photo. The path from the launching intent is decoded and
 * scaled on an IO thread, then handed on the main thread to SegmentationCallback, which sizes the
 * canvas and runs automatic segmentation. DrawView holds the editable bitmap. The clear and zoom
 * buttons switch it between MANUAL_CLEAR and ZOOM, and their activated flags record the current
 * mode for onDoneClicked and ExportTask. Done saves DrawView's drawing cache as a PNG on a
 * background task and opens MotionActivity with request code 117, whose download list becomes this
 * activity's result.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.stickers.BitmapLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.google.android.material.slider.Slider;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.customviews.BitmapScaler;
import com.velradex.crazy.magic.photo.editor.customviews.DrawView;
import com.velradex.typewriterview.TyperTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EraseActivity extends androidx.appcompat.app.AppCompatActivity {
    private ImageView manualClearButton;
    private ImageView zoomButton;
    /**
     * Holds the decode subscription. SegmentationCallback.onComplete clears it, and onDestroy
     * disposes it and then sets it to null.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    DrawView drawView;
    /**
     * Set by SegmentationCallback when the circular reveal of gestureView starts.
     */
    Animator revealAnimator;
    FrameLayout drawViewLayout;
    GestureFrameLayout gestureView;
    TyperTextView aiTextView;
    ConstraintLayout lottieAnimModal;
    ImageView backgroundImage;
    /**
     * Both animations are loaded by SegmentationCallback.onNext and stay null until then. The
     * reveal and AnimationEndListener use them.
     */
    Animation slideBottomAnimation;
    Animation fadeOutAnimation;
    ConstraintLayout bottomLayout;
    ImageView undoButton;
    ImageView redoButton;
    /**
     * Kept invisible from onCreate until AnimationEndListener shows it at the end of loading.
     */
    ImageView doneButton;
    private ConstraintLayout seekBarLayout;
    /**
     * Read from the ImageForMotionView extra. decodeImage loads from it, and ExportTask passes it
     * to MotionActivity as with_background_path.
     */
    String imagePath;
    /**
     * Scratch result of loadScaledBitmap. When a load fails it keeps whatever it held before,
     * which is null on the first call.
     */
    private Bitmap bitmap;

    /**
     * Emits one item only to start the chain in onCreate; decodeImage ignores that item.
     */
    private static Observable<String> emptySingle() {

        return Observable.just("");

    }

    /**
     * Sets the starting mode: manual clear highlighted and activated, zoom grey and deactivated,
     * and gestures off. Clicking each layout selects its mode.
     */
    private void setupClearZoomButtons() {

        manualClearButton = findViewById(R.id.manual_clear_button);
        TextView clearText = findViewById(R.id.clear_text);
        zoomButton = findViewById(R.id.zoom_button);
        TextView zoomText = findViewById(R.id.zoom_text);
        ConstraintLayout clearLayout = findViewById(R.id.clear_layout);
        ConstraintLayout zoomLayout = findViewById(R.id.zoom_layout);

        manualClearButton.setColorFilter(getResources().getColor(R.color.black_selection), PorterDuff.Mode.SRC_IN);
        clearText.setTextColor(getResources().getColor(R.color.black_selection));
        manualClearButton.setActivated(true);
        clearLayout.setOnClickListener(v -> selectManualClear(clearText, zoomText, v));

        zoomButton.setActivated(false);
        zoomButton.setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
        zoomText.setTextColor(getResources().getColor(R.color.grey_20));
        disableZoom();

        zoomLayout.setOnClickListener(v -> selectZoom(zoomLayout, clearLayout, zoomText, clearText, v));

    }

    /**
     * Does nothing when manual clear is already active. Otherwise it switches DrawView back to
     * MANUAL_CLEAR, shows the bottom and slider layouts again, swaps the highlight colours and
     * turns gestures off.
     */
    private void selectManualClear(TextView clearText, TextView zoomText, View v) {
        if (!manualClearButton.isActivated()) {
            drawView.setAction(DrawView.DrawMode.MANUAL_CLEAR);
            bottomLayout.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.VISIBLE);
            manualClearButton.setActivated(true);
            zoomButton.setActivated(false);
            manualClearButton.setColorFilter(getResources().getColor(R.color.black_selection), PorterDuff.Mode.SRC_IN);
            clearText.setTextColor(getResources().getColor(R.color.black_selection));
            zoomButton.setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            zoomText.setTextColor(getResources().getColor(R.color.grey_20));
            disableZoom();
        }
    }

    /**
     * Does nothing when zoom is already active. Otherwise it puts DrawView in ZOOM and hides the
     * slider layout with INVISIBLE, so the layout keeps its space. It also swaps the highlight
     * colours and enables pan, zoom and double tap through configureZoom.
     */
    private void selectZoom(ConstraintLayout zoomLayout, ConstraintLayout clearLayout, TextView zoomText, TextView clearText, View v) {
        if (!zoomButton.isActivated()) {
            drawView.setAction(DrawView.DrawMode.ZOOM);
            seekBarLayout.setVisibility(View.INVISIBLE);
            zoomLayout.setVisibility(View.VISIBLE);
            clearLayout.setVisibility(View.VISIBLE);
            zoomButton.setColorFilter(getResources().getColor(R.color.black_selection), PorterDuff.Mode.SRC_IN);
            zoomText.setTextColor(getResources().getColor(R.color.black_selection));
            manualClearButton.setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            clearText.setTextColor(getResources().getColor(R.color.grey_20));
            zoomButton.setActivated(true);
            manualClearButton.setActivated(false);
            configureZoom();
        }
    }

    /**
     * Turns gesture handling on for ZOOM mode. The pan, zoom and double-tap flags set true here
     * are the same ones disableZoom sets false.
     */
    final void configureZoom() {

        gestureView.getController()
                .getSettings()
                .setMaxZoom(4.0f)
                .setDoubleTapZoom(-1.0f)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setOverscrollDistance(0.0f, 0.0f)
                .setOverzoomFactor(2.0f);

    }

    /**
     * Only the three gesture flags change; the limits set by configureZoom stay as they are, so
     * configureZoom can switch gestures back on with the same limits.
     */
    final void disableZoom() {

        gestureView.getController()
                .getSettings()
                .setPanEnabled(false)
                .setZoomEnabled(false)
                .setDoubleTapEnabled(false);

    }

    /**
     * Runs on the IO thread of the chain built in onCreate. The path argument is not used; the
     * bitmap always comes from the imagePath field.
     */
    private Bitmap decodeImage(String path) {

        return loadScaledBitmap(imagePath);

    }

    /**
     * BitmapLoader.maxSize is a static shared setting. It is lowered to 400 for this load, and the
     * same limit is retried once after an OutOfMemoryError. It is put back to 800 after the
     * attempts, whatever the outcome. If both attempts fail, the bitmap field keeps its earlier
     * value.
     */
    private Bitmap loadScaledBitmap(final String path) {

        try {

            BitmapLoader.maxSize = 400;
            bitmap = BitmapLoader.load(path);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            // Retry once after running out of memory
            BitmapLoader.maxSize = 400;
            try {
                bitmap = BitmapLoader.load(path);
            } catch (OutOfMemoryError e2) {
                BitmapLoader.maxSize = 800;
                e2.printStackTrace();
            }
        }
        BitmapLoader.maxSize = 800;
        int rotation = BitmapLoader.getOrientation(path);

        // Only rotations of 90, 180 or 270 are applied; any other value leaves the bitmap as
        // loaded. For 90, a 400x300 bitmap becomes 300x400.
        if (rotation == 270 || rotation == 180 || rotation == 90) {

            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);

            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e3) {

                e3.printStackTrace();

                try {
                    // Second try after running out of memory: the matrix also halves both sides,
                    // so the 400x300 example becomes 150x200. If this fails too, the unrotated
                    // bitmap is returned.
                    matrix.postScale(0.5f, 0.5f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError e4) {
                    e4.printStackTrace();
                }
            } catch (Exception e5) {
                // Any other exception, such as one raised when no bitmap was loaded, is printed,
                // and the bitmap is returned unrotated.
                e5.printStackTrace();
            }
        }

        // A null return makes RxJava's map signal an error, which reaches
        // SegmentationCallback.onError.
        return bitmap;
    }

    /**
     * Maps the slider value to a pixel offset as value*4 - 150, truncated: 37.5 gives 0, 0 gives
     * -150 and 75 gives 150. The progress argument is not used; the value is read from the slider.
     */
    private void onYOffsetChanged(Slider slider, float progress, boolean fromUser) {

        if (drawView != null) {

            int value = (int) (slider.getValue() * 4);
            drawView.setYOffset(value - 150);
            drawView.invalidate();
        }

    }

    /**
     * The cast applies before the division, so 7.9 becomes 7 and then 3. A value of exactly 1 is
     * special-cased to 1, since 1/2 would give 0.
     */
    private void onFeatherChanged(Slider slider, float progress, boolean fromUser) {

        if (drawView != null) {

            if (slider.getValue() == 1.0f) {

                drawView.setFeatherProgress(1);

            } else {

                drawView.setFeatherProgress((int) slider.getValue() / 2);

            }
        }

    }

    /**
     * Same mapping as the vertical offset: value*4 - 150, so a value of 37.5 gives an offset of 0.
     */
    private void onXOffsetChanged(Slider slider, float progress, boolean fromUser) {

        if (drawView != null) {

            int value = (int) (slider.getValue() * 4);
            drawView.setXOffset(value - 150);
            drawView.invalidate();

        }

    }

    /**
     * Adds 2 to the truncated value, so a slider at 0 gives width 2 and 10.7 gives 12.
     */
    private void onStrokeWidthChanged(Slider slider, float progress, boolean fromUser) {

        drawView.setStrokeWidth((int) slider.getValue() + 2);

    }

    /**
     * When manual clear is active, DrawView is switched to ZOOM with gestures on before the
     * drawing cache is read. ExportTask.onPostExecute switches it back to MANUAL_CLEAR.
     */
    private void onDoneClicked(View v) {

        if (manualClearButton.isActivated()) {

            drawView.setAction(DrawView.DrawMode.ZOOM);
            configureZoom();

        }

        exportCutout();

    }

    /**
     * Returns RESULT_CANCELED with an empty intent and closes the screen.
     */
    private void onCancelClicked(View v) {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    private void onRedoClicked(View v) {
        redo();
    }

    private void onUndoClicked(View v) {

        undo();

    }

    private void redo() {
        drawView.redo();
    }

    /**
     * Both buttons start disabled and are handed to drawView along with their click handlers. This
     * needs drawView to have been found first in onCreate.
     */
    private void setupUndoRedo() {
        undoButton = findViewById(R.id.undo);
        redoButton = findViewById(R.id.redo);
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(this::onUndoClicked);
        redoButton.setEnabled(false);
        redoButton.setOnClickListener(this::onRedoClicked);

        drawView.setUndoRedoButtons(undoButton, redoButton);
    }

    private void undo() {
        drawView.undo();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(1);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.eraser_layout);

        backgroundImage = findViewById(R.id.background_image);
        drawViewLayout = findViewById(R.id.drawViewLayout);
        aiTextView = findViewById(R.id.ai_text_view);
        lottieAnimModal = findViewById(R.id.lottie_anim_modal);
        gestureView = findViewById(R.id.gestureView);
        bottomLayout = findViewById(R.id.bottomLayout);
        seekBarLayout = findViewById(R.id.seekbarlayout);
        // Hidden while loading; AnimationEndListener reveals it with the slide animation.
        bottomLayout.setVisibility(View.INVISIBLE);

        drawView = findViewById(R.id.drawView);
        // exportCutout reads the drawing cache, so the cache is enabled here.
        drawView.setDrawingCacheEnabled(true);
        drawView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Initial stroke width; the stroke slider later replaces it with its value plus 2.
        drawView.setStrokeWidth(50);

        Intent intent = getIntent();
        imagePath = intent.getExtras().getString("ImageForMotionView");

        // Decoding runs on Schedulers.io, and the bitmap reaches the callback on the main thread.
        // subscribeWith calls SegmentationCallback.onStart right away on this thread. onStart uses
        // drawView and gestureView, so both must already be set.
        disposables.add(emptySingle()
                .map(this::decodeImage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new SegmentationCallback(this))
        );

        Slider offsetSlider = findViewById(R.id.offset_seekbarY);
        // Each slider goes through a static handler that forwards to the matching private method.
        offsetSlider.addOnChangeListener((slider, value, fromUser) -> handleYOffsetChange(this, slider, value, fromUser));

        Slider featherSlider = findViewById(R.id.feather_seekbar);
        featherSlider.addOnChangeListener((slider, value, fromUser) -> handleFeatherChange(this, slider, value, fromUser));

        Slider h_offsetSlider = findViewById(R.id.offset_seekbarX);
        h_offsetSlider.addOnChangeListener((slider, value, fromUser) -> handleXOffsetChange(this, slider, value, fromUser));

        Slider strokeSlider = findViewById(R.id.strokeBar1);
        strokeSlider.addOnChangeListener((slider, value, fromUser) -> handleStrokeChange(this, slider, value, fromUser));

        setupUndoRedo();

        // Runs after the subscription. Its disableZoom call turns off the gestures that the
        // callback's onStart enabled, while DrawView stays in ZOOM until AnimationEndListener sets
        // MANUAL_CLEAR.
        setupClearZoomButtons();

        doneButton = findViewById(R.id.done);
        doneButton.setVisibility(View.INVISIBLE);
        doneButton.setOnClickListener(this::onDoneClicked);
        findViewById(R.id.cancel).setOnClickListener(this::onCancelClicked);
    }

    final void showFailure() {
        Toast.makeText(this, "Fail", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any pending decode so the callback gets no bitmap after destruction, then drops
        // the reference.
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }

    /**
     * Static forwarders used by the slider lambdas. progress and fromUser are passed on, but the
     * targets read the slider directly.
     */
    public static void handleYOffsetChange(EraseActivity activity, Slider slider, float progress, boolean fromUser) {
        activity.onYOffsetChanged(slider, progress, fromUser);
    }

    public static void handleFeatherChange(EraseActivity activity, Slider slider, float progress, boolean fromUser) {
        activity.onFeatherChanged(slider, progress, fromUser);
    }

    public static void handleXOffsetChange(EraseActivity activity, Slider slider, float progress, boolean fromUser) {
        activity.onXOffsetChanged(slider, progress, fromUser);
    }

    public static void handleStrokeChange(EraseActivity activity, Slider slider, float progress, boolean fromUser) {
        activity.onStrokeWidthChanged(slider, progress, fromUser);
    }

    /**
     * A missing CUTOUT_EXTRA_BORDER_COLOR extra yields -1, meaning no border. As an ARGB int, -1
     * is opaque white, so that colour also takes the no-border path. Either way the task receives
     * drawView's current drawing cache.
     */
    private void exportCutout() {

        ExportTask task = new ExportTask(this);
        int background_color = getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", -1);

        if (background_color != -1) {

            task.execute(BitmapScaler.addBorder(drawView.getDrawingCache(), background_color, 45));

        } else {

            task.execute(drawView.getDrawingCache());
        }
    }

    /**
     * Records result code 3680 with the exception under CUTOUT_EXTRA_RESULT. It does not finish
     * the activity.
     */
    public void setResultError(final Exception exc) {
        Intent intent = new Intent();
        intent.putExtra("CUTOUT_EXTRA_RESULT", exc);
        setResult(3680, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 117 is the request code ExportTask uses for MotionActivity. The result is only set here;
        // this activity stays open.
        if (requestCode == 117 && resultCode == RESULT_OK && data != null) {
            try {
                ArrayList<String> downloadList = data.getStringArrayListExtra("download_list");
                Intent resultIntent = new Intent();
                resultIntent.putStringArrayListExtra("download_list", downloadList);
                setResult(RESULT_OK, resultIntent);
            } catch (Exception e) {
                // Any exception while copying the list is rethrown unchecked on the main thread.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inner class, so besides activityRef it also reaches the activity's fields directly.
     * exportCutout creates a new task for each Done press.
     */
    public class ExportTask extends AsyncTask<Bitmap, Void, Pair<File, Exception>> {

        private final WeakReference<EraseActivity> activityRef;

        public ExportTask(EraseActivity activity) {

            activityRef = new WeakReference<>(activity);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Pair<File, Exception> doInBackground(Bitmap... bitmaps) {
            File tempFile = null;

            try {

                // The suffix is appended as given, so the file name ends in png with no dot before
                // it.
                tempFile = File.createTempFile("cutout_tmp", "png", activityRef.get().getApplicationContext().getCacheDir());

                try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {

                    // PNG is lossless, so the quality of 95 has no effect. try-with-resources
                    // closes the stream after the write, before the pair goes to onPostExecute.
                    bitmaps[0].compress(Bitmap.CompressFormat.PNG, 95, outputStream);

                    return new Pair<>(tempFile, null);

                }
            } catch (IOException exc) {

                // Only IOException is caught; the pair then carries the exception and no file.
                return new Pair<>(null, exc);

            }
        }

        @Override
        protected void onPostExecute(Pair<File, Exception> fileExceptionPair) {
            super.onPostExecute(fileExceptionPair);

            if (fileExceptionPair != null) {

                Pair<File, Exception> result = fileExceptionPair;

                if (manualClearButton.isActivated()) {
                    drawView.setAction(DrawView.DrawMode.MANUAL_CLEAR);
                    disableZoom();
                }
                if (result.first != null) {

                    Intent intent = new Intent(getApplicationContext(), MotionActivity.class);
                    intent.putExtra("no_background_path", result.first.getAbsolutePath());
                    intent.putExtra("with_background_path", imagePath);

                    startActivityForResult(intent, 117);

                } else {
                    activityRef.get().setResultError(result.second);
                }
            } else {

                Toast.makeText(getApplicationContext(), "No Bitmap", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
