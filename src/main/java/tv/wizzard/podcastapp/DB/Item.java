/*
 * Holds one episode's metadata from the local database and the server, and turns its stored links
 * into URIs the app can open. The media, bonus, PDF and wallpaper getters pass their raw URLs
 * through authBuildUrl. That method removes any auth token already in the URL and, when the user
 * is logged in, adds the current token for the episode's destination. Playback and download URIs
 * use the local file when mDownloaded is set; otherwise they pick the high or low quality URL.
 * checkAlreadyDownloaded sets mDownloaded by looking in a per-item folder, after moving any file
 * it finds at the legacy location into that folder. setDisplayOrder saves ordering through
 * PlaylistOrderManager and ItemManager.
 */
package tv.wizzard.podcastapp.DB;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Date;

import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistOrderManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.LoginFragment;

public class Item extends BaseDBElem
{
    private static final String TAG = "Item";

    /**
     * Stays -1 until setId stores the local row id, so -1 means this object has no local row id
     * yet.
     */
    private long mId = -1;
    private long mItemId;
    private long mDestId;

    private String mTitle;
    private String mBody;
    private String mBodyDirty;
    private String mUrl;
    private String mLowUrl;
    private String mFileClass;
    private String mPermalink;
    private String mBgImage;
    private String mThumb;
    private String mBonus;
    private String mBonusFileClass;
    private String mBonusTitle;
    private String mBonusWallpaperTitle;
    private String mBonusPdfTitle;
    private String mPdf;
    private String mWallpaper;
    private int mDuration;
    private int mFileSize;
    private int mLowDuration;
    private int mLowFileSize;
    private String mLowFileClass;
    private boolean mStar;
    /**
     * Relative path in the form dirName/itemId/fileName, resolved against the external directory;
     * an empty value means the playback methods treat the episode as not downloaded.
     */
    private String mDownloaded;
    private String mReleased;
    private Date mTimeStamp;
    private int mLastPlayed;
    private Date mUpdateTimestamp;
    private boolean mIsPlayed;
    private Date mSortDate;
    private Date mStarSortDate;
    private boolean mIsLockable;

    private boolean mAutoDownload;
    private boolean mIsPlaying;
    private long mItemCategoryId;
    private String mCommentUrl;
    private boolean mIsNew;

    /**
     * Only the server id is set here; the local id keeps its -1 default until setId is called.
     */
    public Item(long itemId)
    {
        mItemId = itemId;
    }

    @Override
    public long getLibsynId()
    {
        return getItemId();
    }

    @Override
    public void setDisplayOrder(int order, LibsynListDescriptor desc) {
        ListDescriptor listDesc = (ListDescriptor) desc;
        long playlistId = listDesc.getPlaylistId();
        if (playlistId > 0) {
            PlaylistOrderManager.get().setOrderForEpisode(playlistId, getItemId(), order);
        }
        ItemManager.get().updateItem(this);
    }

    /*
     * this item's id in local DB
     */
    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    /*
     * server id
     */
    public long getItemId()
    {
        return mItemId;
    }

    public long getDestId()
    {
        return mDestId;
    }

    public void setDestId(long destId)
    {
        mDestId = destId;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getBody()
    {
        return mBody;
    }

    public void setBody(String body)
    {
        mBody = body;
    }

    public String getBodyDirty()
    {
        return mBodyDirty;
    }

    public void setBodyDirty(String bodyDirty)
    {
        mBodyDirty = bodyDirty;
    }

    public String getUrl()
    {
        return mUrl;
    }

    /**
     * builds url and does auth encoding when needed
     */
    public String getAuthUrl()
    {
        return authBuildUrl(mUrl);
    }

    public void setUrl(String url)
    {
        mUrl = url;
    }

    public String getFileClass()
    {
        return mFileClass;
    }

    public void setFileClass(String fileClass)
    {
        mFileClass = fileClass;
    }

    public String getPermalink()
    {
        return mPermalink;
    }

    public void setPermalink(String permalink)
    {
        mPermalink = permalink;
    }

    public String getBgImage()
    {
        return mBgImage;
    }

    public void setBgImage(String bgImage)
    {
        mBgImage = bgImage;
    }

    public String getThumb()
    {
        return mThumb;
    }

    public void setThumb(String thumb)
    {
        mThumb = thumb;
    }

    /**
     * builds url and does auth encoding when needed
     */
    public String getBonus()
    {
        return authBuildUrl(mBonus);
    }

    /**
     * appends auth
     */
    private String authBuildUrl(String url)
    {
        if (url == null)
        {
            return null;
        }
        // Removes the first "/auth_token/<value>" segment, where the value runs up to the next "/"
        // or "?", so a URL that already carries a token does not get a second one; for example
        // "h/a/auth_token/abc/f.mp3?x=1" becomes "h/a/f.mp3?x=1".
        String newUrl = url.replaceFirst("/auth_token/[^/?]+", "");
        boolean loggedIn = LoginFragment.isLoggedIn();
		/* need to append auth as necessary */
        try
        {
            if (loggedIn == true)
            {
                // The token goes just before the query string so that it stays part of the path:
                // "h/a/f.mp3?x=1" with token T becomes "h/a/f.mp3/auth_token/T?x=1", and with no
                // "?" the segment is added at the end.
                int qidx = newUrl.indexOf("?");
                if (qidx != -1)
                {
                    StringBuilder sb = new StringBuilder(newUrl).insert(qidx, "/auth_token/" + LoginFragment.getLoginToken(getDestId()));
                    newUrl = sb.toString();
                }
                else
                {
                    newUrl += "/auth_token/" + LoginFragment.getLoginToken(getDestId());
                }
            }
        }
        catch (Exception e)
        {
		/* ignore exceptions */
        }
        // If the token lookup throws, the URL comes back with any old token removed and no new one
        // added.
        return newUrl;
    }

    public void setBonus(String bonus)
    {
        mBonus = bonus;
    }

    /**
     * builds url and does auth encoding when needed
     */
    public String getPdf()
    {
        return authBuildUrl(mPdf);
    }

    public void setPdf(String pdf)
    {
        mPdf = pdf;
    }

    /**
     * builds url and does auth encoding when needed
     */
    public String getWallpaper()
    {
        return authBuildUrl(mWallpaper);
    }

    public void setWallpaper(String wallpaper)
    {
        mWallpaper = wallpaper;

    }

    public int getDuration()
    {
        return mDuration;
    }

    public void setDuration(int duration)
    {
        // default to two hours when no duration is known
        if (duration == 0)
            duration = 60 * 60 * 2;

        mDuration = duration;
    }

    public int getFileSize()
    {
        return mFileSize;
    }

    public void setFileSize(int fileSize)
    {
        mFileSize = fileSize;
    }

    public boolean isStar()
    {
        return mStar;
    }

    public void setStar(boolean star)
    {
        mStar = star;
    }

    public String getDownloaded()
    {
        return mDownloaded;
    }

    public void setDownloaded(String downloaded)
    {
        mDownloaded = downloaded;
    }

    public String getReleased()
    {
        return mReleased;
    }

    public void setReleased(String released)
    {
        mReleased = released;
    }

    public Date getTimeStamp()
    {
        return mTimeStamp;
    }

    public void setTimeStamp(Date timeStamp)
    {
        mTimeStamp = timeStamp;
    }

    public int getLastPlayed()
    {
        return mLastPlayed;
    }

    public void setLastPlayed(int lastPlayed)
    {
        mLastPlayed = lastPlayed;
    }

    public String getLowUrl()
    {
        return mLowUrl;
    }

    public void setLowUrl(String lowUrl)
    {
        mLowUrl = lowUrl;
    }

    public int getLowDuration()
    {
        return mLowDuration;
    }

    public void setLowDuration(int lowDuration)
    {
        mLowDuration = lowDuration;
    }

    public int getLowFileSize()
    {
        return mLowFileSize;
    }

    public void setLowFileSize(int lowFileSize)
    {
        mLowFileSize = lowFileSize;
    }

    public String getLowFileClass()
    {
        return mLowFileClass;
    }

    public void setLowFileClass(String lowFileClass)
    {
        mLowFileClass = lowFileClass;
    }

    public Date getUpdateTimestamp()
    {
        return mUpdateTimestamp;
    }

    public void setUpdateTimestamp(Date updateTimestamp)
    {
        mUpdateTimestamp = updateTimestamp;
    }

    public boolean isPlayed()
    {
        return mIsPlayed;
    }

    public void setPlayed(boolean isPlayed)
    {
        // Marking an episode played or unplayed also clears its new flag, so both directions
        // remove the new marker.
        mIsNew = false;
        mIsPlayed = isPlayed;
    }

    public Date getSortDate()
    {
        return mSortDate;
    }

    public void setSortDate(Date sortDate)
    {
        this.mSortDate = sortDate;
    }

    public Date getStarSortDate()
    {
        return mStarSortDate;
    }

    public void setStarSortDate(Date starSortDate)
    {
        this.mStarSortDate = starSortDate;
    }

    public boolean isLockable()
    {
        return mIsLockable;
    }

    public void setLockable(boolean isLockable)
    {
        this.mIsLockable = isLockable;
    }

    public String getBonusFileClass()
    {
        return mBonusFileClass;
    }

    public void setBonusFileClass(String fileClass)
    {
        this.mBonusFileClass = fileClass;
    }

    public String getBonusTitle()
    {
        return mBonusTitle;
    }

    public void setBonusTitle(String bonusTitle)
    {
        mBonusTitle = bonusTitle;
    }

    public String getBonusPdfTitle()
    {
        return mBonusPdfTitle;
    }

    public void setBonusPdfTitle(String bonusPdfTitle)
    {
        mBonusPdfTitle = bonusPdfTitle;
    }

    public String getBonusWallpaperTitle()
    {
        return mBonusWallpaperTitle;
    }

    public void setBonusWallpaperTitle(String bonusWallpaperTitle)
    {
        mBonusWallpaperTitle = bonusWallpaperTitle;
    }

    public boolean isAutoDownload()
    {
        return mAutoDownload;
    }

    public void setAutoDownload(boolean isAutoDownload)
    {
        this.mAutoDownload = isAutoDownload;
    }

    public boolean isPlaying()
    {
        return mIsPlaying;
    }

    public void setIsPlaying(boolean isPlaying)
    {
        mIsPlaying = isPlaying;
    }

    public long getItemCategoryId() {
        return mItemCategoryId;
    }

    public void setItemCategoryId(long itemCategoryId) {
        this.mItemCategoryId = itemCategoryId;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        this.mIsNew = isNew;
    }

    public String getCommentUrl() {
        return mCommentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.mCommentUrl = commentUrl;
    }

    /**
     * check a download of a file is complete
     */
    public void checkAlreadyDownloaded(String dirName)
    {
        String fname = null;

        try {
            fname = Utils.getFileNameFromUrl(getUrl(), Utils.URL_TYPE.MASTER);
            Utils.getExternalDir(dirName, null, true);
            File ldir = Utils.getExternalDir(dirName, Long.toString(mItemId), false);
            File lfile = new File(ldir, fname);

            // migrate old file if necessary
            checkMigrateOldDownload(dirName, Utils.getLegacyFileNameFromUrl(getUrl()), ldir, lfile);

            if (lfile.exists() == true)
            {
                // When the file is absent, mDownloaded is left as it was and is not cleared.
                setDownloaded(dirName + "/" + Long.toString(mItemId) + "/" + fname);
            }
        }
        catch (Exception e)
        {
            // Failures are only logged; the download state stays unchanged.
            Log.e(TAG, "Unable to get downloaded status for url [" + getUrl() + "] with fname [" + fname + "]");
        }
    }

    /**
     * move a file from the old download location into ldir as lfile, if it exists
     */
    private void checkMigrateOldDownload(String dirName, String fname, File ldir, File lfile)
    {
        // The legacy location is dirName directly under the external storage root, with the legacy
        // file name. The per-item target folder is created before the move if it does not exist
        // yet.
        File edir = new File(Environment.getExternalStorageDirectory() + "/" + dirName);
        File efile = new File(edir, fname);
        if (efile.exists() == true)
        {
            if (ldir.exists() == false)
            {
                ldir.mkdir();
            }
            efile.renameTo(lfile);
        }
    }

    public Uri getBonusPlaybackUri()
    {
        // When the main media is downloaded, the bonus file is expected in the same folder as that
        // download, under a name taken from the bonus URL; otherwise the authenticated bonus URL
        // is streamed.
        if (Utils.empty(mDownloaded) == false)
        {
            String BonusFilename = Utils.getFileNameFromUrl(getBonus(), Utils.URL_TYPE.BONUS);
            String BonusFilepath = Utils.getPathNameFromUrl(mDownloaded);
            File externalDir = Utils.getExternalDir(null, null, false);
            return Uri.fromFile(new File(externalDir, BonusFilepath + "/" + BonusFilename));
        }
        else
        {
            return Uri.parse(getBonus());
        }
    }

    public Uri getBonusWallpaperUri()
    {
        // Same lookup as getBonusPlaybackUri, but with the file name taken from the wallpaper URL.
        if (Utils.empty(mDownloaded) == false)
        {
            String BonusFilename = Utils.getFileNameFromUrl(getWallpaper(), Utils.URL_TYPE.WALLPAPER);
            String BonusFilepath = Utils.getPathNameFromUrl(mDownloaded);
            File externalDir = Utils.getExternalDir(null, null, false);
            return Uri.fromFile(new File(externalDir, BonusFilepath + "/" + BonusFilename));
        }
        else
        {
            return Uri.parse(getWallpaper());
        }
    }

    public Uri getPlaybackUri()
    {
        return getPlaybackUri(false);
    }

    /**
     * A downloaded file always takes priority. If there is none, force picks the full-quality URL
     * whatever the quality preference says, and either URL goes through authBuildUrl.
     */
    private Uri getPlaybackUri(boolean force)
    {
        if (Utils.empty(mDownloaded) == false)
        {
            File externalDir = Utils.getExternalDir(null, null, false);

            return Uri.fromFile(new File(externalDir, mDownloaded));
        }
        else
        {
            // get play uri based on low/high setting
            boolean useHigh = Utils.readBooleanPreference("libsynHighQuality");
            String playUrl;

            if (useHigh == true || force == true)
            {
                playUrl = getUrl();
            }
            else
            {
                playUrl = getLowUrl();
            }
            String authUrl = authBuildUrl(playUrl);
            return Uri.parse(authUrl);
        }
    }

    public Uri getDownloadUri()
    {
        // When nothing is downloaded yet, force makes the download fetch the full-quality URL even
        // if the low-quality preference is set.
        return getPlaybackUri(true);
    }

    public boolean locked()
    {
        // Returns true only when the show for this destination is found, the item is lockable and
        // the show is not authorized; if the show is not found, the item counts as unlocked.
        Show curshow = ShowManager.get().getShow(getDestId());
        return curshow != null && isLockable() && !curshow.isAuthorized();
    }
}
