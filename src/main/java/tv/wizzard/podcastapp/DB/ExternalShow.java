/*
 * Holds one external_show row: the dest id, fixed at construction and used as the table's primary
 * key, plus a feed URL that can change.
 */
package tv.wizzard.podcastapp.DB;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

public class ExternalShow extends BaseDBElem {
    private long mDestId;
    private String mFeedUrl;

    public ExternalShow(long destId) {
        mDestId = destId;
    }

    /**
     * Returns the dest id as the Libsyn id.
     */
    @Override
    public long getLibsynId() {
        return getDestId();
    }

    @Override
    public void setDisplayOrder(int order, LibsynListDescriptor listDescriptor) {

    }

    public long getDestId() { return mDestId; }

    public String getFeedUrl() {
        return mFeedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        mFeedUrl = feedUrl;
    }
}
