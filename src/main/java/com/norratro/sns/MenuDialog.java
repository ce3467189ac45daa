/*
 * Builds two fixed lists of menu entries at construction and shows one of them in an alert dialog
 * on demand. The primary list holds a close or finish entry, refresh, notifications and a more
 * entry. The secondary list depends on the constructor flags and on display scaling. show records
 * which list is displayed, so getCommandId can map a clicked position back to that list's command
 * id. Both must therefore be called on the same instance, with show first.
 */
package com.norratro.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.DisplayUtil;
import com.norratro.utils.android.Logger;

import java.util.ArrayList;

public class MenuDialog {
	/**
	 * Read by MenuAdapter, which draws titles in black when this is set.
	 */
	boolean darkTheme = false;


	/**
	 * Set by show; selects which list getCommandId indexes.
	 */
	private boolean useAltItems;
	private ArrayList primaryItems;
	private ArrayList secondaryItems;

	public MenuDialog(Context context, boolean canInit, boolean isTop, boolean isAbout, boolean darkTheme) {
		this.darkTheme = darkTheme; 
		
		// Double-brace initialisers are anonymous ArrayList subclasses that read the constructor
		// parameters, so those parameters must stay effectively final.
		primaryItems = new ArrayList () {{
			// isTop picks command 8 with the webview close label; otherwise command 3 gets the
			// finish label. Both entries use the same icon.
			if (isTop) {
				add(new MenuCommand(MenuDialog.this, 8, 
									ApplicationContextHolder.getInstance().getResourceId("drawable", "ggee_menu_finish"),
									ApplicationContextHolder.getInstance().getResourceId("string", "ggee_jacket_webview_close")));
			} else {
				add(new MenuCommand(MenuDialog.this, 3, 
									ApplicationContextHolder.getInstance().getResourceId("drawable", "ggee_menu_finish"),
									ApplicationContextHolder.getInstance().getResourceId("string", "ggee_MainFinish_OKButton")));
			}

			add(new MenuCommand(MenuDialog.this, 4, 
								ApplicationContextHolder.getInstance().getResourceId("drawable", "ggee_menu_refresh"), 
								ApplicationContextHolder.getInstance().getResourceId("string", "ggee_jacket_webview_refresh")));

			add(new MenuCommand(MenuDialog.this, 11, 
								ApplicationContextHolder.getInstance().getResourceId("drawable", "ggee_menu_notifications"),
								ApplicationContextHolder.getInstance().getResourceId("string", "ggee_menu_loader_notifications")));
			
			add(new MenuCommand(MenuDialog.this, -16711936, 
								ApplicationContextHolder.getInstance().getResourceId("drawable", "ggee_menu_more"),
								ApplicationContextHolder.getInstance().getResourceId("string", "ggee_Main_more_menu")));

			}};

		secondaryItems = new ArrayList () {{
			// Secondary order: about entries 5 and 9 when isAbout, reset entry 2 when canInit,
			// then 0, a scaling toggle, and 10 when not isTop. With all flags false and scaling
			// off, the list holds only 0 and 10.
			if (isAbout) {
				add(new MenuCommand(MenuDialog.this, 5, 
									0,
									ApplicationContextHolder.getInstance().getResourceId("string", "ggee_Main_about_licenses")));

				add(new MenuCommand(MenuDialog.this, 9, 
									0,
									ApplicationContextHolder.getInstance().getResourceId("string", "ggee_jacket_webview_game_verify")));
			}

			if (canInit) {
				add(new MenuCommand(MenuDialog.this, 2, 
						0,
						ApplicationContextHolder.getInstance().getResourceId("string", "ggee_jacket_webview_game_init")));
			}

			add(new MenuCommand(MenuDialog.this, 0, 
								0,
								ApplicationContextHolder.getInstance().getResourceId("string", "ggee_jacket_webview_clean")));

			if (DisplayUtil.isScalingEnabled(context.getResources())) {
				int command;
				int resourceId;

				// The toggle offers the opposite of the current state: 13 with the off label when
				// fit is enabled, 12 with the on label otherwise.
				if (DisplayUtil.isFitEnabled(context)) {
					command = 13;
					resourceId = ApplicationContextHolder.getInstance().getResourceId("string", "ggee_jacket_webview_game_scale_off");
				} else {
					command = 12;
					resourceId = ApplicationContextHolder.getInstance().getResourceId("string", "ggee_jacket_webview_game_scale_on");
				}

				add(new MenuCommand(MenuDialog.this, command, 
									0,
									resourceId));
			}

			if (!isTop) {
				add(new MenuCommand(MenuDialog.this, 10, 
									0,
									ApplicationContextHolder.getInstance().getResourceId("string", "ggee_Main_about_version")));
			}
		}};
	}

	/**
	 * An out-of-range position or any other failure returns 0, which is also the command id of the
	 * clean entry.
	 */
	public int getCommandId(int item) {
		int commandId = 0;

		try {
			MenuCommand command = (useAltItems) ? 
				(MenuCommand) (secondaryItems.get(item)) : (MenuCommand) (primaryItems.get(item));

			commandId = command.getCommandId();

		} catch (Exception e) {
			Logger.logErrorException("getCommandId error", e);
		}

		return commandId;
	}

	/**
	 * useAltItems is updated before anything else. Any failure while building or showing the
	 * dialog is logged, and no dialog appears.
	 */
	public void show(Context context, DialogInterface.OnClickListener callback, boolean useAlt) {
		try {
			useAltItems = useAlt;

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			DialogUtil.disableSearchKey(builder);

			builder.setTitle(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_menu_title"));

			if (useAlt) {
				builder.setAdapter(new MenuAdapter(this, context, secondaryItems), callback);
			} else {
				builder.setAdapter(new MenuAdapter(this, context, primaryItems), callback);
			}

			builder.show();

		} catch (Exception e) {
			Logger.logErrorException("show error", e);
		}
	}

}
