/*
 * Caches a list row's icon, name and price views as the row's tag.
 */
package com.norratro.purchase;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	ImageView icon;
	TextView itemName;
	TextView coinQuantity;
}
