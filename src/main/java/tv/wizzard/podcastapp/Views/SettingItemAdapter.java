/*
 * List adapter for SettingItem rows: each row's view is produced by the item itself, so any row
 * type can sit in one list.
 */
package tv.wizzard.podcastapp.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SettingItemAdapter extends ArrayAdapter<SettingItem> {
    private Context mContext;
    private ArrayList<SettingItem> mItems;
    private LayoutInflater mLayoutInflater;

    public SettingItemAdapter(Context context, ArrayList<SettingItem> items) {
        super(context, 0, items);
        mContext = context;
        mItems = items;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is kept only for a null item. Every other call inflates a fresh view,
        // and items such as the picker then point at the newest widgets they created.
        View v = convertView;

        SettingItem item = mItems.get(position);
        if (item != null) {
            v = item.inflateAndConfigureView(mLayoutInflater);
        }

        return v;
    }
}
