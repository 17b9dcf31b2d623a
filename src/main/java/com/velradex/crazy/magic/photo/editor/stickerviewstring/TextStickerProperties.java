/*
 * A Serializable holder of text-sticker settings, so it can travel as an Intent extra. Each field
 * is a plain get/set pair or setter only, with no checks or conversion. Values stay exactly as the
 * caller set them, and unset fields keep Java defaults: zero, false or null.
 */
package com.velradex.crazy.magic.photo.editor.stickerviewstring;

import java.io.Serializable;
import java.util.ArrayList;

/** What MyTextActivity hands back (and gets for an edit) under the extra "TextStickerProperties". */
public class TextStickerProperties implements Serializable {
    private String text;
    /**
     * Both flags start false until set.
     */
    private boolean modified, multiColor;
    private int textColorProgress, shadowColorProgress, textSize, shadowSize, width, height, shadowColor, fontIndex, textColor;
    /**
     * textAlpha starts at 0f when never set.
     */
    private float shadowRadius, shadowDx, shadowDy, textAlpha;
    /**
     * Null until setColorList is called. The list is stored by reference, so the caller's later
     * changes to it show here.
     */
    private ArrayList<Integer> colorList;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public void setModified(boolean modified) { this.modified = modified; }
    public int getTextColorProgress() { return textColorProgress; }
    public void setTextColorProgress(int progress) { this.textColorProgress = progress; }
    public int getShadowColorProgress() { return shadowColorProgress; }
    public void setShadowColorProgress(int progress) { this.shadowColorProgress = progress; }
    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }
    public void setShadowSize(int shadowSize) { this.shadowSize = shadowSize; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public void setShadowColor(int shadowColor) { this.shadowColor = shadowColor; }
    public void setShadowRadius(float shadowRadius) { this.shadowRadius = shadowRadius; }
    public float getShadowDx() { return shadowDx; }
    public void setShadowDx(float shadowDx) { this.shadowDx = shadowDx; }
    public void setShadowDy(float shadowDy) { this.shadowDy = shadowDy; }
    public int getFontIndex() { return fontIndex; }
    public void setFontIndex(int fontIndex) { this.fontIndex = fontIndex; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public boolean isMultiColor() { return multiColor; }
    public void setMultiColor(boolean multiColor) { this.multiColor = multiColor; }
    public ArrayList<Integer> getColorList() { return colorList; }
    public void setColorList(ArrayList<Integer> colorList) { this.colorList = colorList; }
    public void setTextAlpha(float textAlpha) { this.textAlpha = textAlpha; }
}
