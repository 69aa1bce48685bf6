/*
 * Shows one item detail page per row of an item query, with the list chosen by the ListDescriptor
 * passed in the intent. onCreate starts a background loader, and each onLoadFinished either builds
 * the pager adapter (jumping once to the requested position) or swaps in the new cursor. Three
 * broadcast receivers on the application context re-run the query after database changes or move
 * the pager one page toward an item reached by playthrough. The orientation is saved across
 * recreation so that a portrait-to-landscape rotation during audio playback can open
 * CarModeActivity once the media service connects.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.MainViews.LibsynActionBarActivity;
import tv.wizzard.podcastapp.Managers.BgImageManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Player.NowPlayingFragment;
import tv.wizzard.podcastapp.Player.PlaybackItem;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;
import tv.wizzard.podcastapp.Widgets.LibsynViewPager;

/* This class is an example of a ViewPager wherein the pages are ItemDetailFragments, with the page count
 * being set by the Item query. */

public class ItemPagerActivity extends LibsynActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = ItemPagerActivity.class.getSimpleName();

    /**
     * Bundle keys for the page shown and the orientation at save time; both are written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String PAGER_CURRENT_ITEM = "pager_current_item";
    private static final String PAGER_SAVE_ORIENTATION = "pager_save_orientation";

    private LibsynViewPager mViewPager;
    /**
     * -1 means no pending jump; any other value is applied to the pager on the first load and then
     * reset to -1.
     */
    private int mInitialPosition = -1;
    private ItemCursorPagerAdapter mPagerAdapter;
    protected LibsynImageView mBackgroundImage;
    private ListDescriptor mListDescriptor;
    /**
     * True while the enter transition is held back; cleared once the transition is started after
     * the first load.
     */
    private boolean mTransitionsPostponed;
    /**
     * Set only when this instance was recreated in landscape from a saved portrait state; it is
     * checked and cleared in onServiceConnected.
     */
    private boolean mRotatedLandscape;
    /**
     * Orientation at creation time, saved so the next instance can tell whether a rotation
     * happened.
     */
    private int mOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRotatedLandscape = false;

        // The enter transition is held until the pager has content, so it does not run over an
        // empty page; onLoadFinished releases it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            mTransitionsPostponed = true;
        }

        setContentView(R.layout.activity_item_pager);

        mViewPager = (LibsynViewPager)findViewById(R.id.viewPager);
        mViewPager.setAdapter(mPagerAdapter);

        mBackgroundImage =(LibsynImageView) findViewById(R.id.backgroundImage);

        BgImageManager.get().setImageView(mBackgroundImage);

        if (savedInstanceState != null) {
            // A restored page position takes precedence over the one in the intent, so rotation
            // keeps the page the user swiped to.
            mInitialPosition = savedInstanceState.getInt(PAGER_CURRENT_ITEM, 0);
        } else {
            mInitialPosition = (Integer) getIntent().getSerializableExtra("tv.wizzard.podcastapp.list_position");
        }
        mListDescriptor = getIntent().getParcelableExtra("tv.wizzard.podcastapp.list_descriptor");

        // This will invoke the overridden LoaderCallbacks' onCreateLoader method, which creates the
        // custom CursorLoader defined below.. this kicks off the query on a background thread.
        getLoaderManager().initLoader(0, null, this);

        // All three receivers are registered on the application context with the app's private
        // permission, so they must be unregistered in onDestroy or they outlive the activity.
        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE");
        LibsynApp.getContext().registerReceiver(mOnDbUpdateCompleteNotification, filter,
                tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);

        IntentFilter filterNewAdded = new IntentFilter("tv.wizzard.podcastapp.DB_NEW_ADDED");
        LibsynApp.getContext().registerReceiver(mOnDbNewAddedNotification, filterNewAdded,
                tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);

        IntentFilter filterPlaythrough = new IntentFilter("tv.wizzard.podcastapp.PLAYTHROUGH");
        LibsynApp.getContext().registerReceiver(mOnActionPlaythroughNotification, filterPlaythrough,
                tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);

        FragmentManager fragmentManager = getFragmentManager();
        // The panel listener is attached on every creation, because a restored fragment is reused
        // but the sliding layout is new.
        Fragment fragment = fragmentManager.findFragmentById(R.id.nowPlayingContainerItemPager);
        // The now-playing fragment is added only on first creation; after recreation the
        // FragmentManager restores it, and the new layout's panel listener is attached to it.
        if (fragment == null) {
            fragment = new NowPlayingFragment();
            fragmentManager.beginTransaction().add(R.id.nowPlayingContainerItemPager, fragment).commit();
        }
        final NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) fragment;

        SlidingUpPanelLayout slidingLayout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
        if (slidingLayout != null) {
            slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {}

                @Override
                public void onPanelCollapsed(View panel) {}

                @Override
                public void onPanelExpanded(View panel) {
                    nowPlayingFragment.expanded();
                }

                @Override
                public void onPanelAnchored(View panel) {}

                @Override
                public void onPanelHidden(View panel) {}
            });
        }

        // Example: if the saved state holds ORIENTATION_PORTRAIT and the activity is now
        // ORIENTATION_LANDSCAPE, the flag is set; a landscape-to-landscape or
        // landscape-to-portrait recreation leaves it false.
        mOrientation = getResources().getConfiguration().orientation;
        if (savedInstanceState != null) {
            int prevOrientation = savedInstanceState.getInt(PAGER_SAVE_ORIENTATION, 0);
            if ((mOrientation == Configuration.ORIENTATION_LANDSCAPE) &&
                    (prevOrientation == Configuration.ORIENTATION_PORTRAIT)) {
                mRotatedLandscape = true;
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);

        // Car mode opens only when all of these hold: the activity was just rotated into
        // landscape, the service is playing, and the playback item is audio with a nonzero
        // associated item id. The new activity gets that item id and the current list descriptor.
        if ((mMediaPlayerService != null) && mRotatedLandscape && mMediaPlayerService.isPlaying()) {
            PlaybackItem playbackItem = mMediaPlayerService.getPlaybackItem();
            if ((playbackItem != null) && playbackItem.isAudio() && (playbackItem.getAssociatedItemId() != 0)) {
                Intent intent = new Intent(this, CarModeActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("tv.wizzard.podcastapp.list_element_id", playbackItem.getAssociatedItemId());
                extras.putParcelable("tv.wizzard.podcastapp.list_descriptor", mListDescriptor);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }

        // The flag is cleared on every connection, so a later reconnection without a fresh
        // rotation does not launch car mode again.
        mRotatedLandscape = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGER_CURRENT_ITEM, mViewPager.getCurrentItem());
        // The orientation stored here is the one from creation, not the current one, so the next
        // instance can compare it with its own.
        outState.putInt(PAGER_SAVE_ORIENTATION, mOrientation);
    }

    @Override
    public void onDestroy() {
        // Loader 0 is destroyed before the base teardown, and then each receiver registered in
        // onCreate is removed.
        getLoaderManager().destroyLoader(0);
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnDbUpdateCompleteNotification);
        LibsynApp.getContext().unregisterReceiver(mOnDbNewAddedNotification);
        LibsynApp.getContext().unregisterReceiver(mOnActionPlaythroughNotification);
    }

    // This is the broadcast receiver that alerts the app that a db update is complete.. when this
    // received, we need to re-query to get the new items.
    private BroadcastReceiver mOnDbUpdateCompleteNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // restartLoader throws away the old query and runs a new one; the result arrives in
            // onLoadFinished, which refills the existing adapter.
            getLoaderManager().restartLoader(0, null, ItemPagerActivity.this);
        }
    };

    // This is the broadcast receiver that alerts the app that new items were added to the db... when this
    // received, we need to re-query to get the new items.
    private BroadcastReceiver mOnDbNewAddedNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getLoaderManager().restartLoader(0, null, ItemPagerActivity.this);
        }
    };

    /**
     * On a playthrough broadcast, moves the pager one page in either direction when the
     * neighbouring page's item id matches the broadcast id, which defaults to 0 if the extra is
     * missing. The previous page is checked first. Example: on page 3, if page 2 matches, the
     * pager animates to page 2 and page 4 is not examined.
     */
    private BroadcastReceiver mOnActionPlaythroughNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((mPagerAdapter != null) && (mViewPager != null)) {
                long playthroughItemId = intent.getLongExtra("playthroughItemId", 0);
                int position = mViewPager.getCurrentItem();
                if (position > 0) {
                    // getItem builds a new fragment for the neighbouring row; it is used here only
                    // to read that row's item id.
                    ItemDetailFragment prevFragment = (ItemDetailFragment) mPagerAdapter.getItem(position - 1);
                    if (prevFragment.getItemId() == playthroughItemId) {
                        mViewPager.setCurrentItem(position - 1, true);
                        return;
                    }
                }
                // The upper bound keeps position + 1 inside the cursor; on the last page no
                // forward check is made.
                if (position < mPagerAdapter.getCount() - 1) {
                    ItemDetailFragment nextFragment = (ItemDetailFragment) mPagerAdapter.getItem(position + 1);
                    if (nextFragment.getItemId() == playthroughItemId) {
                        mViewPager.setCurrentItem(position + 1, true);
                    }
                }
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; the loader always queries the list descriptor read from the
        // intent.
        return new PagerCursorLoader(ItemPagerActivity.this, mListDescriptor);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The first result creates the adapter and applies the pending position exactly once.
        // Later results, from restartLoader, only swap the cursor, so the pager does not jump back
        // to the initial page.
        if (mPagerAdapter == null) {
            mPagerAdapter = new ItemCursorPagerAdapter(getFragmentManager(), (ItemDatabase.ItemCursor)cursor, mListDescriptor);
            mViewPager.setAdapter(mPagerAdapter);
            if (mInitialPosition != -1) {
                mViewPager.setCurrentItem(mInitialPosition);
                mInitialPosition = -1;
            }
        } else {
            mPagerAdapter.refill(cursor);
        }

        // The transition is started from a posted runnable rather than inline, so the pager can
        // lay out its first pages before the shared-element animation runs. The flag makes this
        // happen only after the first load.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && mTransitionsPostponed) {
                    startPostponedEnterTransition();
                    mTransitionsPostponed = false;
                }
            }
        },1);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public void setSwipeEnabled(boolean enabled) {
        mViewPager.setEnabled(enabled);
    }


    // ******************************** Private Classes *******************************

    /* This pager adapter makes use of a cursor to create ItemDetailFragment page instances,
     * The instances are saved in the FragmentManager for caching.
     */
    private static class ItemCursorPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Not final, because refill replaces it with each new query result.
         */
        private ItemDatabase.ItemCursor mItemCursor;
        private final ListDescriptor mListDescriptor;

        public ItemCursorPagerAdapter(FragmentManager fm, ItemDatabase.ItemCursor cursor, ListDescriptor listDescriptor) {
            super(fm);
            mItemCursor = cursor;
            mListDescriptor = listDescriptor;
        }

        public void refill(Cursor cursor) {
            // The same cursor object delivered again does not trigger a page rebuild; only a new
            // cursor calls notifyDataSetChanged.
            if (mItemCursor != cursor) {
                mItemCursor = (ItemDatabase.ItemCursor)cursor;
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // With no cursor, null is returned; getCount reports 0 in that case, so the pager does
            // not ask for pages.
            Fragment fragment = null;

            if (mItemCursor != null) {
                // The shared cursor is moved to the requested row before reading, so each call
                // depends on this positioning and not on where the cursor was left.
                mItemCursor.moveToPosition(position);
                Item item = mItemCursor.getItem();
                fragment = ItemDetailFragment.newInstance(item.getItemId());
                Bundle args = fragment.getArguments();
                // The list descriptor is added to the arguments created by newInstance, so each
                // page knows which list it belongs to.
                args.putParcelable("tv.wizzard.podcastapp.list_descriptor", mListDescriptor);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return (mItemCursor != null ? mItemCursor.getCount() : 0);
        }
    }

    /**
     * Runs the item query for the list descriptor fixed at construction; a restart builds a new
     * instance with the same descriptor.
     */
    private static class PagerCursorLoader extends SQLiteCursorLoader {
        private ListDescriptor mListDescriptor;

        public PagerCursorLoader(Context context, ListDescriptor listDescriptor) {
            super(context);
            mListDescriptor = listDescriptor;
        }

        @Override
        protected Cursor loadCursor() {
            return ItemManager.get().queryItems(mListDescriptor);
        }
    }
}
