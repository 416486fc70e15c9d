/*
 * Stores the app's appointments, profile, settings, device location, suggested and preferred
 * doctors, and medical news in one SQLite database, and converts between its tables and the Bundle
 * or JSON objects the rest of the app passes around. Every database method takes the object
 * monitor and then the shared static Lock string, opens a connection through the static
 * DatabaseHelper, does its work and closes the connection. Writes usually choose between update
 * and insert by whether a config_row_id is supplied. Reads return that same _id under the key
 * config_row_id, so it can be passed into the next write or delete. The appointment readers set
 * the todayInSeconds and tomorrowInSeconds fields, and getEventDay reads them to label rows TODAY,
 * TOMORROW or LATER.
 */
package com.melrenex.drappointmentgermanlite.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.melrenex.drappointmentgermanlite.R;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPersistData
 {
	 private String TAG = "CPersistData";
	 /**
	  * Public, static and a string literal, so it is interned: synchronizing on it serializes
	  * database work across every CPersistData instance and any other code that locks the same
	  * "dblock" string. Each method first holds its instance monitor and then takes this lock.
	  */
	 public static String Lock  ="dblock";
		/**
		 * Scratch where clause shared by the write methods. Each update path rebuilds it as "_id="
		 * plus the parsed row id, so config_row_id "12" becomes "_id=12". parseInt throws
		 * NumberFormatException for text such as "abc". That exception is not an SQLException, so
		 * most of the catch blocks below do not stop it.
		 */
		private String CONFIG_ROW_ID = "";
		private String IDENTITY = "IDENTITY";
		/**
		 * Column names. Each constant's value is the column name used in the CREATE TABLE
		 * statements of DatabaseHelper.onCreate, so changing one here without changing that SQL
		 * breaks every query that uses it.
		 */
		private final String LOCATION_LATITUDE = "LOCATION_LATITUDE";
		private final String LOCATION_LONGITUDE = "LOCATION_LONGITUDE";
		private final String LAST_UPDATED_TIME_IN_SEC = "LAST_UPDATED_TIME_IN_SEC";
		private final String DOCTORS_OR_ESTABLISHMENT_NAME = "DOCTORS_OR_ESTABLISHMENT_NAME";
		private final String DOCTORS_OR_ESTABLISHMENT_CATEGORY = "DOCTORS_OR_ESTABLISHMENT_CATEGORY";
		private final String HOSPITAL_ADDRESS = "HOSPITAL_ADDRESS";
		private final String APPOINTMENT_DETAILS = "APPOINTMENT_DETAILS";
		private final String DATE_OF_APPOINTMENT = "DATE_OF_APPOINTMENT";
		private final String DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS = "DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS";
		private final String TIME_OF_APPOINTMENT = "TIME_OF_APPOINTMENT";
		private final String TIME_OF_REMINDER = "TIME_OF_REMINDER";
		private final String TIME_OF_REMINDER_IN_SECONDS = "TIME_OF_REMINDER_IN_SECONDS";
		private final String A_DAY_BEFORE_REMINDER_IN_SECONDS = "A_DAY_BEFORE_REMINDER_IN_SECONDS";
		private final String REMIND_A_DAY_BEFORE_FLAG = "REMIND_A_DAY_BEFORE_FLAG";
		private final String DOCTORS_EMAIL = "DOCTORS_EMAIL";
		private final String DOCTORS_PHONE = "DOCTORS_PHONE";
		private final String APPOINTMENT_DAY_NOTFY_FLAG = "APPOINTMENT_DAY_NOTFY_FLAG";
		private final String PREVIOUS_DAY_NOTFY_FLAG = "PREVIOUS_DAY_NOTFY_FLAG";
		private final String SERVICE_START_STATE = "SERVICE_START_STATE";
		private final String DEVICE_LATITUDE = "DEVICE_LATITUDE";
		private final String DEVICE_LONGITUDE = "DEVICE_LONGITUDE";
		private final String DEVICE_ALTITUDE = "DEVICE_ALTITUDE";
		private final String DEVICE_LAST_UPDATED_TIME_IN_MILLI = "DEVICE_LAST_UPDATED_TIME_IN_MILLI";
		private final String DEVICE_ACURACY = "DEVICE_ACURACY";
		private final String DEVICE_EXTRAS = "DEVICE_EXTRAS";
		private final String DEVICE_PROVIDER = "DEVICE_PROVIDER";
		private final String DEVICE_ADDRESS = "DEVICE_ADDRESS";
		private final String DEVICE_LOCALITY = "DEVICE_LOCALITY";
		private final String DEVICE_THROUGH_FARE = "DEVICE_THROUGH_FARE";
		private final String DEVICE_POSTAL_CODE = "DEVICE_POSTAL_CODE";
		private final String DEVICE_COUNTRY_CODE = "DEVICE_COUNTRY_CODE";
		private final String DEVICE_COUNTRY_NAME = "DEVICE_COUNTRY_NAME";
		private final String DEVICE_PHONE = "DEVICE_PHONE";
		private final String DEVICE_URL = "DEVICE_URL";
		private final String DISTANCE = "DISTANCE";
		private final String IDENTITY_ID = "IDENTITY_ID";
		private final String PLACE_ID = "PLACE_ID";
		private final String RATING = "RATING";
		private final String AVAILABLE_SERVICES = "AVAILABLE_SERVICES";
		private final String UPDATED_TIME = "UPDATED_TIME";
		private final String PREFERRED_NAME_ADDRESS_KEY = "PREFERRED_NAME_ADDRESS_KEY";
		private final String UID = "UID";
		private final String SERVER_UID = "SERVER_UID";
		private final String MEDICAL_NEWS_CATEGORY = "MEDICAL_NEWS_CATEGORY";
		private final String MEDICAL_NEWS_SOURCE = "MEDICAL_NEWS_SOURCE";
		private final String MEDICAL_NEWS_LINK = "MEDICAL_NEWS_LINK";
		private final String MEDICAL_NEWS_LANGUAGE = "MEDICAL_NEWS_LANGUAGE";
		private final String NEWS_HEADLINES = "NEWS_HEADLINES";
		private final String NEWS_LINK = "NEWS_LINK";
		private final String NEWS_DESCRIPTION = "NEWS_DESCRIPTION";
		private final String NEWS_IMAGE_URL = "NEWS_IMAGE_URL";
		private final String NEWS_INSERT_TIME = "NEWS_INSERT_TIME";
		private final String NEWS_UID = "NEWS_UID";
		private final String NEWS_SOURCE = "NEWS_SOURCE";
		private final String NEWS_CATEGORY = "NEWS_CATEGORY";
		private final String NEWS_LANGUAGE = "NEWS_LANGUAGE";
		private final String DATA_OF_UPDATE = "DATA_OF_UPDATE";
		/**
		 * Table names are static because the static nested DatabaseHelper uses them in onUpgrade.
		 * Each value must match the name in its CREATE TABLE text.
		 */
		private static final String APPLICATION_SETTING_TABLE = "ApplicationSettings";
		private final String APP_PLAY_STORE_VERSION = "APP_PLAY_STORE_VERSION";
		private final String APP_RATINGS_DIALOG_DISPLAYED_TIME = "APP_RATINGS_DIALOG_DISPLAYED_TIME";
		private final String APP_PLAY_STORE_VERSION_LAST_CHECKED_DATE = "APP_PLAY_STORE_VERSION_LAST_CHECKED_DATE";
		private final String DATA_RESTORED_STATE = "DATA_RESTORED_STATE";
		private static final String PROFILE_TABLE = "Profile";
		private final String PROFILE_EMAIL_ID = "PROFILE_EMAIL_ID";
		private final String PROFILE_NAME = "PROFILE_NAME";
		private final String PROFILE_SUBURB = "PROFILE_SUBURB";
		private final String PROFILE_PRIVATE_HEALTH_INSURANCE_NUMBER = "PROFILE_PRIVATE_HEALTH_INSURANCE_NUMBER";
		private final String PROFILE_PRIVATE_HEALTH_INSURANCE_IMAGE = "PROFILE_PRIVATE_HEALTH_INSURANCE_IMAGE";
		private final String PROFILE_PUBLIC_HEALTH_CARE_NUMBER = "PROFILE_PUBLIC_HEALTH_CARE_NUMBER";
		private final String PROFILE_PUBLIC_HEALTH_CARE_IMAGE = "PROFILE_PUBLIC_HEALTH_CARE_IMAGE";
		private final String PROFILE_SUBURB_LATITUDE = "PROFILE_SUBURB_LATITUDE";
		private final String PROFILE_SUBURB_LONGITUDE = "PROFILE_SUBURB_LONGITUDE";
		private final String DIRECT_PURCHASE_KEY = "DIRECT_PURCHASE_KEY";
		private final String DATA_SERVER_SYNC_TIME = "DATA_SERVER_SYNC_TIME";
		
		private static final String APP_CONFIG_TABLE_NAME = "AppConfigDetails";
		private static final String USER_APPOINTMENT_DETAILS_TABLE = "AppointmentDetails";
		private static final String DEVICE_CURRENT_DETAILS_TABLE = "DeviceDetails";
		private static final String SUGGESTED_DOCTOR_DETAILS_TABLE = "SuggestedDoctors";
		private static final String USER_PREFERRED_APPOINTMENTS_TABLE = "UserPreferredAppoints";
		private static final String MEDICAL_NEWS_LINKS_TABLE = "MedicalNewsLinks";
		private static final String MEDICAL_NEWS_CONTENTS_TABLE = "MedicalNewsContents";
		private static final String DATABASE_NAME = "DoctorAppointment.db";
		/**
		 * When a device holds a database created with a lower version, SQLiteOpenHelper calls
		 * onUpgrade, which drops and recreates every table. Raising this number therefore discards
		 * all stored data on upgrade.
		 */
		private static final int DATABASE_VERSION = 2;
		
		/**
		 * Static, so every instance uses the context given to the most recent constructor or
		 * CreateDataTable call. That context serves the resource lookups in GetPreferredList and
		 * the list builders, and the null check in DeleteMedicalNewsPapersContents.
		 */
		private static Context context = null;
		/**
		 * Per-instance handle, reassigned at the start of each method and closed before the method
		 * returns. It is only meant to be used inside the Lock block of the call that opened it.
		 */
		private SQLiteDatabase db = null;
		/**
		 * Static and replaced on every constructor call, so all instances share the helper built
		 * by the most recent one.
		 */
		private static DatabaseHelper mOpenHelper = null;
		
		/**
		 * Primary key column of every table. Reads return it as the config_row_id string, which
		 * the write and delete methods take back.
		 */
		private static final String KEY_ROWID = "_id";
		/**
		 * Midnight boundaries in seconds. getAppointments and getAppointmentsToSaveInServer set
		 * them just before they call getEventDay, which compares against them. Without that setup
		 * getEventDay compares against 0.
		 */
		private long todayInSeconds = 0;
		private long tomorrowInSeconds = 0;
		
		/**
		 * Stores the context and builds a new helper. Nothing touches the database until a method
		 * asks the helper for a connection.
		 */
		public CPersistData(Context con)
		{
			context = con;
			mOpenHelper = new DatabaseHelper(context);
		}
		
		/**
		 * Opens a writable connection once, so that SQLiteOpenHelper runs onCreate or onUpgrade as
		 * needed, then closes it. Returns true once a handle was obtained. It also replaces the
		 * shared static context.
		 */
		synchronized public boolean CreateDataTable(Context con)
		{	
			context = con;
			try
			{
				synchronized (Lock) 
				 {
					
					// On first use this call creates the database file and runs onCreate.
					db = mOpenHelper.getWritableDatabase();
					if(db == null)
					{	db.close();
						return false;
					}
					else
					{
						db.close();
						return true;
					}
					
				 }
			}
			catch (SQLException e) {
				db.close();
				e.printStackTrace();
				db.close();
				return false;
			}
		}
		
		/**
		 * Builds a Profile row from the Bundle and either updates the row named by config_row_id
		 * or inserts a new one. For an update it returns the number of rows changed: 1 when the id
		 * exists, 0 when it does not. For an insert it returns the new _id, and it returns -1 when
		 * SQLite throws an SQLException.
		 */
		synchronized public long WriteProfile(Bundle bd)
		{
			synchronized (Lock)
			{
				db = mOpenHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				long inserted_id;
		        try
		        {
		        	// Absent text keys are left out of values, so an update keeps the stored
		        	// column instead of overwriting it with null.
		        	if(bd.get("uid") != null)
		        		values.put(UID, (String)bd.get("uid") );
		        	if(bd.get("profile_email_id") != null)
		        		values.put(PROFILE_EMAIL_ID, (String) bd.get("profile_email_id"));
		        	if(bd.get("profile_name") != null)
		        		values.put(PROFILE_NAME, (String) bd.get("profile_name"));
		        	if(bd.get("profile_suburb") != null)
		        		values.put(PROFILE_SUBURB, (String) bd.get("profile_suburb"));
		        	if(bd.get("profile_private_health_insurance_number") != null)
		        		values.put(PROFILE_PRIVATE_HEALTH_INSURANCE_NUMBER,(String) bd.get("profile_private_health_insurance_number"));
		        	// Unlike the text fields, both images are always written. A missing byte array
		        	// puts null, so an update without an image clears the stored one.
		        	if(bd.getByteArray("profile_private_health_insurance_image") != null)
		        		values.put(PROFILE_PRIVATE_HEALTH_INSURANCE_IMAGE, bd.getByteArray("profile_private_health_insurance_image"));
		        	else
		        		values.put(PROFILE_PRIVATE_HEALTH_INSURANCE_IMAGE, (byte[]) null);
		        	if(bd.get("profile_public_health_care_number") != null)
		        		values.put(PROFILE_PUBLIC_HEALTH_CARE_NUMBER,(String) bd.get("profile_public_health_care_number"));
		        	if(bd.getByteArray("profile_public_health_care_image") != null)
		        		values.put(PROFILE_PUBLIC_HEALTH_CARE_IMAGE,bd.getByteArray("profile_public_health_care_image"));
		        	else
		        		values.put(PROFILE_PUBLIC_HEALTH_CARE_IMAGE, (byte[]) null);
		        	if(bd.get("user_suburb_latitude") != null)
		        		values.put(PROFILE_SUBURB_LATITUDE, (String) bd.get("user_suburb_latitude"));
		        	if(bd.get("user_suburb_longitude") != null)
		        		values.put(PROFILE_SUBURB_LONGITUDE, (String) bd.get("user_suburb_longitude"));
		        	if(bd.get("direct_purchase_key") != null)
		        		values.put(DIRECT_PURCHASE_KEY, (String) bd.get("direct_purchase_key"));
		        	if(bd.get("data_server_sync_time") != null)
		        		values.put(DATA_SERVER_SYNC_TIME, (String) bd.get("data_server_sync_time"));
		        	// The row id arrives as a string, the same form ReadProfile returns. An insert
		        	// happens only when the key is absent.
		        	String row_id = (String) bd.get("config_row_id");
		        	if(row_id != null)
		        	{
		        		CONFIG_ROW_ID  = "_id="+  Integer.parseInt((String) bd.get("config_row_id"));
		        		inserted_id = db.update(PROFILE_TABLE, values ,CONFIG_ROW_ID, null);
		        	}
		        	else
		        		inserted_id = db.insertOrThrow(PROFILE_TABLE,null,values);
		        }
		        catch (SQLException e)
		        {
		        	e.printStackTrace();
					db.close();
					return -1;
		        }
		        db.close();
		        return inserted_id;
			}
		}
		
		/**
		 * Reads only the first Profile row (LIMIT 1) into a Bundle with the keys WriteProfile
		 * accepts, config_row_id included, so the result can be edited and written back as an
		 * update. Returns null when there is no helper or the table is empty.
		 */
		synchronized public Bundle ReadProfile()
		{
			
		     synchronized (Lock)
		     {
		    	Bundle b = null;
		    	if(!(mOpenHelper == null))
		    	{
			    	if(mOpenHelper != null)
					{
				    	db = mOpenHelper.getReadableDatabase();
			
				   		String readquery = "SELECT * FROM "+ PROFILE_TABLE +" LIMIT 1";
						
						if (db != null ) 
						{   
							Cursor c = db.rawQuery(readquery, null);
						        try
						        {
						                // An SQLiteException while reading columns is caught and
						                // ignored, which leaves b partly filled. The cursor and
						                // connection are still closed after the try.
						                final int numberOfCounts = c.getCount();
						                if (numberOfCounts > 0)
						                {
						                	  c.moveToFirst();
						                	  b = new Bundle();
						                	  b.putString("config_row_id", c.getString(c.getColumnIndex(KEY_ROWID)));
						                	  b.putString("uid", c.getString(c.getColumnIndex(UID)));
						                	  b.putString("profile_email_id", c.getString(c.getColumnIndex(PROFILE_EMAIL_ID)));
						                	  b.putString("profile_name", c.getString(c.getColumnIndex(PROFILE_NAME)));
						                	  b.putString("profile_suburb", c.getString(c.getColumnIndex(PROFILE_SUBURB)));
						                	  b.putString("profile_private_health_insurance_number",c.getString(c.getColumnIndex(PROFILE_PRIVATE_HEALTH_INSURANCE_NUMBER)));
						                	  // getBlob returns the bytes exactly as they were
						                	  // written, for example by ImageToByteArray, or null.
						                	  // ByteArrayToImage turns them back into a Bitmap.
						                	  b.putByteArray("profile_private_health_insurance_image",c.getBlob(c.getColumnIndex(PROFILE_PRIVATE_HEALTH_INSURANCE_IMAGE)));
						                	  b.putString("profile_public_health_care_number", c.getString(c.getColumnIndex(PROFILE_PUBLIC_HEALTH_CARE_NUMBER)));
						                	  b.putByteArray("profile_public_health_care_image",c.getBlob(c.getColumnIndex(PROFILE_PUBLIC_HEALTH_CARE_IMAGE)));
						                	  b.putString("user_suburb_latitude", c.getString(c.getColumnIndex(PROFILE_SUBURB_LATITUDE)));
						                	  b.putString("user_suburb_longitude", c.getString(c.getColumnIndex(PROFILE_SUBURB_LONGITUDE)));
						                	  b.putString("direct_purchase_key",c.getString(c.getColumnIndex(DIRECT_PURCHASE_KEY)));
						                	  b.putString("data_server_sync_time", c.getString(c.getColumnIndex(DATA_SERVER_SYNC_TIME)));
						                }
						        }
						        catch (SQLiteException e)
						        {	         
						        }
						        c.close();
					        	db.close();      
						}
				    }
		    	}
			   return b;
		     }
		     
		}	
		
		/**
		 * Writes all five ApplicationSettings columns on every call, so on an update a key missing
		 * from the Bundle stores null over the previous value. Chooses update or insert from
		 * config_row_id as WriteProfile does, with the same results: rows changed, new id, or -1.
		 */
		synchronized public long WriteAppSettings(Bundle bd)
		{
			synchronized (Lock)
			{
				db = mOpenHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				long inserted_id;
		        try
		        {
		        	
		        	values.put(UID, (String) bd.get("uid"));
		        	values.put(APP_PLAY_STORE_VERSION, (String) bd.get("app_play_store_version"));
		        	values.put(APP_PLAY_STORE_VERSION_LAST_CHECKED_DATE, (String) bd.get("app_play_store_version_last_checked_date"));
		        	values.put(APP_RATINGS_DIALOG_DISPLAYED_TIME, (String) bd.get("app_ratings_dialog_displayed_time"));
		        	values.put(DATA_RESTORED_STATE, (String) bd.get("data_restored_state"));
		        	
		        	String row_id = (String) bd.get("config_row_id");
		        	if(row_id != null)
		        	{
		        		CONFIG_ROW_ID  = "_id="+  Integer.parseInt((String) bd.get("config_row_id"));
		        		inserted_id = db.update(APPLICATION_SETTING_TABLE, values ,CONFIG_ROW_ID, null);
		        	}
		        	else
		        		inserted_id = db.insertOrThrow(APPLICATION_SETTING_TABLE,null,values);
		        }
		        catch (SQLException e)
		        {
		        	e.printStackTrace();
					db.close();
					return -1;
		        }
		        db.close();
		        return inserted_id;
			}
		}  
		
		/**
		 * Returns the first ApplicationSettings row with the keys WriteAppSettings uses, or null
		 * when the table is empty. Passing the returned config_row_id back on the next write
		 * updates that row instead of adding a second one.
		 */
		synchronized public Bundle ReadAppSettings()
		{
			
		     synchronized (Lock)
		     {
			    Bundle b = null;
			    if(!(mOpenHelper == null))
		    	{	
			    	if(mOpenHelper != null)
					{
			    		db = mOpenHelper.getReadableDatabase();
			
				   		String readquery = "SELECT * FROM "+ APPLICATION_SETTING_TABLE +" LIMIT 1";
						
						if (db != null ) 
						{   
							Cursor c = db.rawQuery(readquery, null);
						        try
						        {
						                final int numberOfCounts = c.getCount();
						                if (numberOfCounts > 0)
						                {
						                	  c.moveToFirst();
						                	  b = new Bundle();
						                	  b.putString("config_row_id", c.getString(c.getColumnIndex(KEY_ROWID)));
						                	  b.putString("uid", c.getString(c.getColumnIndex(UID)));
						                	  b.putString("app_play_store_version", c.getString(c.getColumnIndex(APP_PLAY_STORE_VERSION)));
						                	  b.putString("app_play_store_version_last_checked_date", c.getString(c.getColumnIndex(APP_PLAY_STORE_VERSION_LAST_CHECKED_DATE)));
						                	  b.putString("app_ratings_dialog_displayed_time",c.getString(c.getColumnIndex(APP_RATINGS_DIALOG_DISPLAYED_TIME)));
						                	  b.putString("data_restored_state", c.getString(c.getColumnIndex(DATA_RESTORED_STATE)));
						                	 
						                }
						        }
						        catch (SQLiteException e)
						        {	         
						        }
						        c.close();
					        	db.close();      
						}
					}
		    	}
			   return b;
		     }
		     
		}	
		
		/**
		 * Deletion rule shared by every delete method in this class. A null id deletes every row
		 * of the table. An empty string deletes nothing but still returns true. "7" deletes the
		 * row whose _id is 7. Returns false only when SQLite throws an SQLException.
		 */
		synchronized protected boolean DeleteSettings(String row_id)
		{
			synchronized (Lock)
			{
				try
				{
					db = mOpenHelper.getWritableDatabase();
					if(row_id != null)
					{
						if(row_id.length() > 0)
							db.delete(APPLICATION_SETTING_TABLE,"_id="+  Integer.parseInt(row_id), null);
					}
					else
						db.delete(APPLICATION_SETTING_TABLE,null,null);
					db.close();		
				}
				catch (SQLException e) {
					db.close();
					e.printStackTrace();
					db.close();
					return false;
				}
			}
			return true;
		}
		
		
		/**
		 * Inserts each article of the array. Every article gets the same DATA_OF_UPDATE stamp:
		 * today's value from Utility.GetTodayInMilliSeconds as a decimal string.
		 * DeleteMedicalNewsPapersContents later compares that stamp with its cut-off. Returns
		 * false only on an SQLException.
		 */
		synchronized public boolean writeMedicalNewsPaperContentsInToDB(JSONArray medicalNewsContents)
		{
			synchronized (Lock)
			{
				db = mOpenHelper.getWritableDatabase();
				// One ContentValues is reused for all articles. Every key is put again on each
				// pass, so no value from the previous article is carried over.
				ContentValues values = new ContentValues();
				String dateOfLastUpdate = Long.toString(Utility.GetTodayInMilliSeconds());
				try
		        {	
					for(int i=0; i<medicalNewsContents.length();i++)
					{
						// A JSONException, such as a missing "link" key, skips only that article.
						// The loop then continues with the next one.
						try {
							values.put(NEWS_HEADLINES, medicalNewsContents.getJSONObject(i).getString("headlines").trim());
							values.put(NEWS_LINK, medicalNewsContents.getJSONObject(i).getString("link").trim());
							values.put(NEWS_DESCRIPTION, medicalNewsContents.getJSONObject(i).getString("description").trim());
							values.put(NEWS_IMAGE_URL, medicalNewsContents.getJSONObject(i).getString("imageUrl").trim());
							values.put(NEWS_INSERT_TIME, medicalNewsContents.getJSONObject(i).getString("newsInsertDateAndTime").trim());
							values.put(NEWS_UID, medicalNewsContents.getJSONObject(i).getString("uid").trim());
							values.put(NEWS_SOURCE, medicalNewsContents.getJSONObject(i).getString("news_source").trim());
							values.put(NEWS_CATEGORY, medicalNewsContents.getJSONObject(i).getString("news_category").trim());
							values.put(NEWS_LANGUAGE, medicalNewsContents.getJSONObject(i).getString("news_language").trim());
							values.put(DATA_OF_UPDATE, dateOfLastUpdate);
										
							// The schema declares NEWS_HEADLINES as UNIQUE ON CONFLICT REPLACE,
							// but the IGNORE algorithm given in the statement takes precedence. An
							// article whose headline is already stored is therefore dropped, and
							// the existing row keeps its earlier DATA_OF_UPDATE.
							db.insertWithOnConflict(MEDICAL_NEWS_CONTENTS_TABLE,null,values,SQLiteDatabase.CONFLICT_IGNORE);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		        catch (SQLException e)
		        {
		        	e.printStackTrace();
					db.close();
					return false;
		        }
		        db.close();
		        return true;
		       
			}
		}
		
		/**
		 * Returns the stored articles of one category, newest NEWS_INSERT_TIME first. Each item
		 * uses the keys the writer accepts plus dateOfUpdate. Returns null when the category has
		 * no rows or a JSONException occurs.
		 */
		synchronized public JSONArray ReadMedicalNewsPaperContentsFromDB(String category)
		{
			
		     synchronized (Lock)
		     {
		    	 
		    	db = mOpenHelper.getReadableDatabase();
		    	JSONArray newsList = null;
		    	long todaysTimeInMilliSecondsForMedicalNews = Utility.GetTodayInMilliSeconds();
	    		long cutOffDeleteTSInMilliSeconds = todaysTimeInMilliSecondsForMedicalNews - (Utility.LIVE_NEWS_RETAIN_DAYS * Utility.ONE_DAY_IN_MILLI_SECONDS);
			    		
				// The category is bound to the ? placeholder, so its text never becomes part of
				// the SQL. The ordering compares NEWS_INSERT_TIME as text, so it follows time only
				// when all stored values share one fixed-width format.
				String readquery = "select * from "+ MEDICAL_NEWS_CONTENTS_TABLE +" WHERE "+ NEWS_CATEGORY +" =? ORDER BY "+ NEWS_INSERT_TIME + " DESC";
				Cursor c = db.rawQuery(readquery, new String[] {String.valueOf(category)});
				final int numberOfCounts = c.getCount();
				try
				{
					if (numberOfCounts > 0)
				        {
							newsList = new JSONArray();
							c.moveToFirst();
			                	do
			                	{
			                		JSONObject newsItem = new JSONObject();
			                		// trim() is called on every column here, so each of these
			                		// columns needs a non-null value.
			                		// writeMedicalNewsPaperContentsInToDB puts all of them for
			                		// every article it stores.
			                		newsItem.put("headlines", c.getString(c.getColumnIndex(NEWS_HEADLINES)).trim());	
			                		newsItem.put("link", c.getString(c.getColumnIndex(NEWS_LINK)).trim());
			                		newsItem.put("description", c.getString(c.getColumnIndex(NEWS_DESCRIPTION)).trim());	
			                		newsItem.put("imageUrl", c.getString(c.getColumnIndex(NEWS_IMAGE_URL)).trim());
			                		newsItem.put("newsInsertDateAndTime", c.getString(c.getColumnIndex(NEWS_INSERT_TIME)).trim());	
			                		newsItem.put("uid", c.getString(c.getColumnIndex(NEWS_UID)).trim());
			                		newsItem.put("news_source", c.getString(c.getColumnIndex(NEWS_SOURCE)).trim());	
			                		newsItem.put("news_category", c.getString(c.getColumnIndex(NEWS_CATEGORY)).trim());
			                		newsItem.put("news_language", c.getString(c.getColumnIndex(NEWS_LANGUAGE)).trim());	
			                		newsItem.put("dateOfUpdate", c.getString(c.getColumnIndex(DATA_OF_UPDATE)).trim());
				                	newsList.put(newsItem);
			                	}
			                    while (c.moveToNext());
				        }
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					return null;
				}
		        c.close();
	        	db.close();
			    return newsList;
		     }
		}
		
		/**
		 * Removes articles whose DATA_OF_UPDATE stamp is at or before today's value minus
		 * LIVE_NEWS_DELETE_DAYS days' worth of milliseconds. Returns false only when no context
		 * has been stored yet.
		 */
		synchronized public boolean DeleteMedicalNewsPapersContents()
		{
			long todaysTimeInMilliSecondsForMedicalNews = Utility.GetTodayInMilliSeconds();
    		long cutOffDeleteTSInMilliSeconds = todaysTimeInMilliSecondsForMedicalNews - (Utility.ONE_DAY_IN_MILLI_SECONDS * Utility.LIVE_NEWS_DELETE_DAYS);
			// The CAST gives the stored text NUMERIC affinity, so the quoted cut-off is compared
			// as a number rather than as text. With a cut-off of 100, a stamp of "99" is deleted,
			// even though "99" sorts after "100" as text.
			String whereClause = "CAST("+DATA_OF_UPDATE +" AS LONG) <='" + cutOffDeleteTSInMilliSeconds + "'";
			
			// context is the static field, so this check passes once any instance has been
			// constructed.
			if(context == null)
				return false;
			synchronized (Lock)
			{
				try
				{
					db = mOpenHelper.getWritableDatabase();
					db.delete(MEDICAL_NEWS_CONTENTS_TABLE,whereClause, null);
					db.close();		
				}
				catch (SQLException e) {
					db.close();
					e.printStackTrace();
				}
			}
			return true;
		}
		
		/**
		 * Lists each distinct MEDICAL_NEWS_CATEGORY in the link table as an object {news_category:
		 * value}. Returns an empty array when there are no links.
		 */
		synchronized public JSONArray getMedicalNewsCategory()
		{
			synchronized (Lock)
			{
				JSONArray linksList = new JSONArray();
				String readquery = "select DISTINCT "+MEDICAL_NEWS_CATEGORY+" from "+ MEDICAL_NEWS_LINKS_TABLE +" ASC";
				db = mOpenHelper.getReadableDatabase();
				Cursor c = db.rawQuery(readquery, null);
				 		
				final int numberOfCounts = c.getCount();
				if (numberOfCounts > 0)
			    {
					
					c.moveToFirst();
			    	do
			    	{
			    		JSONObject aLink = new JSONObject();
	                	try {
		                	aLink.put("news_category", c.getString(c.getColumnIndex(MEDICAL_NEWS_CATEGORY)));		                		    
		                	linksList.put(aLink);
							
						} catch (JSONException e) {
							c.close();
							db.close();
							e.printStackTrace();
						}
	                }
	                while (c.moveToNext());
			    }
				c.close();
				db.close();	
				return linksList;
			}
		}	
		
		/**
		 * Returns every stored link sorted by category, with SERVER_UID under "uid" and _id under
		 * "config_row_id". These are the keys writeMedicalNewsLinks reads, so an edited element
		 * can be written back as an update.
		 */
		synchronized public JSONArray getAllMedicalNewsLinks()
		{
			synchronized (Lock)
			{
				JSONArray linksList = new JSONArray();
				String readquery = "select * from "+ MEDICAL_NEWS_LINKS_TABLE +" ORDER BY "+MEDICAL_NEWS_CATEGORY+" ASC";
				db = mOpenHelper.getReadableDatabase();
				Cursor c = db.rawQuery(readquery, null);
				 		
				final int numberOfCounts = c.getCount();
				if (numberOfCounts > 0)
			    {
					
					c.moveToFirst();
			    	do
			    	{
			    		JSONObject aLink = new JSONObject();
	                	try {
	                		aLink.put("config_row_id", c.getString(c.getColumnIndex(KEY_ROWID)));
	                		aLink.put("uid", c.getString(c.getColumnIndex(SERVER_UID)));		                	
	                		aLink.put("news_category", c.getString(c.getColumnIndex(MEDICAL_NEWS_CATEGORY)));		                		    
		                	aLink.put("news_source", c.getString(c.getColumnIndex(MEDICAL_NEWS_SOURCE)));
		                	aLink.put("news_link", c.getString(c.getColumnIndex(MEDICAL_NEWS_LINK)));
		                	aLink.put("news_language", c.getString(c.getColumnIndex(MEDICAL_NEWS_LANGUAGE)));
		                	linksList.put(aLink);
							
						} catch (JSONException e) {
							c.close();
							db.close();
							e.printStackTrace();
						}
	                }
	                while (c.moveToNext());
			    }
				c.close();
				db.close();	
				return linksList;
			}
		}
		
		/**
		 * For each element, updates the row given by config_row_id or inserts a new one. All five
		 * text keys are required. A missing key throws a JSONException, which ends the loop and
		 * returns false. There is no transaction, so elements written before it stay written.
		 */
		synchronized public boolean writeMedicalNewsLinks(JSONArray aMedicalNewsLinkList)
		{
			synchronized (Lock)
			{
				 
				db = mOpenHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
		        try
		        {
		        	for(int i=0; i < aMedicalNewsLinkList.length(); i++)
					{
		        		values.put(SERVER_UID, aMedicalNewsLinkList.getJSONObject(i).getString("uid").toString());
		        		values.put(MEDICAL_NEWS_CATEGORY, aMedicalNewsLinkList.getJSONObject(i).getString("news_category").toString());
		        		values.put(MEDICAL_NEWS_SOURCE, aMedicalNewsLinkList.getJSONObject(i).getString("news_source").toString());
		        		values.put(MEDICAL_NEWS_LINK, aMedicalNewsLinkList.getJSONObject(i).getString("news_link").toString());
		        		values.put(MEDICAL_NEWS_LANGUAGE, aMedicalNewsLinkList.getJSONObject(i).getString("news_language").toString());
		        		String row_id = null;
		        		// has() makes the id optional. Elements taken from getAllMedicalNewsLinks
		        		// carry it and become updates, and elements without it become inserts.
		        		if(aMedicalNewsLinkList.getJSONObject(i).has("config_row_id") )
		        			row_id = aMedicalNewsLinkList.getJSONObject(i).getString("config_row_id");
			        	// On the insert branch a plain insertOrThrow lets the schema's UNIQUE ON
			        	// CONFLICT REPLACE on MEDICAL_NEWS_LINK apply. Inserting a link that is
			        	// already stored therefore deletes the old row and adds a new one with a
			        	// new _id.
			        	if(row_id != null)
			        	{
			        		try
			        		{
			        			CONFIG_ROW_ID  = "_id="+  Integer.parseInt(aMedicalNewsLinkList.getJSONObject(i).getString("config_row_id"));
			        		}
			        		catch (NumberFormatException e) 
			        		{
							     e.printStackTrace();
			        		}
			        		catch (JSONException e1) 
			        		{
							     e1.printStackTrace();
			        		}
			        		db.update(MEDICAL_NEWS_LINKS_TABLE, values ,CONFIG_ROW_ID, null);
			        	}
			        	else
					       db.insertOrThrow(MEDICAL_NEWS_LINKS_TABLE,null,values);
					
					}
		        }
		        catch (SQLException e)
		        {
		        	e.printStackTrace();
					db.close();
					return false;
		        }
		        catch (JSONException e1) 
        		{
				     e1.printStackTrace();
				     db.close();
				     return false;
        		}
		        db.close();
		        return true;
			}
		}
		
		/**
		 * Applies the same null, empty and numeric id rule as DeleteSettings to the news link
		 * table.
		 */
		synchronized protected boolean deleteMedicalNewsLinks(String ROW_ID)
		{
			synchronized (Lock) 
			{
				try
				{
					db = mOpenHelper.getWritableDatabase();
					if(ROW_ID != null)
					{
						if(ROW_ID.length() > 0)
							db.delete(MEDICAL_NEWS_LINKS_TABLE,"_id="+  Integer.parseInt(ROW_ID), null);
					}
					else
						db.delete(MEDICAL_NEWS_LINKS_TABLE,null,null);
					db.close();		
				}
				catch (SQLException e) {
					db.close();
					e.printStackTrace();
					db.close();
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Looks up one appointment by _id, binding the id as a parameter. Returns a one-element
		 * array, or an empty array when no row matches. The JSON keys match the Bundle keys
		 * saveAppointmentData reads.
		 */
		synchronized public JSONArray readOneAppointmentData(String strConfigID)
		{
			synchronized (Lock)
			{
				JSONArray list = new JSONArray();		
				String query = "select * from "+ USER_APPOINTMENT_DETAILS_TABLE + " WHERE "+KEY_ROWID+"=?";
			    db = mOpenHelper.getReadableDatabase();
			    
			    Cursor c = db.rawQuery(query, new String[] {String.valueOf(strConfigID)});
			    final int numberOfCounts = c.getCount();
                if (numberOfCounts > 0)
                {
                	c.moveToFirst();
                	
	                	do
	                	{
		                		JSONObject anEvent = new JSONObject();
		                		try {
		                			anEvent.put("config_row_id", c.getString(c.getColumnIndex(KEY_ROWID)));
									anEvent.put("doctors_name", c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_NAME)));
									anEvent.put("doctors_or_establishment_category", c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_CATEGORY)));
									anEvent.put("hospital_address", c.getString(c.getColumnIndex(HOSPITAL_ADDRESS)));
									anEvent.put("appointment_details", c.getString(c.getColumnIndex(APPOINTMENT_DETAILS)));
									anEvent.put("date_of_appointment", c.getString(c.getColumnIndex(DATE_OF_APPOINTMENT)));
									anEvent.put("time_of_appointment", c.getString(c.getColumnIndex(TIME_OF_APPOINTMENT)));
									anEvent.put("date_and_time_of_appointment_in_seconds", c.getString(c.getColumnIndex(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS)));
									anEvent.put("time_of_reminder", c.getString(c.getColumnIndex(TIME_OF_REMINDER)));
									anEvent.put("time_of_reminder_in_seconds", c.getString(c.getColumnIndex(TIME_OF_REMINDER_IN_SECONDS)));
									anEvent.put("a_day_before_date_in_seconds", c.getString(c.getColumnIndex(A_DAY_BEFORE_REMINDER_IN_SECONDS)));
									anEvent.put("voice_reminder_flag", c.getString(c.getColumnIndex(REMIND_A_DAY_BEFORE_FLAG)));
									anEvent.put("doctors_email", c.getString(c.getColumnIndex(DOCTORS_EMAIL)));
									anEvent.put("doctors_phone", c.getString(c.getColumnIndex(DOCTORS_PHONE)));
									anEvent.put("appointment_day_notify_flag", c.getString(c.getColumnIndex(APPOINTMENT_DAY_NOTFY_FLAG)));
									anEvent.put("previous_day_notify_flag", c.getString(c.getColumnIndex(PREVIOUS_DAY_NOTFY_FLAG)));
									anEvent.put("place_id", c.getString(c.getColumnIndex(PLACE_ID)));
			                		
		                			list.put(anEvent);
								} catch (JSONException e) {
									c.close();
									db.close();
									e.printStackTrace();
								}
	                		
	                	}
	                    while (c.moveToNext());
                }
                c.close();
            	db.close();		
			    return list;
			}
		}
		
		/**
		 * Supplies autocomplete values for one appointment field. strFieldName is compared,
		 * ignoring case, with localized resource labels to choose the column. Stored values of
		 * that column that contain strSearchItemName anywhere are collected. Returns up to ten
		 * distinct values, or null when nothing matches.
		 */
		synchronized public String[]  GetPreferredList(String strFieldName, String strSearchItemName) throws JSONException
		{
			synchronized (Lock) 
			{
					// The HashSet removes duplicates, so ten matching rows for the same doctor
					// give one entry. The set's iteration order, not the row order, decides the
					// order of the returned array.
					Set<String> matchingValues = new HashSet<String>();
					db = mOpenHelper.getReadableDatabase();
					String query = null;
					// Doubling each quote keeps the search text inside the SQL string literal:
					// O'Brien becomes O''Brien in LIKE '%O''Brien%'. The % on both sides matches
					// the text at any position, and SQLite's LIKE ignores ASCII case.
					if(strSearchItemName.contains("'"))
					    strSearchItemName = strSearchItemName.replaceAll("'", "''");
					if(strFieldName.equalsIgnoreCase(context.getResources().getString(R.string.doctor_name)))
					{
						query = "SELECT * FROM "+ USER_APPOINTMENT_DETAILS_TABLE + " WHERE "+ DOCTORS_OR_ESTABLISHMENT_NAME+" like"+" '%"+strSearchItemName+"%'"+" "+"LIMIT 10";
					}
					else if(strFieldName.equalsIgnoreCase(context.getResources().getString(R.string.general_appointment_details)))
					{
						query = "SELECT * FROM "+ USER_APPOINTMENT_DETAILS_TABLE + " WHERE "+ APPOINTMENT_DETAILS+" like"+" '%"+strSearchItemName+"%'"+" "+"LIMIT 10";
					}
					else if(strFieldName.equalsIgnoreCase(context.getResources().getString(R.string.general_address)))
					{
						query = "SELECT * FROM "+ USER_APPOINTMENT_DETAILS_TABLE + " WHERE "+ HOSPITAL_ADDRESS+" like"+" '%"+strSearchItemName+"%'"+" "+"LIMIT 10";
					}
					else if(strFieldName.equalsIgnoreCase(context.getResources().getString(R.string.general_mobile)))
					{
						query = "SELECT * FROM "+ USER_APPOINTMENT_DETAILS_TABLE + " WHERE "+DOCTORS_PHONE +" like"+" '%"+strSearchItemName+"%'"+" "+"LIMIT 10";
					}
					else if(strFieldName.equalsIgnoreCase(context.getResources().getString(R.string.general_email)))
					{
						query = "SELECT * FROM "+ USER_APPOINTMENT_DETAILS_TABLE + " WHERE "+DOCTORS_EMAIL+" like"+" '%"+strSearchItemName+"%'"+" "+"LIMIT 10";
					}
					// LIMIT 10 caps the rows read, so even with duplicates removed the result
					// never exceeds ten values.
					Cursor c = db.rawQuery(query, null);
					if(c.getCount() > 0)
					{
						c.moveToFirst();
						do
						{
							if(strFieldName.equalsIgnoreCase(context.getResources().getString(R.string.doctor_name)))
							{
								matchingValues.add(c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_NAME)));
							}
							else if(strFieldName.equalsIgnoreCase(context.getResources().getString(R.string.general_appointment_details)))
							{
								matchingValues.add(c.getString(c.getColumnIndex(APPOINTMENT_DETAILS)));
							}
							else if(strFieldName.equalsIgnoreCase(context.getResources().getString(R.string.general_address)))
							{
								matchingValues.add(c.getString(c.getColumnIndex(HOSPITAL_ADDRESS)));
							}
							else if(strFieldName.equalsIgnoreCase(context.getResources().getString(R.string.general_mobile)))
							{
								matchingValues.add(c.getString(c.getColumnIndex(DOCTORS_PHONE)));
							}
							else if(strFieldName.equalsIgnoreCase(context.getResources().getString(R.string.general_email)))
							{
								matchingValues.add(c.getString(c.getColumnIndex(DOCTORS_EMAIL)));
							}
							
						}
						while(c.moveToNext());
						c.close();
						db.close();	
					}
					else
					{
						c.close();
						db.close();	
						return null;
					}
					
					return matchingValues.toArray(new String[matchingValues.size()]);
			
			}
		}
		
		
		/**
		 * Returns appointments as JSON: either all of them, newest first, or only those after
		 * today's local midnight, in ascending time. Every element has an item_title. The first
		 * element of each TODAY, TOMORROW or LATER group gets the group value, and every other
		 * element gets an empty string, so a list can show one header per group.
		 */
		synchronized public JSONArray getAppointments(boolean showAllEventsFlag) 
		{
			synchronized (Lock) 
			{	
				JSONArray list = new JSONArray();
			
				// The midnight values are stored in fields before the loop because getEventDay
				// reads them from there, not from arguments.
				long cutOffTimeInSeconds = getTodayInSecondsFromMidNight();
				todayInSeconds = cutOffTimeInSeconds;
				tomorrowInSeconds = getTomorrowInSecondsFromTodaysMidnight();
				Cursor c = null;
				String query;
				boolean mFlagToday = true;
				boolean mFlagTomorrow = true;
				boolean mFlagLater = true;
				
				db = mOpenHelper.getReadableDatabase();
				if(showAllEventsFlag)
				{
					query = "select * from "+ USER_APPOINTMENT_DETAILS_TABLE + " ORDER BY CAST("+DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS +" AS LONG) DESC";
				    c = db.rawQuery(query, null);
				}
				else
				{
					// The filter keeps everything after midnight, so appointments earlier today
					// still appear. The CAST gives NUMERIC affinity, so the quoted bound is
					// compared as a number.
					query = "select * from "+ USER_APPOINTMENT_DETAILS_TABLE + " WHERE CAST("+DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS +" AS LONG) > '"+ cutOffTimeInSeconds+"' ORDER BY CAST("+DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS +" AS LONG) ASC";
				    c = db.rawQuery(query, null);
				}
	            int numberOfCounts = c.getCount();
	            if (numberOfCounts > 0)
	            {
	            	
	            	c.moveToFirst();
	            	
	                    do
	                    {
	                    	JSONObject anEvent = new JSONObject();
	                    	try
	                    	{
		                    	anEvent.put("config_row_id", c.getString(c.getColumnIndex(KEY_ROWID)));
								anEvent.put("doctors_name", c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_NAME)));
								anEvent.put("doctors_or_establishment_category", c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_CATEGORY)));
								anEvent.put("hospital_address", c.getString(c.getColumnIndex(HOSPITAL_ADDRESS)));
								anEvent.put("appointment_details", c.getString(c.getColumnIndex(APPOINTMENT_DETAILS)));
								anEvent.put("date_of_appointment", c.getString(c.getColumnIndex(DATE_OF_APPOINTMENT)));
								anEvent.put("date_and_time_of_appointment_in_seconds", c.getString(c.getColumnIndex(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS)));
								anEvent.put("time_of_appointment", c.getString(c.getColumnIndex(TIME_OF_APPOINTMENT)));
								anEvent.put("time_of_reminder", c.getString(c.getColumnIndex(TIME_OF_REMINDER)));
								anEvent.put("time_of_reminder_in_seconds", c.getString(c.getColumnIndex(TIME_OF_REMINDER_IN_SECONDS)));
								anEvent.put("a_day_before_date_in_seconds", c.getString(c.getColumnIndex(A_DAY_BEFORE_REMINDER_IN_SECONDS)));
								anEvent.put("voice_reminder_flag", c.getString(c.getColumnIndex(REMIND_A_DAY_BEFORE_FLAG)));
								anEvent.put("doctors_email", c.getString(c.getColumnIndex(DOCTORS_EMAIL)));
								anEvent.put("doctors_phone", c.getString(c.getColumnIndex(DOCTORS_PHONE)));
								anEvent.put("appointment_day_notify_flag", c.getString(c.getColumnIndex(APPOINTMENT_DAY_NOTFY_FLAG)));
								anEvent.put("previous_day_notify_flag", c.getString(c.getColumnIndex(PREVIOUS_DAY_NOTFY_FLAG)));
								anEvent.put("place_id", c.getString(c.getColumnIndex(PLACE_ID)));
								
								Utility.EventDay eventday = getEventDay(c.getString(c.getColumnIndex(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS)));
								// Each flag allows one header per group. In ascending order, rows
								// at today 09:00, today 15:00 and tomorrow 10:00 get TODAY, "" and
								// TOMORROW. In the descending show-all order LATER rows come
								// first, and past appointments, which getEventDay also calls
								// LATER, carry no header.
								if(eventday == Utility.EventDay.TODAY && mFlagToday == true)
								{
									mFlagToday = false;
									anEvent.put("item_title", Utility.EventDay.TODAY);
								}
								else if(eventday == Utility.EventDay.TOMORROW && mFlagTomorrow == true)
								{
									mFlagTomorrow = false;
									anEvent.put("item_title", Utility.EventDay.TOMORROW);
								}
								else if(eventday == Utility.EventDay.LATER && mFlagLater == true)
								{
									mFlagLater = false;
									anEvent.put("item_title", Utility.EventDay.LATER);
								}
								else
								{
									anEvent.put("item_title","");
								}
								list.put(anEvent);
							}
	                    	catch (JSONException e) 
	                    	{
	                    		c.close();
	                    		db.close();
	                    		e.printStackTrace();
							}
	                    	
	                    }
	                    while (c.moveToNext());
	            }
	            c.close();
		        db.close();      
			    return list;
			}
		}
		
		/**
		 * Reads the DeviceDetails table into a Bundle. Each row overwrites b, so with several rows
		 * the last one read wins. Returns null when the table is empty.
		 */
		synchronized public Bundle getDeviceCurrentLocationDetails()
		{
			synchronized (Lock) 
			{
	
				Bundle b = null;
					 
				db = mOpenHelper.getReadableDatabase();
								
				String readquery = "select * from "+ DEVICE_CURRENT_DETAILS_TABLE;
				Cursor c = db.rawQuery(readquery, null);
	            final int numberOfCounts = c.getCount();
	            if (numberOfCounts > 0)
	            {
	            	c.moveToFirst();
	            	
	                    do
	                    {
	                    	b = new Bundle();
	                    	b.putString("config_row_id", c.getString(c.getColumnIndex(KEY_ROWID)));
	                		b.putString("deviceLatitude", c.getString(c.getColumnIndex(DEVICE_LATITUDE)));	
	                		b.putString("deviceLongitude", c.getString(c.getColumnIndex(DEVICE_LONGITUDE)));
	                		b.putString("deviceAltitude", c.getString(c.getColumnIndex(DEVICE_ALTITUDE)));	
	                		b.putString("deviceLastUpdatedTimeInMilli", c.getString(c.getColumnIndex(DEVICE_LAST_UPDATED_TIME_IN_MILLI)));
	                		b.putString("deviceAccuracy", c.getString(c.getColumnIndex(DEVICE_ACURACY)));	
	                		b.putString("deviceExtras", c.getString(c.getColumnIndex(DEVICE_EXTRAS)));
	                		b.putString("deviceProvider", c.getString(c.getColumnIndex(DEVICE_PROVIDER)));	
	                		b.putString("deviceAddress", c.getString(c.getColumnIndex(DEVICE_ADDRESS)));	
	                		b.putString("deviceLocality", c.getString(c.getColumnIndex(DEVICE_LOCALITY)));
	                		b.putString("deviceThroughfare", c.getString(c.getColumnIndex(DEVICE_THROUGH_FARE)));	
	                		b.putString("devicePostalCode", c.getString(c.getColumnIndex(DEVICE_POSTAL_CODE)));
	                		b.putString("deviceCountryCode", c.getString(c.getColumnIndex(DEVICE_COUNTRY_CODE)));	
	                		b.putString("deviceCountryName", c.getString(c.getColumnIndex(DEVICE_COUNTRY_NAME)));
	                		b.putString("devicePhone", c.getString(c.getColumnIndex(DEVICE_PHONE)));	
	                		b.putString("deviceUrl", c.getString(c.getColumnIndex(DEVICE_URL)));
	                		
	                    }
	                    while (c.moveToNext());
	            }
	            c.close();
	        	db.close();
			    return b;
			}
		}
		
		/**
		 * Writes every device field from the Bundle, null values included, then either updates the
		 * row named by config_row_id or inserts a new one. Returns false only on an SQLException.
		 */
		synchronized public boolean  setDeviceCurrentLocationDetails(Bundle deviceinput)
		{
			synchronized (Lock) 
			{
				db = mOpenHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
		        try
		        {
		        	values.put(DEVICE_LATITUDE,  (String) deviceinput.get("deviceLatitude"));
		        	values.put(DEVICE_LONGITUDE,  (String) deviceinput.get("deviceLongitude"));
		        	values.put(DEVICE_ALTITUDE,  (String) deviceinput.get("deviceAltitude"));
		        	values.put(DEVICE_LAST_UPDATED_TIME_IN_MILLI,  (String) deviceinput.get("deviceLastUpdatedTimeInMilli"));
		        	values.put(DEVICE_ACURACY,  (String) deviceinput.get("deviceAccuracy"));
	        	    values.put(DEVICE_EXTRAS,  (String) deviceinput.get("deviceExtras"));
	        	    values.put(DEVICE_PROVIDER,  (String) deviceinput.get("deviceProvider"));
	        	    values.put(DEVICE_ADDRESS,  (String) deviceinput.get("deviceAddress"));
	        	    values.put(DEVICE_LOCALITY,  (String) deviceinput.get("deviceLocality"));
	        	    values.put(DEVICE_THROUGH_FARE,(String) deviceinput.get("deviceThroughfare"));
	        	    values.put(DEVICE_POSTAL_CODE,  (String) deviceinput.get("devicePostalCode"));
	        	    values.put(DEVICE_COUNTRY_CODE,  (String) deviceinput.get("deviceCountryCode"));
	        	    values.put(DEVICE_COUNTRY_NAME,  (String) deviceinput.get("deviceCountryName"));
	        	    values.put(DEVICE_PHONE,  (String) deviceinput.get("devicePhone"));
	        	    values.put(DEVICE_URL,  (String) deviceinput.get("deviceUrl"));
	 
		        	if(deviceinput.get("config_row_id") != null && !"N/A".equals(deviceinput.get("config_row_id")))
			        {
			        	CONFIG_ROW_ID  = "_id="+  Integer.parseInt((String) deviceinput.get("config_row_id"));
					    db.update(DEVICE_CURRENT_DETAILS_TABLE, values ,CONFIG_ROW_ID, null);
			        }
			        else
			        {
					     db.insertOrThrow(DEVICE_CURRENT_DETAILS_TABLE,null,values);
			        }
		        }
		        catch (SQLException e)
		        {
		        	e.printStackTrace();
					db.close();
					return false;
		        }
		        db.close();
		        return true;
			}
		}
		
		/**
		 * Applies the same null, empty and numeric id rule as DeleteSettings to DeviceDetails.
		 */
		synchronized protected boolean deleteDeviceCurrentLocationDetails(String ROW_ID)
		{
			synchronized (Lock) 
			{
				try
				{
					db = mOpenHelper.getWritableDatabase();
					if(ROW_ID != null)
					{
						if(ROW_ID.length() > 0)
							db.delete(DEVICE_CURRENT_DETAILS_TABLE,"_id="+  Integer.parseInt(ROW_ID), null);
					}
					else
						db.delete(DEVICE_CURRENT_DETAILS_TABLE,null,null);
					db.close();		
				}
				catch (SQLException e) {
					db.close();
					e.printStackTrace();
					db.close();
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Writes all sixteen appointment columns from the Bundle, null values included, then
		 * updates by config_row_id or inserts. Returns the update's changed-row count, the new _id
		 * after an insert, or -1 when SQLite throws. A new id can be passed to
		 * getAppointmentsToSaveInServer to read the row back.
		 */
		synchronized public long saveAppointmentData(Bundle appinput) 
		{
			synchronized (Lock)
			{
				long rowId = -1;
				 
				db = mOpenHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
		        try
		        {
		        	
		        	values.put(DOCTORS_OR_ESTABLISHMENT_NAME, (String) appinput.get("doctors_name"));
		        	values.put(DOCTORS_OR_ESTABLISHMENT_CATEGORY, (String) appinput.get("doctors_or_establishment_category"));
		        	values.put(HOSPITAL_ADDRESS, (String) appinput.get("hospital_address"));
		        	values.put(APPOINTMENT_DETAILS, (String) appinput.get("appointment_details"));
		        	values.put(DATE_OF_APPOINTMENT, (String) appinput.get("date_of_appointment"));
		        	values.put(TIME_OF_APPOINTMENT, (String) appinput.get("time_of_appointment"));
		        	values.put(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS, (String) appinput.get("date_and_time_of_appointment_in_seconds"));
		        	values.put(TIME_OF_REMINDER, (String) appinput.get("time_of_reminder"));
		        	values.put(TIME_OF_REMINDER_IN_SECONDS, (String) appinput.get("time_of_reminder_in_seconds"));
		        	values.put(A_DAY_BEFORE_REMINDER_IN_SECONDS, (String) appinput.get("a_day_before_date_in_seconds"));
		        	// The Bundle key voice_reminder_flag fills REMIND_A_DAY_BEFORE_FLAG, and the
		        	// read methods put it back under the same key.
		        	values.put(REMIND_A_DAY_BEFORE_FLAG, (String) appinput.get("voice_reminder_flag"));
		        	values.put(DOCTORS_EMAIL, (String) appinput.get("doctors_email"));
		        	values.put(DOCTORS_PHONE, (String) appinput.get("doctors_phone"));
		        	values.put(APPOINTMENT_DAY_NOTFY_FLAG, (String) appinput.get("appointment_day_notify_flag"));
		        	values.put(PREVIOUS_DAY_NOTFY_FLAG, (String) appinput.get("previous_day_notify_flag"));
		        	values.put(PLACE_ID, (String) appinput.get("place_id"));
		        	String row_id = (String) appinput.get("config_row_id");
		        	if(row_id != null)
		        	{
		        		CONFIG_ROW_ID  = "_id="+  Integer.parseInt((String) appinput.get("config_row_id"));
		        		rowId = db.update(USER_APPOINTMENT_DETAILS_TABLE, values ,CONFIG_ROW_ID, null);
		        	}
		        	else
		        		rowId = db.insertOrThrow(USER_APPOINTMENT_DETAILS_TABLE,null,values);
		        }
		        catch (SQLException e)
		        {
		        	e.printStackTrace();
					db.close();
					return rowId;
		        }
		        db.close();
		        return rowId;
			}
		}
		
		/**
		 * Reads the single appointment with the given _id into a one-element array, shaped like
		 * the output of getAppointments. The one difference is that REMIND_A_DAY_BEFORE_FLAG is
		 * exported as remind_a_day_before_flag, the key writeAllAppointmentData reads when rows
		 * are loaded back.
		 */
		synchronized public JSONArray getAppointmentsToSaveInServer(long rowId) 
		{
			synchronized (Lock) 
			{	
				JSONArray list = new JSONArray();
			
				todayInSeconds = getTodayInSecondsFromMidNight();
				tomorrowInSeconds = getTomorrowInSecondsFromTodaysMidnight();
				Cursor c = null;
				
				boolean mFlagToday = true;
				boolean mFlagTomorrow = true;
				boolean mFlagLater = true;
				
				db = mOpenHelper.getReadableDatabase();
				
				// Casting _id and comparing it with the quoted id is a numeric comparison, so
				// rowId 5 matches the row whose _id is 5. A rowId of -1 from a failed save matches
				// nothing and gives an empty array.
				String query = "select * from "+ USER_APPOINTMENT_DETAILS_TABLE + " WHERE CAST("+KEY_ROWID +" AS LONG) ='"+ rowId +"'";
				c = db.rawQuery(query, null);
				
	            int numberOfCounts = c.getCount();
	            if (numberOfCounts > 0)
	            {
	            	
	            	c.moveToFirst();
	            	
	                    do
	                    {
	                    	JSONObject anEvent = new JSONObject();
	                    	try
	                    	{
		                    	anEvent.put("config_row_id", c.getString(c.getColumnIndex(KEY_ROWID)));
								anEvent.put("doctors_name", c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_NAME)));
								anEvent.put("doctors_or_establishment_category", c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_CATEGORY)));
								anEvent.put("hospital_address", c.getString(c.getColumnIndex(HOSPITAL_ADDRESS)));
								anEvent.put("appointment_details", c.getString(c.getColumnIndex(APPOINTMENT_DETAILS)));
								anEvent.put("date_of_appointment", c.getString(c.getColumnIndex(DATE_OF_APPOINTMENT)));
								anEvent.put("date_and_time_of_appointment_in_seconds", c.getString(c.getColumnIndex(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS)));
								anEvent.put("time_of_appointment", c.getString(c.getColumnIndex(TIME_OF_APPOINTMENT)));
								anEvent.put("time_of_reminder", c.getString(c.getColumnIndex(TIME_OF_REMINDER)));
								anEvent.put("time_of_reminder_in_seconds", c.getString(c.getColumnIndex(TIME_OF_REMINDER_IN_SECONDS)));
								anEvent.put("a_day_before_date_in_seconds", c.getString(c.getColumnIndex(A_DAY_BEFORE_REMINDER_IN_SECONDS)));
								anEvent.put("remind_a_day_before_flag", c.getString(c.getColumnIndex(REMIND_A_DAY_BEFORE_FLAG)));
								anEvent.put("doctors_email", c.getString(c.getColumnIndex(DOCTORS_EMAIL)));
								anEvent.put("doctors_phone", c.getString(c.getColumnIndex(DOCTORS_PHONE)));
								anEvent.put("appointment_day_notify_flag", c.getString(c.getColumnIndex(APPOINTMENT_DAY_NOTFY_FLAG)));
								anEvent.put("previous_day_notify_flag", c.getString(c.getColumnIndex(PREVIOUS_DAY_NOTFY_FLAG)));
								anEvent.put("place_id", c.getString(c.getColumnIndex(PLACE_ID)));
								
								// With a single row, the header logic always sets item_title to
								// that row's own group.
								Utility.EventDay eventday = getEventDay(c.getString(c.getColumnIndex(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS)));
								if(eventday == Utility.EventDay.TODAY && mFlagToday == true)
								{
									mFlagToday = false;
									anEvent.put("item_title", Utility.EventDay.TODAY);
								}
								else if(eventday == Utility.EventDay.TOMORROW && mFlagTomorrow == true)
								{
									mFlagTomorrow = false;
									anEvent.put("item_title", Utility.EventDay.TOMORROW);
								}
								else if(eventday == Utility.EventDay.LATER && mFlagLater == true)
								{
									mFlagLater = false;
									anEvent.put("item_title", Utility.EventDay.LATER);
								}
								else
								{
									anEvent.put("item_title","");
								}
								list.put(anEvent);
							}
	                    	catch (JSONException e) 
	                    	{
	                    		c.close();
	                    		db.close();
	                    		e.printStackTrace();
							}
	                    	
	                    }
	                    while (c.moveToNext());
	            }
	            c.close();
		        db.close();      
			    return list;
			}
		}
		
		/**
		 * Saves a doctor under the key "name:address". PREFERRED_NAME_ADDRESS_KEY is UNIQUE ON
		 * CONFLICT REPLACE, so inserting the same doctor again replaces the existing row instead
		 * of adding a second one. UPDATED_TIME records the time of this write.
		 */
		synchronized public boolean updateUsersPreferredAppointments(Bundle appinput) 
		{
			synchronized (Lock)
			{
				
				db = mOpenHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
		        try
		        {
					// String concatenation turns a missing address into the text null, as in "Dr
					// A:null". Two saves with the same name and no address therefore share one
					// key.
					String strPreferredNameAndAddress = ((String) appinput.get("doctors_name")+":"+ appinput.get("hospital_address"));
		        	values.put(PREFERRED_NAME_ADDRESS_KEY, strPreferredNameAndAddress);
		        	values.put(DOCTORS_OR_ESTABLISHMENT_NAME, (String) appinput.get("doctors_name"));
		        	values.put(DOCTORS_OR_ESTABLISHMENT_CATEGORY, (String) appinput.get("doctors_or_establishment_category"));
		        	values.put(HOSPITAL_ADDRESS, (String) appinput.get("hospital_address"));
		        	values.put(DOCTORS_EMAIL, (String) appinput.get("doctors_email"));
		        	values.put(DOCTORS_PHONE, (String) appinput.get("doctors_phone"));
		        	// Seconds since the epoch: milliseconds divided by 1000, truncated.
		        	values.put(UPDATED_TIME, Long.toString(System.currentTimeMillis()/1000));
		        	values.put(PLACE_ID, (String) appinput.get("place_id"));
		        	String row_id = (String) appinput.get("config_row_id");
		        	if(row_id != null)
		        	{
		        		CONFIG_ROW_ID  = "_id="+  Integer.parseInt((String) appinput.get("config_row_id"));
		        		db.update(USER_PREFERRED_APPOINTMENTS_TABLE, values ,CONFIG_ROW_ID, null);
		        	}
		        	else
		        		db.insertOrThrow(USER_PREFERRED_APPOINTMENTS_TABLE,null,values);
		        }
		        catch (SQLException e)
		        {
		        	e.printStackTrace();
					db.close();
					return false;
		        }
		        db.close();
		        return true;
			}
		}
		
		/**
		 * Appends every preferred doctor, sorted by name, to the caller's array and returns that
		 * same array, so preferred and suggested entries can share one list. Only the first
		 * element appended here gets the localized item_title header. Every element gets that same
		 * string under type.
		 */
		synchronized public JSONArray  getAllUsersPreferredAppointments(JSONArray list) 
		{
			
			synchronized (Lock)
			{
				db = mOpenHelper.getReadableDatabase();
				
				Cursor cursorAllUsesPreferredAppointments = db.query(USER_PREFERRED_APPOINTMENTS_TABLE, new String[] 
				        		{KEY_ROWID,DOCTORS_OR_ESTABLISHMENT_NAME,DOCTORS_OR_ESTABLISHMENT_CATEGORY, HOSPITAL_ADDRESS, DOCTORS_EMAIL, DOCTORS_PHONE, PLACE_ID}, null, null, null, null,
				        		DOCTORS_OR_ESTABLISHMENT_NAME + " ASC");
				boolean titleFlag = true;
				
				 int numberOfCounts = cursorAllUsesPreferredAppointments.getCount();
				 if(numberOfCounts > 0)
				 {
					cursorAllUsesPreferredAppointments.moveToFirst();
					  do
					  {
						  JSONObject anEvent = new JSONObject();
						  try {
							  
							  if(titleFlag)
							  {
								  titleFlag = false;
								  anEvent.put("item_title", context.getResources().getString(R.string.preferred_list_item_title));
							  }
								anEvent.put("config_row_id", cursorAllUsesPreferredAppointments.getString(cursorAllUsesPreferredAppointments.getColumnIndex(KEY_ROWID)));
								// trim() means these text columns must hold non-null values.
								anEvent.put("doctors_name", cursorAllUsesPreferredAppointments.getString(cursorAllUsesPreferredAppointments.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_NAME)).trim());
								anEvent.put("doctors_or_establishment_category", cursorAllUsesPreferredAppointments.getString(cursorAllUsesPreferredAppointments.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_CATEGORY)).trim());
								anEvent.put("hospital_address", cursorAllUsesPreferredAppointments.getString(cursorAllUsesPreferredAppointments.getColumnIndex(HOSPITAL_ADDRESS)).trim());
								anEvent.put("doctors_email", cursorAllUsesPreferredAppointments.getString(cursorAllUsesPreferredAppointments.getColumnIndex(DOCTORS_EMAIL)).trim());
								anEvent.put("doctors_phone", cursorAllUsesPreferredAppointments.getString(cursorAllUsesPreferredAppointments.getColumnIndex(DOCTORS_PHONE)).trim());
								anEvent.put("type", context.getResources().getString(R.string.preferred_list_item_title));
								anEvent.put("place_id", cursorAllUsesPreferredAppointments.getString(cursorAllUsesPreferredAppointments.getColumnIndex(PLACE_ID)));
								list.put(anEvent);
							} catch (JSONException e) {
								cursorAllUsesPreferredAppointments.close();
								db.close();
								e.printStackTrace();
							}
						                    	
					  }
					  while (cursorAllUsesPreferredAppointments.moveToNext());
				 }
				 cursorAllUsesPreferredAppointments.close();
				 db.close();
			   return list;
			}
		}
		
		/**
		 * Inserts each appointment of a JSON array as a new row and converts older records on the
		 * way. A record with an empty date_and_time_of_appointment_in_seconds has its date and
		 * times reparsed from the older formats, and its second values are computed; one whose
		 * older date or time text does not parse is skipped. A JSONException or SQLException stops
		 * the loop and returns false, leaving rows already inserted in place.
		 */
		synchronized public boolean writeAllAppointmentData(JSONArray eventlist)
		{
			synchronized (Lock)
			{
				db = mOpenHelper.getWritableDatabase();
				long eventDateInSeconds = 0;	
				JSONObject jsonObj = null;
				String strDateOfAppointment = "";
				String strTimeOfAppointment = "";
				String strTimesOfReminder = "";
				String strPlaceId = "";
				String strDoctorsName =  "";
				String strHospitalAddress = "";
				String strAppointmentDetails = "";
				String strRemindADayBeforeFlag = "0";
				String strDoctorsEmail = "";
				String strDoctorsPhone = "";
				String strAppointmentDayNotifyFlag = "";
				String strPreviousDayNotifyFlag = "";
				String strCategory = "";
				// Combined date-and-time parser. The converted date and time strings are joined
				// with a space and parsed by it to get the epoch value.
				SimpleDateFormat dateformat = new SimpleDateFormat(Utility.CREATE_NEW_RECORD_DATE_FORMAT, Locale.ENGLISH);
				for(int i=0; i < eventlist.length(); i++)
				{
					try 
					{
						eventDateInSeconds = 0;
						// getJSONObject throws for an element that is not an object, which ends
						// the whole import with false.
						jsonObj = eventlist.getJSONObject(i); 
						String configRowId  = null;
						ContentValues values = new ContentValues();
						// An empty category falls back to the localized default category string.
						strCategory = (String) jsonObj.get("doctors_or_establishment_category");
						if(strCategory.length() == 0)
						{
							strCategory = context.getResources().getString(R.string.suggested_default_category);
						}
						strDateOfAppointment = (String) jsonObj.get("date_of_appointment");
						// No value in seconds: the record still uses the old date format, so convert it
						if( jsonObj.get("date_and_time_of_appointment_in_seconds").toString().length() == 0)
						{
							// Both formatters use Locale.ENGLISH, so month and day names parse and
							// print the same whatever the device locale is.
							SimpleDateFormat formatter = new SimpleDateFormat(Utility.OLDEN_DEVICE_DATE_FORMAT, Locale.ENGLISH);
							Date date = null;
							try {
								date = formatter.parse(strDateOfAppointment);
							} catch (ParseException e) 
							{
								e.printStackTrace();
								continue;
							}
							formatter = new SimpleDateFormat(Utility.CREATE_NEW_SET_BUTTON_DATE_FORMAT, Locale.ENGLISH);
							strDateOfAppointment = formatter.format(date);
						}
						strTimeOfAppointment = (String) jsonObj.get("time_of_appointment");
						// Runs only on the same empty seconds field as the date conversion above.
						// The converted time is joined with the already converted date and parsed
						// with dateformat.
						if( jsonObj.get("date_and_time_of_appointment_in_seconds").toString().length() == 0)
						{
							SimpleDateFormat formatter = null;
							Date date = null;
							try
							{
								formatter = new SimpleDateFormat(Utility.OLDEN_DEVICE_24_HOUR_TIME_FORMAT, Locale.ENGLISH);
								date = formatter.parse(strTimeOfAppointment);
								formatter = new SimpleDateFormat(Utility.CREATE_NEW_SET_BUTTON_TIME_FORMAT, Locale.ENGLISH);
								strTimeOfAppointment = formatter.format(date);
								date = dateformat.parse(strDateOfAppointment + " "+strTimeOfAppointment);
							} catch (ParseException e) 
							{
								e.printStackTrace();
								continue;
							}
							// Epoch milliseconds divided by 1000 give seconds. This is the value
							// the day-before reminder below is derived from when that field is
							// empty.
							eventDateInSeconds = date.getTime()/1000;
							values.put(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS, Long.toString(eventDateInSeconds));
						}
						else
						{
							eventDateInSeconds = Long.parseLong((String) jsonObj.get("date_and_time_of_appointment_in_seconds"));
							values.put(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS, (String) jsonObj.get("date_and_time_of_appointment_in_seconds"));
						}
						
						strTimesOfReminder = (String) jsonObj.get("time_of_reminder");
						// The reminder time is converted the same way and combined with the
						// appointment date, which puts the reminder on the appointment's day.
						if( jsonObj.get("time_of_reminder_in_seconds").toString().length() == 0)
						{
							SimpleDateFormat formatter = null;
							Date date = null;
							try 
							{
								formatter = new SimpleDateFormat(Utility.OLDEN_DEVICE_24_HOUR_TIME_FORMAT, Locale.ENGLISH);
								date = formatter.parse(strTimesOfReminder);
								formatter = new SimpleDateFormat(Utility.CREATE_NEW_SET_BUTTON_TIME_FORMAT, Locale.ENGLISH);
								strTimesOfReminder = formatter.format(date);
								date = dateformat.parse(strDateOfAppointment + " "+strTimesOfReminder);
							} catch (ParseException e) {
								e.printStackTrace();
								continue;
							}
							values.put(TIME_OF_REMINDER_IN_SECONDS, Long.toString(date.getTime()/1000));
						}
						else
						{
							values.put(TIME_OF_REMINDER_IN_SECONDS, (String) jsonObj.get("time_of_reminder_in_seconds"));
						}
						if( jsonObj.get("a_day_before_date_in_seconds").toString().length() == 0)
						{
							// The day-before reminder is the appointment second minus 24*60*60 =
							// 86400, so 100000 becomes 13600.
							values.put(A_DAY_BEFORE_REMINDER_IN_SECONDS, Long.toString(eventDateInSeconds - Utility.ONE_DAY_INSECONDS));
						}
						else
						{
							values.put(A_DAY_BEFORE_REMINDER_IN_SECONDS, (String) jsonObj.get("a_day_before_date_in_seconds"));
						}
						
						
						if(jsonObj.get("config_row_id") != null)
							configRowId = (String) jsonObj.get("config_row_id");
						strDoctorsName = (String) jsonObj.get("doctors_name");
						strHospitalAddress = (String) jsonObj.get("hospital_address");
						strAppointmentDetails = (String) jsonObj.get("appointment_details");
						// "0" and an empty, null or missing flag become "0", and any other flag text
						// becomes "1", so "yes" and "1" both store "1".
						if(jsonObj.has("remind_a_day_before_flag"))
						{
							strRemindADayBeforeFlag = (String) jsonObj.get("remind_a_day_before_flag");
							if(strRemindADayBeforeFlag != null)
							{
								if(strRemindADayBeforeFlag.length() == 0 || strRemindADayBeforeFlag.equals("0"))
									strRemindADayBeforeFlag = "0";
								else
									strRemindADayBeforeFlag = "1";
							}
							else
							{
								strRemindADayBeforeFlag = "0";
							}
						}
						else
						{
							strRemindADayBeforeFlag = "0";
						}
						strDoctorsEmail = (String) jsonObj.get("doctors_email");
						strDoctorsPhone = (String) jsonObj.get("doctors_phone");
						strAppointmentDayNotifyFlag = (String) jsonObj.get("appointment_day_notify_flag");
						strPreviousDayNotifyFlag = (String) jsonObj.get("previous_day_notify_flag");
						strPlaceId = (String) jsonObj.get("place_id");
						values.put(DOCTORS_OR_ESTABLISHMENT_NAME, strDoctorsName);
			        	values.put(DOCTORS_OR_ESTABLISHMENT_CATEGORY, strCategory);
			        	values.put(HOSPITAL_ADDRESS, strHospitalAddress);
			        	values.put(APPOINTMENT_DETAILS, strAppointmentDetails);
			        	values.put(DATE_OF_APPOINTMENT, strDateOfAppointment);
			        	values.put(TIME_OF_APPOINTMENT, strTimeOfAppointment);
			        	values.put(TIME_OF_REMINDER, strTimesOfReminder);
			        	values.put(REMIND_A_DAY_BEFORE_FLAG, strRemindADayBeforeFlag);
			        	values.put(DOCTORS_EMAIL, strDoctorsEmail);
			        	values.put(DOCTORS_PHONE, strDoctorsPhone);
			        	values.put(APPOINTMENT_DAY_NOTFY_FLAG, strAppointmentDayNotifyFlag);
			        	values.put(PREVIOUS_DAY_NOTFY_FLAG, strPreviousDayNotifyFlag);
			        	values.put(PLACE_ID, strPlaceId);
			        	String row_id = (String) jsonObj.get("config_row_id");
			        	// Always an insert, and AppointmentDetails has no unique column, so
			        	// loading the same list twice stores every appointment twice.
			        	db.insertOrThrow(USER_APPOINTMENT_DETAILS_TABLE,null,values);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						db.close();
						return false;
					}
					catch (SQLException e)
					{
						e.printStackTrace();
						db.close();
						return false;
					}
					
				}

		        db.close();
		        return true;
			}
			
		}
		
		/**
		 * Stores nearby places from a JSON results array under one service category, writing "N/A"
		 * for any missing field. Each element must contain geometry.location. Otherwise a
		 * JSONException ends the loop and returns false, and the rows stored before it remain.
		 */
		synchronized public boolean setSuggestedNearByDoctors(JSONArray suggestedDoctorsList, String strTypeOfServices)
		{
			synchronized (Lock)
			{		
				db = mOpenHelper.getWritableDatabase();
				NumberFormat formatter = NumberFormat.getNumberInstance();
				formatter.setMinimumFractionDigits(2);
				formatter.setMaximumFractionDigits(2);
				
				for(int i=0; i < suggestedDoctorsList.length(); i++)
				{
					try
					{
						ContentValues values = new ContentValues();
						if(suggestedDoctorsList.getJSONObject(i).has("name"))
						{
							String strSuggestedDoctorsName = suggestedDoctorsList.getJSONObject(i).getString("name").trim();
							// Quotes are doubled before storage, as SQL literal escaping would do.
							// getAllSuggestedNearByDoctors turns "''" back into "'", so the stored
							// text differs from the raw name.
							strSuggestedDoctorsName = strSuggestedDoctorsName.replaceAll("'", "''");
							values.put(DOCTORS_OR_ESTABLISHMENT_NAME, strSuggestedDoctorsName);
						}
						else
						{
							values.put(DOCTORS_OR_ESTABLISHMENT_NAME, "N/A");
						}
			        	values.put(DOCTORS_OR_ESTABLISHMENT_CATEGORY, strTypeOfServices);
			        	
			        	if(suggestedDoctorsList.getJSONObject(i).has("formatted_address"))
						{
		        			// The address is stored as "<category>=<address>", for example
		        			// "Dentist=Main St 1". HOSPITAL_ADDRESS is unique, so with the prefix
		        			// one place can be stored once per category: the same address under
		        			// Dentist and under Pharmacy gives two rows.
		        			String strHospitalAddress = strTypeOfServices + "="+suggestedDoctorsList.getJSONObject(i).getString("formatted_address");
		        			strHospitalAddress = strHospitalAddress.replaceAll("'", "''");
							values.put(HOSPITAL_ADDRESS, strHospitalAddress);
						}
			        	else
			        	{
			        		String strHospitalAddress = strTypeOfServices + "=N/A";
			        		strHospitalAddress = strHospitalAddress.replaceAll("'", "''");
			        		values.put(HOSPITAL_ADDRESS, strHospitalAddress);
			        	}
			        	if(suggestedDoctorsList.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").has("lat"))
			        	{
				    		values.put(LOCATION_LATITUDE, suggestedDoctorsList.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lat"));
			        	}
			        	else
			        	{
			        		values.put(LOCATION_LATITUDE, "N/A");
			        	}
			        	if(suggestedDoctorsList.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").has("lng"))
			        	{
				    		values.put(LOCATION_LONGITUDE, suggestedDoctorsList.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lng"));
			        	}
			        	else
			        	{
					    	values.put(LOCATION_LONGITUDE, "N/A");
			        	}
			        	// A distance that is missing, null or empty is stored as "N/A". Otherwise
			        	// the text is stored as given.
			        	if(suggestedDoctorsList.getJSONObject(i).has("distance"))
			        	{
			        		String tempDistance =  suggestedDoctorsList.getJSONObject(i).getString("distance");
			        		if(tempDistance != null)
			        		{
			        			if(tempDistance.length() > 0)
			        			{
					        		values.put(DISTANCE, suggestedDoctorsList.getJSONObject(i).getString("distance"));
			        			}
			        			else
			        			{
			        				values.put(DISTANCE, "N/A");
			        			}
			        		}
			        		else
			        		{
			        			values.put(DISTANCE, "N/A");
			        		}
			        		
			        	}
			        	else
			        	{
			        		values.put(DISTANCE, "N/A");
			        	}
			        	if(suggestedDoctorsList.getJSONObject(i).has("id"))
			        	{
			        		values.put(IDENTITY_ID, suggestedDoctorsList.getJSONObject(i).getString("id"));
			        	}
			        	else
			        	{
			        		values.put(IDENTITY_ID, "N/A");
			        	}
			        	if(suggestedDoctorsList.getJSONObject(i).has("place_id"))
			        	{
			        		values.put(PLACE_ID, suggestedDoctorsList.getJSONObject(i).getString("place_id"));
			        	}
			        	else
			        	{
			        		values.put(PLACE_ID, "N/A");
			        	}
			        	if(suggestedDoctorsList.getJSONObject(i).has("rating"))
			        	{
			        		values.put(RATING, suggestedDoctorsList.getJSONObject(i).getString("rating"));
			        	}
			        	else
			        	{
			        		values.put(RATING, "N/A");
			        	}
			        	if(suggestedDoctorsList.getJSONObject(i).has("types"))
			        	{	
			        	    values.put(AVAILABLE_SERVICES, suggestedDoctorsList.getJSONObject(i).getString("types"));
			        	}
			        	else
			        	{
			        		values.put(AVAILABLE_SERVICES, "N/A");
			        	}
			        	// UPDATED_TIME here is in milliseconds, while
			        	// updateUsersPreferredAppointments stores seconds in the column of the
			        	// same name.
			        	values.put(UPDATED_TIME, Long.toString(System.currentTimeMillis()));	
			        	// IGNORE overrides the column's ON CONFLICT REPLACE. A place already
			        	// stored for this category therefore keeps its old row, distance and time.
			        	db.insertWithOnConflict(SUGGESTED_DOCTOR_DETAILS_TABLE,null,values,SQLiteDatabase.CONFLICT_IGNORE);
					}
					catch (JSONException e)
					{
						e.printStackTrace();	
						db.close();
						return false;
					}
					catch (SQLException e)
					{
						e.printStackTrace();
						db.close();
						return false;
					}
					
				}
		        db.close();
		        return true;
			}
			
		}
		
		/**
		 * Changes only the DISTANCE of the suggested row named by config_row_id, storing "N/A"
		 * when the distance is empty or missing. values always holds the distance, so false is
		 * returned only when no row id is given or SQLite throws.
		 */
		synchronized public boolean updateSuggestedNearByDoctors(Bundle bd) 
		{
			synchronized (Lock)
			{
				
				db = mOpenHelper.getWritableDatabase();
				String row_id = null;
				ContentValues values = new ContentValues();
		        try
		        {	
		        	if(bd.get("distance") != null)
		        	{
		        		String distance = (String) bd.get("distance");
		        		if(distance.length() > 0)
		        		{
		        			values.put(DISTANCE, (String) bd.get("distance"));
		        		}
		        		else
		        		{
		        			values.put(DISTANCE, "N/A");
		        		}
		        	}
		        	else
		        	{
		        		values.put(DISTANCE, "N/A");
		        	}
		        	
		        	row_id = (String) bd.get("config_row_id");
		        	if(row_id != null)
		        	{
		        		if(values.size() > 0)
		        		{
		        			CONFIG_ROW_ID  = "_id="+  Integer.parseInt((String) bd.get("config_row_id"));
		        			db.update(SUGGESTED_DOCTOR_DETAILS_TABLE, values ,CONFIG_ROW_ID, null);
		        		}
		        		else
		        		{
		        			return false;
		        		}
		        	}
		        	else
		        	{
		        		return false;
		        	}
		        }
		        catch (SQLException e)
		        {
		        	e.printStackTrace();
					db.close();
					return false;
		        }
		        db.close();
		        return true;
			}
		}
		
		/**
		 * Appends all suggested places, sorted by name, to the caller's array and returns it. The
		 * first appended element gets the localized header in item_title. rowId numbers the
		 * elements 0, 1, 2 and so on within this call, independent of the stored _id.
		 */
		synchronized public JSONArray getAllSuggestedNearByDoctors(JSONArray list) 
		{
			synchronized (Lock)
			{	
				int rowId = 0;
				db = mOpenHelper.getReadableDatabase();			
				Cursor cursorAllSuggestedNearByDoctors = db.query(SUGGESTED_DOCTOR_DETAILS_TABLE, new String[] 
					         {KEY_ROWID,DOCTORS_OR_ESTABLISHMENT_NAME,DOCTORS_OR_ESTABLISHMENT_CATEGORY,
						HOSPITAL_ADDRESS,LOCATION_LATITUDE,LOCATION_LONGITUDE,DISTANCE, IDENTITY_ID, PLACE_ID, RATING, AVAILABLE_SERVICES, UPDATED_TIME}, null, null, null, null, DOCTORS_OR_ESTABLISHMENT_NAME + " ASC");
				boolean titleFlag = true;
				int numberOfCounts = cursorAllSuggestedNearByDoctors.getCount();
				if(numberOfCounts > 0)
				{
					cursorAllSuggestedNearByDoctors.moveToFirst();
					do
					{
						JSONObject anEvent = new JSONObject();
						try
						{	
							if(titleFlag)
							{
								titleFlag = false;
								anEvent.put("item_title", context.getResources().getString(R.string.suggested_list_item_title));
							}
							anEvent.put("rowId", rowId++);
							anEvent.put("config_row_id", cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(KEY_ROWID)).trim());
							String doctorsName = cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_NAME)).trim();
							// Undoes the quote doubling that setSuggestedNearByDoctors applied
							// before storing.
							if(doctorsName.contains("''"))
							{
								doctorsName = doctorsName.replaceAll("''", "'");
							}
							anEvent.put("doctors_name", doctorsName);
							anEvent.put("doctors_or_establishment_category", cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_CATEGORY)));
							
							 // Stored as "<category>=<address>"; keep only the address part
							 String strTempAddress = cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(HOSPITAL_ADDRESS)).trim();
							 // indexOf finds the first '=', so "Dentist=Main St 1" gives "Main St
							 // 1". An address with no '=' gives index -1, and -1 + 1 = 0 keeps the
							 // whole string.
							 strTempAddress = strTempAddress.substring(strTempAddress.indexOf('=')+1, strTempAddress.length());
							 if(strTempAddress.contains("''"))
							 {
								 strTempAddress = strTempAddress.replaceAll("''", "'");
							 }
							anEvent.put("hospital_address", strTempAddress);
							anEvent.put("location_latitude", cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(LOCATION_LATITUDE)).trim());
							anEvent.put("location_longitude", cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(LOCATION_LONGITUDE)).trim());
							anEvent.put("distance", cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(DISTANCE)).trim());
							anEvent.put("identity_id", cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(IDENTITY_ID)).trim());
							anEvent.put("place_id", cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(PLACE_ID)).trim().trim());
							anEvent.put("rating", cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(RATING)));
							anEvent.put("available_services", cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(AVAILABLE_SERVICES)));
							anEvent.put("updated_time", cursorAllSuggestedNearByDoctors.getString(cursorAllSuggestedNearByDoctors.getColumnIndex(UPDATED_TIME)).trim());
							// type marks each element with the suggested label, just as preferred
							// entries are marked with the preferred label.
							anEvent.put("type", context.getResources().getString(R.string.suggested_list_item_title));
							list.put(anEvent);
						}
						catch (JSONException e) 
						{
	                		cursorAllSuggestedNearByDoctors.close();
	                		db.close();
							e.printStackTrace();
						}
				    }
					while (cursorAllSuggestedNearByDoctors.moveToNext());
				}
				cursorAllSuggestedNearByDoctors.close();
				db.close();
				return list;
			}
		}
		
		/**
		 * Applies the same null, empty and numeric id rule as DeleteSettings. A null id clears the
		 * whole suggestion table.
		 */
		synchronized public boolean  DeleteSuggestedNearByDoctors(String ROW_ID)
		{
			synchronized (Lock) 
			{
				try
				{
					db = mOpenHelper.getWritableDatabase();
					if(ROW_ID != null)
					{
						if(ROW_ID.length() > 0)
							db.delete(SUGGESTED_DOCTOR_DETAILS_TABLE,"_id="+  Integer.parseInt(ROW_ID), null);
					}
					else
						db.delete(SUGGESTED_DOCTOR_DETAILS_TABLE,null,null);
					db.close();		
				}
				catch (SQLException e) {
					db.close();
					e.printStackTrace();
					db.close();
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Applies the same null, empty and numeric id rule as DeleteSettings to the preferred
		 * doctors table.
		 */
		synchronized public boolean  DeletePreferredDoctors(String ROW_ID)
		{
			synchronized (Lock) 
			{
				try
				{
					db = mOpenHelper.getWritableDatabase();
					if(ROW_ID != null)
					{
						if(ROW_ID.length() > 0)
							db.delete(USER_PREFERRED_APPOINTMENTS_TABLE,"_id="+  Integer.parseInt(ROW_ID), null);
					}
					else
						db.delete(USER_PREFERRED_APPOINTMENTS_TABLE,null,null);
					db.close();		
				}
				catch (SQLException e) {
					db.close();
					e.printStackTrace();
					db.close();
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Partial update of one appointment: only keys present in the Bundle become columns, so
		 * fields left out keep their stored values. Returns false when config_row_id is missing or
		 * no known key is present. Returns true after the update even if no row has that id.
		 */
		synchronized public boolean updateAppointmentData(Bundle appinput) 
		{
			synchronized (Lock)
			{
				
				db = mOpenHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
		        try
		        {
		        	
		        	if(appinput.get("doctors_name") != null)
		        	{
		        		values.put(DOCTORS_OR_ESTABLISHMENT_NAME, (String) appinput.get("doctors_name"));
		        	}
		        	if(appinput.get("doctors_or_establishment_category") != null)
		        	{
		        		values.put(DOCTORS_OR_ESTABLISHMENT_CATEGORY, (String) appinput.get("doctors_or_establishment_category"));
		        	}
		        	if(appinput.get("hospital_address") != null)
		        	{
		        		values.put(HOSPITAL_ADDRESS, (String) appinput.get("hospital_address"));
		        	}
		        	if(appinput.get("appointment_details") != null)
		        	{
		        		values.put(APPOINTMENT_DETAILS, (String) appinput.get("appointment_details"));
		        	}
		        	if(appinput.get("date_of_appointment") != null)
		        	{
		        		values.put(DATE_OF_APPOINTMENT, (String) appinput.get("date_of_appointment"));
		        	}
		        	if(appinput.get("time_of_appointment") != null)
		        	{
		        		values.put(TIME_OF_APPOINTMENT, (String) appinput.get("time_of_appointment"));
		        	}
		        	if(appinput.get("date_and_time_of_appointment_in_seconds") != null)
		        	{
		        		values.put(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS, (String) appinput.get("date_and_time_of_appointment_in_seconds"));
		        	}
		        	if(appinput.get("time_of_reminder") != null)
		        	{
		        		values.put(TIME_OF_REMINDER, (String) appinput.get("time_of_reminder"));
		        	}
		        	if(appinput.get("time_of_reminder_in_seconds") != null)
		        	{
		        		values.put(TIME_OF_REMINDER_IN_SECONDS, (String) appinput.get("time_of_reminder_in_seconds"));
		        	}
		        	if(appinput.get("a_day_before_date_in_seconds") != null)
		        	{
		        		values.put(A_DAY_BEFORE_REMINDER_IN_SECONDS, (String) appinput.get("a_day_before_date_in_seconds"));
		        	}
		        	if(appinput.get("voice_reminder_flag") != null)
		        	{
		        		values.put(REMIND_A_DAY_BEFORE_FLAG, (String) appinput.get("voice_reminder_flag"));
		        	}
		        	if(appinput.get("doctors_email") != null)
		        	{
		        		values.put(DOCTORS_EMAIL, (String) appinput.get("doctors_email"));
		        	}
		        	if(appinput.get("doctors_phone") != null)
		        	{
		        		values.put(DOCTORS_PHONE, (String) appinput.get("doctors_phone"));
		        	}
		        	if(appinput.get("appointment_day_notify_flag") != null)
		        	{
		        		values.put(APPOINTMENT_DAY_NOTFY_FLAG, (String) appinput.get("appointment_day_notify_flag"));
		        	}
		        	if(appinput.get("previous_day_notify_flag") != null)
		        	{
		        		values.put(PREVIOUS_DAY_NOTFY_FLAG, (String) appinput.get("previous_day_notify_flag"));
		        	}
		        	
		        	if(appinput.get("place_id") != null)
		        	{
		        		values.put(PLACE_ID, (String) appinput.get("place_id"));
		        	}
		        	String row_id = (String) appinput.get("config_row_id");
		        	if(row_id != null)
		        	{
		        		if(values.size() > 0)
		        		{
			        		CONFIG_ROW_ID  = "_id="+  Integer.parseInt((String) appinput.get("config_row_id"));
			        		db.update(USER_APPOINTMENT_DETAILS_TABLE, values ,CONFIG_ROW_ID, null);
		        		}
		        		else
		        		{
		        			return false;
		        		}
		        	}
		        	else
		        	{
		        		return false;
		        	}
		        }
		        catch (SQLException e)
		        {
		        	e.printStackTrace();
					db.close();
					return false;
		        }
		        db.close();
		        return true;
			}
		}
		
		/**
		 * Returns appointments whose time falls in the half-open window from midnightTimeInSeconds
		 * up to one day later. With midnight M, an appointment at exactly M is included and one at
		 * M plus ONE_DAY_INSECONDS is not. Returns null, not an empty array, when nothing falls in
		 * the window.
		 */
		synchronized public JSONArray  GetTodaysAppointmentList(long midnightTimeInSeconds) 
		{
			long tomorrowtimeInSeconds = midnightTimeInSeconds + Utility.ONE_DAY_INSECONDS;
			synchronized (Lock)
			{
				
				db = mOpenHelper.getReadableDatabase();
				String query = "SELECT * FROM " +USER_APPOINTMENT_DETAILS_TABLE+ " WHERE CAST("+DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS +" AS LONG) >='"+ 
			            midnightTimeInSeconds+"' AND CAST("+DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS +" AS LONG) <'"+tomorrowtimeInSeconds+"'";
			    Cursor c = db.rawQuery(query, null);
		    	
			    if(c.getCount() > 0)
			    {
			    	JSONArray appointmentList = new JSONArray();
			    	   
		                    c.moveToFirst();
		                    JSONObject appointmentItem = null;
		                        do
		                        {
		                        	try 
		                        	{
		                        		appointmentItem = new JSONObject();
		                        		appointmentItem.put("config_row_id", c.getString(c.getColumnIndex(KEY_ROWID)));
		                        		String establishmentName = c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_NAME)).trim();
		                        		if(establishmentName.contains("''"))
		                        		{
		                        			establishmentName = establishmentName.replaceAll("''", "'");
		                        		}
										appointmentItem.put("doctors_name", establishmentName);
			                        	appointmentItem.put("doctors_or_establishment_category", c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_CATEGORY)));
			                        	appointmentItem.put("hospital_address", c.getString(c.getColumnIndex(HOSPITAL_ADDRESS)));
			                        	appointmentItem.put("appointment_details", c.getString(c.getColumnIndex(APPOINTMENT_DETAILS)));
			                        	appointmentItem.put("date_of_appointment", c.getString(c.getColumnIndex(DATE_OF_APPOINTMENT)));
			                        	appointmentItem.put("time_of_appointment", c.getString(c.getColumnIndex(TIME_OF_APPOINTMENT)));
			                        	appointmentItem.put("date_and_time_of_appointment_in_seconds", c.getString(c.getColumnIndex(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS)));
			                        	appointmentItem.put("time_of_reminder", c.getString(c.getColumnIndex(TIME_OF_REMINDER)));
			                        	appointmentItem.put("time_of_reminder_in_seconds", c.getString(c.getColumnIndex(TIME_OF_REMINDER_IN_SECONDS)));
			                        	appointmentItem.put("a_day_before_date_in_seconds", c.getString(c.getColumnIndex(A_DAY_BEFORE_REMINDER_IN_SECONDS)));
			                        	appointmentItem.put("voice_reminder_flag", c.getString(c.getColumnIndex(REMIND_A_DAY_BEFORE_FLAG)));
			                        	appointmentItem.put("doctors_email", c.getString(c.getColumnIndex(DOCTORS_EMAIL)));
			                        	appointmentItem.put("doctors_phone", c.getString(c.getColumnIndex(DOCTORS_PHONE)));
			                        	appointmentItem.put("appointment_day_notify_flag", c.getString(c.getColumnIndex(APPOINTMENT_DAY_NOTFY_FLAG)));
			                        	appointmentItem.put("previous_day_notify_flag", c.getString(c.getColumnIndex(PREVIOUS_DAY_NOTFY_FLAG)));
			                        	appointmentItem.put("place_id", c.getString(c.getColumnIndex(PLACE_ID)));
			                        	appointmentList.put(appointmentItem);
									} catch (JSONException e) {
										e.printStackTrace();
										db.close();
										return null;
									}
		                        	 
		                        }
		                        while (c.moveToNext());
		                	c.close();
			    			db.close();
			                return appointmentList;
			    }
			    else
			    {
			    	c.close();
	    			db.close();
			    	return null;
			    }
		    	
			}
		}
		
		
		
		/**
		 * Selects appointments whose day-before reminder time lies between today's local midnight
		 * (inclusive) and tomorrowtimeInSeconds (exclusive) and whose previous-day notification
		 * flag is 0. Returns null when none match, and the full list otherwise.
		 */
		synchronized public JSONArray  GetTomorrowsAppointmentList(long tomorrowtimeInSeconds) 
		{
			long before24HoursTimeInSeconds = tomorrowtimeInSeconds - Utility.ONE_DAY_INSECONDS;
			long todaysTimeInSeconds = 0;
			// If Utility cannot compute today's midnight, the lower bound stays 0. Every flag-0
			// reminder earlier than tomorrowtimeInSeconds is then selected.
			try {
				todaysTimeInSeconds = Utility.GetTodaysMidNightTimeInSeconds();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			synchronized (Lock)
			{		
				int previousDayNotify_Flag = 0;
				db = mOpenHelper.getReadableDatabase();		
				
				// CAST AS INT makes a stored "0" and a stored 0 both equal the quoted '0'.
				String query = "SELECT * FROM " +USER_APPOINTMENT_DETAILS_TABLE+ " WHERE (CAST("+A_DAY_BEFORE_REMINDER_IN_SECONDS +" AS LONG) >='"+ 
			            todaysTimeInSeconds+"' AND CAST("+A_DAY_BEFORE_REMINDER_IN_SECONDS +" AS LONG) <'"+tomorrowtimeInSeconds+"') "+"AND CAST("+PREVIOUS_DAY_NOTFY_FLAG +" AS INT) =='"+ 
						   previousDayNotify_Flag+"'"+"" ;
				
				Cursor c = db.rawQuery(query, null);
		    	
			    if(c.getCount() > 0)
			    {
			    	JSONArray appointmentList = new JSONArray();
			    	   
		                    c.moveToFirst();
		                    JSONObject appointmentItem = null;
		                        do
		                        {
		                        	try 
		                        	{
		                        		appointmentItem = new JSONObject();
		                        		appointmentItem.put("config_row_id", c.getString(c.getColumnIndex(KEY_ROWID)));
		                        		String establishmentName = c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_NAME)).trim();
		                        		if(establishmentName.contains("''"))
		                        		{
		                        			establishmentName = establishmentName.replaceAll("''", "'");
		                        		}
										appointmentItem.put("doctors_name", establishmentName);
			                        	appointmentItem.put("doctors_or_establishment_category", c.getString(c.getColumnIndex(DOCTORS_OR_ESTABLISHMENT_CATEGORY)));
			                        	appointmentItem.put("hospital_address", c.getString(c.getColumnIndex(HOSPITAL_ADDRESS)));
			                        	appointmentItem.put("appointment_details", c.getString(c.getColumnIndex(APPOINTMENT_DETAILS)));
			                        	appointmentItem.put("date_of_appointment", c.getString(c.getColumnIndex(DATE_OF_APPOINTMENT)));
			                        	appointmentItem.put("time_of_appointment", c.getString(c.getColumnIndex(TIME_OF_APPOINTMENT)));
			                        	appointmentItem.put("date_and_time_of_appointment_in_seconds", c.getString(c.getColumnIndex(DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS)));
			                        	appointmentItem.put("time_of_reminder", c.getString(c.getColumnIndex(TIME_OF_REMINDER)));
			                        	appointmentItem.put("time_of_reminder_in_seconds", c.getString(c.getColumnIndex(TIME_OF_REMINDER_IN_SECONDS)));
			                        	appointmentItem.put("a_day_before_date_in_seconds", c.getString(c.getColumnIndex(A_DAY_BEFORE_REMINDER_IN_SECONDS)));
			                        	appointmentItem.put("voice_reminder_flag", c.getString(c.getColumnIndex(REMIND_A_DAY_BEFORE_FLAG)));
			                        	appointmentItem.put("doctors_email", c.getString(c.getColumnIndex(DOCTORS_EMAIL)));
			                        	appointmentItem.put("doctors_phone", c.getString(c.getColumnIndex(DOCTORS_PHONE)));
			                        	appointmentItem.put("appointment_day_notify_flag", c.getString(c.getColumnIndex(APPOINTMENT_DAY_NOTFY_FLAG)));
			                        	appointmentItem.put("previous_day_notify_flag", c.getString(c.getColumnIndex(PREVIOUS_DAY_NOTFY_FLAG)));
			                        	appointmentItem.put("place_id", c.getString(c.getColumnIndex(PLACE_ID)));
			                        	appointmentList.put(appointmentItem);
									} catch (JSONException e) {
										e.printStackTrace();
										db.close();
										return null;
									}
		                        	 
		                        }
		                        while (c.moveToNext());
		                	c.close();
			    			db.close();
			                return appointmentList;
			    }
			    else
			    {
			    	c.close();
	    			db.close();
			    	return null;
			    }
		    	
			}
		}
	
		
		/**
		 * Applies the same null, empty and numeric id rule as DeleteSettings. A null id removes
		 * every appointment.
		 */
		synchronized public boolean  DeleteUserAppointments(String ROW_ID)
		{
			synchronized (Lock) 
			{
				try
				{
					db = mOpenHelper.getWritableDatabase();
					if(ROW_ID != null)
					{
						if(ROW_ID.length() > 0)
							db.delete(USER_APPOINTMENT_DETAILS_TABLE,"_id="+  Integer.parseInt(ROW_ID), null);
					}
					else
						db.delete(USER_APPOINTMENT_DETAILS_TABLE,null,null);
					db.close();		
				}
				catch (SQLException e) {
					db.close();
					e.printStackTrace();
					db.close();
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Returns a Bundle that is never null, holding config_row_id and service_start_state from
		 * AppConfigDetails. With several rows the last one read wins, and with none the Bundle is
		 * empty. Any exception is caught; the handler only closes the connection.
		 */
		synchronized public Bundle ReadAppConfig()
		{
		     synchronized (Lock)
		     {
		    	
		    	 Bundle b = new Bundle();
			     try
			     {
			    	
					 db = mOpenHelper.getReadableDatabase();
			    	
					 Cursor c = db.rawQuery("select * from "+ APP_CONFIG_TABLE_NAME, null);
					 if(c != null)
					 {
				         final int numberOfCounts = c.getCount();
				         if (numberOfCounts > 0)
				         {
				        	 c.moveToFirst();
				             do
				             { 
				            	b.putString("config_row_id", c.getString(c.getColumnIndex(KEY_ROWID)));
				     			b.putString("service_start_state", c.getString(c.getColumnIndex(SERVICE_START_STATE)));
				             } 
				             while (c.moveToNext());
				             c.close();
				             db.close();
				          }
				          else
				          {
				             db.close();
				          }
					 }
					 else
					 {
						 db.close();
					 }
			     }
			     catch (Exception e) 
			     {		
			    	 db.close();
			     }
			     
			    return b;
		     } 
		}
		
		/**
		 * Updates the config row given by config_row_id when there is a service_start_state to
		 * write, and inserts otherwise. SERVICE_START_STATE is UNIQUE ON CONFLICT REPLACE, so
		 * inserting a state that is already stored replaces that row instead of adding a
		 * duplicate.
		 */
		synchronized public boolean UpdateAppConfig(Bundle appConfig)
		{
		     synchronized (Lock) 
		     {
			    db = mOpenHelper.getWritableDatabase();
			    ContentValues values = new ContentValues();
			    
			    try
			    {
			    	
			    	if(appConfig.get("service_start_state") != null)
			    	{
			    		values.put(SERVICE_START_STATE, (String) appConfig.get("service_start_state"));
			    	}
			    	
			    	String row_id = (String) appConfig.get("config_row_id");
				    // An update needs both a row id and a value. A row id with no state goes to
				    // the insert branch.
				    if((row_id != null) && (values.size() > 0))
				    {
				    	CONFIG_ROW_ID  = "_id="+  Integer.parseInt((String) appConfig.get("config_row_id"));
				       	db.update(APP_CONFIG_TABLE_NAME, values ,CONFIG_ROW_ID, null);
				    }
				    else
				    {
					     db.insertOrThrow(APP_CONFIG_TABLE_NAME,null,values);
				    }
			    }
			    catch (SQLException e)
				{
					e.printStackTrace();
					db.close();
					return false;
				}
		        
		        db.close();
		        
		      	return true;
		     }
		         
		}
		
		
		/**
		 * Returns the distance between two latitude-longitude pairs in miles.
		 * 
		 * @param frmLat
		 *            Source latitude.
		 * @param frmLng
		 *            Source longitude.
		 * @param toLat
		 *            Target latitude.
		 * @param toLng
		 *            Target longitude.
		 * @return Distance between source and target in miles.
		 */
		
		private double getDistance(double frmLat, double frmLng, double toLat, double toLng)
		{
			// Spherical law of cosines: the central angle in degrees, times 60 nautical miles per
			// degree, times 1.1515 statute miles per nautical mile. From (0,0) to (0,1) the sum is
			// cos 1°, acos gives 1°, and 60 × 1.1515 = 69.09 miles.
			double theta = frmLng - toLng;
			double dist = Math.sin(deg2rad(frmLat)) * Math.sin(deg2rad(toLat)) + Math.cos(deg2rad(frmLat)) * Math.cos(deg2rad(toLat))
			* Math.cos(deg2rad(theta));
			dist = Math.acos(dist);
			dist = rad2deg(dist);
			dist = 60.0 * dist * 1.1515;
			return dist;
		}
		
		
		/**
		 * Converts decimal degrees to radian
		 * 
		 * @param deg
		 *            latitude or longitude value in degree.
		 * @return radian not degree.
		 */
		
		private double deg2rad(double deg)
		{
			return (deg * Math.PI / 180.0);
		}
		/**
		 * Converts radian to decimal degrees
		 * 
		 * @param rad
		 *            radian value passed.
		 * @return degree value of the radian passed.
		 */
		private double rad2deg(double rad)
		{
			return (rad * 180 / Math.PI);
		}
		
		
		/**
		 * Classifies an appointment second against the todayInSeconds and tomorrowInSeconds
		 * fields. [today, tomorrow) is TODAY, [tomorrow, tomorrow + ONE_DAY_INSECONDS) is
		 * TOMORROW, and everything else, past appointments included, is LATER. Long.parseLong
		 * throws NumberFormatException on empty or non-numeric text.
		 */
		private Utility.EventDay getEventDay(String strDateInSeconds)
		{
			Utility.EventDay tempEventDay = Utility.EventDay.LATER;
			long eventdate =  Long.parseLong(strDateInSeconds);
			if(eventdate >= todayInSeconds && eventdate < tomorrowInSeconds )
			{
				tempEventDay =  Utility.EventDay.TODAY;
			}
			else if((eventdate >= tomorrowInSeconds && eventdate < (tomorrowInSeconds + Utility.ONE_DAY_INSECONDS)))
			{
				tempEventDay =  Utility.EventDay.TOMORROW;
			}
			else
			{
				tempEventDay = Utility.EventDay.LATER;
			}
			
			return tempEventDay;
		}
		
		
		/**
		 * Local midnight in the device's default time zone. A GregorianCalendar for 15:30 today,
		 * with hour, minute, second and millisecond set to zero, gives 00:00 today, returned in
		 * whole seconds.
		 */
		private long getTodayInSecondsFromMidNight()
		{
		    Calendar today = new GregorianCalendar();
		    today.set(Calendar.HOUR_OF_DAY,0);
		    today.set(Calendar.MINUTE, 0);
		    today.set(Calendar.SECOND,0);
		    today.set(Calendar.MILLISECOND,0);
		    return today.getTimeInMillis()/1000;
		}
		
		/**
		 * Adds one calendar day after zeroing the time. Across a daylight-saving change the gap
		 * from today's midnight is therefore 23 or 25 hours rather than exactly 24.
		 */
		private long getTomorrowInSecondsFromTodaysMidnight()
		{
			Calendar tomorrow = new GregorianCalendar();
			tomorrow.set(Calendar.HOUR_OF_DAY,0);
			tomorrow.set(Calendar.MINUTE, 0);
			tomorrow.set(Calendar.SECOND,0);
			tomorrow.set(Calendar.MILLISECOND,0);
			tomorrow.add(Calendar.DATE,1);
			return tomorrow.getTimeInMillis()/1000;
		}
		
		/**
		 * Decodes stored image bytes, such as a profile blob, into a Bitmap. Null input gives
		 * null, and decodeByteArray also returns null for bytes it cannot decode.
		 */
		public Bitmap ByteArrayToImage(byte[] ImageByteArray) {
		
				  Bitmap bitmap = null;
				  if (ImageByteArray != null ) 
				  {
				  bitmap = BitmapFactory.decodeByteArray(ImageByteArray, 0, ImageByteArray.length);
				  } 
				  return bitmap;
		}
		
		
		/**
		 * Encodes a Bitmap as PNG bytes for a BLOB column. PNG is lossless, so the quality
		 * argument 0 does not lower quality. Null input gives null.
		 */
		public byte[] ImageToByteArray(Bitmap image) {
			
			  byte[] blob = null;
			  if (image != null ) {
			                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			                image.compress(Bitmap.CompressFormat.PNG, 0, byteStream);
			                blob = byteStream.toByteArray();
			  } 
			  return blob;
  }
		
		/**
		 * SQLiteOpenHelper subclass that fixes the file name and version. It creates all nine
		 * tables on first open and rebuilds them when the version increases.
		 */
		public static class DatabaseHelper extends SQLiteOpenHelper
		{
			DatabaseHelper( Context context)
			{
		        super(context, DATABASE_NAME, null, DATABASE_VERSION);
		    }
	
			@Override
			synchronized public void onCreate(SQLiteDatabase db) {
				try
				{
					// Column names must match the String constants of CPersistData. Under SQLite's
					// affinity rules, columns declared TEST take NUMERIC affinity, so text such as
					// "0" in them is stored as the integer 0.
					String sql = "CREATE TABLE IF NOT EXISTS AppointmentDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, DOCTORS_OR_ESTABLISHMENT_NAME  TEXT, DOCTORS_OR_ESTABLISHMENT_CATEGORY TEXT, HOSPITAL_ADDRESS TEXT, APPOINTMENT_DETAILS TEXT, DATE_OF_APPOINTMENT TEXT, DATE_AND_TIME_OF_APPOINTMENT_IN_SECONDS TEXT, TIME_OF_APPOINTMENT TEXT, TIME_OF_REMINDER TEXT, TIME_OF_REMINDER_IN_SECONDS TEXT, A_DAY_BEFORE_REMINDER_IN_SECONDS TEXT, REMIND_A_DAY_BEFORE_FLAG TEXT, DOCTORS_EMAIL TEXT, DOCTORS_PHONE TEXT, APPOINTMENT_DAY_NOTFY_FLAG TEST, PREVIOUS_DAY_NOTFY_FLAG TEST, PLACE_ID TEXT);";
					db.execSQL(sql);

					// _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so ids of deleted rows can
					// be reused. The UNIQUE REPLACE on SERVICE_START_STATE keeps at most one row
					// per state value.
					String config_sql = "CREATE TABLE IF NOT EXISTS AppConfigDetails (_id INTEGER PRIMARY KEY, SERVICE_START_STATE  TEXT, UNIQUE(SERVICE_START_STATE) ON CONFLICT REPLACE);";
					db.execSQL(config_sql);

					// The uniqueness of HOSPITAL_ADDRESS is what the category prefix written by
					// setSuggestedNearByDoctors works with.
					String suggested_sql = "CREATE TABLE IF NOT EXISTS SuggestedDoctors (_id INTEGER PRIMARY KEY AUTOINCREMENT, LOCATION_LATITUDE TEXT, LOCATION_LONGITUDE TEXT, DISTANCE TEXT, DOCTORS_OR_ESTABLISHMENT_NAME  TEXT, DOCTORS_OR_ESTABLISHMENT_CATEGORY TEXT, HOSPITAL_ADDRESS TEXT UNIQUE ON CONFLICT REPLACE, IDENTITY_ID TEXT, PLACE_ID TEXT, RATING TEXT, AVAILABLE_SERVICES TEXT, UPDATED_TIME TEXT);";
					db.execSQL(suggested_sql);
					
					// DEVICE_POSTAL_CODE and DEVICE_COUNTRY_CODE have no declared type, so they
					// take BLOB affinity and keep values exactly as written.
					String device_details_sql = "CREATE TABLE IF NOT EXISTS DeviceDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, DEVICE_LATITUDE TEXT, DEVICE_LONGITUDE TEXT, DEVICE_ALTITUDE TEXT, DEVICE_LAST_UPDATED_TIME_IN_MILLI TEXT, DEVICE_ACURACY TEXT, DEVICE_EXTRAS TEXT, DEVICE_PROVIDER TEXT, DEVICE_ADDRESS TEXT, DEVICE_LOCALITY TEXT, DEVICE_THROUGH_FARE TEXT, DEVICE_POSTAL_CODE, DEVICE_COUNTRY_CODE, DEVICE_COUNTRY_NAME TEXT, DEVICE_PHONE TEXT, DEVICE_URL TEXT);";
					db.execSQL(device_details_sql);
					
					// PREFERRED_NAME_ADDRESS_KEY is the only uniqueness rule for preferred
					// doctors, so saving the same name and address replaces the earlier row.
					String preferred_sql = "CREATE TABLE IF NOT EXISTS UserPreferredAppoints (_id INTEGER PRIMARY KEY AUTOINCREMENT, PREFERRED_NAME_ADDRESS_KEY TEST UNIQUE ON CONFLICT REPLACE, DOCTORS_OR_ESTABLISHMENT_NAME TEXT, DOCTORS_OR_ESTABLISHMENT_CATEGORY TEXT, HOSPITAL_ADDRESS TEXT, DOCTORS_EMAIL TEXT, DOCTORS_PHONE TEXT, UPDATED_TIME TEXT, PLACE_ID TEXT);";
					db.execSQL(preferred_sql);
					
					String medical_news_sql = "CREATE TABLE IF NOT EXISTS MedicalNewsLinks (_id INTEGER PRIMARY KEY AUTOINCREMENT, SERVER_UID TEXT, MEDICAL_NEWS_CATEGORY TEST, MEDICAL_NEWS_SOURCE TEXT, MEDICAL_NEWS_LINK TEXT UNIQUE ON CONFLICT REPLACE, MEDICAL_NEWS_LANGUAGE TEXT);";
					db.execSQL(medical_news_sql);
					
					// Only NEWS_HEADLINES is unique, so two articles with the same headline but
					// different links cannot both be stored.
					String medical_news_contents_sql = "CREATE TABLE IF NOT EXISTS MedicalNewsContents (_id INTEGER PRIMARY KEY AUTOINCREMENT, NEWS_HEADLINES TEXT UNIQUE ON CONFLICT REPLACE, NEWS_LINK TEXT, NEWS_DESCRIPTION TEXT, NEWS_IMAGE_URL TEXT, NEWS_INSERT_TIME TEXT, NEWS_UID TEXT, NEWS_SOURCE TEXT, NEWS_CATEGORY TEXT, NEWS_LANGUAGE TEXT, DATA_OF_UPDATE TEXT );";
					db.execSQL(medical_news_contents_sql);
					
					String app_settings_sql = "CREATE TABLE IF NOT EXISTS ApplicationSettings (_id INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT, APP_PLAY_STORE_VERSION TEXT, APP_PLAY_STORE_VERSION_LAST_CHECKED_DATE TEXT, APP_RATINGS_DIALOG_DISPLAYED_TIME TEXT, DATA_RESTORED_STATE TEXT);";
					db.execSQL(app_settings_sql);
					
					// The two image columns are BLOB and hold the byte arrays WriteProfile
					// receives. Every other profile field is text.
					String profile_sql = "CREATE TABLE IF NOT EXISTS Profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT, PROFILE_EMAIL_ID TEXT, PROFILE_NAME TEXT, PROFILE_SUBURB TEXT, PROFILE_PRIVATE_HEALTH_INSURANCE_NUMBER TEXT, PROFILE_PRIVATE_HEALTH_INSURANCE_IMAGE BLOB, PROFILE_PUBLIC_HEALTH_CARE_NUMBER TEXT, PROFILE_PUBLIC_HEALTH_CARE_IMAGE BLOB, PROFILE_SUBURB_LATITUDE TEXT, PROFILE_SUBURB_LONGITUDE TEXT, DIRECT_PURCHASE_KEY TEXT, DATA_SERVER_SYNC_TIME TEXT);";
					db.execSQL(profile_sql);
					
				}
				catch (SQLiteException e) {
					// A failing statement is printed and not rethrown. The statements after it in
					// the try are skipped, and the open still completes.
					e.printStackTrace();
				} 				
			}
	
			/**
			 * Any version increase discards all data: each table is dropped and onCreate runs
			 * again. Every CREATE uses IF NOT EXISTS, so each call recreates only the table just
			 * dropped, and after the last drop all nine tables exist again, empty.
			 */
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				
				if (newVersion > oldVersion) 
				{
					db.execSQL("DROP TABLE IF EXISTS "+USER_APPOINTMENT_DETAILS_TABLE);
					onCreate(db);
					db.execSQL("DROP TABLE IF EXISTS "+APP_CONFIG_TABLE_NAME);
					onCreate(db);
					db.execSQL("DROP TABLE IF EXISTS "+SUGGESTED_DOCTOR_DETAILS_TABLE);
					onCreate(db);
					db.execSQL("DROP TABLE IF EXISTS "+DEVICE_CURRENT_DETAILS_TABLE);
					onCreate(db);
					db.execSQL("DROP TABLE IF EXISTS "+USER_PREFERRED_APPOINTMENTS_TABLE);
					onCreate(db);
					db.execSQL("DROP TABLE IF EXISTS "+MEDICAL_NEWS_LINKS_TABLE);
					onCreate(db);
					db.execSQL("DROP TABLE IF EXISTS "+MEDICAL_NEWS_CONTENTS_TABLE);
					onCreate(db);
					db.execSQL("DROP TABLE IF EXISTS "+APPLICATION_SETTING_TABLE);
					onCreate(db);
					db.execSQL("DROP TABLE IF EXISTS "+PROFILE_TABLE);
					onCreate(db);
				}
			}
		}
}
