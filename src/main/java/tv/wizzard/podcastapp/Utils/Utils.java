package tv.wizzard.podcastapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tv.wizzard.podcastapp.LibsynApp;

/**
 * Static helpers: preferences (value first, then key), package and device state, dates and the
 * download file layout.
 */
public class Utils {

    /**
     * Download file kinds; each gets its own name so the three files of an item can share the
     * item's directory.
     */
    public enum URL_TYPE {MASTER, BONUS, WALLPAPER}

    // RFC 822 allows the day name and the seconds to be left out.
    private static final String[] RFC822_FORMATS = {
            "EEE, d MMM yyyy HH:mm:ss z",
            "EEE, d MMM yyyy HH:mm z",
            "d MMM yyyy HH:mm:ss z",
            "d MMM yyyy HH:mm z",
    };

    //
    // Empty tests
    //
    public static boolean empty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Null is empty, and so is a string, collection or map with nothing in it.
     */
    public static boolean empty(Object value) {
        if (value == null) return true;
        if (value instanceof String) return ((String) value).length() == 0;
        if (value instanceof Collection) return ((Collection) value).isEmpty();
        if (value instanceof Map) return ((Map) value).isEmpty();
        return false;
    }

    /**
     * An id of 0 is unset.
     */
    public static boolean empty(long value) {
        return value == 0;
    }

    //
    // Preferences, in the app's default shared preferences
    //
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(LibsynApp.getContext());
    }

    public static void saveBooleanPreference(boolean value, String key) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean readBooleanPreference(String key) {
        return readBooleanPreference(key, false);
    }

    public static boolean readBooleanPreference(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void saveIntPreference(int value, String key) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static int readIntPreference(String key) {
        return readIntPreference(key, 0);
    }

    public static int readIntPreference(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void saveLongPreference(long value, String key) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static long readLongPreference(String key) {
        return readLongPreference(key, 0);
    }

    public static long readLongPreference(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void saveStringPreference(String value, String key) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Gives "" rather than null for a missing key.
     */
    public static String readStringPreference(String key) {
        return getPreferences().getString(key, "");
    }

    public static void saveStringSetPreference(Set<String> value, String key) {
        getPreferences().edit().putStringSet(key, value).apply();
    }

    /**
     * Gives an empty set rather than null for a missing key; the set is a copy.
     */
    public static Set<String> readStringSetPreference(String key) {
        return new HashSet<String>(getPreferences().getStringSet(key, new HashSet<String>()));
    }

    //
    // Package
    //
    private static PackageInfo getPackageInfo() {
        Context context = LibsynApp.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageVersion() {
        PackageInfo info = getPackageInfo();
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    public static String getPackageName() {
        return LibsynApp.getContext().getPackageName();
    }

    /**
     * The store that installed the app, "" when it was not installed from one.
     */
    public static String getPackageInstaller() {
        Context context = LibsynApp.getContext();
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /**
     * Time of the last install or update in ms, 0 when unknown.
     */
    public static long apkUpdateTime() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.lastUpdateTime;
    }

    //
    // Device state
    //
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The type of the active connection, such as "WIFI" or "MOBILE"; "" when offline.
     */
    public static String networkConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        return info.getTypeName() == null ? "" : info.getTypeName();
    }

    /**
     * Latitude and longitude of the newest last known location; zeros when none is known or
     * location is not permitted.
     */
    public static double[] getGPS() {
        double[] latlon = new double[2];
        LocationManager lm = (LocationManager) LibsynApp.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location newest = null;
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null) {
                latlon[0] = newest.getLatitude();
                latlon[1] = newest.getLongitude();
            }
        } catch (SecurityException e) {
            // No location permission: unknown.
        }
        return latlon;
    }

    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) LibsynApp.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getStatusBarHeight() {
        int resourceId = LibsynApp.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? LibsynApp.getContext().getResources().getDimensionPixelSize(resourceId) : 0;
    }

    //
    // Dates
    //

    /**
     * Parses an RFC 822 date such as "Tue, 02 Jan 2024 10:00:00 +0100" or "... GMT"; null when
     * the text is not one.
     */
    public static Date parseRfc822DateString(String dateString) {
        if (dateString == null) return null;
        for (String format : RFC822_FORMATS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                sdf.setLenient(false);
                return sdf.parse(dateString.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    //
    // Download files
    //

    /**
     * The app's external files directory, or appId and itemId under it when given; create makes
     * the directories. Null when no external storage is present.
     */
    public static File getExternalDir(String appId, String itemId, boolean create) {
        File dir = LibsynApp.getContext().getExternalFilesDir(null);
        if (dir == null) return null;
        if (appId != null) dir = new File(dir, appId);
        if (itemId != null) dir = new File(dir, itemId);
        if (create && !dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * The name a download is stored under: the last path segment of the url, query left out,
     * prefixed for bonus and wallpaper files. "http://host/show/ep1.mp3?x=1" gives "ep1.mp3",
     * "bonus_ep1.mp3" and "wallpaper_ep1.mp3".
     */
    public static String getFileNameFromUrl(String url, URL_TYPE type) {
        String name = null;
        if (!empty(url)) name = Uri.parse(url).getLastPathSegment();
        if (name == null) name = "";
        switch (type) {
            case BONUS:
                return "bonus_" + name;
            case WALLPAPER:
                return "wallpaper_" + name;
            default:
                return name;
        }
    }

    /**
     * The name older versions stored a download under: everything after the url's last "/".
     */
    public static String getLegacyFileNameFromUrl(String url) {
        if (url == null) return "";
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The directory part of a path or url: "7/42/ep1.mp3" gives "7/42".
     */
    public static String getPathNameFromUrl(String url) {
        if (url == null) return "";
        int slash = url.lastIndexOf('/');
        return slash < 0 ? "" : url.substring(0, slash);
    }
}
