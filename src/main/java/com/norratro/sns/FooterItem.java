/*
 * Wraps a FooterElement as a footer button and passes its index and URL through. It also holds a
 * highlight Drawable, which stays null until setHighlightDrawable is called.
 */
package com.norratro.sns;

import android.graphics.drawable.Drawable;

public class FooterItem extends FooterButtonBase {

    /**
     * Fixed at construction.
     */
    private final FooterElement element;

    /**
     * ハイライトのDrawable
     */
    private Drawable highlightDrawable;

    public FooterItem(FooterElement element) {
        this.element = element;
    }

    public int getIndex() {
        return element.getIndex();
    }

    public void setHighlightDrawable(Drawable highlightDrawable) {
        this.highlightDrawable = highlightDrawable;
    }

    public String getUrl() {
        return element.getUrl();
    }

    public Drawable getHighlightDrawable() {
        return highlightDrawable;
    }
}
