/*
 * A spinner progress dialog titled "Working", shown and hidden through static helpers keyed by a
 * fragment tag. Both start helpers look up the tag first, so repeated calls with the same tag show
 * only one dialog. The cancellable and non-cancellable variants differ only in the cancelable
 * flag, which onCreateDialog copies onto the ProgressDialog. stopWorkingFragment removes whichever
 * instance carries the tag.
 */
package tv.wizzard.podcastapp.Widgets;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

public class WorkingDialogFragment extends DialogFragment {

    public static void startCancellableWorkingFragment(Fragment ctx, String tag) {
        FragmentManager fm = ctx.getFragmentManager();

        // Existing fragment with this tag. If one is found, nothing new is shown.
        WorkingDialogFragment workingFragment = (WorkingDialogFragment) fm.findFragmentByTag(tag);
        if (workingFragment == null) {
            WorkingDialogFragment workingDialogFragment = new WorkingDialogFragment();
            workingDialogFragment.setCancelable(true);
            workingDialogFragment.show(fm, tag);
        }
    }

    public static void startWorkingFragment(Fragment ctx, String tag) {
        FragmentManager fm = ctx.getFragmentManager();

        WorkingDialogFragment workingFragment = (WorkingDialogFragment) fm.findFragmentByTag(tag);
        if (workingFragment == null) {
            WorkingDialogFragment workingDialogFragment = new WorkingDialogFragment();
            workingDialogFragment.setCancelable(false);
            workingDialogFragment.show(fm, tag);
        }
    }

    public static boolean stopWorkingFragment(Fragment ctx, String tag) {
        FragmentManager fm = ctx.getFragmentManager();

        // Returns whether a dialog was found; it is dismissed even before its dialog is created.
        WorkingDialogFragment workingFragment = (WorkingDialogFragment) fm.findFragmentByTag(tag);
        if (workingFragment != null) {
            // Allowing state loss lets this run after the host's state has been saved, where a
            // plain dismiss would throw.
            workingFragment.dismissAllowingStateLoss();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Working");
        progressDialog.setMessage("Please Wait...");
        // Matches the fragment's setCancelable choice, so back presses behave the same at both
        // levels.
        progressDialog.setCancelable(isCancelable());
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        return progressDialog;
    }
}
