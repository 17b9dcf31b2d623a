/*
 * Receives operation callbacks from one StickerView in the echo editor and applies them to
 * EchoActivity: it flips the sticker's bitmap, removes the view from the sticker container, and
 * moves edit focus to the touched sticker while closing an open text panel.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.graphics.Bitmap;
import android.view.View;

import com.velradex.crazy.magic.photo.editor.customviews.BaseImageView;
import com.velradex.crazy.magic.photo.editor.customviews.StickerView;

class EchoEditListener implements StickerView.OperationListener {
    final EchoActivity echoActivity;
    final StickerView stickerView;

    EchoEditListener(EchoActivity echoActivity, StickerView stickerView) {
        this.echoActivity = echoActivity;
        this.stickerView = stickerView;
    }

    @Override
    public void onFlip(Bitmap flipBitmap) {
        this.stickerView.setFlipBitmap(BaseImageView.flipBitmap(flipBitmap));
    }

    @Override
    public void onDelete() {
        // Only when getIds() returns 1 is the activity's selectedSticker also dropped from the
        // stickerViews list; otherwise the view is only detached.
        if (stickerView.getIds() == 1) {
            echoActivity.stickerContainer.removeView(stickerView);
            echoActivity.stickerViews.remove(echoActivity.selectedSticker);
            return;
        }
        echoActivity.stickerContainer.removeView(stickerView);
    }

    @Override
    public void onEdit(StickerView stickerView) {
        echoActivity.stickerLayout.setShowControls(false);
        echoActivity.stickerLayout.clearSelection();
        // Assumes a sticker is already selected; the old one leaves edit mode before the new one
        // enters it, so only one sticker shows edit controls.
        echoActivity.selectedSticker.setInEdit(false);
        echoActivity.selectedSticker = stickerView;
        echoActivity.selectedSticker.setInEdit(true);
        // The text panel is hidden only when it exists and is visible.
        if (echoActivity.textOptionsLayout == null || echoActivity.textOptionsLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        echoActivity.hideTextPanel();
    }

    @Override
    public void onEditEnd(StickerView stickerView) {
        if (echoActivity.selectedSticker != null) {
            echoActivity.selectedSticker.setInEdit(false);
        }
    }
}
