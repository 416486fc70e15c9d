/*
 * Feeds an ExpandableListView navigation menu from a list of group titles and a map from each
 * title to its list of sub-item titles. getChild and getChildrenCount first take the title at the
 * group position and then look it up in the map, so every title needs a key there or those calls
 * fail. getGroupView shows an icon chosen from the title's position in the list, the title in
 * bold, and a count badge filled from getChildrenCount. getChildView shows each sub-item with an
 * icon that Utility picks from its text.
 */
package com.melrenex.drappointmentgermanlite.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import java.util.HashMap;
import java.util.List;

public class DrawableExpandableListAdapter extends BaseExpandableListAdapter{

    private Context context = null;
    private List<String> mMenuListItemTitle = null;
    private HashMap<String,List<String>> mMenuListSubItemTitle = null;

    public DrawableExpandableListAdapter(Context context, List<String> menuListItemTitle, HashMap<String,List<String>> menuListSubItemTitle){
        this.context = context;
        this.mMenuListItemTitle = menuListItemTitle;
        this.mMenuListSubItemTitle = menuListSubItemTitle;
    }

    @Override
    public Object getChild(int groupPosititon, int childPosition){
        // Two-step lookup: group position to title, then title to its sub-item list, then the
        // child position within that list.
        return this.mMenuListSubItemTitle.get(this.mMenuListItemTitle.get(groupPosititon)).get(childPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition){
        // Ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }
    @Override
    public View getChildView(int groupPosition,final int childPosition,boolean isLastChild,View convertView,ViewGroup parent){
        final String strSubItemText = (String) getChild(groupPosition,childPosition);
        // A recycled row is reused and only its icon and text are overwritten; a new one is
        // inflated when there is none.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.navigation_sub_menu_list_item,null);
        }

        ImageView ivSubMenuSearchIcon = (ImageView)convertView.findViewById(R.id.ivSubMenuItemIcon);
        TextView tvListChild = (TextView)convertView.findViewById(R.id.tvSubMenuItemTitle);

        ivSubMenuSearchIcon.setImageResource(Utility.getDrawableCategoryIcon(this.context, strSubItemText));
        tvListChild.setText(strSubItemText);

        AssetsObject.regular(this.context,tvListChild,Utility.APP_FONT_SIZE);

        return convertView;
    }
    @Override
    public int getChildrenCount(int groupPosition){
        return this.mMenuListSubItemTitle.get(this.mMenuListItemTitle.get(groupPosition)).size();
    }
    @Override
    public Object getGroup(int groupPosition){
        return this.mMenuListItemTitle.get(groupPosition);
    }
    @Override
    public int getGroupCount(){
        return this.mMenuListItemTitle.size();
    }
    @Override
    public long getGroupId(int groupPosition){
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition,boolean isExpanded,View convertView,ViewGroup parent){
        String menuItemTitle = (String) getGroup(groupPosition);

        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.navigation_menu_list_item,null);
        }
        Bitmap listViewIconBitmap = getMenuItemTitleIcon(menuItemTitle);
        ImageView imageTitleIcon = (ImageView) convertView.findViewById(R.id.ivMenuTitleIcon);
        imageTitleIcon.setImageBitmap(listViewIconBitmap);

        TextView tvMenuTitle = (TextView)convertView.findViewById(R.id.tvMenuTitle);
        // The bold style is set before AssetsObject applies the regular font and size, which may
        // replace the typeface set here.
        tvMenuTitle.setTypeface(null, Typeface.BOLD);
        AssetsObject.regular(this.context, tvMenuTitle, Utility.APP_FONT_SIZE);
        tvMenuTitle.setText(menuItemTitle);

        TextView tvNumberOfMenuItems = (TextView)convertView.findViewById(R.id.tvNumberOfMenuItems);
        AssetsObject.regular(this.context, tvNumberOfMenuItems, Utility.APP_FONT_SIZE);

        // For a group with 3 sub-items the badge reads "3" and gets 30-pixel side padding; a group
        // with none gets empty text and its padding is left as it was.
        int numberOfSubItems = getChildrenCount(groupPosition);
        if(numberOfSubItems!=0) {
            tvNumberOfMenuItems.setText(Integer.toString(numberOfSubItems));
            tvNumberOfMenuItems.setPadding(30, 2, 30, 2);
        }else{
            tvNumberOfMenuItems.setText("");
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds(){
        return false;
    }
    @Override
    public boolean isChildSelectable(int groupPosition,int childPosition){
        return true;
    }

    /**
     * Matches the title case-insensitively against the first six titles in order, each with its
     * own icon; a title at position 6 or later gets the settings icon. Because the order of checks
     * decides the result, two titles equal ignoring case both get the icon of the earlier
     * position. A new bitmap is decoded on every call.
     */
    private Bitmap getMenuItemTitleIcon(String menuTitle){
        Bitmap image;
        if(menuTitle.equalsIgnoreCase(mMenuListItemTitle.get(0))){
            image = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_appointments);
        }else if(menuTitle.equalsIgnoreCase(mMenuListItemTitle.get(1))){
            image = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_create_new);
        }else if(menuTitle.equalsIgnoreCase(mMenuListItemTitle.get(2))){
            image = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_prefered_doctors);
        }else if(menuTitle.equalsIgnoreCase(mMenuListItemTitle.get(3))) {
            image = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_search);
        }else if(menuTitle.equalsIgnoreCase(mMenuListItemTitle.get(4))) {
            image = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_news);
        }else if(menuTitle.equalsIgnoreCase(mMenuListItemTitle.get(5))){
            image = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_all_appointments);
        }else {
            image = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_settings);
        }
        return image;
    }
}
