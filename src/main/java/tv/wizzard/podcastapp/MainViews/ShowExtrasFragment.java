/*
 * Lists the extras attached to one show and opens an extra when it is tapped. The show id comes
 * from a descriptor in the fragment arguments. onResume looks the show up through ShowManager,
 * wraps its extras in an adapter and installs a click listener. Selecting an extra runs its action
 * against the hosting activity. An ActivityNotFoundException becomes a system-message broadcast
 * instead of a crash.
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

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ShowDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

public class ShowExtrasFragment extends MainFragment {
    /**
     * Reloaded on every resume from the id in the arguments.
     */
    private Show mShow;

    private ListView mExtrasListView;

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

        mExtrasListView = (ListView) v.findViewById(R.id.mainListView);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        ShowDescriptor showDescriptor = getArguments().getParcelable("tv.wizzard.podcastapp.fragment_user_object");
        // Expects the descriptor to be present; ShowExtrasActivity always stores one under this
        // key before the fragment is shown.
        long destId = showDescriptor.getDestId();
        mShow = ShowManager.get().getShow(destId);

        // A new adapter and listener are attached each time the fragment resumes, so the list
        // reflects the show's current extras.
        ShowExtrasAdapter adapter = new ShowExtrasAdapter(getActivity(), mShow.getExtras());
        mExtrasListView.setAdapter(adapter);
        mExtrasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                final Extra extra = (Extra) parent.getItemAtPosition(position);
                try {
                    extra.extraSelected(getActivity());
                } catch (ActivityNotFoundException e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Unable to open");
                    bundle.putString("message", "No app found to handle " + extra.getDescription());
                    new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", bundle);
                }
            }});
    }

    private static class ShowExtrasAdapter extends ArrayAdapter<Extra> {
        private Context mContext;
        private ArrayList<Extra> mExtras;
        private LayoutInflater mLayoutInflater;

        public ShowExtrasAdapter(Context context, ArrayList<Extra> items) {
            super(context, 0, items);
            mContext = context;
            mExtras = items;
            mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Rows are built by the extra itself; convertView comes back unchanged only when the
            // list holds null at that position.
            Extra i = mExtras.get(position);
            if (i != null) {
                v = i.inflateAndConfigureView(mLayoutInflater);
            }

            return v;
        }
    }
}
