/*
 * Shows stored appointments, each a JSONObject in a JSONArray, as RecyclerView cards.
 * onCreateViewHolder inflates the item layout and the ViewHolder constructor finds its views and
 * sets their fonts. onBindViewHolder reads the object at the position, formats date, time and
 * reminder through Utility, fills the views and wires the long-press, options and share handlers.
 * The long-press and options handlers store the row's adapter position in itemPosition, which
 * onCreateContextMenu then uses as the id of every menu entry. Sharing builds an email body from
 * the row's fields, passes it to Utility.ComposeEmail and sends an analytics event.
 */
package com.melrenex.drappointmentgermanlite.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllAppointmentsRecyclerViewAdapter extends RecyclerView.Adapter<AllAppointmentsRecyclerViewAdapter.ViewHolder> {

    /************ Declare Used Variables *********/
    private Context context = null;
    /**
     * Backing data: each element is one appointment object read by key during binding and sharing;
     * getItemCount returns its length, so it must be set before the list is laid out.
     */
    private JSONArray jsonArray = null;
    private String title = null;
    private LayoutInflater inflater = null;
    private String[] mCategoryArray = null;
    private Tracker tracker = null;
    /**
     * Adapter position of the row last long-pressed or whose options button was tapped, -1 until
     * then; one value shared by all rows and given as the item id of every context menu entry.
     */
    private int itemPosition = -1;
    /**
     * Static, so a listener set through SetOnItemClickListener on any adapter instance is seen by
     * all of them.
     */
    static OnItemClickListener mItemClickListener;

    /**
     * Callback contract for item clicks; the adapter only stores the listener given to
     * SetOnItemClickListener.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    /*************  CustomAdapter Constructor *****************/
    public AllAppointmentsRecyclerViewAdapter(Context context, JSONArray jsonArray) {

        /********** Take passed values **********/
        this.context = context;
        this.jsonArray = jsonArray;

        /*********** Layout inflator to call external xml layout () **********/
        inflater = LayoutInflater.from(context);

        // One tracker is made per adapter from the tracking id resource and used by updateGAEvent
        // to send share events.
        GoogleAnalytics analytics = null;
        analytics = GoogleAnalytics.getInstance(this.context);
        tracker = analytics.newTracker(context.getResources().getString(R.string.ga_trackingId));

    }


    // Create new views (invoked by the layout manager)
    @Override
    public AllAppointmentsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // create a new view
        View v = inflater.inflate(R.layout.all_appointments_recyclerview_item, parent, false);
        // viewType is always 0 here, because getItemViewType returns a single type.
        return new ViewHolder(v,viewType);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData

        /************  Set Model values in Holder elements **********/
        int iJSONArrayLength = jsonArray.length();

        // A missing key throws JSONException, which stops binding this row and only prints the
        // stack trace, so a recycled holder can keep text from an earlier row.
        try {

            // Skips binding entirely for an empty array, although getItemCount then reports zero
            // rows anyway.
            if(iJSONArrayLength>0){

                JSONObject itemJSONObject = jsonArray.getJSONObject(position);

                /************  Set Model values in Holder elements **********/

                String strAppointmentDate = itemJSONObject.getString("date_of_appointment");
                String strAppointmentTime = itemJSONObject.getString("time_of_appointment");
                // The reminder is stored as a seconds value; Utility.getDateAndTime formats it and
                // the "reminder at" label plus a space is put in front.
                String strReminder = itemJSONObject.getString("time_of_reminder_in_seconds");
                Bundle dateBundle = Utility.getDateMonthYear(strAppointmentDate);
                Bundle timeBundle = Utility.getTime(strAppointmentTime);
                strReminder = Utility.getDateAndTime(strReminder);
                strReminder = context.getResources().getString(R.string.general_reminder_at).concat(" ") + strReminder;

                holder.mAppointmentDetails.setText(itemJSONObject.getString("appointment_details"));
                holder.mDoctorOrEstablishName.setText(itemJSONObject.getString("doctors_name"));
                holder.mDoctorOrEstablishAddress.setText(itemJSONObject.getString("hospital_address"));
                holder.mCategory.setText(itemJSONObject.getString("doctors_or_establishment_category"));

                // A stored "N/A" in any case, or a blank value, is shown as "N/A";
                // onCreateContextMenu reads this displayed text to decide whether to offer SMS.
                if(itemJSONObject.getString("doctors_phone").equalsIgnoreCase("N/A") || itemJSONObject.getString("doctors_phone").trim().length()==0){
                    holder.mPhoneNumber.setText("N/A");
                }else{
                    holder.mPhoneNumber.setText(itemJSONObject.getString("doctors_phone"));
                }

                // Same rule as the phone; the context menu passes the displayed text to
                // Utility.isValidEmail, so "N/A" decides whether an email entry appears.
                if(itemJSONObject.getString("doctors_email").equalsIgnoreCase("N/A") || itemJSONObject.getString("doctors_email").trim().length()==0){
                    holder.mEmail.setText("N/A");
                }else{
                    holder.mEmail.setText(itemJSONObject.getString("doctors_email"));
                }

                holder.mDate.setText(dateBundle.getString("date"));
                // The month from the date bundle is shown in upper case.
                holder.mMonth.setText(dateBundle.getString("month").toUpperCase());
                holder.mYear.setText(dateBundle.getString("year"));
                holder.mSingleLineTime.setText(timeBundle.getString("singleLineTime"));
                holder.mReminderDateAndTime.setText(strReminder);


                // The voice reminder flag is optional: when it is absent the row shows disabled,
                // when present it is parsed as an integer and only 1 shows enabled, so "0" or "2"
                // both show disabled. A non-numeric flag throws NumberFormatException, which the
                // JSONException handler does not catch.
                if(itemJSONObject.optString("voice_reminder_flag", null) != null){


                    if(Integer.parseInt(itemJSONObject.optString("voice_reminder_flag", null))==1){
                        holder.mVoiceReminder.setText(context.getResources().getString(R.string.general_enabled));

                    }else{
                        holder.mVoiceReminder.setText(context.getResources().getString(R.string.general_disabled));
                    }

                }else{

                    holder.mVoiceReminder.setText(context.getResources().getString(R.string.general_disabled));
                }







                // Returning false lets the view carry on with its default long-click handling,
                // which opens the context menu registered by the ViewHolder, so itemPosition is
                // already set when onCreateContextMenu reads it.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemPosition = holder.getAdapterPosition();
                        return false;
                    }
                });

                // The options button greys its icon, records this row's position and only then
                // requests the context menu, so the menu entries carry this row's position as
                // their id.
                holder.mIbOptionEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        holder.mIbOptionEdit.setImageResource(R.drawable.ic_options_grey_icon);
                        itemPosition = holder.getAdapterPosition();
                        v.showContextMenu();

                    }
                });


                holder.mImageButtonShareDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The position is read at click time, not taken from the bound position,
                        // so the shared data matches the row even if items moved after binding.
                        int iPositionToShare = holder.getAdapterPosition();

                        try {

                            JSONObject jo = jsonArray.getJSONObject(iPositionToShare);

                            String strDetails = "";
                            // Asterisks are stripped from the doctor-name and appointment-details
                            // labels; each field becomes "label : value" followed by a blank line.
                            String strDoctorsName = context.getResources().getString(R.string.doctor_name).replace("*","") + " : " + jo.getString("doctors_name") + "\n\n";
                            String strAppointmentDetails = context.getResources().getString(R.string.general_appointment_details).replace("*","") + " : " + jo.getString("appointment_details") + "\n\n";
                            String strAddress = context.getResources().getString(R.string.general_address) + " : " + jo.getString("hospital_address") + "\n\n";
                            String strDateOfAppt = context.getResources().getString(R.string.general_date_of_appointment) + " : " + jo.getString("date_of_appointment") + "\n\n";
                            String strTimeOfAppt = context.getResources().getString(R.string.general_time_of_appointment) + " : " + jo.getString("time_of_appointment") + "\n\n\n";
                            String strSignature = context.getResources().getString(R.string.calendar_notification_signature)+"\n\n";
                            String strGoogleLink = "";

                            try{

                                // The link is the download text, then the store link text, then
                                // the package name; if the package lookup fails the link stays
                                // empty and the email is composed without it.
                                strGoogleLink = context.getResources().getString(R.string.general_download_link)  + context.getResources().getString(R.string.google_play_link) + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;

                            } catch (PackageManager.NameNotFoundException e) {

                                e.printStackTrace();
                            }

                            // The nested concat calls give the order name, details, address, date,
                            // time, signature, link.
                            strDetails = strDoctorsName.concat(strAppointmentDetails.concat(strAddress.concat(strDateOfAppt.concat(strTimeOfAppt.concat(strSignature.concat(strGoogleLink))))));


                            Bundle emailBundle = new Bundle();
                            // No recipient is filled in; the body and the app name as subject come
                            // from this row.
                            emailBundle.putString("email_to_send","");
                            emailBundle.putString("email_subject", context.getResources().getString(R.string.app_name));
                            emailBundle.putString("email_body", strDetails);

                            Utility.ComposeEmail(context, emailBundle);

                            // The event is sent after the compose call, with an action built from
                            // the application language string and the share label.
                            updateGAEvent("DA Lite : " + context.getResources().getString(R.string.application_language) + " : " + context.getResources().getString(R.string.internal_analytics_share_appointments));

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }



                    }
                });


            }


        } catch (JSONException e) {

            e.printStackTrace();

        }

    }

    // return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {

        // One row per array element.
        return jsonArray.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type of 0 is reported.
        return 0;
    }


    /**
     * Inner, not static, so it can use the adapter's context and write the adapter's
     * mCategoryArray.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

        private boolean mIsViewExpanded = false;
        private int mDispayViewOriginalHeight = 0;

        private LinearLayout mLinearLayoutListViewTitle = null;

        private ImageView mCategoryIcon;
        private TextView mAppointmentDetails;
        private TextView mDoctorOrEstablishName;
        private TextView mDoctorOrEstablishAddress;
        private TextView mCategory;
        private TextView mPhoneNumber;
        private TextView mEmail;

        private TextView mDate;
        private TextView mMonth;
        private TextView mYear;
        private TextView mVoiceReminder;
        private TextView mSingleLineTime;
        private TextView mReminderDateAndTime;
        private ImageButton mIbOptionEdit;
        private ImageButton mImageButtonShareDetails;

        public ViewHolder(View itemLayoutView, int ViewType) {

            // Pass the view to View Holder

            super(itemLayoutView);

            itemLayoutView.setClickable(true);

            // Loaded on the adapter each time a holder is created, so the array reflects the
            // current resources.
            mCategoryArray = context.getResources().getStringArray(R.array.navigation_drawer_menu_search_items);

            mLinearLayoutListViewTitle = (LinearLayout)itemLayoutView.findViewById(R.id.list_item_title);
            mCategoryIcon = (ImageView)itemLayoutView.findViewById(R.id.ivCategoryIcon);
            mAppointmentDetails = (TextView)itemLayoutView.findViewById(R.id.tvAppointmentDetails);
            mDoctorOrEstablishName = (TextView)itemLayoutView.findViewById(R.id.tvDoctorOrHospitalName);
            mDoctorOrEstablishAddress = (TextView)itemLayoutView.findViewById(R.id.tvAddress);
            mCategory = (TextView)itemLayoutView.findViewById(R.id.tvCategory);
            mPhoneNumber = (TextView)itemLayoutView.findViewById(R.id.tvPhoneNumber);
            mEmail = (TextView)itemLayoutView.findViewById(R.id.tvEmail);


            mDate = (TextView)itemLayoutView.findViewById(R.id.tvDate);
            mMonth = (TextView)itemLayoutView.findViewById(R.id.tvMonth);
            mYear = (TextView)itemLayoutView.findViewById(R.id.tvYear);
            mVoiceReminder = (TextView)itemLayoutView.findViewById(R.id.tvVoiceReminder);
            mSingleLineTime = (TextView)itemLayoutView.findViewById(R.id.tvAppointmentSingleLineTime);
            mReminderDateAndTime = (TextView)itemLayoutView.findViewById(R.id.tvReminderDateAndTime);

            mIbOptionEdit = (ImageButton)itemLayoutView.findViewById(R.id.ibOptionEdit);
            mImageButtonShareDetails = (ImageButton)itemLayoutView.findViewById(R.id.imageButtonShareDetails);

            // Plain clicks on the row go to this holder's onClick.
            itemLayoutView.setOnClickListener(this);

            itemLayoutView.setLongClickable(true);
            // Long-click plus this listener makes a long press on the row build the menu in
            // onCreateContextMenu.
            itemLayoutView.setOnCreateContextMenuListener(this);

            // Font sizes are relative to Utility.APP_FONT_SIZE: the details headline, date, month,
            // time and reminder are two larger, the rest use the base size.
            int fontSize = Utility.APP_FONT_SIZE;
            AssetsObject.medium(context, mAppointmentDetails, fontSize + 2);
            AssetsObject.light(context, mDoctorOrEstablishName, fontSize);
            AssetsObject.light(context, mDoctorOrEstablishAddress, fontSize);
            AssetsObject.light(context, mCategory, fontSize);
            AssetsObject.light(context, mPhoneNumber, fontSize);
            AssetsObject.light(context, mEmail, fontSize);

            AssetsObject.bold(context, mDate, fontSize+2);
            AssetsObject.bold(context, mMonth, fontSize+2);
            AssetsObject.regular(context, mYear, fontSize);
            AssetsObject.light(context, mVoiceReminder, fontSize);
            AssetsObject.bold(context, mSingleLineTime, fontSize + 2);
            AssetsObject.boldItalic(context, mReminderDateAndTime, fontSize + 2);


        }


        /************  CALLED WHEN ITEM IN LISTVIEW IS CLICKED ************/
        @SuppressLint("NewApi")
        @Override
        public void onClick(View view) {

        }

        /**
         * Builds the row menu from what the row currently displays, so it depends on the "N/A"
         * text set during binding. Create, modify and delete are always added; SMS and email only
         * when the shown phone and email qualify. Every entry has group 0, id itemPosition and
         * order 0, so entries can be told apart only by their title.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            Vibrator vibrator = (Vibrator)context.getSystemService(context.VIBRATOR_SERVICE);
            // A 50 ms vibration marks that the menu is opening.
            vibrator.vibrate(50);

            TextView tvPhoneNumber = (TextView)v.findViewById(R.id.tvPhoneNumber);
            String strPhoneNumber = tvPhoneNumber.getText().toString();
            TextView tvEmail = (TextView)v.findViewById(R.id.tvEmail);
            String strEmail = tvEmail.getText().toString();

            menu.setHeaderTitle(context.getResources().getString(R.string.menu_your_options));
            menu.setHeaderIcon(R.drawable.ic_launcher);

            menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_create_new));
            menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_modify));

            // Requires more than one character and not the "N/A" shown for no phone, so a blank
            // field gives no SMS entry.
            if(strPhoneNumber.length()>1 && !strPhoneNumber.equalsIgnoreCase("N/A")) {
                menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_send_sms));
            }
            // The email entry appears only when Utility.isValidEmail accepts the displayed email
            // text.
            if (Utility.isValidEmail(strEmail)){
                menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_send_email));
            }
            menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_delete));


        }

    }

    /**
     * Writes the static field, so the listener is shared by all adapter instances, not just this
     * one.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {

        this.mItemClickListener = mItemClickListener;

    }

    /**
     * Sends an event to the tracker with the application's label as category and the given action;
     * nothing is sent when the tracker is null.
     */
    private void updateGAEvent(String strAction) {

        if (this.tracker != null) {

            PackageManager pm = context.getPackageManager();

            // The label comes from the application info through PackageManager, so the category
            // follows the app name shown on the device.
            String strCategory = context.getApplicationInfo().loadLabel(pm).toString();
            this.tracker.send(new HitBuilders.EventBuilder().setCategory(strCategory).setAction(strAction).build());
        }
    }

}
