package sizing;

import android.content.Context;
import android.util.DisplayMetrics;

public class MaxSizeUtils {

    /**
     * Longest bitmap side to decode: the screen's longer side times {@code screens}, capped at
     * {@code limit} and at what a quarter of the app's heap holds as an ARGB square.
     */
    public static int getMaxSize(Context context, int screens, float limit) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int size = Math.max(dm.widthPixels, dm.heightPixels) * screens;
        int heapSide = (int) Math.sqrt(Runtime.getRuntime().maxMemory() / 4 / 4);
        return (int) Math.min(Math.min(size, limit), heapSide);
    }
}
