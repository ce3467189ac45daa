/*
 * List adapter that draws each MenuCommand of a MenuDialog as a title-and-icon row, using a layout
 * looked up by name at runtime. Titles turn black when the dialog uses its dark theme. An icon id
 * of 0 hides the icon.
 */
package com.norratro.sns;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.utils.android.Logger;

import java.util.ArrayList;

class MenuAdapter extends ArrayAdapter {
	final MenuDialog menu;

	private ArrayList items;

	public MenuAdapter(MenuDialog menu, Context context, ArrayList items) {
		super(context, 
			  ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_list_dialog_title_icon"), 
			  items);

		this.menu = menu;

		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A recycled row is reused as given; only a missing row is inflated.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_list_dialog_title_icon"), null);
		}

		try {
			TextView text = (TextView) view.findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_id_list_dialog_title"));
			ImageView image = (ImageView) view.findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_id_list_dialog_icon"));
	
			MenuCommand item = (MenuCommand) items.get(position);
	
			text.setText(item.getTitle());
			if (menu.darkTheme) {
				text.setTextColor(Color.BLACK);
			}

			int res = item.getIconRes();

			// Secondary entries are built with icon 0, so their rows show text only.
			if (res == 0) {
				image.setVisibility(View.GONE);
			} else {
				image.setImageResource(res);
			}
		} catch (Exception e) {
			// A failed lookup or cast is logged, and the row is returned with whatever was filled
			// in before the failure.
			Logger.logErrorException("getView error", e);
		}

		return view;
	}
}
