/*
 * Lists share targets for one show, or for the application when no positive show id is given, and
 * starts sharing when an entry is tapped. onResume resolves the source object, builds the adapter
 * and listener, and the listener remembers the tapped item. onStop then tells that remembered item
 * the activity is stopping and forgets it. As a result, each tap leads to at most one stop
 * notification.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.ShowDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;

public class ShowShareFragment extends MainFragment {
    private BaseContactElem mContactElem;
    /**
     * Last item the user tapped; set by the click listener and cleared in onStop.
     */
    private ShareItem mLastSharedItem;
    private ListView mShareListView;

    @Override
    protected void setSecondaryViews() {
        secondaryFragmentClass = null; secondaryActivityClass = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.listview_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mShareListView = (ListView) v.findViewById(R.id.mainListView);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        ShowDescriptor showDescriptor = getArguments().getParcelable("tv.wizzard.podcastapp.fragment_user_object");
        long destId = 0;
        if (showDescriptor != null) {
            destId = showDescriptor.getDestId();
        }
        // Zero or negative ids select the application. For example, ShowShareActivity started
        // without an id passes 0 and lands in the else branch.
        if (destId > 0) {
            mContactElem = ShowManager.get().getShow(destId);
        } else {
            mContactElem = ApplicationManager.get().getApplication();
        }

        // Rebuilt on every resume, so the share list reflects the current source object.
        ShowShareAdapter adapter = new ShowShareAdapter(getActivity(), mContactElem.getShareItems());
        mShareListView.setAdapter(adapter);
        mShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Stored before sharing so onStop can notify this same item later.
                mLastSharedItem = (ShareItem) parent.getItemAtPosition(position);
                mLastSharedItem.shareSelected(getActivity());
            }});
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cleared after notifying so a later stop without a new tap does nothing.
        if (mLastSharedItem != null) {
            mLastSharedItem.activityStopping();
            mLastSharedItem = null;
        }
    }

    private static class ShowShareAdapter extends ArrayAdapter<ShareItem> {
        private Context mContext;
        private ArrayList<ShareItem> mShareItems;
        private LayoutInflater mLayoutInflater;

        public ShowShareAdapter(Context context, ArrayList<ShareItem> items) {
            super(context, 0, items);
            mContext = context;
            mShareItems = items;
            mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // The item inflates its own row; convertView is passed through only for a null entry.
            ShareItem i = mShareItems.get(position);
            if (i != null) {
                v = i.inflateAndConfigureView(mLayoutInflater);
            }

            return v;
        }
    }
}
