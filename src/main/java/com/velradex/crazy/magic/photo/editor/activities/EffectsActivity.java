package com.velradex.crazy.magic.photo.editor.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.customviews.EditTextBackEvent;
import com.velradex.crazy.magic.photo.editor.customviews.StickerView;
import com.velradex.crazy.magic.photo.editor.media.Media;
import com.velradex.crazy.magic.photo.editor.seekbar.ColorPickerSeekBar;
import com.velradex.crazy.magic.photo.editor.seekbar.DiscreteSeekBar;
import com.velradex.crazy.magic.photo.editor.stickerviewstring.TextHandlingStickerView;

import app.adapters.EffectsAdapter;
import app.adapters.OverlayItemAdapter;

import app.effect.Effect3Fragment;
import app.effect.EffectFourFragment;
import app.effect.EffectFourFragment2;
import app.effect.EffectFragment;
import app.effect.EffectThreeFragment;
import app.effect.FrameEffectFragment;
import app.effect.FrameEffectFragment2;
import app.effect.MaskCollageFragment;
import app.effect.MaskEffectFragment;
import app.effect.MaskEffectFragment2;
import app.effect.MaskEffectFragment3;
import app.effect.MaskEffectFragment4;
import app.effect.MaskEffectFragment5;
import app.effect.PhotoEffectFragment;

import sticker.TextSticker;
import sticker.TextStyle;

import app.stickers.BitmapLoader;
import app.stickers.MediaSaver;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Acts as the callback target for both strip adapters and for the text field's back key: the masks
 * adapter calls onEffectSelected and onEditCleared, and the text input reports its back key to
 * onBack. onStickerSelected has an empty body.
 */
public class EffectsActivity extends BaseActivity implements EffectsAdapter.EffectSelectListener, OverlayItemAdapter.StickerSelectListener,
        EditTextBackEvent.OnBackListener, EffectsAdapter.EditClearListener {
    RelativeLayout rootLayout;
    /**
     * Index into AppStorage.stickers, taken from the sticker picker's result; it keeps its last
     * value between picks and reads as 0 when the result carries no clickPosition.
     */
    int clickPosition = 0;
    /**
     * Full-size picture, decoded from imagePath on the background thread the first time any effect
     * is built and reused for every later one; each effect only makes scaled copies of it.
     */
    private Bitmap sourceBitmap;
    /**
     * Display width in pixels, read once in onCreate. Every effect case except case 0 sizes its
     * bitmaps from it, and saveRelative becomes a square of exactly this side.
     */
    private int screenWidth;

    /**
     * These three lists start empty for each activity instance and are filled once in onCreate
     * from the AppStorage arrays, so no entry is duplicated. maskIds feeds the effects strip and
     * frameIds the frame thumbnails; frameBackgroundIds holds the backgrounds, indexed one below
     * the frame position because frame 0 has none.
     */
    private final ArrayList<Integer> maskIds = new ArrayList<>();
    private final ArrayList<Integer> frameIds = new ArrayList<>();
    final ArrayList<Integer> frameBackgroundIds = new ArrayList<>();

    private final ArrayList<Integer> removedStickers = new ArrayList<>();
    private FrameAdapter frameAdapter;
    private RecyclerView framesRecycler;

    /**
     * Overlay shown while the floating action menu is open; touching it closes the menu, brings
     * the done button back and resets the screen.
     */
    private View transparentView;
    RelativeLayout stickerRelative,frameRelative;
    private RelativeLayout saveRelative;
    private RecyclerView masksRecycler;
    private ImageButton doneButton;

    /**
     * Holds the effect strips. Its visibility also serves as the text-mode test in onBackPressed:
     * when it is not VISIBLE, back restores the normal screen instead of leaving the activity.
     */
    private RelativeLayout recyclerParent;

    /**
     * Assigned on the UI thread by the applyEffectType methods and cleared on the background
     * thread when a new effect type starts building; RenderTask.onPostExecute shows whatever it
     * holds at that moment.
     */
    private Fragment effectFragment;
    private FloatingActionMenu actionMenu;
    /**
     * Image sticker whose edit handles are showing, or null. Selecting another sticker, touching
     * empty areas, opening menus and starting a save all turn its handles off first.
     */
    public StickerView activeSticker;

    private Animation bounceAnim;
    private Animation slideDownAnim;
    private Animation slideUpAnim;
    private Uri savedUri;
    private String savedFileName;

    /**
     * Effect built on launch. It comes from the EffectPosition extra on a fresh start and from
     * snapPosition after recreation, and also marks the selected thumbnail in the masks strip.
     */
    int startEffectPosition = 0;
    private EffectsAdapter maskAdapter;
    private String imagePath;

    //Text Implementation
    TextSticker textSticker;
    LinearLayout textOptions;
    /**
     * textSticker and textStyle are the selected text sticker and its style, and every color,
     * shadow and font control writes to both. When either is null the handler's exception is
     * caught and logged and nothing changes on screen.
     */
    TextStyle textStyle;
    /**
     * Font assets under fonts/. fontIndex and every TextStyle font index are positions in this
     * array, and FontAdapter shows one row per entry, 20 in all, so an index of 20 or more fails
     * inside the try blocks that read it.
     */
    private final String[] fontFiles = new String[]{"AlexBrush-Regular.ttf", "actionj.ttf", "barbatrick.ttf", "BRICK.TTF", "BroadcastTitling.ttf", "Casper.ttf", "chant.ttf", "CHLORINR.TTF", "ChopinScript.ttf", "DancingScript-Bold.otf", "earwig factory rg.ttf", "Eutemia.ttf", "glazkrak.ttf", "giant tigers.ttf", "HOMOARAK.TTF", "GreatVibes-Regular.ttf", "If.ttf", "induction.ttf", "James Almacen.ttf", "LittleLordFontleroyNF.ttf"};
    private EditTextBackEvent textInput;
    /**
     * True while the dialog edits an existing sticker and false for new text. It decides whether
     * confirming updates or adds a sticker, whether onBack hides the text options, and whether
     * onTextChanged computes textChanged at all.
     */
    private boolean isEditingText;
    private boolean textChanged;
    private RelativeLayout textWholeLayout;
    TextHandlingStickerView stickerLayout;
    private TextView previewTextView;
    ImageView keyboardButton;
    private CardView textDecorateCard;
    private ImageView colorOptionsIcon, sizeOptionsIcon, fontOptionsIcon;
    private LinearLayout fontLayout, colorLayout;
    private RelativeLayout sizeLayout;
    private ColorPickerSeekBar textColorSeekBar, shadowColorSeekBar;
    private DiscreteSeekBar shadowSeekBar;
    private Dialog textDialog;

    private FontAdapter fontAdapter;
    /**
     * Current control values that a new text sticker copies in applyTextToSticker. The seek bar
     * listeners update these fields as well as the selected sticker, so the next new sticker
     * starts with the last chosen colors.
     */
    private int textColorProgress = 1791, shadowColorProgress = 1791, shadowColor = Color.WHITE;
    private int textColor = Color.WHITE;
    /**
     * Used both as the shadow's x and y offset and as the source of the shadow seek bar's
     * position: 0.9 corresponds to seek bar value 9.
     */
    private float shadowRadius = 0.9f;
    /**
     * Font for new text and the row FontAdapter marks as selected; the font panel reloads it from
     * textStyle before showing, so while editing it follows the selected sticker.
     */
    private int fontIndex;
    /**
     * Type of the last effect built. Starting at -1 makes the first request always build; a
     * repeated type skips all decoding, so the current effectFragment is simply shown again.
     */
    private int lastEffectIndex = -1;

    /**
     * Returns a new bitmap mirrored left to right. A scale of -1 on x alone would place the pixels
     * at negative x, but createBitmap with a matrix shifts the transformed bounds back to the
     * origin, so the result keeps the source's width and height. Filtering is on.
     */
    private Bitmap mirrorBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Closes text mode and brings back the effect menus, but only while textOptions is showing, so
     * calling it when text mode is already closed changes nothing.
     */
    final void hideTextOptions() {
        try {
            if (textOptions != null && textOptions.getVisibility() == View.VISIBLE) {
                hideTextControls();
                setMenuVisible(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the text panel views and wires the three option icons and the three seek bars. Each
     * seek bar listener writes both the activity field, which the next new sticker copies, and the
     * selected textStyle and textSticker, then invalidates stickerLayout so the change shows at
     * once. Must run before any text action, which onCreate ensures.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void initTextViews() {
        try {
            previewTextView = findViewById(R.id.preview_text_view);
            textOptions = findViewById(R.id.text_options);
            textWholeLayout = findViewById(R.id.text_whole_layout);
            keyboardButton = findViewById(R.id.keyboard);
            textDecorateCard = findViewById(R.id.text_decorate_card_view);

            colorOptionsIcon = findViewById(R.id.color_options_image_view);
            sizeOptionsIcon = findViewById(R.id.size_options_image_view);
            fontLayout = findViewById(R.id.text_font_layout);
            fontOptionsIcon = findViewById(R.id.font_options_image_view);
            colorLayout = findViewById(R.id.text_color_layout);
            sizeLayout = findViewById(R.id.text_size_layout);

            textColorSeekBar = findViewById(R.id.text_color_seek_bar);
            shadowColorSeekBar = findViewById(R.id.shadow_color_seek_bar);
            shadowSeekBar = findViewById(R.id.shadow_seek_bar);

            keyboardButton.setOnClickListener(this::openTextEditor);
            colorOptionsIcon.setOnClickListener(this::showTextColorPanel);
            sizeOptionsIcon.setOnClickListener(this::showTextSizePanel);
            fontOptionsIcon.setOnClickListener(this::showFontPanel);

            // The seek bar's progress is stored next to the color so showTextColorPanel can put
            // the thumb back where it was for this sticker.
            textColorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        textColor = color;
                        textColorProgress = seekBar.getProgress();
                        textStyle.setTextColor(textColor);
                        textStyle.setTextColorProgress(textColorProgress);
                        textSticker.setTextColor(textColor);
                        stickerLayout.invalidate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Only the color changes here; the sticker's shadow is rebuilt from the radius and
            // offsets already stored in textStyle, so the blur and offset stay as they were.
            shadowColorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        shadowColor = color;
                        shadowColorProgress = seekBar.getProgress();
                        textStyle.setShadowColor(shadowColor);
                        textStyle.setShadowColorProgress(shadowColorProgress);
                        textSticker.setShadowLayer(textStyle.getShadowRadius(), textStyle.getShadowDx(), textStyle.getShadowDy(), textStyle.getShadowColor());
                        stickerLayout.invalidate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The discrete value is tenths of a pixel of shadow offset.
            shadowSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    try {
                        // Value 15 gives shadowRadius 1.5, applied below as both dx and dy, while
                        // the blur radius stays fixed at 1.5.
                        shadowRadius = value / 10f;
                        // The preview view is set first so its getters supply the radius and
                        // offsets copied into textStyle; setShadowOffset keeps the raw offset for
                        // showTextSizePanel to turn back into a progress.
                        previewTextView.setShadowLayer(1.5f, shadowRadius, shadowRadius, shadowColor);
                        textStyle.setShadowRadius(previewTextView.getShadowRadius());
                        textStyle.setShadowDx(previewTextView.getShadowDx());
                        textStyle.setShadowDy(previewTextView.getShadowDy());
                        textStyle.setShadowOffset(shadowRadius);

                        textSticker.setShadowLayer(textStyle.getShadowRadius(), textStyle.getShadowDx(), textStyle.getShadowDy(), textStyle.getShadowColor());
                        textSticker.refresh();
                        stickerLayout.invalidate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Highlights the color icon with loading_2_color, tints the other two with items_color and
     * shows only the color layout, then moves both color seek bars to the progress values saved in
     * the selected textStyle. The size and font panel methods follow the same pattern with their
     * own icon and layout.
     */
    private void showTextColorPanel(View view) {
        try {
            colorOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);

            textDecorateCard.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.GONE);
            fontLayout.setVisibility(View.GONE);

            textColorSeekBar.setProgress(textStyle.getTextColorProgress());
            shadowColorSeekBar.setProgress(textStyle.getShadowColorProgress());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows only the shadow size layout and sets its seek bar from the selected sticker's stored
     * offset.
     */
    private void showTextSizePanel(View view) {
        try {
            colorOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);

            textDecorateCard.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.VISIBLE);
            fontLayout.setVisibility(View.GONE);
            // Reverses the scaling in the shadow listener: an offset of 1.5 becomes progress 15,
            // and because the cast truncates, 0.95 gives 9.
            shadowSeekBar.setProgress((int) (textStyle.getShadowOffset() * 10F));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A new two-column FontAdapter is built on every open, so the grid always reads the current
     * fontIndex; fontIndex is then reset to the selected sticker's font and the rows redrawn, so
     * the radio mark follows that sticker.
     */
    private void showFontPanel(View view) {
        try {
            colorOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);

            RecyclerView fontRecycler = findViewById(R.id.font_recycler_view);
            fontRecycler.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
            fontRecycler.setAdapter(fontAdapter = new FontAdapter(this));

            textDecorateCard.setVisibility(View.VISIBLE);
            fontLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);

            if (fontAdapter != null) {
                fontIndex = textStyle.getFontIndex();
                fontAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the dialog to edit the selected text sticker. It clears the layout's selection and
     * collapses the decoration card, sets isEditingText so confirming updates instead of adding,
     * fills the input with the sticker's text, places the cursor after the last character, and
     * asks for the keyboard 200 ms later.
     */
    private void openTextEditor(View view) {
        try {
            stickerLayout.setShowControls(false);
            stickerLayout.clearSelection();
            textDecorateCard.setVisibility(View.GONE);
            isEditingText = true;
            resetColorFilters();
            textDialog.show();
            textInput.setText(textSticker.getText());
            textInput.setCursorVisible(true);
            if (textSticker.getText() != null) {
                textInput.setSelection(textSticker.getText().length());
            }
            showKeyboardDelayed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by the masks adapter on a pick and once from onCreate. The decoding runs on
     * RenderTask's background thread; if starting the task itself runs out of memory, the method
     * retries with effect 1 and logs the error.
     */
    @Override
    public void onEffectSelected(final int type) {
        try {
            new RenderTask().execute(type);
        } catch (OutOfMemoryError outOfMemoryError) {
            onEffectSelected(1);
            outOfMemoryError.printStackTrace();
        }
    }

    /**
     * doInBackground only builds bitmaps and posts the fragment setup to the UI thread. That post
     * is queued before the task's own result, so onPostExecute normally finds effectFragment
     * already set. When a new effect fails to build, effectFragment is null and the 'Unable to add
     * fragment' toast appears instead.
     */
    @SuppressLint("StaticFieldLeak")
    private class RenderTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... effectType) {
            try {
                loadEffectBitmaps(effectType[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (effectFragment != null) {
                try {
                    FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                    // replace removes whichever effect fragment root_linear held before, so only
                    // one effect fragment is attached at a time; the transaction is not added to
                    // the back stack.
                    fm.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                    fm.replace(R.id.root_linear, effectFragment).commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Unable to add fragment", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Both toasts are requested from loadEffectBitmaps through runOnUiThread, because that method
     * runs on RenderTask's worker thread.
     */
    private void showNoImageToast() {
        Toast.makeText(this, "selected image is null.", Toast.LENGTH_SHORT).show();
    }

    private void showNoPhotoToast() {
        Toast.makeText(this, "Selected image Photo null.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the UI thread for effect 0. Each applyEffectType method creates its fragment, stores
     * it in effectFragment for RenderTask.onPostExecute, and hands it the scaled masks, the scaled
     * photos and their square side lengths, slot by slot in matching order.
     */
    private void applyEffectTypeA(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int w1, int w2, int w3, int w4, int w5) {
        effectFragment = FrameEffectFragment.newInstance();
        ((FrameEffectFragment) effectFragment).setEffectData(mask1, mask2, mask3, mask4, mask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5);
    }

    /**
     * Used by effect 1 with five masks, photos and sides.
     */
    private void applyEffectTypeB(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int w1, int w2, int w3, int w4, int w5) {
        effectFragment = FrameEffectFragment2.newInstance();
        ((FrameEffectFragment2) effectFragment).setBitmapsAndSizes(mask1, mask2, mask3, mask4, mask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5);
    }

    /**
     * Used by effect 2 with five masks, photos and sides.
     */
    private void applyEffectTypeC(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int w1, int w2, int w3, int w4, int w5) {
        effectFragment = EffectThreeFragment.newInstance();
        ((EffectThreeFragment) effectFragment).setImages(mask1, mask2, mask3, mask4, mask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5);
    }

    /**
     * Used by effect 3; one of the six-slot variants, taking a sixth mask, photo and side.
     */
    private void applyEffectTypeD(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap mask6, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, Bitmap photo6, int w1, int w2, int w3, int w4, int w5, int w6) {
        effectFragment = PhotoEffectFragment.newInstance();
        ((PhotoEffectFragment) effectFragment).setBitmaps(mask1, mask2, mask3, mask4, mask5, mask6, photo1, photo2, photo3, photo4, photo5, photo6, w1, w2, w3, w4, w5, w6);
    }

    /**
     * Used by effect 4 with five masks, photos and sides.
     */
    private void applyEffectTypeE(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int w1, int w2, int w3, int w4, int w5) {
        effectFragment = MaskEffectFragment2.newInstance();
        ((MaskEffectFragment2) effectFragment).setBitmaps(mask1, mask2, mask3, mask4, mask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5);
    }

    /**
     * Used by effect 5 with five masks, photos and sides.
     */
    private void applyEffectTypeF(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int w1, int w2, int w3, int w4, int w5) {
        effectFragment = MaskEffectFragment3.newInstance();
        ((MaskEffectFragment3) effectFragment).setImages(mask1, mask2, mask3, mask4, mask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5);
    }

    /**
     * Used by effect 6 with five masks, photos and sides.
     */
    private void applyEffectTypeG(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int w1, int w2, int w3, int w4, int w5) {
        effectFragment = MaskEffectFragment4.newInstance();
        ((MaskEffectFragment4) effectFragment).setEffectData(mask1, mask2, mask3, mask4, mask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5);
    }

    /**
     * Used by effect 7 with five masks, photos and sides.
     */
    private void applyEffectTypeH(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int w1, int w2, int w3, int w4, int w5) {
        effectFragment = MaskCollageFragment.newInstance();
        ((MaskCollageFragment) effectFragment).setImages(mask1, mask2, mask3, mask4, mask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5);
    }

    /**
     * Used by effect 8 with five masks, photos and sides.
     */
    private void applyEffectTypeI(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int w1, int w2, int w3, int w4, int w5) {
        effectFragment = MaskEffectFragment5.newInstance();
        ((MaskEffectFragment5) effectFragment).setupBitmaps(mask1, mask2, mask3, mask4, mask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5);
    }

    /**
     * Used by effect 9 with six masks, photos and sides.
     */
    private void applyEffectTypeJ(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap mask6, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, Bitmap photo6, int w1, int w2, int w3, int w4, int w5, int w6) {
        effectFragment = EffectFragment.newInstance();
        ((EffectFragment) effectFragment).setImages(mask1, mask2, mask3, mask4, mask5, mask6, photo1, photo2, photo3, photo4, photo5, photo6, w1, w2, w3, w4, w5, w6);
    }

    /**
     * Used by effect 10 with six masks, photos and sides.
     */
    private void applyEffectTypeK(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap mask6, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, Bitmap photo6, int w1, int w2, int w3, int w4, int w5, int w6) {
        effectFragment = EffectFourFragment.newInstance();
        ((EffectFourFragment) effectFragment).setBitmaps(mask1, mask2, mask3, mask4, mask5, mask6, photo1, photo2, photo3, photo4, photo5, photo6, w1, w2, w3, w4, w5, w6);
    }

    /**
     * Used by effect 11 with six masks, photos and sides.
     */
    private void applyEffectTypeL(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap mask6, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, Bitmap photo6, int w1, int w2, int w3, int w4, int w5, int w6) {
        effectFragment = MaskEffectFragment.newInstance();
        ((MaskEffectFragment) effectFragment).setBitmaps(mask1, mask2, mask3, mask4, mask5, mask6, photo1, photo2, photo3, photo4, photo5, photo6, w1, w2, w3, w4, w5, w6);
    }

    /**
     * Used by effect 12 with five masks, photos and sides.
     */
    private void applyEffectTypeM(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, int w1, int w2, int w3, int w4, int w5) {
        effectFragment = Effect3Fragment.newInstance();
        ((Effect3Fragment) effectFragment).setBitmapsAndSizes(mask1, mask2, mask3, mask4, mask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5);
    }

    /**
     * Used by effect 13 with six masks, photos and sides.
     */
    private void applyEffectTypeN(Bitmap mask1, Bitmap mask2, Bitmap mask3, Bitmap mask4, Bitmap mask5, Bitmap mask6, Bitmap photo1, Bitmap photo2, Bitmap photo3, Bitmap photo4, Bitmap photo5, Bitmap photo6, int w1, int w2, int w3, int w4, int w5, int w6) {
        effectFragment = EffectFourFragment2.newInstance();
        ((EffectFourFragment2) effectFragment).setBitmapsAndSizes(mask1, mask2, mask3, mask4, mask5, mask6, photo1, photo2, photo3, photo4, photo5, photo6, w1, w2, w3, w4, w5, w6);
    }

    // Scales the photo and the masks of the chosen effect to the screen and hands them to its fragment on the UI thread.
    private void loadEffectBitmaps(int type) {
        try {
            // A missing path or an undecodable image stops here with a toast posted to the UI
            // thread; effectFragment keeps whatever it held, so a first effect that fails this way
            // ends in onPostExecute's failure toast as well.
            if (imagePath == null) {
                runOnUiThread(this::showNoImageToast);
                return;
            }
            // The full picture is decoded only once and kept in sourceBitmap; later effects skip
            // this and only rescale it.
            if (sourceBitmap == null) {
                sourceBitmap = BitmapLoader.load(imagePath);
            }
            if (sourceBitmap == null) {
                runOnUiThread(this::showNoPhotoToast);
                return;
            }

            // Clearing effectFragment first means a build that fails inside a case leaves it null,
            // which onPostExecute reports. A repeated type skips this block entirely.
            if (lastEffectIndex != type) {
                effectFragment = null;
                // Types 0 to 13 each have a case; any other value matches none, leaves
                // effectFragment null and ends in onPostExecute's failure toast.
                switch (type) {
                    // Every case follows one pattern: decode the effect's masks, derive a side for
                    // each from its width, scale both the mask and a copy of the photo to that
                    // square, then post the matching applyEffectType call. Case 0 reads the width
                    // from the display metrics itself instead of the screenWidth field; both come
                    // from the same metrics.
                    case 0: {
                        try {
                            int screenWidth1 = getResources().getDisplayMetrics().widthPixels;
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.mask5);

                            // Mask widths are taken relative to 500 pixels: a 250-pixel mask on a
                            // 1080-pixel screen gives (250 / 500) * 1080 = 540. Only the width is
                            // used, so each mask and photo become squares and a non-square source
                            // is stretched to fit.
                            float scaleRatio = 500.0f;
                            int w1 = (int) ((mask1.getWidth() / scaleRatio) * screenWidth1);
                            int w2 = (int) ((mask2.getWidth() / scaleRatio) * screenWidth1);
                            int w3 = (int) ((mask3.getWidth() / scaleRatio) * screenWidth1);
                            int w4 = (int) ((mask4.getWidth() / scaleRatio) * screenWidth1);
                            int w5 = (int) ((mask5.getWidth() / scaleRatio) * screenWidth1);

                            // createScaledBitmap needs positive sizes, so a mask narrow enough
                            // that its side truncates to 0 throws IllegalArgumentException; the
                            // method's outer catch logs it and skips the lastEffectIndex update.
                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);

                            // The bitmaps were built on the worker thread, but the fragment is
                            // created and stored on the UI thread; this runnable is queued ahead
                            // of RenderTask.onPostExecute, which then shows it.
                            runOnUiThread(() -> applyEffectTypeA(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5));

                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                        }
                        break;
                    }
                    // Same steps as case 0 with this effect's five masks, sized from the
                    // screenWidth field. Its out-of-memory handler only logs, so the user sees
                    // only onPostExecute's failure toast.
                    case 1: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff_mask2_1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff_mask2_2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff_mask2_3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff_mask2_4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff_mask2_5);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);

                            runOnUiThread(() -> applyEffectTypeB(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    // Same five-mask steps. This case also catches other exceptions itself, so a
                    // zero-sized side here is logged inside the case and lastEffectIndex is still
                    // updated afterwards.
                    case 2: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff3_mask1);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff3_mask3);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff3_mask2);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff3_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff3_mask5);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask3, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask2, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);

                            runOnUiThread(() -> applyEffectTypeC(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    // Six masks, six photos and six sides, passed to the six-slot
                    // applyEffectTypeD; its out-of-memory handler shows a toast without logging.
                    case 3: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff4_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff4_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff4_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff4_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff4_mask5);
                            Bitmap mask6 = BitmapFactory.decodeResource(getResources(), R.drawable.eff4_mask6);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);
                            int w6 = (int) ((mask6.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);
                            Bitmap photo6 = Bitmap.createScaledBitmap(sourceBitmap, w6, w6, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);
                            Bitmap scaledMask6 = Bitmap.createScaledBitmap(mask6, w6, w6, true);

                            runOnUiThread(() -> applyEffectTypeD(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, scaledMask6, photo1, photo2, photo3, photo4, photo5, photo6, w1, w2, w3, w4, w5, w6));
                        } catch (OutOfMemoryError ex) {
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                        }
                        break;
                    }
                    // Five masks, handed to applyEffectTypeE; an out-of-memory error is logged and
                    // toasted.
                    case 4: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff5_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff5_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff5_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff5_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff5_mask5);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);

                            runOnUiThread(() -> applyEffectTypeE(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                        }
                        break;
                    }
                    // Five masks, handed to applyEffectTypeF; like case 1, an out-of-memory error
                    // is only logged.
                    case 5: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff6_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff6_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff6_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff6_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff6_mask5);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);

                            runOnUiThread(() -> applyEffectTypeF(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    // Five masks, handed to applyEffectTypeG; an out-of-memory error is logged and
                    // toasted.
                    case 6: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff7_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff7_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff7_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff7_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff7_mask5);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);

                            runOnUiThread(() -> applyEffectTypeG(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                        }
                        break;
                    }
                    // Five masks, handed to applyEffectTypeH; its out-of-memory toast uses the
                    // application context instead of the activity.
                    case 7: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff8_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff8_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff8_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff8_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff8_mask5);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);

                            runOnUiThread(() -> applyEffectTypeH(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Out of memory error.", Toast.LENGTH_SHORT).show());
                        }
                        break;
                    }
                    // Five masks, handed to applyEffectTypeI; an out-of-memory error is logged and
                    // toasted.
                    case 8: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff9_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff9_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff9_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff9_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff9_mask5);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);

                            runOnUiThread(() -> applyEffectTypeI(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                        }
                        break;
                    }

                    // Six masks, handed to the six-slot applyEffectTypeJ; an out-of-memory error
                    // is logged and toasted.
                    case 9: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff10_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff10_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff10_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff10_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff10_mask5);
                            Bitmap mask6 = BitmapFactory.decodeResource(getResources(), R.drawable.eff10_mask6);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);
                            int w6 = (int) ((mask6.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);
                            Bitmap photo6 = Bitmap.createScaledBitmap(sourceBitmap, w6, w6, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);
                            Bitmap scaledMask6 = Bitmap.createScaledBitmap(mask6, w6, w6, true);

                            runOnUiThread(() -> applyEffectTypeJ(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, scaledMask6, photo1, photo2, photo3, photo4, photo5, photo6, w1, w2, w3, w4, w5, w6));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                        }
                        break;
                    }

                    // Six masks, handed to applyEffectTypeK; on out of memory the toast is
                    // requested before the error is logged.
                    case 10: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff11_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff11_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff11_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff11_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff11_mask5);
                            Bitmap mask6 = BitmapFactory.decodeResource(getResources(), R.drawable.eff11_mask6);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);
                            int w6 = (int) ((mask6.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);
                            Bitmap photo6 = Bitmap.createScaledBitmap(sourceBitmap, w6, w6, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);
                            Bitmap scaledMask6 = Bitmap.createScaledBitmap(mask6, w6, w6, true);

                            runOnUiThread(() -> applyEffectTypeK(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, scaledMask6, photo1, photo2, photo3, photo4, photo5, photo6, w1, w2, w3, w4, w5, w6));
                        } catch (OutOfMemoryError ex) {
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                            ex.printStackTrace();
                        }
                        break;
                    }

                    // Six masks, handed to applyEffectTypeL; an out-of-memory error is logged and
                    // toasted.
                    case 11: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff12_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff12_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff12_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff12_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff12_mask5);
                            Bitmap mask6 = BitmapFactory.decodeResource(getResources(), R.drawable.eff12_mask6);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);
                            int w6 = (int) ((mask6.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);
                            Bitmap photo6 = Bitmap.createScaledBitmap(sourceBitmap, w6, w6, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);
                            Bitmap scaledMask6 = Bitmap.createScaledBitmap(mask6, w6, w6, true);

                            runOnUiThread(() -> applyEffectTypeL(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, scaledMask6, photo1, photo2, photo3, photo4, photo5, photo6, w1, w2, w3, w4, w5, w6));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                        }
                        break;
                    }
                    // Five masks, handed to applyEffectTypeM; an out-of-memory error is logged and
                    // toasted.
                    case 12: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff13_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff13_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff13_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff13_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff13_mask5);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);

                            runOnUiThread(() -> applyEffectTypeM(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, photo1, photo2, photo3, photo4, photo5, w1, w2, w3, w4, w5));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                        }
                        break;
                    }
                    // Six masks, handed to applyEffectTypeN; an out-of-memory error is logged and
                    // toasted.
                    case 13: {
                        try {
                            Bitmap mask1 = BitmapFactory.decodeResource(getResources(), R.drawable.eff14_mask1);
                            Bitmap mask2 = BitmapFactory.decodeResource(getResources(), R.drawable.eff14_mask2);
                            Bitmap mask3 = BitmapFactory.decodeResource(getResources(), R.drawable.eff14_mask3);
                            Bitmap mask4 = BitmapFactory.decodeResource(getResources(), R.drawable.eff14_mask4);
                            Bitmap mask5 = BitmapFactory.decodeResource(getResources(), R.drawable.eff14_mask5);
                            Bitmap mask6 = BitmapFactory.decodeResource(getResources(), R.drawable.eff14_mask6);

                            int w1 = (int) ((mask1.getWidth() / 500.0f) * screenWidth);
                            int w2 = (int) ((mask2.getWidth() / 500.0f) * screenWidth);
                            int w3 = (int) ((mask3.getWidth() / 500.0f) * screenWidth);
                            int w4 = (int) ((mask4.getWidth() / 500.0f) * screenWidth);
                            int w5 = (int) ((mask5.getWidth() / 500.0f) * screenWidth);
                            int w6 = (int) ((mask6.getWidth() / 500.0f) * screenWidth);

                            Bitmap photo1 = Bitmap.createScaledBitmap(sourceBitmap, w1, w1, true);
                            Bitmap photo2 = Bitmap.createScaledBitmap(sourceBitmap, w2, w2, true);
                            Bitmap photo3 = Bitmap.createScaledBitmap(sourceBitmap, w3, w3, true);
                            Bitmap photo4 = Bitmap.createScaledBitmap(sourceBitmap, w4, w4, true);
                            Bitmap photo5 = Bitmap.createScaledBitmap(sourceBitmap, w5, w5, true);
                            Bitmap photo6 = Bitmap.createScaledBitmap(sourceBitmap, w6, w6, true);

                            Bitmap scaledMask1 = Bitmap.createScaledBitmap(mask1, w1, w1, true);
                            Bitmap scaledMask2 = Bitmap.createScaledBitmap(mask2, w2, w2, true);
                            Bitmap scaledMask3 = Bitmap.createScaledBitmap(mask3, w3, w3, true);
                            Bitmap scaledMask4 = Bitmap.createScaledBitmap(mask4, w4, w4, true);
                            Bitmap scaledMask5 = Bitmap.createScaledBitmap(mask5, w5, w5, true);
                            Bitmap scaledMask6 = Bitmap.createScaledBitmap(mask6, w6, w6, true);

                            runOnUiThread(() -> applyEffectTypeN(scaledMask1, scaledMask2, scaledMask3, scaledMask4, scaledMask5, scaledMask6, photo1, photo2, photo3, photo4, photo5, photo6, w1, w2, w3, w4, w5, w6));
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(this, "Out of memory error.", Toast.LENGTH_SHORT).show());
                        }
                        break;
                    }
                }
            }
            // Reached whenever the switch completes, including after a case caught an
            // out-of-memory error; an exception caught by the outer handler below skips it.
            lastEffectIndex = type;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the typed text into previewTextView at size 60 with the shadow and typeface the sticker
     * will use, so its measured size can stand for the sticker's size.
     */
    private void previewText(boolean isNewSticker) {
        try {
            previewTextView.setText(textInput.getText().toString());
            previewTextView.setTextSize(60f);
            // New text takes the current shadow and font, edited text keeps its own. The font
            // index must index fontFiles. Otherwise the exception is swallowed here and the
            // delayed sticker update is never scheduled.
            if (isNewSticker) {
                previewTextView.setShadowLayer(1.5f, shadowRadius, shadowRadius, shadowColor);
                previewTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontIndex]));
            } else {
                previewTextView.setShadowLayer(textStyle.getShadowRadius(), textStyle.getShadowDx(), textStyle.getShadowDy(), textStyle.getShadowColor());
                previewTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[textStyle.getFontIndex()]));
            }
            // The Handler binds to the calling thread's looper, the main thread here since this
            // runs from a click; the 300 ms delay gives a layout pass time to re-measure
            // previewTextView before applyTextToSticker reads its size.
            new Handler().postDelayed(() -> applyTextToSticker(isNewSticker), 300);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes stickerView the only image sticker in edit mode and clears any text-sticker selection,
     * so image and text handles never show together. A null argument ends in the caught exception
     * after the previous sticker has already left edit mode.
     */
    private void setActiveSticker(StickerView stickerView) {
        try {
            stickerLayout.setShowControls(false);
            stickerLayout.clearSelection();
            if (activeSticker != null)
                activeSticker.setInEdit(false);

            activeSticker = stickerView;
            activeSticker.setInEdit(true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-syncs only the panel that is currently visible with the selected textStyle, for use after
     * the selected text sticker changes; hidden panels are brought up to date when their show
     * method opens them.
     */
    final void refreshTextControls() {
        try {
            if (fontLayout.getVisibility() == View.VISIBLE && fontAdapter != null) {
                fontIndex = textStyle.getFontIndex();
                fontAdapter.notifyDataSetChanged();
            }
            if (colorLayout.getVisibility() == View.VISIBLE) {
                textColorSeekBar.setProgress(textStyle.getTextColorProgress());
                shadowColorSeekBar.setProgress(textStyle.getShadowColorProgress());
            }
            if (sizeLayout.getVisibility() == View.VISIBLE) {
                shadowSeekBar.setProgress((int) (textStyle.getShadowOffset() * 10F));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for the keyboard 200 ms later through textInput's message queue. Unlike the other
     * helpers it rethrows failures as a RuntimeException, which the try blocks of its callers then
     * log.
     */
    private void showKeyboardDelayed() {
        try {
            textInput.postDelayed(this::showKeyboard, 200);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Puts the text panels on screen after turning off image sticker editing; unlike
     * closeTextDialog(true) it does not hide the effect menus.
     */
    final void showTextControls() {
        if (activeSticker != null)
            activeSticker.setInEdit(false);
        try {
            textWholeLayout.setVisibility(View.VISIBLE);
            textOptions.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds an image sticker from the bitmap, or from drawableId when bitmap is null, lets it
     * cover stickerRelative and makes it the active sticker. The flag argument is not read.
     */
    private void addSticker(int drawableId, Bitmap bitmap, boolean flag) {
        try {
            StickerView view = new StickerView(this);
            if (bitmap != null) view.setBitmap(bitmap);
            else {
                view.setImageResource(drawableId);
            }
            view.setOperationListener(new StickerView.OperationListener() {
                // The mirrored copy from mirrorBitmap is handed back to the same sticker view
                // through setFlipBitmap.
                @Override
                public void onFlip(Bitmap bitmap) {
                    StickerView stickerView = view;
                    Bitmap flippedBitmap = mirrorBitmap(bitmap);
                    stickerView.setFlipBitmap(flippedBitmap);
                }

                @Override
                public void onDelete() {
                    if (view.getIds() == 1) {
                        stickerRelative.removeView(view);
                        removedStickers.remove(activeSticker);
                    } else stickerRelative.removeView(view);
                }

                // Moves editing to the touched sticker: the text selection and the previous
                // sticker's handles go off and the text options close if open. activeSticker must
                // be non-null here, which holds for any sticker added by addSticker, since it ends
                // with setActiveSticker.
                @Override
                public void onEdit(StickerView view1) {
                    stickerLayout.setShowControls(false);
                    stickerLayout.clearSelection();
                    activeSticker.setInEdit(false);
                    activeSticker = view1;
                    view1.setInEdit(true);
                    if (textOptions != null) {
                        if (textOptions.getVisibility() == View.VISIBLE)
                            hideTextOptions();
                    }
                }

                @Override
                public void onEditEnd(StickerView view1) {
                    if (activeSticker != null)
                        activeSticker.setInEdit(false);
                }
            });
            // MATCH_PARENT lets each sticker view span the whole sticker area and take touches
            // anywhere in it; a newly added sticker is drawn above the earlier ones.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            stickerRelative.addView(view, params);
            stickerRelative.invalidate();
            view.invalidate();
            setActiveSticker(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onPreExecute runs on the UI thread: it clears every sticker and text selection, so edit
     * handles are not drawn into the saved image, and then captures the picture there, since
     * views may only be drawn on the main thread. doInBackground only saves it.
     */
    @SuppressLint("StaticFieldLeak")
    class SaveTask extends AsyncTask<String, Void, String> {
        /**
         * Capture made in onPreExecute and read in doInBackground; null when capturing failed, in
         * which case nothing is saved and the error toast appears.
         */
        private Bitmap bitmap;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Reset first so a failed save returns null instead of the previous save's URI;
                // savedUri and savedFileName are activity fields that shareSavedImage reads again
                // later.
                savedUri = null;
                if (bitmap != null) {
                    // The name is effects_ followed by System.currentTimeMillis(); shareSavedImage
                    // adds .jpg to it for display.
                    savedFileName = String.valueOf(System.currentTimeMillis());
                    savedFileName = "effects_" + savedFileName;
                    savedUri = MediaSaver.saveBitmap(getApplicationContext(), bitmap, savedFileName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A non-null return is the saved item's URI as a string, which onPostExecute passes on
            // to sharing.
            return savedUri != null ? savedUri.toString() : null;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            try {
                if (path != null) {
                    doneButton.clearAnimation();
                    // Sharing goes through the app's interstitial ad gate, which then runs it.
                    CrazyMagicApplication.getInstance().getAdManager().showInterstitial(() -> shareSavedImage(path), 1);
                } else
                    Toast.makeText(EffectsActivity.this, "Error in saving...", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                if (stickerLayout != null) {
                    stickerLayout.setShowControls(false);
                    stickerLayout.clearSelection();
                }
                if (activeSticker != null)
                    activeSticker.setInEdit(false);

                onEditCleared();
                setMenuVisible(true);
                hideTextControls();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sits outside the try, so the capture still happens when the cleanup above threw; it
            // must run here on the UI thread because it draws views.
            bitmap = captureView(saveRelative);
        }

        /**
         * Wraps the saved image in a one-item Media list under the media_list key and opens
         * MyShareActivity. The id is parsed from savedUri's last path segment; ContentUris.parseId
         * throws if that segment is not a number, and the exception is then logged with no screen
         * opened.
         */
        private void shareSavedImage(String path) {
            try {
                Media singleMedia = new Media();
                singleMedia.setUri(path);
                singleMedia.setName(savedFileName + ".jpg");
                singleMedia.setId(ContentUris.parseId(savedUri));
                ArrayList<Media> mediaArrayList = new ArrayList<>();
                mediaArrayList.add(singleMedia);
                Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
                Bundle b = new Bundle();
                b.putParcelableArrayList("media_list", mediaArrayList);
                intent.putExtras(b);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the text dialog once, from onCreate, and keeps it; openTextEditor and startNewText
     * only show it. Registers this activity as the input's back listener and routes the keyboard's
     * Done action to the dialog's done button.
     */
    private void setupTextDialog() {
        try {
            textDialog = new Dialog(this);
            // requestWindowFeature has to come before setContentView; the full-screen flag, size,
            // gravity and transparent background are applied to the same window around it.
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(textDialog.getWindow()).setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            LayoutInflater textDialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View textDialogLayout = textDialogInflater.inflate(R.layout.text_dialog, null);
            textDialog.setContentView(textDialogLayout);
            Objects.requireNonNull(textDialog.getWindow()).getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView closeText = textDialogLayout.findViewById(R.id.close_text_edit);
            ImageView doneText = textDialogLayout.findViewById(R.id.done_text_dialog);
            textInput = textDialogLayout.findViewById(R.id.edit_text_text_dialog);
            textInput.requestFocus();
            textInput.setKeyEvent(this);
            textInput.setCursorVisible(true);

            textInput.setOnEditorActionListener(((v, actionId, event) -> EffectsActivity.onEditorAction(doneText, v, actionId, event)));
            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Each keystroke drops all sticker selections. While editing, textChanged records
                // whether the text now differs from the sticker's saved text, so confirming an
                // unchanged edit only closes the dialog. At 32 or more characters the listener
                // only shows a warning; it does not limit the length.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (activeSticker != null)
                            activeSticker.setInEdit(false);
                        onEditCleared();

                        if (isEditingText)
                            textChanged = !EffectsActivity.this.textStyle.getText().equals(textInput.getText().toString());

                        if (textInput.getText().length() >= 32)
                            Toast.makeText(getApplicationContext(), "Maximum length reached", Toast.LENGTH_SHORT).show();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            closeText.setOnClickListener(this::onTextCancel);
            doneText.setOnClickListener(this::onTextConfirm);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the same size; saveRelative at 1080 by 1080
     * needs 1080 * 1080 * 4 = 4,665,600 bytes. Returns null for a null view, on out of memory, or
     * when the view has no size yet, since createBitmap rejects a zero width or height.
     */
    private Bitmap captureView(View view) {
        Bitmap result = null;
        try {
            if (view != null) {
                result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                view.draw(canvas);
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        return result;
    }

    /**
     * INVISIBLE instead of GONE keeps the space of the strips and the menu reserved, so the layout
     * does not shift when text mode hides them.
     */
    final void setMenuVisible(boolean visible) {
        try {
            if (visible) {
                recyclerParent.setVisibility(View.VISIBLE);
                actionMenu.setVisibility(View.VISIBLE);
            } else {
                recyclerParent.setVisibility(View.INVISIBLE);
                actionMenu.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies every field of textStyle to the sticker, including the typeface loaded from
     * fontFiles at textStyle's font index, then adds it to stickerLayout. The whole layout's alpha
     * is set from this one style, and a new EffectsStickerListener is installed on each call,
     * replacing the previous one.
     */
    private void addTextSticker(TextSticker sticker, final TextStyle textStyle) {
        try {
            sticker.setTextStyle(textStyle);
            sticker.setText(textStyle.getText());
            sticker.setShadowLayer(textStyle.getShadowRadius(), textStyle.getShadowDx(), textStyle.getShadowDy(), textStyle.getShadowColor());
            sticker.setTextColor(textStyle.getTextColor());
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[textStyle.getFontIndex()]);
            sticker.setTypeface(typeface);
            stickerLayout.setEditable(true);
            stickerLayout.setAlpha(textStyle.getAlpha());
            sticker.refresh();
            sticker.editable = true;
            stickerLayout.setOnStickerActionListener(new EffectsStickerListener(this));
            stickerLayout.addSticker(sticker);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tints all three option icons with items_color so none looks selected; used whenever the
     * decoration card closes.
     */
    private void resetColorFilters() {
        try {
            colorOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles rather than hides, so callers use it only right after dismissing a dialog that was
     * showing, when the keyboard is expected to be up.
     */
    private void toggleKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    0);
        }
    }

    /**
     * flag true follows new or changed text: the effect menus hide and the text options show with
     * the decoration card collapsed. flag false returns to the effect menus through
     * hideTextOptions.
     */
    private void closeTextDialog(boolean flag) {
        try {
            if (textDialog != null) {
                if (textDialog.isShowing()) {
                    textDialog.dismiss();
                    toggleKeyboard();
                }
            }
            if (flag) {
                setMenuVisible(false);
                textWholeLayout.setVisibility(View.VISIBLE);
                textOptions.setVisibility(View.VISIBLE);
                textDecorateCard.setVisibility(View.GONE);
            } else hideTextOptions();

            resetColorFilters();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Adds a new text sticker, or updates the one being edited.
    private void applyTextToSticker(boolean isNewSticker) {
        // isNewSticker true builds a new TextStyle from the current controls and adds a sticker.
        // isNewSticker false edits the selected textSticker and its textStyle in place, keeping
        // their color, font and offsets.
        if (isNewSticker) {
            // Built entirely from the activity's current control values and the preview's
            // measurements, so each new sticker starts with the last chosen color, shadow and
            // font.
            TextStyle newTextStyle = new TextStyle();

            newTextStyle.setText(textInput.getText().toString());
            newTextStyle.setTextColorProgress(textColorProgress);
            newTextStyle.setShadowColorProgress(shadowColorProgress);
            newTextStyle.setTextSize(60);
            newTextStyle.setShadowOffset(shadowRadius);
            // The width pads the preview's measured width by a twentieth of the screen: a
            // 600-pixel preview on a 1080-pixel screen gives 600 + 1080 / 20 = 654.
            newTextStyle.setWidth(previewTextView.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
            newTextStyle.setHeight(previewTextView.getMeasuredHeight());
            newTextStyle.setShadowColor(shadowColor);
            // Radius and offsets are read back from previewTextView, which previewText set from
            // the current controls, so the sticker draws the same shadow the preview had.
            newTextStyle.setShadowRadius(previewTextView.getShadowRadius());
            newTextStyle.setShadowDx(previewTextView.getShadowDx());
            newTextStyle.setShadowDy(previewTextView.getShadowDy());
            newTextStyle.setFontIndex(fontIndex);
            newTextStyle.setTextColor(textColor);
            newTextStyle.setAlpha(previewTextView.getAlpha());

            addTextSticker(new TextSticker(getApplicationContext(), newTextStyle.getWidth(), newTextStyle.getHeight(), newTextStyle.getTextSize()), newTextStyle);
            stickerLayout.setShowControls(false);

        } else {
            // Makes textSticker the layout's handled sticker before changing it; only the text,
            // size and shadow values change, with the same screen-width padding as a new sticker.
            stickerLayout.setHandlingSticker(textSticker);
            textStyle.setText(textInput.getText().toString());
            textStyle.setWidth(previewTextView.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
            textStyle.setHeight(previewTextView.getMeasuredHeight());
            textStyle.setShadowRadius(previewTextView.getShadowRadius());
            textStyle.setShadowDx(previewTextView.getShadowDx());
            textStyle.setShadowDy(previewTextView.getShadowDy());

            textSticker.setText(textInput.getText().toString());
            textSticker.setSize(previewTextView.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewTextView.getMeasuredHeight());
            textSticker.refresh();
            stickerLayout.invalidate();
        }
    }

    /**
     * Sets up the screen in order: views, launch or restored state, menu colors, the three lists
     * and both strips, the square save area, the text panels and dialog, and finally the first
     * effect. initTextViews and setupTextDialog must run before any text action, and the first
     * effect needs imagePath from the state step.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_effects);
        try {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            bounceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
            slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            actionMenu = findViewById(R.id.menu_down);
            FloatingActionButton framesFab = findViewById(R.id.fab_frames_);
            FloatingActionButton stickersFab = findViewById(R.id.fab_stickers_);
            FloatingActionButton textFab = findViewById(R.id.fab_text_);
            FloatingActionButton mirrorFab = findViewById(R.id.fab_mirrorEffects_);
            doneButton = findViewById(R.id.ib_doneSave);
            masksRecycler = findViewById(R.id.effectsMasks_recycler);
            framesRecycler = findViewById(R.id.frames_recycler);
            stickerRelative = findViewById(R.id.sticker_relative);
            frameRelative = findViewById(R.id.frame_relative);
            saveRelative = findViewById(R.id.save_relative);
            transparentView = findViewById(R.id.transparentView);
            recyclerParent = findViewById(R.id.recyclerVParent);
            LinearLayout rootLayout1 = findViewById(R.id.root_linear);
            rootLayout = findViewById(R.id.root_layout);
            rootLayout.setOnClickListener(this::onRootClick);
            int framePosition = 0;
            // A fresh launch reads CROPPED_IMAGE_PATH and EffectPosition from the intent; a
            // recreated activity instead reads the keys written in onSaveInstanceState, which also
            // carry the selected frame.
            if (savedInstanceState == null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    imagePath = bundle.getString("CROPPED_IMAGE_PATH", null);
                    startEffectPosition = bundle.getInt("EffectPosition", 0);
                }
            } else {
                startEffectPosition = savedInstanceState.getInt("snapPosition", 0);
                imagePath = savedInstanceState.getString("selected_image_path");
                framePosition = savedInstanceState.getInt("framePosition", 0);
            }

            // finish() only schedules the close, so the rest of onCreate still runs;
            // loadEffectBitmaps then reports the null path with its own toast.
            if (imagePath == null) {
                Toast.makeText(getApplicationContext(), "Failed to fetch image.Please try again.", Toast.LENGTH_SHORT).show();
                finish();
            }
            transparentView.setOnTouchListener((view, event) -> onTransparentTouch(view, event));
            actionMenu.setOnMenuToggleListener(isOpen -> onMenuToggled(isOpen));
            try {
                int fabColor = ContextCompat.getColor(this, R.color.white);
                mirrorFab.setColorNormal(fabColor); mirrorFab.setColorPressed(fabColor); mirrorFab.setColorRipple(fabColor);
                stickersFab.setColorNormal(fabColor); stickersFab.setColorPressed(fabColor); stickersFab.setColorRipple(fabColor);
                framesFab.setColorNormal(fabColor); framesFab.setColorPressed(fabColor); framesFab.setColorRipple(fabColor);
                textFab.setColorNormal(fabColor); textFab.setColorPressed(fabColor); textFab.setColorRipple(fabColor);
                mirrorFab.setLabelTextColor(Color.BLACK);
                stickersFab.setLabelTextColor(Color.BLACK);
                framesFab.setLabelTextColor(Color.BLACK);
                textFab.setLabelTextColor(Color.BLACK);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            stickerRelative.setOnTouchListener((view, event) -> onStickerTouch(view, event));

            /*Masks*/
            for (int i1 = 0; i1 < AppStorage.maskIds.length; i1++) maskIds.add(AppStorage.maskIds[i1]);

            /*Frames*/
            for (int i1 = 0; i1 < AppStorage.frameIds.length; i1++) frameIds.add(AppStorage.frameIds[i1]);

            /*Frame Backgrounds*/
            for (int i1 = 0; i1 < AppStorage.frameBackgroundIds.length; i1++)
                frameBackgroundIds.add(AppStorage.frameBackgroundIds[i1]);

            masksRecycler.setMinimumHeight(R.attr.actionBarSize);
            framesRecycler.setMinimumHeight(R.attr.actionBarSize);

            masksRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
            // activeSticker is still null when it is passed to the adapter here.
            maskAdapter = new EffectsAdapter(this, maskIds, activeSticker, startEffectPosition);
            masksRecycler.setAdapter(maskAdapter);

            framesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            frameAdapter = new FrameAdapter(this, frameIds);
            framesRecycler.setAdapter(frameAdapter);
            // Restores the saved frame; with the default position 0 selectFrame does nothing,
            // since selectedIndex already starts at 0.
            frameAdapter.selectFrame(framePosition);

            // saveRelative becomes a centered square as wide as the screen, and that square is
            // exactly what SaveTask captures.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            saveRelative.setLayoutParams(params);
            stickerLayout = findViewById(R.id.sticker_layout);
            stickerLayout.invalidate();
            initTextViews();
            setupTextDialog();
            doneButton.setOnClickListener(this::onDoneClick);
            framesFab.setOnClickListener(this::toggleFramesPanel);
            textFab.setOnClickListener(this::startNewText);
            stickersFab.setOnClickListener(this::openStickers);
            mirrorFab.setOnClickListener(this::toggleMasksPanel);
            // Builds the starting effect in the background and marks its thumbnail in the strip.
            onEffectSelected(startEffectPosition);
            maskAdapter.setSelectedPosition(startEffectPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the decoration card, options and the whole text layout and clears the icon highlights;
     * it does not show the effect menus, which its callers handle.
     */
    final void hideTextControls() {
        try {
            textDecorateCard.setVisibility(View.GONE);
            textOptions.setVisibility(View.GONE);
            textWholeLayout.setVisibility(View.GONE);
            resetColorFilters();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared reset used by most touches and menu actions: text panels away, menus back, no text
     * sticker selected. Image stickers keep their edit state, so callers turn activeSticker off
     * themselves.
     */
    @Override
    public void onEditCleared() {
        try {
            hideTextControls();
            setMenuVisible(true);
            stickerLayout.setShowControls(false);
            stickerLayout.clearSelection();
            stickerLayout.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both "path" and "fromWhichTab" must be present, even for a built-in sticker whose image
     * comes from AppStorage.stickers[clickPosition]. A missing clickPosition reads as 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Any request that returns RESULT_OK is handled here, not only the sticker request 1000.
        if (resultCode == RESULT_OK) {
            Bundle extras = result.getExtras();
            String fromWhichTab = null;
            String pathFile = null;
            if (extras != null) {
                fromWhichTab = extras.getString("fromWhichTab");
                pathFile = extras.getString("path");
                clickPosition = extras.getInt("clickPosition");
            }

            if (pathFile != null && fromWhichTab != null) {
                // stickerTab picks a built-in drawable by clickPosition; any other tab decodes the
                // file at path, and a failed decode passes null, so addSticker falls back to
                // drawable id 0.
                if (fromWhichTab.equals("stickerTab"))
                    addSticker(AppStorage.stickers[clickPosition], null, false);
                else {
                    Bitmap bitmap = BitmapFactory.decodeFile(pathFile);
                    addSticker(0, bitmap, false);
                }

            }

        }
    }

    /**
     * Back first closes the floating menu; when the effect strips are hidden, as in text mode, it
     * restores the normal screen; only with the strips showing does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (actionMenu.isOpened()) {
                actionMenu.close(true);
                transparentView.setVisibility(View.INVISIBLE);
                doneButton.setVisibility(View.VISIBLE);

                return;
            }
            if (!(recyclerParent.getVisibility() == View.VISIBLE)) {
                doneButton.setVisibility(View.VISIBLE);
                transparentView.setVisibility(View.INVISIBLE);
                setMenuVisible(true);
                onEditCleared();
            } else super.onBackPressed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the text dialog and keyboard through onBack, then clears all text selection, so the
     * activity never comes back with the dialog or text panels open.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            onBack(true);
            if (textDialog != null) {
                if (textDialog.isShowing()) textDialog.dismiss();
            }
            onEditCleared();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the keys onCreate reads on recreation: snapPosition, framePosition and
     * selected_image_path. Stickers and text are not saved, so they are lost when the activity is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (maskAdapter != null)
                outState.putInt("snapPosition", maskAdapter.getSelectedPosition());

            if (frameAdapter != null)
                outState.putInt("framePosition", frameAdapter.getSelectedIndex());

            outState.putString("selected_image_path", imagePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Position 0 means no background; position p > 0 uses frameBackgroundIds[p - 1]. The item
     * count comes from frameIds, one thumbnail more than there are backgrounds.
     */
    class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        final EffectsActivity activity = EffectsActivity.this;
        private final Context context;
        private final ArrayList<Integer> frameIds;
        /**
         * Position drawn with the border. It starts at 0, the item without a background.
         */
        private int selectedIndex;
        private final Animation frameAnim;

        FrameAdapter(Context context, ArrayList<Integer> frameIds) {
            this.context = context;
            this.frameIds = frameIds;
            frameAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        }

        @NonNull
        @Override
        public FrameAdapter.FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.frames_recyclerview_itemview, parent, false);
            return new FrameAdapter.FrameViewHolder(view);
        }

        /**
         * Rebinds the click listener with the current position each time. Only the selected
         * position gets the border resource; every other item has its background cleared, so a
         * recycled view never keeps an old border.
         */
        @Override
        public void onBindViewHolder(@NonNull FrameAdapter.FrameViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            try {
                holder.frameImage.setImageResource(frameIds.get(position));
                holder.frameImage.setOnClickListener(view -> {
                    onFrameClicked(holder, position, view);
                });

                if (selectedIndex == position)
                    holder.frameContainer.setBackgroundResource(R.drawable.border);
                else
                    holder.frameContainer.setBackgroundResource(0);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Bounces the thumbnail and gives the shared animation a BackgroundSwitchListener for this
         * position; each click replaces the earlier listener. The border moves at once by
         * refreshing the old and the new position.
         */
        private void onFrameClicked(FrameViewHolder frameViewHolder, int position, View view) {
            try {
                frameViewHolder.frameImage.startAnimation(frameAnim);
                frameAnim.setAnimationListener(new BackgroundSwitchListener(this, position));
                notifyItemChanged(selectedIndex);
                selectedIndex = position;

                notifyItemChanged(selectedIndex);


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Used when restoring state: applies the background 1500 ms later without any animation
         * and moves the border. Asking for the already selected position does nothing.
         */
        public void selectFrame(int position) {
            try {
                if (selectedIndex != position) {
                    new Handler().postDelayed(() -> applyFrameBackground(position), 1500);

                    notifyItemChanged(selectedIndex);
                    selectedIndex = position;
                    notifyItemChanged(selectedIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Position 3 uses frameBackgroundIds.get(2); position 0 clears frameRelative's background.
         */
        private void applyFrameBackground(int position) {
            if (position != 0)
                frameRelative.setBackgroundResource(frameBackgroundIds.get(position - 1));
            else
                frameRelative.setBackgroundResource(0);
        }

        @Override
        public int getItemCount() {
            return frameIds.size();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView frameImage;
            LinearLayout frameContainer;

            FrameViewHolder(@NonNull View itemView) {
                super(itemView);
                frameImage = itemView.findViewById(R.id.frames_rv_item_imageView);
                frameContainer = itemView.findViewById(R.id.framesItemParentLinear);

            }
        }

    }

    /**
     * Lists every entry of fontFiles, each row drawn in its own typeface, with the radio image
     * marking fontIndex.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private final Context context;

        FontAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.font_item_layout, parent, false);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, final int position) {
            try {
                holder.fontNameView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
                holder.touchArea.setOnClickListener(view -> onFontClicked(position, view));
                if (fontIndex == position) holder.selectedImage.setImageResource(R.drawable.ic_radiobutton1);
                else {
                    holder.selectedImage.setImageResource(R.drawable.ic_radiobutton);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return fontFiles.length;
        }

        /**
         * Marks the new row at once and shows the selected sticker's text in previewTextView with
         * the new typeface; the sticker changes 100 ms later in applyFont, which gives a layout
         * pass time to re-measure the preview for the new typeface.
         */
        private void onFontClicked(int fontPosition, View view) {
            try {
                fontIndex = fontPosition;
                notifyDataSetChanged();
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontPosition]);
                previewTextView.setTypeface(typeface);
                previewTextView.setText(textStyle.getText());

                new Handler().postDelayed(() -> applyFont(typeface), 100);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Stores the font in textStyle and resizes the sticker to the preview's measured size plus
         * the screen-width / 20 padding used when stickers are created.
         */
        private void applyFont(Typeface typeface) {
            textStyle.setFontIndex(fontIndex);
            textSticker.setTypeface(typeface);
            textSticker.setSize(previewTextView.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewTextView.getMeasuredHeight());
            textSticker.refresh();
            stickerLayout.invalidate();
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            private final View touchArea;
            private final TextView fontNameView;
            private final ImageView selectedImage;

            FontViewHolder(@NonNull View view) {
                super(view);
                touchArea = view.findViewById(R.id.font_touch);
                fontNameView = view.findViewById(R.id.tv_font);
                selectedImage = view.findViewById(R.id.font_selected_image_view);
            }
        }

    }

    /**
     * Tapping the root background ends image sticker editing and text mode.
     */
    private void onRootClick(View view) {
        if (activeSticker != null)
            activeSticker.setInEdit(false);
        onEditCleared();
    }

    /**
     * Any touch on the overlay closes the menu and resets the screen; it returns false, so the
     * view's own touch handling still runs.
     */
    private boolean onTransparentTouch(View view, MotionEvent motionEvent) {
        try {
            actionMenu.close(true);
            doneButton.setVisibility(View.VISIBLE);
            transparentView.setVisibility(View.INVISIBLE);
            setMenuVisible(true);
            onEditCleared();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * While the menu is open the overlay catches outside touches and the done button is hidden;
     * closing the menu reverses both. Either way all sticker selections are cleared first.
     */
    private void onMenuToggled(boolean isOpen) {
        try {
            if (activeSticker != null)
                activeSticker.setInEdit(false);

            onEditCleared();

            if (isOpen) {
                transparentView.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.INVISIBLE);
            } else {
                transparentView.setVisibility(View.INVISIBLE);
                doneButton.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the screen like onTransparentTouch and also turns off the active sticker's handles;
     * returns false so the touch is not consumed here.
     */
    private boolean onStickerTouch(View view, MotionEvent motionEvent) {
        try {
            if (activeSticker != null)
                activeSticker.setInEdit(false);

            actionMenu.close(true);
            doneButton.setVisibility(View.VISIBLE);
            transparentView.setVisibility(View.INVISIBLE);
            setMenuVisible(true);
            onEditCleared();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Only starts the bounce and attaches EffectsAnimationEndListener to it; nothing is saved
     * directly in this method.
     */
    private void onDoneClick(View view) {
        try {
            doneButton.startAnimation(bounceAnim);
            bounceAnim.setAnimationListener(new EffectsAnimationEndListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps at most one strip on screen: the masks strip slides away if shown, and the frames
     * strip slides in when it was INVISIBLE or out otherwise.
     */
    private void toggleFramesPanel(View view) {
        try {
            actionMenu.close(true);
            doneButton.setVisibility(View.VISIBLE);
            if (masksRecycler.getVisibility() == View.VISIBLE) {
                masksRecycler.startAnimation(slideDownAnim);
                masksRecycler.setVisibility(View.INVISIBLE);
            }

            if (framesRecycler.getVisibility() == View.INVISIBLE) {
                framesRecycler.startAnimation(slideUpAnim);
                framesRecycler.setVisibility(View.VISIBLE);
                masksRecycler.setVisibility(View.INVISIBLE);
            } else {
                framesRecycler.startAnimation(slideDownAnim);
                framesRecycler.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the dialog empty for a new sticker; clearing isEditingText and textChanged makes
     * confirming add a sticker instead of editing one.
     */
    private void startNewText(View view) {
        try {
            actionMenu.close(true);
            doneButton.setVisibility(View.VISIBLE);
            if (activeSticker != null)
                activeSticker.setInEdit(false);

            onEditCleared();

            isEditingText = false;
            textChanged = false;
            textDialog.show();
            Objects.requireNonNull(textInput.getText()).clear();
            showKeyboardDelayed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens StickersActivity with request code 1000; the chosen sticker comes back through
     * onActivityResult.
     */
    private void openStickers(View view) {
        try {
            actionMenu.close(true);
            doneButton.setVisibility(View.VISIBLE);
            startActivityForResult(new Intent(getApplicationContext(), StickersActivity.class), 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of toggleFramesPanel: the frames strip slides away if shown, and the masks strip
     * toggles between sliding in and sliding out.
     */
    private void toggleMasksPanel(View view) {
        try {
            actionMenu.close(true);
            doneButton.setVisibility(View.VISIBLE);
            if (framesRecycler.getVisibility() == View.VISIBLE) {
                framesRecycler.startAnimation(slideDownAnim);
                framesRecycler.setVisibility(View.INVISIBLE);
            }

            if (masksRecycler.getVisibility() == View.VISIBLE) {
                masksRecycler.startAnimation(slideDownAnim);
                masksRecycler.setVisibility(View.INVISIBLE);
            } else {
                masksRecycler.startAnimation(slideUpAnim);
                masksRecycler.setVisibility(View.VISIBLE);
                framesRecycler.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * showSoftInput needs textInput focused in a shown window; setupTextDialog requested focus,
     * and callers delay this call until after the dialog appears.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(textInput, 0);
        }
    }


    /**
     * Turns the keyboard's Done action into a click on the dialog's done button, so both confirm
     * the same way; returning false leaves the editor's default handling in place.
     */
    private static boolean onEditorAction(ImageView doneText, TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doneText.performClick();
        }
        return false;
    }

    /**
     * fromOnPause is ignored. The keyboard is toggled only if the dialog was showing. The text
     * options close only when an existing sticker was being edited.
     */
    @Override
    public void onBack(boolean fromOnPause) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                toggleKeyboard();
            }
            if (isEditingText) hideTextOptions();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancel leaves every sticker unchanged: for new text nothing is added, and while editing the
     * text options close.
     */
    private void onTextCancel(View view) {
        onBack(false);
    }

    /**
     * Blank or whitespace-only text is refused with a toast and the dialog stays open. New text
     * goes through previewText(true) and changed edits through previewText(false), both then
     * showing the text options via closeTextDialog(true); an unchanged edit only closes the dialog
     * and returns to the menus.
     */
    private void onTextConfirm(View view) {
        try {
            if (textInput.getText().toString().trim().length() == 0)
                Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
            else {
                try {
                    if (isEditingText) {
                        if (textChanged)
                            previewText(false);
                        else {
                            closeTextDialog(false);
                            return;
                        }
                    } else previewText(true);
                    closeTextDialog(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Required by OverlayItemAdapter.StickerSelectListener; this screen does nothing when it is
     * called.
     */
    @Override
    public void onStickerSelected(int stickerPosition) {

    }
}
