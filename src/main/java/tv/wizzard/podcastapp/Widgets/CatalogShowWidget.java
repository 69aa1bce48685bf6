/*
 * A horizontal catalog row that inflates its own layout and fills it from a Show: artwork, title,
 * description and a badge with the new-item count. Child views are looked up in onFinishInflate
 * and filled by updateViews, which runs only once both the views are bound and a show is set, so
 * setShow and inflation may happen in either order. A tap stores the catalog show or merges it
 * into the stored one, opens the detail screen with the show's dest id and starts a backend
 * refresh for that id.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.wizzard.podcastapp.CatalogViews.CatalogShowDetailActivity;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class CatalogShowWidget extends LinearLayout implements View.OnClickListener
{
    private static final String TAG = "CatalogShowWidget";

    /**
     * Set by onFinishInflate; until then the view fields are null and updateViews does nothing.
     */
    private boolean mIsInflated = false;

    private LibsynImageView mImageView;
    private TextView mTitleView, mTextView, mShowBadge;
    private RelativeLayout mDetails;

    private Show mShow;

    private Context mContext;

    public CatalogShowWidget(Context context)
    {
        super(context);

        init(context);
    }

    public CatalogShowWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public CatalogShowWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CatalogShowWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context);
    }

    /**
     * Inflates catalog_show_view with this view as the root, so the layout's views become direct
     * children; keeps the context for starting the activity and service on click.
     */
    private void init(Context context)
    {
        setOrientation(HORIZONTAL);

        LayoutInflater layoutInflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.catalog_show_view, this);

        mContext = context;

        setOnClickListener(this);
    }

    /**
     * A widget created with new is not built by an XML inflater, so onFinishInflate never runs by
     * itself; callers use this to bind the child views and fill them.
     */
    public void doInflate()
    {
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mImageView = (LibsynImageView)findViewById(R.id.show_image);
        mShowBadge = (TextView)findViewById(R.id.show_badge);
        mTitleView = (TextView)findViewById(R.id.show_title);
        mTextView = (TextView)findViewById(R.id.show_text);
        mDetails = (RelativeLayout)findViewById(R.id.show_details);

        mIsInflated = true;

        updateViews();
    }

    public void setShow(Show show)
    {
        mShow = show;

        updateViews();
    }

    private void updateViews()
    {
        if(mIsInflated && mShow != null)
        {
            // Width and height of 0 let LibsynImageView take its size from the view, or wait until
            // layout; the launcher icon serves as both placeholder and error image.
            mImageView.imageLoadUrl(LibsynApp.getContext(), mShow.getUrl(), 0, 0,
                R.drawable.ic_launcher, R.drawable.ic_launcher);

            mTitleView.setText(mShow.getTitle());
            mTextView.setText(mShow.getDescription());

            // Counts new items by the show's dest id; zero or less hides the badge with GONE so it
            // takes no space.
            int badgeCount = ItemManager.get().getNewItemCount(mShow.getDestId());
            if(badgeCount > 0)
            {
                mShowBadge.setVisibility(VISIBLE);
                mShowBadge.setText(Integer.toString(badgeCount));
            }
            else
            {
                mShowBadge.setVisibility(GONE);
            }
        }
    }

    /**
     * mDetails is bound in onFinishInflate, so this must run after inflation.
     */
    public void setVerbose(boolean verbose)
    {
        if(verbose)
        {
            mDetails.setVisibility(VISIBLE);
        }
        else
        {
            mDetails.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Requires setShow to have been called before the first click, since mShow is read
        // throughout.
        Log.i(TAG, "Show:" + mShow.getTitle() + " was clicked");

        Intent showIntent = new Intent(mContext, CatalogShowDetailActivity.class);

        //Store the catalog show, or merge its details into the show already stored
        Show updateShow = ShowManager.get().getShow(mShow.getDestId());
        // With no stored show for this dest id, the catalog show itself is stored with an empty
        // app id and its image URL cut at the first '?', e.g. "art.jpg?size=2" becomes "art.jpg".
        if(updateShow == null)
        {
            updateShow = mShow;
            updateShow.setAppId("");
            if(!Utils.empty(updateShow.getUrl()))
            {
                updateShow.setUrl(updateShow.getUrl().split("\\?")[0]);
            }

        }
        else
        {
            //Overwrite the stored show details with the catalog details
            updateShow.setTitle(mShow.getTitle());
            // The stored URL is replaced only when the catalog has one, so an empty catalog URL
            // keeps the stored image.
            if(!Utils.empty(mShow.getUrl()))
            {
                updateShow.setUrl(mShow.getUrl().split("\\?")[0]);
            }
            updateShow.setDescription(mShow.getDescription());
            updateShow.setShowId(mShow.getShowId());
        }

        // Saved before the detail screen starts, because that screen receives only the dest id.
        ShowManager.get().updateShow(updateShow);

        Bundle extrasBundle = new Bundle();
        extrasBundle.putSerializable("tv.wizzard.podcastapp.show_destid", mShow.getDestId());
        showIntent.putExtras(extrasBundle);
        mContext.startActivity(showIntent);

        //Refresh backend for this show
        Intent backendIntent = new Intent(mContext, BackendService.class);
        // The service is told which show to refresh through the same dest id.
        backendIntent.putExtra(BackendService.EXTRA_DESTID, mShow.getDestId());
        mContext.startService(backendIntent);
    }
}
