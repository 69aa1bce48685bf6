package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.widget.ImageView;

// SKELETON: real behaviour to be written.
public abstract class LibsynFragment extends Fragment {
    protected boolean mVisible = true;

    public interface setMaximizeImage {
        void onSetMaximizeImage(ImageView imageView);
    }
}
