/*
 * Sizes and places an image child (index 0) and a details child (index 1) from a requested height.
 * onMeasure clamps mRequestedHeight into range, picks the image and details sizes for that height
 * and records the container width. onLayout then places the details using the same height ranges.
 * setRequestedHeight writes the shared mRequestedHeight field, and onMeasure may overwrite it:
 * when the height has been following the width, it tracks the new width after a width change.
 */
package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.R;

/**
 * A ViewGroup with two children: an image (first child) and a details view (second child).
 * The layout height follows a requested height; the image grows with it while the details
 * keep a fixed height. For video the image keeps a 16:9 ratio with the details below it,
 * otherwise the image is square.
 */
public class CustomDetailsLayout extends ViewGroup
{
    /**
     * Details height in pixels, 100 dp; in square mode it is also the width taken from beside a
     * small image.
     */
    private int mDetailsHeight;
    /**
     * Non-video: 100 dp, set once in the constructor. Video: recomputed on each measure as 9/16 of
     * the container width, and 0 until the first measure.
     */
    private int mMinImageHeight;
    /**
     * Container width from the previous measure, compared at the start of onMeasure to tell
     * whether the height was tracking the width.
     */
    private int mLastContainerWidth = 0;

    private boolean mIsVideo;

    private static int MIN_IMAGE_DP = 100;

    private int mRequestedHeight;

    public CustomDetailsLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs);

        float dens = getResources().getDisplayMetrics().density;
        if(!mIsVideo)
        {
            mMinImageHeight = (int)(MIN_IMAGE_DP * dens);
        }
        mDetailsHeight = (int)(MIN_IMAGE_DP * dens);

        // MAX_VALUE asks for the largest height; the first measure with a known width clamps it to
        // width plus details height, e.g. 1080 + 300 = 1380.
        setRequestedHeight(Integer.MAX_VALUE);
    }

    public CustomDetailsLayout(Context context)
    {
        this(context, null, 0);
    }

    public CustomDetailsLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomDetailsLayout);

        // Index 0 is the first attribute of the CustomDetailsLayout styleable; it defaults to
        // non-video.
        mIsVideo = a.getBoolean(0, false);

        a.recycle();
    }

    public boolean isVideo()
    {
        return mIsVideo;
    }

    public void setVideo(boolean isVideo)
    {
        mIsVideo = isVideo;
    }

    public int getMinLayoutHeight()
    {
        // Video stacks the details under the image, so its minimum includes them; the square
        // layout puts them beside the image.
        return isVideo() ? mMinImageHeight + mDetailsHeight : mMinImageHeight;
    }

    public void setRequestedHeight(int requestedHeight)
    {
        mRequestedHeight = requestedHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        View imageView = getChildAt(0);
        View detailsView = getChildAt(1);

        // The image always sits at the top-left corner at its measured size.
        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

        int layoutWidth = right - left;
        int layoutHeight = bottom - top;

        if(mIsVideo)
        {
            // Video: a full-width details band of fixed height directly under the image.
            detailsView.layout(0, imageView.getMeasuredHeight(),
                    layoutWidth, imageView.getMeasuredHeight() + mDetailsHeight);
        }
        else if(mRequestedHeight < mMinImageHeight)
        {
            // size smaller than image minimum, place details to the right of the image
            detailsView.layout(imageView.getMeasuredWidth(), 0, layoutWidth, mDetailsHeight);
        }
        else if(mRequestedHeight >= mMinImageHeight && mRequestedHeight < (mMinImageHeight + layoutWidth))
        {
            // size bigger than image minimum, align details to the bottom right edge
            detailsView.layout(layoutWidth - detailsView.getMeasuredWidth(),
                    layoutHeight - mDetailsHeight, layoutWidth, mRequestedHeight);
        }
        else
        {
            // image at full width, details below it
            detailsView.layout(0, imageView.getMeasuredHeight(), layoutWidth, mRequestedHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        View imageView = getChildAt(0);
        View detailsView = getChildAt(1);

        int detailsWidth = 0;

        int imageRequestedHeight = 0;
        int imageRequestedWidth = 0;
        int containerWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Requested height equal to the old width plus details height means the height was
        // following the width. Example: width 1000, details 300, requested 1300; after a change to
        // width 600 the request becomes 900.
        if(mLastContainerWidth == (mRequestedHeight - mDetailsHeight))
        {
            mRequestedHeight = containerWidth + mDetailsHeight; // height followed the old width,
            // so follow the new one
        }

        if(mIsVideo)
        {
            // Example: width 1600 gives an image minimum of 900.
            mMinImageHeight = (int)((double)containerWidth * 9 / 16); // keeps aspect ratio

            // Clamps the request between minimum image plus details and width plus details; a
            // width of 0 skips the upper clamp.
            if(mRequestedHeight < mMinImageHeight + mDetailsHeight)
            {
                mRequestedHeight = mMinImageHeight + mDetailsHeight;
            }
            else if(containerWidth > 0 && mRequestedHeight > containerWidth + mDetailsHeight)
            {
                mRequestedHeight = containerWidth + mDetailsHeight;
            }
        }
        else if(mRequestedHeight < mMinImageHeight)
        {
            mRequestedHeight = mMinImageHeight;
        }
        else if(containerWidth > 0 && mRequestedHeight > containerWidth + mDetailsHeight)
        {
            mRequestedHeight = containerWidth + mDetailsHeight;
        }

        if(mIsVideo)
        {
            detailsWidth = containerWidth;

            imageRequestedHeight = mRequestedHeight - mDetailsHeight;
            if(imageRequestedHeight < mMinImageHeight)
            {
                imageRequestedHeight = mMinImageHeight;
            }
            imageRequestedWidth = containerWidth;

            measureChild(imageView, MeasureSpec.makeMeasureSpec(imageRequestedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imageRequestedHeight, MeasureSpec.EXACTLY));
        }
        else
        {
            // Below twice the image minimum the image stays at its minimum and the details fill
            // the space to its right, since the minimum image and the details height are both 100
            // dp.
            if(mRequestedHeight < mMinImageHeight * 2)
            {
                imageRequestedHeight = mMinImageHeight;
                detailsWidth = containerWidth - mDetailsHeight;
            }
            else if(mRequestedHeight >= mMinImageHeight * 2 &&
                    mRequestedHeight < (mMinImageHeight + containerWidth))
            {
                // Example: width 1000, minimum 300, details 300, request 900: the image is 600,
                // the scale is 400/700 ≈ 0.571, and the details width is 1000 − 171 = 829.
                imageRequestedHeight = mRequestedHeight - mDetailsHeight;
                float imageScale =
                        (float)(containerWidth - imageRequestedHeight) / (containerWidth - mMinImageHeight);
                detailsWidth = containerWidth - (int)(mDetailsHeight * imageScale);
                // details get wider as the image grows
            }
            else
            {
                // At full size the image is a square as wide as the container, with full-width
                // details below.
                imageRequestedHeight = containerWidth;
                detailsWidth = containerWidth;
            }

            imageRequestedWidth = imageRequestedHeight; // square

            measureChild(imageView, MeasureSpec.makeMeasureSpec(imageRequestedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imageRequestedHeight, MeasureSpec.EXACTLY));
        }

        // The details are always exactly mDetailsHeight tall, whatever their width.
        measureChild(detailsView, MeasureSpec.makeMeasureSpec(detailsWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mDetailsHeight, MeasureSpec.EXACTLY));

        // The width is the container's; the height follows the clamped requested height, limited
        // by the parent's spec.
        setMeasuredDimension(resolveSize(containerWidth, widthMeasureSpec),
                resolveSize(mRequestedHeight, heightMeasureSpec));

        // remember for next time
        mLastContainerWidth = containerWidth;
    }
}
