/*
 * Shows a list of places, one row per RowItem, with name, address, category, distance and rating.
 * getView reuses recycled rows through a tag-stored holder, so fonts are set only when a row is
 * first inflated. Fields equal to "N/A" (any case) show as empty text. Each row gets the item's
 * row id as its view id and shares one click handler that forwards to a static callback, so a
 * receiver can tell rows apart by view id.
 */
package com.melrenex.drappointmentgermanlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.RowItem;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import java.util.List;

public class DropDownCustomListViewAdapter extends ArrayAdapter<RowItem> {

	Context context;
	public interface ListItemClickCallback {
		void onItemClick(View p_view);
	}
	/**
	 * Static, so one callback serves every instance of this adapter. It must be assigned before
	 * any row is clicked, because the handler calls it directly.
	 */
	public static ListItemClickCallback SetOnItemClickListenerCallback;

	/**
	 * One listener object is shared by all rows; the clicked view's id, set in getView, tells
	 * which item was chosen.
	 */
	View.OnClickListener onClickListenerHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(View p_v)
		{
			SetOnItemClickListenerCallback.onItemClick(p_v);
		}
	};

	/**
	 * Caches the row's text views in the row's tag so findViewById runs only once per inflated
	 * row.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView address;
		TextView category;
		TextView distance;
		TextView rating;
	}

	public DropDownCustomListViewAdapter(Context context, int resourceId,
			List<RowItem> items) {
		super(context, resourceId, items);

		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RowItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means no recycled row is available, so a new row is inflated, its
		// views are looked up and styled, and it is tagged with the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drop_downlist_item, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.address = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.category = (TextView) convertView.findViewById(R.id.tvCategory);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tvDistance);
			holder.rating = (TextView) convertView.findViewById(R.id.tvRating);
			// set typeface
			float fontSize = Utility.APP_FONT_SIZE;
			AssetsObject.regular(context, holder.name,fontSize);
			AssetsObject.regular(context, holder.address,fontSize);
			AssetsObject.regular(context, holder.category,fontSize);
			AssetsObject.regular(context, holder.distance,fontSize);
			AssetsObject.regular(context, holder.rating,fontSize);

			// Later calls with this recycled row read the holder back from the tag in the else
			// branch.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		if (!rowItem.getName().equalsIgnoreCase("N/A")) {
			holder.name.setText(rowItem.getName());
		} else {
			holder.name.setText("");
		}

		if (!rowItem.getAddress().equalsIgnoreCase("N/A")) {
			holder.address.setText(rowItem.getAddress());
		} else {
			holder.address.setText("");
		}
		if (!rowItem.getCategory().equalsIgnoreCase("N/A")) {
			// A category that matches the physiotherapist string, ignoring case, is shown as the
			// shorter physio string instead.
			if (rowItem.getCategory().equalsIgnoreCase(
					context.getResources().getString(
							R.string.category_physiotherapist))) {
				holder.category.setText(context.getResources().getString(
						R.string.category_physio));
			} else {
				holder.category.setText(rowItem.getCategory());
			}
		} else {
			holder.category.setText("");
		}

		// For example, a distance of "2.5" becomes "~2.5 " followed by the distance_unit string.
		if (!rowItem.getDistance().equalsIgnoreCase("N/A")) {
			holder.distance.setText("~" + rowItem.getDistance() + " "
					+ context.getResources().getString(R.string.distance_unit));
		} else {
			holder.distance.setText("");
		}
		if (!rowItem.getRating().equalsIgnoreCase("N/A")) {
			holder.rating.setText(rowItem.getRating());
		} else {
			holder.rating.setText("");
		}
		// The row id becomes the view id so the shared click handler can pass the item's identity
		// on through the view.
		convertView.setId(rowItem.getRowId());
		convertView.setOnClickListener(onClickListenerHandler);
		return convertView;
	}

}
