package com.norratro.sns;

public class MenuItem2 extends FooterButtonBase {

    private final FooterElement element;

    public MenuItem2(FooterElement element) {
        this.element = element;
    }

    public int getIndex() {
        return element.getIndex();
    }

    public String getUrl() {
        return element.getUrl();
    }

}
