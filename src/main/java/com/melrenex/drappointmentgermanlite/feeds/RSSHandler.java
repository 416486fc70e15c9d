/*
 * Collects news items from an RSS or Atom feed during a SAX parse and turns each one into a JSON
 * object. startElement and endElement set and clear bit flags in mState through mStateMap.
 * characters appends element text into the ChannelPost buffer only when mState is exactly the item
 * flag plus one field flag. When an item or entry closes, endElement cleans the title, description
 * and link, drops the item if any of them is missing, and adds a JSON object that also carries
 * values from the params Bundle. rssFeedJSONArray is read after the parse and caps the result at a
 * count taken from params.
 */
package com.melrenex.drappointmentgermanlite.feeds;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.DateUtils;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {
    // =========================================================== 
    // Fields 
    // =========================================================== 

    private final static int STATE_IN_ITEM = 4;

    /**
     * Like STATE_IN_ITEM, each state is a distinct power of two, so mState can hold several at
     * once and each one is tested with a bitwise AND.
     */
    private final static int STATE_IN_ITEM_TITLE = 8;
    private final static int STATE_IN_ITEM_LINK = 16;
    private final static int STATE_IN_ITEM_DESC = 32;
    private final static int STATE_IN_ITEM_DATE = 64;
    private final static int STATE_IN_ITEM_AUTHOR = 128;
    /**
     * Marks a title element outside any item. It is set only when mID is -1, and characters clears
     * it on the first text chunk, which drops that text.
     */
    private final static int STATE_IN_TITLE = 256;

    /**
     * The items of this handler's parse; each handler starts with an empty list.
     */
    JSONArray jsonNewsData = new JSONArray();

    /**
     * Buffer for the item being read. It is replaced at each item or entry start and read when
     * that element ends.
     */
    private ChannelPost mPostBuf; 
    /**
     * Bit set of the open elements that have an entry in mStateMap; an element with no entry
     * leaves it unchanged.
     */
    private int mState;

    private static HashMap<String, Integer> mStateMap;

    static { 
        // Several names map to one state, so RSS and Atom spellings of the same field are handled
        // alike. Lookups use qName, so prefixed names such as dc:date match only with that exact
        // prefix.
        mStateMap = new HashMap<String, Integer>(); 
        mStateMap.put("item", new Integer(STATE_IN_ITEM));

        // generic atom 
        mStateMap.put("entry", new Integer(STATE_IN_ITEM)); 

        // RSS fields 
        mStateMap.put("title", new Integer(STATE_IN_ITEM_TITLE));
        mStateMap.put("link", new Integer(STATE_IN_ITEM_LINK));
        mStateMap.put("description", new Integer(STATE_IN_ITEM_DESC));
        mStateMap.put("content", new Integer(STATE_IN_ITEM_DESC));
        mStateMap.put("content:encoded", new Integer(STATE_IN_ITEM_DESC));
        mStateMap.put("dc:date", new Integer(STATE_IN_ITEM_DATE));
        mStateMap.put("updated", new Integer(STATE_IN_ITEM_DATE));
        mStateMap.put("pubDate", new Integer(STATE_IN_ITEM_DATE));
        mStateMap.put("dc:author", new Integer(STATE_IN_ITEM_AUTHOR));
        mStateMap.put("author", new Integer(STATE_IN_ITEM_AUTHOR));
    } 
    private Handler mHandler = null; 
    /**
     * Compared with -1 to choose channel-title handling in startElement and characters, and to
     * skip building items in endElement.
     */
    private long mID = 0; 
    private String mRSSURL = null; 
    /**
     * Reassigned for each kept item; jsonNewsData keeps the objects already added.
     */
    JSONObject jsonObject = null;

    /**
     * Supplies the cutoff count, uid, source, language and category strings. The cutoff and uid
     * are parsed as integers, so those keys must hold integer text.
     */
    Bundle params = null;
    private CPersistData mDatabase = null;

    public RSSHandler(Bundle params, CPersistData db) {
        this.params = params;
        this.mDatabase = db;
    } 

    /**
     * With a cutoff of 5 and 8 parsed items, a new array holds items 0 to 4. With 3 items, the
     * same array the parse filled is returned. A cutoff of 0 or less with any items gives an empty
     * array.
     */
    public JSONArray rssFeedJSONArray() {
        int news_cutoff_count = Integer.parseInt(params.getString("news_cut_off_count"));
        if(jsonNewsData.length() >  news_cutoff_count) {
            JSONArray filteredNewsData = new JSONArray();
            // The first cutoff items are copied; all of them exist, as there are more.
            for(int i=0; i<news_cutoff_count; i++) {
                try {
                    filteredNewsData.put(jsonNewsData.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return filteredNewsData;
        }
        return jsonNewsData;
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        // Outside an item, a title is marked as the channel title instead of an item field, but
        // only when mID is -1.
        if(mID == -1 && qName.equals("title") && (mState & STATE_IN_ITEM) == 0) {
            mState = mState | STATE_IN_TITLE;
        } else {
            Integer _state = mStateMap.get(qName);
            if(_state != null) {
                // States are bit flags, so nested elements combine with OR
                mState |= _state.intValue();
                // An opening item or entry gets a fresh buffer, so no field carries over from the
                // previous item.
                if(_state.intValue() == STATE_IN_ITEM) {
                    mPostBuf = new ChannelPost();
                }
                // Text is appended in characters(), so a second description element (content
                // after description) starts afresh and the later one is kept.
                if(_state.intValue() == STATE_IN_ITEM_DESC && mPostBuf != null) {
                    mPostBuf.desc = null;
                }
            }
        }
    }

    /**
     * Allows an optional minus sign, then digits, then an optional fraction with digits on both
     * sides of the dot. "-12.5" and "7" match; ".5", "3." and "1e3" do not.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '.'
    }    
 

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        Integer _state = mStateMap.get(qName);
        // Parsed on every end tag, not only at item ends, so rss_uid must hold a valid integer
        // string for the whole parse.
        final int rss_uid = Integer.parseInt(params.getString("rss_uid"));
        
        if (_state != null) {
            // Clears only this element's flag and leaves the flags of enclosing elements, such as
            // the item, in place.
            mState &= (~_state.intValue());
            if (_state.intValue() == STATE_IN_ITEM) {
                if(mID != -1) {
                    jsonObject = new JSONObject(); 

                    String strNewsTitle = null;
                    String strNewsDescription = null;
                    String strNewsLink = null;

                    // Characters matching Utility.SPECIAL_CHARACTERS_TO_FILTER are removed before
                    // the title is trimmed.
                    if(mPostBuf.title != null) {
                        strNewsTitle = mPostBuf.title;
                        final String regex = Utility.SPECIAL_CHARACTERS_TO_FILTER;                
                        final String subst = "";
                        final Pattern pattern = Pattern.compile(regex);
                        final Matcher matcher = pattern.matcher(strNewsTitle);                
                        strNewsTitle = matcher.replaceAll(subst).toString();   
                        
                        if(strNewsTitle != null) {
                            if(strNewsTitle.length() > 0) {
                                strNewsTitle = strNewsTitle.trim();
                            }
                        }
                    }

                    if(mPostBuf.desc != null) {                    
                        // The HTML is rendered to plain text and filtered. Anything still shaped
                        // like a tag, such as markup that only appears once entities are decoded,
                        // is then removed non-greedily.
                        strNewsDescription = Html.fromHtml(mPostBuf.desc).toString();
                        final String regex = Utility.SPECIAL_CHARACTERS_TO_FILTER;                
                        final String subst = "";
                        final Pattern pattern = Pattern.compile(regex);
                        final Matcher matcher = pattern.matcher(strNewsDescription);                
                        strNewsDescription = matcher.replaceAll(subst).toString();                
                        strNewsDescription = strNewsDescription.replaceAll("\\<.*?>","");
                    } else {
                        // With no description, the raw title is used, unfiltered and untrimmed.
                        strNewsDescription = mPostBuf.title;
                    }

                    if(strNewsDescription != null) {
                        // Long text is cut back to the last space before the limit and given an
                        // ellipsis. With a limit of 10, "hello big world" is cut to "hello big "
                        // and then becomes "hello big...".
                        if(strNewsDescription.length() > Utility.NEWS_CONTENT_SIZE) {
                            strNewsDescription = strNewsDescription.substring(0, Utility.NEWS_CONTENT_SIZE);
                            int lastSpace = strNewsDescription.lastIndexOf(" ");
                            if(lastSpace >= 0) {
                                strNewsDescription =  strNewsDescription.substring( 0, lastSpace);
                            }
                            strNewsDescription += "...";
                            strNewsDescription = strNewsDescription.trim();
                        }
                    }

                    if(mPostBuf.link != null) {
                        if(!mPostBuf.link.contains("http") && !mPostBuf.link.contains("https")) {
                            strNewsLink = null;
                        } else {
                            strNewsLink = mPostBuf.link;
                            if(strNewsLink != null) {
                                if(strNewsLink.indexOf("http") != 0) {
                                    strNewsLink = strNewsLink.substring(strNewsLink.indexOf("http"), strNewsLink.length()).trim();
                                }
                            }
                        }
                    }

                    // A missing title, description or link discards the whole item. A description
                    // under 10 characters, including one cut down to "...", is replaced by the
                    // title.
                    if(strNewsTitle == null || strNewsDescription == null || strNewsLink == null) {
                        return;
                    } else {
                        if(strNewsDescription.length() < 10) {
                            strNewsDescription = strNewsTitle;
                        }
                    }
                    
                    try {
                        jsonObject.put("headlines", strNewsTitle);
                        jsonObject.put("description", strNewsDescription);
                        jsonObject.put("link", strNewsLink);
                        jsonObject.put("news_source", params.getString("news_source"));
                        jsonObject.put("news_language", params.getString("news_language"));
                        jsonObject.put("imageUrl", "N/A");
                        jsonObject.put("news_category", params.getString("news_category"));
                        jsonObject.put("uid", Integer.toString(rss_uid));
                        // The timestamp is the moment of parsing in device local time, not the
                        // feed's publish date.
                        jsonObject.put("newsInsertDateAndTime", GetTodayYYYYMMDDHHMMSSFormat());                         
                        jsonNewsData.put(jsonObject);
                    } catch (JSONException e) { 
                        e.printStackTrace();
                    }

                }
            }
        }
    } 

    @Override
    public void characters(char[] chars, int offset, int length) throws SAXException{
        // For the channel title, the first text chunk only clears the flag and is dropped.
        if(mID == -1) {
            if((mState & STATE_IN_TITLE) != 0) {
                mState &= ~STATE_IN_TITLE;
                return;
            }
        } 

        if((mState & STATE_IN_ITEM) != 0) {
            // mState must equal the item flag plus exactly one field flag. Text inside a nested
            // element that also has a mapped name, or inside a field with no case here, is not
            // stored.
            switch(mState) { 
                case STATE_IN_ITEM | STATE_IN_ITEM_TITLE:
                    // SAX may deliver one element's text in several calls, so each call appends
                    // its chunk to what the earlier ones gave.
                    mPostBuf.title = (mPostBuf.title == null ? "" : mPostBuf.title) + new String(chars, offset, length); 
                    break;
                case STATE_IN_ITEM | STATE_IN_ITEM_LINK:
                    mPostBuf.link = (mPostBuf.link == null ? "" : mPostBuf.link) + new String(chars, offset, length); 
                    break;
                case STATE_IN_ITEM | STATE_IN_ITEM_DESC:
                    mPostBuf.desc = (mPostBuf.desc == null ? "" : mPostBuf.desc) + new String(chars, offset, length); 
                    break;
                case STATE_IN_ITEM | STATE_IN_ITEM_AUTHOR:
                    mPostBuf.author = (mPostBuf.author == null ? "" : mPostBuf.author) + new String(chars, offset, length); 
                    break;
            }
        }
    }

    /**
     * Returns the whole minutes since the parsed date as text, truncated toward zero: a date 150
     * seconds ago gives "2", and a future date gives a negative number. A null input, or a date
     * DateUtils returns null for, gives "N/A".
     */
    public String GetPublishTimeInMins(String strUnformatedTime) {        
        String publishTimeInMins = "N/A";    
        if(strUnformatedTime == null) {
            return publishTimeInMins;
        }

        Date dPubTime = null;
        dPubTime = DateUtils.parseDate(strUnformatedTime);
        if(dPubTime == null) {
            return publishTimeInMins;
        }

        long lPubTimeInMilliseconds = dPubTime.getTime();

        Date dNow = new Date();
        long lCurrTimeInMilliSeconds = dNow.getTime();

        long diffInMins = (lCurrTimeInMilliSeconds - lPubTimeInMilliseconds) / 1000 / 60;
        publishTimeInMins = Long.toString(diffInMins);

        return publishTimeInMins;
    }



    
    /**
     * Uses the device's default time zone and a 24-hour clock, so a quarter past two in the
     * afternoon gives a time part of 14:15:00.
     */
    public String GetTodayYYYYMMDDHHMMSSFormat() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(c.getTime());
    }

    /**
     * Day, month and year separated by dashes, for example the fifth of March as "05-03-" followed
     * by the four-digit year.
     */
    public static String GetTodayDDMMYYYYFormat() {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(c.getTime());
    }
    
    /**
     * An inner, non-static class, so its methods can read the handler's fields.
     */
    private class ChannelPost { 
        public String title; 
        public String link; 
        public String desc; 
        public Date date; 
        public String author; 

        /**
         * Falls back to the current time when DateUtils returns null.
         */
        public void setDate(String strDate) { 
            date = DateUtils.parseDate(strDate); 
            if (date == null) 
                date = new Date(); 
        }

        /**
         * Formats the date of the handler's current buffer mPostBuf, which need not be this
         * instance.
         */
        public String getDate(){ 
            return DateUtils.formatDate(mPostBuf.date); 
        } 
    }
}
