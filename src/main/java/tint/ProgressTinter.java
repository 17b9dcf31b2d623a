package tint;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class ProgressTinter {

    /** Tints the given drawable instance (e.g. a progress bar's) with the colour. */
    public static void tint(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
