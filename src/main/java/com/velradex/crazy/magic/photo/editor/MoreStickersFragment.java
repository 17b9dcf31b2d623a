/*
 * Shows a two-column grid of stickers and passes a tapped sticker to the host activity, which must
 * implement ItemSelectListener. If billing does not report ads as disabled, a tap opens a watch
 * dialog instead. Its watch button waits 250 ms, registers a DownloadAdCallback and then shows a
 * rewarded ad, or starts loading one behind a load dialog. The callback reads selectedIndex,
 * stickers, adRewarded, loadDialog and listener from this fragment to finish the selection when
 * the ad closes. The dialogs and the adapter are built in onCreateView, so the dialog methods
 * depend on that having run first.
 */
package com.velradex.crazy.magic.photo.editor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapters.PhotoItem;
import ui.ProgressTinter;
import network.NetworkUtils;

public class MoreStickersFragment extends Fragment {
    /**
     * Set from the host context in onAttach, and also called by DownloadAdCallback after a
     * rewarded ad.
     */
    ItemSelectListener listener;
    /**
     * Position of the last tapped item. It is written before any dialog opens and is read later by
     * DownloadAdCallback when the ad closes.
     */
    int selectedIndex;
    private Dialog watchDialog;
    /**
     * Package-private so that DownloadAdCallback can check whether it is still showing and dismiss
     * it.
     */
    Dialog loadDialog;

    /**
     * The adapter reads this list directly, so changes to it appear in the grid only after
     * refreshList.
     */
    final ArrayList<PhotoItem> stickers;
    private StickerAdapter adapter;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private Context context;
    /**
     * Reset to false before each ad attempt and set to true by DownloadAdCallback.onRewarded.
     */
    boolean adRewarded;

    public MoreStickersFragment() {
        // Starts with an empty list, so the grid shows nothing until items are added to it.
        this(new ArrayList<>());
    }

    public MoreStickersFragment(ArrayList<PhotoItem> stickers){
        this.stickers = stickers;
    }

    /**
     * Takes a View only to match View.OnClickListener, so it can serve as the close button's
     * method reference.
     */
    private void dismissLoadDialog(View view) {
        try {
            if(loadDialog!=null&&loadDialog.isShowing())
                loadDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAdAndDownload() {
        try {
            // Cleared first so that a reward from an earlier ad does not carry over into this
            // selection.
            adRewarded = false;
            if (watchDialog != null && watchDialog.isShowing())
                watchDialog.dismiss();

            CrazyMagicApplication.getInstance().getAdsManager().setAdsCallback(new DownloadAdCallback(this));
            if (CrazyMagicApplication.getInstance().getAdsManager().isRewardedAdLoaded())
                CrazyMagicApplication.getInstance().getAdsManager().showRewardedAd();
            else {
                // Start loading the ad if it is not already loading, and show the wait dialog meanwhile
                if (!CrazyMagicApplication.getInstance().getAdsManager().isRewardedAdLoading()) {
                    CrazyMagicApplication.getInstance().getAdsManager().loadRewardedAd();
                }
                // DownloadAdCallback.onAdLoaded shows the ad only while this dialog is showing, so
                // closing the dialog drops this attempt even if the ad finishes loading.
                showLoadDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void delayedShowAd(View view) {
        // Runs on the main thread 250 ms after the watch button is tapped.
        new Handler(Looper.getMainLooper()).postDelayed(this::showAdAndDownload, 250);
    }

    private void dismissWatchDialog(View view) {
        try {
            if (watchDialog != null && watchDialog.isShowing())
                watchDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadDialog() {
        try {
            DisplayMetrics display = getResources().getDisplayMetrics();
            int screenWidth = display.widthPixels;
            // Window setup runs only when the dialog has a window. On Android R and later it hides
            // the status bar on the activity's window, and on earlier versions it sets the
            // fullscreen flag on the dialog's own window.
            if (loadDialog.getWindow() != null) {
                loadDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController windowInsetsController = requireActivity().getWindow().getInsetsController();
                    if (windowInsetsController != null)
                        windowInsetsController.hide(WindowInsets.Type.statusBars());
                } else
                    loadDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            }

            // The layout is inflated again on every call, replacing the dialog's previous content
            // and click listeners.
            View loadDialogView = LayoutInflater.from(context).inflate(R.layout.load_video, null, false);
            loadDialog.setContentView(loadDialogView);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(loadDialog.getWindow().getAttributes());
            // The width is 90% of the screen, for example 972 px on a display 1080 px wide. The
            // height keeps the value copied from the window's current attributes.
            layoutParams.width = (int) (screenWidth * 0.9f);
            layoutParams.gravity = Gravity.CENTER;
            loadDialog.getWindow().setAttributes(layoutParams);

            FrameLayout closeDialogFrameLayout = loadDialogView.findViewById(R.id.close_dialog_frame_layout);
            ProgressBar progressBar = loadDialogView.findViewById(R.id.loading_progress_bar);
            Drawable drawable = progressBar.getIndeterminateDrawable();
            ProgressTinter.tint(drawable, getResources().getColor(R.color.blue));

            closeDialogFrameLayout.setOnClickListener(this::dismissLoadDialog);
            // The check means a repeated call while the dialog is up only rebuilds its content and
            // does not show it twice.
            if (loadDialog != null && !loadDialog.isShowing())
                loadDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    private void showWatchDialog() {
        try {
            if (watchDialog.getWindow() != null) {
                watchDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                watchDialog.getWindow().setGravity(Gravity.CENTER);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController windowInsetsController = requireActivity().getWindow().getInsetsController();
                    if (windowInsetsController != null)
                        windowInsetsController.hide(WindowInsets.Type.statusBars());
                } else
                    watchDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            View watchDialogView = LayoutInflater.from(context).inflate(R.layout.watch_video_download_dialog, null, false);
            watchDialog.setContentView(watchDialogView);
            RelativeLayout closeDialogFrameLayout = watchDialogView.findViewById(R.id.close_dialog_frame_layout);
            RelativeLayout watchFrameLayout = watchDialogView.findViewById(R.id.watch_frame_layout);

            // The watch button leads into the ad flow. The close button only dismisses, which
            // leaves selectedIndex set without anything being selected.
            watchFrameLayout.setOnClickListener(this::delayedShowAd);
            closeDialogFrameLayout.setOnClickListener(this::dismissWatchDialog);

            if (watchDialog != null && !watchDialog.isShowing())
                watchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before onCreateView has created the adapter. After that it rebinds every cell
     * from stickers.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(int position, PhotoItem fontList, String color);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Because of this cast, a host that does not implement ItemSelectListener fails with
        // ClassCastException as soon as the fragment attaches.
        listener = (MoreStickersFragment.ItemSelectListener) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.download_layout, container, false);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;

        // Each cell is a square half the screen wide, which fits the two grid columns; for
        // example, 1080 px gives 540 x 540 px.
        int itemWidth = widthPixels / 2;
        int itemHeight = itemWidth;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth , itemHeight );

        // Both dialogs are created once per view and reused. The back key can cancel them, but
        // taps outside cannot.
        watchDialog = new Dialog(context, R.style.DialogSlideAnimationTopDown);
        watchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        watchDialog.setCancelable(true);
        watchDialog.setCanceledOnTouchOutside(false);

        loadDialog = new Dialog(context, R.style.DialogSlideAnimationTopDown);
        loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadDialog.setCancelable(true);
        loadDialog.setCanceledOnTouchOutside(false);

        adapter = new StickerAdapter();
        RecyclerView gridview = view.findViewById(R.id.gridview);

        gridview.setHasFixedSize(true);
        gridview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        gridview.setAdapter(adapter);

        return view;
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        /**
         * Holds the thumbnail, the title, and the container that gets the click listener and the
         * shared cell size.
         */
        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView title;
            RelativeLayout container;

            StickerViewHolder(View main) {
                super(main);


                thumbnail = main.findViewById(R.id.creation_imageView);
                title = main.findViewById(R.id.cat_title);
                container = main.findViewById(R.id.rl_griditem_creation);


            }
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View main = getLayoutInflater()
                    .inflate(R.layout.more_stickers_adapter, parent, false);

            return new StickerViewHolder(main);
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, @SuppressLint("RecyclerView") int position) {

            // Every cell shares the one LayoutParams instance built in onCreateView.
            holder.container.setLayoutParams(itemLayoutParams);
            holder.thumbnail.setImageBitmap(stickers.get(position).getBitmap());
            holder.title.setText(stickers.get(position).getTitle());
            // The click uses the position captured at bind time, and the lint warning about using
            // it later is suppressed.
            holder.container.setOnClickListener((view) -> onItemClick(position, view));
        }

        // Selects the item directly when no ad is required, otherwise offers a rewarded video first
        private void onItemClick(int position, View view) {
            // Stored first because the dialog and ad path read selectedIndex later, after this
            // method has returned.
            selectedIndex = position;
            // Until billing is ready, the ad path is taken as though ads were enabled.
            if (CrazyMagicApplication.getInstance().isBillingReady()) {
                if (!CrazyMagicApplication.getInstance().getBillingManager().isAdsEnabled()) {
                    PhotoItem photoItem = stickers.get(selectedIndex);
                    String s = photoItem.getPath();
                    listener.onItemSelected(selectedIndex, photoItem, s);
                } else {
                    // Without a connection, only a toast appears and no dialog opens.
                    if (NetworkUtils.isConnected(context)) {
                        showWatchDialog();
                    } else {
                        Toast.makeText(context.getApplicationContext(), "Internet not connected", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (NetworkUtils.isConnected(context)) {
                    showWatchDialog();
                } else {
                    Toast.makeText(context.getApplicationContext(), "Internet not connected", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

    }
}
