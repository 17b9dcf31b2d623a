/*
 * A plain holder of a text sticker's style values, with no checks or clamping. Every setter stores
 * its value as given. Fields start at zero, the text starts null, and alpha starts at fully
 * opaque. The shadow keeps both a single offset and separate dx/dy and radius values, which are
 * set independently.
 */
package sticker;

/** The style of a text sticker as the editors' controls set it. */
public class TextStyle {
    private String text;
    /**
     * Colours are packed ARGB ints, so an unset colour is 0, which is transparent black.
     */
    private int textColor, textColorProgress, shadowColorProgress, shadowColor, textSize, width, height, fontIndex;
    /**
     * Alpha starts at 1f, fully opaque. The shadow values start at 0f until set.
     */
    private float shadowOffset, shadowRadius, shadowDx, shadowDy, alpha = 1f;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    /** Position of the text-colour bar. */
    public int getTextColorProgress() { return textColorProgress; }
    public void setTextColorProgress(int progress) { this.textColorProgress = progress; }
    /** Position of the shadow-colour bar. */
    public int getShadowColorProgress() { return shadowColorProgress; }
    public void setShadowColorProgress(int progress) { this.shadowColorProgress = progress; }
    public int getShadowColor() { return shadowColor; }
    public void setShadowColor(int shadowColor) { this.shadowColor = shadowColor; }
    /** The shadow offset the size bar set (bar value / 10). */
    public float getShadowOffset() { return shadowOffset; }
    /**
     * Stored as given; no scaling happens here.
     */
    public void setShadowOffset(float shadowOffset) { this.shadowOffset = shadowOffset; }
    public float getShadowRadius() { return shadowRadius; }
    public void setShadowRadius(float shadowRadius) { this.shadowRadius = shadowRadius; }
    public float getShadowDx() { return shadowDx; }
    public void setShadowDx(float shadowDx) { this.shadowDx = shadowDx; }
    public float getShadowDy() { return shadowDy; }
    public void setShadowDy(float shadowDy) { this.shadowDy = shadowDy; }
    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    /** Index into the editor's fontFiles. */
    public int getFontIndex() { return fontIndex; }
    public void setFontIndex(int fontIndex) { this.fontIndex = fontIndex; }
    /**
     * Range is not checked; values outside 0 to 1 are kept as set.
     */
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
}
