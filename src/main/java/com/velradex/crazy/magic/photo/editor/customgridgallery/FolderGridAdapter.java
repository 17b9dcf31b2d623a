/*
 * Shows image folders in a RecyclerView grid, one cell per folder with the first image's
 * thumbnail, the folder name and its photo count. The constructor copies the given list and builds
 * one shared layout params object sized from the screen width, which each bind applies to the cell
 * root. A tap on a cell is delayed 100 ms on a Handler and then passed by position to the listener
 * set through setOnFolderClickListener, or shows a toast if none is set.
 */
package com.velradex.crazy.magic.photo.editor.customgridgallery;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;

import java.util.ArrayList;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class FolderGridAdapter extends RecyclerView.Adapter<FolderGridAdapter.FolderViewHolder> {

	private Context context;
	private OnFolderClickListener listener;
	/**
	 * Own list filled by addAll, so later changes to the caller's list do not change the grid.
	 */
	private ArrayList<ImageFolder> folders = new ArrayList<>();
	/**
	 * One instance shared by every cell; its width fills the parent and its height is half the
	 * screen width, with a 1 dp margin on each side.
	 */
	private FrameLayout.LayoutParams itemLayoutParams;
	private int itemHeight;

	public interface OnFolderClickListener {
		public void onFolderClick(int position);
	}

	class FolderViewHolder extends RecyclerView.ViewHolder {
		FrameLayout folderRoot;
		ImageView folderPhoto;
		ImageView spinnerImage;
		TextView folderImageCount;
		TextView folderName;

		FolderViewHolder(View itemView) {
			super(itemView);
			folderRoot = (FrameLayout) itemView.findViewById(R.id.folder_root_layout);
			folderPhoto = (ImageView) itemView.findViewById(R.id.imgGalleryFolderPhoto);
			spinnerImage = (ImageView) itemView.findViewById(R.id.spinner_image_view);
			folderImageCount = (TextView) itemView.findViewById(R.id.txtFolderImages);
			folderName = (TextView) itemView.findViewById(R.id.txtFolderName);
		}
	}

	public FolderGridAdapter(Context context, ArrayList<ImageFolder> imageFolders) {
		initialize(context, imageFolders);
	}

	/**
	 * Converts dp using densityDpi over the 160 dpi baseline; at 480 dpi, 1 dp gives 3 pixels,
	 * truncated to an int.
	 */
	private int dpToPixels(Context context, float dps) {
		return (int) (dps * (context.getResources().getDisplayMetrics().densityDpi / 160.0F));
	}

	private void initialize(Context context, ArrayList<ImageFolder> imageFolderList) {
		try {
			this.context = context;
			this.folders.addAll(imageFolderList);
			// Each cell is square-ish: half the screen width high
			this.itemHeight = context.getResources().getDisplayMetrics().widthPixels / 2;
			this.itemLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight);
			int margin = dpToPixels(context, 1);
			this.itemLayoutParams.setMargins(margin, margin, margin, margin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyListener(int position) {
		try {
			if (listener != null) {
				listener.onFolderClick(position);
			} else {
				Toast.makeText(context, "Listener null", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleItemClick(int position, View view) {
		try {
			// The Handler uses the looper of the calling thread, the main thread for a click, so
			// the listener runs there 100 ms after the tap.
			new Handler().postDelayed(() -> notifyListener(position), 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBindViewHolder(final FolderViewHolder holder, final int i) {
		try {
			holder.folderRoot.setLayoutParams(itemLayoutParams);

			// Loads the first image of the folder; a folder with no images makes get(0) throw,
			// which the catch prints, and the name and count are then left unset.
			Glide.with(context)
					.load(((ImageFolder.ImageItem) folders.get(i).getImages().get(0)).getPath())
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onResourceReady(GlideDrawable loadedImage, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							holder.spinnerImage.setVisibility(View.GONE);
							// Returning false lets Glide still put the image into the target; the
							// spinner is hidden on both success and failure.
							return false;
						}

						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							holder.spinnerImage.setVisibility(View.GONE);
							return false;
						}
					})
					.into(holder.folderPhoto);

			// The click passes the position captured at bind time.
			holder.folderRoot.setOnClickListener(v -> handleItemClick(i, v));

			holder.folderRoot.setContentDescription("Folder " + i);
			holder.folderName.setText(folders.get(i).getFolderName());
			holder.folderImageCount.setText(String.valueOf(folders.get(i).getImages().size()) + " PHOTOS");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_gallery_list, parent, false);
		return new FolderViewHolder(itemView);
	}

	public void setOnFolderClickListener(OnFolderClickListener folderClickListener) {
		this.listener = folderClickListener;
	}

	@Override
	public int getItemCount() {
		return folders.size();
	}
}
