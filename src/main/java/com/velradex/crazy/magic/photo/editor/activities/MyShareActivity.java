/*
 * Shows a list of media in a looping pager and lets the user share the visible item, preview it
 * full screen, delete it or go home, with a native ad in a placeholder. Each tap posts a runnable
 * that stores an action code in pendingAction and calls performShare, which dispatches on that
 * code. Every lookup of the visible item subtracts one from the pager position and clamps at zero.
 * Deletion goes through MediaSaver, possibly after a system consent round trip finished in
 * onActivityResult, and removed items go back to the caller as the activity result.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.MediaHolder;
import com.velradex.crazy.magic.photo.editor.MediaScanner;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.customViewPager.LoopingViewPager;
import com.velradex.crazy.magic.photo.editor.customViewPager.PageIndicatorView;
import com.velradex.crazy.magic.photo.editor.media.Media;

import adapter.LoopingPagerAdapter;

import ads.NativeAdHolder;

import base.BaseActivity;

import dialog.ConfirmationDialog;

import com.bumptech.glide.Glide;

import app.creations.ImagePreviewDialog;

import app.stickers.MediaSaver;

import utils.NetworkUtils;

import java.util.ArrayList;

public class MyShareActivity extends BaseActivity {

    /**
     * Receives the ad layout, whether the ad came from the shared holder or was loaded by this
     * screen.
     */
    private FrameLayout adPlaceholder;
    private NativeAdView nativeAdView;
    /**
     * Taken from the shared NativeAdHolder; onDestroy only drops this reference and does not
     * destroy the ad.
     */
    private NativeAd nativeAd;
    private NativeAdHolder adManager;
    private LoopingViewPager viewPager;
    private PageIndicatorView pageIndicator;
    /**
     * Action code read by performShare: 1 to 4 are the per-app shares, 6 the system chooser, 7
     * home and 8 the delete dialog. The code stays set after the action runs.
     */
    private int pendingAction;
    /**
     * The intent path replaces this list with the extra's list, so it can be null until onCreate
     * checks it. The adapter is given it again after every removal.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();
    /**
     * Collects each removed item. finishWithDeleted returns it to the caller, so it must hold
     * every deletion made on this screen.
     */
    private final ArrayList<Media> deletedList = new ArrayList<>();
    /**
     * This is read from the launching intent, where it defaults to true, and is restored from the
     * saved state after a recreation.
     */
    private boolean fromCreations;
    /**
     * Item waiting to be deleted. It stays set across the consent round trip and is cleared only
     * after the item leaves mediaList.
     */
    private Media selectedMedia;
    /**
     * Back stack name of the preview fragment, which onBackPressed uses to pop back to it.
     */
    private String currentFragmentTag;
    private ShareAdapter adapter;
    /**
     * Ad loaded by this activity through the load callback. Unlike nativeAd, it is destroyed in
     * onDestroy.
     */
    private NativeAd popupNativeAd;

    /**
     * Each click handler runs its action 100 ms later through a Handler on the calling thread's
     * looper, which is the UI thread for view clicks.
     */
    private void onFacebookClicked(final View view) {
        new Handler().postDelayed(this::shareFacebook, 100);
    }

    private void onWhatsAppClicked(final View view) {
        new Handler().postDelayed(this::shareWhatsApp, 100);
    }

    private void onTwitterClicked(final View view) {
        new Handler().postDelayed(this::shareTwitter, 100);
    }

    private void onInstagramClicked(final View view) {
        new Handler().postDelayed(this::shareInstagram, 100);
    }

    private void onMoreClicked(final View view) {
        new Handler().postDelayed(this::shareMore, 100);
    }

    private void onHomeClicked(final View view) {
        new Handler().postDelayed(this::goHome, 100);
    }

    private void onDeleteClicked(final View view) {
        new Handler().postDelayed(this::showDeleteDialog, 100);
    }

    private void onPreviewClicked(final View view) {
        new Handler().postDelayed(this::openPreview, 100);
    }

    /**
     * Each of these setters stores its action code and dispatches right away through performShare.
     */
    private void shareFacebook() {
        pendingAction = 1;
        performShare();
    }

    private void shareWhatsApp() {
        pendingAction = 2;
        performShare();
    }

    private void shareTwitter() {
        pendingAction = 3;
        performShare();
    }

    private void shareInstagram() {
        pendingAction = 4;
        performShare();
    }

    private void shareMore() {
        pendingAction = 6;
        performShare();
    }

    private void goHome() {
        pendingAction = 7;
        performShare();
    }

    private void showDeleteDialog() {
        pendingAction = 8;
        performShare();
    }

    /**
     * Deletes the visible item. If MediaSaver needs user consent, the deletion is finished later
     * in onActivityResult.
     */
    private void deleteCurrentMedia() {
        try {
            // Pager position minus one gives the list index, for example pager item 3 is list
            // index 2; zero or below clamps to index 0.
            int currentPage = viewPager.getCurrentItem() - 1;
            if (currentPage < 0) {
                currentPage = 0;
            }

            selectedMedia = mediaList.get(currentPage);
            IntentSender intentSender = MediaSaver.deleteMedia(getApplicationContext(), selectedMedia);

            // A non-null sender means the user has to confirm the deletion first
            if (intentSender != null) {
                // Request code 10063 is what onActivityResult matches to retry the deletion once
                // the user agrees.
                startIntentSenderForResult(intentSender, 10063, null, 0,
                        0, 0, null);
            } else {
                try {
                    // The item is recorded before removal, so a later failure in this block still
                    // reports it to the caller.
                    deletedList.add(selectedMedia);
                    int index = mediaList.indexOf(selectedMedia);
                    String path = mediaList.get(index).getUri();
                    mediaList.remove(index);
                    new MediaScanner(getApplicationContext(), path);
                    selectedMedia = null;

                    // The index wraps to the first item when the removed one was last; for
                    // example, deleting index 2 of three items leaves size 2, so 2 >= 2 resets it
                    // to 0 and the pager moves to item 1.
                    if (currentPage >= mediaList.size()) {
                        currentPage = 0;
                    }

                    adapter.setItemList(mediaList);
                    // Adding one turns the list index back into a pager position.
                    viewPager.setCurrentItem(currentPage + 1);
                    pageIndicator.setCount(viewPager.getIndicatorCount());

                    // With nothing left, the screen finishes with the deleted list as its result;
                    // the success toast below still shows.
                    if (mediaList.size() == 0) {
                        finishWithDeleted();
                    }

                    Toast.makeText(getApplicationContext(), "Deleted successfully",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns RESULT_OK with the removed items under "deleted_list". Both the back key and an
     * emptied list end the screen this way.
     */
    private void finishWithDeleted() {
        try {
            Intent intent = new Intent();
            intent.putExtra("deleted_list", deletedList);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before deleting: confirm runs deleteCurrentMedia and cancel runs the no-op below.
     */
    private void showDeleteConfirm() {
        new ConfirmationDialog(this)
                .setTitleText(getString(R.string.my_info_text))
                .setContentText(getString(R.string.delete_text))
                .setConfirmText("Yes, Delete it !")
                .setCancelText("No, Cancel !")
                .setCancelClickListener(MyShareActivity::doNothing)
                .setConfirmClickListener(this::deleteCurrentMedia)
                .show();
    }

    /**
     * No-op given to the dialog as its cancel action.
     */
    private static void doNothing() {
        
    }

    /**
     * Opens the visible item in an ImagePreviewDialog that is added over the content view and
     * pushed on the back stack under its class name. The page index passed in is read back by
     * onBackPressed.
     */
    private void openPreview() {
        try {
            int currentItem = viewPager.getCurrentItem() - 1;
            if (currentItem < 0) {
                currentItem = 0;
            }
            String imagePath = null;
            // An empty list shows "items null" and a missing path shows "path null"; no fragment
            // is added in either case.
            if (mediaList.size() > 0) {
                try {
                    imagePath = mediaList.get(currentItem).getUri();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "path null", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (imagePath != null) {
                    FragmentManager fm = getSupportFragmentManager();

                    ImagePreviewDialog dialogFragment = ImagePreviewDialog.newInstance();
                    currentFragmentTag = dialogFragment.getClass().getName();
                    dialogFragment.setImageUri(imagePath);
                    dialogFragment.setCurrentPage(currentItem);
                    fm.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(android.R.id.content, dialogFragment).addToBackStack(currentFragmentTag).commit();
                } else {
                    Toast.makeText(getApplicationContext(), "path null", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "items null", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the consent result for request 10063 with RESULT_OK. Other results, including a
     * cancelled consent, leave the list and selectedMedia unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10063 && resultCode == RESULT_OK) {
            // Deletion is asked for again now that consent is given; a null sender means it is
            // done and the list update below runs.
            IntentSender intentSender = MediaSaver.deleteMedia(this, selectedMedia);
            if (intentSender == null) {
                try {
                    // The item to remove is taken again from the current pager position, using the
                    // same index and wrap steps as deleteCurrentMedia.
                    int currentPage = viewPager.getCurrentItem() - 1;
                    if (currentPage < 0) {
                        currentPage = 0;
                    }

                    selectedMedia = mediaList.get(currentPage);
                    deletedList.add(selectedMedia);
                    int index = mediaList.indexOf(selectedMedia);
                    String path = mediaList.get(index).getUri();
                    mediaList.remove(index);
                    new MediaScanner(getApplicationContext(), path);
                    selectedMedia = null;

                    if (currentPage >= mediaList.size()) {
                        currentPage = 0;
                    }

                    adapter.setItemList(mediaList);
                    viewPager.setCurrentItem(currentPage + 1);
                    pageIndicator.setCount(viewPager.getIndicatorCount());

                    if (mediaList.size() == 0) {
                        finishWithDeleted();
                    }

                    Toast.makeText(getApplicationContext(), "Deleted successfully",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Codes that no case covers do nothing.
     */
    private void performShare() {
        switch (pendingAction) {
            case 1 -> shareToFacebook();
            case 2 -> shareToWhatsApp();
            case 3 -> shareToTwitter();
            case 4 -> shareToInstagram();
            case 6 -> shareToMore();
            case 7 -> goToHome();
            case 8 -> showDeleteConfirm();
        }
    }

    /**
     * Shares only when the target package is installed; otherwise it shows a long toast. The
     * chooser is limited to that one package.
     */
    private void shareToFacebook() {
        try {
            String facebookPackage = "com.facebook.katana";
            if (isPackageInstalled(facebookPackage)) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, currentMediaUri());
                    share.setType("image/*");
                    share.setPackage(facebookPackage);
                    startActivity(Intent.createChooser(share, "Share Image"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Facebook is not installed", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the image straight to the one package, with read permission granted on the content
     * URI.
     */
    private void shareToWhatsApp() {
        String whatsAppPackage = "com.whatsapp";
        if (isPackageInstalled(whatsAppPackage)) {
            try {
                Uri imageUri = currentMediaUri();
                Intent iShare = new Intent();
                iShare.setAction(Intent.ACTION_SEND);
                iShare.setPackage(whatsAppPackage);
                iShare.putExtra(Intent.EXTRA_STREAM, imageUri);
                iShare.setType("image/*");
                iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(iShare);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "WhatsApp is not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends straight to the one package without a chooser; a missing package shows a toast
     * instead.
     */
    private void shareToTwitter() {
        String twitterPackage = "com.twitter.android";
        if (isPackageInstalled(twitterPackage)) {
            try {
                Intent twitterIntent = new Intent(Intent.ACTION_SEND);
                twitterIntent.putExtra(Intent.EXTRA_STREAM, currentMediaUri());
                twitterIntent.setType("image/*");
                twitterIntent.setPackage(twitterPackage);
                startActivity(twitterIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Twitter is not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as the direct share above: the package must be installed, and read permission is
     * granted on the URI.
     */
    private void shareToInstagram() {
        String instagramPackage = "com.instagram.android";
        if (isPackageInstalled(instagramPackage)) {
            try {
                Uri imageUri = currentMediaUri();
                Intent iShare = new Intent();
                iShare.setAction(Intent.ACTION_SEND);
                iShare.setPackage(instagramPackage);
                iShare.putExtra(Intent.EXTRA_STREAM, imageUri);
                iShare.setType("image/*");
                iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(iShare);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Instagram is not installed", Toast.LENGTH_LONG).show();
        }
    }

    private void shareToMore() {
        try {
            Uri imageUri = currentMediaUri();
            Intent iShare = new Intent();
            iShare.setAction(Intent.ACTION_SEND);
            iShare.putExtra(Intent.EXTRA_STREAM, imageUri);
            iShare.setType("image/*");
            iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(iShare, "Share using..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and removes the
     * activities above it. No result is set on this path, so deletedList is not handed back.
     */
    private void goToHome() {
        try {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws when the package is not found, and any exception counts as not
     * installed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Throws when mediaList is empty or the index is past its end; each caller catches this in its
     * own try block.
     */
    private Uri currentMediaUri() {
        // The looping pager keeps an extra page in front of the first item
        int currentItem = viewPager.getCurrentItem() - 1;
        currentItem = currentItem < 0 ? 0 : currentItem;
        return Uri.parse(mediaList.get(currentItem).getUri());
    }

    /**
     * With the preview open, the pager first moves to the preview's page, plus one for the pager
     * offset. Popping to the named entry with flags 0 keeps that entry, so super.onBackPressed
     * then removes the preview itself.
     */
    @Override
    public void onBackPressed() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                viewPager.setCurrentItem(ImagePreviewDialog.currentPage + 1);
                fm.popBackStack(currentFragmentTag, 0);
            } else if (deletedList.size() > 0) {
                finishWithDeleted();
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // The fullscreen flag is set before setContentView, so the layout is shown without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_share);
        int imagePosition;
        try {
            ImageView expandView = findViewById(R.id.expand_layout);
            viewPager = findViewById(R.id.viewpager);
            pageIndicator = findViewById(R.id.indicator);

            // On restore the media come from MediaHolder, not from the Bundle; only the position
            // and the creations flag are saved. The intent path replaces mediaList outright, so a
            // missing extra leaves it null.
            MediaHolder.init();
            if (b != null) {
                imagePosition = b.getInt("currentPosition");
                fromCreations = b.getBoolean("fromCreations", true);
                ArrayList<Media> l = MediaHolder.getInstance().getMediaList();
                if (l != null && l.size() > 0) {
                    mediaList.addAll(l);
                }
            } else {
                fromCreations = getIntent().getBooleanExtra("FROM_CREATIONS", true);
                imagePosition = getIntent().getIntExtra("imagePosition", 0);
                mediaList = getIntent().getParcelableArrayListExtra("media_list");
            }

            // A launch without the "media_list" extra has nothing to show, so the screen closes.
            if (mediaList == null) {
                finish();
                return;
            }
            // Storing the list in MediaHolder is what lets the restore branch above rebuild it
            // after recreation.
            MediaHolder.getInstance().setMediaList(mediaList);

            // The ad layout is inflated without a parent and joins the window only when
            // showNativeAd adds it to the placeholder.
            View nativeAdLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
            nativeAdView = nativeAdLayout.findViewById(R.id.ad);
            adPlaceholder = findViewById(R.id.popup_ad_placeholder);

            // A cached ad from the holder is shown first; otherwise one is loaded, but only while
            // the device is online.
            adManager = CrazyMagicApplication.getInstance().getAdManager().getNativeAdHolder();
            if (adManager != null) {
                nativeAd = adManager.getNativeAd();
            }

            if (nativeAd != null) {
                showNativeAd(nativeAdLayout, nativeAd, adPlaceholder, nativeAdView);
            } else if (NetworkUtils.isConnected(getApplicationContext())) {
                CrazyMagicApplication.getInstance().getAdManager().loadNativeAd(getString(R.string.share_native),
                        nativeAd -> onAdLoaded(nativeAdLayout, nativeAd));
            }

            CardView faceBookCard = findViewById(R.id.face_book_card);
            CardView whatsAppCard = findViewById(R.id.whats_app_card);
            CardView instagramCard = findViewById(R.id.instagram_card);
            CardView twitterCard = findViewById(R.id.twitter_card);
            CardView moreCard = findViewById(R.id.more_card);
            FrameLayout deleteFrameLayout = findViewById(R.id.delete_frame_layout);
            FrameLayout homeFrameLayout = findViewById(R.id.home_frame_layout);

            // Delete is offered only when fromCreations is true, and that is the default when the
            // extra is absent.
            if (!fromCreations) {
                deleteFrameLayout.setVisibility(View.GONE);
            }

            faceBookCard.setOnClickListener(this::onFacebookClicked);
            whatsAppCard.setOnClickListener(this::onWhatsAppClicked);
            twitterCard.setOnClickListener(this::onTwitterClicked);
            instagramCard.setOnClickListener(this::onInstagramClicked);
            moreCard.setOnClickListener(this::onMoreClicked);
            homeFrameLayout.setOnClickListener(this::onHomeClicked);
            deleteFrameLayout.setOnClickListener(this::onDeleteClicked);

            expandView.setOnClickListener(this::onPreviewClicked);

            adapter = new ShareAdapter(this, mediaList, true);
            viewPager.setAdapter(adapter);

            // Pager and indicator use different numbering; for example imagePosition 2 puts the
            // pager on item 3 and selects indicator dot 2.
            viewPager.setCurrentItem(imagePosition + 1);
            pageIndicator.setCount(viewPager.getIndicatorCount());
            pageIndicator.setSelection(imagePosition);

            // Forwards page changes and scroll progress from the pager to the dot indicator.
            viewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
                @Override
                public void onIndicatorPageChange(int position) {
                    pageIndicator.setSelection(position);
                }

                @Override
                public void onIndicatorProgress(int position, float offset) {
                    pageIndicator.setProgress(position, offset);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The holder's ad and the holder are only dereferenced. The ad this activity loaded
            // itself and the ad view are destroyed.
            if (adManager != null) {
                adManager = null;
            }
            if (nativeAd != null) {
                nativeAd = null;
            }
            if (popupNativeAd != null) {
                popupNativeAd.destroy();
                popupNativeAd = null;
            }
            if (nativeAdView != null) {
                nativeAdView.destroy();
                nativeAdView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the ad view from the ad, then replaces anything already in the placeholder with the
     * inflated layout.
     */
    private void showNativeAd(
            final View nativeAdLayout, NativeAd nativeAd, final FrameLayout container, NativeAdView nativeAdView
    ) {
        try {
            CrazyMagicApplication.getInstance().getAdManager().populateNativeAdView(nativeAd, nativeAdView);
            container.removeAllViews();
            container.addView(nativeAdLayout);
            container.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The load callback can arrive after the screen started finishing, being destroyed or changing
     * configuration. In that case the ad is destroyed instead of shown, and otherwise it is kept
     * so onDestroy can release it.
     */
    private void onAdLoaded(final View nativeAdLayout, NativeAd nativeAd) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            popupNativeAd = nativeAd;
            showNativeAd(nativeAdLayout, nativeAd, adPlaceholder, nativeAdView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the creations flag and the list index, meaning the pager item - 1 clamped to 0;
     * onCreate adds 1 back. The media list itself is not saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putBoolean("fromCreations", fromCreations);
            // onSaveInstanceState can run before onCreate finished setting up the pager; without a
            // pager only the flag is saved.
            if (viewPager != null) {
                int currentItem = viewPager.getCurrentItem() - 1;
                outState.putInt("currentPosition", currentItem < 0 ? 0 : currentItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager adapter that shows each item by loading its URI string with Glide into the page's
     * preview image.
     */
    public static class ShareAdapter extends LoopingPagerAdapter<Media> {

        public ShareAdapter(final Context context, ArrayList<Media> creations, boolean all) {
            super(context, creations, all);
        }

        @Override
        protected void bindView(View itemLayout, int position, int realPosition) {
            try {
                ImageView imageView = itemLayout.findViewById(R.id.preview_image);
                Glide.with(context).load(Uri.parse(itemList.get(position).getUri())).into(imageView);
                // The description counts from one, so position 2 reads "Saved image 3".
                imageView.setContentDescription("Saved image " + (position + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected View inflateView(int realPosition, ViewGroup container, int viewType) {
            // attachToRoot is false because the pager adapter adds the page to the container
            // itself.
            return LayoutInflater.from(context).inflate(R.layout.item_view_pager, container, false);
        }
    }
}
