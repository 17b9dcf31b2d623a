/*
 * Fills a grid with the png and jpg images found in a private love-sticker folder, and passes the
 * tapped one to the host through StickerCallback. onAttach must run before onCreateView, which
 * reads the stored context to find the folder, scans it and sets the first adapter. loadStickers
 * rescans that folder in name order and swaps in a new adapter. Each adapter stores the host, cast
 * to StickerCallback, in the fragment's listener field, and its delayed click handler calls that
 * listener.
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

public class LoveStickerFragment extends Fragment {
    public Context context;
    private GridView stickerGrid;
    private String folderPath;
    /**
     * Null until a scan finds at least one file. It is replaced, not cleared, by each later scan
     * that finds files.
     */
    private ArrayList<String> imagePaths;
    private StickerCallback listener;

    public LoveStickerFragment() {}

    public static LoveStickerFragment newInstance() {
        return new LoveStickerFragment();
    }

    /**
     * This method has no try block, so an exception here reaches the caller. Examples are a null
     * folderPath before onCreateView, or a failed cast in the adapter constructor.
     */
    public void loadStickers() {
        File directory = new File(folderPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            imagePaths = new ArrayList<>();
            imagePaths.clear();

            // Sorting with FileOrder.BY_NAME gives this rescan a stable order. The first scan in
            // onCreateView keeps whatever order listFiles returns.
            Arrays.sort(files, FileOrder.BY_NAME);
            for (File file : files) {
                String fileName = file.getName();
                // Case-sensitive suffix test: 'heart.png' is kept, and 'heart.PNG' is not.
                if (fileName.endsWith("png") || fileName.endsWith("jpg")) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }

            LoveStickerAdapter adapter = new LoveStickerAdapter(context, imagePaths);
            stickerGrid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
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
            // Path under getExternalFilesDir(null). A null return there throws inside this try,
            // which leaves the grid empty.
            folderPath = (this.context.getExternalFilesDir(null).getAbsolutePath() + "/Crazy Magic Photo Editor/.LoveStickers/");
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
                stickerGrid.setAdapter(new LoveStickerAdapter(getActivity(), imagePaths));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private class LoveStickerAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        private final ArrayList<String> paths;

        LoveStickerAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
            // Sets the fragment's listener from the context, which must implement StickerCallback
            // or a ClassCastException is thrown.
            listener = (StickerCallback) context;
        }

        private void selectSticker(int position) {
            // Sends 'LoveStickers', the position and the full path. The path is read from the
            // fragment's imagePaths, which is the same list this adapter holds.
            listener.onStickerSelected("LoveStickers", position, imagePaths.get(position));
        }

        private void onItemClicked(int position, View view) {
            // Posts the selection 300 ms later on the main thread.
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
            // Inflates a new cell on each call and ignores convertView.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.sticker, parent, false);

            ImageView newTag = view.findViewById(R.id.newtag);
            CardView main = view.findViewById(R.id.main);
            // Cuts four characters off the full path: '/p/kiss.jpg' becomes '/p/kiss', and the
            // description becomes 'love/p/kiss sticker'.
            String tagName = imagePaths.get(position).substring(0, imagePaths.get(position).length() - 4);
            newTag.setContentDescription("love" + tagName + " sticker");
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
