/*
 * A single-choice dialog for picking a sleep timer option from a string-array resource, opened
 * with the current choice already selected. Each tap stores the index in mSelection. Only pressing
 * OK sends it back, as the EXTRA_SLEEP_TIME int in an intent, to the target fragment's
 * onActivityResult. Closing the dialog any other way returns nothing.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import tv.wizzard.podcastapp.R;

/*
Displays All the possible selections for a sleep timer.
 */
public class SleepTimerDialogFragment extends DialogFragment {
    public static final String EXTRA_SLEEP_TIME = "tv.wizzard.podcastapp.sleepTime";

    /**
     * Index into sleep_timer_options: it starts at the argument value and then follows the latest
     * tap.
     */
    private int mSelection;

    public static SleepTimerDialogFragment newInstance(int selection) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_SLEEP_TIME, selection);

        SleepTimerDialogFragment fragment = new SleepTimerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /* get the selected item so we can highlight it */
        mSelection = getArguments().getInt(EXTRA_SLEEP_TIME);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sleep_title)
                .setSingleChoiceItems(R.array.sleep_timer_options, mSelection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /* save the option the user selects */
                        mSelection = which;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        /* pass it back to the caller */
                        sendResult(Activity.RESULT_OK);
                    }
                });


        return builder.create();
    }

    /**
     * The only caller passes RESULT_OK. If no target fragment was set with setTargetFragment, the
     * choice is dropped.
     */
    private void sendResult(int resultCode) {
        /* return the chosen settings to the target fragment via an intent */
        if (getTargetFragment() == null)
            return;

        Intent i = new Intent();
        i.putExtra(EXTRA_SLEEP_TIME, mSelection);

        // Calls onActivityResult directly with the request code the caller registered together
        // with the target.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
