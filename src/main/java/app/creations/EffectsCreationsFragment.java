/*
 * Shows the app's saved effect images from the shared image store in a two-column grid and lets
 * the user select and delete them. An AsyncTask queries MediaStore off the main thread into
 * mediaList, then, on the main thread, builds a CreationsAdapter over that same list. Later
 * deletions remove entries from mediaList and notify the adapter by position. The adapter drives
 * selection mode through onSelectionChanged, which toggles the delete button, and the selected
 * items survive recreation through the saved state bundle. Deleting goes through a confirmation
 * dialog; when MediaSaver returns an IntentSender, the user's consent is requested and the list is
 * updated in onActivityResult.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CreationsAdapter;
import app.stickers.MediaSaver;
import app.stickers.SdkVersions;

import com.velradex.crazy.magic.photo.editor.MediaScanner;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.CreationsActivity;
import com.velradex.crazy.magic.photo.editor.media.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Acts as the adapter's SelectionListener, so the adapter created in onPostExecute calls back into
 * onSelectionChanged whenever selection mode starts or ends.
 */
public class EffectsCreationsFragment extends Fragment implements CreationsAdapter.SelectionListener {

    private RecyclerView recyclerView;
    private CreationsAdapter adapter;
    private View noImagesView;
    private ImageButton deleteButton;
    /**
     * Backing list shared with the adapter. loadEffectMedia fills it on a worker thread, and after
     * that only the main-thread delete paths change it, each removal followed by adapter
     * notifications so positions stay in step.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();
    /**
     * Confirmation dialog built once per view in setupDeleteDialog and dismissed in onDestroyView
     * so it does not stay on screen after the view is gone.
     */
    private Dialog deleteDialog;
    /**
     * Selection restored from the saved state and read once in onPostExecute to re-enter selection
     * mode; the delete methods use same-named locals taken from the adapter, not this field.
     */
    private ArrayList<Media> selectedMedia;

    public EffectsCreationsFragment() {
        // Required empty public constructor
    }

    public static EffectsCreationsFragment newInstance() {
        EffectsCreationsFragment fragment = new EffectsCreationsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.effects_creationsfragment, container, false);
        try {
            noImagesView = view.findViewById(R.id.no_images);
            deleteButton = view.findViewById(R.id.deleteImages);
            // The delete button stays hidden until the adapter reports selection mode.
            deleteButton.setVisibility(View.GONE);

            recyclerView = view.findViewById(R.id.effects_creations_recycler);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

            // The load starts before the saved selection is read below, yet onPostExecute is
            // delivered on the main thread only after onCreateView returns, so selectedMedia is
            // already set when it runs.
            new LoadMediaTask().execute();

            // Must come after deleteButton is found above, because setupDeleteDialog attaches the
            // button's click listener.
            setupDeleteDialog();

            if (savedInstanceState != null) {
                // The key must match the one written in onSaveInstanceState.
                selectedMedia = savedInstanceState.getParcelableArrayList("SelectedEffectsPositions");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {

        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadMediaTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Returns the size of mediaList after the query.
            return loadEffectMedia();
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            try {
                // A count of zero, including a failed query that left the list empty, shows the
                // empty view and leaves adapter null.
                if (count > 0) {
                    noImagesView.setVisibility(View.GONE);
                    // The adapter is given mediaList itself, so later removals from mediaList must
                    // be followed by notify calls.
                    adapter =
                            new CreationsAdapter(getActivity(), mediaList, EffectsCreationsFragment.this, CreationsActivity.CreationsTab.EFFECTS_FRAGMENT);
                    recyclerView.setAdapter(adapter);
                    // Re-applies a selection saved before recreation and shows the delete button
                    // to match.
                    if (selectedMedia != null && selectedMedia.size() > 0) {
                        adapter.setSelectedItems(selectedMedia);
                        adapter.setSelectionMode(true);
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    noImagesView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // With no adapter, nothing is written, so the restored selection is null and no
            // selection mode is re-entered.
            if (adapter != null) {
                outState.putParcelableArrayList("SelectedEffectsPositions",
                        adapter.getSelectedItems());
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Hides the delete button and returns what the adapter's exitSelectionMode reports; any
     * exception, such as when no adapter was created because there were no images, is caught and
     * true is returned.
     */
    public boolean handleBackPress() {
        try {
            if (deleteButton.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
            }
            return adapter.exitSelectionMode();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return true;
    }

    private void setupDeleteDialog() {
        try {
            deleteDialog = new Dialog(requireContext());
            // Full screen, no title and a transparent window background, so only the dialog
            // layout's own content is visible.
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(deleteDialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.setContentView(R.layout.delete_conformation_dialog);

            deleteDialog.findViewById(R.id.delete_yes_button).setOnClickListener(this::confirmDelete);

            deleteDialog.findViewById(R.id.delete_no_button).setOnClickListener(this::cancelDelete);

            deleteButton.setOnClickListener(this::showDeleteDialog);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Branches on the adapter's selection count: one item, several items on R and later, or
     * several before R; an empty selection does nothing and the dialog stays open.
     */
    private void confirmDelete(View view) {
        try {
            int index;
            ArrayList<Media> selectedMedia = adapter.getSelectedItems();
            if (selectedMedia.size() == 1) {
                IntentSender intentSender =
                        MediaSaver.deleteMedia(recyclerView.getContext().getApplicationContext(),
                                selectedMedia.get(0));
                // A null sender is treated as a finished delete, so the item is removed at once;
                // otherwise the consent prompt is launched and onActivityResult handles it under
                // 10268.
                if (intentSender == null) {
                    index = mediaList.indexOf(selectedMedia.get(0));
                    mediaList.remove(index);
                    adapter.notifyItemRemoved(index);
                    // Rebinds the shifted rows; for example, removing index 1 from six items
                    // leaves five, so rows 1 to 5 are marked changed.
                    adapter.notifyItemRangeChanged(index, mediaList.size());
                    selectedMedia.clear();

                    Toast.makeText(getActivity(), "Files deleted successfully.",
                            Toast.LENGTH_SHORT).show();
                    adapter.setSelectionMode(false);
                    deleteButton.setVisibility(View.GONE);
                    if (mediaList.size() == 0) {
                        noImagesView.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        startIntentSenderForResult(intentSender, 10268, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }

                // Dismissed whether the item was removed here or a consent prompt was started.
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            } else if (selectedMedia.size() > 1) {

                // On R and later one batch request covers every selected item; the list is updated
                // only on RESULT_OK under 10290.
                if (SdkVersions.isAndroidROrLater()) {
                    IntentSender intentSender =
                            MediaSaver.deleteMediaBatch(recyclerView.getContext().getApplicationContext(),
                                    selectedMedia);
                    if (intentSender != null) {
                        try {
                            startIntentSenderForResult(intentSender, 10290, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    // Each item is deleted on its own; only items whose deleteMedia call returns
                    // null leave the list, and the media scanner is run on their URI string. The
                    // index is looked up fresh each time because earlier removals shift positions:
                    // items at 1 and 3 become 1 and then 2.
                    for (int i = 0; i < selectedMedia.size(); i++) {
                        index = mediaList.indexOf(selectedMedia.get(i));
                        if (MediaSaver.deleteMedia(recyclerView.getContext().getApplicationContext(),
                                selectedMedia.get(i)) == null) {
                            String path = mediaList.get(index).getUri();
                            mediaList.remove(index);
                            adapter.notifyItemRemoved(index);
                            adapter.notifyItemRangeChanged(index, mediaList.size());
                            new MediaScanner(recyclerView.getContext().getApplicationContext(), path);
                        }
                    }

                    // Clears the list returned by the adapter, then leaves selection mode.
                    selectedMedia.clear();

                    Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                    adapter.setSelectionMode(false);
                    deleteButton.setVisibility(View.GONE);
                    if (mediaList.size() == 0) {
                        noImagesView.setVisibility(View.VISIBLE);
                    }
                }

                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void cancelDelete(View view) {
        try {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void showDeleteDialog(View view) {
        try {
            if (deleteDialog != null && !deleteDialog.isShowing()) {
                deleteDialog.show();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Batch result: after the user allows the R-and-later request, every selected item is
            // removed from the list; a cancelled result matches neither branch and the selection
            // stays.
            if (requestCode == 10290 && resultCode == Activity.RESULT_OK) {
                String path;
                int index;
                ArrayList<Media> selectedMedia = adapter.getSelectedItems();
                for (int i = 0; i < selectedMedia.size(); i++) {
                    // Each item is found in mediaList by equals each time, since every removal
                    // shifts the later positions down by one.
                    index = mediaList.indexOf(selectedMedia.get(i));
                    path = mediaList.get(index).getUri();
                    mediaList.remove(index);
                    adapter.notifyItemRemoved(index);
                    adapter.notifyItemRangeChanged(index, mediaList.size());
                    new MediaScanner(recyclerView.getContext().getApplicationContext(), path);
                }

                selectedMedia.clear();

                Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                adapter.setSelectionMode(false);
                deleteButton.setVisibility(View.GONE);
                if (mediaList.size() == 0) {
                    noImagesView.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 10268 && resultCode == Activity.RESULT_OK) {
                int index;
                ArrayList<Media> selectedMedia = adapter.getSelectedItems();

                IntentSender intentSender =
                        MediaSaver.deleteMedia(recyclerView.getContext().getApplicationContext(),
                                selectedMedia.get(0));
                if (intentSender == null) {
                    index = mediaList.indexOf(selectedMedia.get(0));
                    mediaList.remove(index);
                    adapter.notifyItemRemoved(index);
                    adapter.notifyItemRangeChanged(index, mediaList.size());
                    selectedMedia.clear();

                    Toast.makeText(getActivity(), "Files deleted successfully.",
                            Toast.LENGTH_SHORT).show();
                    adapter.setSelectionMode(false);
                    deleteButton.setVisibility(View.GONE);

                    if (mediaList.size() == 0) {
                        noImagesView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onSelectionChanged(boolean isSelectionMode) {
        try {
            if (isSelectionMode) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncTask worker thread and returns the number of matching images. An exception
     * is printed, and the current size of mediaList is still returned.
     */
    private int loadEffectMedia() {
        try {
            Cursor cursor;
            String effectsSubDir1 = "CrazyMagicPhotoEditor";
            String effectsSubDir2 = "CrazyMagicPhotoEditor NL";

            String[] Projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};

            // Matches images in either of two bucket names; each "=?" is filled from SelectionArgs
            // in order.
            String Selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?" + " OR " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ";

            String[] SelectionArgs = {effectsSubDir2, effectsSubDir1};

            // Rows come back newest first by DATE_TAKEN.
            cursor = recyclerView.getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Projection, Selection, SelectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC"
            );

            if (cursor != null) {
                // The list is cleared only when a cursor was returned, so a null cursor keeps
                // whatever the list held.
                mediaList.clear();
                String fileName;
                Uri contentUri;
                long id;
                for (int counter = 0; counter < cursor.getCount(); counter++) {
                    cursor.moveToPosition(counter);
                    fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

                    // Keeps only display names starting with "effects_" and ending in .jpg, .jpeg
                    // or .png, compared case-sensitively: "effects_7.png" is kept, while
                    // "effects_7.webp" and "IMG_7.jpg" are skipped.
                    if (fileName != null && fileName.startsWith("effects_")) {
                        if (fileName.endsWith(".jpg")
                                || fileName.endsWith(".jpeg")
                                || fileName.endsWith(".png")) {
                            id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // The item URI is the images collection URI with the row's _ID
                            // appended, and it is stored as a string.
                            contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            Media media = new Media();
                            media.setUri(contentUri.toString());
                            media.setName(fileName);
                            media.setId(id);
                            mediaList.add(media);
                        }
                    }
                }
                cursor.close();
            }
            if (mediaList.size() > 0) {
                // On Q and later the newest-first order is reversed, so dates 3, 2, 1 become 1, 2,
                // 3 and the oldest image shows first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Collections.reverse(mediaList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList.size();
    }

    /**
     * Runs the removal 250 ms later on the main looper, where adapter notifications have to run,
     * whichever thread calls this.
     */
    public void scheduleRemoval(ArrayList<Media> itemsToRemove) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> removeMediaItems(itemsToRemove), 250);
    }

    /**
     * Removes the given items from the list and the grid only. It deletes no files and does not
     * change the selection mode or the delete button. A null or empty list does nothing, and the
     * empty view appears once the last item is gone.
     */
    private void removeMediaItems(ArrayList<Media> itemsToRemove) {
        try {
            if (itemsToRemove != null && itemsToRemove.size() > 0) {
                int index;
                for (int i = 0; i < itemsToRemove.size(); i++) {
                    index = mediaList.indexOf(itemsToRemove.get(i));
                    mediaList.remove(index);
                    adapter.notifyItemRemoved(index);
                    adapter.notifyItemRangeChanged(index, mediaList.size());
                }
                if (mediaList.size() == 0) {
                    noImagesView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
