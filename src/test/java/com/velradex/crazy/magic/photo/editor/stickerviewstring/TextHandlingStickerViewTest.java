/*
 * Drives a 400 by 400 TextHandlingStickerView under Robolectric with synthetic touches and
 * records, by name and in order, the listener callbacks it raises for one editable text sticker.
 * Before each test the sticker is added, which already reports focused. The tests then check the
 * callbacks for a select-and-drag, for a touch on empty space, and for the delete handle.
 */
package com.velradex.crazy.magic.photo.editor.stickerviewstring;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sticker.Sticker;
import sticker.TextSticker;

/** The editors open their text controls from these callbacks and act on the selected sticker. */
@RunWith(RobolectricTestRunner.class)
public class TextHandlingStickerViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback names in the order they arrive; toString gives the bracketed form the asserts
     * compare against.
     */
    private final List<String> calls = new ArrayList<>();
    private TextHandlingStickerView view;
    private TextSticker sticker;

    @Before
    public void addTextSticker() {
        view = new TextHandlingStickerView(context, null);
        // Measure and layout give the view the 400 by 400 size in which addSticker centres the 200
        // by 100 sticker, giving the box noted below.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setOnStickerActionListener(recorder());
        sticker = new TextSticker(context, 200, 100, 30);
        sticker.setText("Hello");
        sticker.editable = true;
        sticker.refresh();
        view.addSticker(sticker); // centred: box (100,150)-(300,250)
    }

    @Test
    public void touchOnTheStickerSelectsItAndADragMovesIt() {
        // The only call so far is the one addSticker made, and it is cleared before the touches.
        assertEquals("[focused]", calls.toString());
        calls.clear();
        // With the selection cleared, the touch at the centre must select the sticker again and
        // report selected.
        view.clearSelection();
        assertTrue(touch(MotionEvent.ACTION_DOWN, 200, 200));
        // A drag by (50, 30) moves the box from (100,150)-(300,250) to (150,180)-(350,280). That
        // is why (340, 270) is inside the box afterwards and (110, 160) is outside it.
        touch(MotionEvent.ACTION_MOVE, 250, 230);
        touch(MotionEvent.ACTION_UP, 250, 230);
        // A plain drag raises no zoom, edit, flip or double-tap callback.
        assertEquals("[selected, dragFinished, touchedUp]", calls.toString());
        assertTrue(sticker.contains(340, 270));
        assertFalse(sticker.contains(110, 160));

        calls.clear();
        assertFalse("a touch beside every sticker is left to the views below", touch(MotionEvent.ACTION_DOWN, 20, 20));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void theDeleteHandleRemovesTheSelectedSticker() {
        calls.clear();
        // The handle acts straight after setup, with no selecting touch first, and its lift still
        // reports touchedUp.
        touch(MotionEvent.ACTION_DOWN, 100, 150); // top-left handle
        touch(MotionEvent.ACTION_UP, 100, 150);
        assertEquals("[removed, touchedUp]", calls.toString());
        calls.clear();
        // Once the sticker is removed, its old centre is empty space, so the view leaves the touch
        // unhandled and raises no callback.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 200, 200));
        assertTrue(calls.isEmpty());
    }

    /**
     * Builds a one-pointer event stamped with the current uptime and sends it through
     * dispatchTouchEvent, so the view's full dispatch runs. It recycles the event and returns
     * whether the view handled it.
     */
    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    private TextHandlingStickerView.OnStickerActionListener recorder() {
        return new TextHandlingStickerView.OnStickerActionListener() {
            @Override public void onStickerEditRequested(Sticker s) { record("edit", s); }
            @Override public void onStickerDoubleTapped(Sticker s) { record("doubleTapped", s); }
            @Override public void onStickerZoomFinished(Sticker s) { record("zoomFinished", s); }
            @Override public void onStickerRemoved(Sticker s) { record("removed", s); }
            @Override public void onStickerTouchedUp(Sticker s) { record("touchedUp", s); }
            @Override public void onStickerSelected(Sticker s) { record("selected", s); }
            @Override public void onStickerFocused(Sticker s) { record("focused", s); }
            @Override public void onStickerFlipped(Sticker s) { record("flipped", s); }
            @Override public void onStickerDragFinished(Sticker s) { record("dragFinished", s); }
        };
    }

    private void record(String call, Sticker s) {
        // Fails the test if any callback names a sticker other than the one added in setup.
        assertSame(sticker, s);
        calls.add(call);
    }
}
