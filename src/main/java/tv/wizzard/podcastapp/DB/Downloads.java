/*
 * Plain record of one download entry: its row id, downloads id, linked item id, source URL,
 * destination path and type.
 */
package tv.wizzard.podcastapp.DB;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

public class Downloads extends BaseDBElem {

    /**
     * Holds -1 until setId assigns a row id.
     */
    private long mId = -1;
    private long mDownloadsId;
    private long mItemId;
    private String mSourceUrl;
    private String mDestPath;
    private int mType;

    public Downloads(long downloadsId) {
        mDownloadsId = downloadsId;
    }
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getDownloadsId() {return mDownloadsId; }

    /**
     * Always returns -1, and setDisplayOrder below does nothing, so these records carry no such id
     * or list ordering.
     */
    public long getLibsynId() {
        return -1;
    }

    @Override
    public void setDisplayOrder(int order, LibsynListDescriptor listDescriptor) {}

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        this.mItemId = itemId;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public void setSourceUrl(String mSourceUrl) {
        this.mSourceUrl = mSourceUrl;
    }

    public String getDestPath() {
        return mDestPath;
    }

    public void setDestPath(String mDestPaht) {
        this.mDestPath = mDestPaht;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }
}
