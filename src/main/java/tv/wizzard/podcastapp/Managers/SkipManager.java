/*
 * Turns the saved skip-ahead and skip-back preferences into an icon resource and a step length for
 * the player. The stored codes 0, 1 and 2 map to 5, 10 and 30, and any other stored value falls
 * back to the 30 icon and interval. skipSettingChanged broadcasts SKIP_CHANGED so listeners can
 * read the new values again.
 */
package tv.wizzard.podcastapp.Managers;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public class SkipManager {

    /**
     * Stored preference codes; their position in the order selects 5, 10 or 30.
     */
    public static final int SKIP_5 = 0;
    public static final int SKIP_10 = 1;
    public static final int SKIP_30 = 2;
    /**
     * Preference keys read by the getters below; they are public and non-final, so other code can
     * read or reassign them.
     */
    public static String skipAheadIncrementSetting = "libsynAheadIncrement";
    public static String skipBackIncrementSetting = "libsynBackIncrement";

    private static SkipManager sSkipManager = null;

    public static SkipManager get() {
        if (sSkipManager == null)
            sSkipManager = new SkipManager();
        return sSkipManager;
    }


    private SkipManager() {
    }

    public void skipSettingChanged()
    {
        LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
        broadcast.sendBroadcast("tv.wizzard.podcastapp.SKIP_CHANGED");
    }

    /**
     * Defaults to the 30 icon, so an unrecognised stored code such as 7 still returns a valid
     * drawable.
     */
    public int getBackImageResource()
    {
        int backResource = R.drawable.ic_icons_last30;
        int value = Utils.readIntPreference(skipBackIncrementSetting);
        switch(value)
        {
            case SKIP_5:
                backResource = R.drawable.ic_icons_last5;
                break;
            case SKIP_10:
                backResource = R.drawable.ic_icons_last10;
                break;
            case SKIP_30:
                backResource = R.drawable.ic_icons_last30;
                break;
        }
        return backResource;
    }

    public int getAheadImageResource()
    {
        int aheadResource = R.drawable.ic_icons_next30;
        int value = Utils.readIntPreference(skipAheadIncrementSetting);
        switch(value)
        {
            case SKIP_5:
                aheadResource = R.drawable.ic_icons_next5;
                break;
            case SKIP_10:
                aheadResource = R.drawable.ic_icons_next10;
                break;
            case SKIP_30:
                aheadResource = R.drawable.ic_icons_next30;
                break;
        }
        return aheadResource;
    }

    /**
     * Example: a stored code of 1 (SKIP_10) returns 10; a code outside 0 to 2 keeps the default of
     * 30.
     */
    public int getAheadInterval()
    {
        int returnValue = 30;
        int value = Utils.readIntPreference(skipAheadIncrementSetting);
        switch(value)
        {
            case SKIP_5:
                returnValue= 5;
                break;
            case SKIP_10:
                returnValue= 10;
                break;
            case SKIP_30:
                returnValue= 30;
                break;
        }
        return returnValue;
    }

    /**
     * Uses the same mapping as getAheadInterval, but reads the back key, so the two directions can
     * differ.
     */
    public int getBackInterval()
    {
        int returnValue = 30;
        int value = Utils.readIntPreference(skipBackIncrementSetting);
        switch(value)
        {
            case SKIP_5:
                returnValue= 5;
                break;
            case SKIP_10:
                returnValue= 10;
                break;
            case SKIP_30:
                returnValue= 30;
                break;
        }
        return returnValue;
    }
}
