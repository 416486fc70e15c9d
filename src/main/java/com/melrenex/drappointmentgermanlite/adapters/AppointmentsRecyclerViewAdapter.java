/*
 * Binds a JSON array of appointment records to a RecyclerView of expandable cards and handles each
 * row's context menu and share action. onCreateViewHolder inflates one card layout per row, and
 * the ViewHolder constructor looks up its views and applies fonts. onBindViewHolder copies one
 * record into those views and attaches the long-press, options and share listeners. The long-press
 * and options handlers store the row in itemPosition before the context menu is built, and
 * onCreateContextMenu puts that value on every entry it adds. The share handler reads the record
 * again from jsonArray, composes an email body and sends an analytics event through updateGAEvent.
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

public class AppointmentsRecyclerViewAdapter extends RecyclerView.Adapter<AppointmentsRecyclerViewAdapter.ViewHolder> {
    /**
     * The context this adapter was constructed with; ViewHolder reads it through its own adapter.
     */
    private Context context = null;
    /**
     * Records are read by adapter position; each element must be a JSON object with the
     * appointment keys read in onBindViewHolder, or binding stops at the first missing key.
     */
    private JSONArray jsonArray = null;
    private String title = null;
    private LayoutInflater inflater = null;
    /**
     * Filled from a string-array resource each time a ViewHolder is constructed, so it holds the
     * same array after the first row is created.
     */
    private String[] mCategoryArray = null;
    static OnItemClickListener mItemClickListener;
    /**
     * Created in the constructor from the tracking-id string resource; updateGAEvent sends nothing
     * while it is null.
     */
    private Tracker tracker = null;
    /**
     * One value shared by all rows: it holds -1 until a row is long-pressed or its options button
     * is tapped, then that row's adapter position, which becomes the item id of every context-menu
     * entry.
     */
    private int itemPosition = -1;

    /**
     * Inner, non-static class, so it reads the adapter's context and writes the adapter's
     * mCategoryArray directly; the adapter must be constructed with a context before any holder is
     * created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        private int mDispayViewOriginalHeight = 0;
        private boolean mIsViewExpanded = false;
        private LinearLayout mLinearLayoutListViewTitle = null;
        private TextView mListViewTitle, mAppointmentDetails, mDoctorOrEstablishName, mDoctorOrEstablishAddress, mCategory, mPhoneNumber, mEmail, mDate, mMonth, mYear, mSingleLineTime, mReminderDateAndTime, mVoiceReminder;
        private ImageButton mIbOptionEdit, mImageButtonShareDetails;

        public ViewHolder(View itemView, int ViewType) {
            super(itemView);
            itemView.setClickable(true);

            mCategoryArray = context.getResources().getStringArray(R.array.navigation_drawer_menu_search_items);
            mLinearLayoutListViewTitle = (LinearLayout) itemView.findViewById(R.id.list_item_title);
            mListViewTitle = (TextView) itemView.findViewById(R.id.tvListViewTitle);
            mAppointmentDetails = (TextView) itemView.findViewById(R.id.tvAppointmentDetails);
            mDoctorOrEstablishName = (TextView) itemView.findViewById(R.id.tvDoctorOrHospitalName);
            mDoctorOrEstablishAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            mCategory = (TextView) itemView.findViewById(R.id.tvCategory);
            mPhoneNumber = (TextView) itemView.findViewById(R.id.tvPhoneNumber);
            mEmail = (TextView) itemView.findViewById(R.id.tvEmail);
            mDate = (TextView) itemView.findViewById(R.id.tvDate);
            mMonth = (TextView) itemView.findViewById(R.id.tvMonth);
            mYear = (TextView) itemView.findViewById(R.id.tvYear);
            mSingleLineTime = (TextView) itemView.findViewById(R.id.tvAppointmentSingleLineTime);
            mReminderDateAndTime = (TextView) itemView.findViewById(R.id.tvReminderDateAndTime);
            mVoiceReminder = (TextView) itemView.findViewById(R.id.tvVoiceReminder);
            mIbOptionEdit = (ImageButton) itemView.findViewById(R.id.ibOptionEdit);
            mImageButtonShareDetails = (ImageButton) itemView.findViewById(R.id.imageButtonShareDetails);
            // The row is both clickable and long-clickable, and the long press leads to
            // onCreateContextMenu through the listener registered below.
            itemView.setOnClickListener(this);

            itemView.setLongClickable(true);
            itemView.setOnCreateContextMenuListener(this);

            // Sizes are offsets from one base: with a base of 14 the title is 18, the details,
            // date, month, time and reminder are 16, and the other texts are 14.
            float fontSize = Utility.APP_FONT_SIZE;
            AssetsObject.bold(context, mListViewTitle, fontSize + 4);

            AssetsObject.medium(context, mAppointmentDetails, fontSize + 2);
            AssetsObject.light(context, mDoctorOrEstablishName, fontSize);
            AssetsObject.light(context, mDoctorOrEstablishAddress, fontSize);
            AssetsObject.light(context, mCategory, fontSize);
            AssetsObject.light(context, mPhoneNumber, fontSize);
            AssetsObject.light(context, mEmail, fontSize);
            AssetsObject.bold(context, mDate, fontSize + 2);
            AssetsObject.bold(context, mMonth, fontSize + 2);
            AssetsObject.regular(context, mYear, fontSize);
            AssetsObject.light(context, mVoiceReminder, fontSize);
            AssetsObject.bold(context, mSingleLineTime, fontSize + 2);
            AssetsObject.boldItalic(context, mReminderDateAndTime, fontSize + 2);
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View view) {
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Gives a 50 ms vibration whenever the menu opens.
            Vibrator vibrator= (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            // Phone and email are read back from the row's bound TextViews rather than from the
            // JSON, so they reflect the "N/A" substitution done in onBindViewHolder.
            TextView tvDoctorPhoneNumber = (TextView) v.findViewById(R.id.tvPhoneNumber);
            String doctorPhoneNumber = tvDoctorPhoneNumber.getText().toString();

            TextView tvDoctorEmailId = (TextView) v.findViewById(R.id.tvEmail);
            String doctorEmailId = tvDoctorEmailId.getText().toString();

            menu.setHeaderTitle(context.getResources().getString(R.string.menu_your_options));
            menu.setHeaderIcon(R.drawable.ic_launcher);
            // Every entry uses itemPosition as its item id, so the id tells which row was chosen
            // and the option is told apart only by its title.
            menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_create_new));
            menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_modify));

            // A text of zero or one character, or the "N/A" shown for no phone, hides the SMS entry.
            if (doctorPhoneNumber.length() > 1 && !doctorPhoneNumber.equalsIgnoreCase("N/A")) {
                menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_send_sms));
            }

            // An email shown as "N/A" for a blank or missing address is passed to the same check.
            if (Utility.isValidEmail(doctorEmailId)) {
                menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_send_email));
            }
            // Create, modify and delete are always offered; only SMS and email depend on the row's
            // data.
            menu.add(0, itemPosition, 0, context.getResources().getString(R.string.menu_delete));
        }

    }// end of ViewHolder class

    public AppointmentsRecyclerViewAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        // The inflater is built once here and reused by onCreateViewHolder for every row.
        this.inflater = LayoutInflater.from(context);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this.context);
        tracker = analytics.newTracker(context.getResources().getString(R.string.ga_trackingId));
    }

    @Override
    public AppointmentsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the layout's own parameters while leaving
        // attachment to the RecyclerView.
        View view = inflater.inflate(R.layout.appointments_recyclerview_item, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // getItemCount returns this same length, so a position passed here is within range
        // whenever the array has not changed since the last notification.
        final int arrayLength = jsonArray.length();
        final Bundle paramsDateMonthYear;
        // A JSONException from any missing key stops binding at that point, leaving the remaining
        // views with whatever a recycled holder last showed.
        try {
            if (arrayLength > 0) {
                JSONObject itemJSONObject = jsonArray.getJSONObject(position);

                paramsDateMonthYear = Utility.getDateMonthYear(itemJSONObject.getString("date_of_appointment"));
                final Bundle paramsTime = Utility.getTime(itemJSONObject.getString("time_of_appointment"));
                String reminderDateAndTime = null;
                // The reminder text becomes the localized "reminder at" label, a space, then the
                // date and time formatted from the stored seconds value.
                reminderDateAndTime = Utility.getDateAndTime(itemJSONObject.getString("time_of_reminder_in_seconds"));
                reminderDateAndTime = context.getResources().getString(R.string.general_reminder_at).concat(" ") + reminderDateAndTime;
                // The day header (today, tomorrow or later) is shown only on rows whose record
                // carries a title, so a group of rows shows one header above its first entry.
                if (itemJSONObject.get("item_title") != "") {
                    if (itemJSONObject.get("item_title") == Utility.EventDay.TODAY) {
                        holder.mListViewTitle.setText(context.getResources().getString(R.string.event_day_today));
                        holder.mListViewTitle.setVisibility(View.VISIBLE);
                        holder.mLinearLayoutListViewTitle.setVisibility(View.VISIBLE);
                    } else if (itemJSONObject.get("item_title") == Utility.EventDay.TOMORROW) {
                        holder.mListViewTitle.setText(context.getResources().getString(R.string.event_day_tomorrow));
                        holder.mListViewTitle.setVisibility(View.VISIBLE);
                        holder.mLinearLayoutListViewTitle.setVisibility(View.VISIBLE);
                    } else if (itemJSONObject.get("item_title") == Utility.EventDay.LATER) {
                        holder.mListViewTitle.setText(context.getResources().getString(R.string.event_day_later));
                        holder.mListViewTitle.setVisibility(View.VISIBLE);
                        holder.mLinearLayoutListViewTitle.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.mListViewTitle.setVisibility(View.GONE);
                    holder.mLinearLayoutListViewTitle.setVisibility(View.GONE);
                }

                holder.mAppointmentDetails.setText(itemJSONObject.getString("appointment_details"));
                holder.mDoctorOrEstablishName.setText(itemJSONObject.getString("doctors_name"));
                holder.mDoctorOrEstablishAddress.setText(itemJSONObject.getString("hospital_address"));
                holder.mCategory.setText(itemJSONObject.getString("doctors_or_establishment_category"));
                // A blank or whitespace-only phone is shown as "N/A", which the context menu then
                // treats as no phone and hides the SMS entry.
                if (itemJSONObject.getString("doctors_phone").equalsIgnoreCase("N/A") || (itemJSONObject.getString("doctors_phone").trim().length() == 0)) {
                    holder.mPhoneNumber.setText("N/A");
                } else {
                    holder.mPhoneNumber.setText(itemJSONObject.getString("doctors_phone"));
                }

                // Same normalisation for email: blank or "N/A" is shown as "N/A".
                if (itemJSONObject.getString("doctors_email").equalsIgnoreCase("N/A") || (itemJSONObject.getString("doctors_email").trim().length() == 0)) {
                    holder.mEmail.setText("N/A");
                } else {
                    holder.mEmail.setText(itemJSONObject.getString("doctors_email"));
                }

                holder.mDate.setText(paramsDateMonthYear.getString("date"));
                holder.mMonth.setText(paramsDateMonthYear.getString("month").toUpperCase());
                holder.mYear.setText(paramsDateMonthYear.getString("year"));

                // A record without the flag shows "disabled"; a flag parsing to 1 shows "enabled"
                // and any other integer "disabled".
                if (itemJSONObject.optString("voice_reminder_flag", null) != null) {
                    if (Integer.parseInt(itemJSONObject.optString("voice_reminder_flag", null)) == 1) {
                        holder.mVoiceReminder.setText(context.getResources().getString(R.string.general_enabled));
                    } else {
                        holder.mVoiceReminder.setText(context.getResources().getString(R.string.general_disabled));
                    }
                } else {
                    holder.mVoiceReminder.setText(context.getResources().getString(R.string.general_disabled));
                }

                holder.mSingleLineTime.setText(paramsTime.getString("singleLineTime"));
                holder.mReminderDateAndTime.setText(reminderDateAndTime);

                // Records the row before the context menu is built; returning false lets the
                // framework go on to open the menu from the listener registered in the ViewHolder.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemPosition = holder.getAdapterPosition();
                        return false;
                    }
                });// end of onLongClickListener

                // Sets itemPosition first, because showContextMenu builds the menu at once and the
                // menu's item ids are read from that field.
                holder.mIbOptionEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.mIbOptionEdit.setImageResource(R.drawable.ic_options_grey_icon);
                        itemPosition = holder.getAdapterPosition();
                        v.showContextMenu();
                    }
                });// end of setOnClickListener

                holder.mImageButtonShareDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position is taken at click time, not captured at bind time, so it stays
                        // right after rows are inserted or removed.
                        int position = holder.getAdapterPosition();

                        JSONObject itemJSONObject = null;
                        try {
                            itemJSONObject = jsonArray.getJSONObject(position);
                            String doctorsName = null;
                            String doctorsAppointments = null;
                            String doctorsHospitalAddress = null;
                            String doctorsAppointmentDate = null;
                            String doctorsAppointmentTime = null;
                            String email_message = null;
                            String downloadLink = "";

                            // Each section is "label : value" followed by a blank line; the
                            // asterisks are removed from the doctor-name and details labels, and
                            // the time section ends with an extra newline before the signature.
                            doctorsName = context.getResources().getString(R.string.doctor_name).replace("*", "") + " : " + itemJSONObject.getString("doctors_name") + "\n\n";
                            doctorsAppointments = context.getResources().getString(R.string.general_appointment_details).replace("*", "") + " : " + itemJSONObject.getString("appointment_details") + "\n\n";
                            doctorsHospitalAddress = context.getResources().getString(R.string.general_address) + " : " + itemJSONObject.getString("hospital_address") + "\n\n";
                            doctorsAppointmentDate = context.getResources().getString(R.string.general_date_of_appointment) + " : " + itemJSONObject.getString("date_of_appointment") + "\n\n";
                            doctorsAppointmentTime = context.getResources().getString(R.string.general_time_of_appointment) + " : " + itemJSONObject.getString("time_of_appointment") + "\n\n\n";
                            email_message = context.getResources().getString(R.string.calendar_notification_signature) + "\n\n";
                            try {
                                // The link is the download label, then the store link, then this
                                // app's package name; if the package lookup fails the link stays
                                // empty and the body ends with the signature.
                                downloadLink = context.getResources().getString(R.string.general_download_link) + context.getResources().getString(R.string.google_play_link) + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The nested concat yields name, details, address, date, time,
                            // signature and link in that order.
                            email_message = doctorsName.concat(doctorsAppointments.concat(doctorsHospitalAddress.concat(doctorsAppointmentDate.concat(doctorsAppointmentTime.concat(email_message.concat(downloadLink))))));
                            Bundle emailBundle = new Bundle();
                            // The recipient is left empty and the app name is used as the subject.
                            emailBundle.putString("email_to_send", "");
                            emailBundle.putString("email_subject", context.getResources().getString(R.string.app_name));
                            emailBundle.putString("email_body", email_message);
                            Utility.ComposeEmail(context, emailBundle);
                            updateGAEvent("DA Lite : " + context.getResources().getString(R.string.application_language) + " : " + context.getResources().getString(R.string.internal_analytics_share_appointments));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }// end of onClick()
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the array directly, so an empty array shows no rows.
        return jsonArray.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same card layout, so a single view type is reported.
        return 0;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    private void updateGAEvent(String strAction) {
        if (tracker != null) {
            // The event category is the application's label, and the action is the text passed in.
            String strCategory = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            tracker.send(new HitBuilders.EventBuilder().setCategory(strCategory).setAction(strAction).build());
        }
    }
}
