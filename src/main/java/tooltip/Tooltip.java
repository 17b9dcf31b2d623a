/*
 * TooltipBuilder gathers options, and show() passes them to the constructor, which does all the
 * work. The constructor resolves which side of the anchor to use, builds a box with the text and
 * an optional arrow, and wraps it in a PopupWindow. It then measures the box, places it against
 * the anchor's on-screen position and shows it. Every dismissal path runs the popup's dismiss
 * listener, which cancels any pending auto-dismiss and calls onDismiss. The anchor must be set
 * before show(), and its size and location are read at that moment.
 */
package tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A small text popup beside an anchor view; it goes away on a touch or by itself and then reports onDismiss. */
public class Tooltip {
    private static final long AUTO_DISMISS_MS = 4000;

    public interface OnDismissListener {
        void onDismiss(Tooltip tooltip);
    }

    private final PopupWindow popup;
    private final View anchor;
    private final Runnable dismissRunnable = this::dismiss;

    private Tooltip(TooltipBuilder b) {
        anchor = b.anchor;
        Context context = b.context;
        float dp = context.getResources().getDisplayMetrics().density;
        // Turns START/END into LEFT/RIGHT for the anchor's layout direction, e.g. END in a
        // left-to-right layout becomes RIGHT.
        int gravity = Gravity.getAbsoluteGravity(b.position, anchor.getLayoutDirection());
        // Vertical when any vertical bit is set or no horizontal bit is. CENTER and NO_GRAVITY end
        // up BOTTOM, TOP|LEFT ends up TOP, and CENTER_HORIZONTAL alone ends up RIGHT.
        boolean vertical = (gravity & Gravity.VERTICAL_GRAVITY_MASK) != 0 || (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0;
        // The side of the anchor the popup sits on; the arrow points back at the anchor.
        final int side = vertical ? ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? Gravity.TOP : Gravity.BOTTOM)
                : ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? Gravity.LEFT : Gravity.RIGHT);
        LinearLayout box = new LinearLayout(context);
        // The box lines up along the chosen axis, so the arrow sits above, below, left or right of
        // the text.
        box.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setText(b.text);
        text.setTextColor(b.textColor);
        int pad = (int) (8 * dp);
        text.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(b.backgroundColor);
        background.setCornerRadius(6 * dp);
        // The outline is at least 1px wide, e.g. density 0.75 still gives 1px, while 2.5 truncates
        // to 2px.
        background.setStroke((int) Math.max(1, dp), b.shadowColor);
        text.setBackground(background);
        if (b.arrow) {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The arrow is filled in the background colour so it reads as part of the box.
            paint.setColor(b.backgroundColor);
            View arrow = new View(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    float w = getWidth(), h = getHeight();
                    Path p = new Path();
                    // The apex sits on the edge that faces the anchor. For BOTTOM (the popup under
                    // the anchor), the apex is at the top centre.
                    if (side == Gravity.BOTTOM) { p.moveTo(0, h); p.lineTo(w / 2, 0); p.lineTo(w, h); }
                    else if (side == Gravity.TOP) { p.moveTo(0, 0); p.lineTo(w / 2, h); p.lineTo(w, 0); }
                    else if (side == Gravity.RIGHT) { p.moveTo(w, 0); p.lineTo(0, h / 2); p.lineTo(w, h); }
                    else { p.moveTo(0, 0); p.lineTo(w, h / 2); p.lineTo(0, h); }
                    p.close();
                    canvas.drawPath(p, paint);
                }
            };
            int size = (int) (10 * dp);
            // 20dp by 10dp when stacked vertically, or 10dp by 20dp beside the text, so the base
            // always runs along the box.
            LinearLayout.LayoutParams lp = vertical ? new LinearLayout.LayoutParams(size * 2, size) : new LinearLayout.LayoutParams(size, size * 2);
            // The arrow goes between anchor and text: first (top or left) when the popup sits
            // below or right of the anchor.
            boolean arrowFirst = side == Gravity.BOTTOM || side == Gravity.RIGHT;
            if (arrowFirst) box.addView(arrow, lp);
            box.addView(text, wrap());
            if (!arrowFirst) box.addView(arrow, lp);
        } else {
            box.addView(text, wrap());
        }
        popup = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background, so only the rounded box and the arrow show.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(b.cancelable);
        // A click anywhere in the box, arrow included, dismisses it.
        if (b.dismissOnTouch) box.setOnClickListener(v -> dismiss());
        final OnDismissListener onDismiss = b.onDismiss;
        // Clears the pending auto-dismiss so it cannot fire later. This works because the same
        // dismissRunnable instance was posted.
        popup.setOnDismissListener(() -> {
            anchor.removeCallbacks(dismissRunnable);
            if (onDismiss != null) onDismiss.onDismiss(this);
        });
        // Measured unconstrained, so the box takes its natural size before being positioned.
        box.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = box.getMeasuredWidth(), h = box.getMeasuredHeight();
        int[] a = new int[2];
        anchor.getLocationOnScreen(a);
        int x, y;
        // Example: an anchor at (100,500) sized 200×50 and a box of 120×60. BOTTOM gives
        // x=100+100-60=140, y=550, and TOP gives y=500-60=440.
        if (vertical) {
            x = a[0] + anchor.getWidth() / 2 - w / 2;
            y = side == Gravity.TOP ? a[1] - h : a[1] + anchor.getHeight();
        } else {
            x = side == Gravity.LEFT ? a[0] - w : a[0] + anchor.getWidth();
            y = a[1] + anchor.getHeight() / 2 - h / 2;
        }
        // Negative coordinates clamp to 0, e.g. x=-30 is shown at 0.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
        if (b.autoDismiss) anchor.postDelayed(dismissRunnable, AUTO_DISMISS_MS);
    }

    private static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does nothing if the tooltip is already closed, so repeated calls are fine.
     */
    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    public static class TooltipBuilder {
        private final Context context;
        private View anchor;
        private String text;
        private OnDismissListener onDismiss;
        private int position = Gravity.BOTTOM;
        /**
         * All off by default.
         */
        private boolean dismissOnTouch, cancelable, arrow, autoDismiss;
        private int textColor = Color.WHITE, backgroundColor = Color.DKGRAY, shadowColor = Color.BLACK;

        public TooltipBuilder(Context context) { this.context = context; }
        public TooltipBuilder setAnchor(View anchor) { this.anchor = anchor; return this; }
        public TooltipBuilder setText(String text) { this.text = text; return this; }
        public TooltipBuilder setOnDismiss(OnDismissListener listener) { this.onDismiss = listener; return this; }
        /** The side of the anchor as a Gravity: TOP, BOTTOM (80, the default), LEFT/START or RIGHT/END. */
        public TooltipBuilder setPosition(int gravity) { this.position = gravity; return this; }
        /** A touch on the tooltip dismisses it. */
        public TooltipBuilder setDismissOnTouch(boolean dismissOnTouch) { this.dismissOnTouch = dismissOnTouch; return this; }
        /** A touch outside the tooltip dismisses it. */
        public TooltipBuilder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
        public TooltipBuilder setArrow(boolean arrow) { this.arrow = arrow; return this; }
        public TooltipBuilder setTextColor(int color) { this.textColor = color; return this; }
        public TooltipBuilder setBackgroundColor(int color) { this.backgroundColor = color; return this; }
        /** Colour of the box's outline. */
        public TooltipBuilder setShadowColor(int color) { this.shadowColor = color; return this; }
        /** The tooltip goes away by itself after a few seconds. */
        public TooltipBuilder setAutoDismiss() { this.autoDismiss = true; return this; }

        /**
         * Builds and shows in one step. The returned Tooltip is the handle for dismiss().
         */
        public Tooltip show() {
            return new Tooltip(this);
        }
    }
}
