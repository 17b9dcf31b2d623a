/*
 * Lets the user type a short text and style it as a sticker, previewing font, size, shadow, and
 * either one solid color or a random color per character, then returns the chosen settings as a
 * TextStickerProperties extra. onCreate wires the edit box, sliders, font grid and tab frames, and
 * each listener writes into shared fields (textSize, shadowSize, shadowColor, fontIndex,
 * solidColor, colorList, styledText) and updates previewView at once. When the intent flag
 * isFromEdit is set, stored properties are read back into the widgets after a delay, and
 * isModified tracks whether anything changed since. The done button reads those same fields in
 * finishWithResult.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.seekbar.ColorPickerSeekBar;
import com.velradex.crazy.magic.photo.editor.seekbar.DiscreteSeekBar;
import com.velradex.crazy.magic.photo.editor.stickerviewstring.TextStickerProperties;

import java.util.ArrayList;
import java.util.Random;

public class MyTextActivity extends AppCompatActivity {

    /**
     * The three option panels; a tab click brings one of them to the front and reveals it over the
     * others.
     */
    LinearLayout colorLayout, textSizeLayout, textFontLayout;
    private ImageButton textSizeButton, colorButton, fontButton;
    /**
     * Tab frames; the active one is made unclickable so tapping it again does not replay its
     * reveal.
     */
    private FrameLayout sizeFrame, colorFrame, fontFrame;
    private ColorPickerSeekBar textColorSeekBar;
    private TextView previewView;
    private ScrollView scrollView;
    /**
     * Set only on the edit path, from the launching intent; it stays null for a new sticker.
     */
    private TextStickerProperties stickerProperties;
    /**
     * textSize and shadowSize are derived from slider positions in their listeners; the two
     * progress values keep the raw color slider positions so a later edit can put those sliders
     * back.
     */
    private int textSize, shadowSize, shadowColor, fontIndex, textColorProgress, shadowColorProgress;
    private RelativeLayout editTextLayout;
    /**
     * isFromEdit comes from the launching intent; isModified matters only on that path, where done
     * closes without a result while it is false.
     */
    private boolean isFromEdit, isModified;
    /**
     * One color per character of the preview text, index i for character i; cleared when a solid
     * color is picked.
     */
    private ArrayList<Integer> colorList = new ArrayList<>();
    private int lastRandomColor;
    /**
     * Non-null while per-character color spans are on the preview; finishWithResult checks this,
     * not multiColorMode, to mark the result as multi-color.
     */
    private SpannableString styledText;

    /**
     * Label drawn in each font grid cell, indexed in step with fontFiles, so it needs at least as
     * many entries; both hold 20.
     */
    private String[] sampleTexts = {
            "ABC", "ABC", "ABC", "ABC", "ABC",
            "ABC", "ABC", "ABC", "ABC", "ABC",
            "ABC", "ABC", "ABC", "ABC", "ABC",
            "ABC", "ABC", "ABC", "ABC", "ABC"
    };

    /**
     * Asset names under fonts/; the position in this array is the fontIndex stored in the result,
     * e.g. index 3 loads fonts/BRICK.TTF.
     */
    private String[] fontFiles = {
            "AlexBrush-Regular.ttf", "actionj.ttf", "barbatrick.ttf", "BRICK.TTF", "BroadcastTitling.ttf",
            "Casper.ttf", "chant.ttf", "CHLORINR.TTF", "ChopinScript.ttf", "DancingScript-Bold.otf",
            "earwig factory rg.ttf", "Eutemia.ttf", "glazkrak.ttf", "giant tigers.ttf", "HOMOARAK.TTF",
            "GreatVibes-Regular.ttf", "If.ttf", "induction.ttf", "James Almacen.ttf", "LittleLordFontleroyNF.ttf"
    };

    // Holds Color.WHITE while in multi-color mode
    private int solidColor = Color.WHITE;
    /**
     * Starts true, so typed characters get random colors until the text color slider reports a
     * color.
     */
    private boolean multiColorMode = true;

    /**
     * Records index as the current font before loading, so fontIndex holds the new value even if
     * the asset load throws; index must lie within fontFiles.
     */
    private void loadFont(int index) {

        try {
            fontIndex = index;
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[index]);
            applyTypeface(typeface);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void applyTypeface(Typeface typeface) {
        try {
            if (previewView != null) {
                previewView.setTypeface(typeface);
                previewView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses rdx as both the x and y offset with a fixed 1.5 blur radius; e.g. rdx 2 puts the shadow
     * 2 px right and 2 px down.
     */
    private void applyShadow(int rdx, int color) {

        try {
            if (previewView != null) {
                previewView.setShadowLayer(1.5F, (float) rdx, (float) rdx, color);
                previewView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * size is in scaled pixels (sp), the unit TextView.setTextSize(float) uses.
     */
    private void applyTextSize(int size) {
        previewView.setTextSize(size);
        previewView.invalidate();
    }

    /**
     * Packs the current styling into a TextStickerProperties and returns it to the caller with
     * RESULT_OK.
     */
    private void finishWithResult() {

        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Wrap-content shrinks the preview to its text, so the measured width and height read
            // below fit the text rather than its earlier layout.
            previewView.setLayoutParams(layoutParams);

            // The 300 ms wait lets a layout pass run with the new params before getMeasuredWidth
            // and getMeasuredHeight are read.
            new Handler().postDelayed(() -> {
                try {
                    Intent backIntent = new Intent();
                    TextStickerProperties textStickerProperties = new TextStickerProperties();
                    textStickerProperties.setText(previewView.getText().toString());
                    textStickerProperties.setModified(isModified);
                    textStickerProperties.setTextColorProgress(textColorProgress);
                    textStickerProperties.setShadowColorProgress(shadowColorProgress);
                    textStickerProperties.setTextSize(textSize);
                    textStickerProperties.setShadowSize(shadowSize);
                    textStickerProperties.setWidth(previewView.getMeasuredWidth());
                    textStickerProperties.setHeight(previewView.getMeasuredHeight());
                    textStickerProperties.setShadowColor(shadowColor);
                    textStickerProperties.setShadowRadius(previewView.getShadowRadius());
                    textStickerProperties.setShadowDx(previewView.getShadowDx());
                    textStickerProperties.setShadowDy(previewView.getShadowDy());
                    textStickerProperties.setFontIndex(fontIndex);
                    textStickerProperties.setTextColor(solidColor);

                    // The color list goes out only while spans are active; after a solid color
                    // pick styledText is null and setMultiColor is not called.
                    if (styledText != null) {
                        textStickerProperties.setMultiColor(true);
                        textStickerProperties.setColorList(colorList);
                    }

                    textStickerProperties.setTextAlpha(previewView.getAlpha());
                    // The caller reads the result under the key TextStickerProperties, the same
                    // key the edit path reads from its launching intent.
                    backIntent.putExtra("TextStickerProperties", textStickerProperties);
                    setResult(RESULT_OK, backIntent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fully opaque color with red, green and blue each drawn uniformly from 0 to 255.
     */
    private int randomColor() {
        Random random = new Random();
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen hides the status bar while the editor is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.text);

        try {
            EditText editText = findViewById(R.id.et_text);
            previewView = findViewById(R.id.tv_preview);
            scrollView = findViewById(R.id.scroll_view);
            ProgressBar progressForTextView = findViewById(R.id.progress_bar_for_text_view);
            ProgressBar progressForEditText = findViewById(R.id.progress_bar_for_edit_text);
            editTextLayout = findViewById(R.id.edit_text_layout);

            Bundle extras = getIntent().getExtras();
            // The launching intent must carry extras; with none, getBoolean is called on null and
            // the catch at the end of this method skips all remaining setup, listeners included.
            isFromEdit = extras.getBoolean("isFromEdit");

            textSizeButton = findViewById(R.id.text_size_button);
            colorButton = findViewById(R.id.color_button);
            fontButton = findViewById(R.id.font_button);

            colorFrame = findViewById(R.id.color_frame);
            sizeFrame = findViewById(R.id.size_frame);
            fontFrame = findViewById(R.id.font_frame);
            LinearLayout doneLayout = findViewById(R.id.done);

            colorLayout = findViewById(R.id.color_layout);
            textSizeLayout = findViewById(R.id.text_size_layout);
            textFontLayout = findViewById(R.id.text_font_layout);

            TextView colorTextView = findViewById(R.id.color_text);
            TextView colorTextView1 = findViewById(R.id.color_text1);
            TextView textSizeTextView = findViewById(R.id.size_text);
            TextView fontTextView = findViewById(R.id.font_text);

            TextView textSizeTextView1 = findViewById(R.id.text_size_text);
            TextView shadowSizeTextView = findViewById(R.id.shadow_size_text);
            TextView shadowColorTextView = findViewById(R.id.shadow_color_text);
            TextView textColorTextView = findViewById(R.id.text_color_text);

            // The color panel counts as the active tab at start, so its frame begins unclickable.
            colorFrame.setClickable(false);
            colorFrame.setFocusable(false);

            // One shared typeface for the labels and the input box, separate from the sticker
            // fonts.
            Typeface defaultTypeface = Typeface.createFromAsset(getAssets(), "fonts/Qarmic sans Abridged.ttf");
            colorTextView.setTypeface(defaultTypeface);
            colorTextView1.setTypeface(defaultTypeface);
            textSizeTextView.setTypeface(defaultTypeface);
            fontTextView.setTypeface(defaultTypeface);
            textSizeTextView1.setTypeface(defaultTypeface);
            shadowSizeTextView.setTypeface(defaultTypeface);
            shadowColorTextView.setTypeface(defaultTypeface);
            textColorTextView.setTypeface(defaultTypeface);
            editText.setTypeface(defaultTypeface);

            RecyclerView fontRecyclerView = findViewById(R.id.font_recycler_view);
            // Two-column vertical grid of font samples.
            fontRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
            FontAdapter fontAdapter = new FontAdapter(this, fontFiles);
            fontRecyclerView.setAdapter(fontAdapter);

            textColorSeekBar = findViewById(R.id.text_color_seek_bar);
            final ColorPickerSeekBar shadowColorSeekBar = findViewById(R.id.shadow_color_seek_bar);
            final DiscreteSeekBar shadowSeekBar = findViewById(R.id.shadow_seek_bar);
            final DiscreteSeekBar textSizeSeekBar = findViewById(R.id.text_size);
            final CardView multiColorView = findViewById(R.id.multi_color);

            if (isFromEdit) {
                // Progress spinners cover the preview and the input while the stored sticker is
                // read back.
                progressForTextView.setVisibility(View.VISIBLE);
                progressForEditText.setVisibility(View.VISIBLE);
                stickerProperties = (TextStickerProperties)
                        getIntent().getSerializableExtra("TextStickerProperties");

                if (stickerProperties != null) {
                    // Restoring is posted 300 ms ahead with the widgets it must set.
                    new Handler().postDelayed(new RestoreStateRunnable(this, editText, shadowSeekBar, textSizeSeekBar, shadowColorSeekBar, progressForEditText, progressForTextView), 300);
                } else {
                    Toast.makeText(this, "Error in getting properties", Toast.LENGTH_SHORT).show();
                }
            } else {
                // New sticker path: the shadow color slider gets a maximum of 100 and the first
                // font is applied.
                shadowColorSeekBar.setMax(100);
                previewView.setVisibility(View.VISIBLE);
                editTextLayout.setVisibility(View.VISIBLE);
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[0]);
                previewView.setTypeface(typeface);
                loadFont(0);
                // Posting defers the starting slider positions until after onCreate; through the
                // listeners below, size 81 gives textSize (int)40.5 + 10 = 50 and shadow 9 gives
                // shadowSize (int)0.9 = 0, so no shadow offset.
                new Handler().post(() -> {
                    textColorSeekBar.setProgress(10);
                    shadowColorSeekBar.setProgress(10);
                    textSizeSeekBar.setProgress(81);
                    shadowSeekBar.setProgress(9);
                });
            }

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (isFromEdit) {

                            // An edit counts as a change only when the typed text differs from the
                            // stored text; typing back to the original still leaves isModified
                            // true.
                            if (!stickerProperties.getText().equals(editText.getText().toString())) {
                                isModified = true;
                            }

                            // For a sticker stored as multi-color, each edit returns to
                            // multi-color mode, even after a solid color was picked.
                            if (stickerProperties != null && stickerProperties.isMultiColor()) {
                                solidColor = Color.WHITE;
                                multiColorMode = true;
                            }

                        }

                        // The text is copied as a plain string, which drops any spans; the branch
                        // below then reapplies color.
                        previewView.setText(editText.getText().toString());

                        // Any text change while in multi-color mode recolors every
                        // character with fresh random colors. colorList index i holds the color of
                        // character i.
                        if (multiColorMode) {

                            // e.g. "Hi" yields two list entries with spans covering 0 to 1 and 1
                            // to 2; an empty string yields an empty list and no spans.
                            colorList.clear();
                            SpannableStringBuilder spn = new SpannableStringBuilder();
                            styledText = new SpannableString(previewView.getText().toString());

                            for (int i = 0; i < previewView.getText().toString().length(); i++) {
                                lastRandomColor = randomColor();
                                colorList.add(lastRandomColor);
                                styledText.setSpan(new ForegroundColorSpan(lastRandomColor),
                                        i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spn.append(styledText);
                            }

                            // Removes any paint shader, which would otherwise be drawn instead of
                            // the span colors.
                            previewView.getPaint().setShader(null);
                            // The SPANNABLE buffer type keeps the color spans on the displayed
                            // text.
                            previewView.setText(styledText, TextView.BufferType.SPANNABLE);
                            previewView.invalidate();

                        } else {
                            previewView.setTextColor(solidColor);
                        }

                        // Only warns: from 32 characters on, every further change shows the toast
                        // again, and nothing here stops the input.
                        if (editText.getText().length() >= 32) {
                            Toast.makeText(getApplicationContext(), "Maximum length reached", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Re-applying textSize after each change keeps the preview at the slider's
                        // size; ScrollView clamps the offset, so scrolling by its own height moves
                        // toward the bottom of the content.
                        previewView.requestLayout();
                        previewView.setTextSize(textSize);
                        scrollView.scrollTo(0, scrollView.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Size tab: disables its own frame, re-enables the other two, highlights its icon and
            // label and greys the others.
            sizeFrame.setOnClickListener(view -> {
                try {
                    fontFrame.setClickable(true);
                    sizeFrame.setClickable(false);
                    colorFrame.setClickable(true);
                    textSizeButton.setColorFilter(getResources().getColor(R.color.ic_color_color));
                    textSizeTextView.setTextColor(getResources().getColor(R.color.ic_color_color));
                    colorButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
                    colorTextView1.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
                    fontButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
                    fontTextView.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
                    // Brought to the front but hidden first, so the reveal starts from nothing
                    // instead of flashing the full panel.
                    textSizeLayout.bringToFront();
                    textSizeLayout.setVisibility(View.INVISIBLE);

                    new Handler().postDelayed(() -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                // The reveal is centered on the left edge halfway down, with an
                                // end radius of twice the width; e.g. a 400 by 200 panel reveals
                                // from (0, 100) out to radius 800, past its far corners.
                                int cx = textSizeLayout.getHeight() / 2;
                                int cy = textSizeLayout.getWidth() * 2;
                                Animator anim = ViewAnimationUtils.createCircularReveal(textSizeLayout, 0, cx, 0, cy);
                                anim.setDuration(150);

                                textSizeLayout.setVisibility(View.VISIBLE);
                                anim.start();
                                anim.addListener(new TextSizeRevealListener(this));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Before Lollipop there is no circular reveal, so the panel just
                            // appears.
                            textSizeLayout.setVisibility(View.VISIBLE);
                        }
                    }, 250);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Font tab, same pattern as the size tab but with the font highlight color.
            fontFrame.setOnClickListener(view -> {
                try {
                    fontFrame.setClickable(false);
                    sizeFrame.setClickable(true);
                    colorFrame.setClickable(true);
                    textSizeButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
                    textSizeTextView.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
                    colorButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
                    colorTextView1.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
                    fontButton.setColorFilter(getResources().getColor(R.color.ic_font_color));
                    fontTextView.setTextColor(getResources().getColor(R.color.ic_font_color));
                    textFontLayout.bringToFront();
                    textFontLayout.setVisibility(View.INVISIBLE);

                    new Handler().postDelayed(() -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                // Same reveal geometry as the size panel.
                                int cx = textFontLayout.getHeight() / 2;
                                int cy = textFontLayout.getWidth() * 2;
                                Animator anim = ViewAnimationUtils.createCircularReveal(textFontLayout, 0, cx, 0, cy);
                                anim.setDuration(150);

                                textFontLayout.setVisibility(View.VISIBLE);
                                anim.start();
                                anim.addListener(new FontRevealListener(this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            textFontLayout.setVisibility(View.VISIBLE);
                        }

                    }, 250);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Color tab, same pattern as the size tab.
            colorFrame.setOnClickListener(view -> {
                try {
                    fontFrame.setClickable(true);
                    sizeFrame.setClickable(true);
                    colorFrame.setClickable(false);
                    textSizeButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
                    textSizeTextView.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
                    colorButton.setColorFilter(getResources().getColor(R.color.ic_color_color));
                    colorTextView1.setTextColor(getResources().getColor(R.color.ic_color_color));
                    fontButton.setColorFilter(getResources().getColor(R.color.ic_color_disable_color));
                    fontTextView.setTextColor(getResources().getColor(R.color.ic_color_disable_color));
                    colorLayout.bringToFront();
                    colorLayout.setVisibility(View.INVISIBLE);

                    new Handler().postDelayed(() -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                int cx = colorLayout.getHeight() / 2;
                                int cy = colorLayout.getWidth() * 2;
                                Animator anim = ViewAnimationUtils.createCircularReveal(colorLayout, 0, cx, 0, cy);
                                anim.setDuration(150);

                                colorLayout.setVisibility(View.VISIBLE);
                                anim.start();
                                anim.addListener(new ColorRevealListener(this));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            colorLayout.setVisibility(View.VISIBLE);
                        }
                    }, 250);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Blank text, such as only spaces, blocks closing; an unchanged edit finishes with no
            // result set, which an Activity reports as RESULT_CANCELED; anything else builds and
            // returns the result.
            doneLayout.setOnClickListener(v -> {
                try {
                    if (editText.getText().toString().trim().length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
                    } else if (isFromEdit && !isModified) {
                        finish();
                    } else {
                        finishWithResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Any text color pick leaves multi-color mode: spans and colorList are dropped, the
            // text goes back to a plain buffer, and the picked color becomes solidColor.
            textColorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {

                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {

                    try {
                        if (isFromEdit) {
                            isModified = true;
                        }

                        if (styledText != null) {
                            styledText = null;
                            colorList.clear();
                            previewView.setText(previewView.getText().toString(), TextView.BufferType.NORMAL);
                        }

                        solidColor = color;
                        multiColorMode = false;
                        previewView.setTextColor(solidColor);
                        // Raw slider position, kept so an edit session can put the slider back.
                        textColorProgress = seekBar.getProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Applies the new shadow color with the current shadowSize offset, so changing the
            // color keeps the offset.
            shadowColorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {

                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        if (isFromEdit) {
                            isModified = true;
                        }
                        shadowColor = color;
                        previewView.setShadowLayer(1.5F, (float) shadowSize, (float) shadowSize, shadowColor);
                        shadowColorProgress = seekBar.getProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            shadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

                @Override
                public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int rdx, boolean fromUser) {

                    try {
                        if (isFromEdit) {
                            isModified = true;
                        }
                        // The slider value is in tenths: rdx 25 gives (int)2.5 = 2, a 2 px offset,
                        // and 0 to 9 give 0, no offset; restoreProperties multiplies shadowDx by
                        // 10, so 2 comes back as 20, which maps to 2 again.
                        shadowSize = (int) (rdx / 10.0F);
                        applyShadow(shadowSize, shadowColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }
            });

            textSizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

                @Override
                public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int size, boolean fromUser) {

                    try {
                        if (isFromEdit) {
                            isModified = true;
                        }
                        // e.g. size 81 gives (int)40.5 + 10 = 50, so every two slider steps add
                        // one to the size; restoreProperties inverts it as (50 - 10) / 0.5 = 80,
                        // which maps back to 50, so the size survives a round trip though the
                        // slider moves from 81 to 80.
                        textSize = (int) (size * 0.5F) + 10;
                        applyTextSize(textSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }
            });

            // Switches to multi-color. It gives every current character a new random color, the
            // same way a text change does while in multi-color mode.
            multiColorView.setOnClickListener(view -> {
                try {
                    if (isFromEdit) {
                        isModified = true;
                    }
                    solidColor = Color.WHITE;
                    multiColorMode = true;
                    colorList.clear();
                    SpannableStringBuilder spn = new SpannableStringBuilder();
                    // Colors come from the preview's current text, so pressing the button again
                    // re-rolls every character's color.
                    styledText = new SpannableString(previewView.getText().toString());

                    for (int i = 0; i < previewView.getText().toString().length(); i++) {
                        lastRandomColor = randomColor();
                        colorList.add(lastRandomColor);
                        styledText.setSpan(new ForegroundColorSpan(lastRandomColor),
                                i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spn.append(styledText);
                    }

                    // Removes any paint shader so the span colors are drawn.
                    previewView.getPaint().setShader(null);
                    previewView.setText(styledText, TextView.BufferType.SPANNABLE);
                    previewView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts stickerProperties back into the widgets and the preview. The text color slider is set
     * before the multi-color block because its listener clears styledText and colorList; applying
     * the spans last keeps them.
     */
    public void restoreProperties(final EditText editText, DiscreteSeekBar shadowSeekBar, final DiscreteSeekBar textSizeSeekBar,
                                  ColorPickerSeekBar shadowColorSeekBar, ProgressBar progressForTextView, ProgressBar progressForEditText) {

        try {
            editText.setText(stickerProperties.getText());
            previewView.setText(stickerProperties.getText());

            // Inverse of the slider formulas: shadowDx times 10, and (textSize - 10) / 0.5.
            shadowSeekBar.setProgress((int) (stickerProperties.getShadowDx() * 10.0F));
            textSizeSeekBar.setProgress((int) ((stickerProperties.getTextSize() - 10) / 0.5F));

            textColorSeekBar.setProgress(stickerProperties.getTextColorProgress());
            // The stored fontIndex must lie within fontFiles.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[stickerProperties.getFontIndex()]);
            previewView.setTypeface(typeface);
            loadFont(stickerProperties.getFontIndex());
            ((RecyclerView) findViewById(R.id.font_recycler_view)).getAdapter().notifyDataSetChanged();

            shadowColorSeekBar.setProgress(stickerProperties.getShadowColorProgress());

            if (stickerProperties.isMultiColor()) {
                colorList.clear();
                // Takes the list returned by getColorList as colorList; it must hold a color for
                // every character, or get(i) throws and the catch skips the rest of this block, so
                // isModified is not reset and the views are not shown.
                colorList = stickerProperties.getColorList();
                SpannableStringBuilder spn = new SpannableStringBuilder();
                styledText = new SpannableString(stickerProperties.getText());

                for (int i = 0; i < stickerProperties.getText().length(); i++) {
                    styledText.setSpan(new ForegroundColorSpan(colorList.get(i)),
                            i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.append(styledText);
                }

                previewView.getPaint().setShader(null);
                previewView.setText(styledText, TextView.BufferType.SPANNABLE);
                previewView.invalidate();
            }

            // The slider listeners above count the restore as a change; it is none.
            isModified = false;
            // The preview and the input are shown only once restoring has finished.
            previewView.setVisibility(View.VISIBLE);
            editTextLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted outside the try, so the spinners fade out 400 ms later even when restoring
        // failed.
        new Handler().postDelayed(() -> {
            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            progressForTextView.setAnimation(fadeOut);
            progressForTextView.setVisibility(View.GONE);
            progressForEditText.setAnimation(fadeOut);
            progressForEditText.setVisibility(View.GONE);
        }, 400);

    }

    /**
     * Grid of font samples; tapping a cell switches the preview font and redraws the grid so the
     * tapped cell shows the selected radio image.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

        /**
         * Selected cell for a new sticker; on the edit path each bind overwrites it with
         * fontIndex.
         */
        private int selectedIndex;
        private Context context;
        private String[] fontFiles;

        FontAdapter(Context context, String[] fontFiles) {
            selectedIndex = 0;
            this.context = context;
            this.fontFiles = fontFiles;
        }

        @Override
        public int getItemCount() {
            // The count follows the adapter's fontFiles, the same array the activity passes in.
            return fontFiles.length;
        }

        @Override
        public void onBindViewHolder(FontViewHolder fontViewHolder, final int i) {

            try {
                fontViewHolder.fontLabel.setText(sampleTexts[i]);
                // Each bind loads the typeface from the assets again.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + MyTextActivity.this.fontFiles[i]);
                fontViewHolder.fontLabel.setTypeface(typeface);

                // Position i is captured at bind time; notifyDataSetChanged rebinds every cell so
                // the radio images update.
                fontViewHolder.touchView.setOnClickListener(v -> {
                    selectedIndex = i;
                    fontIndex = i;
                    loadFont(fontIndex);
                    notifyDataSetChanged();
                });

                // On the edit path the restored or last tapped font is marked, since a tap also
                // sets fontIndex.
                if (isFromEdit) {
                    selectedIndex = fontIndex;
                }

                if (selectedIndex == i) {
                    fontViewHolder.selectedImage.setImageResource(R.drawable.ic_radiobutton1);
                } else {
                    fontViewHolder.selectedImage.setImageResource(R.drawable.ic_radiobutton);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public FontAdapter.FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates against viewGroup without attaching; the RecyclerView attaches the item
            // itself.
            return new FontAdapter.FontViewHolder(LayoutInflater.from(this.context).inflate(R.layout.font_item_layout, viewGroup, false));
        }

        /**
         * Holds a cell's three views: the tap target, the sample label and the radio image.
         */
        class FontViewHolder extends RecyclerView.ViewHolder {
            private View touchView;
            private TextView fontLabel;
            private ImageView selectedImage;

            FontViewHolder(View itemView) {
                super(itemView);

                touchView = itemView.findViewById(R.id.font_touch);
                fontLabel = itemView.findViewById(R.id.tv_font);
                selectedImage = itemView.findViewById(R.id.font_selected_image_view);
            }
        }
    }

}
