/*
 * Holds the inputs for one later call to the static EffectsActivity.dispatchTypeF. An activity,
 * ten bitmaps and five ints are fixed at construction and forwarded by run in the same order.
 */
package app.effects.tasks;

import android.graphics.Bitmap;

import com.velradex.crazy.magic.photo.editor.activities.EffectsActivity;

public final class IntEffectRunnable8 implements Runnable {
    public final EffectsActivity activity;
    /**
     * Fields appear as 1, 10, 2, 3 and so on. The numeric suffix, not declaration order, gives
     * each one's place in the constructor and in the call.
     */
    public final Bitmap bitmap1;
    public final Bitmap bitmap10;
    public final Bitmap bitmap2;
    public final Bitmap bitmap3;
    public final Bitmap bitmap4;
    public final Bitmap bitmap5;
    public final Bitmap bitmap6;
    public final Bitmap bitmap7;
    public final Bitmap bitmap8;
    public final Bitmap bitmap9;
    public final int intArg1;
    public final int intArg2;
    public final int intArg3;
    public final int intArg4;
    public final int intArg5;

    /**
     * The mapping is positional: the first Bitmap goes to bitmap1, and i through i5 go to intArg1
     * through intArg5. Nulls are stored as given, and bitmaps are kept by reference.
     */
    public IntEffectRunnable8(EffectsActivity effectsActivity, Bitmap bitmap, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4, Bitmap bitmap5, Bitmap bitmap6, Bitmap bitmap7, Bitmap bitmap8, Bitmap bitmap9, Bitmap bitmap10, int i, int i2, int i3, int i4, int i5) {
        this.activity = effectsActivity;
        this.bitmap1 = bitmap;
        this.bitmap2 = bitmap2;
        this.bitmap3 = bitmap3;
        this.bitmap4 = bitmap4;
        this.bitmap5 = bitmap5;
        this.bitmap6 = bitmap6;
        this.bitmap7 = bitmap7;
        this.bitmap8 = bitmap8;
        this.bitmap9 = bitmap9;
        this.bitmap10 = bitmap10;
        this.intArg1 = i;
        this.intArg2 = i2;
        this.intArg3 = i3;
        this.intArg4 = i4;
        this.intArg5 = i5;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Bitmaps share a type, as do ints, so a mismatch with dispatchTypeF's parameter order
        // would compile but misplace values.
        EffectsActivity.dispatchTypeF(this.activity, this.bitmap1, this.bitmap2, this.bitmap3, this.bitmap4, this.bitmap5, this.bitmap6, this.bitmap7, this.bitmap8, this.bitmap9, this.bitmap10, this.intArg1, this.intArg2, this.intArg3, this.intArg4, this.intArg5);
    }
}
