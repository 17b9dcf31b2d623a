/*
 * Four drawable identifiers as compile-time int constants whose values climb by one, from
 * 2130837526 to 2130837529.
 */
package app.resources;

/** Drawable resource identifiers. */
public final class DrawableIds {
    public static final int drawableOne = 2130837526;
    public static final int drawableTwo = 2130837527;
    public static final int drawableThree = 2130837528;
    public static final int drawableFour = 2130837529;
}
