/*
 * Contract for starting games, the runtime, the store page and the menu, plus reading the app
 * version and setting a view flag.
 */
package com.norratro.ticket;

import android.content.Context;

public interface GameLauncher
{
    void launchGame(final String appId, final String[] params);
    
    void launchRuntime(final String appId, final String[] params);
    
    void launchMarket(final String appId, final String[] params);
    
    void launchMenu();

    String getAppVersion(Context context);
    
    void setView(boolean flag);

}
