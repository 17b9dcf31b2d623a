/*
 * Edits one photo as a mirror composition. The inner MirrorView draws the photo loaded in onCreate
 * two or four times, through flip matrices, into fixed rectangles of a square canvas. Dragging
 * moves the shared source window inside the photo. Button handlers pick a tile layout, optionally
 * with a 3D frame overlay decoded into a reused bitmap. Image stickers sit in canvasLayout and
 * text stickers in stickerView. Text is typed in a full-screen dialog, measured through the hidden
 * previewText and applied after a short delay, while the colour, shadow and font controls act on
 * currentTextStyle and currentTextSticker. Saving draws canvasLayout into a bitmap, writes it on
 * an io thread through RxJava and opens the share screen with the result.
 */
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.customviews.BaseImageView;
import com.velradex.crazy.magic.photo.editor.customviews.EditTextBackEvent;
import com.velradex.crazy.magic.photo.editor.customviews.StickerView;
import com.velradex.crazy.magic.photo.editor.media.Media;
import com.velradex.crazy.magic.photo.editor.seekbar.ColorPickerSeekBar;
import com.velradex.crazy.magic.photo.editor.seekbar.DiscreteSeekBar;
import com.velradex.crazy.magic.photo.editor.stickerviewstring.TextHandlingStickerView;

import base.BaseActivity;
import app.stickers.BitmapLoader;
import sticker.Sticker;
import sticker.TextSticker;
import sticker.TextStyle;
import app.stickers.MediaSaver;
import app.stickers.MatrixBounds;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Receives onBack from the dialog's EditTextBackEvent, registered through setKeyEvent in
 * setupTextDialog. Views are looked up in onCreate, bindViews and setupTextDialog, so the other
 * methods assume those calls have already run.
 */
public class PhotoMirrorActivity extends BaseActivity implements EditTextBackEvent.OnBackListener {
    /**
     * Decoded photo from the launching intent. MirrorView reads its size when it is built and
     * draws it in every frame, and onDestroy recycles it.
     */
    private Bitmap sourceBitmap;
    private LinearLayout combinationsLayout;
    private LinearLayout footerLayout;
    /**
     * Square screenWidth by screenWidth container that holds mirrorView and each image sticker;
     * onSaveClick draws it into the saved bitmap.
     */
    private RelativeLayout canvasLayout;
    private HorizontalScrollView combinationsScroll;
    /**
     * showPanel switches it among children 0, 1, 3 and 4. closeSubPanel jumps to child 4, and
     * onBackPressed treats child 3 as an open sub panel.
     */
    private ViewFlipper viewFlipper;
    private LinearLayout fontLayout;
    private LinearLayout textOptionsLayout;
    private RelativeLayout textWholeLayout;
    private CardView decorateCard;
    private LinearLayout colorLayout;
    private RelativeLayout sizeLayout;
    private ColorPickerSeekBar textColorSeekBar;
    private ColorPickerSeekBar shadowColorSeekBar;
    private DiscreteSeekBar shadowSeekBar;
    private ImageView colorOptionsIcon;
    private ImageView sizeOptionsIcon;
    private ImageView fontOptionsIcon;
    /**
     * Edit text inside textDialog whose content becomes the text of a new or edited text sticker;
     * onTextChanged warns once its length reaches 32 characters.
     */
    private EditTextBackEvent editTextInput;
    private ImageView keyboardButton;
    /**
     * Hidden measuring view. The dialog text is set on it at size 60 with the sticker's shadow and
     * font, and its measured width and height size the text sticker. The shadow seek bar also sets
     * its shadow layer and reads radius, dx and dy back from it.
     */
    private TextView previewText;
    private Dialog textDialog;
    /**
     * Recreated on each click of the font option. It stays null until the first such click, which
     * syncTextControls checks.
     */
    private FontAdapter fontAdapter;
    /**
     * Style of the text sticker that the colour, shadow and font controls act on, paired with
     * currentTextSticker. Both stay null until a sticker callback sets them; until then the
     * control listeners' calls on them throw and are caught in their try blocks.
     */
    private TextStyle currentTextStyle;
    private TextSticker currentTextSticker;
    /**
     * Snapshot of canvasLayout taken in onSaveClick; saveImage writes this bitmap.
     */
    private Bitmap snapshotBitmap;
    private MirrorView mirrorView;
    /**
     * Read from the display metrics in onCreate. It is used as both sides of the square canvas, of
     * MirrorView and of every rebuildLayout call.
     */
    private int screenWidth;
    private int screenHeight;
    private TextHandlingStickerView stickerView;
    /**
     * Image sticker currently in edit mode. setSelectedSticker and onEdit turn the previous one
     * off before switching, so these paths leave at most one in edit mode.
     */
    private StickerView selectedSticker;
    /**
     * True when the dialog was opened from the keyboard button for an existing sticker, and false
     * when it was opened from the text button for a new one. onTextDialogDone picks the update or
     * insert path from it.
     */
    private boolean isEditingText;
    /**
     * Set in onTextChanged while an existing sticker is edited, by comparing the field with the
     * style's saved text. If it is still false when done is tapped, the dialog closes and nothing
     * is applied.
     */
    private boolean textChanged;
    /**
     * Font asset names under fonts/. FontAdapter positions, selectedFontIndex and
     * TextStyle.getFontIndex all index this one array, so reordering it changes the font of
     * existing styles.
     */
    private final String[] fontFiles = {"AlexBrush-Regular.ttf", "actionj.ttf", "barbatrick.ttf", "BRICK.TTF", "BroadcastTitling.ttf", "Casper.ttf", "chant.ttf", "CHLORINR.TTF", "ChopinScript.ttf", "DancingScript-Bold.otf", "earwig factory rg.ttf", "Eutemia.ttf", "glazkrak.ttf", "giant tigers.ttf", "HOMOARAK.TTF", "GreatVibes-Regular.ttf", "If.ttf", "induction.ttf", "James Almacen.ttf", "LittleLordFontleroyNF.ttf"};
    /**
     * Font for the next new text sticker, and the row the font list marks as selected.
     * syncTextControls and the font option click reload it from currentTextStyle.
     */
    private int selectedFontIndex;
    /**
     * Defaults for the next new text sticker. The colour and shadow listeners overwrite these with
     * the last chosen values, so a new sticker inherits the previous sticker's settings.
     */
    private int textColor = Color.WHITE;
    /**
     * Holds the colour seek bar's progress, not a colour channel. New styles store it as
     * textColorProgress so that the bar can be restored later.
     */
    private int textColorAlpha = 1791;
    private int shadowColorAlpha = 1791;
    private int shadowColor = Color.WHITE;
    /**
     * Shadow dx and dy for new text: the shadow seek bar value divided by ten, so a value of 9
     * gives 0.9.
     */
    private float shadowOffset = .9f;

    /**
     * "mirror_" followed by the save time in milliseconds. It is the saved file name and, with
     * ".jpg" added, the name of the shared media.
     */
    private String savedFileName;

    /**
     * Filled on first use by initMenuButtons.
     */
    private Button[] menuButtons;
    /**
     * Both arrays are filled from the layout on their first highlight call and reused afterwards.
     */
    private ImageView[] mirror3dButtons;
    private ImageView[] mirrorMButtons;
    /**
     * Flip matrices for the current view size. MirrorView.resetMatrices rebuilds them and they are
     * passed to the tiles that buildTiles creates; identityMatrix gives tiles an unflipped second
     * copy.
     */
    private final Matrix flipHMatrix = new Matrix();
    private final Matrix flipVMatrix = new Matrix();
    private final Matrix flipBothMatrix = new Matrix();
    private final Matrix identityMatrix = new Matrix();

    /**
     * Marks 3D button i with a white background after setting all 24 buttons back to lightColor; i
     * must be 0 to 23.
     */
    private void highlight3dButton(int i) {
        if (mirror3dButtons == null) {
            mirror3dButtons = new ImageView[24];
            mirror3dButtons[0] = findViewById(R.id.button_3d_1);
            mirror3dButtons[1] = findViewById(R.id.button_3d_2);
            mirror3dButtons[2] = findViewById(R.id.button_3d_3);
            mirror3dButtons[3] = findViewById(R.id.button_3d_4);
            mirror3dButtons[4] = findViewById(R.id.button_3d_5);
            mirror3dButtons[5] = findViewById(R.id.button_3d_6);
            mirror3dButtons[6] = findViewById(R.id.button_3d_7);
            mirror3dButtons[7] = findViewById(R.id.button_3d_8);
            mirror3dButtons[8] = findViewById(R.id.button_3d_9);
            mirror3dButtons[9] = findViewById(R.id.button_3d_10);
            mirror3dButtons[10] = findViewById(R.id.button_3d_11);
            mirror3dButtons[11] = findViewById(R.id.button_3d_12);
            mirror3dButtons[12] = findViewById(R.id.button_3d_13);
            mirror3dButtons[13] = findViewById(R.id.button_3d_14);
            mirror3dButtons[14] = findViewById(R.id.button_3d_15);
            mirror3dButtons[15] = findViewById(R.id.button_3d_16);
            mirror3dButtons[16] = findViewById(R.id.button_3d_17);
            mirror3dButtons[17] = findViewById(R.id.button_3d_18);
            mirror3dButtons[18] = findViewById(R.id.button_3d_19);
            mirror3dButtons[19] = findViewById(R.id.button_3d_20);
            mirror3dButtons[20] = findViewById(R.id.button_3d_21);
            mirror3dButtons[21] = findViewById(R.id.button_3d_22);
            mirror3dButtons[22] = findViewById(R.id.button_3d_23);
            mirror3dButtons[23] = findViewById(R.id.button_3d_24);
        }
        // Because every button is reset first, only the last chosen one stays white.
        for (int k = 0; k < 24; k++) {
            mirror3dButtons[k].setBackgroundColor(getResources().getColor(R.color.lightColor));
        }
        mirror3dButtons[i].setBackgroundResource(R.color.white);
    }

    /**
     * Same scheme as highlight3dButton for the 15 layout buttons, which are reset to
     * primary_button_background; i must be 0 to 14.
     */
    private void highlightMButton(int i) {
        if (mirrorMButtons == null) {
            mirrorMButtons = new ImageView[15];
            mirrorMButtons[0] = findViewById(R.id.button_m1);
            mirrorMButtons[1] = findViewById(R.id.button_m2);
            mirrorMButtons[2] = findViewById(R.id.button_m3);
            mirrorMButtons[3] = findViewById(R.id.button_m4);
            mirrorMButtons[4] = findViewById(R.id.button_m5);
            mirrorMButtons[5] = findViewById(R.id.button_m6);
            mirrorMButtons[6] = findViewById(R.id.button_m7);
            mirrorMButtons[7] = findViewById(R.id.button_m8);
            mirrorMButtons[8] = findViewById(R.id.button_m9);
            mirrorMButtons[9] = findViewById(R.id.button_m10);
            mirrorMButtons[10] = findViewById(R.id.button_m11);
            mirrorMButtons[11] = findViewById(R.id.button_m12);
            mirrorMButtons[12] = findViewById(R.id.button_m13);
            mirrorMButtons[13] = findViewById(R.id.button_m14);
            mirrorMButtons[14] = findViewById(R.id.button_m15);
        }
        for (int k = 0; k < 15; k++) {
            mirrorMButtons[k].setBackgroundResource(R.drawable.primary_button_background);
        }
        mirrorMButtons[i].setBackgroundResource(R.color.white);
    }

    /**
     * Pushes currentTextStyle into whichever text panels are visible, so switching stickers
     * refreshes the open panel. Hidden panels are skipped; their option click handlers load them
     * again when they are opened.
     */
    private void syncTextControls() {
        try {
            if (fontLayout.getVisibility() == View.VISIBLE) {
                if (fontAdapter != null) {
                    selectedFontIndex = currentTextStyle.getFontIndex();
                    fontAdapter.notifyDataSetChanged();
                }
            }
            if (colorLayout.getVisibility() == View.VISIBLE) {
                textColorSeekBar.setProgress(currentTextStyle.getTextColorProgress());
                shadowColorSeekBar.setProgress(currentTextStyle.getShadowColorProgress());
            }
            if (sizeLayout.getVisibility() == View.VISIBLE) {
                // The stored offset is scaled by ten to match the bar, so 0.9 becomes 9. The cast
                // drops any fraction, so 1.25 becomes 12.
                shadowSeekBar.setProgress((int) ((currentTextStyle.getShadowOffset()) * 10.f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the six menu buttons on the first call only; later calls return at once.
     */
    private void initMenuButtons(int i) {
        if (menuButtons == null) {
            menuButtons = new Button[6];
            menuButtons[0] = findViewById(R.id.button_mirror);
            menuButtons[1] = findViewById(R.id.button_mirror_3d);
            menuButtons[2] = findViewById(R.id.text_view);
            menuButtons[3] = findViewById(R.id.button_mirror_effect);
            menuButtons[4] = findViewById(R.id.button_mirror_frame);
            menuButtons[5] = findViewById(R.id.button_mirror_adj);
        }
    }

    /**
     * Posts showKeyboard to the edit text 200 ms later, so the soft input request comes after the
     * textDialog.show() made just before it.
     */
    private void showKeyboardLater() {
        try {
            editTextInput.postDelayed(this::showKeyboard, 200);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns off edit mode on the image sticker before the text panels are shown, so only the text
     * sticker looks selected.
     */
    private void showTextOptions() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        try {
            textWholeLayout.setVisibility(View.VISIBLE);
            textOptionsLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an image sticker over the canvas, made from the given bitmap when it is non-null and
     * from the drawable resource otherwise. The sticker fills canvasLayout and becomes the
     * selected sticker. Its listener keeps selectedSticker in step with edits and removes the view
     * on delete.
     */
    private void addSticker(final int stickerResId, final Bitmap stickerBitmap, boolean z) {
        try {
            final StickerView sticker = new StickerView(this);
            if (stickerBitmap != null) {
                sticker.setBitmap(stickerBitmap);
            } else {
                sticker.setImageResource(stickerResId);
            }
            sticker.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onFlip(Bitmap bmp) {
                    // Replaces the sticker's image with a flipped copy made by
                    // BaseImageView.flipBitmap.
                    sticker.setFlipBitmap(BaseImageView.flipBitmap(bmp));
                }

                @Override
                public void onDelete() {
                    sticker.getIds();
                    // Removing the view from canvasLayout also keeps it out of any later snapshot.
                    canvasLayout.removeView(sticker);
                }

                @Override
                public void onEdit(StickerView sv) {
                    // Editing an image sticker first clears the text sticker selection, then moves
                    // edit mode from the old selectedSticker to sv. An open text panel is closed
                    // as well.
                    stickerView.setShowControls(false);
                    stickerView.clearSelection();
                    selectedSticker.setInEdit(false);
                    selectedSticker = sv;
                    selectedSticker.setInEdit(true);
                    if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                        hideOptionsIfShown();
                    }
                }

                @Override
                public void onEditEnd(StickerView sv) {
                    if (selectedSticker != null) {
                        selectedSticker.setInEdit(false);
                    }
                }
            });
            // MATCH_PARENT gives the sticker view the canvas's full size. It is added after
            // mirrorView, so it draws above it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            canvasLayout.addView(sticker, layoutParams);
            this.canvasLayout.invalidate();
            sticker.invalidate();
            setSelectedSticker(sticker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the text entry dialog once, from onCreate: full screen, no title, transparent
     * background, matching the parent in both directions. It wires the edit text, the done and
     * cancel icons, and a watcher that tracks whether an existing sticker's text changed.
     */
    private void setupTextDialog() {
        try {
            textDialog = new Dialog(this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(textDialog.getWindow()).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text_dialog, null);
            textDialog.setContentView(dialogView);
            Objects.requireNonNull(textDialog.getWindow()).getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView cancel = dialogView.findViewById(R.id.close_text_edit);
            ImageView done = dialogView.findViewById(R.id.done_text_dialog);
            editTextInput = dialogView.findViewById(R.id.edit_text_text_dialog);
            editTextInput.requestFocus();
            editTextInput.setKeyEvent(this);
            editTextInput.setCursorVisible(true);
            // Pressing the keyboard's done action acts like tapping the done icon.
            editTextInput.setOnEditorActionListener((v, actionId, event) -> PhotoMirrorActivity.onEditorAction(done, v, actionId, event));
            editTextInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before,
                                          int count) {
                    // Each keystroke turns off image sticker edit mode and runs resetTextState,
                    // which hides the text panels and clears the text sticker selection behind the
                    // dialog.
                    try {
                        if (selectedSticker != null) {
                            selectedSticker.setInEdit(false);
                        }
                        PhotoMirrorActivity.this.resetTextState();
                        if (isEditingText) {
                            // Compares against the text stored in currentTextStyle. For example,
                            // retyping the same word leaves textChanged false, and done then
                            // applies nothing.
                            textChanged = !currentTextStyle.getText().equals(Objects.requireNonNull(editTextInput.getText()).toString());
                        }
                        // The limit is only a warning: text of 32 characters or more is still kept
                        // and can be applied.
                        if (Objects.requireNonNull(editTextInput.getText()).length() >= 32) {
                            Toast.makeText(getApplicationContext(), "Maximum length reached", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            // Cancel goes through onBack, which dismisses the dialog without applying any text.
            cancel.setOnClickListener(PhotoMirrorActivity.this::onTextDialogCancel);
            done.setOnClickListener(PhotoMirrorActivity.this::onTextDialogDone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the main toolbar and the text panel. true shows the footer and hides all
     * text tools. false hides the footer and both combination views with INVISIBLE, which keeps
     * their layout space, and shows textOptionsLayout.
     */
    private void setToolsVisible(boolean visible) {
        try {
            if (visible) {
                footerLayout.setVisibility(View.VISIBLE);
                hideTextTools();
            } else {
                footerLayout.setVisibility(View.INVISIBLE);
                combinationsLayout.setVisibility(View.INVISIBLE);
                combinationsScroll.setVisibility(View.INVISIBLE);
                textOptionsLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every field of style into a new text sticker, including the shadow layer, the colour
     * and the font at style.getFontIndex() in fontFiles, then adds it to stickerView. It also sets
     * stickerView's listener, which moves currentTextSticker and currentTextStyle to whichever
     * sticker is touched and opens or closes the text panel.
     */
    private void bindTextSticker(TextSticker textSticker, TextStyle style) {
        try {
            textSticker.setTextStyle(style);
            textSticker.setText(style.getText());
            textSticker.setShadowLayer(style.getShadowRadius(), style.getShadowDx(), style.getShadowDy(), style.getShadowColor());
            textSticker.setTextColor(style.getTextColor());
            textSticker.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[style.getFontIndex()]));
            stickerView.setEditable(true);
            // The style's alpha is set on the whole stickerView, so it applies to every text
            // sticker the view holds.
            stickerView.setAlpha(style.getAlpha());
            textSticker.refresh();
            textSticker.editable = true;
            stickerView.setOnStickerActionListener(new TextHandlingStickerView.OnStickerActionListener() {
                @Override
                public void onStickerEditRequested(Sticker sticker) {
                    // Routes the edit request through onKeyboardClick, which opens the dialog
                    // filled with the current sticker's text.
                    keyboardButton.performClick();
                }

                @Override
                public void onStickerSelected(Sticker sticker) {
                    // Selecting an editable sticker opens the text panel and adopts the sticker
                    // only if the panel was closed; if the panel was already open, the current
                    // sticker stays as it was. Selecting a non-editable sticker closes the panel.
                    if (sticker.editable) {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() != View.VISIBLE) {
                            setToolsVisible(false);
                            showTextOptions();
                            currentTextSticker = (TextSticker) sticker;
                            currentTextStyle = currentTextSticker.getStyle();
                            syncTextControls();
                        }
                    } else {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                            setToolsVisible(true);
                            hideTextTools();
                        }
                    }
                }

                @Override
                public void onStickerFocused(Sticker sticker) {
                    if (sticker.editable) {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() != View.VISIBLE) {
                            setToolsVisible(false);
                            showTextOptions();
                        }
                    } else {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                            setToolsVisible(true);
                            hideTextTools();
                        }
                    }
                    // Unlike onStickerSelected, focus always adopts the sticker and refreshes the
                    // visible controls. The cast assumes every sticker in stickerView is a
                    // TextSticker.
                    currentTextSticker = (TextSticker) sticker;
                    currentTextStyle = currentTextSticker.getStyle();
                    syncTextControls();

                }

                @Override
                public void onStickerZoomFinished(Sticker sticker) {
                    // Keeps the current style pointing at the sticker just zoomed, without
                    // touching the panels.
                    currentTextSticker = (TextSticker) sticker;
                    currentTextStyle = currentTextSticker.getStyle();
                }

                @Override
                public void onStickerTouchedUp(Sticker sticker) {
                }

                @Override
                public void onStickerDoubleTapped(Sticker sticker) {
                    keyboardButton.performClick();
                }

                @Override
                public void onStickerFlipped(Sticker sticker) {
                    // Flip and drag end only open or close the text panel; neither changes
                    // currentTextSticker.
                    if (sticker.editable) {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() != View.VISIBLE) {
                            setToolsVisible(false);
                            showTextOptions();
                        }
                    } else {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                            setToolsVisible(true);
                            hideTextTools();
                        }
                    }
                }

                @Override
                public void onStickerRemoved(Sticker sticker) {
                    // If the text panel was open, removal closes it and brings the footer back.
                    hideOptionsIfShown();
                }

                @Override
                public void onStickerDragFinished(Sticker sticker) {
                    if (sticker.editable) {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() != View.VISIBLE) {
                            setToolsVisible(false);
                            showTextOptions();
                        }
                    } else {
                        if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                            setToolsVisible(true);
                            hideTextTools();
                        }
                    }
                }
            });
            stickerView.addSticker(textSticker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws view into a new ARGB_8888 bitmap of its current size. It returns null for a null view,
     * on OutOfMemoryError, or when createBitmap throws, as it does for a view not yet laid out
     * with zero width or height. An exception from draw leaves the bitmap as far as it was drawn.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Requests a collection after the large allocation; the runtime may ignore the request.
        System.gc();
        return bitmap;
    }

    /**
     * Sets all three option icons back to items_color. Each option click handler then tints its
     * own icon with loading_2_color to mark it.
     */
    private void tintOptionIcons() {
        try {
            colorOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the soft keyboard instead of hiding it explicitly. Both callers call it only right
     * after dismissing a showing dialog, while the keyboard is up.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(1, 0);
        }
    }

    /**
     * Closes the dialog. With doneCase true, after text was applied, the text panel stays open
     * with the decorate card hidden; otherwise the panel closes as on cancel. Either way the
     * option icon highlight is cleared at the end.
     */
    private void closeTextDialog(boolean doneCase) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                hideKeyboard();
            }
            if (doneCase) {
                setToolsVisible(false);
                textWholeLayout.setVisibility(View.VISIBLE);
                textOptionsLayout.setVisibility(View.VISIBLE);
                decorateCard.setVisibility(View.GONE);
            } else {
                hideOptionsIfShown();
            }
            tintOptionIcons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the decorate card, the text options row and the whole text area together, and clears
     * the icon highlight. It does not show the footer; callers do that with setToolsVisible(true)
     * or footerLayout.
     */
    private void hideTextTools() {
        try {
            decorateCard.setVisibility(View.GONE);
            textOptionsLayout.setVisibility(View.GONE);
            textWholeLayout.setVisibility(View.GONE);
            tintOptionIcons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits a single item whose value is ignored; it only gives saveMirrorImage a stream to map
     * through saveImage on the io scheduler.
     */
    private static Observable<String> emptySource() {
        return Observable.just("");
    }

    /**
     * Returns to the toolbar only when the text panel is visible, so calling it with the panel
     * closed leaves the footer alone.
     */
    private void hideOptionsIfShown() {
        try {
            if (textOptionsLayout != null && textOptionsLayout.getVisibility() == View.VISIBLE) {
                hideTextTools();
                setToolsVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the text panel views and wires the option icons and the three seek bars. Each
     * listener writes the new value into the activity's defaults for new text and into
     * currentTextStyle and currentTextSticker, then redraws stickerView.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void bindViews() {
        try {
            previewText = findViewById(R.id.preview_text_view);
            textOptionsLayout = findViewById(R.id.text_options);
            textWholeLayout = findViewById(R.id.text_whole_layout);
            keyboardButton = findViewById(R.id.keyboard);
            decorateCard = findViewById(R.id.text_decorate_card_view);
            colorOptionsIcon = findViewById(R.id.color_options_image_view);
            sizeOptionsIcon = findViewById(R.id.size_options_image_view);
            fontLayout = findViewById(R.id.text_font_layout);
            fontOptionsIcon = findViewById(R.id.font_options_image_view);
            colorLayout = findViewById(R.id.text_color_layout);
            sizeLayout = findViewById(R.id.text_size_layout);
            textColorSeekBar = findViewById(R.id.text_color_seek_bar);
            shadowColorSeekBar = findViewById(R.id.shadow_color_seek_bar);
            shadowSeekBar = findViewById(R.id.shadow_seek_bar);
            keyboardButton.setOnClickListener(this::onKeyboardClick);
            colorOptionsIcon.setOnClickListener(this::onColorOptionsClick);
            sizeOptionsIcon.setOnClickListener(this::onSizeOptionsClick);
            fontOptionsIcon.setOnClickListener(this::onFontOptionsClick);
            textColorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        // The colour goes to the sticker now and to the style so syncTextControls
                        // can restore it; the stored progress lets the bar show the same spot
                        // later.
                        textColor = color;
                        textColorAlpha = seekBar.getProgress();
                        currentTextStyle.setTextColor(textColor);
                        currentTextStyle.setTextColorProgress(textColorAlpha);
                        currentTextSticker.setTextColor(textColor);
                        stickerView.invalidate();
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
            shadowColorSeekBar.setOnColorSeekBarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                    try {
                        shadowColor = color;
                        shadowColorAlpha = seekBar.getProgress();
                        currentTextStyle.setShadowColor(shadowColor);
                        currentTextStyle.setShadowColorProgress(shadowColorAlpha);
                        // The shadow layer is rebuilt from the style, so the new colour keeps the
                        // sticker's existing radius and offset.
                        currentTextSticker.setShadowLayer(currentTextStyle.getShadowRadius(), currentTextStyle.getShadowDx(), currentTextStyle.getShadowDy(), currentTextStyle.getShadowColor());
                        stickerView.invalidate();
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
                public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value,
                                              boolean fromUser) {
                    try {
                        // Worked example: value 12 gives an offset of 1.2. previewText gets a 1.5
                        // radius shadow at dx = dy = 1.2, and the style copies radius, dx and dy
                        // back from it, so new and edited stickers use the same numbers. The
                        // preview uses the activity's shadowColor, while the sticker uses the
                        // style's colour.
                        shadowOffset = (float) value / 10.0F;
                        previewText.setShadowLayer(1.5F, shadowOffset, shadowOffset, shadowColor);
                        currentTextStyle.setShadowRadius(previewText.getShadowRadius());
                        currentTextStyle.setShadowDx(previewText.getShadowDx());
                        currentTextStyle.setShadowDy(previewText.getShadowDy());
                        currentTextStyle.setShadowOffset(shadowOffset);
                        currentTextSticker.setShadowLayer(currentTextStyle.getShadowRadius(), currentTextStyle.getShadowDx(), currentTextStyle.getShadowDy(), currentTextStyle.getShadowColor());
                        currentTextSticker.refresh();
                        stickerView.invalidate();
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the font icon, builds a fresh two-column font list and shows only the font panel,
     * then marks the current style's font in the list.
     */
    private void onFontOptionsClick(View view) {
        try {
            colorOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);
            RecyclerView recyclerView = findViewById(R.id.font_recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
            fontAdapter = new FontAdapter(this);
            recyclerView.setAdapter(fontAdapter);
            decorateCard.setVisibility(View.VISIBLE);
            fontLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            if (fontAdapter != null) {
                selectedFontIndex = currentTextStyle.getFontIndex();
                fontAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialog to edit the current text sticker. It clears the sticker selection, sets
     * isEditingText, fills the field with the sticker's text and puts the cursor at its end before
     * the keyboard is shown.
     */
    private void onKeyboardClick(View view) {
        try {
            stickerView.setShowControls(false);
            stickerView.clearSelection();
            decorateCard.setVisibility(View.GONE);
            isEditingText = true;
            tintOptionIcons();
            textDialog.show();
            editTextInput.setText(currentTextSticker.getText());
            editTextInput.setCursorVisible(true);
            if (currentTextSticker.getText() != null) {
                // A selection at the text length places the cursor after the last character; for
                // "abc" that is position 3.
                editTextInput.setSelection(currentTextSticker.getText().length());
            }
            showKeyboardLater();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the colour icon, shows only the colour panel, and moves both colour bars to the
     * progress values stored in the current style.
     */
    private void onColorOptionsClick(View view) {
        try {
            colorOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            decorateCard.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.GONE);
            fontLayout.setVisibility(View.GONE);
            textColorSeekBar.setProgress(currentTextStyle.getTextColorProgress());
            shadowColorSeekBar.setProgress(currentTextStyle.getShadowColorProgress());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the size icon, shows only the shadow size panel, and sets its bar to the style's
     * offset times ten.
     */
    private void onSizeOptionsClick(View view) {
        try {
            colorOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            sizeOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.loading_2_color), PorterDuff.Mode.SRC_ATOP);
            fontOptionsIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.items_color), PorterDuff.Mode.SRC_ATOP);
            decorateCard.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.VISIBLE);
            fontLayout.setVisibility(View.GONE);
            shadowSeekBar.setProgress((int) (currentTextStyle.getShadowOffset() * 10.f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap on the activity's root layout ends all sticker editing and returns to the footer
     * toolbar.
     */
    private void onBackgroundClick(View view) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        resetTextState();
        footerLayout.setVisibility(View.VISIBLE);
        hideTextTools();
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    /**
     * First clears every sticker selection and text panel, so the capture of canvasLayout is taken
     * with controls hidden and no sticker in edit mode. It then names the file and starts
     * saveMirrorImage; nothing is saved when the capture returns null.
     */
    private void onSaveClick(View view) {
        try {
            if (stickerView != null) {
                stickerView.setShowControls(false);
                stickerView.clearSelection();
            }
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            resetTextState();
            setToolsVisible(true);
            hideTextTools();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        snapshotBitmap = captureView(canvasLayout);
        if (snapshotBitmap != null) {
            try {
                // The millisecond timestamp gives a distinct name to saves made in different
                // milliseconds.
                savedFileName = String.valueOf(System.currentTimeMillis());
                savedFileName = "mirror_" + savedFileName;
                saveMirrorImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * insertsTextSticker true builds a new TextStyle from the activity's current colour, shadow
     * and font settings and adds a sticker. insertsTextSticker false updates the selected
     * sticker's text and size in place.
     */
    private void applyText(boolean insertsTextSticker) {
        // Both branches read previewText's measured size, which updateTextPreview set up before
        // scheduling this call.
        if (insertsTextSticker) {
            final TextStyle textSticker = new TextStyle();
            textSticker.setText(editTextInput.getText().toString());
            textSticker.setTextColorProgress(textColorAlpha);
            textSticker.setShadowColorProgress(shadowColorAlpha);
            textSticker.setTextSize(60);
            textSticker.setShadowOffset(shadowOffset);
            // The width is the measured text width plus a twentieth of the screen width as margin:
            // a 600 px text on a 1080 px screen gives 600 + 54 = 654 px.
            textSticker.setWidth(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
            textSticker.setHeight(previewText.getMeasuredHeight());
            textSticker.setShadowColor(shadowColor);
            textSticker.setShadowRadius(previewText.getShadowRadius());
            textSticker.setShadowDx(previewText.getShadowDx());
            textSticker.setShadowDy(previewText.getShadowDy());
            textSticker.setFontIndex(selectedFontIndex);
            textSticker.setTextColor(textColor);
            textSticker.setAlpha(previewText.getAlpha());
            // The TextSticker is built with the style's width, height and text size;
            // bindTextSticker then copies the rest of the style into it and adds it to
            // stickerView.
            bindTextSticker(new TextSticker(PhotoMirrorActivity.this.getApplicationContext(), textSticker.getWidth(), textSticker.getHeight(), textSticker.getTextSize()), textSticker);
            stickerView.setShowControls(false);
        } else {
            // The sticker becomes the handling sticker first. Its colour, shadow colour and font
            // stay as they are; only its text, its size and the style's shadow geometry are
            // refreshed from the preview.
            stickerView.setHandlingSticker(currentTextSticker);
            currentTextStyle.setText(editTextInput.getText().toString());
            currentTextStyle.setWidth(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20);
            currentTextStyle.setHeight(previewText.getMeasuredHeight());
            currentTextStyle.setShadowRadius(previewText.getShadowRadius());
            currentTextStyle.setShadowDx(previewText.getShadowDx());
            currentTextStyle.setShadowDy(previewText.getShadowDy());
            currentTextSticker.setText(editTextInput.getText().toString());
            currentTextSticker.setSize(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewText.getMeasuredHeight());
            currentTextSticker.refresh();
            stickerView.invalidate();
        }
    }

    /**
     * Requests the soft keyboard for editTextInput; it is reached through showKeyboardLater.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editTextInput, 0);
        }
    }

    /**
     * Returning false leaves the event to the default handling as well; only IME_ACTION_DONE also
     * triggers the done icon.
     */
    private static boolean onEditorAction(ImageView done, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            done.performClick();
        }
        return false;
    }

    /**
     * Cancel applies nothing: onBack dismisses the dialog and toggles the keyboard.
     */
    private void onTextDialogCancel(View view) {
        onBack(false);

    }

    /**
     * Rejects blank text, then takes one of three paths. Editing with a change updates the
     * sticker, editing without a change closes as a cancel, and a new entry inserts a sticker. The
     * dialog closes at once, while the text itself lands 300 ms later through updateTextPreview.
     */
    private void onTextDialogDone(View view) {
        try {
            // Because of trim, "   " counts as empty, so text made only of whitespace shows the
            // toast and keeps the dialog open.
            if (Objects.requireNonNull(editTextInput.getText()).toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (isEditingText) {
                    if (textChanged) {
                        updateTextPreview(false);
                    } else {
                        // No text change happened
                        closeTextDialog(false);
                        return;
                    }
                } else {
                    updateTextPreview(true);
                }
                closeTextDialog(true);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Loads a 3D frame drawable into mirrorView.overlayBitmap, reusing the memory of the existing
     * bitmap when there is one. On the first call, or after a recycle, a bounds-only decode gives
     * the resource size for a new ARGB_8888 bitmap.
     */
    @SuppressLint("NewApi")
    private void loadMirrorBitmap(int drawable) {
        Log.e("MirrorNewActivity", "loadInBitmap");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // a mutable bitmap with the size of the resource is reused for decoding
        if (mirrorView.overlayBitmap == null || mirrorView.overlayBitmap.isRecycled()) {
            // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            options.inMutable = true;
            BitmapFactory.decodeResource(getResources(), drawable, options);
            mirrorView.overlayBitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // BitmapFactory throws IllegalArgumentException when the decode cannot reuse inBitmap, for
        // example for a frame larger than the one held. The catch then recycles the old bitmap and
        // decodes without reuse.
        options.inBitmap = mirrorView.overlayBitmap;
        try {
            mirrorView.overlayBitmap = BitmapFactory.decodeResource(getResources(), drawable, options);
        } catch (Exception e3) {
            Log.e("MirrorNewActivity", e3.toString());
            if (mirrorView.overlayBitmap != null && !mirrorView.overlayBitmap.isRecycled()) {
                mirrorView.overlayBitmap.recycle();
            }
            mirrorView.overlayBitmap = BitmapFactory.decodeResource(getResources(), drawable);
        }
    }

    /**
     * Runs on the io scheduler through saveMirrorImage. It writes snapshotBitmap under
     * savedFileName and returns the resulting Uri, or null, which onNext reports as an error. Its
     * string parameter only receives emptySource's item.
     */
    private Uri saveImage(String str) {
        return MediaSaver.saveBitmapChecked(getApplicationContext(), snapshotBitmap, savedFileName, disposables);
    }

    /**
     * onDestroy calls dispose() on this and then drops the reference.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Saves the snapshot off the main thread. onStart clears selections and panels, saveImage runs
     * on Schedulers.io(), and the Uri comes back on the main thread. A non-null Uri goes through
     * the ad manager's interstitial, whose callback opens MyShareActivity; a null Uri or an error
     * shows a toast. The subscription is added to disposables so onDestroy can dispose of it.
     */
    private void saveMirrorImage() {
        try {
            disposables.add(emptySource().map(this::saveImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Uri>() {

                        // Wraps the saved Uri in a one-item Media list and passes it to
                        // MyShareActivity under "media_list". ContentUris.parseId reads the Uri's
                        // last path segment as the id and throws when that segment is not a
                        // number; the catch prints the error.
                        private void saveToGallery(Uri uri) {
                            try {
                                Media media = new Media();
                                media.setUri(String.valueOf(uri));
                                media.setName(savedFileName + ".jpg");
                                media.setId(ContentUris.parseId(uri));
                                ArrayList mediaList = new ArrayList();
                                mediaList.add(media);
                                Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("media_list", mediaList);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(Uri uri) {
                            try {
                                if (uri != null) {
                                    // The share screen opens only through the callback given to
                                    // showInterstitial.
                                    CrazyMagicApplication.getInstance().getAdManager().showInterstitial(() -> saveToGallery(uri), 1);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error in saving...", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors thrown by saveImage arrive here on the main thread, because
                            // observeOn comes before the observer.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error in saving...", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void onStart() {
                            // onStart runs on the subscribing thread during subscribe, before any
                            // io work, so the panels are reset on the thread that called
                            // saveMirrorImage.
                            super.onStart();
                            try {
                                if (stickerView != null) {
                                    stickerView.setShowControls(false);
                                    stickerView.clearSelection();
                                }
                                if (selectedSticker != null) {
                                    selectedSticker.setInEdit(false);
                                }
                                resetTextState();
                                setToolsVisible(true);
                                hideTextTools();
                            } catch (Exception uw) {
                                uw.printStackTrace();
                            }


                        }

                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the hidden preview to the same text, 60 size, shadow and font the sticker will use
     * (new text takes a 1.5 radius shadow and the selected font, edited text keeps its own).
     * applyText reads its measured size, so it runs 300 ms later, after the preview has
     * been laid out again. selectedFontIndex must be a valid fontFiles index.
     */
    private void updateTextPreview(boolean insertsTextSticker) {
        try {
            previewText.setText(Objects.requireNonNull(editTextInput.getText()).toString());
            previewText.setTextSize(60.0F);
            if (insertsTextSticker) {
                previewText.setShadowLayer(1.5F, shadowOffset, shadowOffset, shadowColor);
                previewText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[selectedFontIndex]));
            } else {
                previewText.setShadowLayer(currentTextStyle.getShadowRadius(), currentTextStyle.getShadowDx(), currentTextStyle.getShadowDy(), currentTextStyle.getShadowColor());
                previewText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[currentTextStyle.getFontIndex()]));
            }
            // The no-argument Handler uses the calling thread's looper, so applyText runs on the
            // same thread as the done click that led here.
            new Handler().postDelayed(() -> applyText(insertsTextSticker), 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the source bitmap mirrored according to the selected tile layout.
     */
    class MirrorView extends View {

        /**
         * Base transform for every copy. resetMatrices resets it to identity, and drawTile
         * concatenates each tile matrix with it.
         */
        final Matrix viewMatrix = new Matrix();
        Paint tilePaint = new Paint();
        /**
         * Painted first in each frame.
         */
        int backgroundColor = getResources().getColor(R.color.bg);
        /**
         * Twenty layouts indexed by selectedTile. Slots 0 to 14 match the fifteen layout buttons,
         * and 16 to 19 serve the later 3D buttons; slots 3 and 15 hold the same tile.
         */
        MatrixBounds[] tiles = new MatrixBounds[20];
        /**
         * Index into tiles of the tile that is drawn and dragged.
         */
        int selectedTile = 0;
        /**
         * When true, onDraw draws overlayBitmap over the selected tile's outerRect. selectMirror3d
         * sets it and the layout buttons clear it.
         */
        boolean showOverlay = false;
        boolean dragging;
        /**
         * 3D frame bitmap, filled and reused by loadMirrorBitmap.
         */
        Bitmap overlayBitmap;
        Bitmap maskBitmap;

        MatrixBounds tileTopLeft;
        MatrixBounds tileTopRight;
        MatrixBounds tileBottomLeft;
        MatrixBounds tileBottomRight;
        MatrixBounds tileSideA;
        MatrixBounds tileSideB;
        MatrixBounds tileCenterLeft;
        MatrixBounds tileCenterRight;
        MatrixBounds tileQuadA;
        MatrixBounds tileQuadB;
        MatrixBounds tileQuadC;
        MatrixBounds tileStripA;
        MatrixBounds tileStripB;
        MatrixBounds tileStripC;
        MatrixBounds tileStripD;
        MatrixBounds tileLeftMid;
        MatrixBounds tileRightMid;
        MatrixBounds tileCenterTop;
        MatrixBounds tileCenterBottom;
        /**
         * Destination rects in view pixels, recomputed by the computeRects methods; the bounds
         * rects below are source windows in photo pixels.
         */
        RectF rectTopLeft;
        RectF rectTopRight;
        RectF rectBottomLeft;
        RectF rectBottomRight;
        RectF rectLeftTall;
        RectF rectRightTall;
        RectF rectLeftHalf;
        RectF rectRightHalf;
        RectF rectWholeA;
        RectF rectWholeB;
        RectF rectWholeC;
        RectF quarterRectOne;
        RectF quarterRectTwo;
        RectF quarterRectThree;
        RectF quarterRectFour;
        RectF boundsA;
        RectF boundsB;
        RectF boundsC;
        RectF boundsD;
        Paint backgroundPaint;
        // Used by draw Canvas
        Matrix tileMatrixA;
        Matrix tileMatrixB;
        Matrix tileMatrixC;
        /**
         * Last touch position; each move event shifts the source rect by the difference from it.
         */
        float lastTouchX, lastTouchY;
        /**
         * Set on touch down from the quadrant touched: flipX reverses horizontal drags begun in
         * the left half, and flipY reverses vertical drags begun in the upper half, except for the
         * codes moveTileRect exempts.
         */
        boolean flipX, flipY;
        /**
         * Drag axis codes derived from the photo's aspect ratio: A for side-by-side halves, B for
         * stacked halves and C for the 2 by 2 grid. buildTiles derives the per-tile codes from
         * them.
         */
        int layoutModeA, layoutModeB, layoutModeC;
        /**
         * Photo size, read once in the constructor; the crop windows and the drag clamps use it.
         */
        int bitmapWidth;
        int bitmapHeight;

        /**
         * The order matters. The photo size must be read before the computeRects calls, which need
         * it, and those must run before buildTiles, which takes the rects and layout codes they
         * produce. w and h are the view size in pixels.
         */
        public MirrorView(Context context, int w, int h) {
            super(context);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tileMatrixA = new Matrix();
            tileMatrixB = new Matrix();
            tileMatrixC = new Matrix();
            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();
            resetMatrices(w, h);
            computeRectsA(w, h);
            computeRectsB(w, h);
            computeRectsC(w, h);
            buildTiles();
            tilePaint.setAntiAlias(true);
            tilePaint.setFilterBitmap(true);
            tilePaint.setDither(true);
            backgroundPaint.setColor(getResources().getColor(R.color.bg));
        }

        /**
         * Worked example with w = 1080: flipHMatrix maps x to 1080 - x, so x = 100 lands at 980.
         * flipVMatrix does the same for y with h, and flipBothMatrix does both. postTranslate
         * after postScale brings the flipped image back into 0..w.
         */
        private void resetMatrices(int w, int h) {
            viewMatrix.reset();
            flipHMatrix.reset();
            flipHMatrix.postScale(-1.0F, 1.0F);
            flipHMatrix.postTranslate(w, 0.0F);
            flipVMatrix.reset();
            flipVMatrix.postScale(1.0F, -1.0F);
            flipVMatrix.postTranslate(0.0F, h);
            flipBothMatrix.reset();
            flipBothMatrix.postScale(-1.0F, -1.0F);
            flipBothMatrix.postTranslate(w, h);
        }

        /**
         * Builds every tile from the current rects, matrices and layout codes. Four-copy tiles get
         * a crop from boundsC or boundsD, four destination rects and three matrices; two-copy
         * tiles get a crop from boundsA or boundsB, two rects and one matrix. The crop rects were
         * just recreated centred, so a rebuild drops any earlier drag offset.
         */
        private void buildTiles() {
            tileTopLeft = new MatrixBounds(4, boundsC,
                    rectTopLeft, rectTopLeft, rectBottomLeft, rectBottomLeft,
                    flipHMatrix, viewMatrix, flipHMatrix,
                    layoutModeC, rectWholeC);
            tileTopRight = new MatrixBounds(4, boundsC,
                    rectTopLeft, rectBottomRight, rectTopLeft, rectBottomRight,
                    flipHMatrix, flipHMatrix, viewMatrix,
                    layoutModeC, rectWholeC);
            tileBottomLeft = new MatrixBounds(4, boundsC,
                    rectBottomLeft, rectTopRight, rectBottomLeft, rectTopRight,
                    flipHMatrix, flipHMatrix, viewMatrix,
                    layoutModeC, rectWholeC);
            tileBottomRight = new MatrixBounds(4, boundsC,
                    rectTopLeft, rectTopLeft, rectTopLeft, rectTopLeft,
                    flipHMatrix, flipVMatrix, flipBothMatrix,
                    layoutModeC, rectWholeC);
            // Per-tile drag codes. With layoutModeC 0 the square crop slides vertically, and with
            // 1 it slides horizontally; 4 and 3 are the reversed horizontal and vertical codes in
            // moveTileRect. For example, layoutModeC 1 gives this tile code 4, so its drag in x is
            // reversed.
            int leftMidMode = layoutModeC == 0 ? 0 : 4;
            tileLeftMid = new MatrixBounds(4, boundsC,
                    rectTopRight, rectTopRight, rectTopRight, rectTopRight,
                    flipHMatrix, flipVMatrix, flipBothMatrix,
                    leftMidMode, rectWholeC);
            // layoutModeC 1 keeps code 1, while 0 gives 3, a reversed vertical drag.
            int rightMidMode = layoutModeC == 1 ? 1 : 3;
            tileRightMid = new MatrixBounds(4, boundsC,
                    rectBottomLeft, rectBottomLeft, rectBottomLeft, rectBottomLeft,
                    flipHMatrix, flipVMatrix, flipBothMatrix,
                    rightMidMode, rectWholeC);
            // layoutModeC 0 gives 3 and 1 gives 4, reversing the drag on either axis.
            int centerTopMode = layoutModeC == 0 ? 3 : 4;
            tileCenterTop = new MatrixBounds(4, boundsC,
                    rectBottomRight, rectBottomRight, rectBottomRight, rectBottomRight,
                    flipHMatrix, flipVMatrix, flipBothMatrix,
                    centerTopMode, rectWholeC);

            tileSideA = new MatrixBounds(2, boundsA,
                    rectLeftHalf, rectLeftHalf,
                    flipHMatrix, layoutModeA, rectWholeA);

            // After computeRectsA, layoutModeA is 1 or 5, so this gives 4, a reversed horizontal
            // drag, or 5.
            int sideBMode = layoutModeA == 0 ? 0 : layoutModeA == 5 ? 5 : 4;
            tileSideB = new MatrixBounds(2, boundsA,
                    rectRightHalf, rectRightHalf,
                    flipHMatrix, sideBMode, rectWholeA);
            tileCenterLeft = new MatrixBounds(2, boundsB,
                    rectLeftTall, rectLeftTall,
                    flipVMatrix, layoutModeB, rectWholeB);
            // After computeRectsB, layoutModeB is 0 or 6, so this gives 3, a reversed vertical
            // drag, or 6.
            int centerRightMode = layoutModeB == 1 ? 1 : layoutModeB == 6 ? 6 : 3;
            tileCenterRight = new MatrixBounds(2, boundsB,
                    rectRightTall, rectRightTall,
                    flipVMatrix, centerRightMode, rectWholeB);
            tileQuadB = new MatrixBounds(2, boundsA,
                    rectLeftHalf, rectRightHalf,
                    identityMatrix, layoutModeA, rectWholeA);
            tileQuadA = new MatrixBounds(2, boundsB,
                    rectLeftTall, rectRightTall,
                    identityMatrix, layoutModeB, rectWholeB);
            tileStripA = new MatrixBounds(2, boundsA,
                    rectLeftHalf, rectLeftHalf,
                    flipBothMatrix, layoutModeA, rectWholeA);
            tileStripB = new MatrixBounds(2, boundsB,
                    rectLeftTall, rectLeftTall,
                    flipBothMatrix, layoutModeB, rectWholeB);
            new MatrixBounds(4, boundsD,
                    quarterRectOne, quarterRectTwo, quarterRectThree, quarterRectFour,
                    flipHMatrix, flipHMatrix, viewMatrix,
                    layoutModeA, rectWholeA);
            tileStripC = new MatrixBounds(4, boundsD,
                    quarterRectOne, quarterRectThree, quarterRectThree, quarterRectOne,
                    viewMatrix, flipHMatrix, flipHMatrix,
                    layoutModeA, rectWholeA);
            tileStripD = new MatrixBounds(4, boundsD,
                    quarterRectTwo, quarterRectFour, quarterRectTwo, quarterRectFour,
                    viewMatrix, flipHMatrix, flipHMatrix,
                    layoutModeA, rectWholeA);
            tileCenterBottom = new MatrixBounds(4, boundsD,
                    quarterRectOne, quarterRectTwo, quarterRectTwo, quarterRectOne,
                    viewMatrix, flipHMatrix, flipHMatrix,
                    layoutModeA, rectWholeA);
            tileQuadC = new MatrixBounds(4, boundsD,
                    quarterRectFour, quarterRectThree, quarterRectThree, quarterRectFour,
                    viewMatrix, flipHMatrix, flipHMatrix,
                    layoutModeA, rectWholeA);

            // The slot order is the button mapping: the layout buttons select 0 to 14, and the 3D
            // buttons select 0, 1 and 16 to 19.
            tiles[0] = tileSideA;
            tiles[1] = tileSideB;
            tiles[2] = tileCenterLeft;
            tiles[3] = tileCenterRight;
            tiles[4] = tileBottomRight;
            tiles[5] = tileLeftMid;
            tiles[6] = tileRightMid;
            tiles[7] = tileCenterTop;
            tiles[8] = tileQuadB;
            tiles[9] = tileQuadA;
            tiles[10] = tileStripA;
            tiles[11] = tileStripB;
            tiles[12] = tileTopLeft;
            tiles[13] = tileTopRight;
            tiles[14] = tileBottomLeft;
            tiles[15] = tileCenterRight;
            tiles[16] = tileStripC;
            tiles[17] = tileStripD;
            tiles[18] = tileCenterBottom;
            tiles[19] = tileQuadC;
        }

        /**
         * Lays out two side-by-side rects, each half the side wide and the full side tall. For a
         * 1080 by 1080 view the halves are 0..540 and 540..1080 at full height. A view wider than
         * tall, say 1200 by 1000, is capped to a 1000 square starting at left 100, giving halves
         * 100..600 and 600..1100.
         */
        private void computeRectsA(int w, int h) {
            float side = w;
            float halfWidth = side / 2.0F;
            float viewHeight = h;
            float boundsLeft = 0.0F;
            float left;
            float partWidth;
            if (side > viewHeight) {
                partWidth = viewHeight / 2.0F;
                left = halfWidth - partWidth;
                side = viewHeight;
            } else {
                partWidth = halfWidth;
                left = 0.0F;
            }
            float top = (viewHeight - side) / 2.0F + 0.0F;
            float boundsRight = bitmapWidth;
            float boundsBottom = bitmapHeight;
            float middle = partWidth + left;
            float bottom = side + top;
            rectLeftHalf = new RectF(left, top, middle, bottom);
            float right = partWidth + middle;
            rectRightHalf = new RectF(middle, top, right, bottom);
            rectWholeA = new RectF(left, top, right, bottom);
            layoutModeA = 1;
            float boundsTop;
            // Picks a centred crop with the 1:2 shape of one half. The test h*16 <= w*32 holds
            // when the photo is at most twice as tall as wide: a 1000 by 800 photo gets a 400
            // wide, full-height window from x 300 to 700, dragged in x (mode 1). Otherwise the
            // window is full width and 2w tall: a 400 by 1000 photo gets y 100 to 900, dragged in
            // y (mode 5).
            if (bitmapHeight * 16.0F <= bitmapWidth * 32.0F) {
                boundsLeft = (bitmapWidth - bitmapHeight / 2.0F) / 2.0F;
                boundsRight = bitmapHeight / 2.0F + boundsLeft;
                boundsTop = 0.0F;
            } else {
                boundsTop = ((float) bitmapHeight - bitmapWidth * 2) / 2.0F;
                boundsBottom = bitmapWidth * 2 + boundsTop;
                layoutModeA = 5;
            }
            boundsA = new RectF(boundsLeft, boundsTop, boundsRight, boundsBottom);
            // boundsD is the left half of boundsA, the 1:4 window used with the four quarter
            // rects.
            boundsD = new RectF(boundsLeft, boundsTop, (boundsRight - boundsLeft) / 2.0F + boundsLeft, boundsBottom);
            // Quarter case
            float quarterWidth = partWidth / 2.0F;
            // Four equal strips of quarterWidth side by side; on a 1080 view each is 270 wide:
            // 0..270, 270..540, 540..810 and 810..1080.
            float quarterOneRight = quarterWidth + left;
            quarterRectOne = new RectF(left, top, quarterOneRight, bottom);
            float quarterTwoRight = quarterWidth + quarterOneRight;
            quarterRectTwo = new RectF(quarterOneRight, top, quarterTwoRight, bottom);
            float quarterThreeRight = quarterWidth + quarterTwoRight;
            quarterRectThree = new RectF(quarterTwoRight, top, quarterThreeRight, bottom);
            quarterRectFour = new RectF(quarterThreeRight, top, quarterWidth + quarterThreeRight, bottom);
        }

        /**
         * Lays out a 2 by 2 grid of square cells. On a 1080 square view each cell is 540, and the
         * whole grid fills 0..1080 in both directions.
         */
        private void computeRectsC(int w, int h) {
            float cellHeight = w / 2.0F;
            float viewHeight = h;
            float boundsLeft = 0.0F;
            float cellWidth;
            float left;
            if (cellHeight > viewHeight) {
                cellWidth = viewHeight / 2.0F;
                left = cellHeight - cellWidth;
                cellHeight = viewHeight;
            } else {
                cellWidth = cellHeight;
                left = 0.0F;
            }
            float top = (viewHeight - cellHeight * 2.0F) / 2.0F + 0.0F;
            float boundsRight = bitmapWidth;
            float boundsBottom = bitmapHeight;
            float middleX = cellWidth + left;
            float middleY = cellHeight + top;
            rectTopLeft = new RectF(left, top, middleX, middleY);
            float right = cellWidth + middleX;
            rectTopRight = new RectF(middleX, top, right, middleY);
            float bottom = cellHeight + middleY;
            rectBottomLeft = new RectF(left, middleY, middleX, bottom);
            rectBottomRight = new RectF(middleX, middleY, right, bottom);
            rectWholeC = new RectF(left, top, right, bottom);
            float boundsTop;
            // Centred square crop. When the photo is not taller than wide, a square with the
            // photo's height as its side slides in x (mode 1): a 1000 by 800 photo gets x
            // 100..900. Otherwise a square with the photo's width as its side slides in y (mode
            // 0).
            if (bitmapHeight * 16.0F <= bitmapWidth * 16.0F) {
                boundsLeft = ((float) bitmapWidth - bitmapHeight) / 2.0F;
                boundsRight = boundsLeft + bitmapHeight;
                layoutModeC = 1;
                boundsTop = 0.0F;
            } else {
                boundsTop = ((float) bitmapHeight - bitmapWidth) / 2.0F;
                boundsBottom = boundsTop + bitmapWidth;
                layoutModeC = 0;
            }
            boundsC = new RectF(boundsLeft, boundsTop, boundsRight, boundsBottom);
        }

        /**
         * Lays out two stacked rects of full width and half height: rectLeftTall is the upper one
         * and rectRightTall the lower. On a 1080 square view they span y 0..540 and 540..1080.
         */
        private void computeRectsB(int w, int h) {
            float partWidth = w;
            float cellHeight = partWidth / 2.0F;
            float viewHeight = h;
            float boundsLeft = 0.0F;
            float left;
            if (cellHeight > viewHeight) {
                partWidth = viewHeight / 2.0F;
                left = cellHeight - partWidth;
                cellHeight = viewHeight;
            } else {
                left = 0.0F;
            }
            float top = (viewHeight - cellHeight * 2.0F) / 2.0F + 0.0F;
            float right = partWidth + left;
            float middle = cellHeight + top;
            rectLeftTall = new RectF(left, top, right, middle);
            float bottom = cellHeight + middle;
            rectRightTall = new RectF(left, middle, right, bottom);
            rectWholeB = new RectF(left, top, right, bottom);
            float boundsRight = bitmapWidth;
            float boundsBottom = bitmapHeight;
            layoutModeB = 0;
            float boundsTop;
            // Centred 2:1 crop. When the photo is taller than half its width, the window is full
            // width and w/2 tall and slides in y (mode 0): a 1000 by 800 photo gets y 150..650.
            // Otherwise the window is full height and 2h wide and slides in x (mode 6).
            if (bitmapHeight * 32.0F > bitmapWidth * 16.0F) {
                boundsTop = (bitmapHeight - bitmapWidth / 2.0F) / 2.0F;
                boundsBottom = boundsTop + bitmapWidth / 2.0F;
            } else {
                boundsLeft = ((float) bitmapWidth - bitmapHeight * 2) / 2.0F;
                boundsRight = bitmapHeight * 2 + boundsLeft;
                layoutModeB = 6;
                boundsTop = 0.0F;
            }
            boundsB = new RectF(boundsLeft, boundsTop, boundsRight, boundsBottom);
        }

        /**
         * Draws the first copy with the view matrix alone. The second copy uses the tile's
         * baseMatrix followed by the view matrix, because set then postConcat applies the tile
         * flip first. Tiles with copyCount 4 add a third and fourth copy. The three scratch
         * matrices are reused so a frame allocates nothing.
         */
        private void drawTile(Canvas canvas, Bitmap bit, MatrixBounds tile, Matrix mat) {
            canvas.setMatrix(mat);
            // The first copy uses the view matrix alone and the tile's topRect; getRoundedBounds
            // gives the integer source window that drawBitmap samples.
            canvas.drawBitmap(bit, tile.getRoundedBounds(), tile.topRect, tilePaint);
            tileMatrixA.set(tile.baseMatrix);
            tileMatrixA.postConcat(mat);
            canvas.setMatrix(tileMatrixA);
            if (!bit.isRecycled())
                canvas.drawBitmap(bit, tile.getRoundedBounds(), tile.innerRect, tilePaint);
            if (tile.copyCount == 4) {
                tileMatrixB.set(tile.middleMatrix);
                tileMatrixB.postConcat(mat);
                canvas.setMatrix(tileMatrixB);
                if (!bit.isRecycled())
                    canvas.drawBitmap(bit, tile.getRoundedBounds(), tile.middleRect, tilePaint);
                tileMatrixC.set(tile.finalMatrix);
                tileMatrixC.postConcat(mat);
                canvas.setMatrix(tileMatrixC);
                if (!bit.isRecycled())
                    canvas.drawBitmap(bit, tile.getRoundedBounds(), tile.bottomRect, tilePaint);
            }
        }

        /**
         * Recomputes the matrices, rects and tiles for a w by h view; only update true posts a
         * redraw. selectMirror3d passes false and redraws itself after loading the overlay.
         */
        private void rebuildLayout(int w, int h, boolean update) {
            resetMatrices(w, h);
            computeRectsA(w, h);
            computeRectsB(w, h);
            computeRectsC(w, h);
            buildTiles();
            if (update) {
                postInvalidate();
            }
        }

        /**
         * Takes effect on the next draw; callers follow it with rebuildLayout.
         */
        private void selectTile(int i) {
            selectedTile = i;
        }

        /**
         * Moves the selected tile's source rect by the touch delta along one axis only, chosen by
         * the tile's layoutMode value. Values 1, 4 and 6 move in x. Values 0, 3 and 5 move in
         * y. Any other value leaves the rect unchanged.
         */
        void moveTileRect(RectF rectF, float dx, float dy) {
            MatrixBounds[] tileArray = tiles;
            int i = selectedTile;
            if (tileArray[i].layoutMode != 1 && tileArray[i].layoutMode != 4 && tileArray[i].layoutMode != 6) {
                if (tileArray[i].layoutMode == 0 || tileArray[i].layoutMode == 3 || tileArray[i].layoutMode == 5) {
                    // Code 3 reverses the drag, and flipY reverses it again unless the code is 5.
                    // For a code 3 tile touched in the upper half the two reversals cancel,
                    // leaving the raw finger delta.
                    if (tileArray[i].layoutMode == 3) {
                        dy *= -1.0f;
                    }
                    if (flipY && tileArray[i].layoutMode != 5) {
                        dy *= -1.0f;
                    }
                    float top = rectF.top;
                    // Clamp at the top edge: with top 100 and dy -150, dy becomes -100 and the
                    // window stops at 0.
                    if (top + dy < 0.0f) {
                        dy = -top;
                    }
                    float bottom = rectF.bottom;
                    // Clamp at the bottom edge: with bitmapHeight 1000, bottom 900 and dy 150, dy
                    // becomes 100 and the window ends at the photo edge; the window height never
                    // changes.
                    if (bottom + dy >= bitmapHeight) {
                        dy = bitmapHeight - bottom;
                    }
                    rectF.top = top + dy;
                    rectF.bottom = bottom + dy;
                }
            } else {
                if (tileArray[i].layoutMode == 4) {
                    dx *= -1.0f;
                }
                if (flipX && tileArray[i].layoutMode != 6) {
                    dx *= -1.0f;
                }
                float left = rectF.left;
                // The same clamp in x against 0 and bitmapWidth, keeping the window width.
                if (left + dx < 0.0f) {
                    dx = -left;
                }
                float right = rectF.right;
                if (right + dx >= bitmapWidth) {
                    dx = bitmapWidth - right;
                }
                rectF.left = left + dx;
                rectF.right = right + dx;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawColor(backgroundColor);
            drawTile(canvas, sourceBitmap, tiles[selectedTile], viewMatrix);
            if (showOverlay) {
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.setMatrix(viewMatrix);
                    canvas.drawBitmap(overlayBitmap, null, tiles[selectedTile].outerRect, tilePaint);
                }
            }
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                canvas.setMatrix(viewMatrix);
                canvas.drawBitmap(maskBitmap, null, tiles[selectedTile].outerRect, tilePaint);
            }
            super.onDraw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            resetTextState();
            hideTextTools();
            footerLayout.setVisibility(View.VISIBLE);
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Which Quadrant
                flipX = x < screenWidth / 2;
                // Both tests use screenWidth because the view is a screenWidth square; on a 1080
                // screen the split is at 540 in each direction.
                flipY = y < screenWidth / 2;
                lastTouchX = x;
                lastTouchY = y;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Each move shifts the window by the finger's travel since the last event, then
                // refreshes the rounded copy that drawTile reads.
                moveTileRect(tiles[selectedTile].getSourceRect(), x - lastTouchX, y - lastTouchY);
                tiles[selectedTile].updateRoundedBounds();
                lastTouchX = x;
                lastTouchY = y;
            }
            postInvalidate();
            return true;
        }
    }

    /**
     * Lists every font in fontFiles, each row previewed in its own typeface, with a radio icon on
     * selectedFontIndex. Tapping a row sets the index, rebinds the list and applies the font to
     * the current text sticker.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private final Context context;

        class FontViewHolder extends RecyclerView.ViewHolder {
            private final TextView fontPreview;
            private final ImageView radioIcon;
            private final View touchArea;

            FontViewHolder(View view) {
                super(view);
                touchArea = view.findViewById(R.id.font_touch);
                fontPreview = view.findViewById(R.id.tv_font);
                radioIcon = view.findViewById(R.id.font_selected_image_view);
            }
        }

        FontAdapter(Context context) {
            this.context = context;
        }

        /**
         * Saves the index in the style and resizes the sticker from previewText's new measured
         * size; it runs 100 ms after the preview's typeface changes.
         */
        private void applyFontToSticker(Typeface typeface) {
            currentTextStyle.setFontIndex(selectedFontIndex);
            currentTextSticker.setTypeface(typeface);
            currentTextSticker.setSize(previewText.getMeasuredWidth() + getResources().getDisplayMetrics().widthPixels / 20, previewText.getMeasuredHeight());
            currentTextSticker.refresh();
            stickerView.invalidate();
        }

        /**
         * Reads the row's position at click time, so a rebind made after the listener was set does
         * not change which font is chosen.
         */
        private void onFontSelected(FontViewHolder holder, View view) {
            try {
                int position = holder.getAdapterPosition();
                selectedFontIndex = position;
                notifyDataSetChanged();
                Typeface createFromAsset = Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]);
                previewText.setTypeface(createFromAsset);
                previewText.setText(currentTextStyle.getText());
                // The delay lets previewText be measured with the new typeface before
                // applyFontToSticker reads its size.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    applyFontToSticker(createFromAsset);
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onBindViewHolder(FontViewHolder holder, int position) {
            try {
                int adapterPosition = holder.getAdapterPosition();
                // Loads the typeface from assets on every bind, so each row shows its own font.
                holder.fontPreview.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[adapterPosition]));
                holder.touchArea.setOnClickListener((view) -> {
                    onFontSelected(holder, view);
                });
                // Only the row at selectedFontIndex shows ic_radiobutton1.
                if (selectedFontIndex == adapterPosition) {
                    holder.radioIcon.setImageResource(R.drawable.ic_radiobutton1);
                } else {
                    holder.radioIcon.setImageResource(R.drawable.ic_radiobutton);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.font_item_layout, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            // One row per font file, twenty in all.
            return fontFiles.length;
        }
    }

    /**
     * Slide animations loaded in onCreate; showPanel pairs an in animation with an out animation
     * to set the slide direction.
     */
    private Animation slideInRightAnim, slideOutRightAnim, slideInLeftAnim, slideOutLeftAnim;

    /**
     * Shows the view flipper child for a menu step, with a slide direction chosen from the child
     * shown now. Steps 0 and 1 show children 0 and 1; steps 3, 4 and 5 show child 3 and do nothing
     * when it is already displayed; step 7 shows child 4. Any other step only runs
     * initMenuButtons.
     */
    void showPanel(int step) {
        initMenuButtons(0);
        int disp = viewFlipper.getDisplayedChild();
        if (step == 0) {
            viewFlipper.setInAnimation(slideInLeftAnim);
            viewFlipper.setOutAnimation(slideOutRightAnim);
            viewFlipper.setDisplayedChild(0);
        }
        if (step == 1) {
            initMenuButtons(1);
            viewFlipper.setInAnimation(slideInRightAnim);
            viewFlipper.setOutAnimation(slideOutLeftAnim);
            viewFlipper.setDisplayedChild(1);
        }
        if (step == 3) {
            initMenuButtons(3);
            if (disp == 3) return;
            // Example: coming from child 0 or 2, step 3 slides the new child in from the right;
            // from any other child it slides in from the left.
            if (disp == 0 || disp == 2) {
                viewFlipper.setInAnimation(slideInRightAnim);
                viewFlipper.setOutAnimation(slideOutLeftAnim);
            } else {
                viewFlipper.setInAnimation(slideInLeftAnim);
                viewFlipper.setOutAnimation(slideOutRightAnim);
            }
            viewFlipper.setDisplayedChild(3);
        }
        if (step == 4) {
            initMenuButtons(4);
            if (disp == 3) return;
            // Step 4 enters from the left only when coming from child 5; any other child gives a
            // slide from the right.
            if (disp == 5) {
                viewFlipper.setInAnimation(slideInLeftAnim);
                viewFlipper.setOutAnimation(slideOutRightAnim);
            } else {
                viewFlipper.setInAnimation(slideInRightAnim);
                viewFlipper.setOutAnimation(slideOutLeftAnim);
            }
            viewFlipper.setDisplayedChild(3);
        }
        if (step == 5) {
            initMenuButtons(5);
            if (disp == 3) return;
            viewFlipper.setInAnimation(slideInRightAnim);
            viewFlipper.setOutAnimation(slideOutLeftAnim);
            viewFlipper.setDisplayedChild(3);
        }
        if (step == 7) {
            initMenuButtons(-1);
            if (disp == 4) {
                return;
            }
            viewFlipper.setInAnimation(slideInRightAnim);
            viewFlipper.setOutAnimation(slideOutLeftAnim);
            viewFlipper.setDisplayedChild(4);
        }

    }

    /**
     * Hides the text panels, shows the footer and clears the text sticker selection. It is called
     * from many touch and save paths, including each keystroke in the dialog.
     */
    public void resetTextState() {
        try {
            hideTextTools();
            setToolsVisible(true);
            stickerView.setShowControls(false);
            stickerView.clearSelection();
            stickerView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps to child 4 with no animation; onBackPressed uses it to close the open sub panel.
     */
    void closeSubPanel() {
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);
        viewFlipper.setDisplayedChild(4);
        initMenuButtons(-1);
    }

    /**
     * Dispatches clicks by view id. The text button opens the dialog for a new sticker, and the
     * sticker button starts StickersActivity with request code 1000. 3D button k selects 3D entry
     * k - 1, and layout button k selects tile k - 1 with the overlay off and a full rebuild.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        mirrorView.dragging = false;
        if (id == R.id.button_save_mirror_image) {
            saveMirrorImage();
        } else if (id == R.id.button_mirror) {
            showPanel(0);
        } else if (id == R.id.button_mirror_frame) {
            showPanel(4);
        } else if (id == R.id.button_mirror_effect) {
            showPanel(3);
        } else if (id == R.id.button_mirror_adj) {
            showPanel(5);
        } else if (id == R.id.button_mirror_3d) {
            showPanel(1);
        } else if (id == R.id.text_view) {
            // Flags for a new sticker, so onTextDialogDone takes the insert path.
            isEditingText = false;
            textChanged = false;
            textDialog.show();
            Objects.requireNonNull(editTextInput.getText()).clear();
            showKeyboardLater();
        } else if (id == R.id.sticker) {
            startActivityForResult(new Intent(getApplicationContext(), StickersActivity.class), 1000);
        } else if (id == R.id.button_3d_1) {
                selectMirror3d(0);
        } else if (id == R.id.button_3d_2) {
                selectMirror3d(1);
        } else if (id == R.id.button_3d_3) {
                selectMirror3d(2);
        } else if (id == R.id.button_3d_4) {
                selectMirror3d(3);
        } else if (id == R.id.button_3d_5) {
                selectMirror3d(4);
        } else if (id == R.id.button_3d_6) {
                selectMirror3d(5);
        } else if (id == R.id.button_3d_7) {
                selectMirror3d(6);
        } else if (id == R.id.button_3d_8) {
                selectMirror3d(7);
        } else if (id == R.id.button_3d_9) {
                selectMirror3d(8);
        } else if (id == R.id.button_3d_10) {
            selectMirror3d(9);
        } else if (id == R.id.button_3d_11) {
            selectMirror3d(10);
        } else if (id == R.id.button_3d_12) {
            selectMirror3d(11);
        } else if (id == R.id.button_3d_13) {
            selectMirror3d(12);
        } else if (id == R.id.button_3d_14) {
            selectMirror3d(13);
        } else if (id == R.id.button_3d_15) {
            selectMirror3d(14);
        } else if (id == R.id.button_3d_16) {
            selectMirror3d(15);
        } else if (id == R.id.button_3d_17) {
            selectMirror3d(16);
        } else if (id == R.id.button_3d_18) {
            selectMirror3d(17);
        } else if (id == R.id.button_3d_19) {
            selectMirror3d(18);
        } else if (id == R.id.button_3d_20) {
            selectMirror3d(19);
        } else if (id == R.id.button_3d_21) {
            selectMirror3d(20);
        } else if (id == R.id.button_3d_22) {
            selectMirror3d(21);
        } else if (id == R.id.button_3d_23) {
            selectMirror3d(22);
        } else if (id == R.id.button_3d_24) {
            selectMirror3d(23);
        } else if (id == R.id.button_m1) {
            // Every layout button follows the same pattern, with the tile index equal to the
            // button number minus one; for example, button_m5 selects tile 4.
            mirrorView.selectTile(0);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(0);
        } else if (id == R.id.button_m2) {
            mirrorView.selectTile(1);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(1);
        } else if (id == R.id.button_m3) {
            mirrorView.selectTile(2);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(2);
        } else if (id == R.id.button_m4) {
            mirrorView.selectTile(3);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(3);
        } else if (id == R.id.button_m5) {
            mirrorView.selectTile(4);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(4);
        } else if (id == R.id.button_m6) {
            mirrorView.selectTile(5);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(5);
        } else if (id == R.id.button_m7) {
            mirrorView.selectTile(6);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(6);
        } else if (id == R.id.button_m8) {
            mirrorView.selectTile(7);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(7);
        } else if (id == R.id.button_m9) {
            mirrorView.selectTile(8);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(8);
        } else if (id == R.id.button_m10) {
            mirrorView.selectTile(9);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(9);
        } else if (id == R.id.button_m11) {
            mirrorView.selectTile(10);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(10);
        } else if (id == R.id.button_m12) {
            mirrorView.selectTile(11);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(11);
        } else if (id == R.id.button_m13) {
            mirrorView.selectTile(12);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(12);
        } else if (id == R.id.button_m14) {
            mirrorView.selectTile(13);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(13);
        } else if (id == R.id.button_m15) {
            mirrorView.selectTile(14);
            mirrorView.showOverlay = false;
            mirrorView.rebuildLayout(screenWidth, screenWidth, true);
            highlightMButton(14);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String fromWhichTab = null, path = null;
            int position = 0;
            Bundle stickerBundle = data.getExtras();
            if (stickerBundle != null) {
                fromWhichTab = stickerBundle.getString("fromWhichTab");
                path = stickerBundle.getString("path");
                position = stickerBundle.getInt("clickPosition");
            }
            if (path != null && fromWhichTab != null) {
                if (fromWhichTab.equals("stickerTab")) {
                    addSticker(AppStorage.stickers[position], null, false);
                } else {
                    addSticker(0, BitmapFactory.decodeFile(path), false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (viewFlipper.getDisplayedChild() == 3) {
            closeSubPanel();
        } else if (combinationsLayout.getVisibility() == View.VISIBLE) {
            Animation slideOutLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
            combinationsLayout.startAnimation(slideOutLeft);
            combinationsLayout.setVisibility(View.INVISIBLE);
        } else if (combinationsScroll.getVisibility() == View.VISIBLE) {
            Animation slideOutRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);
            combinationsScroll.startAnimation(slideOutRight);
            combinationsScroll.setVisibility(View.INVISIBLE);
        } else if (textOptionsLayout.getVisibility() == View.VISIBLE) {
            footerLayout.setVisibility(View.VISIBLE);
            hideTextTools();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photo_mirror);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        canvasLayout = findViewById(R.id.midrelative1);
        stickerView = findViewById(R.id.sticker_layout);
        stickerView.invalidate();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int screenWidth2 = defaultDisplay.getWidth();
        int screenHeight2 = defaultDisplay.getHeight();
        // Falls back to the older Display getters when the metrics report a size of zero or less.
        if (screenWidth <= 0) {
            screenWidth = screenWidth2;
        }
        if (screenHeight <= 0) {
            screenHeight = screenHeight2;
        }
        bindViews();
        setupTextDialog();
        RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        canvasLayout.setLayoutParams(canvasParams);
        combinationsLayout = findViewById(R.id.mirror_combinations);
        combinationsScroll = findViewById(R.id.horizontalScrollView3);
        findViewById(R.id.layout_mirror_activity).setOnClickListener(this::onBackgroundClick);
        Bundle extras = getIntent().getExtras();
        // The path and the size limit come from the intent extras "selectedImagePath" and
        // "MAX_SIZE".
        sourceBitmap = BitmapLoader.load(extras.getString("selectedImagePath"), extras.getInt("MAX_SIZE"));
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(getApplicationContext(), "Could not load the photo, please use another GALLERY app!", Toast.LENGTH_LONG);
            // The toast is centred, with offsets half of its defaults.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }
        mirrorView = new MirrorView(this, screenWidth, screenWidth);
        canvasLayout.addView(mirrorView);
        findViewById(R.id.creationsBackPress).setOnClickListener(this::onBackButtonClick);
        viewFlipper = findViewById(R.id.mirror_view_flipper);
        // bringToFront is called for the flipper, the footer, the header and then the ads, so the
        // later calls end up on top.
        viewFlipper.bringToFront();
        footerLayout = findViewById(R.id.mirror_footer);
        footerLayout.bringToFront();
        slideInLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
        slideOutLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
        slideInRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        slideOutRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);
        findViewById(R.id.mirror_header).bringToFront();
        findViewById(R.id.linearAds).bringToFront();
        // Starts with child 0 displayed.
        showPanel(0);
        // Tapping save runs onSaveClick, which captures the canvas before saving.
        findViewById(R.id.button_save_mirror_image).setOnClickListener(this::onSaveClick);
    }

    /**
     * Clears the text sticker selection and moves image edit mode from the old selectedSticker to
     * sticker.
     */
    private void setSelectedSticker(StickerView sticker) {
        try {
            stickerView.setShowControls(false);
            stickerView.clearSelection();
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = sticker;
            selectedSticker.setInEdit(true);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Shows 3D entry n. It turns the overlay on, picks a tile and rebuilds without redrawing,
     * loads the frame from mirrorDrawables[n], then redraws once and highlights button n.
     */
    private void selectMirror3d(int n) {
        mirrorView.showOverlay = true;
        // Tile choice: n 16 to 19 use tile n, and n 20 to 23 use tile n - 4, so 21 uses tile 17. n
        // 0 to 15 alternate between tiles 0 and 1; for example, 6 gives 0 and 7 gives 1.
        if (n > 15 && n < 20) {
            mirrorView.selectTile(n);
        } else if (n > 19) {
            mirrorView.selectTile(n - 4);
        } else {
            if (n % 2 == 0) {
                mirrorView.selectTile(0);
            } else {
                mirrorView.selectTile(1);
            }
        }
        mirrorView.rebuildLayout(screenWidth, screenWidth, false);
        loadMirrorBitmap(mirrorDrawables[n]);
        mirrorView.postInvalidate();
        highlight3dButton(n);
    }

    /**
     * One frame drawable per 3D button, indexed by n in selectMirror3d. Neighbouring entries share
     * a drawable and differ in the tile used.
     */
    private final int[] mirrorDrawables = new int[]{
            R.drawable.mirror_3d_14,
            R.drawable.mirror_3d_14,
            R.drawable.mirror_3d_10,
            R.drawable.mirror_3d_10,
            R.drawable.mirror_3d_11,
            R.drawable.mirror_3d_11,
            R.drawable.mirror_3d_4,
            R.drawable.mirror_3d_4,
            R.drawable.mirror_3d_3,
            R.drawable.mirror_3d_3,
            R.drawable.mirror_3d_1,
            R.drawable.mirror_3d_1,
            R.drawable.mirror_3d_6,
            R.drawable.mirror_3d_6,
            R.drawable.mirror_3d_13,
            R.drawable.mirror_3d_13,
            R.drawable.mirror_3d_15,
            R.drawable.mirror_3d_15,
            R.drawable.mirror_3d_15,
            R.drawable.mirror_3d_15,
            R.drawable.mirror_3d_16,
            R.drawable.mirror_3d_16,
            R.drawable.mirror_3d_16,
            R.drawable.mirror_3d_16,
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            onBack(true);
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBack(boolean fromOnPause) {
        try {
            if (textDialog != null && textDialog.isShowing()) {
                textDialog.dismiss();
                hideKeyboard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
