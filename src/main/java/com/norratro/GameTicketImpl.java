/*
 * Gives GameWebController a BaseGameLauncher tied to the web view's context, whose launchRuntime
 * and launchMarket GameHandler calls; setView and launchMenu do nothing.
 */
package com.norratro;

import android.content.Context;

import com.norratro.ticket.BaseGameLauncher;

class GameTicketImpl extends BaseGameLauncher {
	final GameWebController owner;

	protected GameTicketImpl(GameWebController controller,
			Context paramContext) {
		super(paramContext);
		this.owner = controller;
	}

	@Override
	public void setView(boolean paramBoolean) {
	}

	@Override
	public void launchMenu() {
	}
}
