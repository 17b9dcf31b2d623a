/*
 * Shows this app's saved mirror images from the MediaStore in a two-column grid and lets the user
 * select and delete them. An AsyncTask fills mediaList through loadMirrorMedia off the main
 * thread, then builds a CreationsAdapter on that list and reapplies any selection saved in the
 * bundle. The adapter reports selection mode through onSelectionChanged, which shows or hides the
 * delete button. That button opens a confirmation dialog whose yes button deletes through
 * MediaSaver. Deletions that need the user's consent finish in onActivityResult, under request
 * code 10268 for one item or 10290 for a batch.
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

public class MirrorCreationsFragment extends Fragment implements CreationsAdapter.SelectionListener {

    /**
     * Shown only while the adapter is in selection mode; hidden again after each completed
     * deletion and on back press.
     */
    private ImageButton deleteButton;
    private Dialog deleteDialog;
    /**
     * Backing list handed to the adapter; an index in it must match the adapter position used in
     * the notify calls.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();
    /**
     * Selection read from the saved bundle in onCreateView and applied once the images have
     * loaded.
     */
    private ArrayList<Media> savedSelection;
    private RecyclerView recyclerView;
    private View emptyView;
    private CreationsAdapter adapter;

    public static MirrorCreationsFragment newInstance() {
        MirrorCreationsFragment fragment = new MirrorCreationsFragment();
        return fragment;
    }

    /**
     * Must run after deleteButton is looked up, which onCreateView does first. Any failure here is
     * printed and leaves the dialog or button unwired.
     */
    private void setupDeleteDialog() {
        try {
            deleteDialog = new Dialog(requireContext());
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(deleteDialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.setContentView(R.layout.delete_conformation_dialog);
            deleteDialog.findViewById(R.id.delete_yes_button).setOnClickListener(view -> onDeleteConfirmed(view));
            deleteDialog.findViewById(R.id.delete_no_button).setOnClickListener(view -> onDeleteCancelled(view));
            deleteButton.setOnClickListener(view -> showDeleteDialog(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteConfirmed(View view) {
        try {
            ArrayList<Media> selectedList = adapter.getSelectedItems();
            // With nothing selected, neither branch runs and the dialog stays open.
            if (selectedList.size() == 1) {
                IntentSender intent = MediaSaver.deleteMedia(recyclerView.getContext().getApplicationContext(), selectedList.get(0));
                // A null IntentSender is treated as a finished deletion, so the item is removed
                // from the list and selection mode ends at once.
                if (intent == null) {
                    int pos = mediaList.indexOf(selectedList.get(0));
                    mediaList.remove(pos);
                    adapter.notifyItemRemoved(pos);
                    // Rebinds the items from pos onward so their bound positions move down by one.
                    adapter.notifyItemRangeChanged(pos, mediaList.size());
                    selectedList.clear();
                    Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                    adapter.setSelectionMode(false);
                    deleteButton.setVisibility(View.GONE);
                    if (mediaList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The system has to confirm the deletion; the result arrives in onActivityResult
                    try {
                        // Request code 10268 is matched in onActivityResult, which repeats the
                        // delete after the user agrees.
                        startIntentSenderForResult(intent, 10268, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException ex) {
                        ex.printStackTrace();
                    }
                }
                // The dialog is closed in both cases, including while the system prompt is
                // showing.
                if (deleteDialog != null && deleteDialog.isShowing() == true) {
                    deleteDialog.dismiss();
                }
            } else if (selectedList.size() > 1) {
                // From Android R on, a single batch request covers all items. The list is updated
                // only in onActivityResult under request code 10290.
                if (SdkVersions.isAndroidROrLater()) {
                    // If no batch request comes back, nothing is removed, and the dialog still
                    // closes below.
                    IntentSender intent = MediaSaver.deleteMediaBatch(recyclerView.getContext().getApplicationContext(), selectedList);
                    if (intent != null) {
                        try {
                            startIntentSenderForResult(intent, 10290, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // Each item's index is looked up again inside the loop because every removal
                    // shifts the items after it down by one.
                    for (int i = 0; i < selectedList.size(); i++) {
                        int pos = mediaList.indexOf(selectedList.get(i));
                        String deletePath = "";
                        IntentSender intent = MediaSaver.deleteMedia(recyclerView.getContext().getApplicationContext(), selectedList.get(i));
                        if (intent == null) {
                            deletePath = mediaList.get(pos).getUri();
                            mediaList.remove(pos);
                            adapter.notifyItemRemoved(pos);
                            adapter.notifyItemRangeChanged(pos, mediaList.size());
                            MediaScanner scanner = new MediaScanner(recyclerView.getContext().getApplicationContext(), deletePath);
                        }
                    }
                    // Selection is cleared, selection mode ended and the button hidden once, after
                    // all items have been handled.
                    selectedList.clear();
                    Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                    adapter.setSelectionMode(false);
                    deleteButton.setVisibility(View.GONE);
                    if (mediaList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                if (deleteDialog != null && deleteDialog.isShowing() == true) {
                    deleteDialog.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only closes the dialog; the selection and selection mode stay as they were.
     */
    private void onDeleteCancelled(View view) {
        try {
            if (deleteDialog != null && deleteDialog.isShowing() == true) {
                deleteDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeleteDialog(View view) {
        try {
            // The isShowing check keeps a second tap from showing the dialog again while it is
            // open.
            if (deleteDialog != null && deleteDialog.isShowing() == false) {
                deleteDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes each given item by looking up its current index, so the list may be in any order.
     * The empty view appears once the last item is gone.
     */
    private void removeDeletedMedia(ArrayList<Media> deletedList) {
        try {
            if (deletedList != null && deletedList.size() > 0) {
                for (int i = 0; i < deletedList.size(); i++) {
                    int pos = mediaList.indexOf(deletedList.get(i));
                    mediaList.remove(pos);
                    adapter.notifyItemRemoved(pos);
                    adapter.notifyItemRangeChanged(pos, mediaList.size());
                }
                if (mediaList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncTask's background thread. The query asks for images in either of the two
     * bucket names, newest DATE_TAKEN first. The loop keeps only names that start with "mirror_"
     * and end in .jpg, .jpeg or .png, matched case-sensitively. The return value is the list size,
     * even when an exception stopped loading part way.
     */
    private int loadMirrorMedia() {
        try {
            String[] folderToSearch = new String[]{"CrazyMagicPhotoEditor NL", "CrazyMagicPhotoEditor"};
            Cursor cursor = recyclerView.getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.DISPLAY_NAME},
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? OR " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ",
                    folderToSearch, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null) {
                // The list is cleared only when the query returned a cursor, so a null cursor
                // keeps any earlier contents.
                mediaList.clear();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    if (name != null && name.startsWith("mirror_")) {
                        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // The row id is appended to the images collection URI; for example, id
                            // 42 gives that URI followed by /42, stored as the item's uri string.
                            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            Media media = new Media();
                            media.setUri(contentUri.toString());
                            media.setName(name);
                            media.setId(id);
                            mediaList.add(media);
                        }
                    }
                }
                cursor.close();
            }
            // On Android 10 and later the newest-first order is reversed, so dates taken 3, 2, 1
            // end up as 1, 2, 3.
            if(mediaList.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                Collections.reverse(mediaList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList.size();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            if (adapter != null) {
                ArrayList<Media> selectedItems = adapter.getSelectedItems();
                // Saves the selected items under the key that onCreateView reads back; nothing is
                // saved while no adapter exists.
                bundle.putParcelableArrayList("SelectedEffectsPositions", selectedItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog before the view goes away so it does not outlive the fragment's view.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Hides the delete button and returns whatever the adapter's exitSelectionMode returns. If
     * that throws, for example because no adapter was created when there were no images, it
     * returns true.
     */
    public boolean onBackPressed() {
        try {
            if (deleteButton.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
            }
            return adapter.exitSelectionMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Posts the removal to the main looper 250 ms later, so it can be called from any thread while
     * the list and adapter still change on the main thread.
     */
    public void removeMediaDelayed(ArrayList<Media> deletedList) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> removeDeletedMedia(deletedList), 250);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // After the user agrees, the first selected item is deleted again through MediaSaver,
            // and only a null result removes it from the list; another IntentSender leaves the
            // list unchanged.
            if (requestCode == 10268 && resultCode == Activity.RESULT_OK) {
                ArrayList<Media> selectedList = adapter.getSelectedItems();
                IntentSender intent = MediaSaver.deleteMedia(recyclerView.getContext().getApplicationContext(), selectedList.get(0));
                if (intent == null) {
                    int pos = mediaList.indexOf(selectedList.get(0));
                    mediaList.remove(pos);
                    adapter.notifyItemRemoved(pos);
                    adapter.notifyItemRangeChanged(pos, mediaList.size());
                    selectedList.clear();
                    Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                    adapter.setSelectionMode(false);
                    deleteButton.setVisibility(View.GONE);
                    if (mediaList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (requestCode == 10290 && resultCode == Activity.RESULT_OK) {
                // Batch consent is taken to mean every selected item was deleted, so each is
                // removed, with its index looked up again after the previous removal. Any other
                // request code, or a cancelled result, changes nothing and keeps the selection.
                ArrayList<Media> selectedList = adapter.getSelectedItems();
                for (int i = 0; i < selectedList.size(); i++) {
                    int pos = mediaList.indexOf(selectedList.get(i));
                    String deletePath = mediaList.get(pos).getUri();
                    mediaList.remove(pos);
                    adapter.notifyItemRemoved(pos);
                    adapter.notifyItemRangeChanged(pos, mediaList.size());
                    MediaScanner mediaScanner = new MediaScanner(recyclerView.getContext().getApplicationContext(), deletePath);
                }
                selectedList.clear();
                Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                adapter.setSelectionMode(false);
                deleteButton.setVisibility(View.GONE);
                if (mediaList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectionChanged(boolean selectionMode) {
        try {
            if (selectionMode) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Activity)) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.effects_creationsfragment, viewGroup, false);
        try {
            emptyView = view.findViewById(R.id.no_images);
            deleteButton = view.findViewById(R.id.deleteImages);
            deleteButton.setVisibility(View.GONE);
            recyclerView = view.findViewById(R.id.effects_creations_recycler);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // The task starts before savedSelection is read below. onPostExecute runs later on the
            // main thread, after this method returns, so the saved selection is in place when it
            // is applied.
            LoadImagesTask loadImagesTask = new LoadImagesTask();
            loadImagesTask.execute();
            setupDeleteDialog();
            if (savedInstanceState != null) {
                savedSelection = savedInstanceState.getParcelableArrayList("SelectedEffectsPositions");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Loads the list off the main thread, then builds the adapter on it, using the fragment's
     * fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            return loadMirrorMedia();
        }

        @Override
        protected void onPostExecute(Integer count) {
            super.onPostExecute(count);
            try {
                // With no images no adapter is created and adapter stays null; onSaveInstanceState
                // checks for that.
                if (count > 0) {
                    emptyView.setVisibility(View.GONE);
                    // The adapter gets mediaList itself and this fragment as its
                    // SelectionListener, which is how onSelectionChanged gets called.
                    adapter = new CreationsAdapter(getActivity(), mediaList, MirrorCreationsFragment.this, CreationsActivity.CreationsTab.PHOTO_MIRROR_FRAGMENT);
                    recyclerView.setAdapter(adapter);
                    // A selection restored from the bundle turns selection mode back on and shows
                    // the delete button.
                    if (savedSelection != null && savedSelection.size() > 0) {
                        adapter.setSelectedItems(savedSelection);
                        adapter.setSelectionMode(true);
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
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
}
