/*
 * Fetches one news feed in the background and turns its items into a JSONArray of flat news
 * objects for a listener. doInBackground checks connectivity, then parses the feed in one of two
 * ways. Above an SDK threshold it uses the syndication library's SyndFeedInput and
 * ParseServerResponse; otherwise it uses a SAX parser with RSSHandler in
 * RSSNewsXMLParserForOldDevice. Both paths read and advance a running item id, stored as a string
 * under URL_UID_VALUES in default shared preferences and reset to 100 once it passes 100000.
 * onPostExecute gives the result to the listener unless the task was cancelled; failures are
 * printed and yield an empty or partial array.
 */
package com.melrenex.drappointmentgermanlite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;

import com.sun.syndication.feed.synd.SyndEnclosure;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;
import com.melrenex.drappointmentgermanlite.feeds.RSSHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@SuppressWarnings("deprecation")
public class CHttpConnection extends AsyncTask<Bundle, Long, JSONArray> {

    /**
     * Reassigned on every fetch; holds the last requested feed address.
     */
    private URL mServerUrl = null;
    private Context context = null;
    private IAsyncTaskListener<String> callback;
    private CPersistData mDatabase = null;
    /**
     * Static; reset to a new empty array on each older-device parse and not written anywhere else
     * here.
     */
    public static JSONArray liveNewsJsonArray = null;

    /**
     * The context serves preferences, connectivity checks and the CPersistData created here, which
     * is later handed to RSSHandler.
     */
    public CHttpConnection(Context context, IAsyncTaskListener<String> asyncTaskCallback) {
        this.context    =   context;
        callback        =   asyncTaskCallback;
        InitializeDB();
    }

    // Initialize Database objects
    private void InitializeDB() {
        mDatabase = new CPersistData(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Long... value) {
        super.onProgressUpdate(value);
    }

    /**
     * Loads the given news feed url and returns the parsed news items as a JSONArray
     */
    @Override
    protected JSONArray doInBackground(Bundle... inputParams) {
        // Starts as an empty array, so every early return still hands a non-null value to
        // onPostExecute.
        JSONArray rssFeedDetailsJSONArray = new JSONArray();
        if (isCancelled()) {
            return rssFeedDetailsJSONArray;
        }
        try {
            // isInternetAvailable does a blocking DNS lookup, which is allowed here because this
            // runs off the main thread.
            if (!isNetworkAvailable() || !isInternetAvailable())
                return rssFeedDetailsJSONArray;
            // Only the first Bundle is read. The feed path needs news_link, news_cut_off_count,
            // news_source, news_language and news_category; the older-device path reads its
            // address from the url key.
            Bundle params = inputParams[0];
            // Replaces the process-wide default cookie handler on each run with one that accepts
            // all cookies, which HttpURLConnection then uses.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            String strUrl = params.getString("news_link");
            if (strUrl != null  && strUrl.length() > 0) {
                // At or below the Utility SDK threshold, the SAX path is used.
                if (Build.VERSION.SDK_INT > Utility.ROME_PARSER_SUPPORTED_SDK_VERSION) {
                    SyndFeedInput inputFeedHandler = new SyndFeedInput();
                    mServerUrl                          = new URL(params.getString("news_link"));
                    HttpURLConnection con               = (HttpURLConnection) mServerUrl.openConnection();
                    try {
                        // The syndication library loads its parser plugins through the thread's
                        // context class loader, which on this worker thread must be set to the
                        // app's loader.
                        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
                        SyndFeed syndFeed                   = inputFeedHandler.build(new XmlReader(con.getInputStream()));
                        rssFeedDetailsJSONArray             = ParseServerResponse(syndFeed, params);
                    } finally {
                        // Runs even when build throws, so the connection is always released.
                        con.disconnect();
                    }
                }
                else {
                    rssFeedDetailsJSONArray = RSSNewsXMLParserForOldDevice(params);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FeedException e) {
            e.printStackTrace();
        }
        return rssFeedDetailsJSONArray;
    }

    /**
     * Hands the parsed news to the callback
     *
     * @param response parsed news items
     */
    @Override
    protected void onPostExecute(JSONArray response) {
        super.onPostExecute(response);

        // callback must be non-null; the listener may receive an empty array.
        if (!isCancelled()) {
            /*
              Calls the callback function on task completion
			 */
            callback.onTaskComplete(response);
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Parse the server feed into a JSONArray of news items
     *
     * @param feed parsed rss feed
     * @param params request news information
     * @return JSONArray read news as JSONArray
     */
    private synchronized JSONArray
    ParseServerResponse(SyndFeed feed, Bundle params) {

        // Stored as a string; a missing value starts the ids at 100.
        long rss_uid = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("URL_UID_VALUES", "100"));
        // A missing or non-numeric cutoff throws NumberFormatException, a subclass of
        // IllegalArgumentException, so doInBackground catches it and returns an empty array.
        int news_cutoff_count   = Integer.parseInt(params.getString("news_cut_off_count"));

        // Example: a stored 100001 becomes 100 and is written back at once.
        if(rss_uid > 100000)
        {
            rss_uid = 100;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("URL_UID_VALUES", Long.toString(rss_uid)).commit();
        }

        @SuppressWarnings("unused")
        int news_items_size     = feed.getEntries().size();
        String strTempNewsDescription  = "";
        JSONArray   rssJSONArray = new JSONArray();

        List<SyndEntry> entries = feed.getEntries();

        for (int i = 0; i < entries.size(); i++) {

            // With no description, the title is used as the description text.
            if(entries.get(i).getDescription() == null)
                strTempNewsDescription = entries.get(i).getTitle();
            else
                strTempNewsDescription = entries.get(i).getDescription().getValue();

            // Entries without a title, text or URI are skipped and use up no id.
            if (entries.get(i).getTitle() != null && strTempNewsDescription != null && entries.get(i).getUri() != null) {
                try {
                    JSONObject rssFeedJSONObject = new JSONObject();
                    String strNewsHeadLines    = entries.get(i).getTitle();
                    if(strNewsHeadLines != null) {
                        strNewsHeadLines = strNewsHeadLines.replaceAll(Utility.SPECIAL_CHARACTERS_TO_FILTER, "");
                      strNewsHeadLines = (strNewsHeadLines != null) ?  strNewsHeadLines.trim() : null;
                    }
                    // Html.fromHtml turns markup into plain text before the Utility filter runs.
                    String strNewsDescription = Html.fromHtml(strTempNewsDescription).toString();
                    //Remove all html tags
                    strNewsDescription = strNewsDescription.replaceAll(Utility.SPECIAL_CHARACTERS_TO_FILTER, "");

                    // Remove control and other invisible characters
                    strNewsDescription = strNewsDescription.replaceAll("\\p{C}", "");


                    // Various front end devices supports different number of Letters
                    if (strNewsDescription.length() > Utility.NEWS_CONTENT_SIZE) {
                        // Cut to 1000 chars, then back to the last space; e.g. a space at index 995
                        // keeps indexes 0-994 and appends "...".
                        strNewsDescription = strNewsDescription.substring(0, Utility.NEWS_CONTENT_SIZE);
                        int lastSpace = strNewsDescription.lastIndexOf(" ");
                        // When there is no space after index 0, the full cut text is kept before
                        // "..." is added.
                        strNewsDescription = ((lastSpace > 0 ? strNewsDescription.substring(0, lastSpace) : strNewsDescription) + "...").trim();
                    }
                    String strNewsLink         = entries.get(i).getUri();
                    // A link with no "http" in it becomes null, which drops the whole entry below.
                    strNewsLink = strNewsLink.contains("http") || strNewsLink.contains("https") ? strNewsLink : null;
                    if (strNewsLink != null && strNewsLink.indexOf("http") != 0) {
                        strNewsLink = strNewsLink.substring(strNewsLink.indexOf("http"), strNewsLink.length()).trim();
                    }
                    if (strNewsHeadLines != null  && strNewsDescription != null && strNewsLink != null) {
                        // Descriptions shorter than 10 characters are replaced by the headline.
                        if(strNewsDescription.length() < 10)
                            strNewsDescription = strNewsHeadLines;
                        rssFeedJSONObject.put("headlines", strNewsHeadLines);
                        rssFeedJSONObject.put("description", strNewsDescription);
                        rssFeedJSONObject.put("link", strNewsLink);
                        rssFeedJSONObject.put("news_source", params.getString("news_source"));
                        rssFeedJSONObject.put("news_language", params.getString("news_language"));
                        rssFeedJSONObject.put("news_category", params.getString("news_category"));

                        List<SyndEnclosure> encls = entries.get(i).getEnclosures();
                        if (!encls.isEmpty()) {
                            // Each enclosure overwrites imageUrl, so the last one's URL is kept;
                            // with none, the value is "N/A".
                            for (SyndEnclosure enclosure : encls) {
                                rssFeedJSONObject.put("imageUrl", enclosure.getUrl().toString());
                            }
                        }
                        else {
                            rssFeedJSONObject.put("imageUrl", "N/A");
                        }
                        // Example: starting at 100 with three kept items gives uids 100, 101 and
                        // 102, and 103 is saved afterwards.
                        rssFeedJSONObject.put("uid", Long.toString(rss_uid));
                        // News Items increment
                        rss_uid = rss_uid + 1;
                        rssFeedJSONObject.put("newsInsertDateAndTime", GetTodayYYYYMMDDHHMMSSFormat());
                        rssJSONArray.put(rssFeedJSONObject);

                        // Stops once the array holds more than the cutoff, so cutoff+1 items come
                        // back.
                        if (rssJSONArray.length() > news_cutoff_count) {
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Save next news item id
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("URL_UID_VALUES", Long.toString(rss_uid)).commit();
        return rssJSONArray;
    }

    /**
     * Parse RSS news XML with RSSHandler
     *
     * @param params news structure which we have from database
     * @return JSONARray read news as JSONARray
     */
    public JSONArray RSSNewsXMLParserForOldDevice(Bundle params)
    {
        // Stays null if parser setup fails; the method then returns an empty array.
        RSSHandler rssHandler   = null;
        JSONArray   rssFeedJSONArray = new JSONArray();
        liveNewsJsonArray       = new JSONArray();
        SAXParserFactory factory    = SAXParserFactory.newInstance();
        // get previous feeds id
        long rss_uid = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("URL_UID_VALUES", "100"));

        if(rss_uid > 100000)
        {
            rss_uid = 100;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("URL_UID_VALUES", Long.toString(rss_uid)).commit();
        }

        // --------------------- Parse news articles
        // Add Article as URL and parse the given news URL
        params.putString("rss_uid", Long.toString(rss_uid));

        // The starting id is passed to RSSHandler under the rss_uid bundle key; afterwards the
        // stored counter advances by the number of items the handler produced.
        try {
            mServerUrl = new URL(params.getString("url"));
            SAXParser saxParser         = factory.newSAXParser();
            XMLReader xmlReader         = saxParser.getXMLReader();
            try {
                // Turns off external entity loading; a parser that rejects these features throws
                // SAXException, which is ignored so parsing goes on.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not support these features
            }
            rssHandler                  = new RSSHandler(params, mDatabase);
            xmlReader.setContentHandler(rssHandler);
            // Opens the stream after the handler exists, so an I/O failure here still returns the
            // handler's empty array.
            InputStream inputStream     = mServerUrl.openStream();
            try {
                InputSource inputSource     = new InputSource(inputStream);
                xmlReader.parse(inputSource);
            } finally {
                inputStream.close();
            }
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (SAXException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if(rssHandler != null)
        {
            // Also runs after a parse that failed midway, advancing the counter by however many
            // items were collected.
            rss_uid = rss_uid + rssHandler.rssFeedJSONArray().length();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("URL_UID_VALUES", Long.toString(rss_uid)).commit();
            rssFeedJSONArray = rssHandler.rssFeedJSONArray();
        }

        // Empty when the parser could not be set up.
        return rssFeedJSONArray;
    }



    /**
     * Get current time in minutes
     */
    public long GetNowInMinutes() {
        // get current date time in minutes
        Date now        = new  Date();
        long currentInMilliseconds = now.getTime();
        // Integer division truncates; for example, 125000 ms gives 2 minutes.
        return (currentInMilliseconds / 1000) / 60;
    }
    public static String  GetTodayDDMMYYYYFormat() {
        // get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        // Uses the default locale and time zone, with a new formatter on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(cal.getTime());
    }
    public  String  GetTodayYYYYMMDDHHMMSSFormat() {
        // get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        // Builds the newsInsertDateAndTime value for every stored item.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(cal.getTime());
    }

    /**
     * Returns "N/A" for null or unparseable input. A future date gives a negative count; a date 90
     * seconds ago gives "1".
     */
    public String GetPublishTimeInMins(String strUnformatedTime)
    {
        long lPublishTimeInMins = 0;
        String strPublishTimeInMins = "N/A";
        // Time Differences between now and announcements
        if(strUnformatedTime != null) {
            Date publishedDate = DateUtils.parseDate(strUnformatedTime);
            if(publishedDate != null) {
                long publishTimeInMilliseconds = publishedDate.getTime();
                Date now = new Date();
                long currentInMilliseconds = now.getTime();
                long difference = currentInMilliseconds - publishTimeInMilliseconds;

                lPublishTimeInMins = (difference / 1000) / 60;
                strPublishTimeInMins = Long.toString(lPublishTimeInMins);

            }
        }

        return strPublishTimeInMins;
    }

    /**
     * Returns false when the context is null, no network is active, or any exception is thrown.
     */
    protected boolean isNetworkAvailable() {
        boolean bIsNetWorkAvailable = false;
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    bIsNetWorkAvailable = true;
                } else {
                    bIsNetWorkAvailable = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bIsNetWorkAvailable;
    }

    public boolean isInternetAvailable() {
        try {
            // A successful name lookup gives true; a lookup failure throws and gives false.
            InetAddress inetAddress = InetAddress.getByName("google.com");
            return inetAddress.equals("") ? false : true;
        } catch (Exception e) {
            return false;
        }
    }

}
