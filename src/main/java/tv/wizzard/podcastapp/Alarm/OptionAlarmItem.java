/*
 * Shows an alarm row where the user picks which episode the alarm plays, and passes the pick to
 * the alarm callback. inflateAndConfigureView builds the row. A tap opens one of two selector
 * dialogs, chosen by whether the app_catalog_id resource is empty. The dialog then calls
 * onEpisodeSelected on this item, which turns the chosen ids into the row's label, stores them and
 * forwards them as a map. The destination id starts from the app_dest_id resource and is replaced
 * by whatever the dialog returns.
 */
package tv.wizzard.podcastapp.Alarm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.EpisodeSelectorFragment;
import tv.wizzard.podcastapp.Views.ShowEpisodeSelectorFragment;

class OptionAlarmItem extends AlarmItem implements EpisodeSelectorFragment.EpisodeSelectorListener {
    @Override
    public void onEpisodeSelected(long itemId, long destId) {
        // An item id of zero or less means no single episode was chosen, so the label names the
        // most recent episode instead; with a catalog id set, the show title is looked up from
        // destId.
        if (itemId > 0) {
            Item epItem = ItemManager.get().getItem(itemId);
            mText = epItem.getTitle();
        } else {
            if(Utils.empty(mActivity.getResources().getString(R.string.app_catalog_id))) {
                mText = "Most Recent Episode";
            } else {
                Show show = ShowManager.get().getShow(destId);
                mText = "Most Recent " + show.getTitle() + " Episode";
            }
        }

        mItemId = itemId;
        mDestId = destId;

        // Both ids go to the callback under the keys item_id and dest_id; the submit row also
        // passes true as the last argument, while the switch and volume rows pass false.
        Map<String, Long> selectMap = new HashMap<>();
        selectMap.put("item_id", itemId);
        selectMap.put("dest_id", destId);
        mCallback.onAlarmItemSelected(this, selectMap, true);
    }

    public long getItemId() {return mItemId;}

    private String mTitle;
    private String mText;
    private long mItemId;
    private long mDestId;
    private Activity mActivity;

    public OptionAlarmItem(String title, String defaultText, Activity act) {
        super(TYPE_OPTION);

        mTitle = title;
        mText = defaultText;
        mActivity = act;
        mDestId = 0;

        // mDestId stays 0 when app_dest_id is empty; otherwise the resource must be a decimal
        // integer such as "1234", or parseInt throws NumberFormatException.
        if (!Utils.empty(mActivity.getResources().getString(R.string.app_dest_id))) {
            mDestId = Integer.parseInt(mActivity.getResources().getString(R.string.app_dest_id));
        }
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater inflater, final boolean alarmSet) {
        View v = inflater.inflate(R.layout.alarm_option, null);
        TextView text = (TextView)v.findViewById(R.id.alarmOptionText);
        text.setText(mTitle);

        TextView selection = (TextView)v.findViewById(R.id.alarmOptionSelection);
        // A null mText leaves the layout's own text in the selection view.
        if (mText != null) {
            selection.setText(mText);
        }

        // Without a callback the row gets no click listener, so it can never open a selector or
        // reach onEpisodeSelected.
        if(mCallback != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once an alarm is set a tap does nothing, which keeps the chosen episode
                    // fixed while the row is drawn transparent and disabled below.
                    if (!alarmSet) {
                        if (Utils.empty(mActivity.getResources().getString(R.string.app_catalog_id))) {
                            EpisodeSelectorFragment selectorFragment = EpisodeSelectorFragment.newInstance(mDestId, "Most Recent Episode");
                            // Registering this item as the listener is what routes the user's
                            // choice back into onEpisodeSelected.
                            selectorFragment.selectorListener = OptionAlarmItem.this;
                            selectorFragment.show(mActivity.getFragmentManager(), "Dialog Fragment");
                        } else {
                            ShowEpisodeSelectorFragment selectorFragment = new ShowEpisodeSelectorFragment();
                            selectorFragment.selectorListener = OptionAlarmItem.this;
                            selectorFragment.show(mActivity.getFragmentManager(), "Dialog Fragment");
                        }
                    }
                }
            });
        }

        if(alarmSet) {
            v.setBackgroundColor(LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
            selection.setEnabled(false);
        }

        return v;
    }

    public long getDestId() {
        return mDestId;
    }
}
