/*
 * Builds query URLs for the app's backend endpoints, fetches their JSON with the inherited
 * getUrl/postUrl, and parses it with Gson into a generic tree of Maps, ArrayLists, Strings,
 * Doubles and Booleans stored in parsedResponse. Each fetch method clears jsonResponse and
 * parsedResponse first, so the typed getters must be read after a fetch returns and before the
 * next request on the same instance. The synchronous fetches return whether a non-empty object or
 * array came back. The fire-and-forget sends run on an AsyncTask and only log the reply.
 * fetchShowsForCategory runs on an AsyncTask and reports through BackendCallback on the UI thread.
 */
package tv.wizzard.podcastapp.Network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.Managers.FavoritesManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.LoginFragment;

public class MobileBackend extends UrlLoader {
    private static final String TAG = "MobileBackend";

    /**
     * Raw body of the most recent request, or null when the request returned nothing.
     */
    private String jsonResponse;
    /**
     * Root of the parsed JSON for the last request, narrowed to one key when doRequest is given a
     * root dictionary; every key and index getter below reads from it.
     */
    protected Object parsedResponse;
    /**
     * Opaque value a caller can attach to this instance and read back later; nothing in this class
     * reads it.
     */
    private Object mUserObject;

    /**
     * Replaces the parsed tree directly, so the key and index getters can be used on data that did
     * not come from doRequest.
     */
    public void setParsedResponse(Object parsedResponse)
    {
        this.parsedResponse = parsedResponse;
    }

    /**
     * Picks the implementation by destination id: any positive id gets this class, while zero or
     * negative ids get RSSMobileBackend.
     */
    public static MobileBackend BackendFactory(long destId)
    {
        return destId > 0 ? new MobileBackend() : new RSSMobileBackend();
    }

    public boolean fetchShow(String appDestId) {
        jsonResponse = null;
        parsedResponse = null;

        Uri.Builder builder = Uri.parse(LibsynApp.getContext().getResources().getString(R.string.libsyn_mobile_base_url) + "app/init/").buildUpon()
                .appendQueryParameter("version", Utils.getPackageVersion())
                .appendQueryParameter("destination_id", appDestId);
        // The init token is sent only when the string resource is non-empty; otherwise the
        // parameter is left off the URL.
        if (!Utils.empty(LibsynApp.getContext().getResources().getString(R.string.init_token)))
            builder.appendQueryParameter("init_token", LibsynApp.getContext().getResources().getString(R.string.init_token));

        String url = builder.build().toString();

        try {
            // A GET, since no post parameters are passed; true only when the reply parses to a
            // non-empty object or array.
            boolean status = doRequest(url, null, null);
            if (status)
            {
                return true;
            }
        } catch (Exception ioe) {
            Log.e (TAG, "Failed to fetch show", ioe);
        }
        return false;
    }

    /**
     * Requests one page of items and keeps only the value under the "items" key of the reply as
     * parsedResponse. For example, two thrown requests followed by a completed one make three
     * attempts and return that third result. Three throws in a row return false.
     */
    public boolean fetchItems(String itemsUrl, int pageNumber, boolean processingDeleted) {
        int numRetries = 0;

        // Only retry when the request throws; a completed request returns its result
        while (numRetries < 3) {
            boolean success = false;
            jsonResponse = null;
            parsedResponse = null;

            try {

                long lastLogin = Utils.readLongPreference("LibsynLastLogin");

                Uri.Builder builder = Uri.parse(itemsUrl).buildUpon()
                        .appendQueryParameter("page", Integer.toString(pageNumber))
                        .appendQueryParameter("libapp_version", Utils.getPackageVersion());
                // Asks the server for deleted items on this page instead of current ones.
                if (processingDeleted) {
                    builder.appendQueryParameter("deleted_items", "true");
                }

                String url = builder.build().toString();

                // The "items" root means a reply without that key leaves parsedResponse null,
                // which counts as failure.
                boolean status = doRequest(url, null, "items");
                if (status) {
                    success = true;
                }
            } catch (Exception ioe) {
                Log.e(TAG, "Failed to fetch items", ioe);
                numRetries++;
                continue;
            }

            return success;
        }
        return false;
    }

    /**
     * Fetches a page of push notifications, newest first, starting at offset and holding up to
     * size entries.
     */
    public boolean fetchAlerts(String appDestId, int offset, int size)
    {
        jsonResponse = null;
        parsedResponse = null;

        Uri.Builder builder = Uri.parse(LibsynApp.getContext().getResources().getString(R.string.libsyn_mobile_base_url) + "app/push-notifications/").buildUpon()
                .appendQueryParameter("version", Utils.getPackageVersion())
                .appendQueryParameter("destination_id", appDestId)
                .appendQueryParameter("sort_direction", "desc")
                .appendQueryParameter("offset", Integer.toString(offset))
                .appendQueryParameter("size", Integer.toString(size));

        // Long.parseLong runs outside the try, so a non-numeric appDestId throws
        // NumberFormatException to the caller instead of returning false.
        String token = LoginFragment.getLoginToken(Long.parseLong(appDestId));
        if (!Utils.empty(token))
            builder.appendQueryParameter("auth_token", token);

        String url = builder.build().toString();

        try {
            boolean status = doRequest(url, null, null);
            if (status)
            {
                return true;
            }
        } catch (Exception ioe) {
            Log.e(TAG, "Failed to fetch items", ioe);
        }
        return false;

    }

    /**
     * Logs in one of two ways. With a non-empty token it sends a GET carrying the token. Without
     * one it POSTs the email and the hashed password, and adds encrypted=true so the server knows
     * the password field holds a digest.
     */
    public boolean doLogin(String email, String password, String token) {
        jsonResponse = null;
        parsedResponse = null;

        Uri.Builder builder = Uri.parse(LibsynApp.getContext().getResources().getString(R.string.libsyn_mylibsyn_base_url) + "app/login/").buildUpon()
                .appendQueryParameter("version", Utils.getPackageVersion());

        List<Pair<String, String>> postParameters = null;
        if (!Utils.empty(token)) {
            builder.appendQueryParameter("token", token);
        } else {
            String encryptedPassword = encryptPassword(password);

            postParameters = new ArrayList<>();
            postParameters.add(new Pair<>("email", email));
            postParameters.add(new Pair<>("password", encryptedPassword));
            postParameters.add(new Pair<>("encrypted", "true"));
        }

        String url = builder.build().toString();

        try {
            // doRequest switches to POST because postParameters is non-null on the credentials
            // path. On the token path it is null, so a GET is sent.
            boolean status = doRequest(url, postParameters, null);
            if (status)
            {
                return true;
            }
        } catch (Exception ioe) {
            Log.e (TAG, "Failed to do Login", ioe);
        }
        return false;
    }

    /**
     * Registers a new account by POSTing the email and the same "{md5}" digest that doLogin sends,
     * flagged as encrypted.
     */
    public boolean doRegistration(String email, String password) {
        String encryptedPassword = encryptPassword(password);

        jsonResponse = null;
        parsedResponse = null;

        Uri.Builder builder = Uri.parse(LibsynApp.getContext().getResources().getString(R.string.libsyn_mylibsyn_base_url) + "app/register/").buildUpon()
                .appendQueryParameter("version", Utils.getPackageVersion());

        List<Pair<String, String>> postParameters = new ArrayList<>();
        postParameters.add(new Pair<>("email", email));
        postParameters.add(new Pair<>("password", encryptedPassword));
        postParameters.add(new Pair<>("encrypted", "true"));

        String url = builder.build().toString();

        try {
            boolean status = doRequest(url, postParameters, null);
            if (status)
            {
                return true;
            }
        } catch (Exception ioe) {
            Log.e (TAG, "Failed to do Login", ioe);
        }
        return false;
    }

    /**
     * Reports a show being added to or removed from the device. It does this only for a positive
     * show id and only when the catalog id resource is "1". The request runs on AsyncSend and its
     * reply is just logged.
     */
    public void sendAddShowNotification(boolean showAdded, long showId) {

        if (showId > 0 && LibsynApp.getContext().getResources().getString(R.string.app_catalog_id).equals("1")) {
            jsonResponse = null;
            parsedResponse = null;

            Uri.Builder builder = Uri.parse(LibsynApp.getContext().getResources().getString(R.string.libsyn_mobile_base_url) + "app/update-directory-install-count/").buildUpon()
                    .appendQueryParameter("show_id", "" + showId)
                    .appendQueryParameter("show_type", "internal");
            // An add is signalled by leaving the parameter out. Only a removal sends add=false.
            if (!showAdded) {
                builder = builder.appendQueryParameter("add", "false");
            }

            String url = builder.build().toString();

            new AsyncSend(this).execute(url);
        }
    }

    /**
     * Queues a welcome request for the given email and destination. The reply is only logged by
     * AsyncSend and is never parsed into this instance.
     */
    public boolean sendRegistration(String email, String destId) {
        jsonResponse = null;
        parsedResponse = null;

        Uri.Builder builder = Uri.parse(LibsynApp.getContext().getResources().getString(R.string.libsyn_mylibsyn_base_url) + "app/welcome/").buildUpon()
                .appendQueryParameter("version", Utils.getPackageVersion())
                .appendQueryParameter("destination_id", destId)
                .appendQueryParameter("email", email);

        String url = builder.build().toString();

        new AsyncSend(this).execute(url);
        return false;
    }

    /**
     * Looks up current weather data for the device location and leaves the parsed reply in
     * parsedResponse for the caller to read through the getters.
     */
    public void getSunsetData() {
        jsonResponse = null;
        parsedResponse = null;

        double latlon[] = Utils.getGPS();

        Log.i(TAG, "Lat is:" + latlon[0] + " Long is:" + latlon[1]);

        // A coordinate of exactly 0 is taken as no location fix, so the request is skipped and
        // parsedResponse stays null.
        if (latlon[0] == 0 || latlon[1] == 0) {
            return;
        }

        Uri.Builder builder = Uri.parse("http://api.openweathermap.org/data/2.5/weather").buildUpon()
                .appendQueryParameter("lat", String.valueOf(latlon[0]))
                .appendQueryParameter("lon", String.valueOf(latlon[1]))
                .appendQueryParameter("APPID", "YOUR_OPENWEATHERMAP_APP_ID");
        String url = builder.build().toString();

        try {
            // The boolean result is ignored. Callers find out whether data arrived by checking the
            // getters, which return defaults when parsedResponse is null or empty.
            doRequest(url, null, null);
        } catch (Exception ioe) {
            Log.e (TAG, "Failed to get weatherdata", ioe);
        }

    }


    /**
     * Loads the catalog definition. After a successful load it also checks the server's
     * reauthentication flag and, for private catalogs, removes installed shows that the login no
     * longer grants.
     */
    public boolean fetchCatalog(String catalogId) {
        jsonResponse = null;
        parsedResponse = null;

        Uri.Builder builder = Uri.parse(LibsynApp.getContext().getResources().getString(R.string.libsyn_mobile_base_url) + "catalog/init/").buildUpon()
                .appendQueryParameter("version", Utils.getPackageVersion())
                .appendQueryParameter("catalog_id", catalogId);

        // Id 0 asks for the catalog-wide login token. The value "free" is never sent as an auth
        // token.
        String token = LoginFragment.getLoginToken(0);
        if (!Utils.empty(token) && !"free".equals(token))
            builder.appendQueryParameter("auth_token", token);

        if (!Utils.empty(LibsynApp.getContext().getResources().getString(R.string.init_token)))
            builder.appendQueryParameter("init_token", LibsynApp.getContext().getResources().getString(R.string.init_token));

        String url = builder.build().toString();

        try {
            boolean status = doRequest(url, null, null);

            if (status)
            {
                // The flag is read from the top-level reply before the private-catalog pass, which
                // may also set it to true.
                boolean forceLogoff = getNumberBooleanForKey("force_reauthentication");

                // For a private catalog, uninstall any of my shows that are no longer valid
                if (LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1") && LoginFragment.isLoggedIn()) {
                    // dest_ids is expected to be a JSON object whose keys are destination ids. If
                    // it is missing or not an object, destIds stays null and every installed show
                    // fails the match below.
                    Object object = getObjectForKey("dest_ids");
                    Map destIds = null;
                    if (object instanceof Map) {
                        destIds = (Map) object;
                        Set<String> validShows = new HashSet<>();
                        for(Map.Entry<String, String> destEntry : ((Map<String, String>) destIds).entrySet()) {
                            validShows.add(destEntry.getKey());
                        }
                        // Stores the granted ids as a string set so they can be checked later
                        // without another catalog request.
                        Utils.saveStringSetPreference(validShows, "LibsynValidShows");
                    }

                    ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows("");
                    // Puts the cursor before the first row so the first moveToNext lands on row 0.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        Show show = cursor.getShow();

                        boolean foundIt = false;
                        if (destIds != null) {
                            for(Map.Entry<String, String> validDestId : ((Map<String, String>)destIds).entrySet()) {
                                // Keys are strings, so the show's numeric id is turned into a
                                // string before comparing. For example, keys {"101","205"} keep
                                // show 101 and remove an installed show 300.
                                if (validDestId.getKey().equals(String.valueOf(show.getDestId()))) {
                                    foundIt = true;
                                    break;
                                }
                            }
                        }
                        if (!foundIt)
                        {
                            // Removes the show, then its downloaded episodes and its favorites,
                            // all keyed by the same destination id.
                            show.uninstallShow(LibsynApp.getContext());
                            DownloadsManager.get().deleteAllDownloads(show.getDestId());
                            FavoritesManager.get().removeAllFavorited(show.getDestId());
                        }
                    }
                    cursor.close();

                    // A paid login that now grants no shows at all is logged out. The "free" token
                    // is exempt and keeps its session even with an empty list.
                    if (!"free".equals(token)) {
                        if (destIds == null || destIds.size() == 0) {
                            forceLogoff = true;
                        }
                    }
                }

                if (forceLogoff)
                {
                    // Logging out is followed by a show-updated broadcast so listeners refresh
                    // their show lists. The method still returns true because the catalog itself
                    // loaded.
                    LoginFragment.logout();
                    LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
                    broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", null);
                }
                return true;
            }
        } catch (Exception ioe) {
            Log.e (TAG, "Failed to fetch show", ioe);
        }
        return false;
    }


    /**
     * Fetches the catalog's category list. Like the other synchronous fetches, it succeeds only
     * when the reply is a non-empty object or array.
     */
    public boolean fetchCategories(String catalogId) {
        jsonResponse = null;
        parsedResponse = null;

        Uri.Builder builder = Uri.parse(LibsynApp.getContext().getResources().getString(R.string.libsyn_mobile_base_url) + "catalog/categories/").buildUpon()
                .appendQueryParameter("version", Utils.getPackageVersion())
                .appendQueryParameter("catalog_id", catalogId);

        String url = builder.build().toString();


        try {
            boolean status = doRequest(url, null, null);
            if (status)
            {
                return true;
            }
        } catch (Exception ioe) {
            Log.e (TAG, "Failed to fetch categories", ioe);
        }
        return false;
    }


    /**
     * Shared request path. It sends a GET when postParameters is null and a POST otherwise, then
     * parses the body with Gson into Maps for objects, ArrayLists for arrays and Doubles for
     * numbers. Its result is true only for a non-empty object or array. A JSON string, number, {},
     * [] or a null body all give false.
     */
    private boolean doRequest(String url, List postParameters, String rootDictionary) throws IOException {
        boolean result = false;

        if (postParameters == null) {
            jsonResponse = getUrl(url);
        } else {
            jsonResponse = postUrl(url, postParameters);
        }

        if (jsonResponse != null) {
            Log.i(TAG, "Received json: " + jsonResponse);
            
            Gson gson = new Gson();
            parsedResponse = gson.fromJson(jsonResponse, Object.class);

            // When a root key is given and the reply is an object, parsedResponse becomes the
            // value under that key, or null if the key is absent. A non-object reply is kept as it
            // is.
            if (rootDictionary != null) {
                if (parsedResponse instanceof Map)
                    parsedResponse = ((Map)parsedResponse).get(rootDictionary);
            }

            if (parsedResponse instanceof ArrayList) {
                if (((ArrayList)parsedResponse).size() > 0)
                    result = true;
            } else if (parsedResponse instanceof Map) {
                if (((Map)parsedResponse).size() > 0)
                    result = true;
            }
        }

        return result;
    }


    /**
     * Searches shows in a catalog, optionally filtered by search text and category, and returns a
     * page of start/limit results through the callback once the background request finishes.
     */
    public void fetchShowsForCategory(BackendCallback callback, long categoryId, String catalogId, String searchTerm, int start, int limit)
    {
        jsonResponse = null;
        parsedResponse = null;

        String controller;
        // Catalog "1" uses the directory search controller, and every other catalog uses the
        // catalog search controller.
        if (catalogId.equals("1"))
            controller = "search-directory-shows/";
        else
            controller = "search-catalog-shows/";

        Uri.Builder builder = Uri.parse(LibsynApp.getContext().getResources().getString(R.string.libsyn_mobile_base_url) + "app/" + controller).buildUpon()
                .appendQueryParameter("version", Utils.getPackageVersion())
                .appendQueryParameter("catalog_id", catalogId)
                .appendQueryParameter("start", String.valueOf(start))
                .appendQueryParameter("limit", String.valueOf(limit));

        Application application = ApplicationManager.get().getApplication();
        // Requests server-side ordering by position only when the application's show sort setting
        // is "position"; otherwise no sort parameter is sent.
        if (application != null && application.getShowSort().equals("position"))
            builder.appendQueryParameter("sort", "position");

        // The external=0 filter is sent only for directory searches.
        if (catalogId.equals("1"))
            builder.appendQueryParameter("external", "0");

        if (searchTerm != null && searchTerm.length() > 0)
        {
            builder = builder.appendQueryParameter("search", searchTerm);
        }

        if (categoryId > 0) {
            builder = builder.appendQueryParameter("category_id", String.valueOf(categoryId));
        }

        String url = builder.build().toString();

        new AsyncSendWithResult(this, callback).execute(url);
    }


    /**
     * Runs doRequest for one URL on a worker thread, then calls the callback on the UI thread. The
     * parsed result is left in the backend's own fields, so callbackComplete reads it through the
     * backend's getters.
     */
    public static class AsyncSendWithResult extends AsyncTask<String, Void, Void> {
        private boolean mSuccess;
        private final MobileBackend mMobileBackend;
        private BackendCallback mCallback;

        public AsyncSendWithResult(MobileBackend mobileBackend, BackendCallback callback) {
            mMobileBackend = mobileBackend;
            mCallback = callback;
        }

        // automatically done on worker thread (separate from UI thread)
        protected Void doInBackground(final String... args) {
            mSuccess = false;

            try {
                // Writes jsonResponse and parsedResponse of the shared backend from the worker
                // thread; reading them before onPostExecute runs could see a half-finished
                // request.
                if (mMobileBackend.doRequest(args[0], null, null))
                {
                    mSuccess = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Success means the reply was a non-empty object or array. An exception or an empty reply
         * both go to callbackError.
         */
        protected void onPostExecute(Void start) {
            super.onPostExecute(start);
            if (mSuccess)
                mCallback.callbackComplete(mMobileBackend);
            else
                mCallback.callbackError();
        }
    }

    /**
     * Fire-and-forget GET used by the send methods. The reply is logged and never parsed, so it
     * does not change parsedResponse.
     */
    private static class AsyncSend extends AsyncTask<String, Void, Void> {
        private final MobileBackend mMobileBackend;

        public AsyncSend(MobileBackend mobileBackend) {
            mMobileBackend = mobileBackend;
        }

        // automatically done on worker thread (separate from UI thread)
        protected Void doInBackground(final String... args) {

            try {
                String response = mMobileBackend.getUrl(args[0]);
                Log.i(TAG, "Response: " + response);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Hashes the UTF-8 bytes of the password with MD5, Base64-encodes the 16-byte digest and
     * prefixes "{md5}". Any exception, including a null password, yields an empty string.
     */
    public static String encryptPassword(String password) {
        String result = "";
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] digest = md.digest(password.getBytes("UTF-8"));

            // Flag 0 is Base64.DEFAULT, which appends a line break after the encoded text.
            String base64 = "{md5}" + Base64.encodeToString(digest, 0);

            // trim removes the trailing line break so the value can be sent as a single-line form
            // field.
            result = base64.trim();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Result hook for fetchShowsForCategory. On success it receives the backend that holds the
     * parsed reply.
     */
    public interface BackendCallback {
        void callbackComplete(MobileBackend mobileBackend);
        void callbackError();
    }

    /**
     * Returns the element at index only when the parsed root is an array and index is below its
     * size; otherwise it returns null.
     */
    public Object getObjectForArrayIndex(int index) {
        if (parsedResponse instanceof ArrayList && index < ((ArrayList) parsedResponse).size())
            return ((ArrayList) parsedResponse).get(index);
        return null;
    }

    public Object getObjectForKey(String key)
    {
        return getObjectForKey(parsedResponse, key);
    }

    /**
     * Number-as-flag read on the root object, for replies that send 0/1 instead of true/false.
     */
    public boolean getNumberBooleanForKey(String key)
    {
        return getNumberBooleanForKey(parsedResponse, key);
    }

    public int getIntForKey(String key)
    {
        return getIntForKey(parsedResponse, key);
    }

    public String getStringForKey(String key)
    {
        return getStringForKey(parsedResponse, key);
    }

    /**
     * The index getters first pick an array element, then read a key from it. An index past the
     * end gives a null element, so each getter returns its default.
     */
    public boolean getNumberBooleanForKeyAtIndex(String key, int index)
    {
        Object object = getObjectForArrayIndex(index);
        boolean value = getNumberBooleanForKey((Map<String,Object>)object, key);
        return value;
    }

    public boolean getBooleanForKeyAtIndex(String key, int index)
    {
        Object object = getObjectForArrayIndex(index);
        return getBooleanForKey(object, key);
    }

    public int getIntForKeyAtIndex(String key, int index)
    {
        Object object = getObjectForArrayIndex(index);
        return getIntForKey(object, key);
    }

    public String getStringForKeyAtIndex(String key, int index)
    {
        Object object = getObjectForArrayIndex(index);
        return getStringForKey(object, key);
    }

    public Object getObjectForKeyAtIndex(String key, int index)
    {
        Object object = getObjectForArrayIndex(index);
        return getObjectForKey(object, key);
    }

    /**
     * Returns null both when the key is missing and when the target is not an object, so the two
     * cases look the same to callers.
     */
    private Object getObjectForKey(Object map, String key)
    {
        if (map instanceof Map)
            return ((Map) map).get(key);

        return null;
    }

    /**
     * Only a Double counts, because Gson parses every JSON number as Double. The value is
     * truncated before the test, so 1.0 gives true but 0.5 gives false. A JSON true also gives
     * false here.
     */
    private boolean getNumberBooleanForKey(Object map, String key)
    {
        if (map instanceof Map) {
            Object object = ((Map) map).get(key);
            if (object instanceof Double) {
                if (((Double) object).intValue() != 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Only real JSON booleans count. A numeric 1 gives false, which is why getNumberBooleanForKey
     * exists alongside it.
     */
    private boolean getBooleanForKey(Object map, String key)
    {
        if (map instanceof Map) {
            Object object = ((Map) map).get(key);
            if (object instanceof Boolean) {
                return (boolean)object;
            }
        }
        return false;
    }

    /**
     * Returns an empty string rather than null when the key is missing or not a string, so callers
     * can use the result without a null check.
     */
    private String getStringForKey(Object map, String key)
    {
        if (map instanceof Map) {
            Object object = ((Map) map).get(key);
            if (object instanceof String) {
                return (String)object;
            }
        }
        return "";
    }

    /**
     * Integers cover maps filled through setParsedResponse. Parsed numbers arrive as Double and
     * are truncated, so 3.9 gives 3. Anything else gives -1.
     */
    private int getIntForKey(Object map, String key)
    {
        if (map instanceof Map) {
            Object object = ((Map) map).get(key);
            if (object instanceof Integer)
                return (int)object;
            else if (object instanceof Double)
                return ((Double) object).intValue();
        }
        return -1;
    }


    /**
     * Asks the server for the premium or subscription state of one destination, sending the stored
     * last-login time and, when present, that destination's auth token.
     */
    public boolean fetchPremiumState(String destId, String checkType) {
        jsonResponse = null;
        parsedResponse = null;


        long lastLogin = Utils.readLongPreference("LibsynLastLogin");

        Uri.Builder builder = Uri.parse(LibsynApp.getContext().getResources().getString(R.string.libsyn_mobile_base_url) + "app/check-state/").buildUpon()
                .appendQueryParameter("LibsynLastLogin", String.valueOf(lastLogin))
                .appendQueryParameter("version", Utils.getPackageVersion())
                .appendQueryParameter("destination_id", destId)
                .appendQueryParameter("check_type", checkType);

        // As in fetchAlerts, a non-numeric destId throws here before the request is attempted.
        String token = LoginFragment.getLoginToken(Long.parseLong(destId));
        if (!Utils.empty(token))
            builder.appendQueryParameter("auth_token", token);

        String url = builder.build().toString();

        try {
            boolean status = doRequest(url, null, null);
            if (status)
            {
                return true;
            }
        } catch (Exception ioe) {
            Log.e (TAG, "Failed to fetch items", ioe);
        }
        return false;
    }

    /**
     * Stores a caller-chosen object alongside this backend, for example so a callback can tell
     * which request it is handling.
     */
    public void setUserObject(Object userObject) {
        this.mUserObject = userObject;
    }

    public Object getUserObject() {
        return this.mUserObject;
    }
}
