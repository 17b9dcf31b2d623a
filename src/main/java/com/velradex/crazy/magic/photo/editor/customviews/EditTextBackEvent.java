/*
 * Reports a back key release to a listener before the soft keyboard handles it, then passes the
 * event on through dispatchKeyEvent.
 */
package com.velradex.crazy.magic.photo.editor.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextBackEvent extends AppCompatEditText {

	OnBackListener backListener;

	public interface OnBackListener {
		public void onBack(boolean fromOnPause);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&event.getAction() == KeyEvent.ACTION_UP) {
			backListener.onBack(false);
		}
		return super.dispatchKeyEvent(event);
	}

	public void setKeyEvent(Context con) {
		// The context must implement OnBackListener, or the cast throws ClassCastException.
		backListener = (OnBackListener)con;
	}
}
