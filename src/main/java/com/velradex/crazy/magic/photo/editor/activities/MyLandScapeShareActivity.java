/*
 * Shows an edited image, loaded with Picasso from the "imagePath" extra, and lets the user send it
 * to one of several apps through ACTION_SEND intents or go back to the main screen. Each card
 * click stores a code in shareTarget and then calls dispatchShare, which builds the URI with
 * getImageUri and checks the target package with isPackageInstalled. Separately, onCreate keeps a
 * visit counter in the "RatePreference" preferences and, until the rate button has been tapped,
 * opens a rating dialog on some visits. The dialog, the rating bar callback and resetHandAnimation
 * share the rating field, the hand view and one Handler, whose pending posts are cleared on
 * dismiss and in onDestroy.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.SimpleRatingBar;

import java.io.File;

/**
 * Implements the rating bar listener so the dialog's rating bar can report user changes to
 * onRatingChanged.
 */
public class MyLandScapeShareActivity extends AppCompatActivity implements SimpleRatingBar.OnRatingChangeListener {

    /**
     * One Handler shared by the rating-dialog delays; resetHandAnimation and onDestroy call
     * removeCallbacksAndMessages(null) on it, which drops every pending post on it at once.
     */
    Handler handler = new Handler();
    /**
     * Loaded in onCreate's delayed runnable just before showRateDialog runs, so it is null until
     * the dialog is first due.
     */
    Animation handAnimation;
    SimpleRatingBar ratingBar;
    /**
     * Last rating set by the user, with 0 meaning the bar was not touched; the rate button reads
     * it to choose between opening the app page and sending feedback email.
     */
    float rating;
    private String imagePath;
    /**
     * Code set by the card clicks and read by dispatchShare: 1 to 4 pick a single app, 6 opens a
     * general chooser and 7 returns to MainActivity.
     */
    private int shareTarget;
    ImageView handImageView;
    private TextView rate5StarsView;
    /**
     * Editor over "RatePreference"; it writes the "number" visit count and the "RateClick" flag.
     */
    private SharedPreferences.Editor prefsEditor;
    private Dialog rateDialog;

    // agar toh nahi wo app install he toh true bhejta he
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        // Returns true only when getPackageInfo succeeds; a package that is not installed throws
        // NameNotFoundException, which the catch turns into false.
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    // to get image uri
    private Uri getImageUri() {
        // On API 23 and later a content URI from FileProvider is used, whose authority comes from
        // R.string.provider and must match the provider declared for the app; older versions get a
        // plain file URI. getUriForFile throws if the file lies outside the provider's configured
        // paths, and every caller catches that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return FileProvider.getUriForFile(
                    MyLandScapeShareActivity.this,
                    getString(R.string.provider),
                    new File(imagePath)
            );
        } else {
            return Uri.fromFile(new File(imagePath));
        }
    }

    /**
     * Opens R.string.app_url with ACTION_VIEW; any failure, such as no app able to handle the
     * link, is only printed.
     */
    private void openAppUrl() {
        try {
            Uri uri = Uri.parse(getString(R.string.app_url));
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(uri);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shares the image with the app picked by shareTarget, or goes back home
    private void dispatchShare() {
        // Targets 1 to 4 first check the app's package and show a toast if it is absent; a value
        // other than 1 to 4, 6 or 7 matches no case and does nothing.
        switch (shareTarget) {
            case 1:
                try {
                    if (isPackageInstalled("com.facebook.katana")) {

                        try {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.putExtra(Intent.EXTRA_STREAM, getImageUri());
                            share.setType("image/*");
                            share.setPackage("com.facebook.katana");
                            // Even with the package set, this target still goes through a chooser
                            // titled "Share Image".
                            startActivity(Intent.createChooser(share, "Share Image"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                if (isPackageInstalled("com.whatsapp")) {
                    try {
                        Uri uri = getImageUri();
                        Intent waIntent = new Intent();
                        waIntent.setAction(Intent.ACTION_SEND);
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        waIntent.setType("image/*");
                        // The read grant lets the receiving app open the content URI made by
                        // FileProvider.
                        waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(waIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                if (isPackageInstalled("com.twitter.android")) {
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, getImageUri());
                        share.setType("image/*");
                        share.setPackage("com.twitter.android");
                        startActivity(share);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                if (isPackageInstalled("com.instagram.android")) {
                    try {
                        Uri uri = getImageUri();
                        Intent instagramIntent = new Intent();
                        instagramIntent.setAction(Intent.ACTION_SEND);
                        instagramIntent.setPackage("com.instagram.android");
                        instagramIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        instagramIntent.setType("image/*");
                        instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(instagramIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                }
                break;
            case 6:
                try {
                    Uri uri = getImageUri();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("image/*");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "Share using..."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the back stack
                    // and removes the activities above it; finish() then closes this screen as
                    // well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void showRateDialog() {
        try {
            // Cleared on every showing so a rating from an earlier dialog does not decide what the
            // rate button does.
            rating = 0;
            final Dialog dialog = new Dialog(this);
            rateDialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rate_app);
            // Outside taps do not close the dialog, but the back key still does because it stays
            // cancelable.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            int dialogWidth = dialog.getWindow().getAttributes().width; // this is your dialog's width
            // Shrinks the width by a tenth using integer division: 1000 px becomes 1000 - 100 =
            // 900. A negative layout constant such as -1 stays unchanged, because -1 / 10 is 0.
            lp.width = dialogWidth - (dialogWidth / 10);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            handImageView = dialog.findViewById(R.id.hand_image_view);
            ImageView closeRateDialogButton = dialog.findViewById(R.id.close_rate_dialog);
            rate5StarsView = dialog.findViewById(R.id.rate_5_stars);
            ratingBar = dialog.findViewById(R.id.simple_rating_bar);

            ratingBar.setOnRatingBarChangeListener(this);
            // Dismissing runs the dismiss listener set below, which stops the hand animation.
            closeRateDialogButton.setOnClickListener(v -> dialog.dismiss());

            // After 500 ms the hand image is shown and animated; this uses handAnimation, so
            // onCreate must load it before calling this method.
            handler.postDelayed(() -> {
                try {
                    rating = 0;
                    // play hand animation for 5 stars
                    handImageView.startAnimation(handAnimation);
                    handImageView.setVisibility(View.VISIBLE);
                    handAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Posted on the shared handler, so a rating change or dismissal within
                            // those 100 ms cancels this reset.
                            handler.postDelayed(() -> {
                                try {
                                    // reset animation
                                    if (handImageView.getVisibility() == View.VISIBLE) {
                                        handImageView.clearAnimation();
                                        handImageView.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 100);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 500);

            rate5StarsView.setOnClickListener(view -> {
                try {

                    // Saved before the rating is checked, so any tap here, even one that leads to
                    // the email path, stops onCreate from showing the dialog or counting visits
                    // again.
                    prefsEditor.putBoolean("RateClick", true);
                    prefsEditor.apply();

                    // open playstore for rating
                    if (rating == 0) {
                        openAppUrl();
                    } else if (rating >= 4) {
                        openAppUrl();
                    } else {
                        // low rating: send feedback mail and keep the dialog open
                        try {
                            // The display size in pixels is read only for the device summary
                            // placed in the email body.
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            int height = displayMetrics.heightPixels;
                            int width = displayMetrics.widthPixels;
                            String appInfo = "";
                            appInfo += "\n Model: " + Build.MODEL + " (" + Build.MANUFACTURER + ")";
                            appInfo += "\n OS: " + Build.VERSION.RELEASE;
                            appInfo += "\n Device: " + Build.DEVICE;
                            appInfo += "\n Screen: " + width + " X" + height;
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.setType("message/rfc822");
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                            email.putExtra(Intent.EXTRA_TEXT, appInfo);
                            startActivity(Intent.createChooser(email, "Send feedback..."));
                            // Returning skips dialog.dismiss(), so the dialog stays up behind the
                            // email chooser.
                            return;
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Any dismissal, whether by back key, close button or rate button, clears pending hand
            // posts and hides the hand.
            dialog.setOnDismissListener(dialogInterface -> resetHandAnimation());
            // Showing a dialog for a finishing activity can fail with a bad window token, so it is
            // skipped then.
            if (!this.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
        // Changes made in code are ignored; only user touches update the stored rating and the
        // button text.
        if (fromUser) {
            try {
                this.rating = rating;
                // A user touch stops the hint animation and cancels its pending posts.
                resetHandAnimation();
                // At 3 or below the button shows the feedback label; above 3 it shows the
                // five-star label.
                if (rating <= 3) {
                    rate5StarsView.setText(getString(R.string.feedback));
                } else {
                    rate5StarsView.setText(getString(R.string.rate_5_star));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resetHandAnimation() {
        try {
            // Passing null removes every callback and message on the shared handler, including a
            // pending hand start and the post-animation reset.
            handler.removeCallbacksAndMessages(null);
            handImageView.clearAnimation();
            handImageView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_land_scape_share);

        try {
            imagePath = getIntent().getStringExtra("imagePath");
            SharedPreferences stars = getApplicationContext().getSharedPreferences("RatePreference", Context.MODE_PRIVATE);
            prefsEditor = stars.edit();
            // Trace of the counter: a stored 0 shows the dialog and saves 1; stored 1 and 2 save 2
            // and 3 with no dialog; 3 shows it again. The first visit therefore shows the dialog.
            int count = stars.getInt("number", 0);

            // until the user taps rate, show the rate dialog on every third visit and count the visit
            if (!stars.getBoolean("RateClick", false)) {
                if (count % 3 == 0) {
                    // The 250 ms delay runs on the shared handler, so onDestroy cancels it if the
                    // activity closes first.
                    handler.postDelayed(() -> {
                        try {
                            handAnimation = AnimationUtils.loadAnimation(MyLandScapeShareActivity.this, R.anim.hand_up);
                            showRateDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 250);
                }
                count++;
                prefsEditor.putInt("number", count);
                prefsEditor.apply();
            }

            ImageView previewImage = findViewById(R.id.preview_image);
            CardView faceBookCard = findViewById(R.id.face_book_card);
            CardView whatsAppCard = findViewById(R.id.whats_app_card);
            CardView instagramCard = findViewById(R.id.instagram_card);
            CardView twitterCard = findViewById(R.id.twitter_card);
            CardView moreCard = findViewById(R.id.more_card);
            CardView homeCard = findViewById(R.id.home_card_view);

            // The null check comes before any click listener is set, so getImageUri never sees a
            // null path; if the dialog runnable fires before onDestroy cancels it,
            // showRateDialog's isFinishing check keeps the dialog hidden.
            if (imagePath == null) {
                finish();
                return;
            }
            // Picasso decodes the file in the background and sets it into the preview when ready.
            Picasso.with(MyLandScapeShareActivity.this).load(new File(imagePath)).into(previewImage);

           // Every card waits 100 ms on a fresh Handler before setting shareTarget and
           // dispatching; these posts are not on the shared handler, so removeCallbacksAndMessages
           // does not cancel them.
           faceBookCard.setOnClickListener(v -> new Handler().postDelayed(() -> {
               shareTarget = 1;
               dispatchShare();
           }, 100));

           whatsAppCard.setOnClickListener(v ->new Handler().postDelayed(()-> {
               shareTarget = 2;
               dispatchShare();
           }, 100));
           twitterCard.setOnClickListener(v ->new Handler().postDelayed(()-> {
               shareTarget = 3;
               dispatchShare();
           }, 100));
           instagramCard.setOnClickListener(v ->new Handler().postDelayed(()-> {
               shareTarget = 4;
               dispatchShare();
           }, 100));
            moreCard.setOnClickListener(v ->new Handler().postDelayed(()-> {
                shareTarget = 6;
                dispatchShare();
            }, 100));
           homeCard.setOnClickListener(v ->new Handler().postDelayed(()-> {
               shareTarget = 7;
               dispatchShare();
           }, 100));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending dialog and animation posts so none of them touches views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        // Dismisses a dialog that is still showing so its window does not outlive the activity.
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }
        super.onDestroy();
    }
}
