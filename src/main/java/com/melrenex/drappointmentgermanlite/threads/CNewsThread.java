package com.melrenex.drappointmentgermanlite.threads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.melrenex.drappointmentgermanlite.utils.CHttpConnection;
import com.melrenex.drappointmentgermanlite.utils.CHttpServer;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.IAsyncTaskListener;
import com.melrenex.drappointmentgermanlite.utils.IAsyncTaskServerConnection;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background loop that keeps a stack of news links, fetches them one at a time from the network,
 * and stores the results. It downloads the link list first if none is stored.
 */
public class CNewsThread implements Runnable,IAsyncTaskListener,IAsyncTaskServerConnection {

    /**
     * Static, so all instances share one worker thread and its run flag. Volatile, so a stop from
     * another thread is seen by the worker.
     */
    private static volatile Thread mainThread = null;
    static final int MAX_ALLOWED_TASKS = 150;
    private static volatile boolean isMainActivityThreadRunning = true;
    private boolean mLockMainThread = false;
    private CPersistData mDatabase = null;
    private JSONArray medicalNewsLinksJsonArray = null;
    private CHttpConnection taskHttpConn = null;
    private CHttpServer taskHttpServer = null;
    private LiveNewsEvent  liveNewsCallbackEvent = null;
    /**
     * A Stack, so links are fetched last-pushed first, which is the reverse of their order in the
     * database.
     */
    Stack<ItemPair> queue = null;
    private Context context;

    class ItemPair {
        String id;
        Bundle params;

        public ItemPair(String id, Bundle params) {
            this.id = id;
            this.params = params;
        }
    }

    public interface LiveNewsEvent {
        void LiveNewsEvent();
    }

    // Constructor
    public CNewsThread(Context context) {
        this.context = context;
    }

    // initialize thread
    private void Initialize(Context context){
        mDatabase = new CPersistData(context);
        if( mDatabase != null )
            mDatabase.CreateDataTable(context);

        // Starts each run with an empty stack.
        queue = new Stack<ItemPair>();
        reset();
    }

    // initialize
    public void InitThread(){
        isMainActivityThreadRunning = true;
    }

    // start the main thread
    public synchronized boolean StartMainActivityThread() {
        boolean success = false;
        if (mainThread == null || !mainThread.isAlive()) {
            Initialize(context);
            InitThread();
            mainThread = new Thread(this);
            if (mainThread != null) {
                mLockMainThread = false;
                mainThread.start();
                success = true;
            }
        }
        return success;
    }

    // main thread loop: refreshes the news and talks to the server
    @Override
    public void run() {

        // Each pass refreshes, then waits MAIN_THREAD_LONG_SLEEP_DURATION before the next one. A
        // worker that a stop has replaced ends, even when a start has set the flag again.
        while (isMainActivityThreadRunning && mainThread == Thread.currentThread()) {

                if (!mLockMainThread) {
                    mLockMainThread = true;
                    StartService();
                    mLockMainThread = false;
                }
                // let the thread sleep for sometime
            try {
                // The self-join acts as an interruptible timed sleep on the worker. A local copy,
                // as a stop may clear the field at any time.
                Thread thread = mainThread;
                if ( thread != null && thread.isAlive() )
                    thread.join(Utility.MAIN_THREAD_LONG_SLEEP_DURATION);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // start the main service
    public boolean StartService()
    {
        boolean success = true;
        medicalNewsLinksJsonArray = mDatabase.getAllMedicalNewsLinks();

        String news_link  = null;
        String   news_source = null;
        String   news_language = null;
        String   news_category = null;

        // Without stored links, it fetches them from the server. The response handler stores them
        // and restarts the worker.
        if(  medicalNewsLinksJsonArray == null ) {
            success = false;
            DownloadMedicalNewsLinks();
       }

        if ( medicalNewsLinksJsonArray != null ) {
            if (medicalNewsLinksJsonArray.length() > 0) {

                // Refills the stack only when the previous batch has been fully consumed. This
                // avoids pushing duplicate links.
                if(queue.empty()) {
                    reset();

                    for (int i = 0; i < medicalNewsLinksJsonArray.length(); i++) {
                        String uid = null;
                        try {
                            news_source = medicalNewsLinksJsonArray.getJSONObject(i).getString("news_source");
                            news_link = medicalNewsLinksJsonArray.getJSONObject(i).getString("news_link");
                            news_language = medicalNewsLinksJsonArray.getJSONObject(i).getString("news_language");
                            uid = medicalNewsLinksJsonArray.getJSONObject(i).getString("config_row_id");
                            news_category = medicalNewsLinksJsonArray.getJSONObject(i).getString("news_category");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            news_link = null;
                        }

                        // These values are declared outside the loop, so a row that fails to parse
                        // clears news_link and is skipped rather than reusing the previous row's.
                        if ( news_link != null) {
                            Bundle paramsUrl = new Bundle();
                            paramsUrl.putString("news_language", news_language);
                            paramsUrl.putString("news_source", news_source);
                            paramsUrl.putString("news_link", news_link);
                            // Records each link's index in the database array, which the stack
                            // order alone does not preserve.
                            paramsUrl.putString("link_position", Integer.toString(i));
                            paramsUrl.putString("uid", uid);
                            paramsUrl.putString("news_category", news_category);
                            queue.push(new ItemPair(uid, paramsUrl));
                        }
                    }

                    // Starts a chain of downloads. Each completed fetch calls GetNextLiveNews
                    // again until the stack is empty or the refresh interval blocks it.
                    GetNextLiveNews();
                }
            } else {
                DownloadMedicalNewsLinks();
                success = false;
            }
        }

        return success;
    }

    // download the medical news links from the server
    private void DownloadMedicalNewsLinks()
    {
        String newsLinkUrl = "https://api.newsfeed.example/medical/medical_news.php" ;
        JSONObject saveRecordsJSONObject = new JSONObject();
        try
        {
            saveRecordsJSONObject.put("REQUEST_TYPE", "MEDICAL_LIVE_NEWS");
            saveRecordsJSONObject.put("REQUIRED_ITEM", "N/A");
            saveRecordsJSONObject.put("SERVER_URL", newsLinkUrl);
            // With no network, nothing is sent and the next pass tries again.
            if (isNetworkAvailable() ) {

                taskHttpServer = new CHttpServer(context,this);
                taskHttpServer.execute(saveRecordsJSONObject.toString());

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskComplete(String response) {
        // Requires a brace before parsing. This filters out empty or non-JSON replies.
        if( response != null && response.contains("{") )
        try
        {
            JSONArray jsonArray = new JSONArray(response.trim());
            if ( jsonArray.length() > 0 ) {
                mDatabase.writeMedicalNewsLinks(jsonArray);
                CNewsThread mMainActivityThread = new CNewsThread(context);
                // The shared thread is usually still alive, so this start normally returns false.
                // The new links are picked up on the next pass.
                mMainActivityThread.StartMainActivityThread();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskComplete(JSONArray resJSONArray) {
        // Articles stored LIVE_NEWS_DELETE_DAYS days ago or earlier are deleted, and the new ones
        // written, only when a non-empty JSON array of objects arrives.
        if ( resJSONArray != null && resJSONArray.length() > 0 && context != null && resJSONArray.toString().contains("{"))
        {
            mDatabase.DeleteMedicalNewsPapersContents();
            mDatabase.writeMedicalNewsPaperContentsInToDB(resJSONArray);
        }

        // Continues the download chain with the next link, even after an empty reply.
        if ( context != null )
            GetNextLiveNews();
    }

    private void GetNews(int cutOffCount) {
        // Callers check that the stack is not empty first, because pop throws on an empty stack.
        ItemPair item = queue.pop();
        taskHttpConn = new CHttpConnection(context, this);
        item.params.putString("news_cut_off_count", Integer.toString(cutOffCount));
        taskHttpConn.execute(item.params);
    }

    public  void GetNextLiveNews() {
        if ( context != null ) {
            String strLiveNewsLastUpdatedTime = PreferenceManager.getDefaultSharedPreferences(context).getString("LIVE_NEWS_LAST_UPDATED_TIME", null);
            // No earlier update time is stored, so this is the first fetch and it uses the long
            // item count. The time is stored once the stack empties.
            if (strLiveNewsLastUpdatedTime == null) {
                if (!queue.isEmpty() && isNetworkAvailable()) {
                    GetNews(Utility.LONG_INTERVAL_ITEM);
                } else if (queue.isEmpty()) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("LIVE_NEWS_LAST_UPDATED_TIME", Long.toString(GetPresentTimeInMilliSecondsSince1970())).commit();
                }
            } else {
                long lastUpdatedNewsTimeInMilli = Long.parseLong(strLiveNewsLastUpdatedTime);

                // abs keeps the interval positive if the device clock has moved backwards.
                long downloadInterval = Math.abs(GetPresentTimeInMilliSecondsSince1970() - lastUpdatedNewsTimeInMilli);

                // Fetches again only after LIVE_NEWS_REFRESH_INTERVAL. Otherwise the stack is
                // dropped and is refilled on the next pass.
                if (downloadInterval >= Utility.LIVE_NEWS_REFRESH_INTERVAL) {
                    int nuberOfItems = getTotalItemDownloadCount(downloadInterval);
                    if (!queue.isEmpty() && isNetworkAvailable()) {
                        GetNews(nuberOfItems);
                    } else if (queue.isEmpty()) {

                        queue.clear();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("LIVE_NEWS_LAST_UPDATED_TIME", Long.toString(GetPresentTimeInMilliSecondsSince1970())).commit();
                    }
                } else {
                    queue.clear();
                }
            }
        } else {
            if ( !queue.isEmpty() )
                queue.clear();
        }
    }

    public void reset()
    {
        if ( queue!=null )
            queue.clear();
    }

    /**
     * Picks how many items to request per link from the elapsed time. For example, 600 min gives
     * SHORT, 1000 min gives MEDIUM, 3000 min gives LONG, and 1441 to 2160 min gives MEDIUM too.
     */
    int  getTotalItemDownloadCount ( long interval ) {

        int intervalInMinutes = (int)(interval/60000);
        return ( intervalInMinutes <= 720 ) ? Utility.SHORT_INTERVAL_ITEM : ( intervalInMinutes <= 1440 ) ? Utility.MEDIUM_INTERVAL_ITEM :
            ( intervalInMinutes > 2160 ) ? Utility.LONG_INTERVAL_ITEM : Utility.MEDIUM_INTERVAL_ITEM;
    }

    // stop thread
    public boolean StopMainActivityThread() {
        boolean success = true;
        if (mainThread != null && mainThread.isAlive()) {
            mLockMainThread = false;
            isMainActivityThreadRunning = false;
            // Wakes the worker from its sleep; it stops because the run flag, cleared first, is seen
            // once it is woken.
            mainThread.interrupt();
            mainThread = null;
            // Cancels the latest link-list and feed downloads, so no completion starts another.
            if (taskHttpConn != null)
                taskHttpConn.cancel(true);
            if (taskHttpServer != null)
                taskHttpServer.cancel(true);
        } else {
            success = false;
        }
        return success;
    }

  long GetPresentTimeInMilliSecondsSince1970() {

        return System.currentTimeMillis();
    }

    public String getLocationName() {
        return null;
    }

    public String getCountryName() {

        String strPackageName = null, strCountry = null;

        try {

            strPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            // Takes the last segment of the package name. Underscores become spaces, and otherwise
            // the first letter is capitalised.
            strCountry = strPackageName.substring(strPackageName.lastIndexOf('.')+1,strPackageName.length());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // process name
        if ( strCountry.contains("_") )
            strCountry = strCountry.replace("_", " ");
        else
            strCountry = strCountry.substring(0,1).toUpperCase()+strCountry.substring(1);

        return strCountry;
    }

    /**
     * Returns true if the device is connected otherwise false.
     */
    protected boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if ((activeNetwork != null) && (activeNetwork.isConnected())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public int CheckWiFiOr3gConnectivity() {

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        int connectivitryType = 0;
        // Returns 1 for a connected Wi-Fi, 2 for connected mobile data and 0 for neither. Wi-Fi is
        // checked first.
        // Either is null on a device without that radio.
        if (wifi != null && wifi.isAvailable()&& wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            connectivitryType = 1;

        } else if (mobile != null && mobile.isAvailable()&& mobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            connectivitryType = 2;
        } else {
            connectivitryType = 0;
        }



        return connectivitryType;

    }

}
