/*
 * Lists shape drawables as tappable image items and frames one as selected. A tap moves the frame
 * at once by rebinding the old and new items, then starts a bounce on the tapped image. When the
 * bounce ends, ShapeAnimationListener reports the position to the context, which must implement
 * OnShapeSelectedListener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
    Context context;
    private ArrayList<Integer> shapes;
    private int selectedPosition;
    private Animation bounceAnimation;

    public ShapeAdapter(Context context, ArrayList<Integer> shapes, boolean isFromMainPage) {
        this.shapes = shapes;
        this.context = context;
        // isFromMainPage preselects item 1. Otherwise the field keeps its default of 0.
        if (isFromMainPage) {
            selectedPosition = 1;
        }
        this.bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce);
    }

    /**
     * Both rows are marked changed before selectedPosition is updated; the rebinds run later on
     * the layout pass and so draw the frame on the new item. Tapping the item that is already
     * selected still bounces and reports it again.
     */
    private void onShapeClicked(final int position, final ShapeViewHolder shapeViewHolder, View view) {

        notifyItemChanged(selectedPosition);
        notifyItemChanged(position);
        selectedPosition = position;
        shapeViewHolder.shapeImage.startAnimation(bounceAnimation);
        bounceAnimation.setAnimationListener(new ShapeAnimationListener(this, position));
    }

    @Override
    public void onBindViewHolder(final ShapeViewHolder shapeViewHolder, @SuppressLint("RecyclerView") final int position) {
        // Above API 19 the drawable is set directly. Older versions load it through Glide.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            shapeViewHolder.shapeImage.setImageResource(shapes.get(position));
        } else {
            Glide.with(context).
                    load(shapes.get(position))
                    .dontAnimate()
                    .into(shapeViewHolder.shapeImage);
        }
        // The click keeps the position passed to this bind, which is why the lint warning is
        // suppressed; that position goes stale if items move without a rebind.
        shapeViewHolder.shapeImage.setOnClickListener(view -> onShapeClicked(position, shapeViewHolder, view));
        if (selectedPosition == position) {
            shapeViewHolder.itemContainer.setBackgroundResource(R.drawable.border);
        } else {
            shapeViewHolder.itemContainer.setBackgroundResource(0);
        }
        // Every item gets the same tint; selection is shown only by the container's background.
        shapeViewHolder.shapeImage.setColorFilter(ContextCompat.getColor(context, R.color.b));
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ShapeViewHolder(LayoutInflater.from(context).inflate(R.layout.shapecrop_adapter_itemview, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder {
        ImageView shapeImage;
        LinearLayout itemContainer;

        ShapeViewHolder(View view) {
            super(view);
            shapeImage = view.findViewById(R.id.shape_item_iv);
            itemContainer = view.findViewById(R.id.shapeCropItem1);
        }
    }

    /**
     * Implemented by the context given to the adapter; ShapeAnimationListener casts the context to
     * this type.
     */
    public interface OnShapeSelectedListener {
        void onShapeSelected(int position);
    }
}
