/*
 * Lists the app's saved images whose names start with "motion_" in a two-column staggered grid and
 * lets the user delete a selection. onCreateView starts LoadMotionTask, which queries MediaStore
 * on a background thread into mediaList and measures each image into thumbnailSizes. Back on the
 * main thread, the task builds the CreationsAdapter over both lists. The two lists are read by
 * position and must keep the same length and order, so every removal takes the same index from
 * each. Deletion goes through a confirmation dialog and, where the system demands it, a consent
 * prompt whose result returns through onActivityResult with request code 10345 for one item or
 * 10546 for several.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapters.CreationsAdapter;
import com.velradex.crazy.magic.photo.editor.MediaScanner;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.CreationsActivity;
import com.velradex.crazy.magic.photo.editor.media.Media;

import app.stickers.MediaSaver;
import app.stickers.SdkVersions;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Receives selection-mode changes from the adapter and shows or hides the delete button in
 * response.
 */
public class MotionCreationsFragment extends Fragment implements CreationsAdapter.SelectionListener {
    private View emptyView;
    private ImageButton deleteButton;
    /**
     * Set in onAttach only when the host is an Activity; the background task uses its content
     * resolver to open each image.
     */
    private Context activity;
    private RecyclerView recyclerView;
    /**
     * Rows shown by the adapter; index i here pairs with index i in thumbnailSizes.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();
    /**
     * Selection read from the saved-state bundle, applied once the adapter has been built.
     */
    private ArrayList<Media> savedSelection;
    /**
     * Assigned in onPostExecute only when at least one image was found, so it stays null when the
     * gallery is empty.
     */
    private CreationsAdapter adapter;
    private ArrayList<Point> thumbnailSizes = new ArrayList<>();
    private Dialog deleteDialog;

    public static MotionCreationsFragment newInstance() {
        return new MotionCreationsFragment();
    }

    // Width of one grid column; height keeps the image's aspect ratio
    private Point computeThumbnailSize(int width, int height) {
        // On a screen 1080 px wide the column is 1080 / 2.18 ≈ 495.4 px; a 1000×1500 image then
        // gets 495 × 743 (495.4 × 1500 / 1000 = 743.1, truncated).
        float columnWidth = getResources().getDisplayMetrics().widthPixels / 2.18f;
        return new Point((int) columnWidth, (int) ((columnWidth * ((float) height)) / ((float) width)));
    }

    private void showDeleteDialog() {
        try {
            // Built once per view and wired to the yes, no and screen delete buttons, so it must
            // run after deleteButton has been found in onCreateView.
            this.deleteDialog = new Dialog(requireContext());
            this.deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A fullscreen, untitled window with a transparent background, so only the layout's
            // own content is drawn.
            Objects.requireNonNull(this.deleteDialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.deleteDialog.setContentView(R.layout.delete_conformation_dialog);
            this.deleteDialog.findViewById(R.id.delete_yes_button).setOnClickListener(view -> onDeleteConfirmed(view));
            this.deleteDialog.findViewById(R.id.delete_no_button).setOnClickListener(view -> onDeleteCancelled(view));
            this.deleteButton.setOnClickListener(view -> onDeleteButtonClicked(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on the selection size; with zero selected items neither branch runs and the dialog
     * stays open.
     */
    private void onDeleteConfirmed(View view) {
        try {
            ArrayList<Media> selectedItems = this.adapter.getSelectedItems();
            if (selectedItems.size() == 1) {
                // A null sender is taken to mean the file is already deleted, so the row is
                // removed at once; a non-null sender must be launched to get consent.
                IntentSender deleteMedia = MediaSaver.deleteMedia(this.recyclerView.getContext().getApplicationContext(), selectedItems.get(0));
                if (deleteMedia == null) {
                    int indexOf = this.mediaList.indexOf(selectedItems.get(0));
                    this.thumbnailSizes.remove(indexOf);
                    this.mediaList.remove(indexOf);
                    this.adapter.notifyItemRemoved(indexOf);
                    // Rebinds the rows from the removed position onward so their positions match
                    // the shortened list.
                    this.adapter.notifyItemRangeChanged(indexOf, this.mediaList.size());
                    selectedItems.clear();
                    Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                    this.adapter.setSelectionMode(false);
                    this.deleteButton.setVisibility(View.GONE);
                    if (this.mediaList.size() == 0) {
                        this.emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The system has to ask the user before the file can be deleted
                    try {
                        // The result returns to onActivityResult under request code 10345, where
                        // the delete is retried.
                        startIntentSenderForResult(deleteMedia, 10345, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog closes in both cases, before any consent prompt's result arrives.
                Dialog dialog = this.deleteDialog;
                if (dialog != null && dialog.isShowing()) {
                    this.deleteDialog.dismiss();
                }
            } else if (selectedItems.size() > 1) {
                // From Android R a batch delete needs the user's consent. A null sender launches
                // nothing and leaves the list unchanged.
                if (SdkVersions.isAndroidROrLater()) {
                    IntentSender deleteMediaBatch = MediaSaver.deleteMediaBatch(this.recyclerView.getContext().getApplicationContext(), selectedItems);
                    if (deleteMediaBatch != null) {
                        try {
                            startIntentSenderForResult(deleteMediaBatch, 10546, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    // Each index is looked up fresh because earlier removals shift later items
                    // down; an item whose delete returns a sender keeps its row.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        int indexOf = this.mediaList.indexOf(selectedItems.get(i));
                        if (MediaSaver.deleteMedia(this.recyclerView.getContext().getApplicationContext(), selectedItems.get(i)) == null) {
                            String uri = this.mediaList.get(indexOf).getUri();
                            this.thumbnailSizes.remove(indexOf);
                            this.mediaList.remove(indexOf);
                            this.adapter.notifyItemRemoved(indexOf);
                            this.adapter.notifyItemRangeChanged(indexOf, this.mediaList.size());
                            // A MediaScanner is created for the removed item's uri once its row is
                            // gone.
                            new MediaScanner(this.recyclerView.getContext().getApplicationContext(), uri);
                        }
                    }
                    selectedItems.clear();
                    Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                    this.adapter.setSelectionMode(false);
                    this.deleteButton.setVisibility(View.GONE);
                    if (this.mediaList.size() == 0) {
                        this.emptyView.setVisibility(View.VISIBLE);
                    }
                }
                Dialog dialog = this.deleteDialog;
                if (dialog != null && dialog.isShowing()) {
                    this.deleteDialog.dismiss();
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    private void onDeleteCancelled(View view) {
        try {
            Dialog dialog = this.deleteDialog;
            if (dialog != null && dialog.isShowing()) {
                this.deleteDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog only if it exists and is not already showing, so repeated taps don't call
     * show twice.
     */
    private void onDeleteButtonClicked(View view) {
        try {
            Dialog dialog = this.deleteDialog;
            if (dialog != null && !dialog.isShowing()) {
                this.deleteDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the given items from the grid by looking up each one's current index; an item missing
     * from mediaList gives index -1, the remove throws, and the catch ends the loop at that item.
     */
    private void removeMediaItems(ArrayList<Media> itemsToRemove) {
        try {
            if (itemsToRemove != null && itemsToRemove.size() > 0) {
                for (int i = 0; i < itemsToRemove.size(); i++) {
                    int indexOf = this.mediaList.indexOf(itemsToRemove.get(i));
                    this.thumbnailSizes.remove(indexOf);
                    this.mediaList.remove(indexOf);
                    this.adapter.notifyItemRemoved(indexOf);
                    this.adapter.notifyItemRangeChanged(indexOf, this.mediaList.size());
                }
                if (this.mediaList.size() == 0) {
                    this.emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread; clears and refills mediaList, then returns its new size. Only
     * rows in either of two fixed buckets are queried, newest first by date taken, and only names
     * starting with "motion_" and ending in .jpg, .jpeg or .png are kept.
     */
    private int loadMotionMedia() {
        String[] bucketNames = {"CrazyMagicPhotoEditor NL", "CrazyMagicPhotoEditor"};
        Cursor cursor = this.recyclerView.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name"}, "bucket_display_name=? OR bucket_display_name=? ", bucketNames, "datetaken DESC");
        // A null cursor skips the clear, leaving mediaList as it was.
        if (cursor != null) {
            this.mediaList.clear();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                if (displayName != null && displayName.startsWith("motion_") && (displayName.endsWith(".jpg") || displayName.endsWith(".jpeg") || displayName.endsWith(".png"))) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    // The content uri is built from the row id so the image can later be opened
                    // through the content resolver.
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    Media media = new Media();
                    media.setUri(contentUri.toString());
                    media.setName(displayName);
                    media.setId(id);
                    this.mediaList.add(media);
                }
            }
            cursor.close();
        }
        // On Android Q and later the list is reversed, so it runs oldest first there, while older
        // versions keep the newest-first query order.
        if (this.mediaList.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Collections.reverse(this.mediaList);
        }
        return this.mediaList.size();
    }

    /**
     * Loads off the main thread and builds the adapter back on it; as an inner class it reads and
     * writes the fragment's fields directly.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class LoadMotionTask extends AsyncTask<Void, Void, Integer> {
        private LoadMotionTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // thumbnailSizes is rebuilt only when images were found; with zero it keeps its
            // previous content and no adapter is made.
            int count = MotionCreationsFragment.this.loadMotionMedia();
            if (count > 0) {
                try {
                    MotionCreationsFragment.this.thumbnailSizes.clear();
                    for (Media media : MotionCreationsFragment.this.mediaList) {
                        // Sizes are added in mediaList order. A file that cannot be read gets a
                        // square cell, so both lists stay aligned.
                        try (ParcelFileDescriptor parcelFileDescriptor = MotionCreationsFragment.this.activity.getContentResolver().openFileDescriptor(Uri.parse(media.getUri()), "r")) {
                            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // inJustDecodeBounds fills outWidth and outHeight without decoding
                            // pixels, which keeps measuring every file cheap.
                            BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(), options);
                            MotionCreationsFragment.this.thumbnailSizes.add(MotionCreationsFragment.this.computeThumbnailSize(options.outWidth, options.outHeight));
                        } catch (Exception e) {
                            e.printStackTrace();
                            MotionCreationsFragment.this.thumbnailSizes.add(MotionCreationsFragment.this.computeThumbnailSize(1, 1));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            try {
                if (count > 0) {
                    // The fragment keeps changing these same list objects on deletion and then
                    // notifies the adapter.
                    MotionCreationsFragment.this.adapter = new CreationsAdapter(MotionCreationsFragment.this.getActivity(), MotionCreationsFragment.this.mediaList, MotionCreationsFragment.this, MotionCreationsFragment.this.thumbnailSizes, CreationsActivity.CreationsTab.MOTION_FRAGMENT);
                    MotionCreationsFragment.this.recyclerView.setAdapter(MotionCreationsFragment.this.adapter);
                    // savedSelection is set in onCreateView after the task starts, but this method
                    // runs on the main thread only after onCreateView returns, so the restored
                    // selection is in place here.
                    if (MotionCreationsFragment.this.savedSelection != null && MotionCreationsFragment.this.savedSelection.size() > 0) {
                        MotionCreationsFragment.this.adapter.setSelectedItems(MotionCreationsFragment.this.savedSelection);
                        MotionCreationsFragment.this.adapter.setSelectionMode(true);
                        MotionCreationsFragment.this.deleteButton.setVisibility(View.VISIBLE);
                    }
                    MotionCreationsFragment.this.emptyView.setVisibility(View.GONE);
                    return;
                }
                // No images were found, so the empty view is shown instead of a grid.
                MotionCreationsFragment.this.emptyView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the adapter's selected Media under the key read back in onCreateView; nothing is saved
     * if no adapter was built.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            if (this.adapter != null) {
                bundle.putParcelableArrayList("SelectedMotionPositions", this.adapter.getSelectedItems());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the delete button and passes on the adapter's result; if anything throws, such as when
     * no adapter exists, it returns true.
     */
    public boolean exitSelectionMode() {
        try {
            if (this.deleteButton.getVisibility() == View.VISIBLE) {
                this.deleteButton.setVisibility(View.GONE);
            }
            return this.adapter.exitSelectionMode();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public void removeMediaItemsDelayed(ArrayList<Media> itemsToRemove) {
        // The no-argument Handler binds to the calling thread's looper, so the caller must be on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(() -> removeMediaItems(itemsToRemove), 250);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Deletion is attempted again after consent, and the row is removed only
        // if it now succeeds.
        if (requestCode == 10345 && resultCode == Activity.RESULT_OK) {
            try {
                ArrayList<Media> selectedItems = this.adapter.getSelectedItems();
                // Only the first selected item is retried, matching the single-item branch that
                // launched this request.
                if (MediaSaver.deleteMedia(this.recyclerView.getContext().getApplicationContext(), selectedItems.get(0)) == null) {
                    int indexOf = this.mediaList.indexOf(selectedItems.get(0));
                    this.thumbnailSizes.remove(indexOf);
                    this.mediaList.remove(indexOf);
                    this.adapter.notifyItemRemoved(indexOf);
                    this.adapter.notifyItemRangeChanged(indexOf, this.mediaList.size());
                    selectedItems.clear();
                    Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                    this.adapter.setSelectionMode(false);
                    this.deleteButton.setVisibility(View.GONE);
                    if (this.mediaList.size() == 0) {
                        this.emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 10546 && resultCode == Activity.RESULT_OK) {
            try {
                ArrayList<Media> selectedItems = this.adapter.getSelectedItems();
                // Unlike the single case, rows are removed without calling MediaSaver again; the
                // consented batch request is taken as having done the deletion.
                for (int i = 0; i < selectedItems.size(); i++) {
                    int indexOf = this.mediaList.indexOf(selectedItems.get(i));
                    String uri = this.mediaList.get(indexOf).getUri();
                    this.thumbnailSizes.remove(indexOf);
                    this.mediaList.remove(indexOf);
                    this.adapter.notifyItemRemoved(indexOf);
                    this.adapter.notifyItemRangeChanged(indexOf, this.mediaList.size());
                    new MediaScanner(this.recyclerView.getContext().getApplicationContext(), uri);
                }
                selectedItems.clear();
                Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                this.adapter.setSelectionMode(false);
                this.deleteButton.setVisibility(View.GONE);
                if (this.mediaList.size() == 0) {
                    this.emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onSelectionChanged(boolean isSelectionMode) {
        try {
            if (isSelectionMode) {
                this.deleteButton.setVisibility(View.VISIBLE);
            } else {
                this.deleteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.effects_creationsfragment, container, false);
        try {
            this.emptyView = rootView.findViewById(R.id.no_images);
            this.deleteButton = rootView.findViewById(R.id.deleteImages);
            this.deleteButton.setVisibility(View.GONE);
            this.recyclerView = rootView.findViewById(R.id.effects_creations_recycler);
            // Two vertical columns; computeThumbnailSize makes each cell a little under half the
            // screen width.
            this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // Change animations are turned off so the notifyItemRangeChanged calls after a
            // deletion rebind rows without a crossfade.
            if (this.recyclerView.getItemAnimator() != null) {
                ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            new LoadMotionTask().execute();
            // Called after deleteButton is found, because it attaches that button's click
            // listener.
            showDeleteDialog();
            if (savedInstanceState != null) {
                this.savedSelection = savedInstanceState.getParcelableArrayList("SelectedMotionPositions");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Closing the dialog along with the view keeps its window from outliving the fragment's
        // view.
        if (this.deleteDialog != null && this.deleteDialog.isShowing()) {
            this.deleteDialog.dismiss();
        }
        super.onDestroyView();
    }
}
