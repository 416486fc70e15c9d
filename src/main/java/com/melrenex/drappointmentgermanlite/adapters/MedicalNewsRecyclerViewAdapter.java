/*
 * Binds a JSONArray of news objects to RecyclerView rows that show a headline, a description, a
 * source and an image slot. The adapter position of a tapped row goes to an OnItemClickListener. A
 * long press vibrates and opens a context menu. The Context is held in a static field, so the
 * constructor overwrites it for every instance, and both the ViewHolder constructor and the static
 * getImageScalledSize read it. Construct the adapter before either of them runs.
 */
package com.melrenex.drappointmentgermanlite.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalNewsRecyclerViewAdapter extends
        RecyclerView.Adapter<MedicalNewsRecyclerViewAdapter.ViewHolder>
{
    static final int MAX_ALLOWED_TASKS = 150;

    /**
     * Must be set through SetOnItemClickListener before any row is tapped, because
     * ViewHolder.onClick calls it directly.
     */
    public OnItemClickListener mItemClickListener;

    private   static Context context = null;
    private LayoutInflater inflater;
    private JSONArray jsonArray = null;
    private  String title = null;
    private JSONArray jsonArrayData = null;
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener)
    {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Each holder listens to its own row view, both for taps and for building the context menu.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnCreateContextMenuListener {
        TextView tvNewsHeadLines = null;
        TextView tvNewsDescription = null;
        TextView tvNewsSource = null;
        ImageView ivNewsImage = null;

        private int mOriginalHeight = 0;
        private boolean mIsViewExpanded = false;

        public ViewHolder(View itemView,int ViewType)
        {
            super(itemView);

            itemView.setClickable(true);
            tvNewsHeadLines = (TextView) itemView.findViewById(R.id.rss_feed_headline);
            tvNewsDescription = (TextView) itemView.findViewById(R.id.rss_feed_description);
            tvNewsSource = (TextView) itemView.findViewById(R.id.rss_feed_publish_info);
            ivNewsImage = (ImageView) itemView.findViewById(R.id.rssFeedNewsImage);
            itemView.setOnClickListener(this);
            itemView.setLongClickable(true);
            itemView.setOnCreateContextMenuListener(this);
            // Fonts are applied once, when the holder is created, not on every bind.
            AssetsObject.regular(context, tvNewsHeadLines,  Utility.APP_FONT_SIZE);
            AssetsObject.regular(context, tvNewsDescription,  Utility.APP_FONT_SIZE);
            AssetsObject.regular(context, tvNewsSource,  Utility.APP_FONT_SIZE);
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View view)
        {
            // getAdapterPosition gives the row's current position in the data, which is passed to
            // the listener with the tapped view.
            mItemClickListener.onItemClick(view, getAdapterPosition());
        }
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {

            // Vibrates for 50 ms as feedback before the menu opens.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		            // Vibrate for 50 milliseconds
		            vibrator.vibrate(50);
            menu.setHeaderTitle("Pls select");
            // Both entries use the row view's id as item id, group 0 and order 0, so they appear
            // in the order they are added.
            menu.add(0, v.getId(), 0, "Delete");
            menu.add(0, v.getId(), 0, "Share news");
        }
    }

    /**
     * Keeps a reference to the given array; a null array is allowed and gives zero rows.
     */
    public MedicalNewsRecyclerViewAdapter(Context context, JSONArray jsonArrayData)
    {
        super();
        this.jsonArrayData = jsonArrayData;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        View view = inflater.inflate(R.layout.medical_news_recyclerview_item, parent, false);
        // viewType is always 0, because getItemViewType returns only that value.
        return new ViewHolder(view, viewType);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // A JSONException, such as a missing "headlines" key read through getString, skips the
        // rest of this bind. The row then keeps whatever it showed before it was recycled.
        try{
            JSONObject jsonObjectData = jsonArrayData.getJSONObject(position);
            // The text is wrapped in an HTML body so that Html.fromHtml renders markup. optString
            // gives "" for a missing description or news source.
            holder.tvNewsHeadLines.setText(Html.fromHtml("<html><body>" + jsonObjectData.getString("headlines") + "</body></html>"));
            holder.tvNewsDescription.setText(Html.fromHtml("<html><body>" + jsonObjectData.optString("description") + "</body></html>"));
            holder.tvNewsSource.setText(jsonObjectData.optString("news_source"));
            // The 180 px defaults are replaced by screen-based values whenever getImageScalledSize
            // returns a bundle.
            int requiredWidth = 180 ;
            int requiredHeight = 180 ;
            // The image is cleared when the key is missing, is "N/A" (any case) or is empty, so a
            // recycled row never shows a bitmap from an earlier item.
            if(jsonObjectData.has("imageUrl")){
                if(!jsonObjectData.getString("imageUrl").equalsIgnoreCase("N/A")){
                        if(jsonObjectData.getString("imageUrl").length() > 0){
                            Bundle imageScaledSize = getImageScalledSize();
                            if (imageScaledSize != null) {
                                requiredWidth = imageScaledSize.getInt("screenWidth");
                                requiredHeight = imageScaledSize.getInt("screenHeight");
                            }
                            if(holder.ivNewsImage != null){
                            }
                        }else{
                            holder.ivNewsImage.setImageBitmap(null);
                        }
                    }else{
                        holder.ivNewsImage.setImageBitmap(null);
                    }
            }else{
                holder.ivNewsImage.setImageBitmap(null);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Get the image scaled size on the basis of the screen size and orientation
     * @return a bundle with "screenWidth" and "screenHeight"
     */
    public static Bundle getImageScalledSize() {
        Bundle screenSizes = null;
        // The mask keeps only the screen size bucket (small, normal, large or xlarge) from
        // screenLayout.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        int screenWidth,screenHeight=0;
        int widthMargin = 0;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Width is the screen width minus a margin of 6 px on small screens or 10 px otherwise. In
        // landscape, height is heightPixels/1.3 for every bucket. For example, a normal portrait
        // screen of 1080x1920 gives width 1070 and height 640.
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                widthMargin = 6;
                screenWidth = metrics.widthPixels - widthMargin;
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenHeight = (int) (metrics.heightPixels / 1.3);
                }else{
                    screenHeight = metrics.heightPixels / 2;
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                widthMargin = 10;
                screenWidth = metrics.widthPixels - widthMargin;
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenHeight = (int) (metrics.heightPixels / 1.3);
                }else{
                    screenHeight = metrics.heightPixels / 3;
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                widthMargin = 10;
                screenWidth = metrics.widthPixels - widthMargin;
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenHeight = (int) (metrics.heightPixels / 1.3);
                }else{
                    screenHeight = metrics.heightPixels / 4;
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            // xlarge and undefined size buckets share the same rule as normal: heightPixels/3 in
            // portrait.
            default:
                widthMargin = 10;
                screenWidth = metrics.widthPixels - widthMargin;
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenHeight = (int) (metrics.heightPixels / 1.3);
                }else{
                    screenHeight = metrics.heightPixels / 3;
                }
                break;

        }
        // The bundle is built on every path, so callers always get both keys.
        screenSizes = new Bundle();
        screenSizes.putInt("screenWidth",screenWidth);
        screenSizes.putInt("screenHeight",screenHeight);
        return screenSizes;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount()
    {
        // A null array counts as empty, giving zero rows.
        return jsonArrayData  != null ? jsonArrayData.length() : 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // All rows use a single view type.
        return 0;
    }

    private boolean isPositionHeader(int position)
    {
        return position == 0;
    }

    /**
     * Any exception while querying connectivity is printed, and the method reports no network.
     */
    protected boolean isNetworkAvailable()
    {
        // true only when there is an active, connected network
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
