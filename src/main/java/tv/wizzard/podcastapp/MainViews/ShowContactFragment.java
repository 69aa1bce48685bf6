/*
 * Shows a list of contact entries for one show, or for the whole application when no show
 * descriptor is passed, and lets the user open each entry. onCreateView finds the list view, and
 * onResume picks the contact source from the fragment arguments, builds a fresh adapter over its
 * items and installs a click listener. A click asks the item to act through the hosting activity.
 * When no app can handle it, an error title and text go out as a system-message broadcast instead
 * of letting the exception escape.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.ActivityNotFoundException;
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
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.ShowDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

public class ShowContactFragment extends MainFragment {
    /**
     * Source of the listed items; reassigned on each resume so the list reflects current data.
     */
    private BaseContactElem mContactElem;

    private ListView mContactListView;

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

        // Looked up once here; onResume uses it, so the view must exist before the fragment
        // resumes.
        mContactListView = (ListView) v.findViewById(R.id.mainListView);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        ShowDescriptor showDescriptor = getArguments().getParcelable("tv.wizzard.podcastapp.fragment_user_object");
        // A missing descriptor falls back to the application-level contact data rather than a
        // single show.
        if (showDescriptor != null) {
            long destId = showDescriptor.getDestId();
            mContactElem = ShowManager.get().getShow(destId);
        } else {
            mContactElem = ApplicationManager.get().getApplication();
        }

        // The adapter and listener are replaced on every resume, so returning to the fragment
        // reloads the items.
        ShowContactAdapter adapter = new ShowContactAdapter(getActivity(), mContactElem.getContactItems());
        mContactListView.setAdapter(adapter);
        mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                final ContactItem contactItem = (ContactItem) parent.getItemAtPosition(position);
                try {
                    contactItem.contactSelected(getActivity());
                } catch (ActivityNotFoundException e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Unable to open");
                    bundle.putString("message", "No app found to handle " + contactItem.getDescription());
                    new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", bundle);
                }
            }});
    }

    private static class ShowContactAdapter extends ArrayAdapter<ContactItem> {
        private Context mContext;
        private ArrayList<ContactItem> mContactItems;
        private LayoutInflater mLayoutInflater;

        public ShowContactAdapter(Context context, ArrayList<ContactItem> items) {
            super(context, 0, items);
            mContext = context;
            mContactItems = items;
            mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Each row is inflated by its own item; convertView is returned unchanged only when
            // the item at that position is null.
            ContactItem i = mContactItems.get(position);
            if (i != null) {
                v = i.inflateAndConfigureView(mLayoutInflater);
            }

            return v;
        }
    }
}
