/*
 * Holds one catalog category and the shows listed for it, filled either from the backend or from
 * the local database. fetchShows starts a backend request with this object as its callback.
 * callbackComplete then turns the returned results into Show objects, drops the ones that fail its
 * filters and appends the rest. loadMyShows instead fills the list synchronously from the user's
 * own shows. Both paths end in categoriesUpdated.
 */
package tv.wizzard.podcastapp.CatalogData;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class CatalogCategory implements MobileBackend.BackendCallback {
    private static final String TAG = "CatalogCategory";

    public interface CatalogCategoryCallback {
        void categoriesUpdated();
    }

    private long mCategoryId;
    private String mCategoryName;
    private final CatalogCategoryCallback mCallback;
    /**
     * Null until the first load; the count, position and contains methods treat null as empty, but
     * getCategoryShows returns it as is.
     */
    private ArrayList<Show> mCategoryShows;

    public int getShowCount() {
        return mCategoryShows == null ? 0 : mCategoryShows.size();
    }

    public Show getShowAtPosition(int position) {
        // Returns null past the end, e.g. position 5 in a list of 5 shows.
        return mCategoryShows != null && mCategoryShows.size() > position ? mCategoryShows.get(position) : null;
    }

    public boolean containsShow(long destId) {
        if(mCategoryShows == null) {
            return false;
        }
        for(Show categoryShow : mCategoryShows) {
            if(categoryShow.getDestId() == destId) {
                return true;
            }
        }
        return false;
    }

    public CatalogCategory(long categoryId, String categoryName, CatalogCategoryCallback callback) {
        this.mCategoryId = categoryId;
        this.mCategoryName = categoryName;
        this.mCallback = callback;
    }

    public long getCategoryId() { return mCategoryId; }

    public String getCategoryName() {
        return mCategoryName;
    }

    public ArrayList<Show> getCategoryShows() { return mCategoryShows; }

    /**
     * Start 0 begins a fresh list and later starts append, so with limit 20 the calls for start 0
     * and then start 20 fill one list; the results arrive later in callbackComplete.
     */
    public void fetchShows(String searchTerm, int start, int limit) {
        if(mCategoryShows == null || start == 0) {
            mCategoryShows = new ArrayList<>();
        }

        MobileBackend backend = new MobileBackend();
        backend.fetchShowsForCategory(this, mCategoryId, LibsynApp.getContext().getResources().getString(R.string.app_catalog_id), searchTerm, start, limit);
    }


    public void loadMyShows(String searchTerm) {
        mCategoryShows = new ArrayList<>();

        ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows(searchTerm);
        // Placing the cursor before the first row lets moveToNext visit every row, including the
        // first.
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {
            mCategoryShows.add(cursor.getShow());
        }
        cursor.close();

        mCallback.categoriesUpdated();
    }

    @Override
    public void callbackComplete(MobileBackend backend) {
        Log.i(TAG, "Called with backend:" + backend.toString());

        // Anything other than a List under results adds no shows, but the listener is still
        // notified at the end.
        Object results = backend.getObjectForKey("results");

        if (results instanceof List) {
            Set<String> validShows = null;

            // handle has premium here
            if(LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1")) {
                // For the private app, the destination ids the user may see come from the
                // LibsynValidShows preference; otherwise validShows stays null and no premium
                // filter applies.
                validShows = Utils.readStringSetPreference("LibsynValidShows");
            }

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -365);
            Date yearAgo = cal.getTime();


            for(Object showObj : (List<Object>)results) {

                if(showObj instanceof Map) {
                    Map<String, Object> showMap = (Map<String, Object>) showObj;

                    if(showMap.get("destination_id") != null) {
                        // Numbers from the parsed response arrive as Double, so ids are cast and
                        // then truncated to long.
                        long destId = ((Double)showMap.get("destination_id")).longValue();
                        // When app_catalog_id is "1", a show is kept only if its UTC release_date
                        // is within the past 365 days; a missing or unparseable date drops the
                        // show too.
                        if(LibsynApp.getContext().getResources().getString(R.string.app_catalog_id).equals("1")) {
                            try {
                                String date = (String) showMap.get("release_date");
                                if(date == null) {
                                    continue;
                                }
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date parsedDate = format.parse(date);
                                if (parsedDate.before(yearAgo)) {
                                    continue;
                                }
                            } catch (ParseException e) {
                                continue;
                            }
                        }
                        boolean hasPremium = false;
                        // Only the string "1" marks a show as premium; a missing key or any other
                        // value counts as not premium.
                        if(showMap.get("has_premium") != null) {
                            hasPremium = ((String) showMap.get("has_premium")).equals("1");
                        }

                        //If this is the private catalog app, only fetch premium shows for users who are already premium.
                        if (hasPremium && validShows != null && !validShows.contains(String.valueOf(destId)))
                        {
                            // For example, show 42 is skipped when the valid set holds only "7",
                            // but kept when validShows is null.
                            continue;
                        }
                        // Entries without destination_id are skipped; the rest are appended after
                        // any shows already in the list.
                        Show show = new Show(destId);
                        show.setTitle((String)showMap.get("show_title"));
                        show.setUrl((String) showMap.get("icon_url"));
                        show.setDescription((String) showMap.get("show_description"));

                        show.setShowId(((Double) showMap.get("show_id")).longValue());
                        mCategoryShows.add(show);
                    }
                }
            }

        }

        mCallback.categoriesUpdated();
    }


    @Override
    public void callbackError() {

    }
}
