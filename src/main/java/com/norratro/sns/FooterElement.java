package com.norratro.sns;

/**
 * One entry of footer_elements in footer.json: where it goes ("footer" or "menu"), its 1-based
 * index there and the page it opens.
 */
public class FooterElement {

    private final String position;
    private final int index;
    private final String url;

    /**
     * The index is 1-based as in footer.json. No range or position value is checked here.
     */
    public FooterElement(String position, int index, String url) {
        this.position = position;
        this.index = index;
        this.url = url;
    }

    public String getPosition() {
        return position;
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }
}
