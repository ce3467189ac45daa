package com.norratro.game;

/**
 * One row of the game menu: the command id handed to the activity, its icon and its title.
 */
class GameMenuItem {

	private final int command;
	private final int iconId;
	private final int titleId;

	/**
	 * The menu argument is not kept; only the command, icon and title ids are stored.
	 */
	GameMenuItem(GameMenu menu, int command, int iconId, int titleId) {
		this.command = command;
		this.iconId = iconId;
		this.titleId = titleId;
	}

	public int getCommand() {
		return command;
	}

	public int getIconId() {
		return iconId;
	}

	public int getTitleId() {
		return titleId;
	}
}
