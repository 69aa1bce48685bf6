/*
 * Show holds one podcast show's state: its ids, artwork and extra URLs, install and purchase data,
 * and flags for which media types it offers. Most members are plain accessors. The derived queries
 * combine the media flags, or check URL and contact fields for emptiness; the contact fields are
 * inherited from BaseContactElem. getExtras turns the wallpaper, PDF and bonus URLs into panel
 * entries. installShow and uninstallShow change the install position in memory and through
 * ShowManager, adjust playlists, send two broadcasts, notify MobileBackend and update the
 * SNSManager subscription, in that order.
 */
package tv.wizzard.podcastapp.DB;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.Extra;
import tv.wizzard.podcastapp.MainViews.ExtraBonus;
import tv.wizzard.podcastapp.MainViews.ExtraPdf;
import tv.wizzard.podcastapp.MainViews.ExtraWallpaper;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * A show record that adds its own ids, media flags, extras and install state to the contact fields
 * of BaseContactElem.
 */
public class Show extends BaseContactElem {
    private static final String TAG = "Show";
    /**
     * Set only by the constructor, with no setter. It is returned as the Libsyn id and is the key
     * passed to ShowManager, PlaylistManager and the broadcast bundle.
     */
    private long mDestId;
    private String mAppId;
    private String mArchivesState;
    private int mSelectedPosition;
    private int mThumbnail;
    private Date mLastUpdated;
    private String mSplashUrl;
    private String mIconUrl;
    private String mBgUrl;
    private int mPosition;
    /**
     * installShow sets this to 1 and uninstallShow sets it to -1, both here and through
     * ShowManager.
     */
    private int mInstallPosition;
    private String mProductId;
    private String mPurchaseRequestId;
    private Date mCutoffDate;
    private String mLastSearchTerm;

    private String mWallpaperUrl;
    private String mPdfUrl;
    private String mBonusUrl;
    private String mWallpaperTitle;
    private String mPdfTitle;
    private String mBonusTitle;

    private boolean mHasAudio;
    private boolean mHasVideo;
    private boolean mHasPdf;
    private boolean mHasText;
    private boolean mHasBonus;
    private boolean mHasPremium;

    private int mItemCount;
    private long mAppRowId;
    private String mDescription;
    private long mShowId;
    private String mItemsUrl;
    private boolean mIsAuthorized;

    private String mSNSSubscriptionArn;

    /**
     * Ctor
     * @param destId long
     */
    public Show(long destId) {
        // The inherited mId starts at -1, while the caller's value goes into mDestId.
        mId = -1;
        mDestId = destId;
    }

    @Override
    public long getLibsynId() {
        // Reports the dest id, not the inherited mId, so callers that identify elements by Libsyn
        // id key shows by mDestId.
        return getDestId();
    }

    @Override
    public void setDisplayOrder(int order, LibsynListDescriptor listDescriptor) {
    }

    public long getDestId() {
        return mDestId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public String getArchivesState() {
        return mArchivesState;
    }

    public void setArchivesState(String mArchivesState) {
        this.mArchivesState = mArchivesState;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Set the selected position.
     * @param selectedPosition int
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
    }

    public int getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(int mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public Date getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.mLastUpdated = lastUpdated;
    }

    public String getSplashUrl() {
        return mSplashUrl;
    }

    public void setSplashUrl(String splashUrl) {
        this.mSplashUrl = splashUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getBgUrl() {
        return mBgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.mBgUrl = bgUrl;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getInstallPosition() {
        return mInstallPosition;
    }

    public void setInstallPosition(int installPosition) {
        this.mInstallPosition = installPosition;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public String getPurchaseRequestId() {
        return mPurchaseRequestId;
    }

    public void setPurchaseRequestId(String purchaseRequestId) {
        this.mPurchaseRequestId = purchaseRequestId;
    }

    public Date getCutoffDate() {
        return mCutoffDate;
    }

    public void setCutoffDate(Date cutoffDate) {
        this.mCutoffDate = cutoffDate;
    }

    public String getLastSearchTerm() {
        return mLastSearchTerm;
    }

    public void setLastSearchTerm(String lastSearchTerm) {
        this.mLastSearchTerm = lastSearchTerm;
    }

    public String getWallpaperUrl() {
        return mWallpaperUrl;
    }

    public void setWallpaperUrl(String wallpaperUrl) {
        this.mWallpaperUrl = wallpaperUrl;
    }

    public String getPdfUrl() {
        return mPdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.mPdfUrl = pdfUrl;
    }

    public String getBonusUrl() {
        return mBonusUrl;
    }

    public void setBonusUrl(String bonusUrl) {
        this.mBonusUrl = bonusUrl;
    }

    public boolean hasAudio() {
        return mHasAudio;
    }

    public boolean hasAudioMulti() {
        // True only when audio is offered together with at least one of video, PDF or text; bonus
        // and premium are not counted. For example, audio plus PDF gives true, and audio alone
        // gives false. The other Multi methods follow the same pattern for their own type.
        return hasAudio() && (hasVideo() || hasPdf() || hasText());
    }

    public void setHasAudio(boolean hasAudio) {
        this.mHasAudio = hasAudio;
    }

    public boolean hasVideo() {
        return mHasVideo;
    }

    public boolean hasVideoMulti() {
        return hasVideo() && (hasAudio() || hasPdf() || hasText());
    }

    public void setHasVideo(boolean hasVideo) {
        this.mHasVideo = hasVideo;
    }

    public boolean hasText() {
        return mHasText;
    }

    public boolean hasTextMulti() {
        return hasText() && (hasVideo() || hasPdf() || hasAudio());
    }

    public void setHasText(boolean hasText) {
        this.mHasText = hasText;
    }

    public boolean hasPdf() {
        return mHasPdf;
    }

    public boolean hasPdfMulti() {
        return hasPdf() && (hasVideo() || hasText() || hasAudio());
    }

    public void setHasPdf(boolean hasPdf) {
        this.mHasPdf = hasPdf;
    }

    public boolean hasBonus() {
        return mHasBonus;
    }

    public void setHasBonus(boolean hasBonus) {
        this.mHasBonus = hasBonus;
    }

    public boolean hasPremium() {
        return mHasPremium;
    }

    public boolean hasPremiumNotAutologinOrPrivate() {
        // Reads two string resources on each call. It returns hasPremium() only when init_token is
        // empty and is_private is anything other than "1"; otherwise it returns false. For
        // example, with is_private set to "1" the result is false even when mHasPremium is true.
        if (Utils.empty(LibsynApp.getContext().getResources().getString(R.string.init_token)) && !LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1")) return hasPremium();
        return false;
    }

    public void setHasPremium(boolean hasPremium) {
        this.mHasPremium = hasPremium;
    }


    public String getWallpaperTitle() {
        return mWallpaperTitle;
    }

    public void setWallpaperTitle(String wallpaperTitle) {
        this.mWallpaperTitle = wallpaperTitle;
    }

    public String getPdfTitle() {
        return mPdfTitle;
    }

    public void setPdfTitle(String pdfTitle) {
        this.mPdfTitle = pdfTitle;
    }

    public String getBonusTitle() {
        return mBonusTitle;
    }

    public void setBonusTitle(String bonusTitle) {
        this.mBonusTitle = bonusTitle;
    }

    public int getItemCount() {
        return mItemCount;
    }

    public void setItemCount(int itemCount) {
        this.mItemCount = itemCount;
    }

    public long getAppRowId() {
        return mAppRowId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public long getShowId() {
        return mShowId;
    }

    public void setShowId(long showId) {
        this.mShowId = showId;
    }

    public void setAppRowId(long mAppRowId) {
        this.mAppRowId = mAppRowId;
    }

    public String getItemsUrl() {
        return mItemsUrl;
    }

    public void setItemsUrl(String itemsUrl) {
        this.mItemsUrl = itemsUrl;
    }

    public boolean isAuthorized() {
        return mIsAuthorized;
    }

    public void setIsAuthorized(boolean isAuthorized) {
        this.mIsAuthorized = isAuthorized;
    }

    public String getSNSSubscriptionArn() {
        return mSNSSubscriptionArn;
    }

    public void setSNSSubscriptionArn(String SNSSubscriptionArn) {
        this.mSNSSubscriptionArn = SNSSubscriptionArn;
    }

    public boolean hasExtras() {
        // Tests the same three URLs that getExtras uses, so it is true exactly when getExtras
        // would return a non-empty list. Titles play no part in either check.
        return !Utils.empty(getWallpaperUrl()) || !Utils.empty(getPdfUrl()) || !Utils.empty(getBonusUrl());
    }

    public boolean hasShare() {
        // Checks website, Twitter and email only, a subset of the fields that hasContact tests.
        return !Utils.empty(getWebsite()) || !Utils.empty(getTwitter()) || !Utils.empty(getEmail());
    }

    /**
     * Gets the extras (items/tabs) that can be shown in the show extras panel.
     * @return ArrayList<Extra>
     */
    public ArrayList<Extra> getExtras() {
        // Entries are added in a fixed order, wallpaper then PDF then bonus, so the list holds
        // between zero and three items. A new list is built on every call.
        ArrayList<Extra> arr = new ArrayList<>();
        if (!Utils.empty(getWallpaperUrl())) {
            String title = getWallpaperTitle();
            // An empty custom title falls back to a localized string resource, so an entry never
            // has an empty title.
            if (Utils.empty(title)) {
                title = LibsynApp.getContext().getString(R.string.wallpaper_extra);
            }
            arr.add(new ExtraWallpaper(title, this));
        }
        if (!Utils.empty(getPdfUrl())) {
            String title = getPdfTitle();
            if (Utils.empty(title)) {
                title = LibsynApp.getContext().getString(R.string.pdf_extra);
            }
            arr.add(new ExtraPdf(title, this));
        }
        if (!Utils.empty(getBonusUrl())) {
            String title = getBonusTitle();
            if (Utils.empty(title)) {
                // The bonus entry falls back to its own resource, separate from the PDF title
                // resource.
                title = LibsynApp.getContext().getString(R.string.pdf_bonus);
            }
            arr.add(new ExtraBonus(title, this));
        }
        return arr;
    }

    public boolean hasContact() {
        // True if any of the five inherited contact fields is non-empty. It covers every field
        // hasShare checks, plus Facebook and phone.
        return !Utils.empty(getEmail()) || !Utils.empty(getFacebook()) || !Utils.empty(getPhone()) || !Utils.empty(getTwitter()) || !Utils.empty(getWebsite());
    }

    /**
     * Mark this show as installed
     */
    public void installShow(Context context) {
        // The in-memory value is set before the ShowManager update, so this object reads as
        // installed even while the stored row is still being changed.
        setInstallPosition(1);
        ShowManager.get().updateInstallPosition(getDestId(), 1);
        // Creates the show's initial playlist records keyed by dest id. uninstallShow removes the
        // starred and downloaded playlists in their place.
        PlaylistManager.get().createInitialRecords(getDestId());
        LibsynBroadcast broadcast = new LibsynBroadcast(context);
        Bundle bundle = new Bundle();
        bundle.putLong("destId", getDestId());
        // Only the show-updated broadcast carries the dest id, so receivers can reload that one
        // show. The catalog reload that follows carries no extras.
        broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", bundle);
        broadcast.sendBroadcast("tv.wizzard.podcastapp.RELOAD_CATALOG_SHOWS");
        MobileBackend mbe = new MobileBackend();
        // Passes the show id, not the dest id, with true meaning the show was added. uninstallShow
        // sends false for removal.
        mbe.sendAddShowNotification(true, getShowId());
        // The whole Show is passed, so SNSManager can read fields such as the stored subscription
        // ARN from it.
        SNSManager.get().subscribeToShow(this);
    }

    /**
     * Mark this show as uninstalled
     */
    public void uninstallShow(Context context) {
        // Mirrors installShow step for step, with -1 as the position and removal calls in place of
        // creation and subscription.
        setInstallPosition(-1);
        ShowManager.get().updateInstallPosition(getDestId(), -1);
        // Both per-show playlists are removed by dest id, the same key installShow used to create
        // its records.
        PlaylistManager.get().removeShowStarredPlaylist(getDestId());
        PlaylistManager.get().removeShowDownloadedPlaylist(getDestId());
        LibsynBroadcast broadcast = new LibsynBroadcast(context);
        Bundle bundle = new Bundle();
        bundle.putLong("destId", getDestId());
        broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", bundle);
        broadcast.sendBroadcast("tv.wizzard.podcastapp.RELOAD_CATALOG_SHOWS");
        MobileBackend mbe = new MobileBackend();
        mbe.sendAddShowNotification(false, getShowId());
        // Unsubscribing last means the ShowManager update, playlist removal, broadcasts and
        // backend notice have all been issued before SNSManager is called.
        SNSManager.get().unsubscribeFromShow(this);
    }

    public boolean hasMultipleMediaTypes() {
        // Counts the four media flags and ignores bonus and premium. For example, audio plus text
        // gives a count of 2, so the result is true; a show with only video gives 1, so the result
        // is false.
        int res = 0;
        if (hasAudio()) res++;
        if (hasVideo()) res++;
        if (hasPdf()) res++;
        if (hasText()) res++;
        return res > 1;
    }
}
