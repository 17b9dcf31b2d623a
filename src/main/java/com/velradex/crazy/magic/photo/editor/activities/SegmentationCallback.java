/*
 * Receives the decoded photo on the main thread and drives the loading stage of the eraser screen
 * through the owning EraseActivity's fields. onStart switches DrawView to ZOOM, and onNext loads
 * the animations and posts resizeLayouts. resizeLayouts fits the canvas and loading modal to the
 * photo's aspect ratio, then posts startSegmentation, which shows the loading UI and runs HMS ML
 * image segmentation. A foreground result replaces DrawView's bitmap and, 2.5 seconds later,
 * starts a circular reveal whose fade-out ends in AnimationEndListener. A segmentation failure
 * runs those end steps at once.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.customviews.DrawView;

import io.reactivex.observers.DisposableObserver;

class SegmentationCallback extends DisposableObserver<Bitmap> {

    /**
     * All UI state is read and written through this activity; AnimationEndListener reaches the
     * activity through this field too.
     */
    final EraseActivity owner;

    SegmentationCallback(final EraseActivity owner) {
        super();
        this.owner = owner;
    }


    /**
     * The value named startRadius is passed as the centre x, so the reveal is centred at half the
     * width on the top edge and ends at a radius of three times the height. A 1000x1500 view
     * centres at (500, 0) and grows to 4500. The start radius passed is minus twice the width. Any
     * exception is only printed.
     */
    private void startRevealAnimation() {

        try {

            final int startRadius = owner.gestureView.getWidth() / 2;
            final int finalRadius = owner.gestureView.getHeight() * 3;


            owner.revealAnimator = ViewAnimationUtils.createCircularReveal(owner.gestureView, startRadius, 0, owner.gestureView.getWidth() * -2, finalRadius);

            owner.revealAnimator.setDuration(2000);
            owner.gestureView.setVisibility(View.VISIBLE);

            owner.revealAnimator.start();
            owner.aiTextView.setVisibility(View.GONE);
            owner.aiTextView.startAnimation(owner.fadeOutAnimation);

            // Set after startAnimation. The fade runs over later frames, so the listener is in
            // place before its end fires.
            owner.fadeOutAnimation.setAnimationListener(new AnimationEndListener(this));

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Hides gestureView so the reveal can show it, and swaps DrawView to the segmented foreground.
     * A null result only shows the failure toast, so the loading UI stays up.
     */
    private void onSegmentationResult(MLImageSegmentation result) {

        if (result != null) {
            owner.gestureView.bringToFront();
            owner.gestureView.setVisibility(View.INVISIBLE);
            owner.drawView.setBitmap(result.getForeground());
            // Waits 2500 ms on the main looper before revealing.
            new Handler(Looper.getMainLooper()).postDelayed(this::startRevealAnimation, 2500);
        } else {

            owner.showFailure();

        }
    }

    /**
     * Shows a toast and ends the loading as the reveal's end does, so the photo can be erased by
     * hand.
     */
    private void onSegmentationError(Exception exception) {

        owner.aiTextView.setVisibility(View.GONE);
        // onAnimationEnd ignores its argument, so null is passed. This ends loading without the
        // reveal.
        new AnimationEndListener(this).onAnimationEnd(null);
        owner.showFailure();

    }

    /**
     * Shows the original photo both behind the loading modal and in DrawView, so the canvas is not
     * empty while segmentation runs. The request is asynchronous; its outcome arrives through the
     * success or failure listener.
     */
    private void startSegmentation(final Bitmap bitmap) {

        owner.backgroundImage.setImageBitmap(bitmap);
        owner.lottieAnimModal.setVisibility(View.VISIBLE);
        owner.aiTextView.setVisibility(View.VISIBLE);
        owner.gestureView.setBackgroundResource(R.drawable.anim_bg);
        owner.drawView.setBitmap(bitmap);

        final String htmlText = "<font color='#00695c'>A</font>" +
                "<font color='#00695c'>I</font> " +
                "<font color='#6a1b9a'>i</font>s " +
                "<font color='#ad1457'>r</font>emoving " +
                "<font color='#283593'>b</font>ackground...";

        owner.aiTextView.animateText(Html.fromHtml(htmlText));

        // Analyzer type 0 with exact mode; the resulting foreground becomes DrawView's bitmap.
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setAnalyzerType(0)
                .setExact(true)
                .create();
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
        analyzer.asyncAnalyseFrame(new MLFrame.Creator()
                        .setBitmap(bitmap)
                        .create())
                .addOnSuccessListener(this::onSegmentationResult)
                .addOnFailureListener(this::onSegmentationError);

    }

    /**
     * Fits the photo inside drawViewLayout's measured size, keeping its aspect ratio with integer
     * division, and gives lottieAnimModal the same size. A 400x300 photo in a 1000x600 view first
     * gets height 1000*300/400 = 750. That exceeds 600, so the width becomes 1000*600/750 = 800,
     * giving 800x600.
     */
    private void resizeLayouts(final int drawableWidth, final int drawableHeight, final Bitmap bitmap) {

        if (drawableWidth > drawableHeight) {

            final int viewWidth = owner.drawViewLayout.getMeasuredWidth();
            int imageHeight = viewWidth * drawableHeight / drawableWidth;

            if (imageHeight > owner.drawViewLayout.getMeasuredHeight()) {

                final int viewHeight = owner.drawViewLayout.getMeasuredHeight();
                final int imageWidth = viewWidth * viewHeight / imageHeight;

                final ConstraintLayout.LayoutParams drawViewParams = (ConstraintLayout.LayoutParams) owner.drawViewLayout.getLayoutParams();
                drawViewParams.width = imageWidth;
                drawViewParams.height = viewHeight;

                owner.drawViewLayout.setLayoutParams(drawViewParams);

                final ConstraintLayout.LayoutParams modalParams = (ConstraintLayout.LayoutParams) owner.lottieAnimModal.getLayoutParams();
                modalParams.width = imageWidth;
                modalParams.height = viewHeight;

                owner.lottieAnimModal.setLayoutParams(modalParams);

            } else {

                // Only the height changes; the width stays as the layout params already had it.
                final ConstraintLayout.LayoutParams drawViewParams = (ConstraintLayout.LayoutParams) owner.drawViewLayout.getLayoutParams();
                drawViewParams.height = imageHeight;

                owner.drawViewLayout.setLayoutParams(drawViewParams);

                final ConstraintLayout.LayoutParams modalParams = (ConstraintLayout.LayoutParams) owner.lottieAnimModal.getLayoutParams();
                modalParams.height = imageHeight;

                owner.lottieAnimModal.setLayoutParams(modalParams);

            }
        } else if (drawableWidth < drawableHeight) {

            // Portrait case: a 300x400 photo in a 1000x1200 view gets width 300*1200/400 = 900.
            // That fits, so the size is 900x1200.
            final int viewHeight = owner.drawViewLayout.getMeasuredHeight();
            int imageWidth = drawableWidth * viewHeight / drawableHeight;

            if (imageWidth > owner.drawViewLayout.getMeasuredWidth()) {

                final int viewWidth = owner.drawViewLayout.getMeasuredWidth();
                final int imageHeight = viewHeight * viewWidth / imageWidth;

                final ConstraintLayout.LayoutParams drawViewParams = (ConstraintLayout.LayoutParams) owner.drawViewLayout.getLayoutParams();
                drawViewParams.width = viewWidth;
                drawViewParams.height = imageHeight;

                owner.drawViewLayout.setLayoutParams(drawViewParams);

                final ConstraintLayout.LayoutParams modalParams = (ConstraintLayout.LayoutParams) owner.lottieAnimModal.getLayoutParams();
                modalParams.width = viewWidth;
                modalParams.height = imageHeight;

                owner.lottieAnimModal.setLayoutParams(modalParams);

            } else {

                final ConstraintLayout.LayoutParams drawViewParams = (ConstraintLayout.LayoutParams) owner.drawViewLayout.getLayoutParams();
                drawViewParams.width = imageWidth;
                drawViewParams.height = viewHeight;

                owner.drawViewLayout.setLayoutParams(drawViewParams);

                final ConstraintLayout.LayoutParams modalParams = (ConstraintLayout.LayoutParams) owner.lottieAnimModal.getLayoutParams();
                modalParams.width = imageWidth;
                modalParams.height = viewHeight;

                owner.lottieAnimModal.setLayoutParams(modalParams);

            }
        } else {

            // Square photo: both sides take the smaller view side, and a square view leaves the
            // params unchanged.
            final int viewWidth = owner.drawViewLayout.getMeasuredWidth();
            final int viewHeight = owner.drawViewLayout.getMeasuredHeight();
            if (viewWidth > viewHeight) {

                //noinspection SuspiciousNameCombination
                final ConstraintLayout.LayoutParams drawViewParams = (ConstraintLayout.LayoutParams) owner.drawViewLayout.getLayoutParams();
                drawViewParams.width = viewHeight;
                drawViewParams.height = viewHeight;

                owner.drawViewLayout.setLayoutParams(drawViewParams);

                final ConstraintLayout.LayoutParams modalParams = (ConstraintLayout.LayoutParams) owner.lottieAnimModal.getLayoutParams();
                modalParams.width = viewHeight;
                modalParams.height = viewHeight;

                owner.lottieAnimModal.setLayoutParams(modalParams);

            } else if (viewWidth < viewHeight) {

                //noinspection SuspiciousNameCombination
                final ConstraintLayout.LayoutParams drawViewParams = (ConstraintLayout.LayoutParams) owner.drawViewLayout.getLayoutParams();
                drawViewParams.width = viewWidth;
                drawViewParams.height = viewWidth;

                owner.drawViewLayout.setLayoutParams(drawViewParams);

                final ConstraintLayout.LayoutParams modalParams = (ConstraintLayout.LayoutParams) owner.lottieAnimModal.getLayoutParams();
                modalParams.width = viewWidth;
                modalParams.height = viewWidth;

                owner.lottieAnimModal.setLayoutParams(modalParams);

            }
        }
        // Posted rather than called directly, so segmentation starts in a later main-thread turn
        // after these params are set.
        owner.drawViewLayout.post(() -> startSegmentation(bitmap));

    }

    /**
     * Runs when the chain is subscribed in onCreate, before any bitmap arrives.
     */
    @Override
    protected void onStart() {

        super.onStart();
        owner.drawView.setAction(DrawView.DrawMode.ZOOM);
        owner.configureZoom();

    }

    @Override
    public void onNext(final Bitmap bitmap) {

        try {

            // Loaded here because the reveal and AnimationEndListener use them later; they stay
            // null if this step throws.
            owner.slideBottomAnimation = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.slide_bottom_erase);
            owner.fadeOutAnimation = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.fade_out_bg);
            final int drawableWidth = bitmap.getWidth();
            final int drawableHeight = bitmap.getHeight();
            // Posted to the layout's queue so the resize reads the measured size in a later
            // main-thread turn.
            owner.drawViewLayout.post(() -> resizeLayouts(drawableWidth, drawableHeight, bitmap));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(final Throwable e) {

        // Covers decode failures, including a null bitmap from decodeImage; only a toast is shown.
        e.printStackTrace();
        owner.showFailure();

    }

    @Override
    public void onComplete() {

        // clear disposes every subscription held, this one included, while leaving the container
        // usable. Work already posted to the main thread still runs.
        owner.disposables.clear();

    }
}
