package tv.wizzard.podcastapp.Views;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase.ItemCursor;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.R;

/**
 * Dialog listing the Audio episodes of one destination, optionally headed by a default row that
 * reports item id -1 and the destination when picked.
 */
public class EpisodeSelectorFragment extends DialogFragment implements
    LoaderManager.LoaderCallbacks<Cursor> {
  public static String DEST_ID = "tv.wizzard.podcastapp.episode_selector_destId";
  public static String DEFAULT_OPTION = "tv.wizzard.podcastapp.episode_selector_default";

  public interface EpisodeSelectorListener {
    void onEpisodeSelected(long itemId, long destId);
  }
  public EpisodeSelectorListener selectorListener;

  // Variables
  private long mDestId;
  private String mDefaultOption;
  private ItemCursorAdapter mAdapter;
  private ListView mEpisodeListView;

  /**
   * An empty or null defaultOption adds no header row; arguments survive recreation through the
   * Bundle.
   */
  public static EpisodeSelectorFragment newInstance(long destId, String defaultOption) {
    Bundle args = new Bundle();
    args.putLong(DEST_ID, destId);
    args.putString(DEFAULT_OPTION, defaultOption);
    EpisodeSelectorFragment fragment = new EpisodeSelectorFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained so mAdapter and the loader outlive a configuration change.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    getDialog().setTitle("Select Episode");
    View v = inflater.inflate(R.layout.listview_main, container, false);
    mDestId = getArguments().getLong(DEST_ID);
    mDefaultOption = getArguments().getString(DEFAULT_OPTION);

    mEpisodeListView = (ListView) v.findViewById(R.id.mainListView);
    // Loader id 0 is the only loader here; onCreateLoader ignores id and args.
    getLoaderManager().initLoader(0, null, this);
    mEpisodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row takes list position 0, so positions shift down by the header rows to
        // index the adapter; without a header they stay as they are.
        position -= mEpisodeListView.getHeaderViewsCount();
        if (selectorListener != null) {
          if (position >= 0) {
            ItemCursor itemCursor = (ItemCursor) mAdapter.getItem(position);
            Item item = itemCursor.getItem();
            selectorListener.onEpisodeSelected(item.getItemId(), item.getDestId());
          }
          else {
            // Default row chosen: item id -1 tells the listener no specific episode of the
            // destination was picked.
            selectorListener.onEpisodeSelected(-1L, mDestId);
          }
          // Dismissed only when a listener is set; without one a click leaves the dialog open.
          dismiss();
        }
      }
    });
    return v;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new ItemListCursorLoader(getActivity(), mDestId);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Runs on every load finish; a list view that already has its header gets no second one.
    if (mDefaultOption != null && mDefaultOption.length() > 0 && mEpisodeListView.getHeaderViewsCount() == 0) {
      TextView label = new TextView(getActivity());
      label.setText(mDefaultOption);
      label.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
      label.setTextColor(Color.BLACK);
  /* create the padding */
      Resources r = getResources();
      float density = r.getDisplayMetrics().density;
      // dp to px with rounding, e.g. density 2.0 gives 5*2+0.5 = 10 px left/right and 20 px
      // top/bottom.
      int paddingLeft = (int) (5 * density + 0.5f);
      int paddingTop = (int) (10 * density + 0.5f);
      label.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
      mEpisodeListView.addHeaderView(label);
    }

    // The first load builds the adapter; later loads swap the cursor, which also closes the old
    // one, and give the adapter to a list view made again after a rotation or left without one by
    // onLoaderReset.
    if (mAdapter == null) {
      mAdapter = new ItemCursorAdapter((ItemCursor) data);
      mEpisodeListView.setAdapter(mAdapter);
    } else {
      mAdapter.refill(data);
      mEpisodeListView.setAdapter(mAdapter);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Detaches the adapter but keeps mAdapter, so the next load refills it and sets it again.
    mEpisodeListView.setAdapter(null);
  }

  /**
   * Shows the episodes of the item cursor by title
   */
  private class ItemCursorAdapter extends CursorAdapter {
    private ItemCursor mItemCursor;
    public ItemCursorAdapter(ItemCursor cursor) {
      super(getActivity(), cursor, 0);
      mItemCursor = cursor;
    }

    /**
     * mItemCursor must track the adapter's cursor, because bindView reads rows through it.
     */
    public void refill(Cursor cursor) {
      super.changeCursor(cursor);
      mItemCursor = (ItemCursor)cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.list_select_row_layout,
          parent, false);
      CheckBox itemCheckBox = (CheckBox) view.findViewById(R.id.selectItem);
      // The shared row layout carries a checkbox that single selection does not use.
      itemCheckBox.setVisibility(View.GONE);
      return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      // CursorAdapter moves the cursor to the row before binding, so the typed reference reads the
      // same row.
      Item item = mItemCursor.getItem();

      TextView titleTextView = (TextView) view.findViewById(R.id.selectTitle);
      titleTextView.setText(item.getTitle());
    }
  }

  private static class ItemListCursorLoader extends SQLiteCursorLoader {
    private long mDestId;
    public ItemListCursorLoader(Context context, long destId) {
      super(context);
      mDestId = destId;
    }

    @Override
    protected Cursor loadCursor() {
      ItemCursor cursor = null;
      // A destId of zero or less loads a null cursor, giving an empty list.
      if (mDestId > 0) {
        ListDescriptor listdesc = new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES, mDestId);
        listdesc.setScope("Audio");
        cursor = ItemManager.get().queryItems(listdesc);
      }
      return cursor;
    }
  }
}
