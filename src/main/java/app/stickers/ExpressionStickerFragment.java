/*
 * Shows the png and jpg files of one app-private folder as a tappable sticker grid, and reports a
 * tap to the host after a short delay. onAttach keeps the context, and onCreateView builds the
 * folder path, scans the folder and fills the grid. loadStickers can later rescan the same folder
 * in name order and put in a fresh adapter. The adapter casts its context to StickerCallback and
 * stores it in the fragment's listener field, which the click path reads. The host must implement
 * StickerCallback; otherwise the cast throws and the grid is left without an adapter.
 */
package app.stickers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.velradex.crazy.magic.photo.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.callbacks.StickerCallback;
import app.util.FileOrder;
import com.bumptech.glide.Glide;

public class ExpressionStickerFragment extends Fragment {
    /**
     * Set in onAttach. loadStickers passes it to the adapter, so the StickerCallback cast is
     * applied to it.
     */
    public Context context;
    private GridView stickerGrid;
    /**
     * Null until onCreateView runs. If loadStickers is called before that, new File(null) throws,
     * and the catch there swallows it.
     */
    private String folderPath;
    /**
     * Stays null when the first scan finds no files. onCreateView uses that null to leave the grid
     * without an adapter.
     */
    private ArrayList<String> imagePaths;
    private StickerCallback listener;

    public ExpressionStickerFragment() {}

    public static ExpressionStickerFragment newInstance() {
        return new ExpressionStickerFragment();
    }

    /**
     * Rescans the folder and replaces the adapter, sorting by FileOrder.BY_NAME first; the first
     * scan in onCreateView keeps listFiles order instead. An empty folder changes nothing, so the
     * previous list and adapter stay in place.
     */
    public void loadStickers() {
        try {
            File directory = new File(folderPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                imagePaths = new ArrayList<>();
                imagePaths.clear();

                Arrays.sort(files, FileOrder.BY_NAME);
                for (File file : files) {
                    String fileName = file.getName();
                    // Only the end of the name is checked, so 'a.png' and 'apng' both pass, while
                    // 'a.PNG' and 'a.jpeg' do not.
                    if (fileName.endsWith("png") || fileName.endsWith("jpg")) {
                        imagePaths.add(file.getAbsolutePath());
                    }
                }

                ExpressionStickerAdapter adapter = new ExpressionStickerAdapter(context, imagePaths);
                stickerGrid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stickers_fragemnt, container, false);
        try {
            // getExternalFilesDir(null) is the app's own external files folder. If it returns
            // null, the chained call throws and the catch below returns the view with no adapter.
            folderPath = (this.context.getExternalFilesDir(null).getAbsolutePath() + "/Crazy Magic Photo Editor/.ExpressionStickers/");
            File directory = new File(folderPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                imagePaths = new ArrayList<>();
                imagePaths.clear();

                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.endsWith("png") || fileName.endsWith("jpg")) {
                        imagePaths.add(file.getAbsolutePath());
                    }
                }
            }

            stickerGrid = rootView.findViewById(R.id.sticker_grid);
            if (imagePaths != null) {
                stickerGrid.setAdapter(new ExpressionStickerAdapter(getActivity(), imagePaths));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private class ExpressionStickerAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        private final ArrayList<String> paths;

        ExpressionStickerAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
            // Writes the fragment's listener field, so clicks report to the context of the newest
            // adapter. A context that does not implement StickerCallback throws ClassCastException
            // here.
            listener = (StickerCallback) context;
        }

        private void selectSticker(int position) {
            // Reads the fragment's imagePaths rather than paths. Both name the same list, because
            // each adapter is built from the list just assigned to imagePaths.
            listener.onStickerSelected("ExpressionStickers", position, imagePaths.get(position));
        }

        private void onItemClicked(int position, View view) {
            // The selection runs 300 ms after the tap, posted to the main thread rather than run
            // inside the click handler.
            new Handler(Looper.getMainLooper()).postDelayed(() -> selectSticker(position), 300);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell for every position and ignores convertView, so nothing from a
            // recycled cell carries over.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.sticker, parent, false);

            ImageView newTag = view.findViewById(R.id.newtag);
            CardView main = view.findViewById(R.id.main);
            // Drops the last four characters of the full path: '/x/smile.png' becomes '/x/smile',
            // which gives the description 'expression/x/smile sticker'.
            String tagName = imagePaths.get(position).substring(0, imagePaths.get(position).length() - 4);
            newTag.setContentDescription("expression" + tagName + " sticker");
            Glide.with(context)
                    .load(imagePaths.get(position))
                    .animate(R.anim.zoomin_recycle)
                    .fitCenter()
                    .into(newTag);
            // Each cell's lambda captures its own position, so a card reports its own index.
            main.setOnClickListener(view1 -> onItemClicked(position, view1));

            return view;
        }
    }
}
