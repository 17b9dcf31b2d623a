/*
 * Carries the activity and its text controls from construction, and when run asks the activity to
 * restore the edited sticker's properties into them.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.widget.EditText;
import android.widget.ProgressBar;

import com.velradex.crazy.magic.photo.editor.seekbar.ColorPickerSeekBar;
import com.velradex.crazy.magic.photo.editor.seekbar.DiscreteSeekBar;

/** Puts the passed-in sticker properties back into MyTextActivity's controls (edit mode). */
class RestoreStateRunnable implements Runnable {
    /**
     * All references are fixed at construction, so run() works on exactly the controls that
     * existed when this runnable was made.
     */
    private final MyTextActivity activity;
    private final EditText editText;
    private final DiscreteSeekBar shadowSeekBar, textSizeSeekBar;
    private final ColorPickerSeekBar shadowColorSeekBar;
    /**
     * restoreProperties takes the text-view progress bar before the edit-text one, the reverse of
     * this constructor's order.
     */
    private final ProgressBar progressForEditText, progressForTextView;

    RestoreStateRunnable(MyTextActivity activity, EditText editText, DiscreteSeekBar shadowSeekBar, DiscreteSeekBar textSizeSeekBar,
                         ColorPickerSeekBar shadowColorSeekBar, ProgressBar progressForEditText, ProgressBar progressForTextView) {
        this.activity = activity;
        this.editText = editText;
        this.shadowSeekBar = shadowSeekBar;
        this.textSizeSeekBar = textSizeSeekBar;
        this.shadowColorSeekBar = shadowColorSeekBar;
        this.progressForEditText = progressForEditText;
        this.progressForTextView = progressForTextView;
    }

    @Override
    public void run() {
        // The call passes progressForTextView ahead of progressForEditText to match
        // restoreProperties' parameter order.
        activity.restoreProperties(editText, shadowSeekBar, textSizeSeekBar, shadowColorSeekBar, progressForTextView, progressForEditText);
    }
}
