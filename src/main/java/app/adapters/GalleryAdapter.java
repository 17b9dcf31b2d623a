/*
 * Shows a grid of images that Glide loads from the given path strings. Each cell is half the
 * screen width tall, with a margin scaled to screen density. The size and margin are computed once
 * in initialize, and every cell shares the same FrameLayout.LayoutParams object. A cell's spinner
 * is hidden when Glide finishes or fails. A tap reaches the OnItemClickListener 100 ms later, or
 * shows a toast when none is set.
 */
package app.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;

import java.util.ArrayList;
import java.util.Arrays;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageViewHolder> {

    private final ArrayList<String> paths = new ArrayList<>();
    private Context context;
    private FrameLayout.LayoutParams itemParams;
    private int itemHeight;
    private OnItemClickListener itemClickListener;

    public GalleryAdapter(Context context, String[] strArr) {
        initialize(context, strArr);
    }

    /**
     * Turns densityDpi into a whole-number scale by dividing by 160 and truncating: 480 dpi gives
     * 3, 240 dpi gives 1 (1.5 cut down), and anything under 160 gives a margin of 0.
     */
    private int computeDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) ((metrics.densityDpi / 160F) * 1);
    }

    private void initialize(Context context, String[] paths) {
        try {
            this.context = context;
            // The paths are copied into this adapter's own list, so later changes to the array are
            // not seen.
            this.paths.addAll(Arrays.asList(paths));
            // Cell height is half the display width in pixels; for example, 1080 px wide gives 540
            // px tall cells.
            itemHeight = context.getResources().getDisplayMetrics().widthPixels / 2;
            itemParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);
            int density = computeDensity(context);
            itemParams.setMargins(density, density, density, density);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click is delayed 100 ms on a Handler tied to the calling thread's looper, which for a
     * click is the main thread.
     */
    private void onThumbnailClicked(int position, View view) {
        try {
            new Handler().postDelayed(() -> dispatchItemClick(position), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchItemClick(int position) {
        try {
            OnItemClickListener listener = this.itemClickListener;
            if (listener != null)
                listener.onItemClick(position);
            else
                Toast.makeText(context, "Listener null", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int pos) {
        try {
            holder.rootFrame.setLayoutParams(itemParams);
            // Labels the cell with its bind position, for example "Image 0", for accessibility
            // services.
            holder.rootFrame.setContentDescription("Image " + pos);
            Glide.with(context)
                    .load(paths.get(pos))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.spinner.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.spinner.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.thumbnail);
            // pos is the position at bind time, and that index into paths is what gets reported.
            holder.rootFrame.setOnClickListener(v -> onThumbnailClicked(pos, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public GalleryAdapter.ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_gallery_item1, viewGroup, false);
        return new ImageViewHolder(inflate);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView spinner;
        FrameLayout rootFrame;

        ImageViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imgThumb1);
            spinner = view.findViewById(R.id.spinner_image_view);
            rootFrame = view.findViewById(R.id.root_frame);
        }
    }
}
