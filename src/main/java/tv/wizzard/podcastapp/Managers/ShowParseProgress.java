/*
 * Mutable progress record for parsing one show's feed. It holds the destId, refresh type, cutoff
 * date, content-type flags, episode count, start time, a processing-deleted flag and a page
 * number, and it implements Parcelable so it can be passed between Android components.
 * writeToParcel and readFromParcel must handle the same fields in the same order, using the same
 * types.
 */
package tv.wizzard.podcastapp.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ShowParseProgress implements Parcelable{

    private long mDestId;
    private int mRefreshType;
    /**
     * Null means no cutoff. In the parcel it is stored as -1.
     */
    private Date mCutoffDate = null;
    private boolean mShowHasAudio = false;
    private boolean mShowHasBonus = false;
    private boolean mShowHasPremium = false;
    private boolean mShowHasVideo = false;
    private boolean mShowHasPdf = false;
    private boolean mShowHasText = false;
    private int mEpisodeCount;
    private Date mUpdateStartTime;
    private boolean mProcessDeleted;
    private int mPageNumber;

    /**
     * Only destId and refreshType are set here. The dates start as null, the content flags as
     * false, and the counters as 0 until their setters are called.
     */
    public ShowParseProgress(long destId, int refreshType)
    {
        mDestId = destId;
        mRefreshType = refreshType;
    }

    public long getDestId(){
        return mDestId;
    }

    public int getRefreshType(){
        return mRefreshType;
    }

    public Date getCutoffDate() { return mCutoffDate;}

    public void setCutoffDate(Date cutoffDate) { mCutoffDate = cutoffDate;}

    public boolean showHasAudio() { return mShowHasAudio;}
    public void setShowHasAudio(boolean hasAudio) { mShowHasAudio = hasAudio;}
    public boolean showHasBonus() { return mShowHasBonus;}
    public void setShowHasBonus(boolean hasBonus) { mShowHasBonus = hasBonus;}
    public boolean showHasPremium() { return mShowHasPremium;}
    public void setShowHasPremium(boolean hasPremium) { mShowHasPremium = hasPremium;}
    public boolean showHasVideo() { return mShowHasVideo;}
    public void setShowHasVideo(boolean hasVideo) { mShowHasVideo = hasVideo;}
    public boolean showHasPdf() { return mShowHasPdf;}
    public void setShowHasPdf(boolean hasPdf) { mShowHasPdf = hasPdf;}
    public boolean showHasText() { return mShowHasText;}
    public void setShowHasText(boolean hasText) { mShowHasText = hasText;}

    public int getEpisodeCount(){ return mEpisodeCount;}
    public void setEpisodeCount(int epCount){ mEpisodeCount = epCount;}
    public Date getUpdateStartTime(){ return mUpdateStartTime;}
    public void setUpdateStartTime(Date startTime){ mUpdateStartTime = startTime;}

    public boolean processingDeleted(){return mProcessDeleted;}
    public void setProcessingDeleted(boolean processDeleted) {mProcessDeleted = processDeleted;}

    public int getPageNumber(){ return mPageNumber;}
    public void setPageNumber(int pageNumber){ mPageNumber = pageNumber;}

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields back in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public ShowParseProgress createFromParcel(Parcel in) {
            return new ShowParseProgress(in);
        }

        public ShowParseProgress[] newArray(int size) {
            return new ShowParseProgress[size];
        }
    };

    public ShowParseProgress(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mDestId);
        dest.writeInt(mRefreshType);
        // A null date is written as -1 milliseconds, and readFromParcel turns -1 back into null.
        long tmpDate = -1;

        if( mCutoffDate != null) {
            tmpDate = mCutoffDate.getTime();
        }
        dest.writeLong(tmpDate);

        // Booleans travel as ints, 1 for true and 0 for false; on reading, any non-zero value
        // counts as true.
        dest.writeInt(mShowHasAudio ? 1 : 0);
        dest.writeInt(mShowHasBonus ? 1  : 0);
        dest.writeInt(mShowHasPremium ? 1 : 0);
        dest.writeInt(mShowHasVideo ? 1 : 0);
        dest.writeInt(mShowHasPdf ? 1  : 0);
        dest.writeInt(mShowHasText ? 1 : 0);

        dest.writeInt(mEpisodeCount);
        // Uses the same -1 convention as the cutoff date, so a null start time comes back as null.
        long tmpUpdateStartTime = -1;
        if( mUpdateStartTime != null) {
            tmpUpdateStartTime = mUpdateStartTime.getTime();
        }

        dest.writeLong(tmpUpdateStartTime);
        dest.writeInt(mProcessDeleted ? 1 : 0);
        dest.writeInt(mPageNumber);
    }

    /**
     * The read order must match writeToParcel exactly: long, int, long date, six flag ints, int
     * count, long date, int flag, int page. Adding a field to one method without the other would
     * shift every value after it.
     */
    private void readFromParcel(Parcel in) {
        mDestId = in.readLong();
        mRefreshType = in.readInt();

        long tmpCutoffDate = in.readLong();
        mCutoffDate = tmpCutoffDate == -1 ? null : new Date(tmpCutoffDate);

        mShowHasAudio = in.readInt() != 0;
        mShowHasBonus = in.readInt() != 0;
        mShowHasPremium = in.readInt() != 0;
        mShowHasVideo = in.readInt() != 0;
        mShowHasPdf = in.readInt() != 0;
        mShowHasText = in.readInt() != 0;

        mEpisodeCount = in.readInt();

        long tmpUpdateStartTime = in.readLong();
        mUpdateStartTime = tmpUpdateStartTime == -1 ? null : new Date(tmpUpdateStartTime);
        mProcessDeleted = in.readInt() != 0;
        mPageNumber = in.readInt();
    }
}
