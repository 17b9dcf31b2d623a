/*
 * Keeps EffectsActivity's text controls in step with sticker events. Most callbacks hide the menu
 * and show the text controls for an editable sticker, and do the reverse for a non-editable one,
 * each time only when the options panel exists and is not already in that state. Select, focus and
 * zoom callbacks also store the sticker as the current TextSticker and copy its style. Double-tap
 * and edit requests run the keyboard button's click handler.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import com.velradex.crazy.magic.photo.editor.stickerviewstring.TextHandlingStickerView;

import sticker.Sticker;
import sticker.TextSticker;

class EffectsStickerListener implements TextHandlingStickerView.OnStickerActionListener {
    final EffectsActivity effectsActivity;

    EffectsStickerListener(EffectsActivity effectsActivity) {
        this.effectsActivity = effectsActivity;
    }

    @Override
    public void onStickerDoubleTapped(Sticker sticker) {
        // performClick runs the keyboard button's own handler, so a double tap acts just like
        // pressing that button.
        this.effectsActivity.keyboardButton.performClick();
    }

    @Override
    public void onStickerDragFinished(Sticker sticker) {
        // A getVisibility() value of 0 is View.VISIBLE: for a non-editable sticker the menu comes
        // back only while the text options are showing.
        if (!sticker.editable) {
            if (this.effectsActivity.textOptions == null || this.effectsActivity.textOptions.getVisibility() != 0) {
                return;
            }
            this.effectsActivity.setMenuVisible(true);
            this.effectsActivity.hideTextControls();
            return;
        }
        // An editable sticker opens the text controls only when the options panel exists and is
        // not already visible.
        if (this.effectsActivity.textOptions == null || this.effectsActivity.textOptions.getVisibility() == 0) {
            return;
        }
        this.effectsActivity.setMenuVisible(false);
        this.effectsActivity.showTextControls();
    }

    @Override
    public void onStickerTouchedUp(Sticker sticker) {
    }

    @Override
    public void onStickerEditRequested(Sticker sticker) {
        this.effectsActivity.keyboardButton.performClick();
    }

    @Override
    public void onStickerZoomFinished(Sticker sticker) {
        // The unchecked cast assumes every sticker finishing a zoom is a TextSticker; any other
        // type throws ClassCastException.
        this.effectsActivity.textSticker = (TextSticker) sticker;
        this.effectsActivity.textStyle = this.effectsActivity.textSticker.getStyle();
    }

    @Override
    public void onStickerRemoved(Sticker sticker) {
        // Removing a sticker always hides the text options panel.
        this.effectsActivity.hideTextOptions();
    }

    @Override
    public void onStickerSelected(Sticker sticker) {
        if (!sticker.editable) {
            if (this.effectsActivity.textOptions == null || this.effectsActivity.textOptions.getVisibility() != 0) {
                return;
            }
            this.effectsActivity.setMenuVisible(true);
            this.effectsActivity.hideTextControls();
            return;
        }
        if (this.effectsActivity.textOptions == null || this.effectsActivity.textOptions.getVisibility() == 0) {
            return;
        }
        this.effectsActivity.setMenuVisible(false);
        this.effectsActivity.showTextControls();
        // The sticker is stored only when the controls were just opened; if the panel was already
        // visible, the method returned earlier and the previous textSticker stays.
        this.effectsActivity.textSticker = (TextSticker) sticker;
        this.effectsActivity.textStyle = this.effectsActivity.textSticker.getStyle();
        this.effectsActivity.refreshTextControls();
    }

    @Override
    public void onStickerFocused(Sticker sticker) {
        // Unlike onStickerSelected, these checks never return early, so the sticker and its style
        // are stored and the controls refreshed in every case.
        if (!sticker.editable) {
            if (this.effectsActivity.textOptions != null && this.effectsActivity.textOptions.getVisibility() == 0) {
                this.effectsActivity.setMenuVisible(true);
                this.effectsActivity.hideTextControls();
            }
        } else if (this.effectsActivity.textOptions != null && this.effectsActivity.textOptions.getVisibility() != 0) {
            this.effectsActivity.setMenuVisible(false);
            this.effectsActivity.showTextControls();
        }
        this.effectsActivity.textSticker = (TextSticker) sticker;
        this.effectsActivity.textStyle = this.effectsActivity.textSticker.getStyle();
        this.effectsActivity.refreshTextControls();
    }

    @Override
    public void onStickerFlipped(Sticker sticker) {
        // Same visibility switch as onStickerDragFinished; the stored sticker and style are left
        // alone.
        if (!sticker.editable) {
            if (this.effectsActivity.textOptions == null || this.effectsActivity.textOptions.getVisibility() != 0) {
                return;
            }
            this.effectsActivity.setMenuVisible(true);
            this.effectsActivity.hideTextControls();
            return;
        }
        if (this.effectsActivity.textOptions == null || this.effectsActivity.textOptions.getVisibility() == 0) {
            return;
        }
        this.effectsActivity.setMenuVisible(false);
        this.effectsActivity.showTextControls();
    }
}
