package tv.wizzard.podcastapp.DB;

/**
 * An episode category: its local row id and name.
 */
public class ItemCategory {
    private long mId;
    private String mName;

    public ItemCategory(long id) {
        mId = id;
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
}
