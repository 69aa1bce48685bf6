package tv.wizzard.podcastapp.MainViews;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.DB.BaseDBElem;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.FragmentUtils;
import tv.wizzard.podcastapp.Widgets.LibsynSearchView;

////////////////////////////////////////////////////////////////////////////////////////////
// Base of the main list fragments: a list described by a LibsynListDescriptor, filled by the
// subclass's loader and adapter. A tap opens the secondary view for the row; a pull on a
// refreshable list refreshes its show.
////////////////////////////////////////////////////////////////////////////////////////////
public abstract class ListMainFragment extends MainFragment implements CatalogMainActivity.showUpdatedCallback {
    private static final String TAG = "ListMainFragment";

    public static final String EXTRA_LIST_ELEMENT_ID = "tv.wizzard.podcastapp.list_element_id";
    public static final String EXTRA_LIST_POSITION = "tv.wizzard.podcastapp.list_position";

    private static final int LIST_LOADER = 0;

    protected LibsynListDescriptor mListDescriptor;
    protected ListView mElemList;
    protected LibsynSearchView mSearchView;
    private SwipeRefreshLayout mRefreshLayout;
    protected LibsynCursorAdapter mAdapter;
    protected Show mShow;

    private boolean mEditMode = false;
    private boolean mFirstLoad = true;

    ///
    // Called by the descriptor's menu toggles
    ///
    public interface OnActionToggledListener {
        void onActionRefresh();

        void onActionEditMode(boolean editMode);
    }

    private OnActionToggledListener mActionToggledListener = new OnActionToggledListener() {
        @Override
        public void onActionRefresh() {
            reloadList();
        }

        @Override
        public void onActionEditMode(boolean editMode) {
            setEditMode(editMode);
        }
    };

    ///
    // Subclasses return the loader of their rows and the adapter that shows them
    ///
    abstract Loader<Cursor> getCursorLoader();

    abstract LibsynCursorAdapter getCursorAdapter(Cursor cursor);

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Fragment overrides
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);

        mListDescriptor = getArguments().getParcelable(MainMenuManager.FRAGMENT_USER_OBJECT);
        setHasOptionsMenu(mListDescriptor.hasOptionsMenu());

        // Every refresh ends with DB_UPDATE_COMPLETE, which stops the refresh indicator
        LibsynApp.getContext().registerReceiver(mOnUpdateCompleteNotification,
                new IntentFilter("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE"), tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnUpdateCompleteNotification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg) {
        View v = super.onCreateView(inflater, container, arg);

        // Only the episode lists search; the others hide the field
        mSearchView = (LibsynSearchView) v.findViewById(R.id.listSearchView);
        mSearchView.setVisibility(View.GONE);

        mElemList = (ListView) v.findViewById(R.id.elemList);
        if (mElemList instanceof DragSortListView) {
            ((DragSortListView) mElemList).setDragHandleId(R.id.row_move_item);
        }
        mElemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position - mElemList.getHeaderViewsCount(), view);
            }
        });

        // A pull on a refreshable list asks the backend for its show (all shows when it has none)
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.listRefresh);
        mRefreshLayout.setEnabled(mListDescriptor.isRefreshable());
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Intent i = new Intent(getActivity(), BackendService.class);
                i.putExtra(BackendService.EXTRA_REFRESHING, true);
                if (mListDescriptor.getDestId() != 0) {
                    i.putExtra(BackendService.EXTRA_DESTID, mListDescriptor.getDestId());
                }
                getActivity().startService(i);
            }
        });

        // A new view gets a new list, so the adapter is made again with the next cursor
        mAdapter = null;

        return v;
    }

    @Override
    public void onActivityCreated(Bundle arg) {
        super.onActivityCreated(arg);
        getLoaderManager().initLoader(LIST_LOADER, null, mLoaderCallbacks);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // A new menu brings its toggles unchecked, so the list leaves edit mode with it
        if (mEditMode) {
            setEditMode(false);
            reloadList();
        }
        mListDescriptor.defineMenu(getActivity(), menu, inflater, mActionToggledListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mListDescriptor.onOptionsItemSelected(getActivity(), item);
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Lists that can be reordered in edit mode get the drag list
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected int getLayoutResId() {
        int type = mListDescriptor.getType();
        if (type == LibsynListDescriptor.TYPE_FAVORITES ||
                type == LibsynListDescriptor.TYPE_DOWNLOADS ||
                type == LibsynListDescriptor.TYPE_PLAYLISTS ||
                type >= LibsynListDescriptor.TYPE_PLAYLIST_DETAIL_OFFSET) {
            return R.layout.fragment_list_reorder;
        }
        return R.layout.fragment_list;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Query the list again
    ///////////////////////////////////////////////////////////////////////////////////////////
    public void reloadList() {
        // A pager may hand over a show before the fragment is attached
        if (isAdded()) {
            getLoaderManager().restartLoader(LIST_LOADER, null, mLoaderCallbacks);
        }
    }

    @Override
    public void onShowUpdated(Show show) {
        mShow = show;
        reloadList();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Edit mode shows the rows' edit controls
    ///////////////////////////////////////////////////////////////////////////////////////////
    protected void setEditMode(boolean editMode) {
        mEditMode = editMode;
        if (mAdapter != null) {
            mAdapter.setEditMode(editMode);
            mAdapter.notifyDataSetChanged();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // A tap on a row opens its element in the secondary view
    ///////////////////////////////////////////////////////////////////////////////////////////
    protected void onListItemClick(int position, View view) {
        if (mAdapter == null || position < 0) {
            return;
        }
        Object object = mAdapter.getObjectAtPosition(position);
        if (object instanceof BaseDBElem) {
            long elementId = ((BaseDBElem) object).getLibsynId();
            mListDescriptor.setLastSelectedLibsynId(elementId);
            showElement(elementId, position, mAdapter.extractTransitionViewFromView(view), true);
        }
    }

    ///
    // With startActivity false only a right-hand pane is filled. A host that is no main
    // activity gets the secondary activity directly.
    ///
    private void showElement(long elementId, int position, View transitionView, boolean startActivity) {
        extrasBundle = new Bundle();
        extrasBundle.putSerializable(EXTRA_LIST_ELEMENT_ID, Long.valueOf(elementId));
        extrasBundle.putSerializable(EXTRA_LIST_POSITION, Integer.valueOf(position));
        extrasBundle.putParcelable("tv.wizzard.podcastapp.list_descriptor", mListDescriptor);

        if (FragmentUtils.getParent(this, Callbacks.class) != null) {
            openSecondaryView(startActivity, transitionView);
        } else if (startActivity && secondaryActivityClass != null) {
            Intent i = new Intent(getActivity(), secondaryActivityClass);
            i.putExtras(extrasBundle);
            startActivity(i);
        }
    }

    ///
    // The first list shown scrolls to the element selected last, and a right-hand pane shows it
    ///
    private void restoreSelection() {
        long elementId = mListDescriptor.getLastSelectedLibsynId();
        if (elementId != 0) {
            int position = mAdapter.getPositionWithLibsynId(elementId);
            if (position >= 0) {
                mElemList.setSelection(position);
                if (mVisible) {
                    showElement(elementId, position, null, false);
                }
            }
        }
    }

    private BroadcastReceiver mOnUpdateCompleteNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Loader callbacks: the first cursor makes the adapter, later ones refill it
    ///////////////////////////////////////////////////////////////////////////////////////////
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return getCursorLoader();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (mElemList == null) {
                return;
            }
            if (mAdapter == null) {
                mAdapter = getCursorAdapter(cursor);
                mAdapter.setEditMode(mEditMode);
                mElemList.setAdapter(mAdapter);
            } else {
                mAdapter.refill(cursor);
            }

            if (mFirstLoad) {
                mFirstLoad = false;
                restoreSelection();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (mAdapter != null) {
                mAdapter.refill(null);
            }
        }
    };
}
