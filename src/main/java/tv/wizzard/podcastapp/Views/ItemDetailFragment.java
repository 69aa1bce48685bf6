package tv.wizzard.podcastapp.Views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.Managers.FavoritesManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Player.MediaPlayerConnection;
import tv.wizzard.podcastapp.Player.MediaPlayerService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.CustomDetailsLayout;
import tv.wizzard.podcastapp.Widgets.LibsynDownloadInfoButton;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;
import tv.wizzard.podcastapp.Widgets.LibsynInfoButton;
import tv.wizzard.podcastapp.Widgets.ObservableScrollView;
import tv.wizzard.podcastapp.Widgets.ScrollViewListener;

/**
 * Base of the episode screens. onCreate loads the item named by the list_element_id argument and
 * its show (or, with no item, the show of list_show_id); onCreateView finds the shared widgets and
 * wires the info buttons (favorite, download, notes, bonus, comments). updateStaticWidgets draws
 * what is fixed for the item, updateDynamicWidgets what changes with it; a DB_ITEM_UPDATED
 * broadcast reloads the item and redraws the dynamic part. The player service arrives through
 * onMediaPlayerConnected, after which serviceBound runs.
 */
public abstract class ItemDetailFragment extends LibsynFragment implements MediaPlayerConnection, ScrollViewListener {
    private static final String TAG = "ItemDetailFragment";

    protected Item mItem;
    protected Show mShow;
    protected ImageView mImageView;
    protected TextView mTitle;
    protected ViewGroup mRootContainer;
    protected MediaPlayerService mMediaPlayerService;

    private CustomDetailsLayout mDetailsLayout;
    private LibsynInfoButton mFavoriteButton;
    private LibsynDownloadInfoButton mDownloadButton;
    // The pager's last word on whether this page is shown; a page it makes again from saved state
    // gets its old hint back when added, after the pager made it the page shown.
    private Boolean mShown;

    /**
     * Picks the screen by the item's file class; null when the item is unknown. The arguments
     * carry the item id and the show's episode list as the default list descriptor.
     */
    public static ItemDetailFragment newInstance(long itemId) {
        Item item = ItemManager.get().getItem(itemId);
        if (item == null) {
            return null;
        }

        ItemDetailFragment fragment;
        String fileClass = item.getFileClass();
        if ("audio".equals(fileClass)) {
            fragment = new AudioItemDetailFragment();
        } else if ("video".equals(fileClass)) {
            fragment = new VideoItemDetailFragment();
        } else if ("pdf".equals(fileClass)) {
            fragment = new PdfItemDetailFragment();
        } else {
            fragment = new TextItemDetailFragment();
        }

        Bundle args = new Bundle();
        args.putSerializable("tv.wizzard.podcastapp.list_element_id", itemId);
        args.putParcelable("tv.wizzard.podcastapp.list_descriptor",
                new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES, item.getDestId()));
        fragment.setArguments(args);
        return fragment;
    }

    protected abstract int getLayoutResId();

    /**
     * Title of the screen, shown as the activity title while the page is in front; null keeps
     * the activity's own.
     */
    protected String getFragmentTitleText() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long itemId = getItemId();
        if (itemId != 0) {
            mItem = ItemManager.get().getItem(itemId);
        }
        if (mItem != null) {
            mShow = ShowManager.get().getShow(mItem.getDestId());
        } else if (getArguments() != null && getArguments().containsKey("tv.wizzard.podcastapp.list_show_id")) {
            mShow = ShowManager.get().getShow(getArguments().getLong("tv.wizzard.podcastapp.list_show_id"));
        }

        LibsynApp.getContext().registerReceiver(mOnItemUpdated, new IntentFilter("tv.wizzard.podcastapp.DB_ITEM_UPDATED"),
                tv.wizzard.podcastapp.Manifest.permission.PRIVATE, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnItemUpdated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);

        mImageView = (ImageView) rootView.findViewById(R.id.itemImage);
        mTitle = (TextView) rootView.findViewById(R.id.itemTitle);
        mRootContainer = (ViewGroup) rootView.findViewById(R.id.rootContainer);
        mDetailsLayout = (CustomDetailsLayout) rootView.findViewById(R.id.detailsLayout);

        ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(R.id.detailScrollView);
        if (scrollView != null) {
            scrollView.setScrollViewListener(this);
        }

        if (mItem != null) {
            setupInfoButtons(rootView);
        }

        updateStaticWidgets();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showTitle();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mShown = isVisibleToUser;
        if (isVisibleToUser && isResumed()) {
            showTitle();
        }
    }

    private void showTitle() {
        if ((mShown != null ? mShown : getUserVisibleHint()) && getFragmentTitleText() != null && getActivity() != null) {
            getActivity().setTitle(getFragmentTitleText());
        }
    }

    /**
     * The info buttons the layout holds: favorite and download toggle, notes, bonus and comments
     * open their screens. A button the item has no content for is hidden.
     */
    private void setupInfoButtons(View rootView) {
        mFavoriteButton = (LibsynInfoButton) rootView.findViewById(R.id.favoriteButton);
        if (mFavoriteButton != null) {
            mFavoriteButton.setCheckChangedCallback(new LibsynInfoButton.CheckChangedCallback() {
                @Override
                public boolean allowCheckChange(boolean isChecked) {
                    // Unfavoriting asks first; the answer toggles the button without asking again.
                    boolean toggleNow = FavoritesManager.get().askToggle(getActivity(), isChecked, mItem, new FavoritesManager.yesToggleListener() {
                        @Override
                        public void askToggleYes() {
                            FavoritesManager.get().toggleFavorites(!isChecked, mItem);
                            mFavoriteButton.overrideClick();
                        }
                    });
                    if (toggleNow) {
                        FavoritesManager.get().toggleFavorites(!isChecked, mItem);
                    }
                    return toggleNow;
                }
            });
        }

        mDownloadButton = (LibsynDownloadInfoButton) rootView.findViewById(R.id.downloadButton);
        if (mDownloadButton != null) {
            if (Utils.empty(mItem.getUrl())) {
                mDownloadButton.setVisibility(View.GONE);
            }
            mDownloadButton.setCheckChangedCallback(new LibsynInfoButton.CheckChangedCallback() {
                @Override
                public boolean allowCheckChange(boolean isChecked) {
                    DownloadsManager.get().toggleDownloads(getActivity(), !Utils.empty(mItem.getDownloaded()), mItem,
                            new DownloadsManager.DownloadToggleCallback() {
                                @Override
                                public void downloadToggled(boolean downloading) {
                                    updateDownloadButton();
                                }
                            });
                    // The state is drawn from the downloads, not by the click.
                    return false;
                }
            });
        }

        LibsynInfoButton notesButton = (LibsynInfoButton) rootView.findViewById(R.id.notesButton);
        if (notesButton != null) {
            notesButton.setCheckChangedCallback(new LibsynInfoButton.CheckChangedCallback() {
                @Override
                public boolean allowCheckChange(boolean isChecked) {
                    startInfoActivity(NotesActivity.class);
                    return false;
                }
            });
        }

        LibsynInfoButton bonusButton = (LibsynInfoButton) rootView.findViewById(R.id.bonusButton);
        if (bonusButton != null) {
            if (Utils.empty(mItem.getBonus()) && Utils.empty(mItem.getPdf()) && Utils.empty(mItem.getWallpaper())) {
                bonusButton.setVisibility(View.GONE);
            }
            // Bonus content belongs to the episode, so a locked episode keeps it locked too.
            bonusButton.setEnabled(!mItem.locked());
            bonusButton.setCheckChangedCallback(new LibsynInfoButton.CheckChangedCallback() {
                @Override
                public boolean allowCheckChange(boolean isChecked) {
                    startInfoActivity(BonusActivity.class);
                    return false;
                }
            });
        }

        LibsynInfoButton commentButton = (LibsynInfoButton) rootView.findViewById(R.id.commentButton);
        if (commentButton != null) {
            if (Utils.empty(mItem.getCommentUrl())) {
                commentButton.setVisibility(View.GONE);
            }
            commentButton.setCheckChangedCallback(new LibsynInfoButton.CheckChangedCallback() {
                @Override
                public boolean allowCheckChange(boolean isChecked) {
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.setData(Uri.parse(mItem.getCommentUrl()));
                    intent.putExtra("comment_title", mItem.getTitle());
                    startActivity(intent);
                    return false;
                }
            });
        }
    }

    /**
     * Opens a popup info screen for the item, floating over this screen's area.
     */
    private void startInfoActivity(Class<?> activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.putExtra("tv.wizzard.podcastapp.info_item_id", mItem.getItemId());
        View view = getView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            intent.putExtra(FloatingSingleFragmentActivity.FLOATING_TOP, location[1] - Utils.getStatusBarHeight());
            intent.putExtra(FloatingSingleFragmentActivity.FLOATING_LEFT, location[0]);
            intent.putExtra(FloatingSingleFragmentActivity.FLOATING_WIDTH, view.getWidth());
            intent.putExtra(FloatingSingleFragmentActivity.FLOATING_HEIGHT, view.getHeight());
        }
        startActivity(intent);
    }

    private void updateDownloadButton() {
        if (mDownloadButton != null && mItem != null) {
            mDownloadButton.setItem(mItem);
            boolean downloading = DownloadsManager.get().isDownloading(mItem.getItemId());
            mDownloadButton.setChecked(downloading || !Utils.empty(mItem.getDownloaded()));
            if (!downloading) {
                mDownloadButton.setText(R.string.info_download);
                mDownloadButton.setDownloadPercentage(0);
            }
        }
    }

    /**
     * Draws what is fixed for the item: title and image. Safe before the view exists.
     */
    protected void updateStaticWidgets() {
        if (mTitle != null) {
            if (mItem != null) {
                mTitle.setText(mItem.getTitle());
            } else if (mShow != null) {
                mTitle.setText(mShow.getTitle());
            }
        }
        if (mImageView instanceof LibsynImageView && mItem != null) {
            ((LibsynImageView) mImageView).imageLoadUrl(LibsynApp.getContext(), mItem.getThumb(), 0, 0,
                    R.drawable.ic_launcher, R.drawable.ic_launcher);
        }
        updateInfoButtons();
    }

    /**
     * Draws what changes with the item or the player; subclasses add theirs.
     */
    protected void updateDynamicWidgets() {
        updateInfoButtons();
    }

    private void updateInfoButtons() {
        if (mFavoriteButton != null && mItem != null) {
            mFavoriteButton.setItem(mItem);
            mFavoriteButton.setChecked(mItem.isStar());
        }
        updateDownloadButton();
    }

    protected void updateDisplay() {
        updateStaticWidgets();
    }

    /**
     * Runs once the player service is handed to this screen.
     */
    protected void serviceBound() {
    }

    protected long getItemId() {
        Bundle args = getArguments();
        return args != null ? args.getLong("tv.wizzard.podcastapp.list_element_id", 0) : 0;
    }

    @Override
    public void onMediaPlayerConnected(MediaPlayerService mediaPlayerService) {
        mMediaPlayerService = mediaPlayerService;
        serviceBound();
    }

    @Override
    public void onMediaPlayerDisconnected() {
        mMediaPlayerService = null;
    }

    /**
     * Scrolling shrinks the image header by the distance scrolled; the layout keeps it between
     * its own limits.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (mDetailsLayout != null && mDetailsLayout.getHeight() > 0) {
            mDetailsLayout.setRequestedHeight(mDetailsLayout.getHeight() - (y - oldy));
            mDetailsLayout.requestLayout();
        }
    }

    /**
     * Another screen, the player or a download changed an item: this one is read again and its
     * changing widgets redrawn.
     */
    private BroadcastReceiver mOnItemUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long itemId = intent.getLongExtra("itemId", 0);
            if (mItem != null && itemId == mItem.getItemId()) {
                Item item = ItemManager.get().getItem(itemId);
                if (item != null) {
                    mItem = item;
                }
            }
            if (getView() != null) {
                updateDynamicWidgets();
            }
        }
    };
}
