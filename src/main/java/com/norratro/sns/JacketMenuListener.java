/*
 * Callbacks for menu actions and page events: open, close, refresh, navigation, title changes,
 * errors, reload and exit.
 */
package com.norratro.sns;

public interface JacketMenuListener {
    public void onOpen();
    public void onClose();
    public void onRefresh();
    public void onBack();
    public void onHome();
    public void onOpenUrl(String url);
    public void onOpenPage(String url);
    public void onSetTitle(String on);

    public void onShowError(String error);
    public void onReload();
    public void onExit();
}
