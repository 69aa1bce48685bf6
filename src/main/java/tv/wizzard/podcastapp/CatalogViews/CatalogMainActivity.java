/*
 * Hosts the main catalog screen: it picks a destination id from a resource or the launching
 * intent's list descriptor, loads that show in the background with a loader and keeps it current.
 * The loader path is initShow or a show-updated broadcast, then bgLoadShow, then onLoadFinished,
 * which stores mShow, retries null results, updates the background and notifies fragments
 * implementing showUpdatedCallback. onCreate builds one fragment transaction holding the left list
 * fragment and the now-playing panel, and commits it only after setContentView. On landscape
 * tablets secondary views open in a right-hand container; elsewhere they open as a separate
 * activity. Private apps are sent to a login screen from onResume and from each show-updated
 * broadcast.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.app.ActivityOptions;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;

import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Loaders.ShowLoader;
import tv.wizzard.podcastapp.MainViews.ItemListMainFragment;
import tv.wizzard.podcastapp.MainViews.LibsynActionBarActivity;
import tv.wizzard.podcastapp.MainViews.MainFragment;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.BgImageManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Player.NowPlayingFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.LoginActivity;
import tv.wizzard.podcastapp.Views.LoginFragment;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;

public class CatalogMainActivity extends LibsynActionBarActivity
	implements MainFragment.Callbacks
{
	/**
	 * Bundle key that bgLoadShow uses to pass mDestId to the loader; onCreateLoader reads it back
	 * with the same key.
	 */
	private static final String ARG_DEST_ID = "DEST_ID";

	private static final String TAG = "CatalogMainActivity";
    public static final String EXTRA_LIST_DESCRIPTOR = "tv.wizzard.android.list_descriptor";
    protected LibsynImageView mBackgroundImage;
	protected Show mShow;
	/**
	 * Counts consecutive null loader results; it is reset to 0 on a successful load or when
	 * retrying gives up.
	 */
	protected int mRetryCount = 0;
	/**
	 * Posts the delayed retry runnables; onDestroy clears its queue so no retry outlives the
	 * activity.
	 */
	private Handler mRetryHandler = new Handler();
	/**
	 * Set by onSectionAttached and read by restoreActionBar; a non-empty title image replaces the
	 * text title.
	 */
	private String mTitleImage;
	private CharSequence mTitle;
	private CharSequence mSuperscript;
	/**
	 * A value of 0 means no show. Only values above 0 trigger loading, and both the receiver and
	 * the login intent read this value.
	 */
	private long mDestId;
    private FrameLayout mRightContainer;
	

	/**
	 * Registered in onCreate on the application context and unregistered in onDestroy, so it only
	 * fires while this activity exists.
	 */
	private BroadcastReceiver mOnDbShowUpdatedNotification = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// force login to be updated
			checkPrivatePremium();

			// Defaults to -1 when the extra is missing; that id is not expected to equal a loaded
			// show's dest id.
			long destId = intent.getLongExtra("destId", -1);

			// Reloads only when the broadcast concerns the show on screen; while mShow is still
			// null nothing is reloaded.
			if (mShow != null && destId == mShow.getDestId())
			{
				Log.i(TAG, "show updated");
				// show updated
				bgLoadShow();
			}
		}
	};

	/**
	 * The app_dest_id resource takes precedence over the intent's descriptor, and nothing runs
	 * once mShow is set. For example, a resource value of "42" makes mDestId 42; the show is then
	 * fetched synchronously from ShowManager and reloaded in the background.
	 */
	protected void initShow()
	{
		if (mShow == null)
		{
			mDestId = 0;
            if (!Utils.empty(getResources().getString(R.string.app_dest_id)))
            {
                // parseInt throws NumberFormatException if the resource is not a plain integer.
                mDestId = Integer.parseInt(getResources().getString(R.string.app_dest_id));
            }
            else
            {
                ListDescriptor listDescriptor = getIntent().getParcelableExtra(EXTRA_LIST_DESCRIPTOR);
                if (listDescriptor != null)
                {
                    mDestId = listDescriptor.getDestId();
                }
            }

			if (mDestId > 0)
			{
				// This lookup may return null; the background load below fills mShow later in
				// onLoadFinished.
				mShow = ShowManager.get().getShow(mDestId);
				bgLoadShow();
				// SNS registration happens only in single-show apps (empty app_catalog_id) whose
				// show has alerts; if the show was not yet available, onLoadFinished does it on
				// the first load instead.
				if (mShow != null && mShow.hasAlerts() && Utils.empty(LibsynApp.getContext().getString(R.string.app_catalog_id)))
				{
					SNSManager.get().registerWithSNS();
				}
			}
		}
	}

    /**
     * Subclasses override this to inflate a different layout; the views looked up in onCreate are
     * null-checked where the code allows for them to be missing.
     */
    protected int getLayoutResId()
    {
        return R.layout.activity_catalog_main;
    }


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs before the fragment setup so mShow and mDestId are already set when the layout and
		// background are chosen.
		initShow();


        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        ListDescriptor listDescriptor = getIntent().getParcelableExtra(EXTRA_LIST_DESCRIPTOR);

        if (listDescriptor != null) {
            int curPos = 0;
            // Tag "0" is also the first tag scanned in onLoadFinished, which is how this list
            // fragment receives show updates.
            Fragment fragment = fragmentManager.findFragmentByTag(Integer.toString(curPos));
            if (fragment != null) {
                // A fragment restored under tag "0" is replaced, so the new one gets the
                // descriptor from the current intent.
                transaction.remove(fragment);
                fragment = null;
            }
            if (fragment == null) {
                fragment = ItemListMainFragment.newInstance(ItemListMainFragment.class, 0);
                // newInstance may leave the arguments null, so a fresh Bundle is created;
                // otherwise the descriptor is added to the existing arguments.
                Bundle newExtras = fragment.getArguments();
                Bundle extras;
                if (newExtras == null) extras = new Bundle();
                else extras = newExtras;
                extras.putParcelable("tv.wizzard.podcastapp.fragment_user_object", listDescriptor);
                fragment.setArguments(extras);
                transaction.add(R.id.leftContainer, fragment, Integer.toString(curPos));
            }
        }

		// The content view is set before commit so the container ids exist when the transaction
		// runs.
		setContentView(getLayoutResId());

        mRightContainer = (FrameLayout) findViewById(R.id.rightContainer);


		mBackgroundImage = (LibsynImageView) findViewById(R.id.backgroundImage);
		// The image view is handed over before the setBgUrl calls below and in onLoadFinished use
		// it.
		BgImageManager.get().setImageView(mBackgroundImage);

		IntentFilter intentFilter = new IntentFilter("tv.wizzard.podcastapp.DB_SHOW_UPDATED");
		// The permission argument means only senders holding that app permission can deliver the
		// show-updated broadcast.
		LibsynApp.getContext().registerReceiver(mOnDbShowUpdatedNotification, intentFilter
			, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);

        Fragment fragment = fragmentManager.findFragmentById(R.id.nowPlayingContainerMain);
        // The now-playing fragment is added only once; on recreation the restored instance is kept
        // and the new layout's slide listener is set for it.
        if (fragment == null)
        {
            fragment = new NowPlayingFragment();
            transaction.add(R.id.nowPlayingContainerMain, fragment);
        }
        final NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) fragment;

        // support lower screen resolutions where we don't need the sliding up window
        SlidingUpPanelLayout slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        if (slidingLayout != null)
        {
            slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                }

                @Override
                public void onPanelExpanded(View panel) {
                    nowPlayingFragment.expanded();
                }

                @Override
                public void onPanelCollapsed(View panel) {
                }

                @Override
                public void onPanelAnchored(View panel) {
                }

                @Override
                public void onPanelHidden(View panel) {
                }
            });
        }

        // This single commit adds both the left list fragment (when a descriptor was given) and
        // the now-playing fragment.
        transaction.commit();

		// The show's own background URL wins; the application-wide one is used when there is no
		// show, no image view or an empty show URL.
		if (mShow != null && mBackgroundImage != null && !Utils.empty(mShow.getBgUrl()))
		{
			BgImageManager.get().setBgUrl(mShow.getBgUrl());
		}
		else
		{
			Application application = ApplicationManager.get().getApplication();
			if (application != null)
			{
				BgImageManager.get().setBgUrl(application.getBgUrl());
			}
		}


		// restoreActionBar later finds the title text and image views inside this custom view.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.actionbar);
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		checkPrivatePremium();
	}


	private void checkPrivatePremium()
	{
		// Login is launched only if all of these hold: the app is private ("1"), there is no init
		// token, no screenshot run is active, the user is not logged in, and the
		// LoginActivityRunning preference is false.
		if (getResources().getString(R.string.is_private).equals("1")
			&& Utils.empty(getResources().getString(R.string.init_token))
			&& !LibsynApp.isScreenshotting()
				&& !LoginFragment.isLoggedIn()
				&& Utils.readBooleanPreference("LoginActivityRunning") == false)
		{
			Intent mylibsynIntent = new Intent(this, LoginActivity.class);
			// The dest id is passed to the login screen as a string.
			mylibsynIntent.putExtra(LoginActivity.DEST_ID, "" + mDestId);
			startActivityForResult(mylibsynIntent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK, including backing out of login, closes this activity;
		// the request code is not checked.
		if (resultCode != RESULT_OK)
		{
			finish();
		}
	}


	@Override
	public void onSectionAttached(int number)
	{
		// Caches the menu entry for this position so restoreActionBar can redraw the title later.
		mSuperscript = MainMenuManager.get().getSuperscriptForPosition(number);
		mTitle = MainMenuManager.get().getTitleForPosition(number);
		mTitleImage = MainMenuManager.get().getMenuImageForPosition(number);
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();

		LibsynApp.getContext().unregisterReceiver(mOnDbShowUpdatedNotification);
		mRetryHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Needs onSectionAttached to have set mTitle and mSuperscript first. Without a title image,
	 * the superscript is appended and shrunk; for example, title "Shows" (5 chars) plus "2" spans
	 * indices 5 to 6 at half size.
	 */
	public void restoreActionBar()
	{
		// *** refresh the actionbar after pressing back button
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);

		View customView = actionBar.getCustomView();
		if (customView != null)
		{
			TextView titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
			ImageView titleImageView = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_image);
			if (Utils.empty(mTitleImage))
			{
				if (mSuperscript.length() > 0)
				{
					SpannableStringBuilder cs = new SpannableStringBuilder(mTitle.toString() + mSuperscript.toString());
					int titleLength = mTitle.length();
					int superscriptLength = mSuperscript.length();
					cs.setSpan(new SuperscriptSpan(), titleLength, titleLength + superscriptLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					cs.setSpan(new RelativeSizeSpan((float) .5), titleLength, titleLength + superscriptLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleTextView.setText(cs);
				}
				else
				{
					titleTextView.setText(mTitle);
				}

				titleTextView.setVisibility(View.VISIBLE);
				titleImageView.setVisibility(View.GONE);
			} else
			{
				titleTextView.setVisibility(View.GONE);
				titleImageView.setVisibility(View.VISIBLE);
				// The image is scaled to fit inside a 500 by 500 pixel box, keeping its aspect
				// ratio.
				Picasso.with(LibsynApp.getContext()).load(mTitleImage).resize(500, 500)
						.centerInside().into(titleImageView);
			}
		}
	}

    @Override
    public void onLayoutSecondaryView(Class<?> secondaryFragment, Class<?> secondaryActivity) {
        // layout secondary (right-hand) view
        int orientation = getResources().getConfiguration().orientation;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // Only resizes the right container and sets the keyboard mode; adding fragments is left to
        // onSecondaryView. Width 0 hides the pane and wrap_content shows it.
        if (isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE && mRightContainer != null)
        {
            // open secondary view on right-hand side
            if (secondaryFragment == null)
            {
                // set the width to 0
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                mRightContainer.setLayoutParams(param);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            else
            {
                // set the width to wrap_content
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mRightContainer.setLayoutParams(param);
                // ADJUST_NOTHING is used while the pane is visible; ADJUST_RESIZE is used in every
                // other branch.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }
        else
        {
            // close secondary view by setting its width to 0
            if (mRightContainer != null)
            {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                mRightContainer.setLayoutParams(param);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

    }

	@Override
    public void onSecondaryView(Class<?> secondaryFragment, Class<?> secondaryActivity, Bundle extrasBundle, boolean startActivity, View transitionView)
	{
        // launch secondary view
        int orientation = getResources().getConfiguration().orientation;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // open secondary view on right-hand side
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Any old secondary fragment is removed even when no new one is supplied, which clears
            // the pane.
            Fragment oldSecondary = fm.findFragmentById(R.id.rightContainer);
            if (oldSecondary != null)
            {
                // remove existing secondary fragment
                ft.remove(oldSecondary);
            }
            if (secondaryFragment != null && extrasBundle != null)
            {
                // ask fragment to construct itself with extras bundle. must implement static factory method.
                try
                {
                    // The bundle must hold a Long under this key, and the fragment class must
                    // declare a static newInstance(long). Any failure is caught and logged, and
                    // the removal is still committed.
                    long elementId = (Long) extrasBundle.getSerializable("tv.wizzard.podcastapp.list_element_id");
                    Method method = secondaryFragment.getDeclaredMethod("newInstance", long.class);
                    Fragment fragment = (Fragment) method.invoke(null, elementId);

                    // combine any extras bundle from the fragment's newInstance with the one we received
                    Bundle existingBundle = fragment.getArguments();
                    // Keys from the fragment's own arguments overwrite same-named keys in the
                    // received bundle.
                    extrasBundle.putAll(existingBundle);
                    fragment.setArguments(extrasBundle);

                    ft.add(R.id.rightContainer, fragment);
                }
                catch (Exception e)
                {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            ft.commit();
        }
        else
        {
            // Off tablet-landscape nothing happens unless startActivity is true and both the
            // activity class and the bundle are given.
            if (startActivity && secondaryActivity != null && extrasBundle != null)
            {
                // open secondary view full screen
                Intent i = new Intent(this, secondaryActivity);
                i.putExtras(extrasBundle);
                if (transitionView != null)
                {
                    // invoke new activity with transitionView as the hero;
                    // the view that will be morphed into the new activity, and contain a matching transition name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // The transition name must match a view in the started activity for the
                        // shared-element animation to link them.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, transitionView, transitionView.getTransitionName());
                        // start the new activity
                        startActivity(i, options.toBundle());
                    }
                    else
                    {
                        startActivity(i);
                    }
                }
                else
                {
                    startActivity(i);
                }
            }
        }

	}


	public interface screenShot
	{
		public void doScreenshot();
	}


    /**
     * Called from initShow, the show-updated receiver and the retry runnable. restartLoader with
     * id (int) mDestId drops any running load for that id and starts a new one.
     */
    private void bgLoadShow()
    {
		if (mDestId > 0)
		{
			Bundle args = new Bundle();
			LoaderManager lm = getLoaderManager();
			args.putSerializable(ARG_DEST_ID, mDestId);
			lm.restartLoader((int)mDestId, args, new ShowLoaderCallbacks());
		}
	}


	private class ShowLoaderCallbacks implements LoaderManager.LoaderCallbacks<Show>
	{
		@Override
		public Loader<Show> onCreateLoader(int id, Bundle args)
		{
			return new ShowLoader(LibsynApp.getContext(), args.getLong(ARG_DEST_ID));
		}

		@Override
		public void onLoadFinished(Loader<Show> loader, Show show)
		{
			// True only when mShow was still null before this result, so SNS registration and the
			// subclass hook know it is the first load.
			boolean loaderShowFirstLoad = false;

			// A null result is retried every 5 seconds, 10 times at most. After that, or a show
			// loaded, the counter resets, so a later broadcast starts a fresh series.
			if (show == null)
			{
				mRetryCount++;
				// Results count 1 to 10 each schedule a retry 5 seconds later; the eleventh
				// consecutive null resets the count with no retry.
				if (mRetryCount > 10)
				{
					// give up
					mRetryCount = 0;
				} else
				{
					// keep trying
					mRetryHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							bgLoadShow();
						}
					}, 5000);
				}
			}
			else
			{
				mRetryCount = 0;

				if (mShow == null)
				{
					if (show != null)
					{
						loaderShowFirstLoad = true;
					}
				}

				mShow = show;

				if (mShow != null && mBackgroundImage != null && !Utils.empty(mShow.getBgUrl()))
				{
					BgImageManager.get().setBgUrl(mShow.getBgUrl());
				}

				if (mShow != null)
				{
					// Fragments tagged "0" to "19" are notified; the list fragment added in
					// onCreate uses tag "0".
					for (int i = 0; i < 20; ++i)
					{
						Fragment leftFragment = getFragmentManager().findFragmentByTag(Integer.toString(i));
						if (leftFragment instanceof showUpdatedCallback)
						{
							((showUpdatedCallback)leftFragment).onShowUpdated(mShow);
						}
					}
					// The right-hand secondary fragment receives the same refreshed show.
					Fragment rightFragment = getFragmentManager().findFragmentById(R.id.rightContainer);
					if (rightFragment instanceof showUpdatedCallback)
					{
						((showUpdatedCallback)rightFragment).onShowUpdated(mShow);
					}

					if (loaderShowFirstLoad && mShow != null && mShow.hasAlerts() && Utils.empty(LibsynApp.getContext().getString(R.string.app_catalog_id)))
					{
						// do sns registration the first time after loading a show
						SNSManager.get().registerWithSNS();
					}

					// Runs after all fragments have been notified.
					loaderLoadedShow(loaderShowFirstLoad);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Show> loader)
		{
		}
	}

	// override this in derived class to take action after loading show
	protected void loaderLoadedShow(boolean firstTime)
	{
	}

	/**
	 * Fragments implement this to receive each newly loaded Show from onLoadFinished.
	 */
	public interface showUpdatedCallback
	{
		public void onShowUpdated(Show show);
	}

    public interface ShownCallback
    {
        public void onFragmentShown();
    }
}
