package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;

// SKELETON: real behaviour to be written.
public class NavigationDrawerFragment extends Fragment {
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, int oldPosition);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Parcelable pageDescriptor) {
    }

    public boolean isDrawerOpen() {
        return false;
    }

    public void closeDrawer() {
    }
}
