/*
 * Feeds a list of item entries to list rows that show an icon, the item name and the formatted
 * price. Each row's icon comes from a second list of file paths at the same position. The icon is
 * decoded again on every bind, trying an asset first, then byte resources, then a plain file. Rows
 * are reused through an ItemViewHolder kept as the view's tag, so child views are looked up only
 * when a row is first inflated.
 */
package com.norratro.purchase;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.GgeeSdk;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ByteResources;
import com.norratro.billing.ItemListEntry;

import java.util.ArrayList;

/**
	 * The adapter of the item list.
	 */
	public class ItemListAdapter extends BaseAdapter {

		private final Context context;
		private final LayoutInflater inflater;
		/**
		 * Entries are cast to ItemListEntry when read, so any other element type fails with a
		 * ClassCastException.
		 */
		private final ArrayList items;
		/**
		 * Read at the same positions as items, so it must hold at least as many elements. A null
		 * or empty path means the row shows no icon.
		 */
		private final ArrayList filePaths;
		/**
		 * The constructor with a context, an item list and the icon file paths specified.
		 *
		 * @param context the context specified
		 * @param items the item list specified
		 * @param filePaths the icon file paths of the items
		 */
		public ItemListAdapter(final Context context, ArrayList items, ArrayList filePaths) {
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
			this.filePaths = filePaths;
		}

		private Bitmap loadBitmap(int position) {
			String filePath = (String) filePaths.get(position);
			Logger.logDebug("filePath:" + filePath);
			if (filePath == null || filePath.length() == 0) {
				return null;
			} else if( AssetPathResolver.getAssetPath(filePath) != null ) {
				AssetManager assManager = context.getResources().getAssets();
				try {
					return BitmapFactory.decodeStream(assManager.open(AssetPathResolver.getAssetPath(filePath)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			byte[] v = ByteResources.loadBytes(filePath);
			Bitmap bitmap = null;
			if (v != null) {
				bitmap = BitmapFactory.decodeByteArray(v, 0, v.length);
			}
			// If the bytes are missing or cannot be decoded, the same path is tried as a file on
			// disk as the last source.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeFile((String) filePaths.get(position));
			}

			return bitmap;
		}

		public ItemListEntry getItemAt(int position) {
			return (ItemListEntry) items.get(position);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ItemViewHolder holder;
			if (convertView == null) {
				view = inflater.inflate(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_item_list_item"), null);

				ImageView icon = (ImageView) view.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_icon"));
				TextView itemName = (TextView) view.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_item_name"));
				TextView itemQuantity = (TextView) view.findViewById(GgeeSdk.getInstance()
						.lookupInt("R.id.ggee_item_coin_quantity"));


				holder = new ItemViewHolder();

				holder.icon = icon;
				holder.itemName = itemName;
				holder.coinQuantity = itemQuantity;

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemViewHolder) view.getTag();
			}

			ItemListEntry item = (ItemListEntry) items.get(position);
			Bitmap bitmap =  loadBitmap(position);

			// A missing icon uses GONE rather than INVISIBLE, so the row also gives up the icon's
			// space.
			if (bitmap != null) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageBitmap(bitmap);
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			holder.itemName.setText(item.getItemName());

			// The price string resource is the format pattern, and the entry's price is its only
			// argument.
			String itemPrice = String.format(
					context.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_item_price")),
					item.getPrice());
			holder.coinQuantity.setText(itemPrice);

			return view;
		}
	}
