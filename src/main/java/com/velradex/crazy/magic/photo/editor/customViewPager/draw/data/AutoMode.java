/*
 * Lists three settings, On, Off and Auto, with no other members.
 */
package com.velradex.crazy.magic.photo.editor.customViewPager.draw.data;

public enum AutoMode {

    On,

    Off,

    Auto
}
