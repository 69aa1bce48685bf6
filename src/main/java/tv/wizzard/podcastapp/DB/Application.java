/*
 * Application holds app-wide settings that are not contact details: a background image URL, a show
 * sort order and a categories flag. The id and contact fields come from BaseContactElem.
 * ApplicationDatabase stores and reads all of these as the single application row.
 */
package tv.wizzard.podcastapp.DB;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

/**
 * Class holds app metadata
 */
public class Application extends BaseContactElem {


    private boolean mEnableCategories;

    private String bgUrl; // URL for the background image
    private String mShowSort; // sort order for shows


    public Application() {
        // -1 marks an application that has not been saved yet;
        // ApplicationDatabase.updateApplication replaces it with the real row id.
        mId = -1;
    }

    public Application(long id) {
        mId = id;
    }

    /**
     * Always 0; this object has no per-item id of its own.
     */
    public long getLibsynId() {
        return 0;
    }

    public void setDisplayOrder(int localDisplayOrder, LibsynListDescriptor listDescriptor) {
    }

    /** standard getters and setters */


    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public boolean getEnableCategories() {
        return mEnableCategories;
    }

    public void setEnableCategories(boolean enableCategories) {
        mEnableCategories = enableCategories;
    }

    public String getShowSort() {
        return mShowSort;
    }

    public void setShowSort(String showSort) {
        this.mShowSort = showSort;
    }

}
