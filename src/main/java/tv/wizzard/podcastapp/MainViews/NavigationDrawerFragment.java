package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

// SKELETON: real behaviour to be written. Until then setUp shows the first page.
public class NavigationDrawerFragment extends Fragment {
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, int oldPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getActivity());
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Parcelable pageDescriptor) {
        ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(0, 0);
    }

    public boolean isDrawerOpen() {
        return false;
    }

    public void closeDrawer() {
    }
}
