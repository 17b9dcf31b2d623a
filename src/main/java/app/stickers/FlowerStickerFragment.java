/*
 * Lists the png and jpg files of a private flower-sticker folder in a grid and forwards the chosen
 * one to the host activity. The flow is onAttach, which stores the context, then onCreateView,
 * which resolves the folder, scans it and attaches an adapter. loadStickers repeats the scan
 * sorted by name and replaces the adapter. Each adapter casts its context to StickerCallback and
 * writes the result into the fragment's listener, and a tap reaches that listener through a 300 ms
 * main-thread post.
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

public class FlowerStickerFragment extends Fragment {
    public Context context;
    /**
     * Public, like imagePaths below. loadStickers assigns a new list to imagePaths each time it
     * finds files.
     */
    public GridView stickerGrid;
    public ArrayList<String> imagePaths;
    /**
     * Assigned only in onCreateView, so loadStickers depends on onCreateView having run first;
     * otherwise its catch swallows the failure.
     */
    private String folderPath;
    private StickerCallback listener;

    public FlowerStickerFragment() {}

    public static FlowerStickerFragment newInstance() {
        return new FlowerStickerFragment();
    }

    /**
     * Runs the same scan as onCreateView but sorted with FileOrder.BY_NAME, then builds a new
     * adapter over the new list. If the folder is empty, the old adapter is kept.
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
                    // Matches on the suffix alone: 'rose.jpg' is kept, while 'rose.JPG' and
                    // 'rose.webp' are skipped.
                    if (fileName.endsWith("png") || fileName.endsWith("jpg")) {
                        imagePaths.add(file.getAbsolutePath());
                    }
                }

                FlowerStickerAdapter adapter = new FlowerStickerAdapter(context, imagePaths);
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
            // The folder lies under getExternalFilesDir(null). A null result there throws inside
            // this try, and the view comes back with an empty grid.
            folderPath = (this.context.getExternalFilesDir(null).getAbsolutePath() + "/Crazy Magic Photo Editor/.FlowerStickers/");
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
            // A folder with no entries leaves imagePaths null, so no adapter is set.
            if (imagePaths != null) {
                stickerGrid.setAdapter(new FlowerStickerAdapter(getActivity(), imagePaths));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private class FlowerStickerAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        private final ArrayList<String> paths;

        FlowerStickerAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
            // Any StickerCallback the context provides replaces the fragment's current listener. A
            // context that is not a StickerCallback throws here, before setAdapter is called.
            listener = (StickerCallback) context;
        }

        private void selectSticker(int position) {
            // The category string 'FlowerStickers' goes to the callback together with the index
            // and the full path.
            listener.onStickerSelected("FlowerStickers", position, imagePaths.get(position));
        }

        private void onItemClicked(int position, View view) {
            // Defers the callback by 300 ms on the main looper, so the selection happens after the
            // tap has finished.
            new Handler(Looper.getMainLooper()).postDelayed(() -> selectSticker(position), 300);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            // Neither getItem nor getItemId is used to find a sticker; the click path indexes
            // imagePaths directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call without reusing convertView.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.sticker, parent, false);

            ImageView newTag = view.findViewById(R.id.newtag);
            CardView main = view.findViewById(R.id.main);
            // Removes the four-character extension from the path: '/d/tulip.png' becomes
            // '/d/tulip', and the description becomes 'flower/d/tulip sticker'.
            String tagName = imagePaths.get(position).substring(0, imagePaths.get(position).length() - 4);
            newTag.setContentDescription("flower" + tagName + " sticker");
            Glide.with(context)
                    .load(imagePaths.get(position))
                    .animate(R.anim.zoomin_recycle)
                    .fitCenter()
                    .into(newTag);
            main.setOnClickListener(view1 -> onItemClicked(position, view1));

            return view;
        }
    }
}
