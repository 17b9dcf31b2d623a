/*
 * Captures an activity, twelve bitmaps and six ints for a single call to the static
 * EffectsActivity.dispatchTypeB. The constructor fills final fields, and run relays all nineteen
 * values without change.
 */
package app.effects.tasks;

import android.graphics.Bitmap;

import com.velradex.crazy.magic.photo.editor.activities.EffectsActivity;

public final class BitmapEffectRunnable4 implements Runnable {
    public final EffectsActivity activity;
    /**
     * Fields appear as 1, 10, 11, 12, 2 and so on. The number in each name, not the declaration
     * order, gives its place in the constructor and in the call.
     */
    public final Bitmap bitmap1;
    public final Bitmap bitmap10;
    public final Bitmap bitmap11;
    public final Bitmap bitmap12;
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
    public final int intArg6;

    /**
     * The mapping is positional: the first Bitmap goes to bitmap1, and i through i6 go to intArg1
     * through intArg6. Nulls are stored without checks, and each bitmap is held by reference.
     */
    public BitmapEffectRunnable4(EffectsActivity effectsActivity, Bitmap bitmap, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4, Bitmap bitmap5, Bitmap bitmap6, Bitmap bitmap7, Bitmap bitmap8, Bitmap bitmap9, Bitmap bitmap10, Bitmap bitmap11, Bitmap bitmap12, int i, int i2, int i3, int i4, int i5, int i6) {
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
        this.bitmap11 = bitmap11;
        this.bitmap12 = bitmap12;
        this.intArg1 = i;
        this.intArg2 = i2;
        this.intArg3 = i3;
        this.intArg4 = i4;
        this.intArg5 = i5;
        this.intArg6 = i6;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Since the fields are final, repeated runs send identical references. Any change to the
        // argument order must match dispatchTypeB, because same-typed swaps raise no compile
        // error.
        EffectsActivity.dispatchTypeB(this.activity, this.bitmap1, this.bitmap2, this.bitmap3, this.bitmap4, this.bitmap5, this.bitmap6, this.bitmap7, this.bitmap8, this.bitmap9, this.bitmap10, this.bitmap11, this.bitmap12, this.intArg1, this.intArg2, this.intArg3, this.intArg4, this.intArg5, this.intArg6);
    }
}
