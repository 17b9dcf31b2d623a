/*
 * Keeps the latest selection string and notifies one listener each time select stores a value.
 * setListener must be called first, or select throws NullPointerException.
 */
package app.stickers;

import android.content.Context;

public class Selector {
    public String selection;

    //selection listener
    SelectionListener listener;
    public interface SelectionListener {
        void onSelected();
    }
    public void select(String selection){
        this.selection = selection;
        listener.onSelected();
    }
    public Selector(Context context) {
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
