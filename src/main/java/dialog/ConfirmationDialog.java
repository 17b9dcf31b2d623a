/*
 * A chainable wrapper over AlertDialog.Builder. The title and content go straight to the builder,
 * while button labels and listeners are held in fields until show() binds them. Each setter
 * returns this, so calls can chain in any order before show().
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;

/** A yes/no dialog: title, content, two buttons; either button runs its listener and closes it. */
public class ConfirmationDialog {

    public interface OnClickListener {
        void onClick();
    }

    private final AlertDialog.Builder builder;
    /**
     * Labels used when setConfirmText or setCancelText is never called.
     */
    private String confirmText = "OK", cancelText = "Cancel";
    private OnClickListener confirmListener, cancelListener;

    public ConfirmationDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public ConfirmationDialog setTitleText(String title) {
        builder.setTitle(title);
        return this;
    }

    public ConfirmationDialog setContentText(String content) {
        builder.setMessage(content);
        return this;
    }

    public ConfirmationDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public ConfirmationDialog setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public ConfirmationDialog setConfirmClickListener(OnClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public ConfirmationDialog setCancelClickListener(OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Labels and listeners are read here, so setters called after show() only affect a later
     * show(). Each call binds both buttons again and builds a new dialog.
     */
    public void show() {
        // The dialog is dismissed before the listener runs. With no listener set, the button only
        // closes the dialog.
        builder.setPositiveButton(confirmText, (d, w) -> {
            d.dismiss();
            if (confirmListener != null) confirmListener.onClick();
        });
        builder.setNegativeButton(cancelText, (d, w) -> {
            d.dismiss();
            if (cancelListener != null) cancelListener.onClick();
        });
        builder.show();
    }
}
