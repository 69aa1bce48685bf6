package tv.wizzard.podcastapp.DB;

import java.util.Date;

/**
 * A catalog category: catId is the backend's id, id the local row id; timeStamp is when the
 * backend last listed it.
 */
public class Category {
    private long mCatId;
    private long mId;
    private String mName;
    private int mCount;
    private String mImageUrl;
    private Date mTimeStamp;

    public Category(long catId) {
        mCatId = catId;
    }

    public long getCatId() {
        return mCatId;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        mTimeStamp = timeStamp;
    }
}
