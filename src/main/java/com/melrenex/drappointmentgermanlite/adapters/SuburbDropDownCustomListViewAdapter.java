/*
 * Shows suburb rows with a name and an address in a dropdown list. Row views are reused through a
 * holder kept in the view's tag, and an "N/A" name or address is shown as empty text. Each row's
 * view id is set to the item's row id, and clicks go through one shared listener to a static
 * callback.
 */
package com.melrenex.drappointmentgermanlite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.SuburbListRowItem;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import java.util.List;

public class SuburbDropDownCustomListViewAdapter extends ArrayAdapter<SuburbListRowItem> {


    // Holds the views of a list row
    private class ViewHolder {
        int rowId;
        TextView suburbName;
        TextView suburbAddress;

    }

    Context context;
    // Callback used when clicking in a list item
    public static ListItemClickCallback SetOnItemClickListenerCallback;
    private float fontSize = 16;


    public SuburbDropDownCustomListViewAdapter(Context context, int resourceId, List<SuburbListRowItem> items) {
        super(context, resourceId, items);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        SuburbListRowItem rowItem = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a fresh view is inflated and given fonts. A recycled view gets its holder back from
        // the tag set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.suburb_drop_downlist_item, null);
            holder = new ViewHolder();
            holder.suburbName = (TextView) convertView.findViewById(R.id.tvSuburbName);
            holder.suburbAddress = (TextView) convertView.findViewById(R.id.tvSuburbAddress);
            AssetsObject.regular(context, holder.suburbName, Utility.APP_FONT_SIZE);
            AssetsObject.regular(context, holder.suburbAddress, Utility.APP_FONT_SIZE);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // "N/A" is compared case-insensitively. Putting the literal first means a null name
        // reaches the setText branch instead of throwing.
        if (!"N/A".equalsIgnoreCase(rowItem.getSuburbName())) {
            holder.suburbName.setText(rowItem.getSuburbName());
        } else {
            holder.suburbName.setText("");
        }
        if (!rowItem.getSuburbAddress().equalsIgnoreCase("N/A")) {
            holder.suburbAddress.setText(rowItem.getSuburbAddress());
        } else {
            holder.suburbAddress.setText("");
        }

        // The row id becomes the view id, so the callback can tell which item was clicked from
        // v.getId().
        convertView.setId(rowItem.getRowId());
        // One listener instance serves every row, because the view alone identifies the item.
        convertView.setOnClickListener(onClickListenerHandler);

        return convertView;
    }

    // onClick Event
    View.OnClickListener onClickListenerHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SetOnItemClickListenerCallback.onItemClick(v);

        }
    };

    // Interface to implement in another activity
    public interface ListItemClickCallback {
        public void onItemClick(View v);
    }
}
