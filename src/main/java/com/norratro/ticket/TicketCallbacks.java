/*
 * Hooks a game screen supplies to the ticket menu: identity and version, state queries, UI actions
 * such as splash and avatar, account reset and restart, and the wiring call initGame, which
 * receives the load and data listeners.
 */
package com.norratro.ticket;

public interface TicketCallbacks
{
    String getGameId();

    String getVersion();

    int getMenuType();

    void onLaunchFailed();

    boolean isAvailable();

    boolean isLoggedIn();

    boolean isEnabledFlag();

    void openAvatar();

    void setEnabled(boolean enable);

    void showSplash();

    void prepareGame();

    void resetAccount();

    void refreshGame();

    void onConfirmed();

    void onClose();

    void setMenuListener(TicketMenuListener listener);

    void initGame(LoadUrlListener loadListener, TicketDataListener dataListener);

    void restartApp();

    void startTrial();

    void versionCheck();
}
