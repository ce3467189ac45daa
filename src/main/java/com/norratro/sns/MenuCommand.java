package com.norratro.sns;

/**
 * One line of MenuDialog: the command id handed back on a tap, its icon (0 for none) and its
 * title string id.
 */
class MenuCommand {
	private final int commandId;
	private final int iconRes;
	private final int title;

	/**
	 * The dialog argument is not kept. The line cannot change after construction.
	 */
	MenuCommand(MenuDialog menu, int commandId, int iconRes, int title) {
		this.commandId = commandId;
		this.iconRes = iconRes;
		this.title = title;
	}

	public int getCommandId() {
		return commandId;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getTitle() {
		return title;
	}
}
