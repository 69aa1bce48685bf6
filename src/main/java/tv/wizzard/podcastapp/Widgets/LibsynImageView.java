/*
 * An ImageView that loads a URL through Picasso, scaled to fit, with optional placeholder and
 * error images. When the caller gives no size and the view has none yet, the request is kept in
 * fields, and onLayout replays it at half the laid-out size. A non-null mContext marks such a
 * pending request. Once a sized request has been issued, the fields are cleared so later layouts
 * do not load it again.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import tv.wizzard.podcastapp.Utils.Utils;

public class LibsynImageView extends ImageView
{
    private String mUrl = null;
    private int mPlaceholderResid = 0;
    private int mErrorResid = 0;
    private Context mContext = null;

    public LibsynImageView(Context context)
    {
        super(context);
    }

    public LibsynImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LibsynImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibsynImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void imageLoadUrl(Context context, String url, int height, int width, int placeholderResid, int errorResid)
    {
        if(Utils.empty(url))
        {
            // An empty URL shows the placeholder without asking Picasso, dropping any load still
            // pending for this view.
            Picasso.with(context).cancelRequest(this);
            // Clearing mContext also stops onLayout from replaying an earlier pending request.
            mContext = null;
            this.setImageDrawable(context.getResources().getDrawable(placeholderResid));
            return;
        }

        // No size from the caller: use half the current view size, e.g. 400×300 gives 200×150, or
        // 0×0 before the first layout.
        if(height <= 0 && width <= 0)
        {
            height = getHeight()/2;
            width = getWidth()/2;
        }

        mUrl = url;
        mPlaceholderResid = placeholderResid;
        mErrorResid = errorResid;
        mContext = context;

        loadUrl(height, width);
    }

    private void loadUrl(int height, int width)
    {
        RequestCreator creator;
        if(mUrl == null)
        {
            creator = Picasso.with(mContext).load(mPlaceholderResid);
        }
        else
        {
            creator = Picasso.with(mContext).load(mUrl);
        }

        if(width > 0 && height > 0)
        {
            creator = creator.resize(width, height).centerInside();
        }
        else
        {
            // An unsized request loads at 250×250 for now; the layout pass loads it again at the
            // real size.
            creator = creator.resize(250, 250).centerInside();
        }

        // Resource ids of 0 or less mean no placeholder or error image.
        if(mPlaceholderResid > 0)
            creator = creator.placeholder(mPlaceholderResid);

        if(mErrorResid > 0)
            creator = creator.error(mErrorResid);

        creator.into(this);

        // Without a size the request is kept, so onLayout loads it again at the view's size.
        if(width > 0 && height > 0)
        {
            mContext = null;
            mUrl = null;
            mPlaceholderResid = 0;
            mErrorResid = 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when a request is pending and the view has a non-zero size. Example: 600×400
        // loads at 300 wide by 200 high, and that sized call clears the pending state.
        if(mContext != null && bottom > top && right > left)
        {
            loadUrl((bottom-top)/2, (right-left)/2);
        }
    }
}
