/*
 * Shows the app's saved "echo_" pictures in a two-column grid and lets the user select and delete
 * them. LoadImagesTask queries MediaStore off the main thread into mediaList, then builds a
 * CreationsAdapter over that list on the main thread. Deletion starts in deleteSelectedMedia from
 * the confirmation dialog, and may pause for a system consent request that finishes in
 * onActivityResult. Every path that removes an item keeps mediaList and the adapter in step by
 * removing the item and notifying the adapter at the same position. A selection saved in
 * onSaveInstanceState is read back in onCreateView and applied once the adapter exists.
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
import android.graphics.Bitmap;
import android.graphics.Point;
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
import app.stickers.BitmapLoader;
import app.stickers.MediaSaver;
import app.stickers.SdkVersions;

import com.velradex.crazy.magic.photo.editor.MediaScanner;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.CreationsActivity;
import com.velradex.crazy.magic.photo.editor.media.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class EchoCreationsFragment extends Fragment implements CreationsAdapter.SelectionListener{

    private RecyclerView recyclerView;
    private View noImagesView;
    private CreationsAdapter adapter;
    /**
     * Backing list handed to the adapter; loading refills it and every delete path removes from
     * it, so adapter positions are indexes into this list.
     */
    private final ArrayList<Media> mediaList = new ArrayList<>();
    /**
     * Built once in setupDeleteDialog; its Yes and No buttons route to deleteSelectedMedia and
     * cancelDelete.
     */
    private Dialog deleteDialog;
    private ImageButton deleteButton;
    /**
     * Selection read back from saved state; it stays unused until LoadImagesTask has created the
     * adapter.
     */
    private ArrayList<Media> selectedPositions;


    /**
     * Every grid cell is sized from one bitmap: width is the display width divided by 2.18, and
     * height keeps that bitmap's aspect ratio. For example, a 1080 px display gives 495 px, and a
     * 1000x1500 bitmap then gives 495x743. A null bitmap (a picture that did not decode) gives
     * square cells.
     */
    private Point getThumbnailSize(Bitmap bitmap) {
        float width = bitmap != null ? bitmap.getWidth() : 1;
        float height = bitmap != null ? bitmap.getHeight() : 1;
        float displayWidth = getResources().getDisplayMetrics().widthPixels / 2.18F;
        return new Point((int) displayWidth, (int) (height / width * displayWidth));
    }

    /**
     * Needs deleteButton to be set already, since the button's click listener is attached here.
     * Any failure is printed and leaves the dialog partly built.
     */
    private void setupDeleteDialog() {
        try {
            deleteDialog = new Dialog(requireContext());
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(deleteDialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.setContentView(R.layout.delete_conformation_dialog);
            (deleteDialog.findViewById(R.id.delete_yes_button)).setOnClickListener(this::deleteSelectedMedia);
            (deleteDialog.findViewById(R.id.delete_no_button)).setOnClickListener(this::cancelDelete);
            deleteButton.setOnClickListener(this::showDeleteDialog);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return loadEchoImages();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // With zero results no adapter is created and only the empty view is shown, so
                // adapter stays null.
                if (result > 0) {
                    // Only the first picture is decoded; its shape sets the cell size for the
                    // whole grid.
                    Bitmap originalBitmap = BitmapLoader.loadBitmap(recyclerView.getContext().getApplicationContext(), Uri.parse(mediaList.get(0).getUri()));
                    Point point = getThumbnailSize(originalBitmap);
                    int width = point.x;
                    int height = point.y;

                    adapter = new CreationsAdapter(getActivity(), mediaList,EchoCreationsFragment.this, width, height, CreationsActivity.CreationsTab.ECHO_FRAGMENT);
                    recyclerView.setAdapter(adapter);
                    // Re-applies a selection kept across recreation and shows the delete button to
                    // match selection mode.
                    if(selectedPositions!=null && selectedPositions.size()>0) {
                        adapter.setSelectedItems(selectedPositions);
                        adapter.setSelectionMode(true);
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                    noImagesView.setVisibility(View.GONE);
                }
                else{
                    noImagesView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Deletes the adapter's current selection. A null IntentSender from MediaSaver is treated as
     * deleted now; a non-null one must go to the system for user consent first.
     */
    private void deleteSelectedMedia(View view) {
        try {
            ArrayList<Media> selectedMediaList = adapter.getSelectedItems();
            IntentSender deleteIntent;
            // Single item: request code 10036, which onActivityResult answers by calling
            // deleteMedia again.
            if(selectedMediaList.size()==1){
                deleteIntent = MediaSaver.deleteMedia(recyclerView.getContext().getApplicationContext(), selectedMediaList.get(0));
                if (deleteIntent == null) {
                    // The position is found by equality in mediaList, then the same index is
                    // removed from the list and reported to the adapter.
                    int position = mediaList.indexOf(selectedMediaList.get(0));
                    mediaList.remove(position);
                    adapter.notifyItemRemoved(position);
                    // Rebinds the rows after the removed one so their positions stay current.
                    adapter.notifyItemRangeChanged(position, mediaList.size());
                    selectedMediaList.clear();
                    Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                    adapter.setSelectionMode(false);
                    deleteButton.setVisibility(View.GONE);
                    if (mediaList.size() == 0) {
                        noImagesView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    try {
                        startIntentSenderForResult(deleteIntent, 10036, null, 0, 0, 0, null);

                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();

                    }
                }

                // Closed once the delete has finished or the consent request has been started.
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
            else if(selectedMediaList.size()>1){
                // On Android R and later, the whole selection goes into one consent request.
                // Nothing leaves mediaList until onActivityResult receives 10055.
                if(SdkVersions.isAndroidROrLater()){
                    deleteIntent = MediaSaver.deleteMediaBatch(recyclerView.getContext().getApplicationContext(), selectedMediaList);
                    if (deleteIntent != null) {
                        try {
                            startIntentSenderForResult(deleteIntent, 10055, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();

                        }
                    }
                }
                else {
                    // Before Android R each item is deleted on its own. Its position is looked up
                    // before deleteMedia runs, and an item is removed from the grid only when
                    // deleteMedia returns null.
                    for(int i=0;i<selectedMediaList.size();i++){
                        int position = mediaList.indexOf(selectedMediaList.get(i));
                        deleteIntent = MediaSaver.deleteMedia(recyclerView.getContext().getApplicationContext(), selectedMediaList.get(i));
                        if (deleteIntent == null) {
                            String savedImagePath = mediaList.get(position).getUri();
                            mediaList.remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, mediaList.size());
                            new MediaScanner(recyclerView.getContext().getApplicationContext(), savedImagePath);
                        }
                    }
                    selectedMediaList.clear();
                    Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                    adapter.setSelectionMode(false);
                    deleteButton.setVisibility(View.GONE);
                    if (mediaList.size() == 0) {
                        noImagesView.setVisibility(View.VISIBLE);
                    }
                }
                // An empty selection skips both branches and leaves the dialog open.
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Closes the dialog and leaves the selection and the delete button as they are.
     */
    private void cancelDelete(View view) {
        try {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The isShowing check stops a second show while the dialog is open.
     */
    private void showDeleteDialog(View view) {
        try {
            if (deleteDialog != null && !deleteDialog.isShowing()) {
                deleteDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Removes the given media from mediaList and the adapter without touching storage. A media not
     * in mediaList makes indexOf return -1, so remove throws, the catch stops the loop, and any
     * later entries stay.
     */
    private void removeMedia(ArrayList<Media> selectedmedia){
        try {
            if(selectedmedia != null){
                if(selectedmedia.size()>0) {
                    for (int i = 0; i < selectedmedia.size(); i++) {
                        int position = mediaList.indexOf(selectedmedia.get(i));
                        mediaList.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, mediaList.size());
                    }
                    if (mediaList.size() == 0) {
                        noImagesView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static EchoCreationsFragment newInstance() {
        return new EchoCreationsFragment();
    }

    /**
     * Fills mediaList with the pictures in either bucket whose display names pass the echo_
     * filter, and returns how many it holds. A content URI is built from each row's _ID.
     */
    private int loadEchoImages() {
        try {
            String[] projection = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
            };
            String[] bucketNames = {"CrazyMagicPhotoEditor NL","CrazyMagicPhotoEditor"};
            // One selection argument per bucket name, so a row matches when its bucket equals
            // either name.
            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? OR " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME +"=? ";
            String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            Cursor cursor = recyclerView.getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    bucketNames,
                    sortOrder
            );
            if (cursor != null) {
                try {
                    // Cleared only when the query gave a cursor; a null cursor leaves the previous
                    // contents.
                    mediaList.clear();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        String name = cursor.getString(nameColumn);
                        // Both the prefix and the extension checks are case-sensitive, so a name such
                        // as ".JPG" is skipped.
                        if (name != null && name.startsWith("echo_") && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                            long id = cursor.getLong(idColumn);
                            Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            Media media = new Media();
                            media.setUri(contentUri.toString());
                            media.setName(name);
                            media.setId(id);
                            mediaList.add(media);

                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // The query sorts newest first by DATE_TAKEN. On Q and later the list is reversed, so
            // it becomes oldest first.
            if(mediaList.size()>0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Collections.reverse(mediaList);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // After an exception the count covers only the items added before it.
        return mediaList.size();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if(adapter !=null) {
                // Same key that onCreateView reads back into selectedPositions.
                outState.putParcelableArrayList("SelectedEchoPositions", adapter.getSelectedItems());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed so the dialog doesn't outlive the view whose listeners it calls.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Returns the adapter's answer on whether the back press left selection mode. If the adapter
     * was never created, the call throws, the catch swallows it, and true is returned.
     */
    public boolean onBackPressed() {
        boolean isHandledByAdapter = true;
        try {
            if(deleteButton.getVisibility() ==View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
            }
            isHandledByAdapter = adapter.exitSelectionMode();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return isHandledByAdapter;
    }

    public void removeMediaDelayed(final ArrayList<Media> selectedmedia){

        // Runs removeMedia on the main thread after 250 ms, so list changes happen on the thread
        // that owns the adapter.
        new Handler(Looper.getMainLooper()).postDelayed(() ->{
            removeMedia(selectedmedia);
        }, 250);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Consent for a single delete was given, so deleteMedia is called again; only a null
        // result now removes the item.
        if(requestCode==10036 && resultCode == Activity.RESULT_OK) {
            try {
                ArrayList<Media> selectedMediaList = adapter.getSelectedItems();
                // Takes the first selected item again, so this relies on the selection not
                // changing while the consent screen was open.
                IntentSender deleteIntent = MediaSaver.deleteMedia(recyclerView.getContext().getApplicationContext(), selectedMediaList.get(0));
                if (deleteIntent == null) {
                    int position = mediaList.indexOf(selectedMediaList.get(0));
                    mediaList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, mediaList.size());
                    selectedMediaList.clear();
                    Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                    adapter.setSelectionMode(false);
                    deleteButton.setVisibility(View.GONE);
                    if (mediaList.size() == 0) {
                        noImagesView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        else if(requestCode==10055 && resultCode == Activity.RESULT_OK) {
            // Consent for the batch was given, so all selected items are removed from the grid
            // directly, without calling MediaSaver again.
            try {
                ArrayList<Media> selectedMediaList = adapter.getSelectedItems();
                // Each position is looked up fresh, because every removal shifts the later items
                // down by one.
                for(int i = 0;i< selectedMediaList.size();i++) {
                    int position = mediaList.indexOf(selectedMediaList.get(i));
                    String savedImagePath = mediaList.get(position).getUri();
                    mediaList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, mediaList.size());
                    new MediaScanner(recyclerView.getContext().getApplicationContext(), savedImagePath);
                }
                selectedMediaList.clear();
                Toast.makeText(getActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT).show();
                adapter.setSelectionMode(false);
                deleteButton.setVisibility(View.GONE);
                if (mediaList.size() == 0) {
                    noImagesView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onSelectionChanged(boolean isSelectionMode) {
        try {
            if(isSelectionMode){
                deleteButton.setVisibility(View.VISIBLE);
            }
            else {
                deleteButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        boolean isActivity = context instanceof Activity;
    }

    /**
     * Inflates the grid, starts loading, wires the dialog and reads back any saved selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.echo_creationsfragment, container, false);
        try {
            noImagesView = rootView.findViewById(R.id.no_images);
            deleteButton = rootView.findViewById(R.id.deleteImages);
            deleteButton.setVisibility(View.GONE);
            recyclerView = rootView.findViewById(R.id.echo_creations_recycler);
            // Two columns, which fits getThumbnailSize using just under half the display width per
            // cell.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            if(recyclerView.getItemAnimator()!=null) {
                ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            // The task's onPostExecute is posted to the main thread, so it cannot run before this
            // method returns. selectedPositions, set below, is therefore ready when the adapter is
            // built.
            new LoadImagesTask().execute();
            setupDeleteDialog();
            // A null bundle means a fresh start, and selectedPositions stays null.
            if(savedInstanceState!=null){
                selectedPositions = savedInstanceState.getParcelableArrayList("SelectedEchoPositions");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return rootView;
    }
}
