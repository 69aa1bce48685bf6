/*
 * An image button that shows one episode's download state: a static icon when the episode is idle
 * or downloaded, or a progress ring with a percentage while a download runs. While attached to a
 * window it listens to DownloadsManager progress and reacts only to events whose id matches its
 * item's id. Clicks ask the manager to toggle the download. Progress events, clicks and drawButton
 * all read mItem, so setItem must be called before any of them happen.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class LibsynSmallDownloadButton extends ImageButton implements DownloadsManager.ProgressListener, View.OnClickListener {
    private Context mContext;
    private boolean mIsDownloading;
    private Paint mTextPaint;
    private Paint mPiePaint;
    /**
     * Whole percent shown in the ring. Progress sets it from 0 to 99, and it goes back to 0 when a
     * download finishes, the total is unknown, or the download is toggled.
     */
    private int mPercentage;
    private Item mItem;
    /**
     * Bounds for the progress arc. It is built only in onSizeChanged, and onDraw uses it only
     * while mIsDownloading is true.
     */
    private RectF mRect;
    private static int strokeWidth = 6;

    public LibsynSmallDownloadButton(Context context) {
        super(context);
        init(context);
    }

    public LibsynSmallDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LibsynSmallDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setImageResource(R.drawable.ic_download);
        setOnClickListener(this);
        mContext = context;
        mPercentage = 0;
        mIsDownloading = false;

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(getResources().getColor(R.color.accent));

        mTextPaint.setTextAlign((Paint.Align.CENTER));
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPiePaint.setStyle(Paint.Style.STROKE);
        mPiePaint.setStrokeWidth(strokeWidth);
        mPiePaint.setColor(getResources().getColor(R.color.accent));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibsynSmallDownloadButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach keep the manager from calling back into a
        // view that is off screen.
        DownloadsManager.get().registerProgressListener(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadsManager.get().unregisterProgressListener(this);
    }

    @Override
    public void onProgressReceived(long id, long bytesReceived, long totalBytesToReceive) {
        if (id == mItem.getItemId()) {
            // A finished or unknown-size transfer (total 0 or less) shows 0% but stays in
            // downloading mode; drawButton then clears the mode if the item now has a downloaded
            // value.
            if (bytesReceived >= totalBytesToReceive || totalBytesToReceive <= 0) {
                mPercentage = 0;
                mIsDownloading = true;
            } else {
                // The multiplication happens in long arithmetic before the division: 512 of 2048
                // bytes gives 51200 / 2048 = 25%.
                mPercentage = (int) ((100 * bytesReceived) / totalBytesToReceive);
                mIsDownloading = true;
            }
            drawButton();
        }
    }


    @Override
    public void onClick(View v) {
        // The current downloaded state tells the manager which way to toggle. The callback below
        // reads the item's downloaded field again to choose the display.
        boolean isDownloaded = !Utils.empty(mItem.getDownloaded());
        DownloadsManager.get().toggleDownloads(mContext, isDownloaded, mItem, new DownloadsManager.DownloadToggleCallback() {
            @Override
            public void downloadToggled(boolean downloading) {
                mPercentage = 0;

                // Should we be displaying download status?
                boolean isDownloaded = !Utils.empty(mItem.getDownloaded());
                if (isDownloaded == false) {
                    mIsDownloading = false;
                } else {
                    mIsDownloading = true;
                }
                drawButton();
            }
        });
    }

    public void setItem(Item item) {
        mItem = item;
        drawButton();
    }

    /**
     * A downloaded item always wins: it clears mIsDownloading, so a late progress event cannot
     * show the ring over the filled icon.
     */
    private void drawButton() {
        boolean isDownloaded = !Utils.empty(mItem.getDownloaded());
        if (isDownloaded) mIsDownloading = false;

        if (mIsDownloading == false) {
            // We want the correct image based on what we are about to do
            if (isDownloaded) {
                setImageResource(R.drawable.ic_download_filled);
            } else {
                setImageResource(R.drawable.ic_download);
            }
        } else {
            // While downloading, the icon is made transparent so that only onDraw's text and arc
            // are visible.
            setImageResource(android.R.color.transparent);
        }
    }


    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float xpad = (float) (getPaddingLeft() + getPaddingRight());
        float ypad = (float) (getPaddingTop() + getPaddingBottom());

        float ww = (float) w - xpad;
        float hh = (float) h - ypad;

        // Text is two fifths of the inner square: with a 60x60 view and no padding, ww = hh = 60
        // and the text size is 24.
        mTextPaint.setTextSize(Math.min(ww, hh) * 2 / 5);
        mPiePaint.setTextSize((Math.min(ww, hh)));

        // Taking off the stroke width keeps the ring inside the view. With 60x60 the diameter is
        // 54.
        float diameter = Math.min(ww, hh) - strokeWidth;
        float extraXPixels, extraYPixels;
        // Leftover width is split evenly so the ring is centred. With 80x60, extraX = (80 - 60) /
        // 2 = 10 and extraY = 0.
        if ((ww - (strokeWidth + diameter)) > 0) {
            extraXPixels = (ww - (strokeWidth + diameter)) / 2;
        } else {
            extraXPixels = 0;
        }

        if ((hh - (strokeWidth + diameter)) > 0) {
            extraYPixels = (hh - (strokeWidth + diameter)) / 2;
        } else {
            extraYPixels = 0;
        }

        // strokeWidth / 2 is integer division, giving 3. The 80x60 example yields the rectangle
        // (13, 3, 64, 54).
        mRect = new RectF(
                getPaddingLeft() + strokeWidth / 2 + extraXPixels,
                getPaddingTop() + strokeWidth / 2 + extraYPixels,
                getPaddingLeft() + diameter + extraXPixels,
                getPaddingTop() + diameter + extraYPixels);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIsDownloading) {
            int xPos = (canvas.getWidth() / 2);
            // Subtracting the mean of ascent (negative) and descent centres the text's glyphs
            // vertically on the canvas middle.
            int yPos = (int) ((canvas.getHeight() / 2) - ((mTextPaint.descent() + mTextPaint.ascent()) / 2));

            canvas.drawText(Integer.toString(mPercentage) + "%", xPos, yPos, mTextPaint);
            // Integer division moves the arc in 36-degree steps from the 3 o'clock position: 47%
            // gives 4 * 36 = 144 degrees.
            canvas.drawArc(mRect, 0, (mPercentage / 10) * 36, false, mPiePaint);
        }
    }
}
