/*
 * One adapter serves the sticker, background and frame pickers. The OverlayType given at
 * construction selects the row layout, the views OverlayHolder looks up, and how rows bind and
 * react to taps. The first constructor supplies drawable resource ids and the second supplies
 * GalleryItem entries; getItemCount reads items only for BACKGROUNDS. Sticker taps report after a
 * bounce, background taps move the border and report at once, and frame taps only record
 * selectedFrame, leaving the rebind to bounce and report.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.stickers.GalleryItem;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.AppStorage;
import com.velradex.crazy.magic.photo.editor.activities.EchoActivity;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class OverlayItemAdapter extends RecyclerView.Adapter<OverlayItemAdapter.OverlayHolder> {
    private Animation bounceAnimation;
    final Context context;
    /**
     * Overwritten on every downloadable bind, so it holds only the item bound last.
     */
    GalleryItem currentItem;
    boolean isDownloadable;
    private LayoutInflater inflater;
    private ArrayList<GalleryItem> items;
    private int layoutId;
    /**
     * Position bordered in the background picker; its first value comes from the second
     * constructor.
     */
    int selectedBackground;
    /**
     * selectedFrame -1 means no frame is selected yet.
     */
    private int backgroundColor = Color.WHITE;
    private int selectedFrame = -1;
    private AppStorage.OverlayType overlayType;
    /**
     * The background row selected before the latest change, rebound so its border clears.
     */
    private int previousBackground;
    private ArrayList<Integer> resourceIds;
    /**
     * Starts at 1 and changes only through setActiveIndex.
     */
    private int activeIndex = 1;



    public OverlayItemAdapter(Context context, ArrayList<Integer> items, AppStorage.OverlayType overlaytype) {
        this.context = context;
        this.resourceIds = items;
        this.overlayType = overlaytype;
        init(overlaytype);
    }

    public OverlayItemAdapter(EchoActivity context, ArrayList<GalleryItem> items, AppStorage.OverlayType overlaytype, boolean isDownloadable,int selectedBgPos) {
        this.context=context;
        this.items=items;
        this.overlayType=overlaytype;
        this.isDownloadable=isDownloadable;
        this.selectedBackground=selectedBgPos;
        init(overlaytype);
    }

    /**
     * Chooses the row layout for the overlay type. A failure to load the bounce animation is
     * logged and leaves the animation null.
     */
    private void init(AppStorage.OverlayType overlaytype) {
        try {
            this.inflater = LayoutInflater.from(this.context);
            try {
                this.bounceAnimation = AnimationUtils.loadAnimation(this.context, R.anim.bounce);
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            }
            switch (overlaytype) {
                case STICKERS:
                    this.layoutId = R.layout.stickers_recyclerview_item;
                    return;
                case BACKGROUNDS:
                    this.layoutId = R.layout.backgrounds_recyclerv_item;
                    return;
                case FRAMES:
                    this.layoutId = R.layout.framess_recyclerview_item;
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position 0 is handled apart: it bounces but moves no border, though the listener still
     * receives 0. Other positions save the old selection, take the holder's current adapter
     * position as the new one, and rebind both rows before bouncing.
     */
    private void onBackgroundClick(int position, final OverlayHolder holder, View v) {
        if (position != 0) {
            previousBackground = selectedBackground;
            selectedBackground = holder.getAdapterPosition();
            notifyItemChanged(previousBackground);
            notifyItemChanged(selectedBackground);
            holder.image.startAnimation(bounceAnimation);
        } else {
            holder.image.startAnimation(bounceAnimation);
            Bitmap bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(backgroundColor);
        }
        ((BackgroundClickListener) context).onBackgroundSelected(position);
    }

    /**
     * Ends any sticker editing first, then rebinds the old and new frame rows and records the
     * tapped position. The rebinds run on a later layout pass, after selectedFrame has changed, so
     * binding sees the new selection.
     */
    private void onFrameClick(int position, View v) {
        if (EchoActivity.focusedSticker != null) {
            EchoActivity.focusedSticker.setInEdit(false);
            ((EffectsAdapter2.OnEditFinishedListener) context).onEditFinished();
        }
        notifyItemChanged(selectedFrame);
        notifyItemChanged(position);
        selectedFrame = position;
    }

    /**
     * Sticker editing ends before the bounce, and the position reaches the context only when the
     * shared animation ends.
     */
    private void onStickerClick(final OverlayHolder holder, final int position, View v) {
        if (EchoActivity.focusedSticker != null) {
            EchoActivity.focusedSticker.setInEdit(false);
            ((EffectsAdapter2.OnEditFinishedListener) context).onEditFinished();
        }
        try {
            holder.image.startAnimation(bounceAnimation);
            bounceAnimation.setAnimationListener(new ItemAnimationListener(OverlayItemAdapter.this, position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSelectedFrame() {
        return selectedFrame;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    @Override
    public void onBindViewHolder(final OverlayHolder holder, @SuppressLint({"RecyclerView"}) final int position) {
        try {
            if (isDownloadable) {
                currentItem = items.get(position);
                // Items whose path contains a slash get download handling: online items show the
                // download button, and local ones show the new badge only if newly downloaded.
                // Other items show neither.
                if (currentItem.getPath().toString().contains("/")) {
                    Glide.with(context).load(currentItem.getThumbnail()).into(holder.image);
                    if (currentItem.isOnline()) {
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.newBadge.setVisibility(View.GONE);
                    } else {
                        holder.downloadButton.setVisibility(View.GONE);
                        if (this.currentItem.isNewlyDownloaded()) {
                            holder.newBadge.setVisibility(View.VISIBLE);
                        } else {
                            holder.newBadge.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Glide.with(context).load(currentItem.getThumbnail()).into(holder.image);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.newBadge.setVisibility(View.GONE);
                }
            } else if (overlayType == AppStorage.OverlayType.STICKERS) {
                Glide.with(context).load(this.resourceIds.get(position))
                        .into(holder.image);
            } else if (overlayType == AppStorage.OverlayType.BACKGROUNDS) {
                Glide.with(context).load(items.get(position).getThumbnail()).into(holder.image);
            } else {
                holder.image.setImageResource(this.resourceIds.get(position));
            }
            switch (overlayType) {
                case STICKERS:
                    holder.image.setOnClickListener(v -> onStickerClick(holder, position, v));
                    return;
                case BACKGROUNDS:
                    // Each branch resets state left by a recycled holder.
                    holder.image.setBackgroundColor(Color.WHITE);
                    if (selectedBackground == position) {
                        holder.backgroundParent.setBackgroundResource(R.drawable.border);
                    } else {
                        holder.backgroundParent.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // The listener is set on the holder's own itemView field, the view found by
                    // id, and passes the position captured at this bind.
                    holder.itemView.setOnClickListener(v -> onBackgroundClick(position, holder, v));
                    return;
                case FRAMES:
                    holder.image.setOnClickListener(v -> onFrameClick(position, v));
                    // The selected frame's bind plays the bounce and calls FrameClickListener when
                    // it ends, so frame selection is reported through this path. Each later rebind
                    // of that row, such as scrolling it back into view, repeats both.
                    if (selectedFrame == position) {
                        holder.frameParent.setBackgroundResource(R.drawable.border);
                        holder.image.startAnimation(bounceAnimation);
                        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ((FrameClickListener) context).onFrameSelected(position);
                            }
                        });
                        return;
                    }
                    holder.frameParent.setBackgroundColor(Color.TRANSPARENT);
                    return;
                default:
                    return;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    @Override
    public OverlayHolder onCreateViewHolder(ViewGroup root, int fromFullScreen) {
        return new OverlayHolder(this.inflater.inflate(this.layoutId, root, false));
    }

    /**
     * Takes the same path as a frame tap, without the sticker handling. For example, moving from 1
     * to 3 rebinds rows 1 and 3, and row 3's bind then bounces and calls onFrameSelected(3).
     */
    public void setSelectedFrame(int selected) {
        try {
            if (this.selectedFrame != selected) {
                notifyItemChanged(this.selectedFrame);
                notifyItemChanged(selected);
                this.selectedFrame = selected;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds the rows at previousBackground, the current activeIndex and the new index, then
     * stores the new index in both previousBackground and activeIndex. An equal index does
     * nothing.
     */
    public void setActiveIndex(int index) {
        try {
            if (activeIndex != index) {
                notifyItemChanged(previousBackground);
                notifyItemChanged(index);
                notifyItemChanged(activeIndex);
                previousBackground = index;
                activeIndex = index;
                notifyItemChanged(index);
                notifyItemChanged(activeIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // BACKGROUNDS counts GalleryItem entries and every other type counts resource ids, so the
        // list matching the type must be non-null.
        return (overlayType == AppStorage.OverlayType.BACKGROUNDS ? items : resourceIds).size();
    }


    /**
     * Inner rather than static so it can read overlayType. Views not looked up for the current
     * type stay null, so binding must touch only that type's views; the download views exist only
     * for BACKGROUNDS.
     */
    class OverlayHolder extends RecyclerView.ViewHolder {
        ImageView image;
        /**
         * This field hides RecyclerView.ViewHolder.itemView, so holder.itemView in this adapter
         * means the view found by id. It stays null outside BACKGROUNDS.
         */
        View itemView;
        LinearLayout backgroundParent;
        LinearLayout frameParent;
        CardView downloadButton;
        TextView newBadge;

        OverlayHolder(View view) {
            super(view);
            if (overlayType == AppStorage.OverlayType.BACKGROUNDS) {
                this.image = view.findViewById(R.id.recyclerV_item_imageView);
                this.backgroundParent = view.findViewById(R.id.bgItemParentLinear_);
                this.itemView = view.findViewById(R.id.recyclerV_item_view);
                this.downloadButton = view.findViewById(R.id.download_image_view);
                this.newBadge = view.findViewById(R.id.new_text_view);
            } else if (overlayType == AppStorage.OverlayType.FRAMES) {
                this.image = view.findViewById(R.id.recyclerV_item_imageView);
                this.frameParent = view.findViewById(R.id.itemParentLinear);
            } else {
                this.image = view.findViewById(R.id.recyclerV_item_imageView);
            }
        }
    }

    public interface BackgroundClickListener {
        void onBackgroundSelected(int i);
    }

    public interface FrameClickListener {
        void onFrameSelected(int i);
    }

    public interface StickerSelectListener {
        void onStickerSelected(int i);
    }


}
