/*
 * Shows one drawer row per page of MainMenuManager through an inner adapter that reads the manager
 * on every call, and reports each pick to the host activity, which must implement
 * NavigationDrawerCallbacks. The host calls setUp once the view exists: the first call wires an
 * ActionBarDrawerToggle to the drawer layout and the action bar's home button, and later calls
 * only refresh the rows and the selection. Every pick goes through selectItem, which in turn
 * updates the field, the stored preference and the checked row, closes the drawer and notifies the
 * activity. mPageShown tells the first setUp from later ones.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * The main screen's drawer: one row per page of MainMenuManager's menu. The picked row is kept in
 * the preference selected_navigation_drawer_position and handed to the activity with the one
 * picked before. The first setUp shows the kept page (or the page of a deep link's descriptor);
 * a later setUp after a menu rebuild only redraws the rows, unless a descriptor names a page.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Used as a preference key, so the page survives a process restart and not only recreation.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    public interface NavigationDrawerCallbacks {
        /**
         * oldPosition is the page picked before; it equals position when the same row is picked
         * again.
         */
        void onNavigationDrawerItemSelected(int position, int oldPosition);
    }

    /**
     * Set in onAttach and cleared in onDetach; while it is null, selectItem skips the callback.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private DrawerAdapter mAdapter;
    private int mCurrentSelectedPosition = 0;
    /**
     * False until the first selectItem; setUp then stops reselecting the stored page.
     */
    private boolean mPageShown = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the callbacks fails here with a ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentSelectedPosition = Utils.readIntPreference(STATE_SELECTED_POSITION);
        // Needed so onOptionsItemSelected receives the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.listview_main, container, false);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new DrawerAdapter();
        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Only marks the stored row; the activity is told nothing until setUp.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Parcelable pageDescriptor) {
        // Looked up on every call; isDrawerOpen and closeDrawer pass this view to the layout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        // Null only on the first call, so the toggle is made and added as a listener only once.
        if (mDrawerLayout == null) {
            mDrawerLayout = drawerLayout;

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    // Rebuilding the options menu lets the activity show other actions while the
                    // drawer is open.
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    getActivity().invalidateOptionsMenu();
                }
            };
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            // Brings the home icon in line with the drawer's current open state.
            mDrawerToggle.syncState();
        }

        // The rows follow the menu as it is now
        mAdapter.notifyDataSetChanged();

        // A null descriptor, or a negative page from getPageForDescriptor, leaves the choice to
        // the branches below.
        int position = -1;
        if (pageDescriptor != null) {
            position = MainMenuManager.get().getPageForDescriptor(pageDescriptor);
        }
        // Example: the first setUp with no descriptor and stored page 2 calls selectItem(2) with
        // oldPosition 2; a later setUp after a menu rebuild only checks row 2 again, without a
        // callback.
        if (position >= 0) {
            selectItem(position);
        } else if (!mPageShown) {
            selectItem(mCurrentSelectedPosition);
        } else {
            mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        }
    }

    private void selectItem(int position) {
        // Taken before the field is overwritten so the callback gets both pages.
        int oldPosition = mCurrentSelectedPosition;
        mCurrentSelectedPosition = position;
        mPageShown = true;
        // Stored at once, so the next onCreate starts on this page.
        Utils.saveIntPreference(position, STATE_SELECTED_POSITION);
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        // Does nothing before setUp has supplied the drawer layout.
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position, oldPosition);
        }
    }

    public boolean isDrawerOpen() {
        // False before setUp.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Lets the toggle update its icon for the new configuration.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle used the home tap to open or close the drawer.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class DrawerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Count and rows are read live from the singleton, so notifyDataSetChanged in setUp
            // follows a menu rebuild.
            return MainMenuManager.get().getNumberMenus();
        }

        @Override
        public Object getItem(int position) {
            return MainMenuManager.get().getMenuTitleForPosition(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused; a new one is inflated without attaching it, since the
                // ListView adds it.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.drawer_row_layout, parent, false);
            }
            MainMenuManager mm = MainMenuManager.get();
            ImageView image = (ImageView) convertView.findViewById(R.id.drawerRowImage);
            image.setImageResource(mm.getImageResourceForPosition(position));

            // A superscript (e.g. Beta) is drawn raised at half size after the title
            CharSequence title = mm.getMenuTitleForPosition(position);
            CharSequence superscript = mm.getSuperscriptForPosition(position);
            // Example: title "Shows" and superscript "Beta" give "ShowsBeta", with both spans over
            // indices 5 to 9; an empty superscript leaves the plain title.
            SpannableStringBuilder cs = new SpannableStringBuilder(title.toString() + superscript.toString());
            if (superscript.length() > 0) {
                cs.setSpan(new SuperscriptSpan(), title.length(), cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cs.setSpan(new RelativeSizeSpan((float) .5), title.length(), cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) convertView.findViewById(R.id.drawerRowTitle)).setText(cs);
            return convertView;
        }
    }
}
