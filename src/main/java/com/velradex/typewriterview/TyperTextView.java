package com.velradex.typewriterview;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.TextView;

/** A TextView that types its text out, one character at a time. */
public class TyperTextView extends TextView {
    private static final long CHAR_DELAY_MS = 50;
    private CharSequence fullText = "";
    private int shown;
    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            if (shown >= fullText.length()) return;
            shown++;
            setText(fullText.subSequence(0, shown));
            postDelayed(this, CHAR_DELAY_MS);
        }
    };

    public TyperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears the view and types the text out. */
    public void animateText(CharSequence text) {
        removeCallbacks(typeNext);
        fullText = text == null ? "" : text;
        shown = 0;
        setText("");
        post(typeNext);
    }
}
