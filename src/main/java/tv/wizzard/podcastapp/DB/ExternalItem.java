/*
 * Holds one external_item row. The item id is fixed at construction and is the table's primary
 * key; guid, description and title can change and are filled in by ExternalItemCursor.
 */
package tv.wizzard.podcastapp.DB;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

public class ExternalItem extends BaseDBElem {
    private long mItemId;
    private String mGuid;
    private String mItemDescription;
    private String mTitle;

    public ExternalItem(long itemId) {
        mItemId = itemId;
    }

    /**
     * Reports the item id as the Libsyn id, so for this type the two values are always equal.
     */
    @Override
    public long getLibsynId() {
        return getItemId();
    }

    /**
     * Ignores both arguments because no display order is stored.
     */
    @Override
    public void setDisplayOrder(int order, LibsynListDescriptor listDescriptor) {

    }

    public long getItemId() { return mItemId; }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public String getItemDescription() {
        return mItemDescription;
    }

    public void setItemDescription(String itemDescription) {
        mItemDescription = itemDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
