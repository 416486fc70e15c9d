/*
 * Runs a form that creates a new doctor's appointment or edits a stored one, prefilling it from
 * optional fragment arguments. Input comes from typing, speech recognition, stored suggestions
 * read through CPersistData, a category dialog and material date and time pickers. On save,
 * saveAppointmentData checks each field in turn, turns the date text into epoch seconds and writes
 * the row. It then resets the form, posts the row to a server through CHttpServer, opens the
 * system calendar's new-event screen and records the entry as a favourite. Integer view tags carry
 * small state flags, and onCreateView must run before any handler, since it binds every view and
 * opens the database.
 */
package com.melrenex.drappointmentgermanlite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melrenex.drappointmentgermanlite.adapters.DropDownCustomListViewAdapter;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.CHttpServer;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.IAsyncTaskServerConnection;
import com.melrenex.drappointmentgermanlite.utils.RowItem;
import com.melrenex.drappointmentgermanlite.utils.Utility;
import com.melrenex.drappointmentgermanlite.vendors.autocomp.AccountAutoCompleteEditText;
import com.melrenex.materialdesignlibs.vendors.material.app.DatePickerDialog;
import com.melrenex.materialdesignlibs.vendors.material.app.Dialog;
import com.melrenex.materialdesignlibs.vendors.material.app.DialogFragment;
import com.melrenex.materialdesignlibs.vendors.material.app.TimePickerDialog;
import com.melrenex.materialdesignlibs.vendors.material.widget.Button;
import com.melrenex.materialdesignlibs.vendors.material.widget.CheckBox;
import com.melrenex.materialdesignlibs.vendors.material.widget.EditText;
import com.melrenex.materialdesignlibs.vendors.material.widget.FloatingActionButton;
import com.melrenex.materialdesignlibs.vendors.material.widget.ImageButton;
import com.melrenex.materialdesignlibs.vendors.material.widget.TextView;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is the click listener for the date, time, save and cancel buttons, and also the
 * callback CHttpServer reports to after a server save.
 */
public class CCreateNewAppointmentFragment extends Fragment implements IAsyncTaskServerConnection,
	View.OnClickListener {
	
	String	TAG	= "CCreateNewAppointmentFragment";
	
	/**
	 * Activity context captured in onCreateView; the database, fonts, toasts and analytics all use
	 * it, so it is null until the view has been created.
	 */
	private Context					context				= null;
	private TextView				mTvPageTitle		= null;
	private TextView				mTvTitleName		= null;
	private AccountAutoCompleteEditText				mEditTextName		= null;
	private ImageButton				ibVoiceDoctorsNameIcon	= null;
	/**
	 * Tag values of the name icon: MIC means the next tap starts speech input, CLEAR means the
	 * next tap empties the field. The details and address icons follow the same scheme with their
	 * own pairs.
	 */
	private static final int		NAME_ICON_MIC_ID		= 2400;
	private static final int		NAME_ICON_CLEAR_ID		= 2401;
	/**
	 * Request code passed to startActivityForResult so onActivityResult can tell which field the
	 * recognised speech belongs to; the three speech codes must stay distinct.
	 */
	private static final int		DOCTORS_NAME_SPEECH_INPUT_CODE	= 4600;
	private TextView				mTvCategory			= null;
	private TextView				mTvCategoryItem		= null;
	private ImageButton				ibVoiceReminderCategoryIcon		= null;
	/**
	 * Index of the checked entry in the category dialog, -1 while nothing has been chosen. Being
	 * static, it is shared by every instance and outlives the fragment. ResetCreateAppointments
	 * does not clear it, so the next dialog opens with the last choice checked and OK enabled.
	 */
	static int						selectedIndex		= -1;
	private TextView				mTvDetails			= null;
	private AccountAutoCompleteEditText				mEditTextDetails	= null;
	private ImageButton				ibVoiceReminderDetailsIcon			= null;
	private static final int		DETAILS_ICON_MIC_ID			= 2402;
	private static final int		DETAILS_ICON_CLEAR_ID			= 2403;
	private static final int		DETAILS_SPEECH_INPUT_CODE		= 4601;
	private TextView				mTvAddress			= null;
	private ImageButton				ibVoiceReminderAddressIcon			= null;
	private AccountAutoCompleteEditText				mEditTextEmailId	= null;
	private static final int		ADDRESS_ICON_MIC_ID			= 2404;
	private static final int		ADDRESS_ICON_CLEAR_ID			= 2405;
	private static final int		ADDRESS_SPEECH_INPUT_CODE		= 4602;
	private EditText				mEditTextAddress	= null;
	private TextView				mTvAppointmentDateAndTime	= null;
	private Button					mAppointmentDateButton	= null;
	private Button					mAppointmentTimeButton	= null;
	private Button					mReminderTimeButton	= null;
	private TextView				mTvTitleVoiceReminder	= null;
	private CheckBox				mVoiceReminder		= null;
	private TextView				mTvPhoneNumber		= null;
	private AccountAutoCompleteEditText			mEditTextPhoneNumber		= null;
	private TextView				mTvEmailId			= null;
	private Button					mSaveAppointments	= null;
	private Button					mCancelAppointments	= null;
	/**
	 * Local store used for suggestions, saving, the profile lookup and the server payload; it is
	 * created in onCreateView, and several paths skip their work without a message when it is
	 * null.
	 */
	private CPersistData			mDatabase			= null;
	/**
	 * Kept so the OK and Cancel buttons of the custom dialog view, which are wired before
	 * create(), can dismiss the dialog once it exists.
	 */
	private AlertDialog				mCategoryDialog		= null;
	/**
	 * Row id of the appointment being edited, read from the modify arguments. While it is set, a
	 * save carries it as config_row_id and the server sync uses it as the row id; it is cleared
	 * after a successful save.
	 */
	private String					mConfigRowId		= null;
	/**
	 * Place id of the address taken from a suggestion or from the arguments; a save keeps it only
	 * while the address text still equals mLocationAddress, ignoring case.
	 */
	private String					mPlaceId			= null;
	private String					mLocationAddress	= null;
	/**
	 * Analytics tracker built in onStart; updateGAEvent sends nothing while it is null.
	 */
	private Tracker					tracker				= null;
	/**
	 * Arguments given at creation, null for an empty new form; saveAppointmentData also reads it
	 * to choose the analytics label.
	 */
	private Bundle					inputParams			= null;
	
	/**
	 * Hides the soft keyboard when Enter arrives. The check runs for both the down and up events
	 * of the key, and returning false leaves the key to the field's own handling.
	 */
	View.OnKeyListener							onKeyListenerHandler					= new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event != null) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					Utility.HideKeyBoardGeneral(context, getActivity());
				} // END OF IF STATEMENT --- event.KeyCode
			} // END OF IF STATEMENT - event
			return false;
		} // END OF METHOD - onKey
	};
	
	/**
	 * Every touch event on the name field, not only taps, asks for the nearby-doctor suggestions;
	 * setSuggestedDoctorsList does nothing unless the field is empty. Returning false keeps the
	 * normal focus and cursor handling.
	 */
	View.OnTouchListener handlerTouchListenerDoctorsName	= new View.OnTouchListener() {
		
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			setSuggestedDoctorsList();
			return false;
		}
	};
	
	View.OnTouchListener		handlerTouchListenerCategory	= new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideKeyBoard();
			return false;
		} // END OF METHOD - onTouch
	};
	
	/**
	 * Each touch on the details field with non-blank text starts a background lookup of stored
	 * details that match it; empty or blank text starts nothing.
	 */
	View.OnTouchListener		handlerTouchListenerAppointmentDetails = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			String searchString = mEditTextDetails.getText().toString().trim();
			if (searchString.length() > 0) {
				Bundle params = new Bundle();
				params.putString(
					"search_field",
					getResources().getString(
						R.string.general_appointment_details));
				params.putString("search_string", searchString);
				new GetPreferredListAsyncTask().execute(params);
			}
			return false;
		} // END OF METHOD - onTouch
	};
	
	/**
	 * Shared click handler of the four icon buttons. For the name, details and address icons the
	 * Integer tag decides between launching speech input and emptying the field with a return to
	 * the mic image; the category icon opens the category dialog instead.
	 */
	View.OnClickListener		reminderVoiceClickEventHandler			= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ibVoiceDoctorsNameIcon:
					if (((Integer) v.getTag()) == NAME_ICON_MIC_ID) {
						// The prompt is built by formatting speech_prompt with the field's title;
						// only the name prompt then strips every asterisk from the result.
						String messageName = String.format(getResources()
							.getString(
								R.string.speech_prompt),
							getResources()
								.getString(
									R.string.doctor_name))
							.replaceAll("\\*", "");
						ibVoiceDoctorsNameIcon.setFocusable(true);
						promptSpeechInput(
							DOCTORS_NAME_SPEECH_INPUT_CODE,
							messageName);
					} else if (((Integer) v.getTag()) == NAME_ICON_CLEAR_ID) {
						// Clearing swaps the image and tag back to mic before emptying the text.
						// The empty text then reaches AllTextWatcher, which acts only on the field
						// that has focus.
						ibVoiceDoctorsNameIcon.setImageBitmap(
							BitmapFactory.decodeResource(
								getResources(),
								R.drawable.ic_mic));
						ibVoiceDoctorsNameIcon.setTag(NAME_ICON_MIC_ID);
						mEditTextName.setText("");
					}
					break;
				case R.id.ibVoiceReminderCategoryIcon:
					showCategoryDialog();
					break;
				
				case R.id.ibVoiceReminderDetailsIcon:
					if (((Integer) v.getTag()) == DETAILS_ICON_MIC_ID) {
						String messageDetails = String.format(getResources()
							.getString(
								R.string.speech_prompt),
							getResources()
								.getString(
									R.string.appointment_details));
						ibVoiceReminderDetailsIcon.setFocusable(true);
						promptSpeechInput(
							DETAILS_SPEECH_INPUT_CODE,
							messageDetails);
					} else if (((Integer) v.getTag()) == DETAILS_ICON_CLEAR_ID) {
						ibVoiceReminderDetailsIcon.setImageBitmap(
							BitmapFactory.decodeResource(
								getResources(),
								R.drawable.ic_mic));
						ibVoiceReminderDetailsIcon.setTag(DETAILS_ICON_MIC_ID);
						mEditTextDetails.setText("");
					}
					break;
				
				case R.id.ibVoiceReminderAddressIcon:
					if (((Integer) v.getTag()) == ADDRESS_ICON_MIC_ID) {
						String messageAddress = String.format(getResources()
							.getString(
								R.string.speech_prompt),
							getResources()
								.getString(
									R.string.general_address));
						ibVoiceReminderAddressIcon.setFocusable(true);
						promptSpeechInput(
							ADDRESS_SPEECH_INPUT_CODE,
							messageAddress);
					} else if (((Integer) v.getTag()) == ADDRESS_ICON_CLEAR_ID) {
						ibVoiceReminderAddressIcon.setImageBitmap(
							BitmapFactory.decodeResource(
								getResources(),
								R.drawable.ic_mic));
						ibVoiceReminderAddressIcon.setTag(ADDRESS_ICON_MIC_ID);
						mEditTextAddress.setText("");
					}
					break;
				default:
					break;
				
			}
		}
	};
	
	/**
	 * Looks up stored values for one form field off the main thread and shows them as a dropdown
	 * on that field. Each keystroke or touch starts a new task, and each result is applied when
	 * that task completes.
	 */
	private class GetPreferredListAsyncTask extends
		AsyncTask<Bundle, Void, String[]> {
		
		/**
		 * Set in doInBackground and read in onPostExecute to find the target field; it holds the
		 * resource text of the field's title, not a view id.
		 */
		String	searchField	= "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String[] doInBackground(Bundle... params) {
			String[] strNameAndAddressList = null;
			searchField = params[0].getString("search_field");
			String searchString = params[0].getString("search_string");
			// The result is null when there is no database, when GetPreferredList gives null or an
			// empty array, or when it throws either caught exception, so onPostExecute shows
			// nothing in any of these cases.
			if (mDatabase != null) {
				try {
					strNameAndAddressList = mDatabase.GetPreferredList(
						searchField, searchString);
					if (strNameAndAddressList != null
						&& strNameAndAddressList.length > 0) {
						return strNameAndAddressList;
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] response) {
			if (response != null) {
				ArrayAdapter<String> adapter = null;
				// Plain one-line dropdown rows built from the returned strings, in the order the
				// store gave them.
				adapter = new ArrayAdapter<String>(
					context,
					android.R.layout.simple_dropdown_item_1line,
					response);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The task can finish after the fragment has been removed, so getResources and the
				// field views are touched only while it is still added.
				if (isAdded()) {
					// A field is matched by comparing searchField with its title resource,
					// ignoring case. The list stays hidden when its first entry already equals the
					// field's trimmed text, ignoring case: with text "abc" and a first result
					// "ABC" nothing is shown, so an exact stored value does not reopen the
					// dropdown.
					if (searchField.equalsIgnoreCase(getResources()
						.getString(R.string.doctor_name))
						&& !response[0].equalsIgnoreCase(mEditTextName
							.getText()
							.toString()
							.trim())) {
						mEditTextName.setAdapter(adapter);
						mEditTextName.showDropDown();
					} else if (searchField.equalsIgnoreCase(getResources()
						.getString(
							R.string.general_appointment_details))
						&& !response[0].equalsIgnoreCase(mEditTextDetails
							.getText()
							.toString()
							.trim())) {
						mEditTextDetails.setAdapter(adapter);
						mEditTextDetails.showDropDown();
						
					} else if (searchField.equalsIgnoreCase(getResources()
						.getString(R.string.general_address))) {
						mEditTextAddress.setAdapter(adapter);
						mEditTextAddress.showDropDown();
					} else if (searchField.equalsIgnoreCase(getResources()
						.getString(R.string.general_mobile))
						&& !response[0].equalsIgnoreCase(mEditTextPhoneNumber
							.getText()
							.toString()
							.trim())) {
						mEditTextPhoneNumber.setAdapter(adapter);
						mEditTextPhoneNumber.showDropDown();
					} else if (searchField.equalsIgnoreCase(getResources()
						.getString(R.string.general_email))
						&& !response[0].equalsIgnoreCase(mEditTextEmailId
							.getText()
							.toString()
							.trim())) {
						mEditTextEmailId.setAdapter(adapter);
						mEditTextEmailId.showDropDown();
					}
				}
			}
		}
	}
	
	/**
	 * Must run before InitializeDataBase and setFonts, which both read context.
	 */
	private void initialize(View view) {
		context = getActivity();
	}
	
	/**
	 * Opens the local store and asks it to create its table; this happens on every onCreateView.
	 */
	private void InitializeDataBase() {
		mDatabase = new CPersistData(context);
		mDatabase.CreateDataTable(context);
	}
	
	/**
	 * Sets the page title four points above the app base size, the field titles four below it, and
	 * the category item at the base size. It runs after all title views are found, since it uses
	 * those fields directly.
	 */
	private void setFonts() {
		AssetsObject.regular(context, mTvPageTitle, Utility.APP_FONT_SIZE + 4);
		AssetsObject.regular(context, mTvTitleName, Utility.APP_FONT_SIZE - 4);
		AssetsObject
			.regular(context, mTvCategory, Utility.APP_FONT_SIZE - 4);
		AssetsObject.regular(
			context,
			mTvCategoryItem,
			Utility.APP_FONT_SIZE);
		AssetsObject
			.regular(context, mTvDetails, Utility.APP_FONT_SIZE - 4);
		AssetsObject.regular(context, mTvAddress, Utility.APP_FONT_SIZE - 4);
		AssetsObject.regular(
			context,
			mTvAppointmentDateAndTime,
			Utility.APP_FONT_SIZE - 4);
		AssetsObject.regular(
			context,
			mTvTitleVoiceReminder,
			Utility.APP_FONT_SIZE - 4);
		AssetsObject.regular(
			context,
			mTvPhoneNumber,
			Utility.APP_FONT_SIZE - 4);
		AssetsObject.regular(context, mTvEmailId, Utility.APP_FONT_SIZE - 4);
	}
	
	/**
	 * Uses the second entry of the drawer title array, so that array must hold at least two items.
	 */
	private void setPageTitle() {
		mTvPageTitle.setText(getResources()
			.getStringArray(
				R.array.navigation_drawer_menu_title_items)[1]);
		
	}
	
	/**
	 * No arguments are set, so a fragment made here opens as an empty new-appointment form.
	 */
	public static Fragment newInstance(Context context) {
		return new CCreateNewAppointmentFragment();
	}
	
	@SuppressLint({
		"ClickableViewAccessibility", "InflateParams"
	})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// Binds every view, attaches listeners and tags, then fills the form from the arguments if
		// there are any. The view is inflated without being attached, because a fragment returns
		// its view rather than adding it.
		ViewGroup root = (ViewGroup) inflater.inflate(
			R.layout.fragment_create_new_appointment,
			container,
			false);
		inputParams = getArguments();
		// The order matters: context is taken before the database is opened and before any fonts
		// are applied.
		initialize(root);
		InitializeDataBase();
		
		mTvPageTitle = (TextView) root.findViewById(R.id.tVPageTitle);
		mTvTitleName = (TextView) root.findViewById(R.id.textViewTitleName);
		mTvCategory = (TextView) root.findViewById(R.id.textViewTitleCategory);
		mTvCategoryItem = (TextView) root
			.findViewById(R.id.textViewItemCategory);
		mTvDetails = (TextView) root
			.findViewById(R.id.textViewTitleAppointmentDetails);
		mTvAddress = (TextView) root.findViewById(R.id.textViewTitleAddress);
		mTvAppointmentDateAndTime = (TextView) root
			.findViewById(R.id.textViewTitleDateAndTimeOfAppointment);
		mTvTitleVoiceReminder = (TextView) root
			.findViewById(R.id.textViewTitleReminderSMSReminder);
		mTvPhoneNumber = (TextView) root
			.findViewById(R.id.textViewTitlePhoneNumber);
		mTvEmailId = (TextView) root.findViewById(R.id.textViewTitleEmailId);
		
		setFonts();
		setPageTitle();
		mTvCategoryItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryDialog();
			}
		});
		
		mEditTextName = (AccountAutoCompleteEditText) root
			.findViewById(R.id.autoCompleteEdittextName);
		// Each text field gets its own AllTextWatcher instance, but every instance decides what to
		// do from which field has focus.
		mEditTextName.addTextChangedListener(new AllTextWatcher());
		mEditTextName.setOnTouchListener(handlerTouchListenerDoctorsName);
		mEditTextName.setOnKeyListener(onKeyListenerHandler);
		AssetsObject
			.regular(context, mEditTextName, Utility.APP_FONT_SIZE);
		
		
		ibVoiceDoctorsNameIcon = (ImageButton) root.findViewById(R.id.ibVoiceDoctorsNameIcon);
		ibVoiceDoctorsNameIcon.setOnClickListener(reminderVoiceClickEventHandler);
		
		ibVoiceReminderCategoryIcon = (ImageButton) root.findViewById(R.id.ibVoiceReminderCategoryIcon);
		ibVoiceReminderCategoryIcon.setOnClickListener(reminderVoiceClickEventHandler);
		
		ibVoiceReminderDetailsIcon = (ImageButton) root.findViewById(R.id.ibVoiceReminderDetailsIcon);
		ibVoiceReminderDetailsIcon.setOnClickListener(reminderVoiceClickEventHandler);
		
		ibVoiceReminderAddressIcon = (ImageButton) root.findViewById(R.id.ibVoiceReminderAddressIcon);
		ibVoiceReminderAddressIcon.setOnClickListener(reminderVoiceClickEventHandler);
		
		mEditTextDetails = (AccountAutoCompleteEditText) root
			.findViewById(R.id.autoCompleteEdittextAppointmentDetails);
		mEditTextDetails.addTextChangedListener(new AllTextWatcher());
		mEditTextDetails
			.setOnTouchListener(handlerTouchListenerAppointmentDetails);
		mEditTextDetails.setOnKeyListener(onKeyListenerHandler);
		AssetsObject.regular(
			context,
			mEditTextDetails,
			Utility.APP_FONT_SIZE); 
		
		mEditTextAddress = (EditText) root
			.findViewById(R.id.editTextAddress);
		mEditTextAddress.addTextChangedListener(new AllTextWatcher());
		AssetsObject.regular(
			context,
			mEditTextAddress,
			Utility.APP_FONT_SIZE);
		
		mEditTextPhoneNumber = (AccountAutoCompleteEditText) root
			.findViewById(R.id.autoCompleteEditTextPhoneNumber);
		mEditTextPhoneNumber.addTextChangedListener(new AllTextWatcher());
		mEditTextPhoneNumber.setOnKeyListener(onKeyListenerHandler);
		AssetsObject.regular(
			context,
			mEditTextPhoneNumber,
			Utility.APP_FONT_SIZE);
		
		mEditTextEmailId = (AccountAutoCompleteEditText) root
			.findViewById(R.id.autoCompleteEditTextEmailId);
		mEditTextEmailId.addTextChangedListener(new AllTextWatcher());
		mEditTextEmailId.setOnKeyListener(onKeyListenerHandler);
		AssetsObject.regular(
			context,
			mEditTextEmailId,
			Utility.APP_FONT_SIZE);
		
		mAppointmentDateButton = (Button) root
			.findViewById(R.id.dialogDateOfAppointment);
		mAppointmentTimeButton = (Button) root
			.findViewById(R.id.dialogTimeOfAppointment);
		mReminderTimeButton = (Button) root
			.findViewById(R.id.dialogReminderTimeOfAppointment);
		// Tag 0 on the three picker buttons means nothing has been picked yet. The pickers set
		// 1000, 1001 and 1002, and setAppointmentReminderTime reads these to decide whether to
		// fill the reminder itself.
		mAppointmentDateButton.setOnClickListener(this);
		mAppointmentDateButton.setTag(0);
		mAppointmentTimeButton.setOnClickListener(this);
		mAppointmentTimeButton.setTag(0);
		mReminderTimeButton.setOnClickListener(this);
		mReminderTimeButton.setTag(0);
		AssetsObject.bold(context, mAppointmentDateButton, Utility.APP_FONT_SIZE);
		AssetsObject.bold(context, mAppointmentTimeButton, Utility.APP_FONT_SIZE);
		AssetsObject.bold(context, mReminderTimeButton, Utility.APP_FONT_SIZE);
		CompoundButton.OnCheckedChangeListener handlerVoiceReminder = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
				
			} // END OF METHOD -- onCheckedChanged
		};
		
		mVoiceReminder = (CheckBox) root
			.findViewById(R.id.checkBoxVoiceReminder);
		// New forms start with the voice reminder on; the modify path then sets it from
		// voice_reminder_flag, and a reset turns it off.
		mVoiceReminder.setChecked(true);
		mVoiceReminder.setOnCheckedChangeListener(handlerVoiceReminder);
		AssetsObject.regular(context, mVoiceReminder, Utility.APP_FONT_SIZE);

		View.OnClickListener clickEvent = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof FloatingActionButton) {
					FloatingActionButton bt = (FloatingActionButton) v;
					bt.setLineMorphingState(
						(bt.getLineMorphingState() + 1) % 2,
						true);
				}
			} // END OF METHOD -- onClick
		};
		
		mSaveAppointments = (Button) root.findViewById(R.id.buttonSave);
		mSaveAppointments.setOnClickListener(this);
		AssetsObject.bold(context, mSaveAppointments, Utility.APP_FONT_SIZE);
		
		mCancelAppointments = (Button) root.findViewById(R.id.buttonCancel);
		mCancelAppointments.setOnClickListener(this);
		AssetsObject
			.bold(context, mCancelAppointments, Utility.APP_FONT_SIZE);
		
		ScrollView scrollView = (ScrollView) root
			.findViewById(R.id.scrollViewCreateNewAppointment);
		
		// Touching anywhere in the scroll area hides the keyboard, and returning false keeps
		// scrolling working.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideKeyBoard();
				return false;
			} // END OF METHOD - onTouch
		});
		
		// With arguments, the name and address arrive prefilled, so their icons start as clear;
		// the details icon's state is set inside updatedAppointmentFields according to the request
		// type. Without arguments all three start as mic.
		if (inputParams != null) {
			updatedAppointmentFields(inputParams);
			ibVoiceDoctorsNameIcon.setImageBitmap(
				BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_clear));
			ibVoiceDoctorsNameIcon.setTag(NAME_ICON_CLEAR_ID);
			ibVoiceReminderAddressIcon.setImageBitmap(
				BitmapFactory.decodeResource(
					getResources(),
					R.drawable.ic_clear));
			ibVoiceReminderAddressIcon.setTag(ADDRESS_ICON_CLEAR_ID);
		} else {
			ibVoiceDoctorsNameIcon.setImageBitmap(
				BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_mic));
			ibVoiceDoctorsNameIcon.setTag(NAME_ICON_MIC_ID);
			ibVoiceReminderDetailsIcon.setImageBitmap(
				BitmapFactory.decodeResource(
					getResources(),
					R.drawable.ic_mic));
			ibVoiceReminderDetailsIcon.setTag(DETAILS_ICON_MIC_ID);
			ibVoiceReminderAddressIcon.setImageBitmap(
				BitmapFactory.decodeResource(
					getResources(),
					R.drawable.ic_mic));
			ibVoiceReminderAddressIcon.setTag(ADDRESS_ICON_MIC_ID);
		}
		
		return root;
	}
	
	/**
	 * Builds a single-choice category dialog whose OK and Cancel buttons live in a custom view.
	 * Choosing an entry only updates selectedIndex; the visible category text changes when OK is
	 * pressed.
	 */
	void showCategoryDialog() {
		View view = getActivity()
			.getLayoutInflater()
			.inflate(R.layout.dialog_category_details, null);
		final Button buttonOK = (Button) view
			.findViewById(R.id.buttonRegisteredContinue);
		// With nothing chosen, OK starts disabled and dimmed to 0.3 alpha, so it cannot be pressed
		// while the index is -1; choosing any entry enables it at full alpha.
		if (selectedIndex == -1) {
			buttonOK.setEnabled(false);
			buttonOK.setAlpha((float) 0.3);
		}
		Button buttonCancel = (Button) view
			.findViewById(R.id.buttonRegisteredCancel);
		final String[] strCategoryArray = getResources().getStringArray(
			R.array.application_category);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.select_category));
		builder.setIcon(R.drawable.ic_launcher);
		// Passing selectedIndex checks the last choice when the dialog opens; -1 checks nothing.
		builder.setSingleChoiceItems(
			strCategoryArray,
			selectedIndex,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					buttonOK.setEnabled(true);
					buttonOK.setAlpha((float) 1.0);
					selectedIndex = item;
				}
			});
		builder.setView(view);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCategoryDialog != null) {
					mCategoryDialog.dismiss();
				}
				// Shows the floating category title and copies the chosen entry. OK can only be
				// enabled once selectedIndex points at an entry. Cancel keeps the category text
				// unchanged but leaves selectedIndex at whatever was last tapped.
				mTvCategory.setText(getResources().getString(
					R.string.doctor_category));
				mTvCategory.setFocusable(true);
				mTvCategory.setVisibility(View.VISIBLE);
				mTvCategoryItem
					.setText(strCategoryArray[selectedIndex]);
			} // END OF METHOD - onClick
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCategoryDialog != null) {
					mCategoryDialog.dismiss();
				}
			} // END OF METHOD - onClick
		});
		mCategoryDialog = builder.create();
		// Hides the builder's own negative and positive buttons once the dialog is shown, leaving
		// only the custom buttons.
		mCategoryDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				((AlertDialog) dialog)
					.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setVisibility(View.GONE);
				((AlertDialog) dialog)
					.getButton(DialogInterface.BUTTON_POSITIVE)
					.setVisibility(View.GONE);
			} // END OF METHOD - onShow
		});
		mCategoryDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		// Not cancelable, so back and outside touches do not close it; only the custom OK or
		// Cancel does.
		mCategoryDialog.setCancelable(false);
		mCategoryDialog.show();
	} // END OF METHOD - showCategoryDialog
	
	/**
	 * Fills the form from the arguments bundle; the keys name, category and type must be present.
	 * A type equal to menu_create_new also prefills details, phone and email. A type of
	 * menu_modify additionally restores the row id, appointment date and time, reminder time and
	 * voice flag.
	 */
	private void updatedAppointmentFields(Bundle params) {
		this.mEditTextName.setText(params.getString("name").toString().trim());
		this.mEditTextName.setSelection(this.mEditTextName.getText().length());
		this.mTvTitleName.setText(this.mEditTextName.getHint());
		this.mTvTitleName.setTextColor(getResources().getColor(
			R.color.hint_text_label_color));
		this.mTvTitleName.setVisibility(View.VISIBLE);
		
		// getCategory normalises the incoming text to an entry of application_category before it
		// is shown.
		this.mTvCategoryItem.setText(getCategory(params.getString("category")
			.toString().trim()));
		this.mTvCategory.setText(getResources().getString(
			R.string.doctor_category));
		this.mTvCategory.setFocusable(true);
		this.mTvCategory.setVisibility(View.VISIBLE);
		
		// Remembered so a later save can tell whether the address was edited before it keeps
		// mPlaceId.
		mLocationAddress = params.getString("address");
		this.mEditTextAddress.setText(mLocationAddress);
		this.mEditTextAddress.setSelection(this.mEditTextAddress.getText().length());
		
		if (params.getString("place_id") != null)
			mPlaceId = params.getString("place_id").toString().trim();
		if (params.getString("type").equalsIgnoreCase(
			getResources().getString(
				R.string.menu_create_new))) {
			this.mEditTextDetails.setText(params.getString("details"));
			this.mTvDetails.setText(this.mEditTextDetails.getHint());
			this.mTvDetails.setTextColor(getResources().getColor(
				R.color.hint_text_label_color));
			
			this.mEditTextPhoneNumber.setText(params.getString("phone"));
			this.mEditTextEmailId.setText(params.getString("email"));
			ibVoiceReminderDetailsIcon.setImageBitmap(
				BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_mic));
			ibVoiceReminderDetailsIcon.setTag(DETAILS_ICON_MIC_ID);
		} else if (params.getString("type").equalsIgnoreCase(
			getResources().getString(R.string.menu_modify))) {
			this.mEditTextDetails.setText(params.getString("details"));
			this.mTvDetails.setText(this.mEditTextDetails.getHint());
			this.mTvDetails.setTextColor(getResources().getColor(
				R.color.hint_text_label_color));
			
			this.mEditTextPhoneNumber.setText(params.getString("phone"));
			this.mEditTextEmailId.setText(params.getString("email"));
			
			// Preparing for appointment date, time and voice reminder except
			// appointment
			// details
			mConfigRowId = params.getString("config_row_id");
			// Stored times are epoch seconds held as strings. They are multiplied by 1000 because
			// Date counts milliseconds, then formatted in the default time zone with English
			// names.
			long appointmentDateAndTimeInSeconds = Long.parseLong(params
				.getString("date_and_time_of_appointment_in_seconds"));
			long reminderDateAndTimeInSeconds = Long.parseLong(params
				.getString("time_of_reminder_in_seconds"));
			String strAppointmentDate = "", strAppointmentTime = "";
			Date date = new Date(appointmentDateAndTimeInSeconds * 1000);
			SimpleDateFormat simpleAppDateFormatter = new SimpleDateFormat(
				Utility.CREATE_NEW_SET_BUTTON_DATE_FORMAT,
				Locale.ENGLISH);
			strAppointmentDate = simpleAppDateFormatter.format(date);
			SimpleDateFormat simpleAppTimeFormatter = new SimpleDateFormat(
				Utility.CREATE_NEW_SET_BUTTON_TIME_FORMAT,
				Locale.ENGLISH);
			strAppointmentTime = simpleAppTimeFormatter.format(date);
			// The button tags stay 0 here, so picking only a new date or only a new time
			// afterwards does not recompute the reminder.
			mAppointmentDateButton.setText(strAppointmentDate);
			mAppointmentTimeButton.setText(strAppointmentTime);
			String strReminderTime = "";
			SimpleDateFormat simpleReminderTimeFormatter = new SimpleDateFormat(
				Utility.CREATE_NEW_SET_BUTTON_TIME_FORMAT,
				Locale.ENGLISH);
			strReminderTime = simpleReminderTimeFormatter
				.format(new Date(reminderDateAndTimeInSeconds * 1000));
			mReminderTimeButton.setText(strReminderTime);
			// Any value other than 0 turns the checkbox on, matching the "1" or "0" that
			// saveAppointmentData writes.
			int voiceReminder = Integer.parseInt(params
				.getString("voice_reminder_flag"));
			if (voiceReminder == 0)
				mVoiceReminder.setChecked(false);
			else
				mVoiceReminder.setChecked(true);
			ibVoiceReminderDetailsIcon.setImageBitmap(
				BitmapFactory.decodeResource(
					getResources(),
					R.drawable.ic_clear));
			ibVoiceReminderDetailsIcon.setTag(DETAILS_ICON_CLEAR_ID);
		}
		
	}
	
	/**
	 * Shows the nearby-doctor suggestions on the name field. Picking a row fills the name, address
	 * and category from the matching JSON object and remembers its address and place_id.
	 */
	private void setSuggestedDoctorsListAdapter(
		final JSONArray jsonArray, List<RowItem> rowItems) {
		DropDownCustomListViewAdapter adapter = null;
		adapter = new DropDownCustomListViewAdapter(
			getActivity(),
			R.layout.drop_downlist_item,
			rowItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The callback is assigned through the class, so it replaces any earlier callback for all
		// adapters of that class.
		DropDownCustomListViewAdapter.SetOnItemClickListenerCallback = new DropDownCustomListViewAdapter.ListItemClickCallback() {
			@Override
			public void onItemClick(View v) {
				// The clicked view's id serves as the index into jsonArray, so it must equal the
				// row's position there; -1 is ignored. A JSON error part way through leaves the
				// fields already set in place.
				if (v.getId() != -1) {
					try {
						mEditTextName.clearFocus();
						mEditTextName.setText(jsonArray.getJSONObject(
							v.getId())
							.getString("doctors_name"));
						mEditTextName.setSelection(mEditTextName
							.getText()
							.length());
						
						mEditTextAddress.setText(jsonArray.getJSONObject(
							v.getId())
							.getString("hospital_address"));
						mEditTextAddress.setSelection(mEditTextAddress
							.getText()
							.length());
						mTvCategoryItem
							.setText(jsonArray
								.getJSONObject(
									v.getId())
								.getString(
									"doctors_or_establishment_category")
								.toString()
								.trim());
						mTvCategory.setText(getResources().getString(
							R.string.doctor_category));
						mTvCategory.setFocusable(true);
						mTvCategory.setVisibility(View.VISIBLE);
						// Keeping the picked address and place id lets saveAppointmentData send
						// the place id only while the address text stays unchanged.
						mLocationAddress = jsonArray.getJSONObject(
							v.getId()).getString("hospital_address");
						mPlaceId = jsonArray.getJSONObject(v.getId())
							.getString("place_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} // END OF METHOD - onItemClick
		};
		mEditTextName.setAdapter(adapter);
		// Opening the list is deferred by 50 ms, and the check skips it if the fragment has been
		// detached in the meantime.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && isAdded()) {
					mEditTextName.showDropDown();
				}
			} // END OF METHOD - run
		}, 50);
	}
	
	/**
	 * Offers stored nearby doctors only while the name field is empty, passing a new, empty
	 * JSONArray to getAllSuggestedNearByDoctors. Objects that fail to become a RowItem are
	 * skipped, and their stack trace is printed.
	 */
	private void setSuggestedDoctorsList() {
		if (mEditTextName.getText().toString().length() == 0
			&& mDatabase != null) {
			JSONArray jsonArray = null;
			jsonArray = mDatabase
				.getAllSuggestedNearByDoctors(new JSONArray());
			if (jsonArray != null) {
				List<RowItem> rowItems = new ArrayList<RowItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					RowItem item;
					try {
						item = new RowItem(
							jsonArray.getJSONObject(i));
						rowItems.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				setSuggestedDoctorsListAdapter(jsonArray, rowItems);
			}
		}
	}
	
	/**
	 * Maps incoming category text, ignoring case, to its spelling in application_category, which
	 * must hold at least six entries. The category_physio text also maps to entry 4, and text
	 * matching none of them falls back to entry 0. For example, "CARDIO" returns "Cardio" if entry
	 * 1 reads "Cardio".
	 */
	private String getCategory(String category) {
		String[] categoryArray = this.getResources().getStringArray(
			R.array.application_category);
		return category.equalsIgnoreCase(categoryArray[0]) ? categoryArray[0]
			: category.equalsIgnoreCase(categoryArray[1]) ? categoryArray[1]
				: category.equalsIgnoreCase(categoryArray[2]) ? categoryArray[2]
					: category.equalsIgnoreCase(categoryArray[3]) ? categoryArray[3]
						: (category
							.equalsIgnoreCase(categoryArray[4]) || category
							.equalsIgnoreCase(getResources().getString(
								R.string.category_physio))) ? categoryArray[4]
							: category.equalsIgnoreCase(categoryArray[5]) ? categoryArray[5]
								: categoryArray[0];
	}
	
	/**
	 * Needs an attached activity, since getActivity is used directly.
	 */
	private void hideKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view of the window gives its token, also when nothing has focus.
		inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
			.getWindowToken(), 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Reports the activity start, then builds a new tracker from ga_trackingId on every onStart.
	 * It names the screen with the app language and sends one screen view; only after this can
	 * updateGAEvent send events.
	 */
	void StartAnalytics() {
		GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
		tracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
		tracker.setScreenName("DA Lite :"
			+ getResources().getString(R.string.application_language)
			+ " : Create New Appointment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
	/**
	 * Pairs with the start report in StartAnalytics and is called from onStop.
	 */
	void StopAnalytics() {
		GoogleAnalytics.getInstance(context).reportActivityStop(getActivity());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		StartAnalytics();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		StopAnalytics();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// Voice recognition code.
	
	private void promptSpeechInput(int requestCode, String message) {
		// Asks the system speech recogniser for free-form text in the default locale, with message
		// as the prompt. The result comes back through onActivityResult under requestCode; if no
		// recogniser is installed, only a short toast appears.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(
			RecognizerIntent.EXTRA_LANGUAGE_MODEL,
			RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, message);
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
				context.getApplicationContext(),
				getString(R.string.speech_not_supported),
				Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Puts the first recognised phrase into the field that matches requestCode and switches that
	 * field's icon to clear. A result code other than RESULT_OK changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if ((resultCode == Activity.RESULT_OK) && (intent != null)
			&& (requestCode == DOCTORS_NAME_SPEECH_INPUT_CODE)) {
			ArrayList<String> result = intent
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			mEditTextName.setText(result.get(0));
			ibVoiceDoctorsNameIcon.setImageBitmap(
				BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_clear));
			ibVoiceDoctorsNameIcon.setTag(NAME_ICON_CLEAR_ID);
		} else if ((resultCode == Activity.RESULT_OK) && (intent != null)
			&& (requestCode == DETAILS_SPEECH_INPUT_CODE)) {
			ArrayList<String> result = intent
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			mEditTextDetails.setText(result.get(0));
			ibVoiceReminderDetailsIcon.setImageBitmap(
				BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_clear));
			ibVoiceReminderDetailsIcon.setTag(DETAILS_ICON_CLEAR_ID);
		} else if ((resultCode == Activity.RESULT_OK)
			&& (requestCode == ADDRESS_SPEECH_INPUT_CODE)) {
			ArrayList<String> result = intent
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			mEditTextAddress.setText(result.get(0));
			ibVoiceReminderAddressIcon.setImageBitmap(BitmapFactory
				.decodeResource(getResources(),
					R.drawable.ic_clear));
			ibVoiceReminderAddressIcon.setTag(ADDRESS_ICON_CLEAR_ID);
		}
	}
	
	/**
	 * Handles the picker, save and cancel buttons; each picker is shown as a new DialogFragment
	 * with no tag.
	 */
	@Override
	public void onClick(View v) {
		DialogFragment fragment;
		switch (v.getId()) {
			case R.id.dialogDateOfAppointment:
				// The positive action writes the date in CREATE_NEW_RECORD_DATE_FORMAT_DATE, turns
				// the text white, tags the button 1000 and recomputes the reminder. The negative
				// action only shows a cancelled toast.
				Dialog.Builder dateBuilder = new DatePickerDialog.Builder() {
					@Override
					public void onPositiveActionClicked(
						DialogFragment fragment) {
						DatePickerDialog dialog = (DatePickerDialog) fragment
							.getDialog();
						String date = dialog
							.getFormattedDate(new SimpleDateFormat(
								Utility.CREATE_NEW_RECORD_DATE_FORMAT_DATE,
								Locale.ENGLISH));
						mAppointmentDateButton.setText(date);
						mAppointmentDateButton.setTextColor(0xFFFFFFFF);
						mAppointmentDateButton.setTag(1000);
						setAppointmentReminderTime();
						super.onPositiveActionClicked(fragment);
					}
					
					@Override
					public void onNegativeActionClicked(
						DialogFragment fragment) {
						Toast.makeText(
							fragment.getDialog().getContext(),
							getResources()
								.getString(
									R.string.general_cancelled),
							Toast.LENGTH_SHORT)
							.show();
						super.onNegativeActionClicked(fragment);
					}
				};
				
				dateBuilder.positiveAction(
					getResources().getString(R.string.button_ok))
					.negativeAction(
						getResources().getString(
							R.string.button_cancel));
				
				fragment = DialogFragment.newInstance(dateBuilder);
				fragment.show(getFragmentManager(), null);
				break;
			case R.id.dialogTimeOfAppointment:
				// The time picker opens at the hour and minute that Utility.getTimeLable parses
				// from the button's current text, so an edited appointment starts from its stored
				// time.
				Bundle paramsAppointmentTime = Utility.getTimeLable(
					context,
					mAppointmentTimeButton.getText().toString());
				Dialog.Builder appointmentTimeBuilder = new TimePickerDialog.Builder(
					paramsAppointmentTime.getInt("hour"),
					paramsAppointmentTime.getInt("minute")) {
					@Override
					public void onPositiveActionClicked(
						DialogFragment fragment) {
						TimePickerDialog dialog = (TimePickerDialog) fragment
							.getDialog();
						String time = dialog
							.getFormattedTime(new SimpleDateFormat(
								Utility.CREATE_NEW_SET_BUTTON_TIME_FORMAT,
								Locale.ENGLISH));
						mAppointmentTimeButton.setText(time);
						mAppointmentTimeButton.setTextColor(0xFFFFFFFF);
						// Tag 1001 marks the time as picked; together with the date tag, it lets
						// setAppointmentReminderTime fill the reminder.
						mAppointmentTimeButton.setTag(1001);
						setAppointmentReminderTime();
						super.onPositiveActionClicked(fragment);
					}
					
					@Override
					public void onNegativeActionClicked(
						DialogFragment fragment) {
						Toast.makeText(
							fragment.getDialog().getContext(),
							getResources()
								.getString(
									R.string.general_cancelled),
							Toast.LENGTH_SHORT)
							.show();
						super.onNegativeActionClicked(fragment);
					}
				};
				
				appointmentTimeBuilder.positiveAction(
					getResources().getString(R.string.button_ok))
					.negativeAction(
						getResources().getString(
							R.string.button_cancel));
				
				fragment = DialogFragment.newInstance(appointmentTimeBuilder);
				fragment.show(getFragmentManager(), null);
				break;
			
			case R.id.dialogReminderTimeOfAppointment:
				Bundle paramsReminderTime = Utility.getTimeLable(
					context,
					mReminderTimeButton.getText().toString());
				Dialog.Builder reminderTimeBuilder = new TimePickerDialog.Builder(
					paramsReminderTime.getInt("hour"),
					paramsReminderTime.getInt("minute")) {
					@Override
					public void onPositiveActionClicked(
						DialogFragment fragment) {
						TimePickerDialog dialog = (TimePickerDialog) fragment
							.getDialog();
						String time = dialog
							.getFormattedTime(new SimpleDateFormat(
								Utility.CREATE_NEW_SET_BUTTON_TIME_FORMAT,
								Locale.ENGLISH));
						mReminderTimeButton.setText(time);
						mReminderTimeButton.setTextColor(0xFFFFFFFF);
						// Tag 1002 marks a reminder chosen by hand, and setAppointmentReminderTime
						// leaves it alone from then until the form is reset. Picking a reminder
						// does not itself call setAppointmentReminderTime.
						mReminderTimeButton.setTag(1002);
						super.onPositiveActionClicked(fragment);
					}
					
					@Override
					public void onNegativeActionClicked(
						DialogFragment fragment) {
						Toast.makeText(
							fragment.getDialog().getContext(),
							getResources()
								.getString(
									R.string.general_cancelled),
							Toast.LENGTH_SHORT)
							.show();
						super.onNegativeActionClicked(fragment);
					}
				};
				
				reminderTimeBuilder.positiveAction(
					getResources().getString(R.string.button_ok))
					.negativeAction(
						getResources().getString(
							R.string.button_cancel));
				
				fragment = DialogFragment.newInstance(reminderTimeBuilder);
				fragment.show(getFragmentManager(), null);
				break;
			
			case R.id.checkBoxVoiceReminder:
				mVoiceReminder = (CheckBox) v
					.findViewById(R.id.checkBoxVoiceReminder);
				break;
			// Swaps in the appointment list with a fade. The transaction is not added to the back
			// stack, and nothing typed in the form is saved.
			case R.id.buttonCancel:
				FragmentTransaction ftx = getActivity()
					.getSupportFragmentManager().beginTransaction();
				ftx.setCustomAnimations(R.anim.abc_fade_in,
					R.anim.abc_fade_out);
				ftx.replace(R.id.content_frame,
					new CAppointmentsListViewFragment());
				ftx.commit();
				break;
			
			// saveAppointmentData shows its own toasts; a return of 1 adds a second toast
			// confirming creation, and 0 adds nothing.
			case R.id.buttonSave:
				int statusCode = saveAppointmentData(v);
				if (statusCode == 1) {
					Toast.makeText(
						getActivity(),
						getResources()
							.getString(
								R.string.new_appointment_created_successfully),
						Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	/**
	 * Fills the reminder button with the appointment time minus one hour. This happens only when
	 * both the date and time were picked in this form and the reminder was not set by hand. The
	 * date and time texts joined by a space must parse with CREATE_NEW_RECORD_DATE_FORMAT; on
	 * failure an error toast appears and the reminder is left unchanged.
	 */
	private void setAppointmentReminderTime() {
		int dateTag = (Integer) mAppointmentDateButton.getTag();
		int timeTag = (Integer) mAppointmentTimeButton.getTag();
		int remindertag = (Integer) mReminderTimeButton.getTag();
		if (dateTag == 1000 && timeTag == 1001
			&& remindertag != 1002) {
			SimpleDateFormat simpleDateFormatter = null;
			Date reminderDate = null;
			try {
				simpleDateFormatter = new SimpleDateFormat(
					Utility.CREATE_NEW_RECORD_DATE_FORMAT,
					Locale.ENGLISH);
				reminderDate = simpleDateFormatter.parse(mAppointmentDateButton
					.getText() + " " + mAppointmentTimeButton.getText());
			} catch (ParseException e) {
				e.printStackTrace();
			} // END OF TRY - CATCH
			if (reminderDate != null) {
				Date targetDate = new Date(reminderDate.getTime() - 3600000); // minus
																	// one
																	// hour
				String strReminderTime = Utility
					.requiredTimeFormatToSave(targetDate);
				// The saved time text is split on the space into its clock and AM/PM parts. An
				// appointment at 10:30 AM simply gives a 9:30 AM reminder. An appointment at 12:20
				// AM gives 11:20 PM, which reads as an 11 o'clock PM time, so the reminder is set
				// to 12:00 AM instead.
				String[] reminderDatesArray = strReminderTime.split(" ");
				if (reminderDatesArray[1].equalsIgnoreCase("PM")) {
					if (reminderDatesArray[0].split(":")[0].equalsIgnoreCase("11")) {
						strReminderTime = "12:00 AM";
					}
				}
				mReminderTimeButton.setText(strReminderTime);
			} else {
				Toast.makeText(
					context,
					getResources()
						.getString(
							R.string.general_save_unsuccessful_technical_error),
					Toast.LENGTH_SHORT).show();
			}
		}
	} // END OF METHOD -- setAppointmentReminderTime
	
	/**
	 * If the first word is a number (digits with an optional decimal part), the first two words
	 * swap places and a comma follows them, so "5 Mar Y" becomes "Mar 5, Y". Such text needs at
	 * least three space-separated words. Empty text, and text that starts with a non-numeric word,
	 * are returned unchanged.
	 */
	private String validateDateString(String strToValidate) {
		String strValidatedDate = strToValidate;
		if (strToValidate.length() > 0) {
			String[] dateArray = strToValidate.split(" ");
			if (dateArray[0].matches("\\d+(?:\\.\\d+)?")) {
				strValidatedDate = dateArray[1] + " " + dateArray[0] + ", "
					+ dateArray[2];
			}
		}
		return strValidatedDate;
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing its toast and
	 * returning 0. When all checks pass, it parses the date, builds writeParams and saves. It then
	 * resets the form, syncs the row to the server, adds the calendar event and updates
	 * favourites, returning 1 only after a successful write.
	 */
	private int saveAppointmentData(View v) {
		int retValue = 0;
		Bundle writeParams = new Bundle();
		// Verify doctor's name length
		String strDoctorName = mEditTextName.getText().toString().trim();
		if (strDoctorName.length() == 0) {
			Toast.makeText(
				context,
				getResources()
					.getString(
						R.string.general_validation_doctors_or_establishment_name),
				Toast.LENGTH_SHORT).show();
		}
		// Verify doctors category
		else {
			String strCategory = mTvCategoryItem.getText().toString().trim();
			// Until a category is chosen, the category text still equals the select_category
			// placeholder, compared ignoring case.
			if (strCategory.equalsIgnoreCase(getResources().getString(
				R.string.select_category))) {
				Toast.makeText(
					context,
					getResources()
						.getString(
							R.string.general_validation_doctors_category),
					Toast.LENGTH_SHORT).show();
			}
			// Verify appointment details length
			else {
				String strAppointmentDetails = mEditTextDetails.getText()
					.toString().trim();
				if (strAppointmentDetails.length() == 0) {
					Toast.makeText(
						context,
						getResources()
							.getString(
								R.string.general_validation_appointment_details),
						Toast.LENGTH_SHORT).show();
				}
				// Verify hospital address length
				else {
					String strDoctorAddress = mEditTextAddress.getText()
						.toString().trim();
					if (strDoctorAddress.length() == 0) {
						Toast.makeText(
							context,
							getResources()
								.getString(
									R.string.general_validation_hospital_address),
							Toast.LENGTH_SHORT).show();
					}
					// Verify Date of appointment
					else {
						String strDateOfAppointment = mAppointmentDateButton
							.getText().toString().trim();
						// Placeholders are compared ignoring case, so both the upper-case text
						// written by ResetCreateAppointments and the plain resource text count as
						// unset.
						if (strDateOfAppointment
							.equalsIgnoreCase(getResources()
								.getString(
									R.string.appointment_set_button_text_date))) {
							Toast.makeText(
								context,
								getResources()
									.getString(
										R.string.general_validation_set_appointment_date),
								Toast.LENGTH_SHORT).show();
						}
						// Verify time of appointment
						else {
							String strTimeOfAppointment = mAppointmentTimeButton
								.getText().toString().trim();
							if (strTimeOfAppointment
								.equalsIgnoreCase(getResources()
									.getString(
										R.string.appointment_set_button_text_time))) {
								Toast.makeText(
									context,
									getResources()
										.getString(
											R.string.general_validation_set_appointment_time),
									Toast.LENGTH_SHORT)
									.show();
							}
							// Verify time of reminder
							else {
								String strTimeOfReminder = mReminderTimeButton
									.getText().toString().trim();
								if (strTimeOfReminder
									.equalsIgnoreCase(getResources()
										.getString(
											R.string.appointment_set_button_text_reminder_time))) {
									Toast.makeText(
										context,
										getResources()
											.getString(
												R.string.general_validation_set_appointment_reminder_time),
										Toast.LENGTH_SHORT)
										.show();
								} // END OF IF STATEMENT .. REMINDER TIME
								else {
									// Phone and email are optional, and empty strings are saved as
									// they are.
									String strDoctorEmailId = mEditTextEmailId
										.getText().toString().trim();
									String strDoctorPhoneNumber = mEditTextPhoneNumber
										.getText().toString().trim();
									Date date = null;
									// Single quotes in the name, details and address are doubled,
									// the way quotes are escaped inside SQL string literals; these
									// escaped values are what goes into writeParams.
									strDoctorName = strDoctorName
										.replaceAll("'",
											"''");
									strAppointmentDetails = strAppointmentDetails
										.replaceAll(
											"'",
											"''");
									strDoctorAddress = strDoctorAddress
										.replaceAll(
											"'",
											"''");
									// Reorders day-first date text to month-first before the parse
									// attempts below.
									strDateOfAppointment = validateDateString(strDateOfAppointment);
									// Determine date here for further calculations
									SimpleDateFormat simpleDateFormatter = null;
									// Up to four formats are tried in turn. When the first parse
									// succeeds, it keeps the stored date and time text as typed.
									// Each later format that succeeds rewrites both through
									// requiredDateFormatToSave and requiredTimeFormatToSave.
									simpleDateFormatter = new SimpleDateFormat(
										Utility.CREATE_NEW_RECORD_DATE_FORMAT,
										Locale.ENGLISH);
									try {
										date = simpleDateFormatter
											.parse(strDateOfAppointment
												+ " "
												+ strTimeOfAppointment, new ParsePosition(0));
										// This parse gives null rather than throwing when the
										// first format fails, so the reversed format is tried next.
										if (date == null) {
											simpleDateFormatter = new SimpleDateFormat(
												Utility.CREATE_NEW_RECORD_REVERSE_DATE_AND_MONTH_DATE_FORMAT,
												Locale.ENGLISH);
											date = simpleDateFormatter
												.parse(strDateOfAppointment
													+ " "
													+ strTimeOfAppointment);
											strDateOfAppointment = Utility
												.requiredDateFormatToSave(date);
											strTimeOfAppointment = Utility
												.requiredTimeFormatToSave(date);
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}
									// Each further format runs only while every earlier one has
									// failed, and a ParseException just leaves date null for the
									// next attempt.
									if (date == null) {
										try {
											simpleDateFormatter = new SimpleDateFormat(
												Utility.CREATE_NEW_RECORD_REVERSE_DATE_AND_MONTH_SAMSUNG_DATE_FORMAT,
												Locale.ENGLISH);
											date = simpleDateFormatter
												.parse(strDateOfAppointment
													+ " "
													+ strTimeOfAppointment);
											strDateOfAppointment = Utility
												.requiredDateFormatToSave(date);
											strTimeOfAppointment = Utility
												.requiredTimeFormatToSave(date);
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
									if (date == null) {
										try {
											simpleDateFormatter = new SimpleDateFormat(
												Utility.CREATE_NEW_RECORD_REVERSE_DATE_AND_MONTH_SAMSUNG_DATE_DOT_FORMAT,
												Locale.ENGLISH);
											date = simpleDateFormatter
												.parse(strDateOfAppointment
													+ " "
													+ strTimeOfAppointment);
											strDateOfAppointment = Utility
												.requiredDateFormatToSave(date);
											strTimeOfAppointment = Utility
												.requiredTimeFormatToSave(date);
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
									
									// When no format matches, the raw date and time text plus the
									// device model and manufacturer go to analytics. An error
									// toast appears and nothing is saved.
									if (date == null) {
										
										// Track the possible queries
										updateGAEvent("DA Lite :"
											+ getResources()
												.getString(
													R.string.application_language)
											+ " : Create New Appointment Date Second Format : "
											+ strDateOfAppointment
											+ " "
											+ strTimeOfAppointment
											+ ", Device Model:"
											+ Build.MODEL
											+ ", Device Manufacturer:"
											+ Build.MANUFACTURER);
										Toast.makeText(
											context,
											getResources()
												.getString(
													R.string.general_save_unsuccessful_technical_error),
											Toast.LENGTH_SHORT)
											.show();
										retValue = 0;
									} else {
										// Date.getTime is in milliseconds, so dividing by 1000
										// gives whole seconds and drops any fraction; the
										// day-before mark is that value minus
										// Utility.ONE_DAY_INSECONDS.
										long appointmentTimeInSecondsSinceEpoch = date
											.getTime() / 1000;
										long dayBeforeReminderTimeInSecondsSinceEpoch = appointmentTimeInSecondsSinceEpoch
											- Utility.ONE_DAY_INSECONDS;
										Date reminderDate = null;
										try {
											simpleDateFormatter = new SimpleDateFormat(
												Utility.CREATE_NEW_RECORD_DATE_FORMAT,
												Locale.ENGLISH);
											// The reminder time is parsed on the appointment's own
											// date, so its seconds fall on that day; a 12:00 AM
											// reminder means the start of the appointment day.
											reminderDate = simpleDateFormatter
												.parse(strDateOfAppointment
													+ " "
													+ strTimeOfReminder);
										} catch (ParseException e) {
											e.printStackTrace();
										}
										long appointmentReminderTimeInSecondsSinceEpoch = reminderDate
											.getTime() / 1000;
										
										String strRemindADayBefore = "";
										if (mVoiceReminder.isChecked()) {
											strRemindADayBefore = "1";
										} else {
											strRemindADayBefore = "0";
										}
										// A null config_row_id marks a new row; a non-null value
										// carries the id of the row being edited.
										if (mConfigRowId != null) {
											writeParams
												.putString(
													"config_row_id",
													mConfigRowId);
										} else {
											writeParams
												.putString(
													"config_row_id",
													null);
										}
										// The place id is kept only when the address text still
										// equals the one from the suggestion or the arguments,
										// ignoring case; a typed or edited address is saved
										// without one.
										if (strDoctorAddress
											.equalsIgnoreCase(mLocationAddress)) {
											writeParams.putString(
												"place_id",
												mPlaceId);
										} else {
											writeParams.putString(
												"place_id",
												null);
										}
										writeParams.putString(
											"doctors_name",
											strDoctorName);
										writeParams
											.putString(
												"doctors_or_establishment_category",
												strCategory);
										writeParams.putString(
											"hospital_address",
											strDoctorAddress);
										writeParams
											.putString(
												"appointment_details",
												strAppointmentDetails);
										writeParams.putString(
											"date_of_appointment",
											strDateOfAppointment);
										writeParams.putString(
											"time_of_appointment",
											strTimeOfAppointment);
										writeParams.putString(
											"time_of_reminder",
											strTimeOfReminder);
										writeParams
											.putString(
												"date_and_time_of_appointment_in_seconds",
												Long.toString(
													appointmentTimeInSecondsSinceEpoch));
										writeParams
											.putString(
												"time_of_reminder_in_seconds",
												Long.toString(
													appointmentReminderTimeInSecondsSinceEpoch));
										writeParams
											.putString(
												"a_day_before_date_in_seconds",
												Long.toString(
													dayBeforeReminderTimeInSecondsSinceEpoch));
										writeParams
											.putString(
												"voice_reminder_flag",
												strRemindADayBefore);
										writeParams
											.putString(
												"day_before_reminder_time",
												strTimeOfReminder);
										writeParams
											.putString(
												"doctors_email",
												strDoctorEmailId);
										writeParams
											.putString(
												"doctors_phone",
												strDoctorPhoneNumber);
										// Both notify flags start at "0" on every save, edits
										// included.
										writeParams
											.putString(
												"appointment_day_notify_flag",
												"0");
										writeParams
											.putString(
												"previous_day_notify_flag",
												"0");
										
										// With no database, the save shows an error toast and
										// returns 0.
										if (mDatabase != null) {
											JSONArray inputItems = mDatabase
												.getAppointments(true);
											
											if (inputItems != null) {
												// A save goes ahead only while getAppointments(true)
												// returns fewer than five entries. At five or more,
												// FeaturesNotPossible is called and nothing is
												// written. A null list ends the save with 0 and no
												// message.
												if (inputItems
													.length() < 5) {
													long row_id = mDatabase
														.saveAppointmentData(writeParams);
													// A result of -1 from saveAppointmentData means the
													// write failed.
													if (row_id != -1) {
														Toast.makeText(
															getActivity()
																.getBaseContext(),
															getResources()
																.getString(
																	R.string.general_save_successful),
															Toast.LENGTH_SHORT)
															.show();
														// The form is cleared before the server sync. The
														// sync reads the row back by its id (a modify save
														// returns the update count, so its own id is sent),
														// not from the fields.
														ResetCreateAppointments();
														
														String registeredEmailId = mDatabase
															.ReadProfile()
															.getString(
																"profile_email_id");
														SaveRecordsInServer(
															mConfigRowId != null ? Long.parseLong(mConfigRowId) : row_id,
															registeredEmailId);
														// The reset form is a new appointment.
														mConfigRowId = null;
														retValue = 1;
													} else {
														Toast.makeText(
															context,
															getResources()
																.getString(
																	R.string.general_save_unsuccessful),
															Toast.LENGTH_SHORT)
															.show();
														retValue = 0;
													}
													
													// Only a saved appointment goes to the calendar and favourites
													if (retValue == 1) {
														// Add appointment into OS Calendar
														AddAppointmentToCalendar(writeParams);
														
														// Track favourites here, keyed by name:address, not by
														// the appointment's row id.
														writeParams.remove("config_row_id");
														mDatabase
															.updateUsersPreferredAppointments(writeParams);
													}
													
													// The analytics action names plain creation when the
													// fragment had no arguments; otherwise it names the
													// category that was passed in.
													if (inputParams == null) {
														updateGAEvent("DA Lite :"
															+ getResources()
																.getString(
																	R.string.application_language)
															+ " : Create New Appointment");
													} else {
														if (inputParams
															.getString("category")
															.toString()
															.trim() != null) {
															updateGAEvent("DA Lite :"
																+ getResources()
																	.getString(
																		R.string.application_language)
																+ " : Create New Appointment - Search "
																+ inputParams
																	.getString(
																		"category")
																	.toString()
																	.trim());
														} else {
															updateGAEvent("DA Lite :"
																+ getResources()
																	.getString(
																		R.string.application_language)
																+ " : Modify");
														}
													}
												} else {
													Utility.FeaturesNotPossible(context);
													retValue = 0;
												}
											}
										} else {
											Toast.makeText(
												context,
												getResources()
													.getString(
														R.string.general_save_unsuccessful),
												Toast.LENGTH_SHORT)
												.show();
											retValue = 0;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return retValue;
	} // END OF METHOD - saveAppointmentData
	
	/**
	 * Returns the form to its empty state: upper-case placeholders, picker tags back to 0, voice
	 * reminder off, floating titles blank and all three voice icons on mic. selectedIndex,
	 * mPlaceId and mLocationAddress keep their values.
	 */
	@SuppressLint("DefaultLocale")
	private void ResetCreateAppointments() {
		mEditTextName.setText("");
		mTvCategoryItem.setText(getResources().getString(R.string.select_category));
		mEditTextDetails.setText("");
		mEditTextAddress.setText("");
		mAppointmentDateButton.setText(getResources().getString(
			R.string.appointment_set_button_text_date).toUpperCase());
		mAppointmentTimeButton.setText(getResources().getString(
			R.string.appointment_set_button_text_time).toUpperCase());
		mReminderTimeButton.setText(getResources().getString(
			R.string.appointment_set_button_text_reminder_time)
			.toUpperCase());
		mAppointmentDateButton.setTag(0);
		mAppointmentTimeButton.setTag(0);
		mReminderTimeButton.setTag(0);
		mVoiceReminder.setChecked(false);
		mEditTextPhoneNumber.setText("");
		mEditTextEmailId.setText("");
		
		mTvTitleName.setText("");
		mTvCategory.setText("");
		mTvDetails.setText("");
		mTvAddress.setText("");
		
		ibVoiceDoctorsNameIcon.setImageBitmap(
			BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_mic));
		ibVoiceDoctorsNameIcon.setTag(NAME_ICON_MIC_ID);
		ibVoiceReminderAddressIcon.setImageBitmap(
			BitmapFactory.decodeResource(
				getResources(),
				R.drawable.ic_mic));
		ibVoiceReminderAddressIcon.setTag(ADDRESS_ICON_MIC_ID);
		ibVoiceReminderDetailsIcon.setImageBitmap(
			BitmapFactory.decodeResource(
				getResources(),
				R.drawable.ic_mic));
		ibVoiceReminderDetailsIcon.setTag(DETAILS_ICON_MIC_ID);
	}
	
	/**
	 * Sends one analytics event with the app's label as category and strAction as action. Before
	 * the first onStart there is no tracker, so nothing is sent.
	 */
	private void updateGAEvent(String strAction) {
		if (tracker != null) {
			String strCategory = context.getApplicationInfo().
				loadLabel(context.getPackageManager()).
				toString();
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory(strCategory)
				.setAction(strAction)
				.build());
		}
	}
	
	/**
	 * Opens the calendar's new-event screen prefilled from writeParams, where the user confirms
	 * the event. The title and description are formatted from resource templates with the doctor,
	 * date and time. The event starts at the saved appointment seconds and lasts
	 * default_calendar_duration hours.
	 */
	@SuppressLint({
		"NewApi", "StringFormatMatches"
	})
	private void AddAppointmentToCalendar(Bundle writeParams) {
		Intent intent;
		
		// The registered profile email is used only on the newer intent path, where it is passed
		// as EXTRA_EMAIL.
		String strUserRegisteredEmail = mDatabase.ReadProfile()
			.getString("profile_email_id");
		
		String strAppointmentDesc = context
			.getResources()
			.getString(R.string.calendar_notification_title);
		String strCalNotifyDesc = String.format(strAppointmentDesc, context
			.getResources()
			.getString(R.string.app_name));
		String strDateOfAppointment = writeParams
			.getString("date_of_appointment");
		String strTitle = context
			.getResources()
			.getString(R.string.calendar_notification_details);
		String strCalNotifyTitle = String.format(
			strTitle,
			writeParams.getString("doctors_name"),
			strDateOfAppointment,
			writeParams.getString("time_of_appointment"));
		String strAppointmentDetails = context.getResources()
			.getString(R.string.general_appointment_details)
			+ ":"
			+ writeParams.getString("appointment_details");
		
		String strCalendarSignature = context
			.getResources()
			.getString(R.string.calendar_notification_signature);
		
		String strCalEventAddress = writeParams
			.getString("hospital_address");
		long startTimeInMillis = (Long.parseLong(writeParams
			.getString("date_and_time_of_appointment_in_seconds"))) * 1000;
		// default_calendar_duration is parsed as a whole number of hours, so a value of 1 puts the
		// end 3,600,000 ms after the start.
		long endTimeInMillis = startTimeInMillis
			+ (Integer.parseInt(getResources().getString(
					R.string.default_calendar_duration))
				* 60 * 60 * 1000);
		
		// API level 14 and below use the older edit intent with plain extra names. Newer levels
		// use CalendarContract's insert intent, which also sets the time zone, attendee data and
		// busy availability.
		if (Build.VERSION.SDK_INT <= 14) {
			intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("title", strCalNotifyTitle);
			intent.putExtra("description", strCalNotifyDesc
				+ "\n\n"
				+ strCalNotifyTitle
				+ "\n"
				+ strAppointmentDetails
				+ "\n\n"
				+ strCalendarSignature);
			intent.putExtra("eventLocation", strCalEventAddress);
			intent.putExtra("beginTime", startTimeInMillis);
			intent.putExtra("endTime", endTimeInMillis);
			intent.putExtra("allDay", false);
			intent.putExtra("hasAlarm", 1);
			startActivity(intent);
		} else {
			TimeZone timeZone = TimeZone.getDefault();
			intent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID())
				.putExtra(CalendarContract.Events.TITLE, strCalNotifyTitle)
				.putExtra(CalendarContract.Events.DESCRIPTION, strCalNotifyDesc
					+ "\n\n"
					+ strCalNotifyTitle
					+ "\n"
					+ strAppointmentDetails
					+ "\n\n"
					+ strCalendarSignature)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeInMillis)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeInMillis)
				.putExtra(Intent.EXTRA_EMAIL, strUserRegisteredEmail)
				.putExtra(CalendarContract.Events.HAS_ATTENDEE_DATA, 1)
				.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
			startActivity(intent);
		}
	}
	
	// Server save
	private boolean SaveRecordsInServer(long row_id,
		String registeredUserEmail) {
		// Builds the server request from what getAppointmentsToSaveInServer returns for row_id.
		// REQUEST_TYPE joins the registered email and internal_save_all with an ampersand, and the
		// method returns true in every case.
		JSONArray jsonArray = mDatabase
			.getAppointmentsToSaveInServer(row_id);
		String requestType = registeredUserEmail.concat("&")
			.concat(getResources().getString(R.string.internal_save_all));
		JSONObject saveRecordsJSONObject = new JSONObject();
		try {
			saveRecordsJSONObject.put(
				"REQUEST_TYPE",
				requestType);
			saveRecordsJSONObject.put(
				"REQUIRED_ITEM",
				jsonArray);
			saveRecordsJSONObject.put(
				"SERVER_URL",
				"https://www.api.example/medical/drapprecords_new.php");
			// Sends only when Utility.isNetworkAvailable reports a connection; otherwise nothing
			// is sent. This fragment is the task's callback, and onTaskComplete ignores the reply.
			if (Utility.isNetworkAvailable(context)) {
				CHttpServer taskHttpConn = new CHttpServer(
					getActivity().getBaseContext(), this);
				taskHttpConn.execute(saveRecordsJSONObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Updates floating titles, voice icons and stored-value lookups as text changes. The branch is
	 * chosen by which field has focus, not by which field changed. So a setText on another field
	 * while the name field is focused runs the name branch, with that other field's text as s.
	 */
	class AllTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s,
			int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start,
			int before, int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (mEditTextName.isFocused()) {
				// Both s and the name text are checked, since s may belong to another field; only
				// a truly empty name brings up the nearby-doctor list and the mic icon.
				if (s.length() == 0
					&& mEditTextName.getText().length() == 0) {
					mTvTitleName.setText("");
					setSuggestedDoctorsList();
					ibVoiceDoctorsNameIcon.setImageBitmap(
						BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_mic));
					ibVoiceDoctorsNameIcon.setTag(NAME_ICON_MIC_ID);
				} else {
					mTvTitleName.setText(mEditTextName.getHint());
					mTvTitleName.setTextColor(getResources().getColor(
						R.color.hint_text_label_color));
					ibVoiceDoctorsNameIcon.setImageBitmap(
						BitmapFactory.decodeResource(
							getResources(),
							R.drawable.ic_clear));
					ibVoiceDoctorsNameIcon.setTag(NAME_ICON_CLEAR_ID);
				}
				// Each non-blank change starts a background lookup keyed by the name title; the
				// results arrive in GetPreferredListAsyncTask.onPostExecute.
				if (mDatabase != null) {
					try {
						String searchString = mEditTextName.getText()
							.toString().trim();
						if (searchString.length() > 0) {
							Bundle params = new Bundle();
							params.putString(
								"search_field",
								getResources().getString(
									R.string.doctor_name));
							params.putString("search_string",
								searchString);
							new GetPreferredListAsyncTask().execute(params);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if (mEditTextDetails.isFocused()) {
				// The details icon follows the text, mic when empty and clear otherwise, because
				// the click handler reads that tag to choose its action.
				if (s.length() == 0) {
					mTvDetails.setText("");
					ibVoiceReminderDetailsIcon.setImageBitmap(
						BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_mic));
					ibVoiceReminderDetailsIcon.setTag(DETAILS_ICON_MIC_ID);
				} else {
					mTvDetails.setText(mEditTextDetails.getHint());
					mTvDetails.setTextColor(getResources()
						.getColor(R.color.hint_text_label_color));
					ibVoiceReminderDetailsIcon.setImageBitmap(
						BitmapFactory.decodeResource(
							getResources(),
							R.drawable.ic_clear));
					ibVoiceReminderDetailsIcon.setTag(DETAILS_ICON_CLEAR_ID);
				}
				if (mDatabase != null) {
					try {
						String searchString = mEditTextDetails.getText()
							.toString().trim();
						if (searchString.length() > 0) {
							Bundle params = new Bundle();
							params.putString(
								"search_field",
								getResources()
									.getString(
										R.string.general_appointment_details));
							params.putString("search_string",
								searchString);
							new GetPreferredListAsyncTask().execute(params);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if (mEditTextPhoneNumber.isFocused()) {
				// Phone and email have no voice icon, so only their floating title and lookup
				// change. The address field is not among the branches, so typing there updates
				// nothing here.
				if (s.length() == 0) {
					mTvPhoneNumber.setText("");
				} else {
					mTvPhoneNumber.setText(mEditTextPhoneNumber.getHint());
					mTvPhoneNumber
						.setTextColor(getResources().getColor(
							R.color.hint_text_label_color));
				}
				if (mDatabase != null) {
					try {
						String searchString = mEditTextPhoneNumber
							.getText().toString().trim();
						if (searchString.length() > 0) {
							Bundle params = new Bundle();
							params.putString(
								"search_field",
								getResources().getString(
									R.string.general_mobile));
							params.putString("search_string",
								searchString);
							new GetPreferredListAsyncTask().execute(params);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if (mEditTextEmailId.isFocused()) {
				if (s.length() == 0) {
					mTvEmailId.setText("");
				} else {
					mTvEmailId.setText(mEditTextEmailId.getHint());
					mTvEmailId.setTextColor(getResources().getColor(
						R.color.hint_text_label_color));
				}
				if (mDatabase != null) {
					try {
						String searchString = mEditTextEmailId
							.getText().toString().trim();
						if (searchString.length() > 0) {
							Bundle params = new Bundle();
							params.putString(
								"search_field",
								getResources().getString(
									R.string.general_email));
							params.putString("search_string",
								searchString);
							new GetPreferredListAsyncTask().execute(params);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * The server reply is ignored; by the time the task completes, the row has already been
	 * written locally.
	 */
	@Override
	public void onTaskComplete(String response) {
		// Do nothing!
	}
}
