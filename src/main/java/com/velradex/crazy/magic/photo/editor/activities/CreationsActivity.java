/*
 * Shows the user's saved creations in four tabs (Echo, Crazy, Motion, Mirror) through a ViewPager
 * tied to a TabLayout, opening at a tab chosen by an intent extra. onCreate builds the four
 * fragments and keeps them in fields, so onActivityResult can hand a returned list of deleted
 * items to whichever tab is showing. onBackPressed asks the shown tab whether the activity may
 * close. A banner ad is built only after the container has been laid out, and onDestroy detaches
 * and destroys it.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.R;

import java.util.ArrayList;

import app.adapters.TabPagerAdapter;

import app.creations.MirrorCreationsFragment;
import app.creations.EchoCreationsFragment;
import app.creations.EffectsCreationsFragment;
import app.creations.MotionCreationsFragment;

import utils.NetworkUtils;

import base.BaseActivity;

public class CreationsActivity extends BaseActivity {

    /**
     * Lists the four tab kinds in the same order as the fragments are added to the pager in
     * onCreate.
     */
    public enum CreationsTab {
        ECHO_FRAGMENT,
        EFFECTS_FRAGMENT,
        MOTION_FRAGMENT,
        PHOTO_MIRROR_FRAGMENT
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    // ---- Banner Ad container ----
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Set from the show_banner extra and false when it is absent; the ads setting must also be on
     * before a banner is requested.
     */
    private boolean showBanner;

    /**
     * Kept as fields so onActivityResult can reach the fragment of the current page; pager
     * positions 0 to 3 follow the addFragment order.
     */
    private EchoCreationsFragment echoFragment;
    private EffectsCreationsFragment crazyFragment;
    private MotionCreationsFragment motionFragment;
    private MirrorCreationsFragment mirrorFragment;

    /**
     * Tab shown first, read from the show_fragment extra; defaults to 0, the Echo tab.
     */
    private int initialTab = 0;

    /**
     * Finishes straight away, so the back icon skips the per-tab checks made in onBackPressed.
     */
    private void onBackIconClicked(View v){
        finish();
    }

    //------------- Removes deleted items from the fragment of the current tab -------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for request code 2342. Any other result passes through
        // untouched.
        if (resultCode == RESULT_OK && requestCode == 2342) {
            // A null intent and a missing deleted_list extra both end at the failure toast below.
            ArrayList deletedList = (data != null) ? data.getParcelableArrayListExtra("deleted_list") : null;
            if (deletedList != null) {
                // Case numbers match the addFragment order; each fragment receives the list
                // through its own delayed-removal method.
                switch (this.viewPager.getCurrentItem()) {
                    case 0:
                        echoFragment.removeMediaDelayed(deletedList);
                        break;
                    case 1:
                        crazyFragment.scheduleRemoval(deletedList);
                        break;
                    case 2:
                        motionFragment.removeMediaItemsDelayed(deletedList);
                        break;
                    case 3:
                        mirrorFragment.removeMediaDelayed(deletedList);
                        break;
                }
                // Returning here keeps the failure toast for the case where no list arrived.
                return;
            }
            Toast.makeText(this, "Failed to fetch deleted images.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // If onCreate has not set up the tabs, for example because it threw, back behaves as
            // usual.
            if (tabLayout == null || pagerAdapter == null) {
                super.onBackPressed();
                return;
            }
            // Each position is cast to the fragment type added there; a position outside 0 to 3
            // leaves allowsBack false, so the press is swallowed.
            int selectedTabPosition = this.tabLayout.getSelectedTabPosition();
            boolean allowsBack = false;
            if (selectedTabPosition == 0) {
                EchoCreationsFragment echoTab = (EchoCreationsFragment) this.pagerAdapter.getItem(selectedTabPosition);
                allowsBack = echoTab.onBackPressed();
            } else if (selectedTabPosition == 1) {
                EffectsCreationsFragment effectsTab = (EffectsCreationsFragment) this.pagerAdapter.getItem(selectedTabPosition);
                allowsBack = effectsTab.handleBackPress();
            } else if (selectedTabPosition == 2) {
                MotionCreationsFragment motionTab = (MotionCreationsFragment) this.pagerAdapter.getItem(selectedTabPosition);
                allowsBack = motionTab.exitSelectionMode();
            } else if (selectedTabPosition == 3) {
                MirrorCreationsFragment mirrorTab = (MirrorCreationsFragment) this.pagerAdapter.getItem(selectedTabPosition);
                allowsBack = mirrorTab.onBackPressed();
            }
            // The activity only goes back when the current fragment allows it
            if (allowsBack) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any failure, such as a bad cast, is only logged, and the activity then does not go
            // back.
            e.printStackTrace();
        }
    }


    //=============================================================
    // Life Cycle Methods
    //=============================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and the no-title feature come before setContentView, because window
        // features must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeatureCompat(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_creations);

        try {

            // Init Banner Ad
            adContainer = findViewById(R.id.ad_view_container);

            // Without extras the defaults stay: tab 0 and no banner.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                initialTab = extras.getInt("show_fragment", 0);
                showBanner = extras.getBoolean("show_banner",false);
            }

            findViewById(R.id.creationsBackPress).setOnClickListener(v -> {
                onBackIconClicked(v);
            });

            viewPager = findViewById(R.id.creations_viewpager);
            tabLayout = findViewById(R.id.tabLayout_creations);

            pagerAdapter = new TabPagerAdapter(getFragmentManagerCompat());

            echoFragment = EchoCreationsFragment.newInstance();
            crazyFragment = EffectsCreationsFragment.newInstance();
            motionFragment = MotionCreationsFragment.newInstance();
            mirrorFragment = MirrorCreationsFragment.newInstance();


            pagerAdapter.addFragment(echoFragment, "Echo");
            pagerAdapter.addFragment(crazyFragment, "Crazy");
            pagerAdapter.addFragment(motionFragment, "Motion");
            pagerAdapter.addFragment(mirrorFragment, "Mirror");

            // setup pager
            viewPager.setAdapter(pagerAdapter);
            // Keeps two pages on each side of the current one alive; on tab 0, for instance, tabs
            // 1 and 2 stay created while tab 3 may be dropped.
            viewPager.setOffscreenPageLimit(2);

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.l));

            // setupWithViewPager builds the tabs from the adapter, so it has to follow setAdapter
            // and the four addFragment calls.
            tabLayout.setupWithViewPager(viewPager);

            viewPager.setCurrentItem(initialTab);

            // A banner is attempted only when the caller asked for one and ads are enabled in the
            // settings; otherwise the container is hidden.
            if (showBanner && CrazyMagicApplication.getInstance().getSettings().isAdsEnabled()){
                // Posting waits until the container is attached and laid out, so its layout params
                // exist for the height change below.
                adContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no connection or no known banner size, the container is hidden
                        // instead.
                        if (NetworkUtils.isConnected(getApplicationContext()) && CrazyMagicApplication.getInstance().getAdManager().getBannerAdSize() != null) {

                            ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                            // Gives the container the banner's height before any ad arrives, so
                            // the layout does not shift when the ad view is added.
                            params.height = CrazyMagicApplication.getInstance().getAdManager().getBannerAdSize().getHeightInPixels(getApplicationContext());
                            adContainer.setLayoutParams(params);
                            adContainer.setBackgroundColor(getResources().getColor(R.color.banner_ad_bg_creation));

                            adView = new AdView(getApplicationContext());
                            adView.setAdUnitId(getString(R.string.banner_id));

                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.setAdSize(CrazyMagicApplication.getInstance().getAdManager().getBannerAdSize());
                            adView.loadAd(adRequest);
                            // The ad view is attached to the container only once an ad has loaded.
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    // Safety check before adding view
                                    if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                        // Clears any earlier child so only one ad view sits in the
                                        // container.
                                        adContainer.removeAllViews();
                                        // The view is added hidden and becomes visible as the
                                        // slide-in animation starts.
                                        adView.setVisibility(View.GONE);
                                        adContainer.addView(adView);

                                        Animation slideIn = AnimationUtils.loadAnimation(
                                                getBaseContext(), R.anim.slide_bottom_in);
                                        slideIn.setStartOffset(0);
                                        adView.startAnimation(slideIn);
                                        adView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }else {
                adContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Both checks are needed because onCreate may have stopped early or never built a
            // banner.
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            if (adView != null) {
                adView.destroy();
                // Clearing the field makes a repeated teardown skip destroy.
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
