/*
 * Fetches a list of the developer's other apps from a server, shows it with rounded icons, and
 * opens the store page of an app when it is tapped. onCreateView calls RequestForMoreApps, which
 * shows a progress dialog and runs a CHttpServer task when the cached JSONArray is null or empty.
 * onTaskComplete replaces moreAppsJSONArray with the parsed reply and has the adapter redraw.
 * MoreAppsListAdapter reads that shared array for its row count and content and loads icons
 * through a LazyDownloader. Pause, stop and destroy cancel the task and close dialogs, and
 * onDestroyView clears the list reference so the next view builds a new list.
 */
package com.melrenex.drappointmentgermanlite.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.CHttpServer;
import com.melrenex.drappointmentgermanlite.utils.IAsyncTaskServerConnection;
import com.melrenex.drappointmentgermanlite.utils.LazyDownloader;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreApplication extends Fragment implements AdapterView.OnItemClickListener, IAsyncTaskServerConnection {
	
	private Context context				=	null;
	private TextView tvMoreApplicationTitle = null;
	
	protected AlertDialog.Builder builderExit		=	null;
	protected AlertDialog mTcDialog		=	null;
	// List 
	protected ListView moreAppsListView				=	null;
	MoreAppsListAdapter moreAppsListAdapter			=	null;
	protected JSONArray moreAppsJSONArray			=	null;
	private LazyDownloader imageDownloader 			= 	null;
	private ProgressDialog showProgressDlg 			= 	null;
	/**
	 * Shared by every setAppImage call. SRC_IN keeps source pixels only where the destination is
	 * already opaque.
	 */
	final PorterDuffXfermode porterDuffXfermode 	= 	new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	
	// Footer Added to the ListView to show some blank space in the bottom of the list
	// to show the Ad View.
	private View footerListviewSpace				=	null;
	/**
	 * Holds the latest request task so that pause, stop, destroy and both dialogs can cancel it.
	 * It stays null until the first request.
	 */
	CHttpServer	taskHttpConn						= 	null;
	
	private float fontSize = 16.0F;
	
	
	// Constants
	private static final String ServerURL							=	"http://www.appvendor.example/developerapps/devapps.php";
	private static final String SERVER								=	"http://www.appvendor.example/developerapps/";
	
	private void init( ) {
		// ShowPopUp, the adapter and the network check all read this field, so init must run first
		// in onCreateView.
		context = getContext();
	}
	public static Fragment newInstance(Context context) {
        return new MoreApplication();
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.general_fragment_more_application, container, false);
		init();
        RequestForMoreApps();
        
        tvMoreApplicationTitle = (TextView) view.findViewById( R.id.pageTitle );
        
        AssetsObject.regular( context, tvMoreApplicationTitle, Utility.APP_FONT_SIZE  + 4 );
        
        footerListviewSpace	=	new View(context);
		// The footer fills the full width and is 100 pixels high, which leaves space below the
		// last row.
		footerListviewSpace.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));  
		
        DisplayMoreAppsList(view);
        
        if( moreAppsJSONArray == null ){
        	moreAppsJSONArray = new JSONArray();
        }
		
		return  view ;
    }
    
    private boolean RequestForMoreApps(){
		
		boolean	successful	=	false;
		
		// True when no list is loaded yet, meaning the array is null or empty; a fragment that
		// already holds apps skips the request. The array is reset to empty at once, so getCount
		// returns 0 until the reply arrives.
		if( moreAppsJSONArray == null || moreAppsJSONArray != null && moreAppsJSONArray.length() == 0 ){
			
			moreAppsJSONArray = new JSONArray();
			try {
				
				JSONObject	moreAppsJSONObject	=	new JSONObject();
				moreAppsJSONObject.put("REQUEST_TYPE","DEVELOPER_APPS");
				moreAppsJSONObject.put("REQUIRED_ITEM","N/A");
				moreAppsJSONObject.put("SERVER_URL",ServerURL);
				
				if( isNetworkAvailable() ){
					
					ShowPopUp();
					
					GetListOfApps(moreAppsJSONObject.toString());
				}else{
					Toast.makeText( context,
									getResources().getString(R.string.internet_not_available),
									Toast.LENGTH_SHORT).show();	
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Set whenever this branch is entered, even when the network was down and only a toast
			// was shown. The method returns false only when apps were already loaded.
			successful	=	true;
		}
		return successful;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
	 * It is for Google Analytics. The function will send the user usage information
	 * to Google Analytics server
	 */
	void StartAnalytics(){
		// A screen view is sent every time the page starts, labelled with the application_language
		// string.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance( this.getActivity() );
		Tracker tracker = analytics.newTracker( getResources().getString( R.string.ga_trackingId ) );
		tracker.setScreenName( "DA Lite :" + getResources().getString( R.string.application_language ) + " : More Application");
		tracker.send( new HitBuilders.ScreenViewBuilder().build() );
		// Pairs with reportActivityStop in StopAnalytics, which onStop calls.
		GoogleAnalytics.getInstance( context ).reportActivityStart( this.getActivity() );    				
	}
	
	/**
	 * It is for Google Analytics. The function will stop the user session information
	 * to Google Analytics server
	 */
	void StopAnalytics(){
		GoogleAnalytics.getInstance( context ).reportActivityStop( this.getActivity() );
	}
	
	@Override
    public void onStart() {
       super.onStart();
       StartAnalytics();
    }
    
    @Override
    public void onStop() {
    	// Stops any running request when the page leaves the screen.
    	if (taskHttpConn != null) {
    		taskHttpConn.cancel(true);
    	}
		super.onStop();
		StopAnalytics();
	}
    
    
    /**
	 * Creating the Async Task for getting the More Applications from the server
	 */
	private void GetListOfApps( String jsonServerDetails ){
		
		// A new task object is made for each request. The fragment is passed as the callback that
		// receives onTaskComplete.
		taskHttpConn=new CHttpServer( context, this );
		taskHttpConn.execute(jsonServerDetails);
	}
	
	@Override
	public void onTaskComplete(String result) {
		
		// A reply containing a brace is parsed as a JSON array of app objects, and any other reply
		// shows the no-records toast. A reply with a brace that is not a valid array throws before
		// the assignment, so the array stays empty.
		if( result.contains("{") ){
			
			try {
				moreAppsJSONArray = new JSONArray(result);
				// An empty array needs no redraw, because the list already shows zero rows.
				if( moreAppsJSONArray.length() > 0 ){
					moreAppsListAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		}else{
			
			Toast.makeText(context, getResources().getString(R.string.general_no_records), Toast.LENGTH_SHORT).show();
		}
		
		// Runs on both paths, so the spinner closes whether or not apps arrived.
		DismissPopUp();
	}
	
	
	
	
	
	/**
	 * Display the list of More Application that the developer is extracted from the server.
	 */
	private void DisplayMoreAppsList(View view){
		
		
		// Builds the adapter and binds the list once per view. onDestroyView nulls
		// moreAppsListView, so a recreated view gets a new adapter.
		if( moreAppsListView == null ){
			
			moreAppsListAdapter		=	new MoreAppsListAdapter( context );
			moreAppsListView	=	(ListView) view.findViewById(R.id.more_apps_list);
			
			// Based on the application Type the footer view will be added to the list view
			if( footerListviewSpace != null ){
				
				// Only the Free build gets the blank footer. It is added before setAdapter, which
				// older Android versions require for addFooterView.
				if( getResources().getString( R.string.application_type ).equalsIgnoreCase( "Free" ) ){
					moreAppsListView.addFooterView(footerListviewSpace);
					footerListviewSpace = null;
				}
			}
			// set a listener when a list item is clicked
			moreAppsListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

		    	public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {
		    		// Positions match array indexes because the only extra view is a footer after
		    		// the rows. Tapping the footer gives a position equal to the array length, and
		    		// getJSONObject then throws the JSONException that onItemClick catches.
		    		MoreApplication.this.onItemClick(parent, view, position, id);
		        }	    	
		    });
			
			moreAppsListView.setAdapter(moreAppsListAdapter);
		}
	}

	@Override
    public void onResume() {
        super.onResume();
    }
	
	
	
	
	/**
	 * Draw the Image Rounded Corner. 
	 * If the image is NULL them the default image of application will be used.
	 */
	private Bitmap setAppImage( Bitmap image ){
		
		if( image == null ){
			image	=	BitmapFactory.decodeResource(getResources(),
											 R.drawable.ic_launcher_mdpi_48x48 );
		}
		
		// Draws into a new ARGB_8888 bitmap of the same size, so the corners can stay transparent
		// while the source bitmap is left untouched.
		Bitmap output = Bitmap.createBitmap(image.getWidth(),
                										   image.getHeight(),
                								   Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xFF424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 8;

		paint.setAntiAlias(true);
		// Clears to fully transparent, then paints an opaque rounded rectangle with an 8-pixel
		// radius as the mask. Only its alpha matters, since SRC_IN keeps the image's own colours.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		                
		paint.setXfermode(porterDuffXfermode);
		// With SRC_IN the image lands only where the rectangle left opaque pixels. For a 48x48
		// icon, this cuts an 8-pixel arc from each corner.
		canvas.drawBitmap(image, rect, rect, paint);
		
		return output;
	}
		
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		try {
			
			JSONObject viewSelectedJSONItem	=	null;
			viewSelectedJSONItem	=	moreAppsJSONArray.getJSONObject(position);
			
			// The store URI is the app_market_id string followed by the record's link value. A
			// record without a link shows the no-records toast instead.
			if( viewSelectedJSONItem.has("link") ){
				
				// Intent for starting Android Market for selected application
				startActivity( new Intent( Intent.ACTION_VIEW,
						Uri.parse(getResources().getString(R.string.app_market_id) +
						viewSelectedJSONItem.getString("link"))));
			
		    }else{
		    	Toast.makeText( context, getResources().getString(R.string.general_no_records), Toast.LENGTH_SHORT).show();
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	// Variable for getting unique arrow to display for list
	protected int previousNumber;  

	/**
	 * Get Unique Arrow RESOURCE ID for the List
	 */
    public int SelectRandomArrow() {
    	
        int randonNumber;
        
        do {
        	
            // Draws 0 to 8 until the result differs from the last pick, so two calls in a row
            // never give the same arrow. previousNumber starts at 0, so the first call never
            // returns 0. For example, after 3, a draw of 3 repeats the loop and a draw of 5 is
            // stored and used.
            randonNumber = new Random().nextInt(9);
            
        } while (randonNumber == previousNumber );
        
        previousNumber = randonNumber;
        
        // Resolves a drawable named ic_right_arrow_ plus the digit, by name. getIdentifier returns
        // 0 when no such resource exists.
        return getResources().getIdentifier(	"ic_right_arrow_" +
        										Integer.toString(randonNumber),
        										"drawable", context.getPackageName());
    }
	
	

	@Override
	public void onPause() {
		
		// mTcDialog is the exit dialog from ExitMenuOption, closed here so it is not left over a
		// paused page.
		if( mTcDialog != null ){
			mTcDialog.dismiss();
		}
		
		if( taskHttpConn != null ){
			
			taskHttpConn.cancel(true);
		}
		
		DismissPopUp();
		
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		
		// The next view gets its own list, which DisplayMoreAppsList sets up again.
		moreAppsListView = null;
		
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		
		if( taskHttpConn != null ){
			
			taskHttpConn.cancel(true);
		}
		
		DismissPopUp();
		
		super.onDestroy();
	}	
	/**
	 * Caches a row's four child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView apps_icon;
		TextView apps_name;
		TextView apps_caption;
		TextView free_or_paid;
	}	
	
	public class MoreAppsListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		Context context = null;
		int countryPosition = 0;
		/**
		 * The fragment-wide LazyDownloader is created only once, so an adapter built for a
		 * recreated view reuses the same downloader. The adapter registers itself as the
		 * downloader's listener.
		 */
		public MoreAppsListAdapter(  Context context ) {

			this.context = context;
			mInflater  = LayoutInflater.from(context);
			
			if( imageDownloader == null ){
				imageDownloader = new LazyDownloader();
				imageDownloader.setListener(this);
			}
			
		}
		public int getCount() {
			
			// Reads the fragment's shared array directly. Replacing moreAppsJSONArray and calling
			// notifyDataSetChanged is how new rows appear.
			return moreAppsJSONArray != null ? moreAppsJSONArray.length() + 0 : 0;
		}
		/**
		 * Row data does not come from getItem or getItemId; onItemClick reads the array by
		 * position itself.
		 */
		public Object getItem(int position) { return null; }
		public long getItemId(int position) { return 0; }
		public View getView(int position, View convertView, ViewGroup parent) {
			
			JSONObject	tbServersRecord	=	null ;
			try {
				if( moreAppsJSONArray != null )
					tbServersRecord	=	moreAppsJSONArray.getJSONObject(position);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			View   hView = convertView;
        ViewHolder holder;
        // Only a new row is inflated and given fonts. A recycled convertView already carries its
        // holder in the tag, with its fonts already set.
        if (convertView == null) {
            hView = mInflater.inflate(R.layout.more_apps_item, null);
            holder = new ViewHolder();
            
            holder.apps_icon=(ImageView) hView.findViewById(R.id.apps_icon);
            holder.apps_name			=(TextView) hView.findViewById(R.id.apps_name);
            holder.apps_caption			    =(TextView) hView.findViewById(R.id.apps_caption);
            holder.free_or_paid			    =(TextView) hView.findViewById(R.id.free_or_paid);
            
            AssetsObject.regular( context, holder.apps_name, Utility.APP_FONT_SIZE );
    		AssetsObject.regular( context, holder.apps_caption, Utility.APP_FONT_SIZE - 4 );
    		AssetsObject.medium( context, holder.free_or_paid, Utility.APP_FONT_SIZE );
              hView.setTag(holder);
        } else {
        	holder = (ViewHolder) hView.getTag();
        }
	      
			/****Setting all the Details in the List VIew****/
        try {
        	// Application Image
        	if( tbServersRecord.has("image") ){
        		
        		// For a non-empty image path, the image cached under uid is used; if there is none
        		// and the device is online, it is fetched from SERVER plus the path. When offline
        		// with no cached image, the bitmap stays null and setAppImage uses the launcher
        		// icon.
        		if( tbServersRecord.getString("image").length() > 0 ){
        			
        			String config_row_id	=	"";
	        		String uid	=	tbServersRecord.getString("uid");
	    			String url	=	SERVER + tbServersRecord.getString("image");
	    			
		        	Bitmap lvTumbNailImage =   imageDownloader.getCachedImage(uid);
		        	
		        	if( lvTumbNailImage == null && isNetworkAvailable() ){
		        		lvTumbNailImage =   imageDownloader.getImage(config_row_id, uid, url );
		        	}
		        	
		        	holder.apps_icon.setImageBitmap(setAppImage(lvTumbNailImage));
	        		
        		}else{
        			
        			// An empty image path gets the 48x48 launcher icon without rounding, and a
        			// record with no image key gets the plain ic_launcher.
        			holder.apps_icon.setImageResource( R.drawable.ic_launcher_mdpi_48x48 );
        		}
        	}else{
        		holder.apps_icon.setImageResource( R.drawable.ic_launcher );
        	}
        	// Application Name
        	holder.apps_name.setSelected(true);
        	// The setSelected(true) calls let a marquee-ellipsized TextView scroll. getString
        	// throws when name or caption is missing, and the catch then leaves the rest of the
        	// row as it was.
        	holder.apps_name.setText(tbServersRecord.getString("name"));
			// Application Description
        	holder.apps_caption.setSelected(true);
        	holder.apps_caption.setText(tbServersRecord.getString("caption"));
        	// Application Free or Paid
        	if( tbServersRecord.has("freeorpaid") )
        		holder.free_or_paid.setText(tbServersRecord.getString("freeorpaid"));
        	
    		
        } catch (JSONException e) {
			e.printStackTrace();
		}
			
        	
            return hView;
		}
		
	}
	
	/**
	 * Builds a new dialog on each call and stores it for DismissPopUp. Because it is cancelable,
	 * the back key closes it without affecting the task; only the stop button cancels
	 * taskHttpConn.
	 */
	protected void ShowPopUp(){
		
		showProgressDlg = new ProgressDialog(context);
		showProgressDlg.setTitle( getResources().getString(R.string.app_name) );
		showProgressDlg.setMessage( getResources().getString(R.string.please_wait) );
		showProgressDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		showProgressDlg.setIcon(R.drawable.ic_launcher);
		showProgressDlg.setCancelable(true);
		
		showProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, 
									getResources().getString(R.string.stop),
			        				new DialogInterface.OnClickListener() {
			        					@Override
				        					public void onClick(DialogInterface dialog, int which) {
				        					// Any exception while cancelling or closing is caught
				        					// and ignored.
				        					try{
				        						if( taskHttpConn != null ){ 
				        							taskHttpConn.cancel(true);
				        						}
				        						dialog.cancel();
				        						showProgressDlg.dismiss();
					        					
				        					}catch(Exception exception )
				        					{}
			        					}
			        				}
	        		);
		 
			 ((Activity)context).runOnUiThread(new Runnable() {
				 @Override
			     public void run() {
					 // Posted through runOnUiThread, which needs context to be an Activity; when
					 // called on the main thread, it runs at once.
					 showProgressDlg.show();
			    }
			  });
	}
	
	protected void DismissPopUp(){
		
		// Does nothing when no dialog was ever shown or when it is already closed.
		if( showProgressDlg != null && showProgressDlg.isShowing() ){
			showProgressDlg.dismiss();
		}
	}
	
	
	//Exit menu of the application
	protected void ExitMenuOption(){	
			// Not cancelable, so only Yes or No closes it. The shown dialog is kept in mTcDialog
			// so that onPause can dismiss it.
			builderExit = new AlertDialog.Builder(context);
			builderExit.setTitle( R.string.exit_application )
					   .setIcon( R.drawable.ic_launcher )
					   .setMessage( R.string.exit_confirm_message )
					   .setCancelable( false )
					   
					   .setPositiveButton( R.string.yes, new  DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
					    	   
					    	   if( taskHttpConn != null ){
					    		   taskHttpConn.cancel(true);
					    	   }
					    	   
					    	   // Yes cancels any request and opens the home screen in a new task.
					    	   // The app's activity itself is not finished.
					    	   Intent intent = new Intent(Intent.ACTION_MAIN);
					    	   intent.addCategory(Intent.CATEGORY_HOME);
					    	   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	   startActivity(intent);
					       }
					   })
					   
					   .setNegativeButton( R.string.no, new DialogInterface.OnClickListener() {
					   	   public void onClick( DialogInterface dialog, int id ) {
					   			dialog.cancel();
					   		}
					   	});

	   		builderExit.create();
			mTcDialog = builderExit.show();
	}
	
	
	public boolean isNetworkAvailable() {
		
	    try {
	    	
		        // Returns true only when an active network exists and reports itself connected.
		        // Any exception, such as one from a null context, gives false.
		        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		        if(networkInfo != null && networkInfo.isConnected()) {
		            return true;
		        }
	    
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return false;
    }
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast assumes menuInfo comes from an AdapterView row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position;
        
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String name = item.getTitle().toString();
        
        // Every item is reported as handled.
        return true;
    }
}
