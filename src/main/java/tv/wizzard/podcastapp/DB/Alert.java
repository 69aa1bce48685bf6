/*
 * Alert is a plain data holder for one user alert, as stored in a row of the alerts table by
 * AlertDatabase. The alert id is fixed at construction and is the key that AlertDatabase matches
 * rows on. AlertDatabase.AlertsCursor fills every other field from a row, and
 * AlertDatabase.updateAlert reads them back to build the row it writes. Timestamps are kept here
 * as Date objects but stored as whole seconds.
 */
package tv.wizzard.podcastapp.DB;

import java.util.Date;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

/**
 * Class holds an alert - used to track user alerts
 */
public class Alert extends BaseDBElem {

    /**
     * Row id of the table row; it stays -1 unless setId is called, which AlertsCursor.getAlerts
     * does when it reads a row.
     */
    private long mId = -1;
    private long mAlertId;
    private long mDestId;
    private long mItemId;
    private String mReleased;
    private Date mTimeStamp;
    private Date mUpdateTimestamp;
    private String mTitle;
    private String mUrl;

    /**
     * The alert id has no setter, so the key used for lookups and deletes cannot change after
     * construction.
     */
    public Alert(long alertId) {
        mAlertId = alertId;
    }

    /**
     * Returns the same value as getAlertId; no separate id is kept for this.
     */
    public long getLibsynId() {
        return getAlertId();
    }

    /* standard getters and setters */
    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public long getAlertId() {
        return mAlertId;
    }

    public long getDestId() {
        return mDestId;
    }

    public void setDestId(long destId) {
        mDestId = destId;
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    public String getReleased() {
        return mReleased;
    }

    public void setReleased(String released) {
        mReleased = released;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        mTimeStamp = timeStamp;
    }

    public Date getUpdateTimestamp() {
        return mUpdateTimestamp;
    }

    public void setUpdateTimestamp(Date updateTimestamp) {
        mUpdateTimestamp = updateTimestamp;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void setDisplayOrder(int localDisplayOrder, LibsynListDescriptor listDescriptor) {
    }
}
