/*
 * Adapts a Material slider's change callback for the erase screen: onValueChange casts its source
 * to Slider and forwards it, with the value and user flag, to EraseActivity's static stroke
 * handler for the stored activity.
 */
package app.effects.tasks;

import com.google.android.material.slider.BaseOnChangeListener;
import com.google.android.material.slider.Slider;
import com.velradex.crazy.magic.photo.editor.activities.EraseActivity;

public final class StrokeSliderListener implements BaseOnChangeListener {
    public final EraseActivity activity;

    public StrokeSliderListener(EraseActivity eraseActivity) {
        this.activity = eraseActivity;
    }

    @Override // com.google.android.material.slider.BaseOnChangeListener
    public final void onValueChange(Object slider, float value, boolean fromUser) {
        // The cast assumes this listener is attached to a Slider; any other source throws
        // ClassCastException.
        onSliderChange((Slider) slider, value, fromUser);
    }

    /**
     * fromUser is forwarded as is.
     */
    public final void onSliderChange(Slider slider, float value, boolean fromUser) {
        // The handler is static, so the held activity is passed in explicitly.
        EraseActivity.handleStrokeChange(this.activity, slider, value, fromUser);
    }
}
