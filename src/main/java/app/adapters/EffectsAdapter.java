/*
 * Lists effect thumbnails from drawable resource ids and draws a border around the selected one. A
 * tap takes any sticker out of edit mode, tells the context through EditClearListener, and bounces
 * the thumbnail. EffectAnimationListener then updates selectedPosition and calls the context's
 * EffectSelectListener, so the context must implement both interfaces. setSelectedPosition moves
 * the border directly, with no animation or callback.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.customviews.StickerView;

import java.util.ArrayList;

public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.EffectHolder> {
    final Context context;
    /**
     * May be null; when set, it is taken out of edit mode on every tap.
     */
    StickerView editListener;
    /**
     * Package-private, like selectedPosition, so EffectAnimationListener can update both.
     */
    int previousPosition = -1;
    private final Animation bounceAnimation;
    private final ArrayList<Integer> resourceIds;
    int selectedPosition;

    static class EffectHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final LinearLayout parentLayout;

        EffectHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.effects_rv_item_imageView);
            this.parentLayout = (LinearLayout) view.findViewById(R.id.effectItemParentLinear);

        }
    }

    public interface EffectSelectListener {
        void onEffectSelected(int i);
    }

    public EffectsAdapter(Context context, ArrayList<Integer> resourceIds, StickerView editListener, int selected) {
        this.context = context;
        this.resourceIds = resourceIds;
        this.editListener = editListener;
        this.selectedPosition = selected;
        this.bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce);
    }

    private void onEffectClick(final EffectHolder holder, View v) {
        try {
            // Read at click time from the holder rather than captured at bind, so it follows the
            // row's current place in the list.
            final int position = holder.getAdapterPosition();
            if (this.editListener != null) {
                this.editListener.setInEdit(false);
            }
            ((EditClearListener) this.context).onEditCleared();
            holder.image.startAnimation(this.bounceAnimation);
            // The animation is shared by every row, so this listener replaces the one from any
            // earlier tap.
            this.bounceAnimation.setAnimationListener(new EffectAnimationListener(EffectsAdapter.this, position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onBindViewHolder(final EffectHolder holder, int position) {
        try {
            // The bind argument is replaced with the holder's adapter position, and the border is
            // chosen by comparing that position with selectedPosition.
            position = holder.getAdapterPosition();
            holder.image.setImageResource(this.resourceIds.get(position));
            holder.image.setOnClickListener(v -> onEffectClick(holder, v));
            if (this.selectedPosition == position) {
                holder.parentLayout.setBackgroundResource(R.drawable.border);
            } else {
                // Resource 0 clears any border left on a recycled row.
                holder.parentLayout.setBackgroundResource(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup root, int fromFullScreen) {
        return new EffectHolder(LayoutInflater.from(this.context).inflate(R.layout.effects_recyclerview_itemview, root, false));
    }

    /**
     * Does nothing when the position is unchanged; otherwise it rebinds the old and new rows. For
     * example, moving from 2 to 5 redraws rows 2 and 5.
     */
    public void setSelectedPosition(int selectedPosition) {
        try {
            if (this.selectedPosition != selectedPosition) {
                this.previousPosition = this.selectedPosition;
                this.selectedPosition = selectedPosition;
                notifyItemChanged(this.previousPosition);
                notifyItemChanged(selectedPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.resourceIds.size();
    }

    public interface EditClearListener {
        void onEditCleared();
    }
}
