/*
 * Shows and edits the single stored user profile: email, name, suburb with coordinates, two
 * insurance numbers with optional camera photos, and a free or paid label. onCreateView inflates
 * the layout, init binds views and listeners and opens the CPersistData store, and getProfile
 * fills the fields from the stored Bundle. The suburb is set either by typing, which runs a
 * geocoder search and shows a drop-down, or by a PlacePicker result that is reverse-geocoded. Both
 * paths set mSuburbName and the coordinates, then post message 3 so the field is refreshed. Save
 * defers saveProfile to the UI thread, which builds one Bundle and hands it to a local write, a
 * server upload and a purchase-key lookup.
 */
package com.melrenex.drappointmentgermanlite.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.melrenex.drappointmentgermanlite.CAppointmentsListViewFragment;
import com.melrenex.drappointmentgermanlite.CCreateNewAppointmentFragment;
import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.adapters.SuburbDropDownCustomListViewAdapter;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.CHttpServer;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.GetNearByLocationServiceListAsyncTask;
import com.melrenex.drappointmentgermanlite.utils.IAsyncTaskServerConnection;
import com.melrenex.drappointmentgermanlite.utils.SuburbListRowItem;
import com.melrenex.drappointmentgermanlite.utils.Utility;
import com.melrenex.drappointmentgermanlite.vendors.autocomp.AccountAutoCompleteEditText;
import com.melrenex.materialdesignlibs.vendors.material.widget.Button;
import com.melrenex.materialdesignlibs.vendors.material.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Fragment {

	/**
	 * Static, and set in init to the hosting activity. The static getImageScalledSize and the
	 * inner tasks read it, so it holds whichever activity last inflated a Profile.
	 */
	private static Context context                     = null;
	private String TAG                                 = "Profile";
	/**
	 * Read from the stored profile in getProfile and written back unchanged by saveProfile, so the
	 * write targets the same record. It stays null when no profile was read.
	 */
	private String profile_config_row_id               = null;
	
	/**
	 * The two camera request codes let onActivityResult tell which card photo came back, private
	 * or public.
	 */
	private static final int CAMERA_REQUEST_PRIVATE    = 8888; 
	private static final int CAMERA_REQUEST_PUBLIC     = 8889;
	
	/**
	 * Request code that marks a PlacePicker result in onActivityResult.
	 */
	private int PLACE_PICKER_REQUEST 				   = 987;
	
	/**
	 * Containers holding the capture buttons. Each one is visible exactly when its photo view is
	 * hidden; every path that changes one also flips the image view and the clear row.
	 */
	private RelativeLayout mRLSavePrivateInsurance     = null;
	private RelativeLayout mRLSavePublicHealthCare     = null;

	private CPersistData mDatabase;
	
	private ScrollView scrollViewProfile               = null;
	private TextView tvProfileTitle                    = null;
	private TextView tvRegisteredEmail                 = null;
	private TextView tvRegisteredName                  = null;
	private TextView tvRegisteredSuburbName            = null;
	private TextView tvPrivateHealthInsuranceNumber    = null;
	private TextView tvPublicHealthCareNumber          = null;
	private TextView tvFreeOrPaidVersionDetails        = null;
	
	private AccountAutoCompleteEditText etRegisteredEmail           = null;
	private AccountAutoCompleteEditText etRegisteredName            = null;
	private AccountAutoCompleteEditText etRegisteredSuburbName      = null;
	private AccountAutoCompleteEditText etPrivateHealthInsuranceNumber  = null;
	private AccountAutoCompleteEditText etPublicHealthCareNumber       = null;
	
	private Button buttonSearchSuburb                  = null;
	private ImageView ivPrivateInsurance               = null;
	private ImageView ivPublicHealthCare               = null;
	
	private Button buttonSavePrivateInsurance =null;
	private Button buttonPrivateHealthInsuranceClear   = null;
	private Button buttonSavePublicHealthCare =null;
	private Button buttonPublicHealthCareClear   = null;
	
	private Button buttonSave                          = null;
	private Button buttonCancel                        = null;
	
	private LinearLayout linearLayoutPrivateHealthInsuranceClear = null;
	private LinearLayout LinearLayoutPublicHealthCareClear       = null;
	
	
	/**
	 * Suburb last chosen by the picker, by the drop-down or by loading. saveProfile keeps the
	 * coordinates only when the field text equals this value, and AllTextWatcher skips a new
	 * search when the text equals it.
	 */
	private String mSuburbName                         = "";
    /**
     * Load-time snapshot taken in getProfile and not changed elsewhere in this class.
     * SaveToDataBaseTask compares the saved suburb and coordinates against these to decide whether
     * the location changed.
     */
    private String mSuburbNameToCompare                = "";
	
	private double mSuburbLatitudeToCompare            = 0;
	private double mSuburbLongitudeToCompare           = 0;
	
	
	/**
	 * Coordinates of mSuburbName. They stay 0 until they are loaded, picked or chosen from the
	 * drop-down.
	 */
	private double mSuburbLatitude                     = 0;
	private double mSuburbLongitude                    = 0;
	
	/**
	 * The only search allowed to run; each new qualifying keystroke cancels it and starts another.
	 * searchSuburb nulls this field when it sees the cancellation.
	 */
	private SearchSuburbAyncTask mSuburbSearchTask     = null;
	
	private ProgressDialog mShowProgressDlg            = null;
	
	/**
	 * Purchase key read from the stored profile. A key longer than 10 characters marks the paid
	 * version.
	 */
	private String mPurchaseKey                        = "";
	
	private Tracker tracker                            = null;	
	
	/**Suburb list**/
	private Handler suburbResponseHandler = new Handler(new Handler.Callback() {
        // Message 3 copies mSuburbName into the suburb field and puts the cursor at the end. Every
        // suburb source (picker, drop-down, cancelled activity result) posts it. Other message
        // codes are consumed but do nothing. The handler runs on the looper of the thread that
        // built the fragment.
        @Override
        public boolean handleMessage(Message msg) {
        	
        	if(msg.what==3){
        		if(etRegisteredSuburbName!=null){
        			etRegisteredSuburbName.setText(mSuburbName);
        			etRegisteredSuburbName.setSelection(etRegisteredSuburbName.getText().length());
        		}
        	}
            return true;
        }
    });
	
	OnKeyListener onKeyListenerHandler = new OnKeyListener() {
		
		// Enter hides the keyboard. Returning false lets the edit text still handle the key
		// itself.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(event!=null){
				if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER)
				{
					Utility.HideKeyBoardGeneral(context, getActivity());
				}
			}
			return false;
		}
	};
	
	OnClickListener buttonSearchSuburbHandler = new OnClickListener() {

		// Tablets, meaning large or xlarge layouts, get a not-available toast instead. Otherwise
		// the current text is saved into mSuburbName first, so that a cancelled picker can restore
		// it through the handler. If Play services are missing or need repair, the exception is
		// printed and no picker opens.
		@Override
		public void onClick(View v) {
		
			if(isTablet(context)){
				
				Toast.makeText(context, getResources().getString(R.string.feature_not_available), Toast.LENGTH_SHORT).show();
				
			}else{
				
				mSuburbName = etRegisteredSuburbName.getText().toString();
				
				PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
				try {
					Intent intent = builder.build(getActivity());
					startActivityForResult(intent, PLACE_PICKER_REQUEST);  
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}
			
				
			}
		}
	};
	
	OnClickListener buttonSavePrivateInsuranceHandler = new OnClickListener() {
		
		// Opens the camera for the private card, except on tablets. The thumbnail comes back in
		// the "data" extra, which onActivityResult handles under CAMERA_REQUEST_PRIVATE.
		@Override
		public void onClick(View v) {
			if(isTablet(context)){
				
				Toast.makeText(context, getResources().getString(R.string.feature_not_available), Toast.LENGTH_SHORT).show();
				
			}else{
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, CAMERA_REQUEST_PRIVATE);
			}
		}
	};
	
	OnTouchListener buttonSavePrivateInsuranceOnTouchHandler = new OnTouchListener() {
		
		// Returns false so the touch is not consumed and the click listener still fires.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	
	OnClickListener buttonPrivateHealthInsuranceClearHandler = new OnClickListener() {
		
		// Drops the photo and shows the capture button again. Because saveProfile stores an image
		// only when the view is shown, the next save writes a null private image.
		@Override
		public void onClick(View v) {
			ivPrivateInsurance.setImageBitmap(null);
			mRLSavePrivateInsurance.setVisibility(View.VISIBLE);
			ivPrivateInsurance.setVisibility(View.GONE);
			linearLayoutPrivateHealthInsuranceClear.setVisibility(View.GONE);
		}
	};
	
	OnClickListener buttonPublicHealthCareClearHandler = new OnClickListener() {
		
		// Public-card counterpart of the private clear handler. The hidden view makes saveProfile
		// store a null public image.
		@Override
		public void onClick(View v) {
			ivPublicHealthCare.setImageBitmap(null);
			mRLSavePublicHealthCare.setVisibility(View.VISIBLE);
			ivPublicHealthCare.setVisibility(View.GONE);
			LinearLayoutPublicHealthCareClear.setVisibility(View.GONE);
			
		}
	};
	
	OnClickListener buttonSavePublicHealthCareHandler = new OnClickListener() {
		
		// Same flow as the private capture button, but the result arrives under
		// CAMERA_REQUEST_PUBLIC.
		@Override
		public void onClick(View v) {
			if(isTablet(context)){
				
				Toast.makeText(context, getResources().getString(R.string.feature_not_available), Toast.LENGTH_SHORT).show();
				
			}else{
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, CAMERA_REQUEST_PUBLIC);
			}
		}
	};
	
	
	OnClickListener buttonSaveHandler = new OnClickListener() {
		
		// Save is hidden so it cannot be tapped twice; saveProfile shows it again. The progress
		// dialog is shown before the task runs, and the task's onPostExecute performs the save on
		// the UI thread.
		@Override
		public void onClick(View v) {
			
			buttonSave.setVisibility(View.INVISIBLE);
			
			ShowPopUp();
			
			new saveProfileAsyncTask().execute();
		}
	};
	
	
	
	OnClickListener buttonCancelHandler = new OnClickListener() {
		
		// Leaves without saving, so unsaved edits are dropped.
		@Override
		public void onClick(View v) {
			gotoHomePage();
		}
	};
	
	/**
	 * Finds all views, applies fonts, wires listeners and creates the store. context must be set
	 * first, because AssetsObject and CPersistData receive it. The title gets fontSize + 4 and the
	 * buttons fontSize + 2.
	 */
	private void init(View view) {

		/*Fragment Text Objects, Buttons etc..*/
		
		context = getActivity();
		
		scrollViewProfile               = (ScrollView)view.findViewById(R.id.scrollViewProfile);
		tvProfileTitle                  = (TextView)view.findViewById(R.id.textViewTitleProfile);
		
		float fontSize = Utility.APP_FONT_SIZE;
	
		AssetsObject.regular(context, tvProfileTitle, fontSize + 4);
		
		mRLSavePrivateInsurance         = (RelativeLayout)view.findViewById(R.id.RLSavePrivateInsurance);
		mRLSavePublicHealthCare         = (RelativeLayout)view.findViewById(R.id.RLSavePublicHealthCare);
		
		tvRegisteredEmail                  = (TextView)view.findViewById(R.id.textViewRegisteredEmail);
		tvRegisteredName                   = (TextView)view.findViewById(R.id.textViewRegisteredName);
		tvRegisteredSuburbName             = (TextView)view.findViewById(R.id.textViewRegisteredSuburbName);
		tvPrivateHealthInsuranceNumber     = (TextView)view.findViewById(R.id.textViewPrivateHealthInsuranceNumber);
		tvPublicHealthCareNumber           = (TextView)view.findViewById(R.id.textViewPublicHealthCareNumber);
		
		tvFreeOrPaidVersionDetails         = (TextView)view.findViewById(R.id.tvFreeOrPaid);
		
		etRegisteredEmail                   = (AccountAutoCompleteEditText)view.findViewById(R.id.autoCompleteEditTextRegisteredEmail);
		etRegisteredName                    = (AccountAutoCompleteEditText)view.findViewById(R.id.autoCompleteEditTextRegisteredName);
		etRegisteredSuburbName              = (AccountAutoCompleteEditText)view.findViewById(R.id.autoCompleteEditTextRegisteredSuburbName);
		etPrivateHealthInsuranceNumber      = (AccountAutoCompleteEditText)view.findViewById(R.id.autoCompleteEditTextPrivateHealthInsuranceNumber);
		etPublicHealthCareNumber            = (AccountAutoCompleteEditText)view.findViewById(R.id.autoCompleteEditTextPublicHealthCareNumber);
				
		
		AssetsObject.regular(context, tvRegisteredEmail, fontSize);
		AssetsObject.regular(context, tvRegisteredName, fontSize);
		AssetsObject.regular(context, tvRegisteredSuburbName, fontSize);
		AssetsObject.regular(context, tvPrivateHealthInsuranceNumber, fontSize);
		AssetsObject.regular(context, tvPublicHealthCareNumber, fontSize);
		AssetsObject.bold(context, tvFreeOrPaidVersionDetails, fontSize);
		
		AssetsObject.regular(context, etRegisteredEmail, fontSize);
		AssetsObject.regular(context, etRegisteredName, fontSize);
		AssetsObject.regular(context, etRegisteredSuburbName, fontSize);
		AssetsObject.regular(context, etPrivateHealthInsuranceNumber, fontSize);
		AssetsObject.regular(context, etPublicHealthCareNumber, fontSize);
		
		/**Registered User**/
		etRegisteredEmail.setEnabled(false);
		// Email is read-only here, so its label is filled straight away instead of by the watcher.
		tvRegisteredEmail.setText(etRegisteredEmail.getHint());
		
		// One AllTextWatcher class serves four fields. Each instance works out which field changed
		// from focus, not from the Editable.
		etRegisteredName.addTextChangedListener(new AllTextWatcher());
		etRegisteredSuburbName.addTextChangedListener(new AllTextWatcher());
		etRegisteredSuburbName.setOnKeyListener(onKeyListenerHandler);
		
		etPrivateHealthInsuranceNumber.addTextChangedListener(new AllTextWatcher());
		etPublicHealthCareNumber.addTextChangedListener(new AllTextWatcher());
		etRegisteredName.setOnKeyListener(onKeyListenerHandler);
		etPrivateHealthInsuranceNumber.setOnKeyListener(onKeyListenerHandler);
		etPublicHealthCareNumber.setOnKeyListener(onKeyListenerHandler);
		
		// Photo views and clear rows start hidden; getProfile reveals them when stored images
		// exist.
		ivPrivateInsurance           	= (ImageView)view.findViewById(R.id.imageViewPrivateInsurance);
		ivPrivateInsurance.setVisibility(View.GONE);
		
		ivPublicHealthCare              = (ImageView)view.findViewById(R.id.imageViewPublicHealthCare);
		ivPublicHealthCare.setVisibility(View.GONE);
		
		linearLayoutPrivateHealthInsuranceClear = (LinearLayout)view.findViewById(R.id.linearLayoutPrivateHealthInsuranceClear);
		linearLayoutPrivateHealthInsuranceClear.setVisibility(View.GONE);
		
		LinearLayoutPublicHealthCareClear       = (LinearLayout)view.findViewById(R.id.LinearLayoutPublicHealthCareClear);
		LinearLayoutPublicHealthCareClear.setVisibility(View.GONE);
		
		
		buttonSearchSuburb              = (Button)view.findViewById(R.id.buttonRegisteredSearchSuburb);
		buttonSearchSuburb.setOnClickListener(buttonSearchSuburbHandler);
		
		AssetsObject.bold(context, buttonSearchSuburb, fontSize + 2);
		
		buttonSavePrivateInsurance     = (Button)view.findViewById(R.id.buttonSavePrivateInsurance);
		buttonSavePrivateInsurance.setOnClickListener(buttonSavePrivateInsuranceHandler);
		buttonSavePrivateInsurance.setOnTouchListener(buttonSavePrivateInsuranceOnTouchHandler);
		AssetsObject.bold(context, buttonSavePrivateInsurance, fontSize + 2);
		
		buttonSavePublicHealthCare     = (Button)view.findViewById(R.id.buttonSavePublicHealthCare);
		buttonSavePublicHealthCare.setOnClickListener(buttonSavePublicHealthCareHandler);
		AssetsObject.bold(context, buttonSavePublicHealthCare, fontSize + 2);
		
		buttonPrivateHealthInsuranceClear     = (Button)view.findViewById(R.id.buttonPrivateHealthInsuranceClear);
		buttonPrivateHealthInsuranceClear.setOnClickListener(buttonPrivateHealthInsuranceClearHandler);
		AssetsObject.bold(context, buttonPrivateHealthInsuranceClear, fontSize + 2);
		
		buttonPublicHealthCareClear     = (Button)view.findViewById(R.id.buttonPublicHealthCareClear);
		buttonPublicHealthCareClear.setOnClickListener(buttonPublicHealthCareClearHandler);
		AssetsObject.bold(context, buttonPublicHealthCareClear, fontSize + 2);
		
		buttonSave                      = (Button)view.findViewById(R.id.buttonProfileSave);
		buttonSave.setOnClickListener(buttonSaveHandler);
		AssetsObject.bold(context, buttonSave, fontSize + 2);
		
		
		buttonCancel                    = (Button)view.findViewById(R.id.buttonProfileCancel);
		buttonCancel.setOnClickListener(buttonCancelHandler);
		AssetsObject.bold(context, buttonCancel, fontSize + 2);
		
		/**Creating Profile Database object and file**/
		mDatabase     = new CPersistData(context);
	}
	
	/**
	 * The context argument is ignored; the static context is set later, in init.
	 */
	public static Fragment newInstance(Context context) {
		
        return new Profile();
    }
	
	/**
	 * init must run before getProfile, because getProfile uses mDatabase and the bound views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.general_fragment_profile,container, false);

		init(layout);
		
		getProfile();
		
		return layout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}
	
	/**
	 * Creates the tracker and sends one screen view. updateGAEvent sends nothing until this has
	 * run, since tracker is null before. It is called from onStart and paired with StopAnalytics
	 * in onStop.
	 */
	void StartAnalytics(){
		
		GoogleAnalytics analytics    = GoogleAnalytics.getInstance(getActivity());
		
	    tracker                         = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
	    tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language) + " : Profile");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	    
	    GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
	}
	
	void StopAnalytics(){
		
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

	/**
	 * Fills the form from the stored Bundle and returns silently when no profile exists, leaving
	 * the defaults. Empty coordinate strings leave latitude and longitude at 0, so the compare
	 * snapshot is also 0.
	 */
	private void getProfile(){
		
		Bundle params = mDatabase.ReadProfile();
		
		
		if(params!=null){
			
			profile_config_row_id = params.getString("config_row_id");
			
			etRegisteredEmail.setText(params.getString("profile_email_id"));
			
			if(etRegisteredName!=null){
				etRegisteredName.setText(params.getString("profile_name"));
				
				// A label shows the field's hint only when a value exists, which matches what
				// AllTextWatcher does while typing.
				if(params.getString("profile_name")!=null && params.getString("profile_name").length()>0){
					tvRegisteredName.setText(etRegisteredName.getHint());
				}
				
			}
			
			// Current and compare values start equal, so a save without suburb edits looks
			// unchanged to SaveToDataBaseTask.
			mSuburbName = mSuburbNameToCompare = params.getString("profile_suburb");
			
			if(params.getString("user_suburb_latitude").length() > 0){
				mSuburbLatitude  = mSuburbLatitudeToCompare  = Double.parseDouble(params.getString("user_suburb_latitude")); 
			}
			
            if(params.getString("user_suburb_longitude").length() > 0){
            	mSuburbLongitude = mSuburbLongitudeToCompare = Double.parseDouble(params.getString("user_suburb_longitude"));
			}
			
			if(mSuburbName != null){
				etRegisteredSuburbName.setText(mSuburbName);
				
				if(mSuburbName!=null && mSuburbName.length()>0){
					tvRegisteredSuburbName.setText(etRegisteredSuburbName.getHint());
				}
				
			}
			
			if(params.getString("profile_private_health_insurance_number").length() > 0){
				etPrivateHealthInsuranceNumber.setText(params.getString("profile_private_health_insurance_number"));
				tvPrivateHealthInsuranceNumber.setText(etPrivateHealthInsuranceNumber.getHint());
			}
			
			if(params.getString("profile_public_health_care_number").length() > 0){
				etPublicHealthCareNumber.setText(params.getString("profile_public_health_care_number"));
				tvPublicHealthCareNumber.setText(etPublicHealthCareNumber.getHint());
			}
			
			// Stored byte arrays are turned back into bitmaps. A null bitmap shows the capture
			// button instead of a photo.
			Bitmap bitmapPrivateInsurance = mDatabase.ByteArrayToImage(params.getByteArray("profile_private_health_insurance_image"));
			
			Bitmap bitmapPublicHealthCare = mDatabase.ByteArrayToImage(params.getByteArray("profile_public_health_care_image"));
			
			if(bitmapPrivateInsurance!=null){
				ivPrivateInsurance.setImageBitmap(bitmapPrivateInsurance);
				mRLSavePrivateInsurance.setVisibility(View.GONE);
				ivPrivateInsurance.setVisibility(View.VISIBLE);
				linearLayoutPrivateHealthInsuranceClear.setVisibility(View.VISIBLE);
			}else{
				ivPrivateInsurance.setImageBitmap(null);
				mRLSavePrivateInsurance.setVisibility(View.VISIBLE);
				ivPrivateInsurance.setVisibility(View.GONE);
				linearLayoutPrivateHealthInsuranceClear.setVisibility(View.GONE);
			}
			
			if(bitmapPublicHealthCare!=null){
				ivPublicHealthCare.setImageBitmap(bitmapPublicHealthCare);
				mRLSavePublicHealthCare.setVisibility(View.GONE);
				ivPublicHealthCare.setVisibility(View.VISIBLE);
				LinearLayoutPublicHealthCareClear.setVisibility(View.VISIBLE);
			}else{
				ivPublicHealthCare.setImageBitmap(null);
				mRLSavePublicHealthCare.setVisibility(View.VISIBLE);
				ivPublicHealthCare.setVisibility(View.GONE);
				LinearLayoutPublicHealthCareClear.setVisibility(View.GONE);
			}
			
			/**Free or paid version**/
			String strPlayStorePurchaseKey  = Utility.getConsumerkey(context, "PLAY_STORE_PURCHASE_KEY");
			mPurchaseKey                    = params.getString("direct_purchase_key");
			
			// Paid when either key is longer than 10 characters. For example, an 8-character store
			// key with an empty stored key gives the free label.
			if(strPlayStorePurchaseKey.length() > 10 || mPurchaseKey.length() > 10){
				
				tvFreeOrPaidVersionDetails.setText(getResources().getString(R.string.paid_version));
				
			}else{
				
				tvFreeOrPaidVersionDetails.setText(getResources().getString(R.string.free_version));
			}
		}
	}

	/**
	 * Runs on the UI thread, called from saveProfileAsyncTask.onPostExecute. It collects every
	 * field into one Bundle whose keys match those getProfile reads. The same Bundle goes to the
	 * local write and to the server upload.
	 */
	private void saveProfile(){
		
		final Bundle params = new Bundle();
		
		String emailId = "";
		String suburb = null;
		
		/**Required Fields**/
		emailId =etRegisteredEmail.getText().toString().trim();
		
		params.putString("config_row_id", profile_config_row_id);
		params.putString("uid", "1000");
		params.putString("profile_email_id", emailId);
		
		/**Name**/
		if((etRegisteredName.getText())!=null){
			String name = etRegisteredName.getText().toString().trim();
			params.putString("profile_name", name);
		}
		
		/**Suburb**/
		if(etRegisteredSuburbName.getText()!=null){
			suburb = etRegisteredSuburbName.getText().toString().trim();
			params.putString("profile_suburb", suburb);
		}
		
		/**Private Health Insurance number**/
		if((etPrivateHealthInsuranceNumber.getText())!=null){
			String privateHealthInsurance = etPrivateHealthInsuranceNumber.getText().toString().trim();
			params.putString("profile_private_health_insurance_number", privateHealthInsurance);
		}
		
		/**Public Health Care number**/
		if((etPublicHealthCareNumber.getText())!=null){
			String publicHelathCareNumber = etPublicHealthCareNumber.getText().toString().trim();
			params.putString("profile_public_health_care_number", publicHelathCareNumber);
		}
		
		/**Private Insurance image**/
		if(ivPrivateInsurance.isShown() && ivPrivateInsurance!=null){
			Bitmap privateHelathInsuranceImage = ((BitmapDrawable)ivPrivateInsurance.getDrawable()).getBitmap();
			params.putByteArray("profile_private_health_insurance_image",mDatabase.ImageToByteArray(privateHelathInsuranceImage));
		}else{
			params.putByteArray("profile_private_health_insurance_image",null);
		}
		
		/**Public HealthCare image**/
		if(ivPublicHealthCare.isShown() && ivPublicHealthCare!=null){
			Bitmap publicHelathCareImage = ((BitmapDrawable)ivPublicHealthCare.getDrawable()).getBitmap();
			params.putByteArray("profile_public_health_care_image",mDatabase.ImageToByteArray(publicHelathCareImage));
		}else{
			params.putByteArray("profile_public_health_care_image",null);
		}
		
		/**Suburb Latitude and Longitude**/
		if(suburb.equalsIgnoreCase(mSuburbName)){
			
			params.putString("user_suburb_latitude", Double.toString(mSuburbLatitude));
			params.putString("user_suburb_longitude", Double.toString(mSuburbLongitude));
			
		}else{
			
			params.putString("user_suburb_latitude", null);
			params.putString("user_suburb_longitude", null);
		}
		
		// Language, country and ISO code come from Utility and travel with the profile.
		Bundle appParams = Utility.getApplicationLanguge(context);
		/**Saving Application Language, Country etc...**/
		params.putString("app_language", appParams.getString("app_language"));
		params.putString("country", appParams.getString("country"));
		params.putString("app_language_iso_code", appParams.getString("app_language_iso_code"));
		
		
		/**Save the install date of app**/
		long firstInstalledTime=0;
		
		// The install time comes from PackageManager. If the lookup fails it stays 0 and is saved
		// as "N/A".
		try {
			firstInstalledTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(firstInstalledTime!=0){
			String strFirstInstalledTime = Utility.getDateAndTimeFromMilliSeconds(firstInstalledTime);
			params.putString("app_installed_date", strFirstInstalledTime);
		}else{
			params.putString("app_installed_date", "N/A");
		}	
		
		params.putString("profile_updated_date", Utility.getToday(new Date()));
		
		/**Save the android device info**/
		params.putString("manufacturer", Build.MANUFACTURER);
		params.putString("model", Build.MODEL);
		params.putString("brand", Build.BRAND);
		params.putString("display", Build.DISPLAY);
		params.putString("product", Build.PRODUCT);
		params.putString("device", Build.DEVICE);
		/**Write is as a async task**/
		new SaveToDataBaseTask().execute(params);
		
		/** Sending values to server, json objects*/
		new SaveProfileInServerAsyncTask().execute(params);
		
		/**Checking registered key details**/
		new GetUserPurchasedKeyAsyncTask().execute(new String[]{emailId});
		
		// Save reappears as soon as the tasks are started, not when they finish. The dialog closes
		// later, in SaveToDataBaseTask.
		buttonSave.setVisibility(View.VISIBLE);
		
		if(getActivity()!=null){
			
			updateGAEvent("DA Lite :" + getActivity().getResources().getString(R.string.application_language) + " : Profile Modified");
		}
		
		
	}

	/**
	 * Uses the app label as the event category. Nothing is sent while the tracker or the context
	 * is null.
	 */
	private void updateGAEvent(String strAction){
		
		if(tracker!=null){
			
			if(context!=null){
				String strCategory = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(); 
				
				tracker.send(new HitBuilders.EventBuilder()
			    .setCategory(strCategory)
			    .setAction(strAction)
			    .build());
			}
		}
	}
	
	public void hideKeyboard(View view) {
		// Relies on the static context set in init.
		InputMethodManager inputMethodManager =(InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public boolean isTablet(Context context) {
	    // Masks the size bits of screenLayout. Large and xlarge count as tablets, and on them the
	    // camera and the picker are disabled.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Camera thumbnails are scaled to the screen by getScaledImage, then given 2-pixel rounded
		// corners, before the photo view replaces the capture button.
		if(requestCode==CAMERA_REQUEST_PRIVATE && resultCode==Activity.RESULT_OK){
			Bitmap bitmap = (Bitmap)data.getExtras().get("data");
			
			/**Cropping the image as required**/
			Bitmap resizedBitmap = getRoundedCornerBitmap(getScaledImage(context, bitmap),2);
			
			ivPrivateInsurance.setImageBitmap(resizedBitmap);
			
			mRLSavePrivateInsurance.setVisibility(View.GONE);
			
			ivPrivateInsurance.setVisibility(View.VISIBLE);
			
			linearLayoutPrivateHealthInsuranceClear.setVisibility(View.VISIBLE);
			
			updateGAEvent("DA Lite :" + this.getResources().getString(R.string.application_language) + " : Profile Private Health Insurance Updated");
		}else if(requestCode==CAMERA_REQUEST_PUBLIC && resultCode==Activity.RESULT_OK){
			
			Bitmap bitmap = (Bitmap)data.getExtras().get("data");
			
			/**Cropping the image as required**/
			Bitmap resizedBitmap = getRoundedCornerBitmap(getScaledImage(context, bitmap),2);
			
			ivPublicHealthCare.setImageBitmap(resizedBitmap);
			
			mRLSavePublicHealthCare.setVisibility(View.GONE);
			
			ivPublicHealthCare.setVisibility(View.VISIBLE);
			
			LinearLayoutPublicHealthCareClear.setVisibility(View.VISIBLE);
			
			updateGAEvent("DA Lite :" + this.getResources().getString(R.string.application_language) + " : Profile Public Health Care Updated");
					
		}else if(requestCode == PLACE_PICKER_REQUEST  && resultCode == Activity.RESULT_OK){
			
			/**From Map/GPS View, update the suburb edit text**/
			
			Place place = PlacePicker.getPlace(data, getActivity().getApplicationContext());
			
			// These return values are discarded and change no state.
			place.getName();
		    place.getAddress();
		    PlacePicker.getAttributions(data);
		    
			GetDeviceSuburbFromLatLong(place.getLatLng());
			
			updateGAEvent("DA Lite :" + this.getResources().getString(R.string.application_language) + " : Profile Location Using Map View");
			
		}else{
			
			if(mSuburbName!=null){
				
				suburbResponseHandler.sendEmptyMessage(3);
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reverse-geocodes the picked point to at most one address and uses its locality as the
	 * suburb, together with the picked coordinates. If the lookup throws IOException, or the
	 * locality is null and the NullPointerException is caught, the previous suburb and coordinates
	 * remain. A null point just re-posts the current name.
	 */
	private void GetDeviceSuburbFromLatLong(LatLng latlng) {
		
		if(latlng!=null){
			
			 Geocoder geoCoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
			 
			 try {
				 List<Address> address = geoCoder.getFromLocation(latlng.latitude,latlng.longitude, 1);
				 
				 if(address.size()>0){
					 
					 mSuburbName = address.get(0).getLocality().toString().trim();
					 mSuburbLatitude  = latlng.latitude;
					 mSuburbLongitude = latlng.longitude;
					 suburbResponseHandler.sendEmptyMessage(3);
				 }
				 
			 }catch (IOException  e) {
	    		 
			 }catch (NullPointerException e) {
				 
			 }
		}else{
			
			if(mSuburbName!=null){
				suburbResponseHandler.sendEmptyMessage(3);
			}
		}
	}
	
	/**
	 * Called from SearchSuburbAyncTask on a background thread. It asks the geocoder for up to 8
	 * matches and keeps only those with coordinates. rowId counts kept items only, so it equals
	 * each item's position in the list. The method returns null when no geocoder is present, on
	 * IOException, on zero matches or on cancellation.
	 */
	private List<SuburbListRowItem> searchSuburb(String strSuburbSearchText){
    	
    	if(Geocoder.isPresent()){
    		
    		List<Address> addresses  = null;
    		int rowId = 0;
    		List<SuburbListRowItem> rowItemsSuburb = null;
    		
    		try{
	    		Geocoder gc = new Geocoder(getActivity().getApplicationContext());
	    		addresses   = gc.getFromLocationName(strSuburbSearchText, 8); // get the found Address Objects
	    		
	    		if(addresses.size()>0){
	    			
	    			rowItemsSuburb = new ArrayList<SuburbListRowItem>();
	    			
		    		for(Address address : addresses) {
		    			
		    			if(address.hasLatitude() && address.hasLongitude()) {
		    				
		    				Bundle params = new Bundle();
		    				
		    				params.putInt("rowId",rowId++);
		    				params.putDouble("latitude", address.getLatitude());
		    				params.putDouble("longitude", address.getLongitude());
		    				
		    				// With no locality the suburb name is null, and the drop-down click
		    				// then falls back to the joined address lines.
		    				if(address.getLocality()!=null){
		    					params.putString("suburb", address.getLocality());
		    				}else{
		    					params.putString("suburb", null);
		    				}
		    				
		    				params.putString("suburbAddress",address.getAddressLine(0) + "," + address.getAddressLine(1));
		    				
		    				SuburbListRowItem item = new SuburbListRowItem(params);
		    				rowItemsSuburb.add(item);
		    
		    				// Cancellation is checked after each kept item, so a newer keystroke's
		    				// search stops this one early.
		    				if(mSuburbSearchTask.isCancelled()){
		    					
		    					mSuburbSearchTask = null;
		    					
		    					return null;
		    				}
		    			}
		    		}
		    	}
    		}catch(IOException e){
    		}
    		
	    	return rowItemsSuburb;
    	}else{
    		return null;
    	}
    }

	/**
	 * Static. Width is the screen width minus 10 pixels (minus 6 for small layouts); height is the
	 * screen height divided by 1.2 in every branch. For example, a normal 1080 x 1920 portrait
	 * screen gives 1070 x 1600. The image is re-encoded as JPEG at quality 100, decoded, then
	 * stretched without keeping its aspect ratio. A null image returns null.
	 */
	public static Bitmap getScaledImage(Context context, Bitmap image){
		
		int screenWidth   = 0;
		int screenHeight  = 0;
		
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
 		WindowManager windowManager = ((WindowManager)context.getSystemService(context.WINDOW_SERVICE));
 		Display display = windowManager.getDefaultDisplay();
	    
		/**Required Display Metrics**/
 		DisplayMetrics metrics = new DisplayMetrics();
 		display.getMetrics(metrics);
		
		switch(screenSize) {
        	case Configuration.SCREENLAYOUT_SIZE_LARGE:
        		
        		screenWidth     = metrics.widthPixels - 10;    
        		
        		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        			
        			screenHeight = (int) (metrics.heightPixels/1.2);
        		  
        		}
        		else{
        			
        			screenHeight = (int) (metrics.heightPixels/1.2);
        			
        		}
	        	
        		break;
        	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        		
        		screenWidth     = metrics.widthPixels - 10;
        		
        		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        			
        			screenHeight = (int) (metrics.heightPixels/1.2);
        			
        		}else{
        			
        			screenHeight = (int) (metrics.heightPixels/1.2);
        			
        		}
	        	
        		break;
	        case Configuration.SCREENLAYOUT_SIZE_SMALL:
	        	
	        	screenWidth     = metrics.widthPixels - 6;
	        	
	        	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	        		
	        		screenHeight = (int) (metrics.heightPixels/1.2);
	        		
        		}else{
        			
        			screenHeight = (int) (metrics.heightPixels/1.2);
        			
        		}
	        	
        		break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
	            
            default:
            	screenWidth     = metrics.widthPixels - 10;
	        	
	        	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	        		
	        		screenHeight = (int) (metrics.heightPixels/1.2);
	        		
        		}else{
        			
        			screenHeight = (int) (metrics.heightPixels/1.2);
        			
        		}
	        	
        		break;
        }
		
		/** Scaling Bitmap as required */
		
		Bitmap bitmap = null;
		
		if(image!=null){
			
			ByteArrayOutputStream blob = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, blob);
			byte[] bitmapdata = blob.toByteArray();
			bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length),screenWidth, screenHeight, true);
			
		}
		
		
		
		return bitmap;
		
	}
	
	/**
	 * Uses the same widths as getScaledImage, but landscape heights divide by 1.3. Portrait
	 * heights divide by 4 for large, 3 for normal and default, and 2 for small layouts; for
	 * example, a normal 1920-pixel-high portrait screen gives 640. It reads the static context, so
	 * an instance must have run init first.
	 */
	public static Bundle getImageScalledSize(){
		
		Bundle params = null;
		int screenWidth   = 0;
		int screenHeight  = 0;
		
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
 		WindowManager windowManager = ((WindowManager)context.getSystemService(context.WINDOW_SERVICE));
 		Display display = windowManager.getDefaultDisplay();
	    
		/**Required Display Metrics**/
 		DisplayMetrics metrics = new DisplayMetrics();
 		display.getMetrics(metrics);
		
		switch(screenSize) {
        	case Configuration.SCREENLAYOUT_SIZE_LARGE:
        		
        		screenWidth     = metrics.widthPixels - 10;    
        		
        		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        			
        			screenHeight = (int) (metrics.heightPixels/1.3);
        		  
        		}
        		else{
        			
        			screenHeight = metrics.heightPixels/4;
        			
        		}
	        	
        		break;
        	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        		
        		screenWidth     = metrics.widthPixels - 10;
        		
        		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        			
        			screenHeight = (int) (metrics.heightPixels/1.3);
        			
        		}else{
        			
        			screenHeight = metrics.heightPixels/3;
        			
        		}
	        	
        		break;
	        case Configuration.SCREENLAYOUT_SIZE_SMALL:
	        	
	        	screenWidth     = metrics.widthPixels - 6;
	        	
	        	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	        		
	        		screenHeight = (int) (metrics.heightPixels/1.3);
	        		
        		}else{
        			
        			screenHeight = metrics.heightPixels/2;
        			
        		}
	        	
        		break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
	            
            default:
            	screenWidth     = metrics.widthPixels - 10;
	        	
	        	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	        		
	        		screenHeight = (int) (metrics.heightPixels/1.3);
	        		
        		}else{
        			
        			screenHeight = metrics.heightPixels/3;
        			
        		}
        		
        		break;
        }
		
		params = new Bundle();
		params.putInt("screenWidth", screenWidth);
		params.putInt("screenHeight", screenHeight);
		
		return params;
		
	}
	
	/**
	 * Draws an antialiased rounded rectangle as a mask, then draws the bitmap with SRC_IN, which
	 * keeps its pixels only inside the mask. The output has the input's size in ARGB_8888, with
	 * transparent corners.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPixelSize) {
		
	    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    final float roundPx = roundPixelSize;

	    paint.setAntiAlias(true);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, rect, rect, paint);

	    return output;
	}
	
	/**
	 * Replaces content_frame with the appointment list when getAppointments(false) is non-empty.
	 * Otherwise it opens the new-appointment fragment and sets the title to item 1 of the drawer
	 * titles, in upper case.
	 */
	private void gotoHomePage(){
		
		
		FragmentTransaction ftx = getActivity().getSupportFragmentManager().beginTransaction();
		ftx.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
		
		if(mDatabase.getAppointments(false).length() > 0){
			
			ftx.replace(R.id.content_frame, new CAppointmentsListViewFragment());
			
		}else{
			
			ftx.replace(R.id.content_frame, new CCreateNewAppointmentFragment());
			
			getActivity().setTitle(getResources().getStringArray(R.array.navigation_drawer_menu_title_items)[1].toUpperCase());
		}
		
		ftx.commit();
		
	}
	
	/**
	 * Does nothing in the background. It only moves saveProfile to onPostExecute, on the UI
	 * thread, after ShowPopUp has queued the dialog.
	 */
	private class saveProfileAsyncTask extends AsyncTask<Void, Void, Void>{
		
		
		@Override
		protected Void doInBackground(Void... params) {
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void response) {
			
			saveProfile();
		}
	}
	
	/**Private class**/
	private class SearchSuburbAyncTask extends AsyncTask<String, Void, List<SuburbListRowItem>>{
    	/**
    	 * Searches only when the text has at least 3 characters; for example, "Be" returns null
    	 * and no drop-down appears.
    	 */
    	@Override
		protected List<SuburbListRowItem> doInBackground(String... params) {
			
			List<SuburbListRowItem> searchSuburbList = null;
    		
    		/**Looking up matching addresses via the geocoder**/
    		if(params[0].length() >=3 ){
    			
    			searchSuburbList = searchSuburb(params[0].toString().trim());
    		}
    		
    		return searchSuburbList;
		}
		
		@Override
	    protected void onPostExecute(final List<SuburbListRowItem> searchSuburbList) {
			
			 if(searchSuburbList!=null){
				   
				 SuburbDropDownCustomListViewAdapter CAdapter = new SuburbDropDownCustomListViewAdapter(getActivity().getApplicationContext(), R.layout.suburb_drop_downlist_item, searchSuburbList); 
				 CAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 
				 // The callback field is static on the adapter class, so each search replaces the
				 // previous callback. The clicked view's id is used as the index into this
				 // search's list.
				 SuburbDropDownCustomListViewAdapter.SetOnItemClickListenerCallback = new SuburbDropDownCustomListViewAdapter.ListItemClickCallback(){
						
					@Override
					public void onItemClick(View v) {
						
						if(v.getId()!=-1){
				    		
				    		if(searchSuburbList.get(v.getId()).getSuburbName()!=null){
				    			mSuburbName = searchSuburbList.get(v.getId()).getSuburbName();
				    			
				    		}else{
				    			mSuburbName = searchSuburbList.get(v.getId()).getSuburbAddress();
				    		}
				    		
				    		// The handler runs later on the looper, so the coordinates set just
				    		// below are in place before the field text changes. The text then
				    		// equals mSuburbName, so the watcher starts no new search.
				    		suburbResponseHandler.sendEmptyMessage(3);
				    		
							
				    		mSuburbLatitude  = searchSuburbList.get(v.getId()).getLatitude();
				    		mSuburbLongitude = searchSuburbList.get(v.getId()).getLongitude();
						}
					}
				 };				     
				 
				 etRegisteredSuburbName.setAdapter(CAdapter);
				 etRegisteredSuburbName.showDropDown();
			   
			 }
		}
    }
	
	/**
	 * Because it picks the field by focus, text set while a field is unfocused, as in getProfile,
	 * leaves the labels alone. Emptying a field clears its label; typing shows the hint as a label
	 * in the hint color.
	 */
	private class AllTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			if(etRegisteredName.isFocused()){
				
				if(s.length()==0){
					tvRegisteredName.setText("");
				}else{
					tvRegisteredName.setText(etRegisteredName.getHint());
					tvRegisteredName.setTextColor(getResources().getColor(R.color.hint_text_label_color));
				}
				
			}else if(etRegisteredSuburbName.isFocused() && (!mSuburbName.equalsIgnoreCase(s.toString()))){
				
				if(s.length()==0){
					tvRegisteredSuburbName.setText("");
				}else{
					
					tvRegisteredSuburbName.setText(etRegisteredSuburbName.getHint());
					tvRegisteredSuburbName.setTextColor(getResources().getColor(R.color.hint_text_label_color));
					
					// Cancelling the previous search keeps only the latest text's results from
					// reaching the drop-down.
					if(mSuburbSearchTask!=null){
		    			mSuburbSearchTask.cancel(true);
		    		}
					
					mSuburbSearchTask = new SearchSuburbAyncTask();
					mSuburbSearchTask.execute(new String[]{s.toString()});
				}
				
			}else if(etPrivateHealthInsuranceNumber.isFocused()){
				
				if(s.length()==0){
					tvPrivateHealthInsuranceNumber.setText("");
				}else{
					
					tvPrivateHealthInsuranceNumber.setText(etPrivateHealthInsuranceNumber.getHint());
					
					tvPrivateHealthInsuranceNumber.setTextColor(getResources().getColor(R.color.hint_text_label_color));
					
				}
				
			}else if(etPublicHealthCareNumber.isFocused()){
				
				if(s.length()==0){
					tvPublicHealthCareNumber.setText("");
				}else{
					
					tvPublicHealthCareNumber.setText(etPublicHealthCareNumber.getHint());
					tvPublicHealthCareNumber.setTextColor(getResources().getColor(R.color.hint_text_label_color));
					
				}
				
			}
		}
	}
	
	/**
	 * In the background it builds the profile JSON from the saved Bundle plus the stored purchase
	 * key; any exception yields null and nothing is sent. After that, it sends the JSON through
	 * CHttpServer only when a network is available, and the reply is ignored.
	 */
	private class SaveProfileInServerAsyncTask extends AsyncTask<Bundle, Void, JSONObject> implements IAsyncTaskServerConnection{
    	
		String key = "";
		
		@Override
		protected JSONObject doInBackground(Bundle... params) {
			
			JSONObject profileJSONObject = null;
			Bundle paramsProfile = null;
			
			try {
				
				/** Reading the previously stored purchase key **/
				paramsProfile = mDatabase.ReadProfile();
				
				if(paramsProfile!=null){
					key = paramsProfile.getString("direct_purchase_key");
				}
				
				profileJSONObject = Utility.getProfileJSONObject(context,params[0], key);
			
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return profileJSONObject;
		}
		
		@Override
	    protected void onPostExecute(JSONObject jsonObject) {
			
			if(jsonObject!=null){
			
				if(Utility.isNetworkAvailable(context)){
					
					CHttpServer taskHttpConn = new CHttpServer(context, this); 
					taskHttpConn.execute(new String[]{jsonObject.toString()});
				}
			}
		}
		
		public void onTaskComplete(String response) {
			
		}
	}
	
	
	
	/**
	 * Builds a request for the given email and sends it when it is non-empty and a network is
	 * available. onTaskComplete then writes the returned purchase key into the stored profile, but
	 * only when the first returned email matches the stored email, ignoring case. The free or paid
	 * label changes only on the next getProfile.
	 */
	private class GetUserPurchasedKeyAsyncTask extends AsyncTask<String, Void, JSONObject> implements IAsyncTaskServerConnection{
		
		@Override
		protected JSONObject doInBackground(String... params) {
			
			//current user email id
			String emailId = params[0];
			
			JSONObject profileJSONObject = null;
			
			profileJSONObject = Utility.getApplicationPurchasedKey(context, emailId);
			
			return profileJSONObject;
		}
		
		@Override
	    protected void onPostExecute(JSONObject jsonObject) {
			
			if(jsonObject!=null){
				
				if(jsonObject.length() > 0){
					
					if(Utility.isNetworkAvailable(context)){
						
						CHttpServer taskHttpConn = new CHttpServer(context, this); 
						taskHttpConn.execute(new String[]{jsonObject.toString()});
					}
				}
			}
		}
		
		public void onTaskComplete(String response) {
			
			if(response!=null){
				
				// A reply without "{" is skipped before being parsed as a JSON array, so
				// plain-text replies never reach the parser.
				if(response.contains("{")){
					
					try {
						JSONArray jsonArray = new JSONArray(response.trim());
						
						if(jsonArray.length() > 0){
							
							if(mDatabase!=null){
								
								Bundle params = mDatabase.ReadProfile();
								
								if(params!=null){
								
									if(params.getString("profile_email_id").equalsIgnoreCase(jsonArray.getJSONObject(0).getString("profile_email_id"))){
										
										params.putString("direct_purchase_key", jsonArray.getJSONObject(0).getString("direct_purchase_key"));
										
										mDatabase.WriteProfile(params);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * In the background it records the saved suburb and coordinates, where null coordinates become
	 * 0, then writes the profile. A result of -1 means the write failed or there was no store.
	 */
	private class SaveToDataBaseTask extends AsyncTask<Bundle, Void, Long>{
		
		String suburbName = null;
		double latitude   = 0;
		double longitude  = 0;
		
		@Override
		protected Long doInBackground(Bundle... params) {
			
			long result = -1;
			
			if(mDatabase!=null){
				
				 /**Validating suburb and drop down suburb**/
			    suburbName = params[0].getString("profile_suburb");
			    
			    if(params[0].getString("user_suburb_latitude")!=null){
			    	latitude   = Double.parseDouble(params[0].getString("user_suburb_latitude"));
			    }
			    
			    if(params[0].getString("user_suburb_longitude")!=null){
			    	longitude  = Double.parseDouble(params[0].getString("user_suburb_longitude"));
			    }
				
				result =  mDatabase.WriteProfile(params[0]);
				
			}
			return result;
		}
		@Override
		protected void onPostExecute(Long result) {
			
			 // Compares against the load-time snapshot. With latitude and longitude unchanged,
			 // suggestions are deleted only if the name changed or is empty. A changed coordinate
			 // with a non-empty name fetches nearby doctors again. For example, loading "Berlin"
			 // at 52.5/13.4 and picking "Potsdam" at 52.4/13.06 changes the latitude, so a fetch
			 // starts.
			 if(mSuburbLatitudeToCompare==latitude){
		    		
		    		if(mSuburbLongitudeToCompare==longitude
		    				|| suburbName==null){
		    			
		    			if(!mSuburbNameToCompare.equalsIgnoreCase(suburbName)
		    					|| suburbName.length()==0){
		    				
		    				mDatabase.DeleteSuggestedNearByDoctors(null);
		    			}
		    			
		    		}else{
		    			
		    			if(suburbName.length() > 0){
		    				
		    				 new GetNearByLocationServiceListAsyncTask().execute(new Context[]{context});
		    				
		    			}else{
		    				
		    				mDatabase.DeleteSuggestedNearByDoctors(null);
		    			}
		    			 
		    			 
		    		}
		    		
		    		
		    	}else{
		    		
		    		if(suburbName.length() > 0){
	    				
	    				 new GetNearByLocationServiceListAsyncTask().execute(new Context[]{context});
	    				
	    			}else{
	    				
	    				mDatabase.DeleteSuggestedNearByDoctors(null);
	    			}
		    		
		    	}
			
			 // The toast and navigation happen only while the fragment is still added; the dialog
			 // is dismissed in every case.
			 if(result!=-1){
					
					if(isAdded()){
						Toast.makeText(context, getResources().getString(R.string.profile_saved_successfully), Toast.LENGTH_SHORT).show();
						
						gotoHomePage();
					}
					
				}else if(isAdded()){
					Toast.makeText(context, getResources().getString(R.string.unable_to_save_profile), Toast.LENGTH_SHORT).show();	
				}
				
				DismissPopUp();
			
		}
		
	}
	
	
	/**
	 * Casts the static context to Activity and builds a cancelable spinner dialog. Its stop button
	 * only closes the dialog and does not stop the save. The dialog is kept in mShowProgressDlg
	 * for DismissPopUp.
	 */
	protected void ShowPopUp()
	{
		(((Activity)context)).runOnUiThread(new Runnable()
			{
			public void run()
			{				
					mShowProgressDlg = new ProgressDialog(context);
					mShowProgressDlg.setTitle(getResources().getString(R.string.app_name));
					mShowProgressDlg.setMessage(getResources().getString(R.string.please_wait_saving_data));
					mShowProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mShowProgressDlg.setIcon(R.drawable.ic_launcher);
					mShowProgressDlg.setCancelable(true);
					
					mShowProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.stop),  new DialogInterface.OnClickListener() 
		            {
		            	
		            	public void onClick(DialogInterface dialog, int whichButton) 
		            	{
		            		try
		            		{
		            			dialog.cancel();
		            			mShowProgressDlg.dismiss();
		            			
		            			
		            			
		            		}
		            		catch (Exception e) {}

		            	}
		            });
					
					mShowProgressDlg.show();
					
					return;
			}
			});
	}
	
	/**
	 * Safe to call when no dialog was created or it is already closed.
	 */
	protected void DismissPopUp(){
		
		if(mShowProgressDlg!=null){
			if(mShowProgressDlg.isShowing()){
				mShowProgressDlg.dismiss();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Closes the analytics session opened in onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		StopAnalytics();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
