/*
 * Loads an external show's podcast RSS feed and turns it into a show-level map and a list of
 * per-item maps, served through fetchShow and fetchItems. fetchShow must run first: it records the
 * show id and a cutoff time, downloads the feed and runs ParseRss. ParseRss walks start and end
 * tags. processElement sends each tag's text to the current item or to the show map, depending on
 * insideItem and the owner and image flags, and endElement closes items. fetchItems then returns
 * the parsed items for page 1, or, when stillDeleting, the items the database returns for the
 * cutoff and show, each stamped with the current UTC time. The inherited parsedResponse holds the
 * show map after fetchShow and a list after fetchItems.
 */
package tv.wizzard.podcastapp.Network;

import android.util.Log;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.Managers.ExternalShowManager;
import tv.wizzard.podcastapp.Utils.Utils;

public class RSSMobileBackend extends MobileBackend {
    private static final String TAG = "RSSMobileBackend";
    /**
     * True between an item's start and end tags; it sends shared tags such as title, description
     * and link to the item instead of the show.
     */
    private boolean insideItem = false;
    /**
     * Set only outside items; while true, itunes:email is kept as the show's contact email.
     */
    private boolean insideChannelOwner = false;
    /**
     * Set only outside items; while true, a url element is taken as the show's image_url.
     */
    private boolean insideChannelImage = false;

    /**
     * One map per feed item, in feed order, indexed by itemIndex; null until the first item field
     * is written.
     */
    private ArrayList<Map> parsedItems = null;

    /**
     * Slot in parsedItems of the item being parsed, advanced at each item end tag.
     */
    private int itemIndex;

    /**
     * Role map of the current item, made fresh at each item start; enclosure and duration write
     * into it directly, and completeItemUpdate wraps it in a one-element roles list.
     */
    private HashMap<String,Object> itemRole = null;

    /**
     * Zero means no show fetched yet; fetchShow only refetches when the id differs from this. A
     * failed fetch resets it, so the next fetch of the same show tries again.
     */
    private long rssDestId = 0;

    /**
     * Set when fetchShow starts a new fetch and passed to queryUnupdatedItems in the stillDeleting
     * pass.
     */
    private Date cutoffTime;

    public RSSMobileBackend() {


    }

    @Override
    public boolean fetchShow(String appDestId) {

        boolean success = true;

        try {
            // A non-numeric id throws here, and the catch turns that into a failed fetch.
            long newDestId = Long.parseLong(appDestId);
            // The same id as the last kept fetch downloads nothing and returns true, leaving the
            // earlier parse in place.
            if (newDestId != rssDestId) {
                rssDestId = newDestId;
                // Taken before the download and parse.
                cutoffTime = new Date(System.currentTimeMillis());
                String feedUrl = PodcastAppDatabaseHelper.get().queryExternalShowFeed(rssDestId);
                // With no feed URL, nothing is parsed, yet the call returns true and keeps the new
                // id.
                if (feedUrl != null) {
                    String response = getUrl(feedUrl);
                    Log.i(TAG, "response is " + response);
                    ParseRss(response);
                    // A feed with no item fields leaves parsedItems null, so this throws and the
                    // fetch counts as failed.
                    addToParsedResponseDict("item_count",parsedItems.size());
                }
            }
        }
        catch (Exception ioe) {
            Log.e(TAG, "Failed to fetch show", ioe);
            rssDestId = 0;
            success = false;
        }
        return success;
    }

    @Override
    public boolean fetchItems(String itemsUrl, int page, boolean stillDeleting) {

        boolean success = false;

        // The whole feed is parsed at once, so only page 1 has content.
        if ( page != 1) {
            success = false;
        }
        else
        if ( stillDeleting) {
            ItemDatabase.ItemCursor unseenItems = PodcastAppDatabaseHelper.get().queryUnupdatedItems(cutoffTime, rssDestId);
            unseenItems.moveToFirst();
            parsedResponse = new ArrayList();
            Item item = unseenItems.getItem();
            while (item != null) {
                Map itemData = new HashMap<String, Object>();
                // The timestamp is formatted as "yyyy-MM-dd HH:mm:ss" in UTC for each item in
                // turn, matching release_date's format.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentTime = sdf.format(Calendar.getInstance().getTime());  // date as a String
                // The database id is stored narrowed to int, as completeItemUpdate does for parsed
                // items.
                itemData.put("item_id", (int)item.getItemId());
                itemData.put("last_updated", currentTime);
                ((ArrayList)parsedResponse).add(itemData);
                unseenItems.moveToNext();
                item = unseenItems.getItem();
            }
            unseenItems.close();

            success = true;
        }
        else {
            // Hands out the parsed list itself; later writes through parsedItems show up in it.
            parsedResponse = parsedItems;
            success = true;
        }

        return success;
    }

    private void ParseRss(String response) throws Exception{
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Without namespace processing, prefixed tags arrive with names such as "itunes:owner",
        // which processElement matches as whole strings.
        factory.setNamespaceAware(false);
        XmlPullParser xpp = factory.newPullParser();

        /* Read the XML from the response string */
        xpp.setInput(new StringReader(response));

        // The item flag, index, items and show values are reset, so nothing is kept from an
        // earlier parse or fetchItems.
        insideItem = false;
        itemIndex = 0;
        parsedItems = null;
        parsedResponse = null;

        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tags read with nextText leave the parser on their own END_TAG, which next() then
                // skips, so endElement only sees end tags of elements that were not read this way.
                processElement(xpp);
            } else if (eventType == XmlPullParser.END_TAG) {
                endElement(xpp);
            }
            eventType = xpp.next();
        }

    }

    private void processElement(XmlPullParser xpp)  throws Exception {

        if (xpp.getName().equalsIgnoreCase("item")) {
            prepareItemUpdate();
        }
        else if ( xpp.getName().equalsIgnoreCase("itunes:owner")) {
            if (!insideItem) {
                insideChannelOwner = true;
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("itunes:image")) {
            // Only the href attribute is used; any others are just logged.
            int attrCount = xpp.getAttributeCount();
            for ( int index=0; index < attrCount; index++) {
                String name = xpp.getAttributeName(index);
                String value = xpp.getAttributeValue(index);
                Log.i(TAG, "Attribute name:" + name + "value:" + value);
                if ( name.equalsIgnoreCase("href")) {
                    if ( insideItem ) {
                        addToParsedItemArray("image_url",value);
                    }
                    else {
                        // A channel image url element seen later overwrites this, so whichever
                        // comes last in the feed wins.
                        addToParsedResponseDict("image_url",value);
                    }
                }
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("image")) {
            if (!insideItem) {
                insideChannelImage = true;
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("title")) {
            String title = xpp.nextText();
            if ( insideItem) {
                addToParsedItemArray("item_title",title);
            }
            else {
                addToParsedResponseDict("title",title);
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("description")) {
            String description = xpp.nextText();
            if ( insideItem) {
                // The same text fills both the short and the full body.
                addToParsedItemArray("item_body",description);
                addToParsedItemArray("item_body_full",description);
            }
            else {
                addToParsedResponseDict("show_description",description);
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("link")) {
            String value = xpp.nextText();

            if (insideItem) {
                addToParsedItemArray("permalink_url", value);
            }
            else {
                addToParsedResponseDict("contact_website", value);
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("itunes:email")) {
            // The text is read even outside the owner block, which consumes the element.
            String value = xpp.nextText();

            if (insideChannelOwner) {
                addToParsedResponseDict("contact_email", value);
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("url")) {
            String value = xpp.nextText();

            if (insideChannelImage) {
                addToParsedResponseDict("image_url", value);
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("pubDate")) {
            // Outside items the pubDate element is left unread, and the loop walks past its text.
            if (insideItem) {
                String pubDate = xpp.nextText();
                // The RFC 822 date is reformatted as "yyyy-MM-dd HH:mm:ss" in UTC, the form used
                // for last_updated.
                Date pubDateDate = Utils.parseRfc822DateString(pubDate);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String pubDateString = sdf.format(pubDateDate);
                addToParsedItemArray("release_date", pubDateString);
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("enclosure")) {
            if (insideItem) {
                int attrCount = xpp.getAttributeCount();
                for ( int index=0; index < attrCount; index++) {
                    String name = xpp.getAttributeName(index);
                    String value = xpp.getAttributeValue(index);
                    Log.i(TAG, "Attribute name:" + name + "value:" + value);
                    if (name.equalsIgnoreCase("url")) {
                        // The enclosure url goes into the role map, not the item map, and serves
                        // as both the content and the clean url.
                        itemRole.put("content_url", value);
                        itemRole.put("clean_url", value );
                    }
                    else if (name.equalsIgnoreCase("type")) {
                        String fileClass = null;
                        // For example "audio/mpeg" gives audio, "video/mp4" gives video and
                        // "application/pdf" gives pdf; any other type keeps the empty file_class
                        // from prepareItemUpdate.
                        if (value.contains("audio")) {
                            fileClass = "audio";
                        }
                        else if (value.contains("video")) {
                            fileClass = "video";
                        }
                        else if ( value.contains("pdf")) {
                            fileClass = "pdf";
                        }

                        if ( fileClass != null ) {
                            itemRole.put("file_class", fileClass);
                        }
                    }
                }
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("itunes:duration")) {
            String duration = xpp.nextText();
            if ( insideItem) {
                double seconds = 0;
                try {
                    seconds = secondsForTimeString(duration);
                } catch (NumberFormatException e) {
                    // An empty or non-numeric duration gives 0 rather than failing the feed.
                }
                // Stored on the role as a double number of seconds.
                itemRole.put("duration", seconds );
            }
        }
        else if ( xpp.getName().equalsIgnoreCase("guid")) {
            String guid = xpp.nextText();
            if (insideItem) {
                addToParsedItemArray("item_guid", guid);
            }
        }
    }

    /**
     * Reads "s", "m:s" or "h:m:s", for example "1:02:03" gives 3600+120+3 = 3723 and "45:30" gives
     * 2730. More than three parts gives 0. An empty string splits to one empty part, whose
     * parseDouble throws to the caller.
     */
    private double secondsForTimeString (String timeString) {
        String[] components = timeString.split(":");
        double hours = 0;
        double minutes = 0;
        double seconds = 0;
        switch (components.length) {
            case 1: {
                seconds = Double.parseDouble(components[0]);
            }
            break;
            case 2: {
                minutes = Double.parseDouble(components[0]);
                seconds = Double.parseDouble(components[1]);
            }
            break;
            case 3: {
                hours = Double.parseDouble(components[0]);
                minutes = Double.parseDouble(components[1]);
                seconds = Double.parseDouble(components[2]);
            }
            break;
            default:
                return 0;  // no valid components
        }
        return hours *60*60 + 60*minutes + seconds;
    }
    /**
     * Starts an item; the role defaults stay in place for any enclosure attribute the feed leaves
     * out.
     */
    private void prepareItemUpdate () {
        insideItem = true;
        itemRole = new HashMap();
        itemRole.put("content_url", "");
        itemRole.put("clean_url", "");
        itemRole.put("file_class", "");
        itemRole.put("file_size", new Double(0.0));
        itemRole.put("role_tag", "high_quality");
    }

    /**
     * Pads parsedItems with empty maps up to itemIndex so each item writes to its own slot; string
     * values are trimmed.
     */
    private void addToParsedItemArray (String key, Object value) {
        if ( parsedItems == null) {
            parsedItems = new ArrayList<Map>();
        }
        while (parsedItems.size() <= itemIndex ) {
            parsedItems.add(new HashMap());
        }
        Map currentItem = parsedItems.get(itemIndex);
        if (currentItem != null) {

            if (value instanceof String) {
                value = ((String) value).trim();
            }

            currentItem.put(key,value);
        }

    }

    /**
     * Writes only while parsedResponse is a map; once fetchItems has put a list there, writes are
     * dropped until ParseRss resets it.
     */
    private void addToParsedResponseDict (String key, Object value ) {
        if (parsedResponse == null) {
            parsedResponse = new HashMap();
        }
        if ( parsedResponse instanceof Map) {

            if (value instanceof String) {
                value = ((String) value).trim();
            }

            ((Map)parsedResponse).put(key,value);
        }
    }

    /**
     * Only item, itunes:owner and image end tags change state.
     */
    private void endElement (XmlPullParser xpp) {
        if (xpp.getName().equalsIgnoreCase("item")) {
            completeItemUpdate();
            // Advanced after completion so the next item's fields land in a new slot.
            itemIndex++;
        }
        else if (xpp.getName().equalsIgnoreCase("itunes:owner")) {
            if (!insideItem) {
                insideChannelOwner = false;
            }
        }
        else if (xpp.getName().equalsIgnoreCase("image")) {
            if (!insideItem) {
                insideChannelImage = false;
            }
        }
    }
    /**
     * Asks ExternalShowManager for an id from the item's guid, title and body (each null if its
     * tag was absent), then attaches the id and the role list and leaves the item.
     */
    private void completeItemUpdate () {
        Map currentItem = parsedItems.get(itemIndex);
        String itemBody = (String)currentItem.get("item_body");
        String itemTitle = (String)currentItem.get("item_title");
        String itemGuid = (String)currentItem.get("item_guid");

        long preparedItemId = ExternalShowManager.retrieveItemId(itemGuid,itemTitle,itemBody);
        Log.i(TAG, "item is:" + preparedItemId);
        addToParsedItemArray("item_id",(int)preparedItemId);
        ArrayList roles = new ArrayList<Map>();
        roles.add(itemRole);
        addToParsedItemArray("roles",roles);
        // Cleared here, so tags between items count as show-level.
        insideItem = false;
    }
}
