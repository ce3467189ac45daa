/*
 * Main footer button with two extra drawables for its opened state, beside the released and
 * pressed ones in the base class. FooterResourceManager fills all four from the footer_5 images
 * and requires each one.
 */
package com.norratro.sns;

import android.graphics.drawable.Drawable;

public class FooterToggleButton extends FooterButtonBase {

    private Drawable openedReleasedDrawable;

    public Drawable getOpenedReleasedDrawable() {
        return openedReleasedDrawable;
    }

    public void setOpenedReleasedDrawable(Drawable openedReleasedDrawable) {
        this.openedReleasedDrawable = openedReleasedDrawable;
    }

    private Drawable openedPressedDrawable;

    public Drawable getOpenedPressedDrawable() {
        return openedPressedDrawable;
    }

    public void setOpenedPressedDrawable(Drawable openedPressedDrawable) {
        this.openedPressedDrawable = openedPressedDrawable;
    }

}
