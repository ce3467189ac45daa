/*
 * Holds the released and pressed drawables shared by footer entries. FooterMenuItem and
 * FooterToggleButton extend it, and FooterResourceManager.loadFooterZip fills both drawables from
 * images in the zip.
 */
package com.norratro.sns;

import android.graphics.drawable.Drawable;

public abstract class FooterButtonBase {

    /**
     * リリースのdrawable
     */
    private Drawable releasedDrawable;
    public void setReleasedDrawable(Drawable releasedDrawable) {
        this.releasedDrawable = releasedDrawable;
    }

    public Drawable getReleasedDrawable() {
        return releasedDrawable;
    }

    private Drawable pressedDrawable;
    public void setPressedDrawable(Drawable pressedDrawable) {
        this.pressedDrawable = pressedDrawable;
    }
    public Drawable getPressedDrawable() {
        return pressedDrawable;
    }
}
