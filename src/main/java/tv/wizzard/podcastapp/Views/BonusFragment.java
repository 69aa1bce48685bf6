/*
 * Builds a tabbed screen of an item's bonus content, with up to three tabs: one media tab (a video
 * player when the bonus file class is "video", an audio player otherwise), a pdf tab and an image
 * tab. Each tab is added only when the item has a non-empty value for that content. Every tab
 * fragment gets the same argument bundle holding the item id. When only one tab results, its
 * indicator is hidden and the content margins are cleared so that content fills the screen. Tab
 * indicators are inflated from one shared layout, with a label and a white-tinted icon.
 */
package tv.wizzard.podcastapp.Views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynFragmentTabHost;
import tv.wizzard.podcastapp.Utils.Utils;

public class BonusFragment extends InfoButtonFragment
{
    private LibsynFragmentTabHost mTabHost;
    private FrameLayout mTabContent;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_bonus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_bonus, container, false);

        mTabHost = (LibsynFragmentTabHost)rootView.findViewById(android.R.id.tabhost);
        mTabContent = (FrameLayout)rootView.findViewById(android.R.id.tabcontent);
        // setup must run before any addTab call. The child fragment manager nests the tab
        // fragments inside this fragment, and android.R.id.tabcontent is where they are placed.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        Bundle extrasBundle = new Bundle();
        // One bundle is shared by every tab, so each child fragment reads the same item id under
        // the list-element key.
        extrasBundle.putLong("tv.wizzard.podcastapp.list_element_id", mItem.getItemId());

        if (!Utils.empty(mItem.getBonus())) {
            // Only the exact string "video" chooses the video player; "audio" or any other class
            // falls to the audio tab. Either way the tab tag is "media".
            if (mItem.getBonusFileClass().equals("video"))
                mTabHost.addTab(mTabHost.newTabSpec("media").setIndicator(getTabIndicatorView(getActivity(), "Video", R.drawable.ic_icon_video)),VideoBonusFragment.class, extrasBundle);
            else
                mTabHost.addTab(mTabHost.newTabSpec("media").setIndicator(getTabIndicatorView(getActivity(), "Audio", R.drawable.ic_icon_audio)),AudioBonusFragment.class, extrasBundle);

        }
       
        if (!Utils.empty(mItem.getPdf()))
            mTabHost.addTab(mTabHost.newTabSpec("pdf").setIndicator(getTabIndicatorView(getActivity(), "Pdf", R.drawable.ic_icon_pdf)), PdfBonusFragment.class, extrasBundle);

        if (!Utils.empty(mItem.getWallpaper()))
            mTabHost.addTab(mTabHost.newTabSpec("image").setIndicator(getTabIndicatorView(getActivity(), "Image", R.drawable.ic_bonus_image)), ImageBonusFragment.class, extrasBundle);

         // This counts the tabs actually added. With 0 tabs nothing is hidden, and with 2 or 3 the
         // indicators stay visible.
         if (mTabHost.getTabWidget().getTabCount() == 1) {
           TabWidget tabWidget = mTabHost.getTabWidget();
           tabWidget.getChildAt(0).setVisibility(View.GONE);

           // The cast requires the tab content's parent in fragment_bonus to be a RelativeLayout.
           // Zeroing the margins lets the single tab's content take the space the hidden indicator
           // row would use.
           RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTabContent.getLayoutParams();
           lp.setMargins(0, 0, 0, 0);
           mTabContent.setLayoutParams(lp);
        }

        return rootView;
    }

    /**
     * The tag argument is the visible label, not the tab spec's tag. Inflating with a null root
     * leaves the layout params for the tab widget to assign.
     */
    private View getTabIndicatorView(Context context, String tag, int imageResourceId) {
        /* Set the way the Tabs look */
        View view = LayoutInflater.from(context).inflate(R.layout.tab_info_widget, null);
        TextView tv = (TextView) view.findViewById(R.id.tabIndicatorText);
        tv.setText(tag);
        ImageView tabIndicatorIcon = (ImageView)view.findViewById(R.id.tabIndicatorIcon);
        tabIndicatorIcon.setColorFilter(LibsynApp.getContext().getResources().getColor(android.R.color.white));
        tabIndicatorIcon.setImageResource(imageResourceId);
        return view;
    }
}
