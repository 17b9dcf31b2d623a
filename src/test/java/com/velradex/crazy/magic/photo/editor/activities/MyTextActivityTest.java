/*
 * Drives MyTextActivity under Robolectric: each test starts a fresh activity through open(), which
 * sets "isFromEdit" and, when editing, the "TextStickerProperties" extra. The test then works the
 * EditText, seek bars, tabs and font list, and reads the tv_preview TextView. done() taps the done
 * button and reads the result intent back. It returns null when the activity set no result, so
 * blank text and an unchanged edit both come back as null.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TestSupport;
import com.velradex.crazy.magic.photo.editor.stickerviewstring.TextStickerProperties;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The text screen, started with the extras its code reads (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class MyTextActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * isFromEdit is true exactly when properties are passed, so a null argument opens the screen
     * for a new text.
     */
    private MyTextActivity open(TextStickerProperties edit) {
        Intent intent = new Intent(app, MyTextActivity.class).putExtra("isFromEdit", edit != null);
        if (edit != null) intent.putExtra("TextStickerProperties", edit);
        // setup() takes the activity through create, start and resume. The 800 ms idle lets posted
        // restore work, such as the font list and the progress bar, finish before any assertion.
        MyTextActivity a = Robolectric.buildActivity(MyTextActivity.class, intent).setup().get();
        TestSupport.idleFor(800);
        return a;
    }

    private static TextView preview(Activity a) {
        return a.findViewById(R.id.tv_preview);
    }

    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_text)).setText(text);
        // The short idle lets work posted by the text listener reach the preview before it is
        // read.
        TestSupport.idleFor(50);
    }

    private static void seek(Activity a, int id, int progress) {
        ((SeekBar) a.findViewById(id)).setProgress(progress);
    }

    private static int progress(Activity a, int id) {
        return ((SeekBar) a.findViewById(id)).getProgress();
    }

    /**
     * Returns the colours of the preview's ForegroundColorSpans in letter order. It returns an
     * empty array when the text is plain, which is how the tests tell solid colour from
     * multi-colour.
     */
    private static int[] spanColours(TextView v) {
        if (!(v.getText() instanceof Spanned)) return new int[0];
        Spanned s = (Spanned) v.getText();
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        // getSpans does not promise position order, so the spans are sorted by their start offset.
        // For example, "abc" with three spans gives {RED, GREEN, BLUE}.
        Arrays.sort(spans, (x, y) -> s.getSpanStart(x) - s.getSpanStart(y));
        return Arrays.stream(spans).mapToInt(ForegroundColorSpan::getForegroundColor).toArray();
    }

    private static void pickFont(Activity a, int index) {
        RecyclerView fonts = a.findViewById(R.id.font_recycler_view);
        // Scrolling first makes the row at that position bound. Without it,
        // findViewHolderForAdapterPosition returns null for an off-screen font and the click line
        // throws.
        fonts.scrollToPosition(index);
        TestSupport.idleFor(50);
        fonts.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.font_touch).performClick();
        TestSupport.idleFor(50);
    }

    /**
     * Returns the adapter position of the row whose mark was inflated from ic_radiobutton1, or -1.
     * Only rows currently laid out are searched.
     */
    private static int markedFont(Activity a) {
        RecyclerView fonts = a.findViewById(R.id.font_recycler_view);
        for (int i = 0; i < fonts.getChildCount(); i++) {
            ImageView mark = fonts.getChildAt(i).findViewById(R.id.font_selected_image_view);
            if (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_radiobutton1) {
                return fonts.getChildAdapterPosition(fonts.getChildAt(i));
            }
        }
        return -1;
    }

    /**
     * A null return means the activity called no setResult with data, as on blank text or an
     * unchanged edit.
     */
    private static TextStickerProperties done(Activity a) {
        a.findViewById(R.id.done).performClick();
        TestSupport.idleFor(400);
        Intent result = shadowOf(a).getResultIntent();
        return result == null ? null : (TextStickerProperties) result.getSerializableExtra("TextStickerProperties");
    }

    @Test
    public void typingShowsThePreviewInTheChosenColour() {
        // Text-colour progress 256 gives red, as the assertion after typing shows.
        MyTextActivity a = open(null);
        seek(a, R.id.text_color_seek_bar, 256);
        type(a, "Hello");
        assertEquals("Hello", preview(a).getText().toString());
        assertEquals(View.VISIBLE, preview(a).getVisibility());
        assertEquals(Color.RED, preview(a).getCurrentTextColor());
        // 34 characters: the toast warns, but the preview still shows the whole string.
        String longText = "0123456789012345678901234567890123";
        type(a, longText);
        assertEquals("Maximum length reached", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing is cut", longText, preview(a).getText().toString());
    }

    @Test
    public void tabsRevealTheirPanels() {
        MyTextActivity a = open(null);
        // Tabs and panels pair by index. Clicking a tab must show its own panel, leave the other
        // two INVISIBLE, and make that tab unclickable.
        int[] tabs = {R.id.size_frame, R.id.font_frame, R.id.color_frame};
        int[] panels = {R.id.text_size_layout, R.id.text_font_layout, R.id.color_layout};
        for (int t = 0; t < tabs.length; t++) {
            a.findViewById(tabs[t]).performClick();
            TestSupport.idleFor(600);
            for (int p = 0; p < panels.length; p++) {
                assertEquals("tab " + t + " panel " + p, p == t ? View.VISIBLE : View.INVISIBLE, a.findViewById(panels[p]).getVisibility());
            }
            assertFalse(a.findViewById(tabs[t]).isClickable());
        }
    }

    @Test
    public void seekBarsChangeTextColourShadowAndSize() {
        MyTextActivity a = open(null);
        type(a, "Shadow");
        // Progress 768 gives green and shadow-colour progress 100 gives white. Shadow progress 40
        // gives a 4 px offset on both axes, so the offset is progress / 10.
        seek(a, R.id.text_color_seek_bar, 768);
        seek(a, R.id.shadow_color_seek_bar, 100);
        seek(a, R.id.shadow_seek_bar, 40);
        seek(a, R.id.text_size, 41);
        TextView v = preview(a);
        assertEquals(Color.GREEN, v.getCurrentTextColor());
        assertEquals(4f, v.getShadowDx(), 0f);
        assertEquals(4f, v.getShadowDy(), 0f);
        assertEquals(Color.WHITE, v.getShadowColor());
        // getTextSize is in pixels, so the expected 30 sp is multiplied by scaledDensity.
        assertEquals(30 * v.getResources().getDisplayMetrics().scaledDensity, v.getTextSize(), 0.01f);
    }

    @Test
    public void multiColourGivesEachLetterAColour() {
        MyTextActivity a = open(null);
        type(a, "abcd");
        assertEquals(0, spanColours(preview(a)).length);
        // Multi-colour adds one span per letter, and retyping keeps it on with one span for each
        // new letter.
        a.findViewById(R.id.multi_color).performClick();
        assertEquals(4, spanColours(preview(a)).length);
        type(a, "abcde");
        assertEquals("typing keeps multi-colour", 5, spanColours(preview(a)).length);
    }

    @Test
    public void pureWhiteFromTheSliderStaysSolidWhileTyping() {
        MyTextActivity a = open(null);
        // Progress 1791 is pure white. The text then stays one solid colour with no spans instead
        // of switching to multi-colour.
        seek(a, R.id.text_color_seek_bar, 1791);
        type(a, "White");
        assertEquals("no multi-colour", 0, spanColours(preview(a)).length);
        assertEquals(Color.WHITE, preview(a).getCurrentTextColor());
    }

    @Test
    public void doneWithBlankTextAsksForText() {
        MyTextActivity a = open(null);
        // Whitespace alone counts as blank: no result, a toast, and the activity stays open.
        type(a, "   ");
        assertNull(done(a));
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void doneReturnsTheProperties() {
        MyTextActivity a = open(null);
        type(a, "Hi there");
        // The stored values follow the controls: shadow progress 30 becomes dx 3f, size progress
        // 21 becomes textSize 20, and font row 3 becomes fontIndex 3.
        seek(a, R.id.text_color_seek_bar, 256);
        seek(a, R.id.shadow_seek_bar, 30);
        seek(a, R.id.text_size, 21);
        pickFont(a, 3);
        assertEquals(3, markedFont(a));
        TextStickerProperties p = done(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Hi there", p.getText());
        assertEquals(256, p.getTextColorProgress());
        assertEquals(3f, p.getShadowDx(), 0f);
        assertEquals(20, p.getTextSize());
        assertEquals(3, p.getFontIndex());
        assertFalse(p.isMultiColor());
    }

    /**
     * Builds properties as an earlier edit stores them: colour progress 256 (red) for the text,
     * 768 (green) for the shadow, size 30, shadow 3f and font 4.
     */
    private static TextStickerProperties saved(String text) {
        TextStickerProperties p = new TextStickerProperties();
        p.setText(text);
        p.setTextColorProgress(256);
        p.setShadowColorProgress(768);
        p.setTextSize(30);
        p.setShadowDx(3f);
        p.setFontIndex(4);
        return p;
    }

    @Test
    public void editRestoresControlsAndUnchangedDoneGivesNoResult() {
        MyTextActivity a = open(saved("Edit me"));
        assertEquals("Edit me", ((EditText) a.findViewById(R.id.et_text)).getText().toString());
        assertEquals("Edit me", preview(a).getText().toString());
        // Restoring maps back: size 30 sets progress 40 and shadow dx 3f sets progress 30.
        assertEquals(40, progress(a, R.id.text_size));
        assertEquals(30, progress(a, R.id.shadow_seek_bar));
        assertEquals(256, progress(a, R.id.text_color_seek_bar));
        assertEquals(768, progress(a, R.id.shadow_color_seek_bar));
        assertEquals(Color.RED, preview(a).getCurrentTextColor());
        assertEquals(Color.GREEN, preview(a).getShadowColor());
        assertEquals(4, markedFont(a));
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar_for_text_view).getVisibility());

        // Done with nothing changed still finishes, but with RESULT_CANCELED and no data.
        assertNull(done(a));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void editedTextComesBackAndMultiColourIsRestored() {
        TextStickerProperties in = saved("abc");
        in.setMultiColor(true);
        // One colour per letter. Typing a fourth letter grows the returned list to four.
        in.setColorList(new ArrayList<>(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE)));
        MyTextActivity a = open(in);
        assertArrayEquals(new int[]{Color.RED, Color.GREEN, Color.BLUE}, spanColours(preview(a)));
        type(a, "abcd");
        TextStickerProperties out = done(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("abcd", out.getText());
        assertTrue(out.isMultiColor());
        assertEquals(4, out.getColorList().size());
    }

    @Test
    public void editWithoutPropertiesSaysSo() {
        // isFromEdit without the properties extra only produces the error toast.
        Intent intent = new Intent(app, MyTextActivity.class).putExtra("isFromEdit", true);
        Robolectric.buildActivity(MyTextActivity.class, intent).setup();
        assertEquals("Error in getting properties", ShadowToast.getTextOfLatestToast());
    }
}
