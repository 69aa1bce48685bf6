/*
 * Plain mutable record of five values: a row id, an item id, a playlist id, an integer display
 * order and a played flag. Its getters and setters store and return them unchanged, with no
 * checks.
 */
package tv.wizzard.podcastapp.DB;

public class PlaylistOrder
{
    private long mId;
    private long mItemId;
    private long mPlaylistId;
    private int mDisplayOrder;
    private boolean mPlayed;

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public long getItemId()
    {
        return mItemId;
    }

    public void setItemId(long itemId)
    {
        mItemId = itemId;
    }

    public long getPlaylistId()
    {
        return mPlaylistId;
    }

    public void setPlaylistId(long playlistId)
    {
        mPlaylistId = playlistId;
    }

    public int getDisplayOrder()
    {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder)
    {
        mDisplayOrder = displayOrder;
    }

    public boolean isPlayed()
    {
        return mPlayed;
    }

    public void setPlayed(boolean played)
    {
        mPlayed = played;
    }
}
