/*
 * Lets the user place a photo inside a chosen shape, cut it out and pass the result to
 * EchoActivity. onCreate reads the intent extras and starts LoadImageTask, whose onPostExecute
 * calls setupViews only when the decode succeeded. setupViews wires the shape list and the done
 * button, then waits for a layout pass to size the square crop area and build the first mask. Both
 * that layout listener and shape taps build masks through applyShape. The done button plays a
 * bounce animation whose end starts SaveImageTask, which combines sourceBitmap, the view's image
 * matrix and the current mask into a PNG in the cache directory.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.customviews.MyView;

import app.adapters.ShapeAdapter;
import app.stickers.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class ShapeCropImageActivity extends base.BaseActivity implements ShapeAdapter.OnShapeSelectedListener {

    /**
     * backgroundPath and shapePosition come from the launching intent and are only passed on,
     * unchanged, to EchoActivity.
     */
    String backgroundPath;
    int shapePosition;

    private ImageView imageView;
    private RelativeLayout myViewLayout;
    private MyView myView;
    /**
     * Current mask, cropSize pixels square; saveCroppedImage takes its output size from it, so a
     * save can only succeed once a mask exists.
     */
    private Bitmap shapeBitmap;
    /**
     * Written on LoadImageTask's background thread and read on the UI thread once the task posts
     * its result.
     */
    private Bitmap sourceBitmap;
    private ProgressBar loadingView;
    private ImageButton doneButton;
    private Animation bounceAnimation;
    private final ArrayList<Integer> shapeList = new ArrayList<>();
    boolean isFromMainPage;

    /**
     * Measured size of myViewLayout; cropSize is the smaller of the two and sets the side of the
     * square crop area and of every mask.
     */
    private int layoutHeight;
    private int layoutWidth;
    private int cropSize;


    @SuppressLint("StaticFieldLeak")
    private class LoadImageTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // The path comes from the imageForHandCrop extra; a null result leads to the toast
            // below, and the screen stays without shapes or a working done button.
            sourceBitmap = BitmapLoader.load(params[0]);
            return null;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                if (sourceBitmap != null) {
                    setupViews();
                    // With the MATRIX scale type, the view's image matrix alone decides where the
                    // picture sits, and SaveImageTask later draws with that same matrix.
                    myView.setImageBitmap(sourceBitmap);
                    myView.setScaleType(MyView.ScaleType.MATRIX);
                    myView.invalidate();
                } else {
                    Toast.makeText(ShapeCropImageActivity.this, "Failed to get image, Please try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<Void, Void, String> {
        /**
         * Matrix taken from myView when the bounce animation ends; saveCroppedImage draws the
         * picture through it.
         */
        private final Matrix matrix;


        SaveImageTask(Matrix matrix) {
            this.matrix = matrix;
        }

        @Override
        protected String doInBackground(Void... params) {
            return saveCroppedImage(matrix);
        }

        @Override
        protected void onPostExecute(String croppedPath) {
            super.onPostExecute(croppedPath);
            try {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null path means saveCroppedImage failed and has already shown its own toast.
            if (croppedPath == null) {
                return;
            }
            try {
                Intent intent = new Intent(ShapeCropImageActivity.this, EchoActivity.class);
                intent.putExtra("isFromMainPage", isFromMainPage);
                intent.putExtra("final_hand_crop", croppedPath);
                intent.putExtra("BackgroundPath", backgroundPath);
                intent.putExtra("shapePosition",shapePosition);
                // Request code 116 is the one onActivityResult checks before forwarding
                // EchoActivity's result.
                startActivityForResult(intent, 116);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * shapeIndex indexes AppStorage.SHAPES, and an index out of range is caught and ignored. Before
     * the first layout pass cropSize is 0, so createBitmap throws and no mask is set. If the
     * drawable cannot be loaded, the current mask stays as it is.
     */
    private void applyShape(int shapeIndex) {

        try {
            Bitmap drawableBitmap = loadDrawableBitmap(this, AppStorage.SHAPES[shapeIndex]);
            if (drawableBitmap == null) {
                return;
            }
            // White mask with the shape's area cut out
            shapeBitmap = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shapeBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // The shape drawable is stretched to fill the whole cropSize square, whatever its own
            // aspect ratio.
            canvas.drawBitmap(drawableBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
            imageView.setImageBitmap(shapeBitmap);
            imageView.invalidate();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a drawable resource into a bitmap at its intrinsic size, trying
     * AppCompatDrawableManager first and ContextCompat second. Any failure ends in the catch and
     * returns null, including a drawable with no intrinsic size, such as a plain color. applyShape
     * treats null as "keep the current mask".
     */
    private Bitmap loadDrawableBitmap(Context context, int drawableId) {

        try {
            Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(context, drawableId);
            }

            if (drawable == null) {

                return null;
            }
            // Before Lollipop the drawable is wrapped and mutated, so that setting bounds here
            // doesn't change state shared with other drawables from the same resource.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
            }
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Runs once, after the image has decoded. The shape list is filled from AppStorage.SHAPES in
     * the same order, so an adapter position matches the index applyShape expects.
     */
    private void setupViews() {
        try {
            for (int i = 0; i < AppStorage.SHAPES.length; i += 1) {
                shapeList.add(AppStorage.SHAPES[i]);
            }
            imageView = findViewById(R.id.imageView);
            doneButton = findViewById(R.id.ib_done);
            RecyclerView recyclerView = findViewById(R.id.shapes_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(new ShapeAdapter(this, this.shapeList, this.isFromMainPage));

            bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
            bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The save starts only after the bounce has finished, so the animation is not
                    // cut short by the work.
                    new SaveImageTask(myView.getImageMatrix()).execute(new Void[0]);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The listener removes itself on its first call, so the square resize and the initial
            // mask happen once.
            myViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {


                    try {
                        layoutHeight = myViewLayout.getHeight();
                        layoutWidth = myViewLayout.getWidth();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            myViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            myViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // Example: a 1080 × 1700 layout gives cropSize 1080, and the layout is
                        // reset to a centered 1080 × 1080 square, replacing the screen-width
                        // square set in onCreate.
                        cropSize = Math.min(layoutHeight, layoutWidth);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cropSize, cropSize);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        myViewLayout.setLayoutParams(params);
                        myViewLayout.invalidate();
                        // Launches from the main page start with SHAPES[1], all others with
                        // SHAPES[0].
                        if (isFromMainPage) {
                            applyShape(1);
                        } else {
                            applyShape(0);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            doneButton.setOnClickListener(this::onDoneClick);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onDoneClick(View view) {
        try {
            doneButton.startAnimation(bounceAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the background thread. The output takes the mask's size, the picture is drawn
     * through the given matrix, and then the mask erases everything but the shape. If shapeBitmap
     * is still null, the outer catch posts a toast to the UI thread and returns null. The file
     * name is fixed, so each save overwrites the previous result3.png.
     */
    private String saveCroppedImage(Matrix matrix) {
        try {
            Bitmap croppedBitmap = Bitmap.createBitmap(shapeBitmap.getWidth(), shapeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedBitmap);
            canvas.drawBitmap(sourceBitmap, matrix, null);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Erase everything the mask covers, leaving only the shape's area
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(shapeBitmap, null, new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight()), paint);
            File file = new File(getApplicationContext().getCacheDir(), "result3.png");
            FileOutputStream fileOutputStream = null;

            try {
                fileOutputStream = new FileOutputStream(file);
                // PNG keeps the alpha channel, so the area outside the shape stays transparent.
                croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e6) {
            runOnUiThread(() -> Toast.makeText(this, "Failed to crop image, please try again.", Toast.LENGTH_SHORT).show());
            return null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only a RESULT_OK for request 116 that carries an intent is forwarded to this
            // activity's caller.
            if (resultCode == RESULT_OK && requestCode == 116 && data != null) {
                ArrayList<String> downloadList = data.getStringArrayListExtra("download_list");
                Intent resultIntent = new Intent();
                resultIntent.putStringArrayListExtra("download_list", downloadList);
                setResult(RESULT_OK, resultIntent);
            }
        } catch (Exception e) {
            // Unlike the other handlers here, an exception is rethrown rather than logged.
            // setResult does not close the activity; the caller receives the list when this
            // activity finishes.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getActionBarCompat() != null) {
            getActionBarCompat().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shape_crop_image);
        try {
            Intent intent = getIntent();
            // If the extras bundle itself is missing, requireNonNull throws into the catch below
            // and no image is loaded. A bundle without imageForHandCrop finishes the activity
            // instead.
            String imagePath = Objects.requireNonNull(intent.getExtras()).getString("imageForHandCrop");
            isFromMainPage = intent.getExtras().getBoolean("isFromMainPage");
            backgroundPath = intent.getExtras().getString("BackgroundPath");
            shapePosition = intent.getExtras().getInt("shapePosition");

            if (imagePath == null) {
                finish();
                return;
            }
            loadingView = findViewById(R.id.loadingView);
            myViewLayout = findViewById(R.id.my_view_relative_layout);
            myView = findViewById(R.id.my_view);

            // Temporary square of screen width, later replaced by the measured smaller-side square
            // in setupViews' layout listener.
            int width = getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            myViewLayout.setLayoutParams(params);
            new LoadImageTask().execute(new String[]{imagePath});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShapeSelected(int position) {
        applyShape(position);
    }
}
