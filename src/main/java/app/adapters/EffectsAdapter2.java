/*
 * Lists effect drawables as image items in a RecyclerView and highlights one as selected. The
 * constructor picks the starting selection. A tap records the old and new positions in
 * selectedPosition and previousPosition, restyles the tapped item at once and starts a bounce.
 * SelectionAnimationListener reads those same package-private fields when the bounce starts,
 * reports the choice to the listener and rebinds both items. setSelectedPosition lets the host
 * move the highlight with no animation or callback.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.EchoActivity;

import java.util.ArrayList;

public class EffectsAdapter2 extends RecyclerView.Adapter<EffectsAdapter2.EffectViewHolder> {
    OnEffectSelectedListener listener;
    /**
     * Adapter position of the highlighted item; it stays 0 unless the constructor or a later
     * change picks another.
     */
    int selectedPosition = 0;
    /**
     * Position that was highlighted before the last selection change made by a tap; -1 until the
     * first such tap.
     */
    int previousPosition = -1;
    private final Context context;
    private final Animation bounceAnimation;
    private final ArrayList<Integer> effects;
    boolean enabled;

    /**
     * When enabled, effectIndex 6 to 13 maps to a fixed item; for example effectIndex 9 selects
     * item 23. effectMode 14 is checked only when effectIndex matched none of those. Any other
     * value, or enabled false, leaves item 0 selected.
     */
    public EffectsAdapter2(Context context, ArrayList<Integer> effects, int effectIndex, boolean enabled, int effectMode) {
        this.context = context;
        this.effects = effects;
        this.bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce);
        this.enabled = enabled;
        if (enabled) {
            // Maps the effect index to the item to preselect
            if (effectIndex == 6) {
                selectedPosition = 18;
            } else if (effectIndex == 7) {
                selectedPosition = 19;
            } else if (effectIndex == 8) {
                selectedPosition = 20;
            } else if (effectIndex == 9) {
                selectedPosition = 23;
            } else if (effectIndex == 10) {
                selectedPosition = 21;
            } else if (effectIndex == 11) {
                selectedPosition = 16;
            } else if (effectIndex == 12) {
                selectedPosition = 17;
            } else if (effectIndex == 13) {
                selectedPosition = 22;
            } else if (effectMode == 14) {
                selectedPosition = 7;
            }
        } else {
            selectedPosition = 0;
        }
    }

    /**
     * If a sticker is being edited, it is taken out of edit mode first, and the context must then
     * implement OnEditFinishedListener or the cast throws. Tapping the item that is already
     * selected does nothing more.
     */
    private void onEffectClicked(EffectViewHolder viewHolder, View view) {
        if (EchoActivity.focusedSticker != null) {
            EchoActivity.focusedSticker.setInEdit(false);
            ((OnEditFinishedListener) context).onEditFinished();
        }
        int selected = viewHolder.getAdapterPosition();
        if (selectedPosition != selected) {
            previousPosition = selectedPosition;
            selectedPosition = selected;
            // The tapped view is styled as selected right away; the previous item loses its
            // highlight only when the animation listener rebinds it.
            viewHolder.effectImage.startAnimation(bounceAnimation);
            viewHolder.effectImage.setBackgroundResource(R.drawable.lessrounded_border_white);
            viewHolder.effectImage.setColorFilter(ContextCompat.getColor(context, R.color.b));
            bounceAnimation.setAnimationListener(new SelectionAnimationListener(this));
        }

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(final EffectViewHolder effectViewHolder, int i) {
        try {
            // Uses the holder's current adapter position rather than the bind argument. Any
            // failure, such as an out-of-range index, is printed and leaves the view as it was.
            effectViewHolder.effectImage.setImageResource(effects.get(effectViewHolder.getAdapterPosition()));
            if (selectedPosition == effectViewHolder.getAdapterPosition()) {
                effectViewHolder.effectImage.setBackgroundResource(R.drawable.lessrounded_border_white);
                effectViewHolder.effectImage.setColorFilter(ContextCompat.getColor(context, R.color.b));
            } else {
                effectViewHolder.effectImage.setBackgroundResource(0);
                effectViewHolder.effectImage.setColorFilter(ContextCompat.getColor(context, R.color.grey_60));
            }
            effectViewHolder.effectImage.setOnClickListener(view -> onEffectClicked(effectViewHolder, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new EffectViewHolder(LayoutInflater.from(context).inflate(R.layout.mirroreffects_recyclerview_itemview, viewGroup, false));
    }

    /**
     * The given context must implement OnEffectSelectedListener, or the cast throws.
     */
    public void setListener(Context context) {
        this.listener = (OnEffectSelectedListener) context;
    }

    public void setSelectedPosition(int i) {
        try {
            // Both rows are marked changed before the field is updated. The rebinds run on the
            // next layout pass, so they see the new value. Setting the same position again does
            // nothing.
            if (this.selectedPosition != i) {
                notifyItemChanged(this.selectedPosition);
                notifyItemChanged(i);
                this.selectedPosition = i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public interface OnEditFinishedListener {
        void onEditFinished();
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(int i);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        private ImageView effectImage;

        EffectViewHolder(View view) {
            super(view);
            effectImage = view.findViewById(R.id.mirrorEffects_rv_item_imageView);
        }
    }
}
