/*
 * Shows one catalog show, looked up by its destId in ShowManager, and lets the user follow or
 * unfollow it and open its episode lists, extras, share and contact screens. The destId comes from
 * the arguments set by newInstance and is read in onCreate. Every draw goes through updateViews,
 * which fetches the show again so the views match the stored state. updateViews runs once the
 * views exist, after each follow toggle, and on each DB_SHOW_UPDATED broadcast that names this
 * destId. The receiver stays registered from onCreate to onDestroy, which is longer than the views
 * live.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.MainViews.ShowContactActivity;
import tv.wizzard.podcastapp.MainViews.ShowExtrasActivity;
import tv.wizzard.podcastapp.MainViews.ShowShareActivity;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;

/**
 * One catalog show: its image, title and description, follow or unfollow, and the ways to its
 * episodes (its favorites and downloads once followed), extras, share and contact. Redrawn when
 * the backend has updated the show (DB_SHOW_UPDATED).
 */
public class CatalogShowDetailFragment extends LibsynFragment {
    /**
     * Key of the destId in the arguments bundle. Unlike a constructor value, the arguments survive
     * when the system recreates the fragment.
     */
    private static final String ARG_DEST_ID = "tv.wizzard.podcastapp.catalog_show_destid";

    /**
     * Set once in onCreate and then used for every lookup and for every screen opened from here.
     */
    private long mDestId;
    /**
     * Replaced on each updateViews call. It is null when ShowManager has no show for the id, and
     * then the views keep whatever they showed before.
     */
    private Show mShow;

    private LibsynImageView mImageView;
    private TextView mTitle, mDescription;
    private Button mFollowButton, mFavoritesButton, mDownloadsButton, mExtrasButton, mShareButton, mContactButton;

    /**
     * Redraws only for broadcasts about this show; an intent without destId yields -1 and is
     * ignored. The mTitle check skips broadcasts that arrive after onCreate but before
     * onCreateView has found the views.
     */
    private BroadcastReceiver mOnDbShowUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getLongExtra("destId", -1) == mDestId && mTitle != null) {
                updateViews();
            }
        }
    };

    public static CatalogShowDetailFragment newInstance(long destId) {
        Bundle args = new Bundle();
        args.putLong(ARG_DEST_ID, destId);
        CatalogShowDetailFragment fragment = new CatalogShowDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestId = getArguments().getLong(ARG_DEST_ID);
        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.DB_SHOW_UPDATED");
        // Only senders holding the app's PRIVATE permission reach the receiver. The unregister in
        // onDestroy must match this call.
        LibsynApp.getContext().registerReceiver(mOnDbShowUpdated, filter, tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnDbShowUpdated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.catalog_show_detail_fragment, container, false);

        mImageView = (LibsynImageView) v.findViewById(R.id.show_detail_image);
        mTitle = (TextView) v.findViewById(R.id.show_detail_title);
        mDescription = (TextView) v.findViewById(R.id.show_detail_description);
        mFollowButton = (Button) v.findViewById(R.id.show_detail_follow);
        mFavoritesButton = (Button) v.findViewById(R.id.show_detail_favorites);
        mDownloadsButton = (Button) v.findViewById(R.id.show_detail_downloads);
        mExtrasButton = (Button) v.findViewById(R.id.show_detail_extras);
        mShareButton = (Button) v.findViewById(R.id.show_detail_share);
        mContactButton = (Button) v.findViewById(R.id.show_detail_contact);

        // An install position below zero means not followed, so a tap follows an unfollowed show
        // and unfollows a followed one. It then redraws so the button text and the favorites and
        // downloads buttons change with the new state.
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShow.getInstallPosition() < 0) {
                    mShow.installShow(getActivity());
                } else {
                    mShow.uninstallShow(getActivity());
                }
                updateViews();
            }
        });
        // The episodes button is always shown, so it needs no field.
        v.findViewById(R.id.show_detail_episodes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openList(LibsynListDescriptor.TYPE_EPISODES);
            }
        });
        mFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openList(LibsynListDescriptor.TYPE_FAVORITES);
            }
        });
        mDownloadsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openList(LibsynListDescriptor.TYPE_DOWNLOADS);
            }
        });
        mExtrasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShowExtrasActivity.class);
                intent.putExtra(ShowExtrasActivity.EXTRA_DESTID, mDestId);
                startActivity(intent);
            }
        });
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShowShareActivity.class);
                intent.putExtra(ShowShareActivity.EXTRA_DESTID, mDestId);
                startActivity(intent);
            }
        });
        mContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShowContactActivity.class);
                intent.putExtra(ShowContactActivity.EXTRA_DESTID, mDestId);
                startActivity(intent);
            }
        });

        // First draw, done after every view and listener is in place, because updateViews touches
        // each view field.
        updateViews();
        return v;
    }

    /**
     * Opens the show's list of the given type in CatalogMainActivity, as the playlists page does.
     */
    private void openList(int type) {
        ListDescriptor descriptor = new ListDescriptor(type, mDestId);
        // Carries the navigation drawer position stored in preferences into the new screen, or -1
        // when none is stored.
        descriptor.setDrawerSelectedIdx(Utils.readIntPreference("selected_navigation_drawer_position", -1));
        Intent intent = new Intent(getActivity(), CatalogMainActivity.class);
        intent.putExtra(CatalogMainActivity.EXTRA_LIST_DESCRIPTOR, descriptor);
        startActivity(intent);
    }

    private void updateViews() {
        // Read fresh from ShowManager rather than kept, so a follow toggle or a backend update is
        // picked up.
        mShow = ShowManager.get().getShow(mDestId);
        if (mShow == null) {
            return;
        }
        getActivity().setTitle(mShow.getTitle());
        mImageView.imageLoadUrl(LibsynApp.getContext(), mShow.getUrl(), 0, 0,
                R.drawable.ic_launcher, R.drawable.ic_launcher);
        mTitle.setText(mShow.getTitle());
        mDescription.setText(mShow.getDescription());

        // Per-show favorites and downloads exist only while the show is followed
        boolean followed = mShow.getInstallPosition() >= 0;
        mFollowButton.setVisibility(View.VISIBLE);
        mFollowButton.setText(followed ? R.string.catalog_unfollow : R.string.catalog_follow);
        mFavoritesButton.setVisibility(followed ? View.VISIBLE : View.GONE);
        mDownloadsButton.setVisibility(followed ? View.VISIBLE : View.GONE);

        mExtrasButton.setVisibility(mShow.hasExtras() ? View.VISIBLE : View.GONE);
        // Share is hidden in any build whose is_private resource is "1", whatever the show offers.
        // Extras and contact depend only on the show.
        boolean isPrivate = getResources().getString(R.string.is_private).equals("1");
        mShareButton.setVisibility(!isPrivate && mShow.hasShare() ? View.VISIBLE : View.GONE);
        mContactButton.setVisibility(mShow.hasContact() ? View.VISIBLE : View.GONE);
    }
}
