/*
 * Builds two lists of GameMenuItem rows, a main list and a secondary list, from GameSettings flags
 * and display scaling. It shows one of those lists in an AlertDialog through MenuAdapter. show
 * records which list is on screen in useSecondList, and getCommandId later maps a tapped position
 * back to that row's command number, so getCommandId must follow the show call whose dialog was
 * tapped. Both lists are fixed when the menu is constructed, so later changes to settings or
 * scaling do not reach an existing GameMenu.
 */
package com.norratro.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.ResourceUtil;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.DisplayUtil;

import java.util.ArrayList;

public class GameMenu
{
    /**
     * Raw lists that hold only GameMenuItem and are cast back on read; a row's index here is the
     * position the dialog reports when that row is tapped.
     */
    private ArrayList mainMenuItems;
    private ArrayList otherMenuItems;

    /**
     * Set by each show call and read by getCommandId to pick the list that the dialog's position
     * refers to.
     */
    private boolean useSecondList;

    public GameMenu( Context con )
    {
        // Rows are added in display order: finish and refresh first, then the optional rows, and
        // the command 0 row always last. With only the SNS flag on, the list is [1, 2, 3, 0], so
        // position 3 yields command 0.
        mainMenuItems = new ArrayList(){
        	{
	            add(new GameMenuItem(GameMenu.this, 1, ResourceUtil.getDrawableId(con, "ggee_menu_finish"), ResourceUtil.getStringId(con, "game_finish")));
	            add(new GameMenuItem(GameMenu.this, 2, ResourceUtil.getDrawableId(con, "ggee_menu_refresh"), ResourceUtil.getStringId(con, "ggee_jacket_webview_refresh")));
	            if ( GameSettings.getInstance().isSnsMenu() ) {
	            	add(new GameMenuItem(GameMenu.this, 3, ResourceUtil.getDrawableId( con, "ggee_menu_social" ), ResourceUtil.getStringId( con, "mypage_from_game" )));
	            }
	            if ( GameSettings.getInstance().isMenuGgeeUser() ) {
	            	add(new GameMenuItem(GameMenu.this, 12, ResourceUtil.getDrawableId(con, "ggee_menu_user"), ResourceUtil.getStringId(con, "ggee_user_id")));
	            }
	            if ( GameSettings.getInstance().isMediaEnabled() ) {
	            	add(new GameMenuItem(GameMenu.this, 10, ResourceUtil.getDrawableId(con, "ggee_menu_volume"), ResourceUtil.getStringId(con, "sub_menu_sound_settings")));
	            }
	            if ( GameSettings.getInstance().isKakaoEnabled() ) {
		            add(new GameMenuItem(GameMenu.this, 11, ResourceUtil.getDrawableId(con, "ggee_menu_user"), ResourceUtil.getStringId(con, "kakao_member_id")));
	            }
	            add(new GameMenuItem(GameMenu.this, 0, ResourceUtil.getDrawableId(con, "ggee_menu_more"), ResourceUtil.getStringId(con, "ggee_Main_more_menu")));
        	}
        };
        // The secondary list starts with the notifications row when the SNS flag is on, then the
        // clear-cache and licence rows. The blocks below append further rows after them in source
        // order, with the scaling toggle last.
        otherMenuItems = new ArrayList(){
        	{
	            if ( GameSettings.getInstance().isSnsMenu() ) {
	            	add(new GameMenuItem(GameMenu.this, 4, ResourceUtil.getDrawableId( con, "ggee_menu_notifications" ), ResourceUtil.getStringId( con, "notifications_settings" )));
	            }
	            add(new GameMenuItem(GameMenu.this, 5, ResourceUtil.getDrawableId( con, "ggee_menu_clear_cache"), ResourceUtil.getStringId(con, "ggee_jacket_webview_clean" )));
	            add(new GameMenuItem(GameMenu.this, 6, ResourceUtil.getDrawableId( con, "ggee_menu_info_details" ), ResourceUtil.getStringId(con, "ggee_Main_about_licenses" )));
        	}
        };

        // 設定値の追加指定
        if ( GameSettings.getInstance().isOpeningMovie() ) {
        	otherMenuItems.add(new GameMenuItem(GameMenu.this, 7, android.R.drawable.ic_menu_slideshow, ResourceUtil.getStringId(con, "opening_movie_settings")));
        }
        if ( GameSettings.getInstance().isMenuPublishMigrationToken() ) {
        	otherMenuItems.add(new GameMenuItem(GameMenu.this, 13, android.R.drawable.ic_menu_set_as, ResourceUtil.getStringId(con, "publish_migration_token")));
        }
        if ( GameSettings.getInstance().isMenuAcceptMigrationToken() ) {
        	otherMenuItems.add(new GameMenuItem(GameMenu.this, 14, android.R.drawable.ic_menu_edit, ResourceUtil.getStringId(con, "accept_migration_token")));
        }
        if ( GameSettings.getInstance().isMenuNotification() ) {
            otherMenuItems.add(new GameMenuItem(GameMenu.this, 4, ResourceUtil.getDrawableId( con, "ggee_menu_notifications" ), ResourceUtil.getStringId( con, "notifications_settings" )));
        }
        if ( DisplayUtil.isScalingEnabled( con.getResources() ) )
        {
        	int command;
        	int string;
        	// The toggle offers the opposite of the current state: command 8 with the scale-off
        	// label when fitting is on, and command 9 with the scale-on label when it is off.
        	if ( DisplayUtil.isFitEnabled( con ) ) {
        		command = 8;
            	string = ResourceUtil.getStringId( con, "ggee_jacket_webview_game_scale_off" );
        	}
        	else {
        		command = 9;
        		string = ResourceUtil.getStringId( con, "ggee_jacket_webview_game_scale_on" );
        	}
            otherMenuItems.add(new GameMenuItem(GameMenu.this, command, android.R.drawable.ic_menu_zoom, string));
        }        
    }

    /**
     * タップしたメニューに対応した IDを取得する。<BR>
     * @param id 押されたメニュー位置(0スタート)。番号
     * @return IDを返す。
     */
    public int getCommandId(int id) {
        // Any failure, such as a position outside the current list, is logged and yields 0, which
        // is also the command of the last main-list row.
        try {
        	GameMenuItem mit = (useSecondList)? (GameMenuItem)otherMenuItems.get(id) : (GameMenuItem)mainMenuItems.get(id);
            return( mit.getCommand() );
        }
        catch (Exception e) {
            GameLog.logError("getCommandId error", e);
        }
        return ( 0 );
    }

    /**
     * メニューを表示する。
     * @param con Context
     * @param listener メニュー処理を行うオブジェクト
     * @param flag 初期表示のモードを指定 false:メイン画面（基本） true:サブ画面（オプション）
     */
    public void show(Context con, DialogInterface.OnClickListener listener, boolean flag) {
    	try {
    		useSecondList = flag;

    		AlertDialog.Builder dialog = new AlertDialog.Builder(con);

    		// メニューでサーチキーは処理しないようにする
    		DialogUtil.disableSearchKey(dialog);

    		// The listener receives only the row position; getCommandId turns that position into a
    		// command number for whichever list was chosen here.
    		if (flag) {
    			dialog.setAdapter(new MenuAdapter(this, con, otherMenuItems), listener );
    		}
    		else {
    			dialog.setAdapter(new MenuAdapter(this, con, mainMenuItems), listener );
    		}
    		dialog.show();
    	}
    	catch (Exception e) {
            GameLog.logError("show error", e);
    	}
    }

}
