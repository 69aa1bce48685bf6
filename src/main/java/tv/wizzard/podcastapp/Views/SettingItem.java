/*
 * Base for one row of a settings list. It keeps the row title, a TYPE_ code and the setting name
 * that subclasses use as their preference key. Each subclass inflates and configures its own view,
 * which SettingItemAdapter asks for.
 */
package tv.wizzard.podcastapp.Views;

import android.view.LayoutInflater;
import android.view.View;

public abstract class SettingItem {
    /**
     * Type codes passed up by each subclass constructor; of these, only TYPE_SECTION is tested
     * here, by isSection.
     */
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SWITCH = 2;
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_SUBTITLE_TEXT = 4;
    public static final int TYPE_SWITCH_CALLBACK = 5;
    public static final int TYPE_PICKER = 6;
    public static final int TYPE_DATE = 7;

    /**
     * The setting name is fixed at construction, while the title can be changed later through
     * setTitle.
     */
    private final String mSettingName;
    private int mType = 0;
    private String mTitle;

    public SettingItem(String title, int type, String name) {
        mTitle = title;
        mType = type;
        mSettingName = name;
    }

    public boolean isSection() {
        return mType == TYPE_SECTION;
    }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }

    public int getType() {
        return mType;
    }

    public String getSettingName() { return mSettingName; }

    abstract protected View inflateAndConfigureView(LayoutInflater inflater);
};
