package com.norratro.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A footer or footer-menu button in SNSView's layouts. It shows one of its images at a time and
 * keeps the page it opens. The images come from FooterItem, FooterMenuItem and FooterToggleButton.
 */
public class FooterButton extends ImageView {

    /**
     * Page this button opens. It stays null until setUrl is called.
     */
    private String url;
    private Drawable imgReleased;
    private Drawable imgPressed;
    private Drawable imgHighlight;
    private Drawable imgOpenedPressed;

    public FooterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImgReleased(Drawable drawable) {
        imgReleased = drawable;
    }

    public void setImgPressed(Drawable drawable) {
        imgPressed = drawable;
    }

    public void setImgHighlight(Drawable drawable) {
        imgHighlight = drawable;
    }

    public void setImgOpenedPressed(Drawable drawable) {
        imgOpenedPressed = drawable;
    }

    /**
     * The change* methods only show an image that was stored earlier. If its setter was never
     * called, the image is cleared instead.
     */
    public void changeImgReleased() {
        setImageDrawable(imgReleased);
    }

    public void changeImgPressed() {
        setImageDrawable(imgPressed);
    }

    public void changeImgHighlight() {
        setImageDrawable(imgHighlight);
    }

    public void changeImgOpenedPressed() {
        setImageDrawable(imgOpenedPressed);
    }
}
