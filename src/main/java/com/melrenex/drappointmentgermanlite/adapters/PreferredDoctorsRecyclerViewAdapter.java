/*
 * Turns a JSON array of doctor and establishment records into RecyclerView rows, each made from
 * one inflated layout whose views the ViewHolder finds and styles once. onBindViewHolder fills a
 * row from the JSONObject at its position, shows a section title only for the preferred or
 * suggested marker, and hides optional fields that are absent or hold the literal "N/A". A long
 * press and the options button both store the row's current adapter position and a preferred flag
 * in adapter fields, and onCreateContextMenu reads those fields later, so they must be set before
 * the menu is built. The share button composes an email in paid builds and logs an analytics
 * event.
 */
package com.melrenex.drappointmentgermanlite.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferredDoctorsRecyclerViewAdapter extends RecyclerView.Adapter<PreferredDoctorsRecyclerViewAdapter.ViewHolder> {
    /**
     * The context this adapter was constructed with; the ViewHolder and the click handlers read it.
     */
    private Context context = null;


    /**
     * Row source: element i is the JSONObject bound at adapter position i, and getItemCount
     * returns its length.
     */
    private JSONArray jsonArray = null;
    private String title = null;
    private LayoutInflater inflater = null;
    private String[] mCategoryArray = null;

    /**
     * Adapter position of the row whose menu was last requested; -1 until a long press or an
     * options tap. It becomes the item id of every context menu entry.
     */
    private int itemPosition = -1;
    /**
     * True when the last selected row's "type" equals the preferred title. One value serves all
     * rows, so the most recently touched row decides whether the menu offers delete.
     */
    private boolean PREFERRED_FLAG = true;
    /**
     * Built once in the constructor; updateGAEvent sends nothing while it is null.
     */
    private Tracker tracker = null;


    // This is the constructor
    public PreferredDoctorsRecyclerViewAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;

        // Cached so that onCreateViewHolder does not look up an inflater for every new row.
        inflater = LayoutInflater.from(context);
        GoogleAnalytics mAnalytics = GoogleAnalytics.getInstance(context);
        // The tracking id comes from a string resource, so builds can differ without code changes.
        tracker = mAnalytics.newTracker(context.getResources().getString(R.string.ga_trackingId));

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // creates a new view for the RecyclerView when necessary

        View view = inflater.inflate(R.layout.preferred_doctos_recyclerview_item, parent, false);
        // viewType is always 0 because getItemViewType returns a constant, and the ViewHolder
        // ignores it.
        return new ViewHolder(view, viewType);

    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // binds the data to the view and is called for each cell

        int length = jsonArray.length();
        // A JSONException, such as getString on a missing key, stops binding at that step; views
        // not yet set keep what an earlier binding of this recycled holder left in them.
        try {
            if (length > 0) {
                JSONObject itemJSONObject = jsonArray.getJSONObject(position);
                // Only rows carrying "item_title" can open a section, and only when it matches the
                // preferred or suggested title, case-insensitively. Every other case sets GONE,
                // because a recycled holder may still show a title.
                if (itemJSONObject.has("item_title")) {
                    if (itemJSONObject.get("item_title").toString().equalsIgnoreCase(context.getResources().getString(R.string.preferred_list_item_title))) {
                        holder.mLLListviewTitle.setVisibility(View.VISIBLE);
                        holder.mListViewTitle.setText(context.getResources().getString(R.string.preferred_list_item_title));

                    } else if (itemJSONObject.get("item_title").toString().equalsIgnoreCase(context.getResources().getString(R.string.suggested_list_item_title))) {
                        holder.mLLListviewTitle.setVisibility(View.VISIBLE);
                        holder.mListViewTitle.setText(context.getResources().getString(R.string.suggested_list_item_title));

                    } else {
                        holder.mLLListviewTitle.setVisibility(View.GONE);

                    }
                } else {
                    holder.mLLListviewTitle.setVisibility(View.GONE);
                }
                // Name and address are required: getString throws if either key is missing, and
                // the outer catch ends binding.
                holder.mDoctorOrEstablishName.setText(itemJSONObject.getString("doctors_name"));
                holder.mDoctorOrEstablishAddress.setText(itemJSONObject.getString("hospital_address"));

                // A phone that is missing or only whitespace shows the general not-available text.
                // For example, "  " trims to length 0, so it falls to the else branch.
                if (itemJSONObject.has("doctors_phone") && itemJSONObject.getString("doctors_phone").trim().length() != 0) {
                    holder.mPhoneNumber.setText(itemJSONObject.getString("doctors_phone"));

                } else {
                    holder.mPhoneNumber.setText(context.getResources().getString(R.string.general_na));
                }
                if (itemJSONObject.has("doctors_email") && itemJSONObject.getString("doctors_email").trim().length() != 0) {
                    holder.mEmail.setText(itemJSONObject.getString("doctors_email"));

                } else {
                    holder.mEmail.setText(context.getResources().getString(R.string.general_na));
                }


                if (itemJSONObject.has("doctors_or_establishment_category")) {
                    // The literal "N/A" marks an absent category. A shown category sets the view
                    // back to VISIBLE, as a recycled row may have hidden it.
                    if (itemJSONObject.getString("doctors_or_establishment_category").equalsIgnoreCase("N/A")) {
                        holder.mCategory.setVisibility(View.GONE);

                    } else {
                        // A physiotherapist category is shown with the shorter physio label, but
                        // the icon lookup still gets the full category string.
                        if (itemJSONObject.getString("doctors_or_establishment_category").equalsIgnoreCase(context.getResources().getString(R.string.category_physiotherapist))) {
                            holder.mCategory.setText(context.getResources().getString(R.string.category_physio));
                        } else {
                            holder.mCategory.setText(itemJSONObject.getString("doctors_or_establishment_category"));
                        }
                        holder.mCategoryIcon.setImageResource(Utility.getDrawableCategoryIcon(context, itemJSONObject.getString("doctors_or_establishment_category")));
                        holder.mCategory.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.mCategory.setVisibility(View.GONE);
                }

                // Rating follows the same convention as category: absent or "N/A" hides the view,
                // and any other value sets VISIBLE again for recycled rows.
                if (itemJSONObject.has("rating")) {
                    if (itemJSONObject.getString("rating").equalsIgnoreCase("N/A")) {
                        holder.mRating.setVisibility(View.GONE);
                    } else {
                        holder.mRating.setText(itemJSONObject.getString("rating"));
                        holder.mRating.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.mRating.setVisibility(View.GONE);

                }
                if (itemJSONObject.has("distance")) {

                    if (itemJSONObject.getString("distance").equalsIgnoreCase("N/A")) {
                        holder.mDistance.setVisibility(View.GONE);
                    } else {
                        // For example, a distance of "2.5" shows as "~2.5 " followed by the unit
                        // string.
                        holder.mDistance.setText("~" + itemJSONObject.getString("distance") + " " + context.getResources().getString(R.string.distance_unit));
                        holder.mDistance.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.mDistance.setVisibility(View.GONE);

                }


                // The listener is replaced on each bind and reads getAdapterPosition when pressed,
                // so it follows the row even after items move. It returns false, so the press is
                // not consumed and the view goes on to its context menu, which reads the flag set
                // here. If "type" is missing, the catch leaves the flag at its previous value.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemPosition = holder.getAdapterPosition();
                        try {
                            if (jsonArray.getJSONObject(itemPosition).get("type").toString().equalsIgnoreCase(context.getResources().getString(R.string.preferred_list_item_title))) {
                                PREFERRED_FLAG = true;
                            } else {
                                PREFERRED_FLAG = false;
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });

                holder.mIbOptionEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button icon turns grey once it has been tapped.
                        holder.mIbOptionEdit.setImageResource(R.drawable.ic_options_grey_icon);
                        itemPosition = holder.getAdapterPosition();
                        // Opens the same context menu as a long press, with PREFERRED_FLAG set for
                        // this row as the long press sets it.
                        PREFERRED_FLAG = jsonArray.optJSONObject(itemPosition).optString("type").equalsIgnoreCase(context.getResources().getString(R.string.preferred_list_item_title));
                        v.showContextMenu();

                    }
                });

                holder.mImageButtonShareDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, not at bind time, so the email uses
                        // the row's current data.
                        int position = holder.getAdapterPosition();
                        // COMPOSE EMAIL
                        if (Utility.isPaidApplication(context)) {
                            try {
                                JSONObject itemJSONObject = jsonArray.getJSONObject(position);

                                // The "*" is removed from the doctor-name label, and each part
                                // ends with a blank line.
                                String strName = context.getResources().getString(R.string.doctor_name).replace("*", "") + " : " + itemJSONObject.getString("doctors_name") + "\n\n";
                                String strAddress = context.getResources().getString(R.string.general_address) + " : " + itemJSONObject.getString("hospital_address") + "\n\n";
                                String strSignature = context.getResources().getString(R.string.calendar_notification_signature) + "\n\n";
                                String strDownloadLink = "";
                                try {
                                    // The link is a label, then the store link, then this app's
                                    // own package name. If the package lookup fails, the link
                                    // stays empty and the body ends after the signature.
                                    strDownloadLink = context.getResources().getString(R.string.general_download_link) + context.getResources().getString(R.string.google_play_link) + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // The nested concat keeps the order: name, address, signature,
                                // link.
                                String strMessageBody = strName.concat(strAddress.concat(strSignature.concat(strDownloadLink)));
                                Bundle extras = new Bundle();
                                // The recipient is left empty, and the subject is the app name.
                                extras.putString("email_to_send", "");
                                extras.putString("email_subject", context.getResources().getString(R.string.app_name));
                                extras.putString("email_body", strMessageBody);
                                Utility.ComposeEmail(context, extras);
                                // The action string reads "DA Lite : <language> : <share label>".
                                updateGAEvent("DA Lite" + " : " + context.getResources().getString(R.string.application_language) + " : " + context.getResources().getString(R.string.internal_analytics_share_preferred_doctors));


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Utility.FeaturesNotPossible(context);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits a "Month D, YYYY" string. The month is the text before the first space, the date lies
     * between that space and the first comma, and the year follows the comma, each trimmed. A
     * string with no space or no comma makes substring throw.
     */
    private Bundle getDateMonthYear(String strDateMonthTime) {
        Bundle extras = new Bundle();
        String month = strDateMonthTime.substring(0, strDateMonthTime.indexOf(" ")).trim();
        String date = strDateMonthTime.substring(strDateMonthTime.indexOf(" "), strDateMonthTime.indexOf(",")).trim();
        String year = strDateMonthTime.substring(strDateMonthTime.indexOf(",") + 1, strDateMonthTime.length()).trim();
        extras.putString("date", date);
        extras.putString("month", month);
        extras.putString("year", year);
        return extras;
    }

    /**
     * For "10:30:00 AM", time is everything before the last colon, "10:30". AmOrPm is everything
     * from the first space, trimmed, "AM". singleLineTime joins them as "10:30 AM".
     */
    private Bundle getTime(String strTime) {
        Bundle extras = new Bundle();
        String time = strTime.substring(0, strTime.lastIndexOf(":")).trim();
        String AmOrPm = strTime.substring(strTime.indexOf(" "), strTime.length()).trim();
        String singleLineTime = time + " " + AmOrPm;
        extras.putString("time", time);
        extras.putString("AmOrPm", AmOrPm);
        extras.putString("singleLineTime", singleLineTime);
        return extras;
    }

    private String getDateAndTime(String strTimeInSeconds) {
        // The input is in seconds, so it is multiplied by 1000 for the millisecond Date
        // constructor. A non-numeric string makes parseLong throw NumberFormatException.
        Date date = new Date(Long.parseLong(strTimeInSeconds) * 1000);
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(Utility.REMINDER_DISPLAY_DATE_FORMAT);
        return simpleDateFormatter.format(date);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the array, so changes to the array need a matching notify
        // call before the RecyclerView sees them.
        return jsonArray.length();
    }

    // All items share a single view type.
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    // Check if this is the position we want as a header.
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Static, so one listener is shared by every adapter instance, and each call to the setter
     * replaces it.
     */
    static OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {

        this.mItemClickListener = mItemClickListener;

    }


    /**
     * A non-static inner class, so its menu code reads the adapter's context, itemPosition and
     * PREFERRED_FLAG directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

        private LinearLayout linearLayoutPhoneNumber = null;
        private LinearLayout linearLayoutEmailId = null;
        private int mDispayViewOriginalHeight = 0;
        private boolean mIsViewExpanded = false;
        LinearLayout mLLListviewTitle;
        private TextView mListViewTitle;
        private ImageView mCategoryIcon;
        private TextView mDoctorOrEstablishName;
        private TextView mDoctorOrEstablishAddress;
        private TextView mPhoneNumber;
        private TextView mEmail;
        private TextView mDistance;
        private TextView mRating;
        private TextView mCategory;
        private ImageView mIvPhoneIcon;
        private ImageView mIvEmailIcon;
        private ImageButton mIbOptionEdit;
        private ImageButton mImageButtonShareDetails;

        public ViewHolder(View v, int ViewType) {
            super(v);
            v.setClickable(true);
            // Each new holder reloads this string array into the adapter-level field.
            mCategoryArray = context.getResources().getStringArray(R.array.navigation_drawer_menu_search_items);

            mLLListviewTitle = (LinearLayout) v.findViewById(R.id.list_item_title);
            mListViewTitle = (TextView) v.findViewById(R.id.tvListViewTitle);
            mCategoryIcon = (ImageView) v.findViewById(R.id.ivCategoryIcon);
            mDoctorOrEstablishName = (TextView) v.findViewById(R.id.tvName);
            mDoctorOrEstablishAddress = (TextView) v.findViewById(R.id.tvAddress);
            mPhoneNumber = (TextView) v.findViewById(R.id.tvPhoneNumber);
            mEmail = (TextView) v.findViewById(R.id.tvEmail);


            mDistance = (TextView) v.findViewById(R.id.tvDistance);
            mRating = (TextView) v.findViewById(R.id.tvRating);
            mCategory = (TextView) v.findViewById(R.id.tvCategory);
            mIvPhoneIcon = (ImageView) v.findViewById(R.id.ivPhoneIcon);
            mIvEmailIcon = (ImageView) v.findViewById(R.id.ivEmailIcon);
            mIbOptionEdit = (ImageButton) v.findViewById(R.id.ibOptionEdit);
            mImageButtonShareDetails = (ImageButton) v.findViewById(R.id.imageButtonShareDetails);


            linearLayoutPhoneNumber = (LinearLayout) v.findViewById(R.id.sub_list_item_phone);
            linearLayoutEmailId = (LinearLayout) v.findViewById(R.id.sub_list_item_emailId);


            float fontSize = Utility.APP_FONT_SIZE;

            // The section title is drawn 4 units larger than the base app font size. The other
            // fields use the base size with medium, light or bold faces.
            AssetsObject.medium(context, mListViewTitle, fontSize + 4);
            AssetsObject.medium(context, mDoctorOrEstablishName, fontSize);
            AssetsObject.light(context, mDoctorOrEstablishAddress, fontSize);
            AssetsObject.light(context, mPhoneNumber, fontSize);
            AssetsObject.light(context, mEmail, fontSize);
            AssetsObject.light(context, mDistance, fontSize);
            AssetsObject.light(context, mRating, fontSize);
            AssetsObject.bold(context, mCategory, fontSize);


            v.setOnClickListener(this);
            // Making the row long-clickable and attaching this class as its menu listener lets a
            // long press open the context menu built below.
            v.setLongClickable(true);
            v.setOnCreateContextMenuListener(this);


        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {

        }

        /**
         * The phone vibrates for 50 ms, which needs the VIBRATE permission. "Create new" is always
         * added. "Delete" is added only for preferred rows, using the flag and position that the
         * long press or options tap stored beforehand.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            Vibrator vibration_alert = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            vibration_alert.vibrate(50);
            menu.setHeaderTitle(context.getResources().getString(R.string.menu_your_options));
            menu.setHeaderIcon(R.drawable.ic_launcher);
            // Both entries use group 0 and order 0, with the stored row position as the item id,
            // so the selection handler can find the row from the item.
            menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_create_new));
            if (PREFERRED_FLAG) {
                menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_delete));
            }


        }


    }


    private void updateGAEvent(String strAction) {
        if (tracker != null) {
            // The event category is the app's visible label, resolved through the package manager.
            String strCategory = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            tracker.send(new HitBuilders.EventBuilder().setCategory(strCategory).setAction(strAction).build());
        }
    }
}
