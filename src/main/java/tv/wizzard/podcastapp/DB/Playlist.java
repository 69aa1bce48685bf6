/*
 * Holds a playlist's filter settings, its display summary, and its position among playlists, and
 * converts the filters into a ListDescriptor. determineListDescriptor returns a downloads or
 * favorites list for a single destination when destId is set. Otherwise it returns a custom
 * playlist list whose type is offset by the playlist id and which carries every filter setting.
 * setDisplayOrder stores the new position and saves the playlist at once through PlaylistManager.
 */
package tv.wizzard.podcastapp.DB;

import java.util.Date;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;

public class Playlist extends BaseDBElem
{
    private long    mId;
    private String  mName;
    private boolean mIncludeDownloadedOnly;
    private boolean mIncludeStarredOnly;
    private long    mDestId;
    private Date    mTimeStamp;
    private boolean mIncludePlayed;
    private boolean mIncludeAudio;
    private boolean mIncludeVideo;
    private Date    mIncludeNewerThan;
    private String  mFilterTerm;
    private boolean mIncludePremium;
    /**
     * Position among playlists, written by setDisplayOrder.
     */
    private long    mListOrder;
    private String mNextEpisodeTitle;
    private String mNextShowTitle;
    private String mNextShowUrl;
    private long mPlaylistDuration;
    private long mPlaylistCount;

    public long getId() { return mId; }

    public void setId(long id) { mId = id; }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public boolean getIncludeDownloadedOnly()
    {
        return mIncludeDownloadedOnly;
    }

    public void setIncludeDownloadedOnly(boolean includeDownloadedOnly)
    {
        this.mIncludeDownloadedOnly = includeDownloadedOnly;
    }

    public boolean getIncludeStarredOnly() { return mIncludeStarredOnly; }

    public void setIncludeStarredOnly(boolean includeStarredOnly) { this.mIncludeStarredOnly = includeStarredOnly; }

    public long getDestId()
    {
        return mDestId;
    }

    public void setDestId(long destId)
    {
        this.mDestId = destId;
    }

    public ListDescriptor determineListDescriptor()
    {
        ListDescriptor returnDescriptor = null;

        // With a destId set, downloaded-only takes priority over starred-only, and when neither
        // flag is set the method returns null.
        if (getDestId() != 0) // first piece we need is destid, if there is one, it is a separate desc
        {
            if (mIncludeDownloadedOnly)
            {
                returnDescriptor = new ListDescriptor(LibsynListDescriptor.TYPE_DOWNLOADS, getDestId());
            }
            else if (mIncludeStarredOnly)
            {
                returnDescriptor = new ListDescriptor(LibsynListDescriptor.TYPE_FAVORITES, getDestId());
            }
        }
        else			// master feed, with custom playlist
        {
            // The type is the offset plus the playlist id narrowed to int, so playlist 5 gets
            // TYPE_PLAYLIST_DETAIL_OFFSET + 5 with destination 0.
            returnDescriptor = new ListDescriptor(LibsynListDescriptor.TYPE_PLAYLIST_DETAIL_OFFSET + (int) mId, 0);

            // set playlist settings
            returnDescriptor.setIsStar(mIncludeStarredOnly);
            returnDescriptor.setIsDownload(mIncludeDownloadedOnly);
            returnDescriptor.setSearchText(mFilterTerm);

            // The newer-than filter is passed as epoch milliseconds and only when a date is set;
            // with no date, the descriptor keeps its own default.
            if (mIncludeNewerThan != null)
            {
                returnDescriptor.setIncludeNewerThan(mIncludeNewerThan.getTime());
            }

            returnDescriptor.setIsPlayed(mIncludePlayed);
            returnDescriptor.setIncludeVideo(mIncludeVideo);
            returnDescriptor.setIncludeAudio(mIncludeAudio);
            returnDescriptor.setIncludePremium(mIncludePremium);
        }

        return returnDescriptor;
    }

    @Override
    public long getLibsynId()
    {
        return mId;
    }

    @Override
    public void setDisplayOrder(int order, LibsynListDescriptor listDesc)
    {
        // The list descriptor is ignored here; only the list order changes, and the playlist is
        // saved right away.
        setListOrder(order);
        PlaylistManager.get().updatePlaylist(this);
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public boolean isIncludePlayed() {
        return mIncludePlayed;
    }

    public void setIncludePlayed(boolean includePlayed) {
        this.mIncludePlayed = includePlayed;
    }

    public boolean isIncludeAudio() {
        return mIncludeAudio;
    }

    public void setIncludeAudio(boolean includeAudio) {
        this.mIncludeAudio = includeAudio;
    }

    public boolean isIncludeVideo() {
        return mIncludeVideo;
    }

    public void setIncludeVideo(boolean includeVideo) {
        this.mIncludeVideo = includeVideo;
    }

    public Date getIncludeNewerThan()
    {
        return mIncludeNewerThan;
    }

    public void setIncludeNewerThan(Date includeNewerThan)
    {
        this.mIncludeNewerThan = includeNewerThan;
    }

    public String getFilterTerm()
    {
        return mFilterTerm;
    }

    public void setFilterTerm(String mFilterTerm)
    {
        this.mFilterTerm = mFilterTerm;
    }

    public boolean isIncludePremium()
    {
        return mIncludePremium;
    }

    public void setIncludePremium(boolean includePremium)
    {
        this.mIncludePremium = includePremium;
    }

    public long getListOrder() {
        return mListOrder;
    }

    public void setListOrder(long listOrder) {
        this.mListOrder = listOrder;
    }

    public long getPlaylistDuration() {
        return mPlaylistDuration;
    }

    public void setPlaylistDuration(long playlistduration) {
        this.mPlaylistDuration = playlistduration;
    }

    public long getPlaylistCount() {
       return mPlaylistCount;
    }

    public void setPlaylistCount(long playlistCount) {
        this.mPlaylistCount = playlistCount;
    }

    public String getNextShowTitle() {
        return mNextShowTitle;
    }

    public void setNextShowTitle(String nextShowTitle) {
        this.mNextShowTitle = nextShowTitle;
    }

    public String getNextShowUrl() {
        return mNextShowUrl;
    }

    public void setNextShowUrl(String nextShowUrl) {
        this.mNextShowUrl = nextShowUrl;
    }

    public String getNextEpisodeTitle() {
        return mNextEpisodeTitle;
    }

    public void setNextEpisodeTitle(String nextEpisodeTitle) {
        this.mNextEpisodeTitle = nextEpisodeTitle;
    }
}
