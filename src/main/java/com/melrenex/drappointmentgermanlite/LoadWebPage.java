/*
 * Shows one web page in a WebView that is built at runtime and placed into a FrameLayout
 * placeholder, with the URL and a title suffix taken from the launching Intent. onCreate reads the
 * extras, then onResume either restores a saved WebView state or builds a view and loads the URL.
 * onPause and onDestroy detach or destroy the view. The static WEB_VIEW_PAGE_REFRESH flag ties
 * these steps together: every path that removes the view sets it, and the next LoadWebpageURL
 * rebuilds and reloads. Load progress drives a dialog and the title, and myWebClient keeps link
 * clicks inside the same view.
 */
package com.melrenex.drappointmentgermanlite;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.Locale;

public class LoadWebPage extends FragmentActivity {

    /**
     * Set in Initialize and used by the analytics calls, which run from onStart after onCreate has
     * assigned it.
     */
    private Context context = null;

	//Menu item ids
	private final int MENU_HOME = 0;
	/**
	 * Only MENU_HOME is added in onCreateOptionsMenu; the other ids are still matched in
	 * onOptionsItemSelected.
	 */
	private final int MENU_EXIT = 1;
	private final int MENU_ABOUT = 2;
	private final int MENU_CONTACT_US = 3;
	private final int MENU_REFRESH = 4;
	private final int MENU_OTHER_APPS = 5;
	private final int MENU_RATE_APP = 6;
	private final int MENU_SHARE_APP = 7;

	/**
	 * Padding in pixels, applied to every new WebView by CreateWebViewHandle.
	 */
	private final int LEFT = 5;
	private final int RIGHT = 5;
	private final int TOP = 5;
	private final int BOTTOM = 5;

	/**
	 * Dialog used to display the exit option
	 */ 
	private AlertDialog mExitDialog = null;
	/**
	 * Created by CreateWebViewHandle and replaced on each rebuild; set to null once onDestroy has
	 * destroyed it.
	 */
	private WebView webView = null;
	Intent intent = null;
	/**
	 * Holds "app_name-PAPER_NAME" once onCreate runs, and the title is reset to it when loading
	 * reaches 100%.
	 */
	private String strPaperName = null;
	
	AlertDialog.Builder builderAbout = null;
	AlertDialog.Builder builderContactUs = null;
	AlertDialog.Builder builderExit = null;
	
	/**
	 * Reassigned in every onCreate to the FrameLayout of the current layout; the WebView is added
	 * to it and removed from it repeatedly.
	 */
	protected FrameLayout webViewPlaceholder = null;
	/**
	 * Replaced by a new dialog on each ShowPopUp call, so DismissPopUp only closes the most recent
	 * one.
	 */
	protected ProgressDialog showProgressDlg = null;
	/**
	 * The URL currently shown. It starts as the URL_TO_FETCH extra, shouldOverrideUrlLoading
	 * updates it, and a reload always uses it.
	 */
	private static String pageUrl = null;

	/**
	 * Static, so the double-tap hint toast appears only once per process, not once per activity.
	 */
	private static boolean DOUBLE_TAP_STATUS = false;
    /**
     * True means the current WebView was detached and LoadWebpageURL must build a new one and load
     * the page again.
     */
    private static boolean WEB_VIEW_PAGE_REFRESH = false;
    /**
     * Assigned in onSaveInstanceState, or in onRestoreInstanceState before a view exists; when it
     * is non-empty, onResume restores the page from it instead of loading pageUrl.
     */
    private Bundle savedInstanceState = null;
    /**
     * The first URL received, kept so that tel: links can fall back to it.
     */
    private static String strReservedPageURL = null;


    /**
     * Stores the activity as context and colors the action bar; getActionBar returns null when the
     * window has no action bar, hence the check.
     */
    private void Initialize() {
        context = this;
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#FFA33827")));
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

        // The progress feature must be requested before setContentView, which comes later in this
        // method. Without it, setFeatureInt and setProgress have no bar to drive.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		intent = getIntent();

        Initialize();
		
		//Reading values informations sent from activity
		if (intent != null) {
			strPaperName = intent.getStringExtra("PAPER_NAME");
			// Builds the title as app_name, a dash and the extra, e.g. "App" and "Berlin" give
			// "App-Berlin". A missing extra is concatenated as the text "null".
			strPaperName = getResources().getString(R.string.app_name) +
                    "-" + strPaperName;
			setTitle(strPaperName.toUpperCase(Locale.ENGLISH));
			pageUrl = intent.getStringExtra("URL_TO_FETCH");
            // Keeps the original URL, because pageUrl changes as the user follows links.
            strReservedPageURL = pageUrl;

			setContentView(R.layout.webview_state_preserve);
			webViewPlaceholder = (FrameLayout) findViewById(R.id.webViewPlaceholder);

            try {
                this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName.contains("live");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
			// Shows the double-tap hint only on the first page opened in this process.
			if (!DOUBLE_TAP_STATUS) {
				DOUBLE_TAP_STATUS = true;
				Toast.makeText(LoadWebPage.this,
						getResources().getString(R.string.double_tap_message),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Without an Intent there is no URL to show, so control goes back to the main screen.
			Intent intent = new Intent(this, CMainActivity.class);
			startActivity(intent);
			finish();
		}
		// Runs in both branches. finish() does not end onCreate, so the network check and
		// super.onCreate still execute after it.
		if (!isNetworkAvailable()) {
			Toast.makeText(LoadWebPage.this,
					getResources().getString(R.string.internet_not_available),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, CMainActivity.class);
			startActivity(intent);
			finish();
		}
        super.onCreate(savedInstanceState);
	}		

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Keys are handled here only while a WebView exists; otherwise everything goes to the
		// default handling.
		if (this.webView != null) // The handled keys return early, all others go to the super call below
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_POWER:
					if (webView != null) {
                        // The power key detaches the view and marks it for a rebuild, so a later
                        // resume through LoadWebpageURL creates a fresh view and reloads.
                        webViewPlaceholder.removeView(webView);
					}
                    WEB_VIEW_PAGE_REFRESH = true;
					break;
				// Back walks the WebView history first and closes the activity only at the oldest
				// page. Both paths return true, so the default back handling is skipped.
				case KeyEvent.KEYCODE_BACK:
					//If back key is pressed then WebView can go back to previous Page				
					if (webView.canGoBack()) 					 
					{
                        webView.goBack();
						return true;
					} else {
						LoadWebPage.this.finish();
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // A saved state restores into the existing view or a newly built one. The view must have
        // no parent here, which holds because onPause removed it, since addView rejects a view
        // that already has one.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (webView == null) {
                CreateWebViewHandle();
            }
            webView.restoreState(savedInstanceState);
            webViewPlaceholder.addView(webView);
        } else {
            // Without saved state the page is built or rebuilt from pageUrl.
            LoadWebpageURL();
        }
    }

    void StartAnalytics() {
        // Creates a new tracker on each start, with a screen name that combines the language
        // string with a fixed label, and sends one screen view.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker tracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
        tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language) + " : Medical News Web Page");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Paired with reportActivityStop in StopAnalytics, which runs from onStop.
        GoogleAnalytics.getInstance(context).reportActivityStart(this);
    }

    void StopAnalytics() {
        // Ends the activity period that StartAnalytics began in onStart.
        GoogleAnalytics.getInstance(context).reportActivityStop(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        StartAnalytics();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        StopAnalytics();
    }

    /**
     * Only builds and configures a new WebView and clears the refresh flag. Callers must add it to
     * the placeholder and load a URL themselves.
     */
    protected void CreateWebViewHandle() {
        webView = new WebView(this);
        WEB_VIEW_PAGE_REFRESH = false;
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        // we want the user to be able to scroll
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.requestFocusFromTouch();

        // WebView settings
        webView.getSettings().setJavaScriptEnabled(true);
        // Pop-up windows, automatic window opening by script and file access are all switched off
        // for the page.
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportZoom(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        webView.setScrollbarFadingEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("Latin-1");

        // Zoom support was switched on just above, so this block always runs and sets overview
        // mode, a wide viewport and minimum font sizes.
        if (webView.getSettings().supportZoom()) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);

            webView.getSettings().setMinimumFontSize(4);
            webView.getSettings().setMinimumLogicalFontSize(2);
        }

        // Without this client, clicked links would leave the WebView for another app; myWebClient
        // loads them in place.
        webView.setWebViewClient(new myWebClient());

        webView.canGoBack();
        webView.canGoForward();

        // DOM storage is enabled for pages that keep data in web storage.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setPadding(LEFT, TOP, RIGHT, BOTTOM);
        //Clear the cache of previous WebView State
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();
    }


    /**
     * Shows the window progress bar, then builds and loads a view when none exists or the flag is
     * set. onPause always removes the view and sets the flag, so each later resume through here
     * destroys the detached view and gets a new one.
     */
    protected void LoadWebpageURL()
	{
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		if (webView== null || WEB_VIEW_PAGE_REFRESH)
        {
            if (webView != null) {
                webView.destroy();
            }

            CreateWebViewHandle();

            // Loads pageUrl, which is the URL last followed, not necessarily the one received in
            // the Intent.
            LoadWebviewPage();

        }
		// Attaches the view to the placeholder after any rebuild.
		if (webView != null) {
			webViewPlaceholder.addView(webView);
		}
    }
	
    /**
     * Used to load the WebView Page with given URL
     */
	public void LoadWebviewPage() {
		//Show the progress Dialog
		ShowPopUp();
		
		//Run on basis of UI Thread
		LoadWebPage.this.runOnUiThread(new Runnable() {
			// Loads pageUrl when a network is connected and then installs the chrome client that
			// reports progress. Otherwise it shows a toast, returns to CMainActivity and closes
			// this activity.
			public void run()
			{
				//If Internet Connection is alive then load the page
				if (isNetworkAvailable()) {
					//Load WebView Page on basis of URL sent to Activity
					webView.loadUrl(pageUrl);
					
					final Activity MyActivity = LoadWebPage.this;
					
					webView.setWebChromeClient(new WebChromeClient() {
						// Shows progress in the title, e.g. 40 gives the page_is_loading text
						// followed by "40%". At 100 the real title returns and the wait dialog
						// closes.
						public void onProgressChanged(WebView view,
								int progress) {
							// Show the loading progress in the title until the page is complete
							MyActivity.setTitle(getResources().getString(
									R.string.page_is_loading)
									+ progress + "%");
							MyActivity.setProgress(progress);
							if (progress == 100) {
								if (strPaperName.length() > 0) {
									MyActivity.setTitle(strPaperName
											.toUpperCase(Locale.ENGLISH));
								} else {
									MyActivity.setTitle(R.string.app_name);
								}
								DismissPopUp();
							}
						}
					});
				} else {
					Toast.makeText(
							LoadWebPage.this,
							getResources().getString(
									R.string.internet_not_available),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(LoadWebPage.this,
							CMainActivity.class);
					startActivity(intent);
					LoadWebPage.this.finish();
				}
			}
		});
	}
	
	/**
	 * Stops the current loading and loads the page again
	 */
	private void RefreshPage()
	{
		// Stops the current load first, so that LoadWebviewPage starts a new load of pageUrl and a
		// new wait dialog.
		webView.stopLoading();
		LoadWebviewPage();
	}
	
	/**
	 * This method checks whether the internet is available and returns true if it is available
	 * 
	 * @return true if internet is available
	 */
	public boolean isInternetAvailable()
	{
		// Returns true only when the host name lookup completes without throwing; any exception is
		// printed and leaves the result false.
		boolean value = false;
		try {
			InetAddress ipAddr = InetAddress.getByName("google.com");
			if (ipAddr.equals("")) 
			{
			   value = false;
			}
			else 
			{
				value = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}

    protected void ShowPopUp() {
		{
			// A new cancelable dialog is created on every call. Its Stop button halts the page
			// load and closes the dialog.
			showProgressDlg = new ProgressDialog(this);
			showProgressDlg
				.setTitle(getResources().getString(R.string.app_name));
			showProgressDlg
				.setMessage(getResources().getString(R.string.please_wait));
			showProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			showProgressDlg.setIcon(R.drawable.ic_launcher);
			showProgressDlg.setCancelable(true);
			showProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(R.string.stop),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
						DialogInterface dialog,
						int which) {
						try {
							// Any exception while stopping or closing is swallowed, so pressing
							// Stop never ends the activity.
							webView.stopLoading();
							dialog.cancel();
							showProgressDlg.dismiss();
						} catch (Exception e) {
						}
					}
				});
		}
		
		//Run on basis of UI Thread
		LoadWebPage.this.runOnUiThread(new Runnable() {
			// Showing is posted to the UI thread, so callers on other threads can still open the
			// dialog.
			public void run() {
				showProgressDlg.show();
			}
		});
	}
		
	protected void DismissPopUp() {
		// The checks let this be called before any dialog exists or after it has already closed.
		if (showProgressDlg != null && showProgressDlg.isShowing()) {
			showProgressDlg.dismiss();
		}
	}
	
    //When the Pause event Comes the WebView is paused and removed from its placeholder
	@Override
	public void onPause() {
		super.onPause();
		
		// Closes an open exit dialog, so it is not left attached to a window that is going away.
		if (mExitDialog != null) { // Close the exit dialog if it is open
			mExitDialog.dismiss();
		}

	    try {
	        // Calls WebView.onPause by reflection; the four checked reflection failures are only
	        // printed.
	        Class.forName("android.webkit.WebView")
	                .getMethod("onPause", (Class[]) null)
	                    .invoke(webView, (Object[]) null);
	    } catch(ClassNotFoundException cnfe) {
	        cnfe.printStackTrace();
	    } catch(NoSuchMethodException nsme) {
	        nsme.printStackTrace();
	    } catch(InvocationTargetException ite) {
	        ite.printStackTrace();
	    } catch (IllegalAccessException iae) {
	        iae.printStackTrace();
	    }
		
		DismissPopUp();
		// Pauses the view and detaches it from the placeholder. The flag then forces a new view on
		// the next load.
		if (webView!= null)
        {
            webView .onPause();
            webViewPlaceholder.removeView(webView);
        }
        WEB_VIEW_PAGE_REFRESH = true;
	}

    // Fired before Activity is destroyed.
    @Override
    public void onDestroy()
    {
        // Sets the flag and closes the wait dialog before the view is torn down.
        DismissPopUp();
        WEB_VIEW_PAGE_REFRESH = true;
        //If the Web View Object is not null then Destroy the webView Object
		if (webView != null) {

            // Detaches the view and stops loading before clearing history and cache, so no page
            // keeps loading during teardown.
            webViewPlaceholder.removeView(webView);
			// Stop the Webview loading th pages
			webView.stopLoading();

            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);

			//Clear the cache of WebView again before Destorying
            webView.clearHistory();
            webView.clearCache(true);

			ViewConfiguration.getZoomControlsTimeout();
			
            //This code must be run on the UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    if (webView != null) {
                        webView.removeAllViews();
                        webView.clearFormData();
                        webView.destroy();
                        webView = null;
                    }
                }
            });

			// A CookieSyncManager instance is created before CookieManager is used.
			// removeAllCookie then clears cookies for every WebView in the app, not just this one.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		}

		System.gc();
        finish();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clears the menu first, so repeated calls do not add Home twice.
		menu.clear();

        menu.add(0, MENU_HOME, 0, getString(R.string.menu_home)).setIcon(
                R.drawable.ic_home);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case MENU_ABOUT:
			
			// Formats the app name and the installed version name into the contact text. A failed
			// version lookup only prints the error and still shows the dialog.
			AlertDialog.Builder builderAbout = new AlertDialog.Builder(this);
			try {
				builderAbout
						.setTitle(R.string.owner_message)
								.setMessage(String.format(getString(R.string.contact_us_details),getResources().getString(R.string.app_name),
								this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName))
								.setIcon(R.drawable.ic_owner)
								.setNegativeButton(R.string.back,new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			builderAbout.create();
			builderAbout.show();
			break;

		case MENU_EXIT:
            try {
                // Packages whose name contains "live" always get the exit prompt; for other
                // packages it appears only while no network is connected.
                if (this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName.contains("live")) {
                    ExitMenuOption();
                } else {
                    if (!isNetworkAvailable()) {
                        ExitMenuOption();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
			break;
		case MENU_CONTACT_US:
			ContactUsDialog();
			break;
		case MENU_OTHER_APPS:
		    MoreAppFromDeveloper();
		    break;
		case MENU_SHARE_APP:
		    ShareApp();
		    break;
		case MENU_RATE_APP:
		    RateApplication();
		    break;
		case MENU_REFRESH:
		    RefreshPage();
		    break;
		case MENU_HOME:
		    // Home opens the main screen and closes this page.
		    Intent intent = new Intent(this, CMainActivity.class);
		    startActivity(intent);
		    finish();
		    break;
		case android.R.id.home:
			// Up navigation goes to the parent activity in the same task, then this activity
			// finishes.
			NavUtils.navigateUpFromSameTask(this);
			finish();
		    break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Every matched id returns true, marking the item as handled.
		return true;
	}
	
    /*
     * Social integration :)
     */
    public void ShareApp() {
        //Intent is built for sharing
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        //Setting the parameters
        shareIntent.setType("text/plain");

        try {
            // The shared text is the google_play_link string followed by this package's name.
            shareIntent.putExtra(
                    android.content.Intent.EXTRA_TEXT,
                    getResources().getString(R.string.google_play_link)+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Launching the Chooser
        startActivity(Intent.createChooser(shareIntent, getResources()
                .getString(R.string.menu_share_app)));

        // Detaches the view and sets the flag, so returning from the chooser reloads the page in a
        // new view.
        if (webView != null) {
            webViewPlaceholder.removeView(webView);
        }
        WEB_VIEW_PAGE_REFRESH = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName.contains("live");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves WebView state into outState and keeps that Bundle in the field, which is how
        // onResume can tell that a restore is needed.
        if (outState != null && webView != null) {
            savedInstanceState = new Bundle();
            webView.saveState(outState);
            savedInstanceState = outState;
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restores into an existing WebView; without one yet, the state is kept in the field of
        // the same name, so onResume builds the view and restores it.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && webView != null)
        {
            webView.restoreState(savedInstanceState);
        }
        else
        {
            this.savedInstanceState = savedInstanceState;
        }
    }

	/**
	 * Dial the phone number intent
	 * @param strNumber number to call
	 */
	boolean Call(String strNumber) {
		// ACTION_CALL places the call directly and requires the CALL_PHONE permission. The method
		// always returns true once startActivity returns.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"+strNumber));
		startActivity(intent);
		return true;
	}
	
	protected void RateApplication() {
	    onContentChanged(); //Just Line for Funcationality To Be Added
	}
	
	/**
	 * Other applications from the developer, not implemented
	 */
	private void MoreAppFromDeveloper() {
	}
	
	/**
	 * Opens Message To Developers That Suggestion Are Important.
	 */
	public void ContactUsDialog() {
		// A new builder is made on each call; the OK button only cancels the dialog.
		builderContactUs = new AlertDialog.Builder(this);
		String strContactUsMsg = getResources().getString(R.string.contact_us_message);
		builderContactUs
		.setTitle(R.string.menu_contact_us)
		.setMessage(strContactUsMsg)
		.setIcon(R.drawable.ic_owner)
		.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builderContactUs.create();
		builderContactUs.show();
	}
	
	/**
	 * Exit Functionality of the Application
	 */
	public void ExitMenuOption() {
		//Alert Dialog that asks whether to exit or not

		builderExit = new AlertDialog.Builder(this);

		// The dialog is not cancelable, so only Yes or No closes it.
		builderExit.setTitle(R.string.exit_application)
		.setIcon(R.drawable.ic_launcher)
		.setMessage(R.string.exit_confirm_message)
		.setCancelable(false)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                //If Yes is Pressed the Application is Exit
                Intent startMain = new Intent(
                        Intent.ACTION_MAIN);
                // Yes finishes this activity and then brings up the home screen with a new-task
                // flag.
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(startMain);
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//If No is Pressed the Dialog is dismissed from user screen
				dialog.cancel();
			}
		});

		//Now The Alert is created to be opened
		builderExit.create();
		// Keeps the shown dialog so onPause can dismiss it.
		mExitDialog = builderExit.show();
	}

	/**
	 * This method returns the availability of network in the mobile Device
	 * 
	 * @return true if Network of mobile is available else returns false
	 */
	public boolean isNetworkAvailable()
	{
		try
		{
			// Returns true only when an active network exists and is connected. A null manager or
			// any other exception is printed and gives false.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			if (networkInfo != null)
			{
				if (networkInfo.isConnected())
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	class WebViewJavaScriptInterface
	{
		/**
		 * The annotation lets page script call processHTML, but only once an instance is
		 * registered with the WebView through addJavascriptInterface.
		 */
		@JavascriptInterface
		public void processHTML(String html) {
		}
	}
		
	//This class is used for Recognizing and Loading the Webview Pages in Current Activty
	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.startsWith("http://")) {
			}
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps every link inside this view. Following a link equal to the
			// current pageUrl (ignoring case) closes the activity. Otherwise the link becomes the
			// new pageUrl and is loaded, except that any URL containing "tel:+", e.g. "tel:+123",
			// loads strReservedPageURL instead.
			if(pageUrl.equalsIgnoreCase(url))
			{
				view.stopLoading();
                LoadWebPage.this.finish();
			}
			else
			{
				pageUrl = url;
                // Phone links fall back to the original page
                if (pageUrl.contains("tel:+")) {
                    pageUrl = strReservedPageURL;
                }
				view.loadUrl(pageUrl);
			}
			return true;
		}
	
		@Override
		public void onPageFinished(WebView view, String url) {		
			super.onPageFinished(webView, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Clears the cache and shows an error toast. It leaves for the main screen only when
			// no network is connected.
			view.clearCache(true);
			Toast.makeText(LoadWebPage.this,
					getResources().getString(R.string.sorry_page_cant_be_loaded),
					Toast.LENGTH_SHORT).show();
			
			if(!isNetworkAvailable())
			{
				Intent intent = new Intent(LoadWebPage.this, CMainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	}
	
    @Override
    public void onBackPressed() {
        // Reached for BACK only when onKeyDown passed the key to super, which happens when webView
        // is null.
        super.onBackPressed();
    }
}
