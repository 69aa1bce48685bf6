/*
 * Item list screen that takes its list descriptor and a reorder flag as fragment arguments.
 * Through getLayoutResId it inflates the reorder-capable layout when the flag is set, and the
 * plain list layout otherwise.
 */
package tv.wizzard.podcastapp.Views;

import android.os.Bundle;

import tv.wizzard.podcastapp.MainViews.ItemListMainFragment;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.R;

public class ItemListFragment extends ItemListMainFragment {
  private static final String ALLOW_REORDER = "tv.wizzard.podcastapp.allow_reorder";
  private boolean mAllowReorder = false;

  /**
   * Android recreates fragments through this public no-argument constructor, so settings travel in
   * the arguments bundle instead of constructor parameters.
   */
  public ItemListFragment() { }

  public static ItemListFragment newInstance(ListDescriptor listType, boolean allowReorder) {
    ItemListFragment frag = new ItemListFragment();
    Bundle args = new Bundle();
    args.putParcelable("tv.wizzard.podcastapp.fragment_user_object", listType);
    args.putBoolean(ALLOW_REORDER, allowReorder);
    frag.setArguments(args);
    return frag;
  }

  @Override
  protected int getLayoutResId() {
    // The flag is read from the arguments on each call and defaults to false when newInstance was
    // not used.
    boolean allowReorder = getArguments().getBoolean(ALLOW_REORDER, false);
    return allowReorder ? R.layout.fragment_list_reorder : R.layout.fragment_list;
  }
}
