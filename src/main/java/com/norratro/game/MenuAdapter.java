/*
 * Adapts a list of GameMenuItem rows for the menu dialog, filling each row's title text and icon
 * from the item's resource ids into the ggee_list_dialog_title_icon layout.
 */
package com.norratro.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * Renders GameMenuItem rows with a title and icon.
 */
class MenuAdapter extends ArrayAdapter
{
	/**
	 * The same list passed to the superclass, so the row count and positions match the rows drawn.
	 */
	private ArrayList items;
	
	final GameMenu owner;
	
    public MenuAdapter( GameMenu menu, Context con, ArrayList ref )
    {
    	super( con, ResourceUtil.getLayoutId( con, "ggee_list_dialog_title_icon" ), ref );
    	owner = menu;
        items = ref;
    }

    @Override
    public View getView( int pos, View ref, ViewGroup vg )
    {
        View view = ref;
        
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Reuses a recycled row when one is given and inflates only otherwise; inflating with a
        // null parent skips the parent's layout params.
        if ( view == null ) {
            view = inflater.inflate(ResourceUtil.getLayoutId(getContext(), "ggee_list_dialog_title_icon"), null);
        }

        // Lookup or binding failures are logged, and the row is returned unfilled instead of
        // failing the whole dialog.
        try {
            TextView titleTxt = (TextView)view.findViewById(ResourceUtil.getViewId(getContext(), "ggee_id_list_dialog_title"));
            ImageView titleIcon = (ImageView)view.findViewById(ResourceUtil.getViewId(getContext(), "ggee_id_list_dialog_icon"));

            GameMenuItem menu = (GameMenuItem)items.get(pos);
            titleTxt.setText(menu.getTitleId());
            titleIcon.setImageResource(menu.getIconId());
        }
        catch (Exception e) {
            GameLog.logError("getView error", e);
        }

        return view;
    }
}
