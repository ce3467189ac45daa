/*
 * Menu entry whose index and url come from its wrapped FooterElement, with drawables from
 * FooterButtonBase.
 */
package com.norratro.sns;

public class FooterMenuItem extends FooterButtonBase {

    private final FooterElement element;

    public FooterMenuItem(FooterElement element) {
        this.element = element;
    }

    public int getIndex() {
        return element.getIndex();
    }

    public String getUrl() {
        return element.getUrl();
    }

}
