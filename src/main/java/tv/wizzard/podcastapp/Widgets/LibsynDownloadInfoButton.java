/*
 * A download button that shows progress both as text and as a bar drawn in its background. It
 * registers with DownloadsManager while attached to a window and unregisters on detach. It acts
 * only on progress for its own item and turns each percentage into the level of its LineDrawable,
 * which draws the bar.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.R;

public class LibsynDownloadInfoButton extends LibsynInfoButton implements DownloadsManager.ProgressListener
{
    private static final String TAG = "LibsynDownloadInfoButton";

    public LibsynDownloadInfoButton(Context context)
    {
        super(context);

        initBackground();
    }

    public LibsynDownloadInfoButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initBackground();
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    private void initBackground()
    {
        LineDrawable lineDrawable = new LineDrawable();
        // Level 0 draws an empty bar.
        lineDrawable.setLevel(0);

        // setBackground exists only from Jelly Bean on; older systems use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            setBackgroundDrawable(lineDrawable);
        }
        else
        {
            setBackground(lineDrawable);
        }
    }

    @Override public void onProgressReceived(long itemId, long bytesRecvd, long totalBytes)
    {
        // Progress for every download reaches each registered button, so events are filtered by
        // item id; with no item set, all are ignored.
        if(mItem != null && itemId == mItem.getItemId())
        {
            // A partial download with a known total shows a percentage, e.g. 2,500 of 10,000 bytes
            // gives 25; any other case, including a total of 0, shows the queued text instead,
            // which also avoids dividing by zero.
            if(bytesRecvd < totalBytes && totalBytes > 0)
            {
                int percentage = (int)((bytesRecvd * 100) / totalBytes);
                String downloading = getResources().getString(R.string.episode_downloading);
                setText(downloading + " " + percentage + "%");

                setDownloadPercentage(percentage);
            }
            else
            {
                setText(getResources().getString(R.string.episode_download_queued));
            }
        }
    }

    public void setDownloadPercentage(int percentage)
    {
        // Drawable levels run from 0 to 10000, so 25% becomes 2500. The cast needs the background
        // to still be the LineDrawable set in the constructor.
        int level = percentage * 100;
        LineDrawable bgDrawable = (LineDrawable)getBackground();
        bgDrawable.setLevel(level);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        //In case view is being re-used, make sure its been reset
        DownloadsManager.get().registerProgressListener(this);
        ((LineDrawable)getBackground()).setLevel(0);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Pairs with the registration on attach, so a detached view gets no more progress
        // callbacks.
        DownloadsManager.get().unregisterProgressListener(this);
    }

    /**
     * Background that fills the part of its bounds set by the level with the accent color, fills
     * the rest with translucent gray, and draws a border over the whole area.
     */
    private static class LineDrawable extends Drawable
    {
        private Paint mPaint = new Paint();

        public LineDrawable()
        {
            super();

            mPaint.setStrokeWidth(4.0f);
        }

        /**
         * Alpha and color filters are ignored; colors are read from resources on every draw.
         */
        @Override
        public void setAlpha(int alpha) { }

        @Override
        public void setColorFilter(ColorFilter cf) { }

        @Override
        public int getOpacity()
        {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void draw(Canvas canvas)
        {
            int lvl = getLevel(); // 0--10000
            Rect bounds = getBounds();
            // Example: width 400 at level 2500 gives x = 100.
            float x = bounds.width() * lvl / 10000f; // compute end x coordinate

            // fill current percentage
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(LibsynApp.getContext().getResources().getColor(R.color.accent));
            canvas.drawRect(bounds.left, bounds.top, x, bounds.bottom, mPaint);

            // fill rest with translucent
            mPaint.setColor(LibsynApp.getContext().getResources().getColor(R.color.semitrans_gray));
            canvas.drawRect(x, bounds.top, bounds.right, bounds.bottom, mPaint);

            // outline entire view
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(LibsynApp.getContext().getResources().getColor(R.color.button_border));
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, mPaint);
        }

        @Override
        protected boolean onLevelChange(int lvl)
        {
            // redraw with the new progress
            invalidateSelf();

            // Returning true reports that the drawable's appearance changed.
            return true;
        }
    }
}
