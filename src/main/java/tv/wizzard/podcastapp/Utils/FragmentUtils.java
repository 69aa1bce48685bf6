package tv.wizzard.podcastapp.Utils;

import android.app.Activity;
import android.app.Fragment;

/**
 * Finds the object a fragment reports to: its parent fragment, else its activity.
 */
public class FragmentUtils {

    /**
     * The parent fragment, else the activity, that is a T; null when neither is. With a null
     * class, whichever exists.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParent(Fragment fragment, Class<T> parentClass) {
        Fragment parentFragment = fragment.getParentFragment();
        if (parentFragment != null && (parentClass == null || parentClass.isInstance(parentFragment))) {
            return (T) parentFragment;
        }
        Activity activity = fragment.getActivity();
        if (activity != null && (parentClass == null || parentClass.isInstance(activity))) {
            return (T) activity;
        }
        return null;
    }
}
