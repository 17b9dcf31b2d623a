/*
 * Shows saved creations as thumbnail cards, each loaded through Glide from its Media's URI string,
 * with tap-to-share and long-press multi-select. Outside selection mode, a tap bounces the card
 * and ShareAnimationListener opens the share screen once the bounce ends. In selection mode, taps
 * and long presses toggle the item in selectedItems and redraw its tick, and the SelectionListener
 * hears whether anything is still selected. selectionMode and selectedItems are shared by both
 * click paths and by binding, and membership is tested with contains and indexOf, so Media
 * equality decides which rows count as selected.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.creations.EchoCreationsFragment;
import app.creations.EffectsCreationsFragment;
import app.creations.MotionCreationsFragment;
import app.creations.MirrorCreationsFragment;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.CreationsActivity.CreationsTab;
import com.velradex.crazy.magic.photo.editor.media.Media;

import java.util.ArrayList;
import java.util.Iterator;

import com.bumptech.glide.Glide;

public class CreationsAdapter extends RecyclerView.Adapter<CreationsAdapter.CreationHolder> {
    final Activity activity;
    private int itemHeight;
    private int itemWidth;
    private final LayoutInflater inflater;
    private final int layoutId;
    /**
     * Positions passed to the click handlers index into this list, and the whole list is handed to
     * the share screen.
     */
    final ArrayList<Media> media;
    /**
     * Set only by the motion constructor, with one width and height in pixels per position; the
     * other constructors leave it null.
     */
    private ArrayList<Point> pointSizes;
    /**
     * When true, taps toggle selection instead of sharing. A long press turns it on, and emptying
     * the selection by tap turns it off.
     */
    private boolean selectionMode;
    private final SelectionListener selectionListener;
    private final ArrayList<Media> selectedItems = new ArrayList();
    /**
     * One bounce animation is shared by every card, so starting it for a new tap replaces the
     * listener left from an earlier tap.
     */
    private final Animation shareAnim;
    private final CreationsTab mode;

    public interface SelectionListener {
        /**
         * Called after every selection toggle, with true while at least one item is selected and
         * false once none are.
         */
        void onSelectionChanged(boolean showDeleteDialog);
    }

    static class CreationHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout parent;
        CardView card;
        ImageView tick;

        CreationHolder(View view) {
            super(view);
            try {
                this.image = view.findViewById(R.id.creations_item_iv);
                this.tick = view.findViewById(R.id.tick_symbol);
                this.parent = view.findViewById(R.id.imageParent);
                this.card = view.findViewById(R.id.creationCardView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Echo tab constructor: the caller supplies the card width and height in pixels, and the echo
     * item layout is used.
     */
    public CreationsAdapter(Activity activity, ArrayList<Media> media, EchoCreationsFragment selectionListener, int itemWidth, int itemHeight, CreationsTab mode) {
        this.activity = activity;
        this.media = media;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.mode = mode;
        this.inflater = LayoutInflater.from(activity);
        this.selectionListener = selectionListener;
        this.shareAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
        this.layoutId = R.layout.echo_creations_item;
    }

    public CreationsAdapter(FragmentActivity activity, ArrayList<Media> media, MirrorCreationsFragment selectionListener, CreationsTab mode) {
        this.activity = activity;
        this.media = media;
        // Size comes from screen width. For example, 1080 px gives 1080 / 2.16 = 500 px wide and
        // 1080 / 2.168 ≈ 498 px high after truncation, so cards are nearly square.
        this.itemWidth = (int) (((float) activity.getResources().getDisplayMetrics().widthPixels) / 2.16f);
        this.itemHeight = (int) (((float) activity.getResources().getDisplayMetrics().widthPixels) / 2.168f);
        this.inflater = LayoutInflater.from(activity);
        this.selectionListener = selectionListener;
        this.shareAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
        this.mode = mode;
        this.layoutId = R.layout.creations_item;
    }

    public CreationsAdapter(FragmentActivity activity, ArrayList<Media> media, EffectsCreationsFragment selectionListener, CreationsTab mode) {
        this.activity = activity;
        this.media = media;
        this.itemWidth = (int) (((float) activity.getResources().getDisplayMetrics().widthPixels) / 2.16f);
        this.itemHeight = (int) (((float) activity.getResources().getDisplayMetrics().widthPixels) / 2.168f);
        this.inflater = LayoutInflater.from(activity);
        this.selectionListener = selectionListener;
        this.shareAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
        this.mode = mode;
        this.layoutId = R.layout.creations_item;
    }

    /**
     * Motion constructor: itemWidth and itemHeight stay 0 because MOTION_FRAGMENT binding reads
     * each card's size from pointSizes, which must hold an entry for every position.
     */
    public CreationsAdapter(FragmentActivity activity, ArrayList<Media> m, MotionCreationsFragment selectionListener, ArrayList<Point> pointSizes, CreationsTab mode) {
        this.activity = activity;
        this.media = m;
        this.mode = mode;
        this.inflater = LayoutInflater.from(activity);
        this.selectionListener = selectionListener;
        this.shareAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
        this.pointSizes = pointSizes;
        this.layoutId = R.layout.creations_item;
    }

    /**
     * Sets the flag only; it neither clears selectedItems nor rebinds rows.
     */
    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
    }

    /**
     * Either toggles the tapped item's selection or, outside selection mode, starts the share
     * flow. The position is the one captured when the row was last bound.
     */
    private void onItemClick(final CreationHolder holder, final int position, View v) {
        try {
            ImageView imageView;
            if (this.selectionMode) {
                if (this.selectedItems.contains(this.media.get(position))) {
                    this.selectedItems.remove(this.media.get(position));
                    imageView = holder.image;
                    imageView.setContentDescription((position + 1) + " image unselected from deletion.");
                } else {
                    this.selectedItems.add(this.media.get(position));
                    imageView = holder.image;
                    imageView.setContentDescription((position + 1) + " image selected for delete.");
                }
                // The listener is told first, and the row rebind then shows or hides the tick.
                this.selectionListener.onSelectionChanged(this.selectedItems.size() != 0);
                notifyItemChanged(position);
                // Emptying the selection by tap leaves selection mode, so the next tap shares
                // again.
                if (this.selectedItems.size() == 0) {
                    this.selectionMode = false;
                    return;
                }
                return;
            }
            holder.image.setContentDescription((position + 1) + " image opened for sharing.");
            // The listener is attached just after the animation starts. It still receives the end
            // event, which arrives on a later frame, and it carries this tap's position.
            holder.card.startAnimation(this.shareAnim);
            this.shareAnim.setAnimationListener(new ShareAnimationListener(this, position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters selection mode and toggles the item. Returning true, even after a caught exception,
     * consumes the long press so no click follows. Unlike a tap, emptying the selection here
     * leaves selection mode on.
     */
    private boolean onItemLongClick(int position, View v) {
        try {
            this.selectionMode = true;
            if (this.selectedItems.contains(this.media.get(position))) {
                this.selectedItems.remove(this.media.get(position));
            } else {
                this.selectedItems.add(this.media.get(position));
            }
            notifyItemChanged(position);
            this.selectionListener.onSelectionChanged(this.selectedItems.size() != 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns the live list, so changes the caller makes alter what this adapter treats as
     * selected.
     */
    public ArrayList<Media> getSelectedItems() {
        return this.selectedItems;
    }

    /**
     * Returns true and changes nothing when there is nothing to leave (no selection, or not in
     * selection mode). Otherwise it clears every selection, rebinds those rows so their ticks
     * hide, and returns false.
     */
    public boolean exitSelectionMode() {
        if (this.selectedItems.size() == 0 || !this.selectionMode) {
            return true;
        }
        try {
            this.selectionMode = false;
            // Iterating a copy lets items be removed from selectedItems inside the loop without a
            // ConcurrentModificationException.
            ArrayList<Media> selectedCopy = new ArrayList(this.selectedItems);
            Iterator it = selectedCopy.iterator();
            while (it.hasNext()) {
                Media item = (Media) it.next();
                this.selectedItems.remove(item);
                int pos = this.media.indexOf(item);
                notifyItemChanged(pos);
            }
            selectedCopy.clear();
            this.selectedItems.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final CreationHolder holder, @SuppressLint({"RecyclerView"}) final int position) {
        try {
            FrameLayout.LayoutParams params;
            // In any other mode the recycled row keeps whatever layout params it had before.
            if (this.mode == CreationsTab.MOTION_FRAGMENT) {
                // Motion cards take their exact size from pointSizes. A missing entry throws, and
                // the catch then skips the image, tick and click listeners for this row.
                Point point = (Point) this.pointSizes.get(position);
                params = new FrameLayout.LayoutParams(point.x, point.y);
                params.gravity = Gravity.CENTER;
                holder.parent.setLayoutParams(params);
            } else if (this.mode == CreationsTab.ECHO_FRAGMENT) {
                // The echo, effects and mirror tabs all use the fixed constructor size, centered
                // in the frame.
                params = new FrameLayout.LayoutParams(this.itemWidth, this.itemHeight);
                params.gravity = Gravity.CENTER;
                holder.parent.setLayoutParams(params);
            } else if (this.mode == CreationsTab.EFFECTS_FRAGMENT) {
                params = new FrameLayout.LayoutParams(this.itemWidth, this.itemHeight);
                params.gravity = Gravity.CENTER;
                holder.parent.setLayoutParams(params);
            } else if (this.mode == CreationsTab.PHOTO_MIRROR_FRAGMENT) {
                params = new FrameLayout.LayoutParams(this.itemWidth, this.itemHeight);
                params.gravity = Gravity.CENTER;
                holder.parent.setLayoutParams(params);
            }
            Glide.with(this.activity).load(Uri.parse(((Media) this.media.get(position)).getUri()))
                    .into(holder.image);
            if (this.selectedItems.contains(this.media.get(position))) {
                holder.tick.setVisibility(View.VISIBLE);
            } else {
                holder.tick.setVisibility(View.GONE);
            }
            // Both lambdas capture the position passed to this bind.
            holder.card.setOnClickListener(v -> onItemClick(holder, position, v));
            holder.card.setOnLongClickListener(v -> onItemLongClick(position, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CreationHolder onCreateViewHolder(ViewGroup root, int fromFullScreen) {
        // The view type argument is ignored, and every row uses the layout fixed by the
        // constructor. The row is inflated without attaching because RecyclerView adds it itself.
        return new CreationHolder(this.inflater.inflate(this.layoutId, root, false));
    }

    /**
     * Replaces the selection with the given items and rebinds each row still present in media,
     * skipping items whose indexOf is -1. selectionMode is left unchanged.
     */
    public void setSelectedItems(ArrayList<Media> selectedItems) {
        try {
            this.selectedItems.clear();
            this.selectedItems.addAll(selectedItems);
            Iterator it = this.selectedItems.iterator();
            while (it.hasNext()) {
                Media selected = (Media) it.next();
                int pos = this.media.indexOf(selected);
                if (pos != -1) {
                    notifyItemChanged(pos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.media.size();
    }
}
