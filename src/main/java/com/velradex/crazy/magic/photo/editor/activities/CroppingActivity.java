/*
 * Lets the user trace an outline on a photo with a finger, then returns the outlined region as a
 * PNG file path with feathered edges. A path extra is loaded off the main thread and scaled to fit
 * the measured image view. The scaled image is drawn in a custom view that records finger strokes
 * into a shared stroke list and a flat list of touch points. The undo, redo, reset, rotate and
 * done buttons only record a pending action, which runs when the shared bounce animation ends.
 * Done starts a background task that masks the image with the outline, finds the opaque bounds,
 * cuts out that rectangle, saves it and finishes with the file path as the result.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.stickers.BitmapLoader;
import base.BaseActivity;

import com.velradex.crazy.magic.photo.editor.CropStroke;
import com.velradex.crazy.magic.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class CroppingActivity extends BaseActivity {
    private RelativeLayout parentLayout;
    private ProgressBar progressBar;
    private Animation buttonAnimation;
    private ImageView imageView;
    private CropView cropView;
    private Button undoButton, redoButton, resetButton, rotateButton;
    private float scaledWidth, scaledHeight;
    private int viewWidth, viewHeight, screenWidth, screenHeight;
    /**
     * image is the working bitmap: first the loaded one, then a copy scaled to the crop view's
     * size, and later possibly trimmed or replaced by the cropped rectangle; croppedBitmap holds
     * the masked result that is written to disk.
     */
    private Bitmap image, croppedBitmap;
    /**
     * Full-resolution source kept beside the scaled working copy, so fitting and rotating always
     * rescale from it rather than from an already shrunk image.
     */
    private Bitmap originalBitmap;
    /**
     * Set once the layout pass has scaled image to the view; until then CropView.onDraw fills with
     * blue instead of drawing the image.
     */
    private boolean imageReady = false;
    /**
     * Touch points collected only on ACTION_MOVE, in CropView coordinates; because the view is
     * sized exactly to the scaled image, these are also pixel positions in image, which
     * buildCropMask and cropToBounds rely on.
     */
    private ArrayList<Point> cropPoints = new ArrayList<>();
    /**
     * Strokes drawn so far, shared by the activity and CropView; undo pops from its end and redo
     * pushes back onto it.
     */
    private final ArrayList<CropStroke> strokes = new ArrayList<>();
    /**
     * Written by each button's click handler and read only when the bounce animation ends, so the
     * action that runs is the one recorded by the most recent click.
     */
    private CropAction pendingAction;
    /**
     * This is true while CropTask runs, so touches and button actions are ignored until it ends.
     */
    private boolean cropInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the first layout already uses the whole
        // screen height.
        int FLAG_FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(FLAG_FULLSCREEN, FLAG_FULLSCREEN);
        setContentView(R.layout.croped_activity);
        try {
            parentLayout = findViewById(R.id.some_view_parent);
            progressBar = findViewById(R.id.loadingView);
            // requireNonNull throws when the intent carries no extras; the outer catch only logs
            // it, so the activity then stays open with no image loaded.
            String filepath = Objects.requireNonNull(getIntent().getExtras()).getString("imageForHandCrop");
            if (filepath == null) {
                Toast.makeText(CroppingActivity.this, "Failed to get image,Please try again.", Toast.LENGTH_SHORT).show();
                // finish is posted 300 ms later so the toast can appear before the activity
                // closes.
                new Handler().postDelayed(CroppingActivity.this::finish, 300);
                return;
            }
            imageView = findViewById(R.id.iv);
            // Loading runs on a background thread; LoadImageTask.onPostExecute continues the setup
            // with initViews once the bitmap is decoded.
            new LoadImageTask().execute(filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the crop view and wires the buttons after the bitmap is loaded; the real image
     * scaling waits for a global layout callback because the image view's measured size is only
     * known after layout.
     */
    private void initViews() {
        if (image != null) {
            try {
                // The image view is only used as a measuring frame; the visible picture is drawn
                // by CropView, which stays GONE until scaling is done.
                imageView.setVisibility(View.INVISIBLE);
                cropView = new CropView(CroppingActivity.this);
                parentLayout.addView(cropView);
                cropView.setVisibility(View.GONE);
                ViewTreeObserver vto = imageView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            Bitmap bmp = Bitmap.createBitmap(imageView.getMeasuredWidth(), imageView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(bmp);
                            imageView.draw(c);
                            viewWidth = imageView.getMeasuredWidth();
                            viewHeight = imageView.getMeasuredHeight();
                            ViewTreeObserver vto = imageView.getViewTreeObserver();
                            // The listener removes itself so the scaling runs only once; later
                            // layout passes would otherwise rescale image from originalBitmap
                            // again and discard any rotation state held in image.
                            vto.removeOnGlobalLayoutListener(this);
                            imageView.setVisibility(View.INVISIBLE);
                            // The fitted size becomes both the crop view's layout size and the
                            // scaled image size, so the view and image share one coordinate space
                            // (a 2000x1000 photo in a 1080x1500 view becomes 1080x540).
                            fitToView(originalBitmap.getWidth(), originalBitmap.getHeight(), viewWidth, viewHeight);
                            image = Bitmap.createScaledBitmap(originalBitmap, (int) scaledWidth, (int) scaledHeight, true);
                            // CropView is made visible only after image holds the scaled copy, so
                            // it never draws the full-size bitmap at view scale.
                            imageReady = true;
                            cropView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
                System.gc();
                final Button btnDone = findViewById(R.id.crop_ok);
                try {
                    undoButton = findViewById(R.id.crop_undo);
                    redoButton = findViewById(R.id.crop_redo);
                    resetButton = findViewById(R.id.crop_reset);
                    rotateButton = findViewById(R.id.crop_rotate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (image != null) {
                        disableButtons();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each handler only stores a pending action and starts the bounce; the work
                // happens in onAnimationEnd below.
                resetButton.setOnClickListener(this::onResetClicked);
                rotateButton.setOnClickListener(this::onRotateClicked);
                undoButton.setOnClickListener(this::onUndoClicked);
                redoButton.setOnClickListener(this::onRedoClicked);
                btnDone.setOnClickListener(v -> onDoneClicked(btnDone, v));
                buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation iconBounce) {
                    }

                    @Override
                    public void onAnimationEnd(Animation iconBounce) {
                        try {
                            // Button taps that finish animating while CropTask runs are dropped,
                            // not queued.
                            if (cropInProgress) return;
                            switch (pendingAction) {
                                case UNDO:
                                    try {
                                        undoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.options_selected_bg));
                                        // Undoing a stroke always leaves something to redo, so
                                        // redo is re-enabled here before the view updates.
                                        redoButton.setAlpha(1f);
                                        redoButton.setClickable(true);
                                        if (cropView != null) cropView.undo();
                                        undoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case REDO:
                                    try {
                                        redoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.options_selected_bg));
                                        if (cropView != null) cropView.redo();
                                        redoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case RESET:
                                    try {
                                        resetButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.options_selected_bg));
                                        if (cropView != null) cropView.reset();
                                        resetButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case ROTATE:
                                    try {
                                        // Rotation turns the full-size originalBitmap by 90
                                        // degrees and rescales it to the view; the strokes drawn
                                        // on the old orientation no longer match, so the view is
                                        // reset.
                                        image = rotateImage(image);
                                        cropView.reset();
                                        cropView.invalidate();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                case DONE:
                                    // The flag is set before the task starts so that onTouch and
                                    // further button actions are ignored until onPostExecute
                                    // clears it.
                                    cropInProgress = true;
                                    cropView.invalidate();
                                    new CropTask().execute();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation iconBounce) {

                    }
                });
                // Resetting here clears any strokes and sets the initial dimmed or disabled state
                // of the undo, redo and reset buttons.
                if (cropView != null) cropView.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(CroppingActivity.this, "Failed to get image, please try again.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * All five click handlers share one Animation object; starting it on another button before it
     * ends replaces pendingAction, and onAnimationEnd acts on whichever action was stored last.
     */
    private void onResetClicked(View view) {
        try {
            pendingAction = CropAction.RESET;
            resetButton.startAnimation(buttonAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRotateClicked(View view) {
        try {
            pendingAction = CropAction.ROTATE;
            rotateButton.startAnimation(buttonAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUndoClicked(View view) {
        try {
            pendingAction = CropAction.UNDO;
            undoButton.startAnimation(buttonAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRedoClicked(View view) {
        try {
            pendingAction = CropAction.REDO;
            redoButton.startAnimation(buttonAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDoneClicked(Button btnDone, View view) {
        try {
            pendingAction = CropAction.DONE;
            btnDone.startAnimation(buttonAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the saved file path back to the caller under "HAND_CROPPED_IMAGE_PATH" with RESULT_OK
     * and closes the activity; the path is null when saving failed.
     */
    private void returnResult(String path) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("HAND_CROPPED_IMAGE_PATH", path);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Dims undo and redo to 0.2 and makes them unclickable; reset is first set to 0.5 and then to
     * 0.2, so it ends at 0.2.
     */
    private void disableButtons() {
        try {
            resetButton.setAlpha(0.5f);
            resetButton.setClickable(false);
            undoButton.setAlpha(0.2f);
            undoButton.setClickable(false);
            redoButton.setAlpha(0.2f);
            redoButton.setClickable(false);
            resetButton.setAlpha(0.2f);
            resetButton.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deferred button actions, recorded on click and run in onAnimationEnd.
     */
    private enum CropAction {
        UNDO, REDO, RESET, ROTATE, DONE
    }

    /**
     * Runs the crop off the main thread in three steps, mask then bounds then cut; cropToBounds
     * finishes the activity itself through saveTempImage and returnResult.
     */
    private class CropTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // buildCropMask may first trim image and always returns a new image-sized bitmap
                // whose opaque pixels lie inside the blurred outline; findContentBounds then reads
                // that bitmap's alpha.
                final Bitmap bitmap = buildCropMask();
                final int[] bounds = findContentBounds(bitmap);
                cropToBounds(bounds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The flag is cleared and the spinner hidden, but on success the activity has
                // already been asked to finish from saveTempImage.
                cropInProgress = false;
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans every pixel column by column and keeps the smallest and largest x and y whose alpha is
     * non-zero; because the mask is blurred, faint edge pixels widen these bounds beyond the
     * traced line.
     */
    private int[] findContentBounds(Bitmap bitmap) {
        int minX = bitmap.getWidth(), minY = bitmap.getHeight(), maxX = 0, maxY = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int color = bitmap.getPixel(x, y);
                int alpha = Color.alpha(color);
                if (alpha != 0) {
                    if (x < minX) minX = x;
                    if (y < minY) minY = y;
                    if (x > maxX) maxX = x;
                    if (y > maxY) maxY = y;
                }
            }
        }
        // Both comparisons are strict, so no opaque pixels, or content only one column or row
        // wide, returns an empty array. For opaque columns 10 to 50, cropToBounds gets a width of
        // 50 - 10 + 1 = 41.
        if (maxX > minX && maxY > minY) return new int[]{minX, minY, maxX, maxY};
        return new int[0];
    }

    private void cropToBounds(int[] bounds) {
        // A blur radius of 25 softens the cut edge of the saved image; it is narrower than the 100
        // used for the mask, so the saved edges are less feathered than the bounds search assumed.
        int mask_radius = 25;
        int minx = 0, miny = 0, w = 0, h = 0;
        try {
            // An empty array means no content; finish only schedules closing, so the lines below
            // still run and reading bounds[0] throws, which the catch logs, leaving croppedBitmap
            // unset.
            if (bounds.length == 0) finish();
            minx = bounds[0];
            miny = bounds[1];
            // Bounds are inclusive, so minX 10 and maxX 50 give a width of 41 pixels.
            w = bounds[2] - bounds[0] + 1;
            h = bounds[3] - bounds[1] + 1;
            croppedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setMaskFilter(new BlurMaskFilter(mask_radius, BlurMaskFilter.Blur.NORMAL));
            Path path = new Path();
            // Points are shifted in place so the outline lines up with the new origin at (minx,
            // miny); this changes the shared cropPoints list itself, not a copy.
            for (int i = 0, n = cropPoints.size(); i < n; i++) {
                Point p = cropPoints.get(i);
                p.x -= minx;
                p.y -= miny;
            }
            if (cropPoints.size() > 0) {
                for (int i = 0; i < cropPoints.size(); i++) {
                    if (i == 0) {
                        path.moveTo(cropPoints.get(i).x, cropPoints.get(i).y);
                    } else {
                        path.lineTo(cropPoints.get(i).x, cropPoints.get(i).y);
                    }
                }
            } else {
                // With no points the whole canvas is used, so the cut keeps the full rectangle
                // with only its edges feathered by the blur.
                path.moveTo(0, 0);
                path.lineTo(canvas.getWidth(), 0);
                path.lineTo(canvas.getWidth(), canvas.getHeight());
                path.lineTo(0, canvas.getHeight());
            }
            path.close();
            canvas.drawPath(path, paint);
            // SRC_IN keeps the image only where the blurred path already left alpha, so pixels
            // outside the outline stay transparent and the edge fades.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Drawing at negative offsets places the bounding rectangle's top-left corner at the
            // canvas origin.
            canvas.drawBitmap(image, -minx, -miny, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                // A plain, unmasked copy of the same rectangle replaces image, separate from
                // croppedBitmap, which is the one saved.
                Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas resultCavas = new Canvas(resultBitmap);
                resultCavas.drawBitmap(image, -minx, -miny, null);
                image = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
            // Saving is reached even when masking failed; saveTempImage then receives a null
            // croppedBitmap, compress throws, and a null path is returned.
            saveTempImage(croppedBitmap);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Each call turns originalBitmap by another 90 degrees, so four taps bring it back to the
     * start, and the returned scaled copy is refitted to the view, with width and height swapped;
     * it returns null on failure.
     */
    private Bitmap rotateImage(Bitmap image) {
        try {
            if (originalBitmap == null) {
                // Only taken when originalBitmap is missing: the current working image is copied
                // to serve as the source.
                originalBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            fitToView(originalBitmap.getWidth(), originalBitmap.getHeight(), viewWidth, viewHeight);
            // Rescaling from the full-size source keeps repeated rotations from compounding the
            // loss of the earlier downscale.
            return Bitmap.createScaledBitmap(originalBitmap, (int) scaledWidth, (int) scaledHeight, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap to one fixed file under the app storage directory, replacing any earlier
     * one, then posts the result to the main thread because this runs on CropTask's background
     * thread.
     */
    private void saveTempImage(Bitmap bitmap) {
        String path = null;
        try {
            File dir = new File(AppStorage.getStorageDir(getApplicationContext()) + "/CrazyMagicPhotoEditor/.temp/");
            dir.mkdirs();
            File tmpFile = new File(dir, "handCropTemp" + ".png");
            // Any earlier temporary file is deleted first, so the caller never reads an older crop
            // when this write fails.
            if (tmpFile.exists()) tmpFile.delete();
            try (FileOutputStream out = new FileOutputStream(tmpFile)) {
                // PNG is lossless, so the 90 quality value has no effect and the alpha from the
                // mask is kept.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                path = tmpFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String resultPath = path;
        // returnResult calls setResult and finish, which are posted to the main thread instead of
        // running on the worker thread.
        runOnUiThread(() -> returnResult(resultPath));
    }

    /**
     * Cuts transparent margins off image by looking only at row 0 and at column minX: the first
     * opaque pixel starts the range and the next transparent one ends it, exclusive. For example,
     * if row 0 is opaque from x 10 to 49, the result is 40 pixels wide. If no pixel is opaque, the
     * full width or height is kept.
     */
    private void trimTransparentBorder() {
        try {
            int minX = 0, minY = 0;
            int maxX = image.getWidth(), maxY = image.getHeight();
            boolean found = false;
            for (int x = 0; x < image.getWidth(); x++) {
                int color = image.getPixel(x, 0);
                if (!found) {
                    if (Color.alpha(color) != 0) {
                        minX = x;
                        found = true;
                    }
                } else {
                    if (Color.alpha(color) == 0 || x == image.getWidth() - 1) {
                        maxX = Color.alpha(color) == 0 ? x : x + 1;
                        break;
                    }
                }
            }
            found = false;
            for (int y = 0; y < image.getHeight(); y++) {
                // The vertical scan uses the column found by the horizontal scan, or column 0 when
                // row 0 had no opaque pixel.
                int color = image.getPixel(minX, y);
                if (!found) {
                    if (Color.alpha(color) != 0) {
                        minY = y;
                        found = true;
                    }
                } else {
                    if (Color.alpha(color) == 0 || y == image.getHeight() - 1) {
                        maxY = Color.alpha(color) == 0 ? y : y + 1;
                        break;
                    }
                }
            }
            // The crop runs only when both ranges are non-empty; otherwise image is left
            // unchanged.
            if (maxX > minX && maxY > minY) {
                Bitmap resultBitmap = Bitmap.createBitmap(maxX - minX, maxY - minY, Bitmap.Config.ARGB_8888);
                Canvas resultCavas = new Canvas(resultBitmap);
                Matrix translateMatrix = new Matrix();
                translateMatrix.setTranslate(-minX, -minY);
                resultCavas.drawBitmap(image, translateMatrix, null);
                image = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders image through a blurred outline of cropPoints, or through the whole rectangle when
     * there are none, into a new bitmap of image's size; on any exception it returns null, which
     * makes findContentBounds throw inside CropTask's catch.
     */
    protected Bitmap buildCropMask() {
        try {
            // Trimming happens only when nothing was traced, so the rectangle fallback below then
            // covers just the non-transparent part.
            if (cropPoints.size() == 0) {
                trimTransparentBorder();
            }
            // The wide blur spreads partial alpha about 100 pixels outside the outline, and
            // findContentBounds counts those pixels as content.
            int mask_radius = 100;
            Bitmap resultBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setMaskFilter(new BlurMaskFilter(mask_radius, BlurMaskFilter.Blur.NORMAL));
            Path path = new Path();
            if (cropPoints.size() > 0) {
                for (int i = 0; i < cropPoints.size(); i++) {
                    if (i == 0) {
                        path.moveTo(cropPoints.get(i).x, cropPoints.get(i).y);
                    } else {
                        path.lineTo(cropPoints.get(i).x, cropPoints.get(i).y);
                    }
                }
            } else {
                path.moveTo(0, 0);
                path.lineTo(canvas.getWidth(), 0);
                path.lineTo(canvas.getWidth(), canvas.getHeight());
                path.lineTo(0, canvas.getHeight());
            }
            path.close();
            // With a stroke-free Paint the default fill style is used, so the outline is filled
            // and implicitly closed rather than stroked.
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(image, 0, 0, paint);
            return resultBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    // Sizes the crop view from the image's aspect (landscape, portrait or square) within the measured view.
    private void fitToView(int w, int h, int viewWidth, int viewHeight) {
        try {
            int fitWidth = viewWidth;
            int fitHeight = viewHeight;
            // Landscape keeps the full view width: 2000x1000 in a 1080x1500 view gives
            // 1080x(1000*1080/2000) = 1080x540, with integer division truncating.
            if (w > h) {
                fitHeight = (h * viewWidth) / w;
            } else if (w < h) {
                // Portrait first tries the full view height: 1000x2000 in 1080x1500 gives a width
                // of 1500*1000/2000 = 750, which fits, so the size is 750x1500; when that width is
                // too wide, it falls back to the full view width.
                int widthForHeight = (viewHeight * w) / h;
                if (widthForHeight <= viewWidth) {
                    fitWidth = widthForHeight;
                } else {
                    fitHeight = (h * viewWidth) / w;
                }
            } else {
                // Square images become viewWidth by viewWidth, even when the view is shorter than
                // it is wide.
                fitHeight = viewWidth;
            }
            scaledWidth = fitWidth;
            scaledHeight = fitHeight;
            // During the first global layout cropView already exists, so it is resized and centred
            // to exactly the scaled image's size.
            if (cropView != null) {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(fitWidth, fitHeight);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                cropView.setLayoutParams(rlp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file through BitmapLoader on a worker thread and, on success, seeds image and
     * originalBitmap before scheduling initViews.
     */
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Screen size is recorded here and later used by onTouch to clamp touch coordinates.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            return BitmapLoader.load(params[0]);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                try {
                    imageView.setImageBitmap(bitmap);
                    image = bitmap;
                    // A separate mutable copy is kept so later rotation and scaling never change
                    // the bitmap shown in the image view.
                    originalBitmap = bitmap.copy(bitmap.getConfig(), true);
                    Handler handler1 = new Handler();
                    // The 500 ms delay gives the image view time to lay out with the new bitmap
                    // before initViews hooks its layout listener.
                    handler1.postDelayed(() -> initViews(), 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(CroppingActivity.this, "Failed to get image, Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Draws the scaled image, the dashed outline strokes and a circular magnifier that follows the
     * finger, and turns touches into strokes and cropPoints entries.
     */
    private class CropView extends View implements View.OnTouchListener {
        /**
         * Last touch position in view coordinates; it positions the magnifier, and -1000 pushes
         * the magnifier out of view after reset or undo.
         */
        float touchX, touchY;
        private Path magnifierPath;
        private Bitmap magnifierBitmap;
        private Canvas magnifierCanvas;
        private Matrix magnifierMatrix;
        private Bitmap zoomIcon;
        /**
         * The magnifier bitmap is rebuilt only while drawing or once after undo or redo marks it
         * dirty, since each rebuild renders a full image-sized bitmap.
         */
        private boolean drawing, magnifierDirty;
        private Paint strokePaint;
        private Paint circlePaint;
        /**
         * Strokes removed by undo, newest last; a new touch-down clears them, so redo only replays
         * an unbroken run of undos.
         */
        private final ArrayList<CropStroke> redoStrokes = new ArrayList<CropStroke>();
        /**
         * Stroke being extended by ACTION_MOVE; onDraw and renderStrokes also reassign it to each
         * stroke while drawing, so after a redraw it refers to the last stroke in the list.
         */
        public CropStroke currentStroke = new CropStroke();


        @SuppressLint("ClickableViewAccessibility")
        public CropView(Context context) {
            super(context);
            try {
                setFocusable(true);
                setFocusableInTouchMode(true);
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                // Dashes are 10 pixels drawn and 5 skipped; the same paint draws both the strokes
                // and the image in onDraw.
                strokePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
                strokePaint.setStrokeWidth(5);
                strokePaint.setColor(Color.WHITE);
                setOnTouchListener(this);
                initMagnifier();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void initMagnifier() {
            try {
                Paint borderPaint = new Paint();
                borderPaint.setColor(Color.WHITE);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(3);
                // cropPoints is replaced with a new list when the view is built, so points from
                // any earlier view are not carried over.
                cropPoints = new ArrayList<Point>();
                magnifierPath = new Path();
                strokePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0.0f));
                try {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.zoom);
                    // The zoom icon is scaled to 200x200 so it overlays the 200x200 magnifier
                    // bitmap exactly.
                    zoomIcon = Bitmap.createScaledBitmap(bmp, 200, 200, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Traces a circle of radius 100 centred at (100,100) in 361 one-degree steps, with
                // sin giving x and cos giving y, so it starts and ends at (100,200).
                magnifierPath.moveTo((float) (100.0f + 100.0f * Math.sin(Math.toRadians(0))), (float) (100.0f + 100.0f * Math.cos(Math.toRadians(0))));
                for (int i = 0; i <= 360; ++i) {
                    final float r = 100.0f;
                    magnifierPath.lineTo((float) (100.0f + r * Math.sin(Math.toRadians(i))), (float) (100.0f + r * Math.cos(Math.toRadians(i))));
                }
                magnifierPath.close();
                magnifierMatrix = new Matrix();
                // The magnifier is a 200x200 bitmap, matching the circle's diameter.
                magnifierBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                magnifierCanvas = new Canvas(magnifierBitmap);
                circlePaint = new Paint();
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(3);
                circlePaint.setColor(Color.WHITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Redraws the magnifier so the touch point lands at its centre (100,100); the view shows
         * the strokes over the image at 1:1 scale, with no zoom, and dark grey outside the image.
         */
        private void updateMagnifier() {
            try {
                magnifierCanvas.setBitmap(magnifierBitmap);
                // Translating by -(touch - 100) maps, for a touch at (300,400), the image point
                // (300,400) to (100,100).
                magnifierMatrix.setTranslate(-(touchX - 100), -(touchY - 100));
                magnifierCanvas.clipPath(magnifierPath);
                magnifierCanvas.drawColor(Color.DKGRAY);
                Bitmap renderedStrokes = renderStrokes();
                if (renderedStrokes != null) {
                    magnifierCanvas.drawBitmap(renderedStrokes, magnifierMatrix, null);
                } else {
                    magnifierCanvas.drawColor(Color.DKGRAY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns a new image-sized bitmap with every stroke drawn over image; a new allocation is
         * made on each call.
         */
        private Bitmap renderStrokes() {
            final Bitmap resultImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            try {
                Canvas resultCanvas = new Canvas(resultImage);
                resultCanvas.save();
                resultCanvas.drawBitmap(image, 0, 0, null);
                int num_strokes = strokes.size();
                if (num_strokes > 0) {
                    for (int i = 0; i < num_strokes; i++) {
                        CropStroke s = strokes.get(i);
                        currentStroke = s;
                        resultCanvas.drawPath(currentStroke, strokePaint);
                    }
                }
                resultCanvas.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultImage;
        }

        /**
         * Moves the newest undone stroke back to the stroke list, restores its points into
         * cropPoints and centres the magnifier on its getX/getY point; undo and reset are
         * re-enabled and redo is disabled once nothing is left to redo.
         */
        private void redo() {
            try {
                magnifierDirty = true;
                int redoStrokesSize = redoStrokes.size();
                if (redoStrokesSize > 0) {
                    if (redoStrokes.get(redoStrokesSize - 1).getPoints().size() > 0) {
                        touchX = redoStrokes.get(redoStrokesSize - 1).getX();
                        touchY = redoStrokes.get(redoStrokesSize - 1).getY();
                    }
                    CropStroke redoStroke = redoStrokes.remove(redoStrokesSize - 1);
                    cropPoints.addAll(redoStroke.getPoints());
                    strokes.add(redoStroke);
                } else {
                    // With nothing to redo, the magnifier is moved out of view.
                    touchX = -1000;
                    touchY = -1000;
                }
                if (redoStrokes.size() == 0) {
                    redoButton.setAlpha(0.2f);
                    redoButton.setClickable(false);
                }
                undoButton.setAlpha(1f);
                undoButton.setClickable(true);
                resetButton.setAlpha(1f);
                resetButton.setClickable(true);
                invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears strokes, redo history and cropPoints, moves the magnifier off to the left and
         * disables every button except done.
         */
        private void reset() {
            try {
                currentStroke = null;
                touchX = -1000;
                touchY = 100;
                strokes.clear();
                redoStrokes.clear();
                cropPoints.clear();
                resetButton.setAlpha(0.5f);
                resetButton.setClickable(false);
                undoButton.setAlpha(0.2f);
                undoButton.setClickable(false);
                resetButton.setAlpha(0.5f);
                resetButton.setClickable(false);
                redoButton.setAlpha(0.2f);
                redoButton.setClickable(false);
                invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Moves the newest stroke to the redo list and removes its points from cropPoints, then
         * centres the magnifier on the new last stroke, or hides it when none remain.
         */
        private void undo() {
            try {
                magnifierDirty = true;
                final int num_strokes = strokes.size();
                if (num_strokes > 0) {
                    final CropStroke undoneStroke = strokes.remove(num_strokes - 1);
                    for (int i = 0; i < undoneStroke.getPoints().size(); i++) {
                        // List.remove(Object) drops the first entry equal to each point, and Point
                        // compares by x and y, so a duplicate coordinate from another stroke may
                        // be the one removed.
                        cropPoints.remove(undoneStroke.getPoints().get(i));
                    }
                    redoStrokes.add(undoneStroke);
                    final int newNumStrokes = strokes.size();
                    if (newNumStrokes > 0) {
                        touchX = strokes.get(newNumStrokes - 1).getX();
                        touchY = strokes.get(newNumStrokes - 1).getY();
                    } else {
                        touchX = -1000;

                    }
                } else {
                    touchX = -1000;
                    touchY = 100;
                }
                if (strokes.size() == 0) {
                    undoButton.setAlpha(0.2f);
                    undoButton.setClickable(false);
                    // When the last stroke is undone, reset is disabled along with undo, since
                    // there is nothing to clear.
                    resetButton.setAlpha(0.2f);
                    resetButton.setClickable(false);
                } else {
                    redoButton.setAlpha(1f);
                    redoButton.setClickable(true);
                    resetButton.setAlpha(1f);
                    resetButton.setClickable(true);
                }
                invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Draws the image centred, then the strokes, then the magnifier beside the finger;
         * reaching any stroke also re-enables reset.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            try {
                canvas.save();
                if (image != null && imageReady) {
                    // Centring leaves no offset in practice, because the view is laid out at
                    // exactly the scaled image's size.
                    canvas.drawBitmap(image, (getWidth() / 2f) - (image.getWidth() / 2f), (getHeight() / 2f) - (image.getHeight() / 2f), strokePaint);
                } else canvas.drawColor(Color.BLUE);
                int num_strokes = strokes.size();
                if (num_strokes > 0) {
                    for (int i = 0; i < num_strokes; i++) {
                        CropStroke s = strokes.get(i);
                        currentStroke = s;
                        canvas.drawPath(currentStroke, strokePaint);
                    }
                }
                if (num_strokes > 0) {
                    resetButton.setAlpha(1f);
                    resetButton.setClickable(true);
                }
                // magnifierDirty is cleared after one refresh, so an undo or redo updates the
                // magnifier once even when no finger is down.
                if (drawing || magnifierDirty) {
                    updateMagnifier();
                    magnifierDirty = false;
                }
                // The magnifier's top-left corner is drawn at (touch - 350) when room allows,
                // which puts it up and to the left of the finger. When touchX - 450 drops below
                // -100, it jumps 600 to the right instead. For example, touchX 300 gives -150,
                // then 450, so the magnifier starts at x 550, to the right of the finger.
                int px = (int) (touchX - 450);
                int py = (int) (touchY - 450);
                if (px < -100) {
                    px = ((int) (touchX - 450)) + 600;
                }
                if (py < -100) {
                    py = ((int) (touchY - 450)) + 300;
                }
                if (magnifierBitmap != null) {
                    canvas.drawBitmap(magnifierBitmap, (float) (100.0f + px), (float) (100.0f + py), null);
                    canvas.drawBitmap(zoomIcon, (float) (100.0f + px), (float) (100.0f + py), null);
                } else {
                    canvas.drawBitmap(zoomIcon, (float) (100.0f + px), (float) (100.0f + py), null);
                    canvas.drawCircle(touchX - 450, touchY, (float) (100.0f), circlePaint);
                    canvas.drawCircle((float) (150.0f + px), (float) (150.0f + py), (float) (3.0f), circlePaint);
                    canvas.restore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Consumes every touch: each event updates the magnifier position and redraws, and down,
         * move and up start, extend and finish a stroke.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // Returning true while the crop runs swallows the whole gesture, so no stroke or
                // point is added to a list CropTask is reading.
                if (cropInProgress) return true;
                Point point = new Point();
                point.x = (int) event.getX();
                point.y = (int) event.getY();
                touchX = event.getX();
                touchY = event.getY();
                // Only one coordinate is clamped per event: when x is at or beyond the screen
                // width, y is left unchecked.
                if (touchX >= screenWidth) touchX = screenWidth;
                else if (touchY >= screenHeight) {
                    touchY = screenHeight - 3;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        try {
                            undoButton.setAlpha(1f);
                            undoButton.setClickable(true);
                            drawing = true;
                            currentStroke = new CropStroke();
                            // A new stroke clears redo history, so strokes undone earlier can no
                            // longer be redone.
                            redoStrokes.clear();
                            final int num_strokes = strokes.size();
                            // A later stroke starts from the previous stroke's getX/getY point, so
                            // the separate strokes join into one connected outline.
                            if (num_strokes > 0) {
                                final CropStroke previousStroke = strokes.get(strokes.size() - 1);
                                currentStroke.moveTo(previousStroke.getX(), previousStroke.getY());
                                currentStroke.addAnchor(previousStroke.getX(), previousStroke.getY());
                                currentStroke.lineTo(event.getX(), event.getY());
                            } else {
                                currentStroke.moveTo((float) event.getX(), (float) event.getY());
                                currentStroke.lineTo(event.getX(), event.getY());
                                currentStroke.addAnchor((int) event.getX(), (int) event.getY());
                            }
                            strokes.add(currentStroke);
                            strokes.size();
                            undoButton.setAlpha(1f);
                            undoButton.setClickable(true);
                            resetButton.setAlpha(1f);
                            resetButton.setClickable(true);
                            if (redoStrokes.size() > 0) {
                                redoButton.setAlpha(1f);
                                redoButton.setClickable(true);
                            } else {
                                redoButton.setAlpha(0.2f);
                                redoButton.setClickable(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        try {
                            currentStroke.lineTo(event.getX(), event.getY());
                            // Only move events add points; the touch-down position is not added to
                            // cropPoints, so the mask outline starts at the first move.
                            cropPoints.add(point);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        try {
                            drawing = false;
                            // finish on the stroke receives the lift-off position; its later
                            // getX/getY values are what undo, redo and the next stroke use.
                            currentStroke.finish((int) event.getX(), (int) event.getY());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    default:
                        break;
                }
                System.gc();
                invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Frees the full-size source bitmap when the activity is destroyed; the scaled working copies
     * are left to the garbage collector.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (originalBitmap != null) {
                originalBitmap.recycle();
                originalBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
