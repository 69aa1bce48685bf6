package tv.wizzard.podcastapp.MainViews;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

import tv.wizzard.podcastapp.Utils.FragmentUtils;

////////////////////////////////////////////////////////////////////////////////////////////
// Base fragment for the main sections.
////////////////////////////////////////////////////////////////////////////////////////////
public abstract class MainFragment extends LibsynFragment {
    private static final String TAG = "MainFragment";
    private static final String ARG_SECTION_NUMBER = "section_number";

    //
    // Used by subclasses to decide a secondary fragment. If both are null, no secondary fragment
    //
    protected Class<?> secondaryFragmentClass;
    protected Class<?> secondaryActivityClass;
    protected Bundle extrasBundle = null;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Utility to create an instance of a fragment.
    ////////////////////////////////////////////////////////////////////////////////////////////
    public static <T extends MainFragment> T newInstance(Class<T> fragment, int sectionNumber) {
        T fragmentInst = null;
        try {
            // The fragment class must have a public no-argument constructor. Without one this
            // fails and null is returned, so callers must check for null.
            Constructor<T> ctor = fragment.getConstructor();

            fragmentInst = ctor.newInstance();
            // The section number travels in the arguments bundle, so it survives the system
            // re-creating the fragment. onCreate and onHiddenChanged read it back from there.
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragmentInst.setArguments(args);
        } catch (Exception ex) {
            // Any reflection or instantiation failure is only logged. The caller then receives
            // null rather than an exception.
            Log.e(TAG, Log.getStackTraceString(ex));
        }

        return fragmentInst;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // The interface used by main fragments to communicate w/their parent
    ////////////////////////////////////////////////////////////////////////////////////////////
    public static interface Callbacks {
        ///
        // Called when the section with the given number becomes visible
        ///
        void onSectionAttached(int section);

        ///
        // Called when the proper secondary view (if any) should be put in place
        ///
        void onLayoutSecondaryView(Class<?> fragment,
                                   Class<?> activity);

        ///
        // Called by subclasses. A fragment, optional activity, and optional intent extras
        ///
        void onSecondaryView(Class<?> fragment,
                             Class<?> activity,
                             Bundle extras,
                             boolean secondaryViewOverride,
                             View sharedElement);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Fragment overrides
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);

        //
        // Hide ourselves when not visible
        //
        if(!mVisible) {
            // The fragment is hidden right after creation when mVisible is false. onHiddenChanged
            // later reports the section to the parent once the fragment is shown again.
            getFragmentManager().beginTransaction().hide(this).commit();
        } else {
            //
            // Update the title accordingly
            //
            Callbacks parent = FragmentUtils.getParent(this, Callbacks.class);
            if (parent != null) {
                // If the fragment was created by newInstance, getArguments() holds the section
                // number. A fragment built another way with no arguments would throw here.
                parent.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
            }
        }

        // This runs on both branches and calls getArguments().toString(), so the arguments must be
        // non-null even for hidden fragments.
        Log.i(TAG, "Fragment arguments " + getArguments().toString());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        //
        // When we're made visible again, change the secondary view as needed
        //
        if(!hidden) {
            Callbacks parent = FragmentUtils.getParent(this, Callbacks.class);
            if (parent != null) {
                parent.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
                // The secondary classes were set in setSecondaryViews during onCreateView. They
                // are reused here so the parent can restore the matching secondary view.
                parent.onLayoutSecondaryView(secondaryFragmentClass, secondaryActivityClass);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);

        // This must run before the parent is asked for a layout below, or the parent would receive
        // the previous or null classes.
        setSecondaryViews();

        //
        // Ask the parent to make the proper views visible
        //
        if(mVisible) {
            Callbacks parent = FragmentUtils.getParent(this, Callbacks.class);
            if (parent != null) {
                parent.onLayoutSecondaryView(secondaryFragmentClass, secondaryActivityClass);
            }
        }

        return rootView;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Subclasses pass messages to the host activity by calling this function. Can switch
    // between fragment and activity.
    //////////////////////////////////////////////////////////////////////////////////////////
    protected void openSecondaryView(boolean secondaryOnly, View sharedElement) {
        Callbacks parent = FragmentUtils.getParent(this, Callbacks.class);
        if(parent != null) {
            // extrasBundle is passed as-is and may be null. Subclasses set it before calling if
            // the secondary view needs extras.
            parent.onSecondaryView(secondaryFragmentClass, secondaryActivityClass, extrasBundle, secondaryOnly, sharedElement);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Remove any secondary fragment
    //////////////////////////////////////////////////////////////////////////////////////
    protected void removeSecondaryView() {
        Callbacks parent = FragmentUtils.getParent(this, Callbacks.class);
        if(parent != null) {
            // All-null arguments ask the parent to clear the secondary view.
            parent.onSecondaryView(null, null, null, false, null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Classes should override this to return the layout id
    ///////////////////////////////////////////////////////////////////////////////////////
    protected abstract int getLayoutResId();

    ///
    // Subclasses should override this to define how the fragment should lay out the secondary view.
    // Set both classes to null for no secondary view.
    ///
    protected abstract void setSecondaryViews();
}
