/*
 * Lists two directions, HORIZONTAL and VERTICAL, with no other members.
 */
package com.velradex.crazy.magic.photo.editor.customViewPager.draw.data;

public enum Orientation {

    HORIZONTAL,

    VERTICAL
}
