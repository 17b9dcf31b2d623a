/*
 * Shows an exit screen with six promoted-app slots, an alternating "rate us" prompt and a rate
 * dialog. onCreate builds the path of a JSON ads file and reads it through readAdsFile.
 * parseAdItems turns it into AdItem entries, or six built-in entries from AdDefaults are used
 * instead. bindAdItems then fills the icon and title slots and sets click handlers that open each
 * item's store link. A main-thread poll waits for MainActivity.isRewardGranted() to return true,
 * then reloads the file once and rebinds. revealRunnable swaps the rate text and rate layout until
 * one is tapped, which opens a dialog where a hand animation, looped by RateAnimationListener,
 * demonstrates the stars until the user picks a rating and onRateButtonClicked opens the store
 * listing or a feedback email.
 */
package com.velradex.crazy.magic.photo.editor.exitpage_new;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velradex.crazy.magic.photo.editor.SimpleRatingBar;
import com.velradex.crazy.magic.photo.editor.activities.AppStorage;
import com.velradex.crazy.magic.photo.editor.activities.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.stickers.SdkVersions;

import base.BaseActivity;

import ads.AdItem;

/**
 * Implements the rating bar listener so the dialog's star bar reports the user's choices back to
 * this activity.
 */
public class ExitActivity extends BaseActivity implements SimpleRatingBar.OnRatingChangeListener {
    /**
     * Runs the poll that waits for MainActivity before reloading the ads; onDestroy removes all of
     * its callbacks and messages.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Parallel to appTitleIds: index i names the icon of slot i and appTitleIds[i] names its
     * title. onCreate loops over this array's length, so the title array must be at least as long.
     */
    private final int[] appImageIds = {com.velradex.crazy.magic.photo.editor.R.id.app_image_1,
            com.velradex.crazy.magic.photo.editor.R.id.app_image_2,
            com.velradex.crazy.magic.photo.editor.R.id.app_image_3,
            com.velradex.crazy.magic.photo.editor.R.id.app_image_4,
            com.velradex.crazy.magic.photo.editor.R.id.app_image_5,
            com.velradex.crazy.magic.photo.editor.R.id.app_image_6};
    private final int[] appTitleIds = {com.velradex.crazy.magic.photo.editor.R.id.app_title_1,
            com.velradex.crazy.magic.photo.editor.R.id.app_title_2,
            com.velradex.crazy.magic.photo.editor.R.id.app_title_3,
            com.velradex.crazy.magic.photo.editor.R.id.app_title_4,
            com.velradex.crazy.magic.photo.editor.R.id.app_title_5,
            com.velradex.crazy.magic.photo.editor.R.id.app_title_6};
    /**
     * Filled in slot order by onCreate; bindAdItems pairs entry i with ad item i.
     */
    private final ArrayList<AppItemHolder> appItemViews = new ArrayList<>();
    /**
     * Package-private because RateAnimationListener posts its 800 ms reset here. stopHandAnimation
     * clears every callback on it, including the delayed start posted by showRateDialog.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries the 1.5 s reveal ticks; stopReveal and onDestroy remove them.
     */
    private final Handler revealHandler = new Handler(Looper.getMainLooper());
    ImageView handImageView;
    Animation handAnimation;
    SimpleRatingBar ratingBar;
    /**
     * Zero means the user has not picked any stars yet; RateAnimationListener keeps its demo
     * looping only while this stays zero.
     */
    float rating;
    /**
     * The same list object is passed to bindAdItems on every bind, so click handlers set earlier
     * see the contents that the poll later replaces in place.
     */
    private ArrayList<AdItem> adItems;
    private String adsJson;
    private String exitAdsPath;
    private TextView rate5StarsText;
    private TextView rateUsText;
    private SharedPreferences ratePrefs;
    private SharedPreferences.Editor ratePrefsEditor;
    private Dialog rateDialog;
    private RelativeLayout rateLayout;
    private Animator rateLayoutRevealAnimation;
    private Animator rateUsRevealAnimation;
    // Alternates a circular reveal between the "rate us" text and layout, rescheduling itself every 1.5 s
    private Runnable revealRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Whichever view is showing now is covered by a reveal of the other one, so the
                // two swap on each tick.
                if (rateUsText.getVisibility() == View.VISIBLE) {
                    // A return here still runs the finally block, so the tick is rescheduled.
                    if (rateLayout == null) {
                        return;
                    }
                    rateLayout.bringToFront();
                    // The view is made invisible before the reveal is built and visible just
                    // before it starts, so it appears only through the growing circle.
                    rateLayout.setVisibility(View.INVISIBLE);
                    try {
                        // The circle grows from the left edge at mid-height (cx is passed as the y
                        // centre) to a radius of twice the width. For a 300×100 layout that is
                        // centre (0, 50) and radius 600, which reaches past the farthest corner at
                        // about 304.
                        int cx = rateLayout.getHeight() / 2;
                        int cy = rateLayout.getWidth() * 2;
                        rateLayoutRevealAnimation = ViewAnimationUtils.createCircularReveal(rateLayout, 0, cx, 0.0f, (float) cy);
                        rateLayoutRevealAnimation.setDuration(1000);
                        rateLayout.setVisibility(View.VISIBLE);
                        rateLayoutRevealAnimation.start();
                        rateLayoutRevealAnimation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Hiding the text once the layout covers it sends the next tick
                                // into the else branch.
                                if (rateUsText.getVisibility() == View.VISIBLE) {
                                    rateUsText.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Mirrors the branch above: the text is revealed over the layout, and the
                    // layout is hidden when the reveal ends.
                    rateUsText.bringToFront();
                    rateUsText.setVisibility(View.INVISIBLE);
                    try {
                        int cx = rateUsText.getHeight() / 2;
                        int cy = rateUsText.getWidth() * 2;
                        rateUsRevealAnimation = ViewAnimationUtils.createCircularReveal(rateUsText, 0, cx, 0.0f, (float) cy);
                        rateUsRevealAnimation.setDuration(1000);
                        rateUsText.setVisibility(View.VISIBLE);
                        rateUsRevealAnimation.start();
                        rateUsRevealAnimation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // rateLayout may be null here, so it is checked before being
                                // hidden.
                                if (rateLayout != null && rateLayout.getVisibility() == View.VISIBLE) {
                                    rateLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                // This runs whether the branch returned, threw or finished. With a 1000 ms reveal
                // and a 1500 ms period, the loop continues until stopReveal or onDestroy removes
                // the pending tick.
                revealHandler.postDelayed(revealRunnable, 1500);
            }
        }
    };

    private void onExitClicked(View v) {
        finish();
    }

    /**
     * The first tick is queued through rateLayout itself; every later tick goes through
     * revealHandler from the finally block.
     */
    private void startReveal() {
        if (rateLayout != null && revealRunnable != null) {
            rateLayout.post(revealRunnable);
        }
    }

    private void openAdLink(final ArrayList<AdItem> adItems, final int index, View view) {
        try {
            Uri uri = Uri.parse(adItems.get(index).getPlayStoreLink());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + adItems.get(index).getPlayStoreLink().split("=")[1]);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
                Toast.makeText(this, getString(com.velradex.crazy.magic.photo.editor.R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCloseDialogClicked(View v) {
        rateDialog.dismiss();
    }

    /**
     * Resets rating to zero so RateAnimationListener loops, and attaches a new listener on every
     * call.
     */
    private void startHandAnimation() {
        try {
            rating = 0;
            handImageView.startAnimation(handAnimation);
            handImageView.setVisibility(View.VISIBLE);
            handAnimation.setAnimationListener(new RateAnimationListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every press first records RateClick as true. A rating of 0 (untouched) or 4 and above opens
     * the store listing and closes the dialog. Anything in between, e.g. 2.5, opens an email
     * chooser with device details and leaves the dialog open.
     */
    private void onRateButtonClicked(View v) {
        try {
            ratePrefsEditor = ratePrefs.edit();
            ratePrefsEditor.putBoolean("RateClick", true);
            ratePrefsEditor.apply();
            if (rating == 0) {
                openStoreListing();
                if (rateDialog != null && rateDialog.isShowing()) {
                    rateDialog.dismiss();
                }
                return;
            }
            if (rating >= 4) {
                openStoreListing();
                if (rateDialog != null && rateDialog.isShowing()) {
                    rateDialog.dismiss();
                }
                return;
            }
            try {
                // From Android R the activity's display reports its real size. Before that the
                // default display's metrics are used, which can leave out system decoration areas.
                DisplayMetrics metrics = new DisplayMetrics();
                if (SdkVersions.isAndroidROrLater())
                    getDisplay().getRealMetrics(metrics);
                else
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenHeight = metrics.heightPixels;
                int screenWidth = metrics.widthPixels;
                // The body lists model, manufacturer, OS release, device and screen, e.g. "Screen:
                // 1080 X2340" for a display 1080 pixels wide and 2340 high.
                String note = "\n Model: " + Build.MODEL + " (" + Build.MANUFACTURER + ")";
                note += "\n OS: " + Build.VERSION.RELEASE;
                note += "\n Device: " + Build.DEVICE;
                note += "\n Screen: " + screenWidth + " X" + screenHeight;
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The rfc822 type limits the chooser to apps that handle email.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
                intent.putExtra(Intent.EXTRA_TEXT, note);
                startActivity(Intent.createChooser(intent, "Send feedback..."));

            } catch (ActivityNotFoundException e) {
                // Shown only when starting the chooser throws ActivityNotFoundException; any other
                // failure is just printed.
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the hand loop so RateAnimationListener does not keep driving the rating bar of a
     * dismissed dialog.
     */
    private void onRateDialogDismissed(DialogInterface dialog) {
        stopHandAnimation();
    }

    /**
     * Tries the market scheme first, then the web address in the app_link string resource. The
     * no_app_found toast appears only if neither can be opened.
     */
    private void openStoreListing() {
        try {
            Uri uri = Uri.parse("market://details?id=com.velradex.crazy.magic.photo.editor");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                Uri uri = Uri.parse(getString(com.velradex.crazy.magic.photo.editor.R.string.app_link));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
                Toast.makeText(this, getString(com.velradex.crazy.magic.photo.editor.R.string.no_app_found), Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slot i shows item i. Items beyond the six slots are ignored, and slots past items.size()
     * keep their current title, icon and click handler.
     */
    private void bindAdItems(ArrayList<AdItem> items) {
        try {
            for (int i = 0; i < appItemViews.size(); i++) {
                AppItemHolder itemViews = appItemViews.get(i);
                if (i < items.size()) {
                    itemViews.appTitle.setText(items.get(i).getAppName());
                    itemViews.appIcon.setContentDescription(items.get(i).getAppName());
                    // The icon is loaded only from a local file that exists; otherwise the slot
                    // keeps the image it already has.
                    if (items.get(i).getLocalIconPath() != null) {
                        try {
                            Uri imageUri;
                            File imageFile = new File(items.get(i).getLocalIconPath());
                            if (imageFile.exists()) {
                                // On API 23 and later the file is exposed through the FileProvider
                                // authority named in the provider string; earlier releases use a
                                // plain file Uri.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    imageUri = FileProvider.getUriForFile(this,
                                            getString(com.velradex.crazy.magic.photo.editor.R.string.provider), imageFile);
                                } else {
                                    imageUri = Uri.fromFile(imageFile);
                                }
                                itemViews.appIcon.setImageURI(imageUri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Copies the loop index into a final local so the click lambda captures this
                    // slot's value.
                    final int index = i;
                    itemViews.appIcon.setOnClickListener(view -> openAdLink(items, index, view));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog on every call, with rating reset to zero and a wrap-content
     * transparent window. The hand animation starts 200 ms after setup.
     */
    private void showRateDialog() {
        try {
            rating = 0;
            rateDialog = new Dialog(this);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(com.velradex.crazy.magic.photo.editor.R.layout.dialog_rate_app);
            rateDialog.setCanceledOnTouchOutside(false);
            rateDialog.setCancelable(true);
            WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
            // requireNonNull throws if the dialog has no window; the outer catch then skips
            // showing the dialog.
            wlmp.copyFrom(Objects.requireNonNull(rateDialog.getWindow()).getAttributes());
            wlmp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wlmp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            handImageView = rateDialog.findViewById(com.velradex.crazy.magic.photo.editor.R.id.hand_image_view);
            ImageView cancelRateDialog = rateDialog.findViewById(com.velradex.crazy.magic.photo.editor.R.id.close_rate_dialog);
            rate5StarsText = rateDialog.findViewById(com.velradex.crazy.magic.photo.editor.R.id.rate_5_stars);
            ratingBar = rateDialog.findViewById(com.velradex.crazy.magic.photo.editor.R.id.simple_rating_bar);
            ratingBar.setOnRatingBarChangeListener(this);

            cancelRateDialog.setOnClickListener(this::onCloseDialogClicked);
            uiHandler.postDelayed(this::startHandAnimation, 200);
            rate5StarsText.setOnClickListener(this::onRateButtonClicked);
            rateDialog.getWindow().setAttributes(wlmp);
            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rateDialog.setOnDismissListener(this::onRateDialogDismissed);
            // The dialog is not shown once the activity is finishing.
            if (!isFinishing() && (rateDialog != null) && (!rateDialog.isShowing())) {
                rateDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the pending tick on revealHandler; a reveal that is already running plays to
     * its end.
     */
    private void stopReveal() {
        try {
            revealHandler.removeCallbacks(revealRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopHandAnimation() {
        try {
            // Passing null removes every callback and message on uiHandler, including
            // RateAnimationListener's 800 ms reset, which is what ends the demo loop.
            uiHandler.removeCallbacksAndMessages(null);
            handImageView.clearAnimation();
            handImageView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an object whose "exit_ads" array holds app entries. Malformed JSON, a missing array
     * or a missing required key raises JSONException. The loop then stops and the items parsed so
     * far are returned, so an error in the first entry yields an empty list.
     */
    private ArrayList<AdItem> parseAdItems(String adsJson) {
        ArrayList<AdItem> items = new ArrayList<>();
        try {
            JSONObject exitObject = new JSONObject(adsJson);
            if (exitObject == JSONObject.NULL) return items;
            JSONArray exitArray = exitObject.getJSONArray("exit_ads");
            if (exitArray == null || exitArray.length() <= 0) return items;
            for (int i = 0; i < exitArray.length(); i++) {
                JSONObject jsonObject = exitArray.getJSONObject(i);
                if (jsonObject == JSONObject.NULL) continue;
                AdItem item = new AdItem();
                item.setAppName(jsonObject.getString("app_name"));
                item.setAppIconLink(jsonObject.getString("app_icon_link"));
                // The local icon path is optional: if it is absent, the exception is caught here
                // and the entry is still added.
                try {
                    String imagePath = jsonObject.getString("local_path_for_app_icon");
                    if (imagePath != null) {
                        item.setLocalIconPath(imagePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                item.setPlayStoreLink(jsonObject.getString("app_play_store_link"));
                item.setVersionNumber(jsonObject.getInt("version_number"));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Opening the dialog also stops the reveal loop, which is not restarted afterwards.
     */
    private void onRateUsClicked(View v) {
        try {
            showRateDialog();
            stopReveal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same action as tapping the rate text.
     */
    private void onRateLayoutClicked(View v) {
        try {
            showRateDialog();
            stopReveal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(1);
        setContentView(com.velradex.crazy.magic.photo.editor.R.layout.activity_exit_net);
        try {
            String path;
            // From R on, the file lives under the app storage dir; earlier, under the external
            // storage root. The relative path is the same in both cases.
            if (SdkVersions.isAndroidROrLater())
                path = AppStorage.getStorageDir(getApplicationContext()) + "/.Visu/scripts" + "/" + "vs_exitAds.txt";
            else
                path = Environment.getExternalStorageDirectory() + "/.Visu/scripts" + "/" + "vs_exitAds.txt";

            exitAdsPath = path;
            // One Animation instance is started on all six icons, so they animate in step over
            // 1700 ms.
            Animation animation = AnimationUtils.loadAnimation(this, com.velradex.crazy.magic.photo.editor.R.anim.exit_anim);
            animation.setDuration(1700);
            handAnimation = AnimationUtils.loadAnimation(this, com.velradex.crazy.magic.photo.editor.R.anim.hand_up);

            rateLayout = findViewById(com.velradex.crazy.magic.photo.editor.R.id.rate_us_relative_layout);
            rateUsText = findViewById(com.velradex.crazy.magic.photo.editor.R.id.rate_us);
            Button exit = findViewById(com.velradex.crazy.magic.photo.editor.R.id.exit);
            ratePrefs = getApplicationContext().getSharedPreferences("RatePreference", MODE_PRIVATE);

            rateUsText.setOnClickListener(this::onRateUsClicked);
            rateLayout.setOnClickListener(this::onRateLayoutClicked);
            exit.setOnClickListener(this::onExitClicked);

            // Each slot id must be present in the layout. A missing one makes startAnimation
            // throw, and the outer catch abandons the rest of the setup.
            for (int i = 0; i < appImageIds.length; i++) {
                AppItemHolder itemViews = new AppItemHolder();
                itemViews.appIcon = findViewById(appImageIds[i]);
                itemViews.appTitle = findViewById(appTitleIds[i]);
                itemViews.appIcon.startAnimation(animation);
                appItemViews.add(itemViews);
            }

            adItems = new ArrayList<>();
            try {
                // readAdsFile returns an empty string for a missing or unreadable file, which
                // selects the fallback below.
                adsJson = readAdsFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adsJson != null && adsJson.length() > 0) {
                adItems = parseAdItems(adsJson);
            } else {
                // The fallback builds six entries with names and store links from AdDefaults and
                // no icon path, so the icons keep the layout's images. The AdDefaults arrays must
                // hold at least six values.
                for (int i = 0; i < 6; i++) {
                    AdItem item = new AdItem();
                    item.setPlayStoreLink(AdDefaults.playStoreLinks[i]);
                    item.setAppName(AdDefaults.appNames[i]);
                    adItems.add(item);
                }
            }

            bindAdItems(adItems);

            // Polls until MainActivity is ready, then reloads the ads file once and rebinds the items
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again every 2 s until true. After that a single reload runs 500
                        // ms later, and the poll is not posted again.
                        if (MainActivity.isRewardGranted()) {
                            runOnUiThread(() -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                String json = null;
                                try {
                                    json = readAdsFile();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (json != null && json.length() > 0) {
                                    ArrayList<AdItem> updated = parseAdItems(json);
                                    // The list is cleared only when the reload produced items, so
                                    // an empty parse leaves the current items in place.
                                    if (updated.size() > 0) {
                                        adItems.clear();
                                    }
                                    adItems.addAll(updated);
                                    bindAdItems(adItems);
                                }
                            }, 500));
                        } else {
                            mainHandler.postDelayed(this, 2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0);
            // The reveal loop first starts 1.5 s after creation.
            new Handler(Looper.getMainLooper()).postDelayed(this::startReveal, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes pending work from mainHandler and uiHandler and the reveal tick from revealHandler,
     * then releases views and cancels animations.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
            if (revealHandler != null) {
                revealHandler.removeCallbacks(revealRunnable);
            }
            if (revealRunnable != null) {
                revealRunnable = null;
            }
            rateLayout = null;
            if (rateDialog != null && rateDialog.isShowing()) {
                rateDialog.dismiss();
                rateDialog = null;
            }
            if (handImageView != null) {
                handImageView.clearAnimation();
                handImageView = null;
            }
            if (handAnimation != null) {
                handAnimation.cancel();
                handAnimation = null;
            }
            if (rateLayoutRevealAnimation != null) {
                // Listeners are removed before cancel so that the end callbacks, which change view
                // visibility, do not run.
                rateLayoutRevealAnimation.removeAllListeners();
                rateLayoutRevealAnimation.cancel();
                rateLayoutRevealAnimation = null;
            }
            if (rateUsRevealAnimation != null) {
                rateUsRevealAnimation.removeAllListeners();
                rateUsRevealAnimation.cancel();
                rateUsRevealAnimation = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
        // Changes reported with fromUser false are ignored and leave rating and the hand animation
        // as they are.
        if (fromUser) {
            try {
                // A non-zero value here ends the demo loop in RateAnimationListener.
                this.rating = rating;
                stopHandAnimation();
                // Below 4 stars (where the button sends feedback) show the feedback label; more show the rate label.
                if (rating < 4) {
                    rate5StarsText.setText(getString(com.velradex.crazy.magic.photo.editor.R.string.feedback));
                } else {
                    rate5StarsText.setText(getString(com.velradex.crazy.magic.photo.editor.R.string.rate_5_star));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the file's lines with no separator. Returns an empty string if the file is missing,
     * and discards partial text if an IOException occurs mid-read. exitAdsPath must be set first,
     * as onCreate does.
     */
    public String readAdsFile() {
        StringBuilder text = new StringBuilder();
        File file = new File(exitAdsPath);
        if (file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();

                if (text.length() > 0)
                    text.delete(0, text.length());

            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return text.toString();
    }

    /**
     * Holds the icon and title views of one slot.
     */
    private static class AppItemHolder {
        ImageView appIcon;
        TextView appTitle;
    }
}
