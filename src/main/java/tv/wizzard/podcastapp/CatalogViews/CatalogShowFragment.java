/*
 * Puts a category spinner above a child CatalogShowRecyclerFragment and passes the chosen category
 * id down to it. loadCategories fills the spinner's labels and mCategoryIds together, so one
 * spinner position indexes both; position 0 is all shows, with id 0. loadCategories runs when the
 * view is built and on each DB_CATEGORIES_COMPLETE broadcast, which is received from onCreate to
 * onDestroy.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import tv.wizzard.podcastapp.DB.Category;
import tv.wizzard.podcastapp.DB.CategoryDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainFragment;
import tv.wizzard.podcastapp.Managers.CategoryManager;
import tv.wizzard.podcastapp.R;

/**
 * The catalog's shows by category: a choice of all shows or one stored category above a
 * CatalogShowRecyclerFragment of its shows. The choice is rebuilt when the backend has refreshed
 * the categories (DB_CATEGORIES_COMPLETE).
 */
public class CatalogShowFragment extends MainFragment {
    private Spinner mCategorySpinner;
    private ArrayAdapter<String> mCategoryAdapter;
    /**
     * Category ids in the spinner's order; 0 (all shows) first.
     */
    private ArrayList<Long> mCategoryIds = new ArrayList<>();

    /**
     * The null check skips broadcasts that arrive before onCreateView has created the spinner and
     * the adapter that loadCategories needs.
     */
    private BroadcastReceiver mOnCategoriesComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCategorySpinner != null) {
                loadCategories();
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.catalog_show_fragment;
    }

    @Override
    protected void setSecondaryViews() {
        secondaryFragmentClass = null;
        secondaryActivityClass = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.DB_CATEGORIES_COMPLETE");
        LibsynApp.getContext().registerReceiver(mOnCategoriesComplete, filter, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnCategoriesComplete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The child fragment manager keeps the shows fragment when the view is recreated, so it is
        // added only while the container is still empty. Adding it every time would put a second
        // one in.
        if (getChildFragmentManager().findFragmentById(R.id.category_shows_container) == null) {
            Fragment fragment = newInstance(CatalogShowRecyclerFragment.class, getArguments().getInt("section_number"));
            getChildFragmentManager().beginTransaction().add(R.id.category_shows_container, fragment).commit();
        }

        mCategorySpinner = (Spinner) rootView.findViewById(R.id.category_spinner);
        mCategoryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        mCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCategorySpinner.setAdapter(mCategoryAdapter);
        // The first fill happens before the selection listener is attached.
        loadCategories();
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The child may not be attached yet, hence the null check. The id passed on sits
                // at the same position as the chosen label.
                CatalogShowRecyclerFragment showsFragment = (CatalogShowRecyclerFragment) getChildFragmentManager().findFragmentById(R.id.category_shows_container);
                if (showsFragment != null) {
                    showsFragment.setCategoryId(mCategoryIds.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return rootView;
    }

    /**
     * Fills the spinner from the stored categories, keeping the chosen one when it is still there.
     */
    private void loadCategories() {
        // On the first call the adapter is empty, so the position is not above 0 and the chosen id
        // falls back to 0 (all shows). Otherwise the position indexes mCategoryIds, which was
        // built in step with the labels.
        int selected = mCategorySpinner.getSelectedItemPosition();
        long selectedId = selected > 0 ? mCategoryIds.get(selected) : 0;

        // Ids and labels are cleared and refilled together so their indices keep matching.
        mCategoryIds.clear();
        mCategoryAdapter.clear();
        mCategoryIds.add(0L);
        mCategoryAdapter.add(getString(R.string.catalog_all_shows));

        CategoryDatabase.CategoryCursor cursor = CategoryManager.get().queryCategories();
        // Moves before the first row so the loop starts at row 0, whatever position the cursor
        // came with.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Category category = cursor.getCategory();
            mCategoryIds.add(category.getCatId());
            // For example, a category named News with a count of 12 reads "News (12)".
            mCategoryAdapter.add(category.getName() + " (" + category.getCount() + ")");
        }
        cursor.close();

        // If the category chosen before is gone, indexOf gives -1 and the spinner returns to all
        // shows. For example, with ids [0, 7, 9] and 9 chosen before, the spinner stays at
        // position 2.
        int position = mCategoryIds.indexOf(selectedId);
        mCategorySpinner.setSelection(position < 0 ? 0 : position);
    }
}
