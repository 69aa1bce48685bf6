package tv.wizzard.podcastapp.Views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

/**
 * Header row that starts a group of settings; it shows only its title.
 */
public class SettingItemSection extends SettingItem {

    public SettingItemSection(String title) {
        super(title, SettingItem.TYPE_SECTION, null);
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.setting_section, null);
        TextView title = (TextView) v.findViewById(R.id.settingTextView);
        title.setText(getTitle());
        return v;
    }
}
