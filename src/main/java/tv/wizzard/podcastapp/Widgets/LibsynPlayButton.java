/*
 * Draws a circular progress ring around an image button and, when scrubbing is enabled, turns
 * drags around the centre into a playback position. onMeasure derives the ring geometry and
 * padding from the smaller side of the view. onDraw paints a disc, then a clockwise arc from
 * twelve o'clock whose sweep is angle, then an elapsed-of-total label. The progress, the angle and
 * the thousandths value in progressPercent are kept in step by setProgress and setAngle, which
 * call each other and use CALLED_FROM_ANGLE to stop the loop. Touches reach the listener as down
 * and up, as the start and stop of a drag, and as each progress change.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

public class LibsynPlayButton extends ImageButton {

    private static final String TAG = "LibsynPlayButton";

    /**
     * Position and time of the last ACTION_DOWN; a move only counts as a drag once it is far
     * enough from this point and late enough after it.
     */
    private long touchDownTime;
    private float touchDownX;
    private float touchDownY;
    /**
     * Set when a drag starts and cleared by the next ACTION_DOWN; it decides whether lifting the
     * finger ends a drag or performs a click.
     */
    private boolean touchMoved;
    /**
     * Ring geometry in view pixels, recomputed by each onMeasure; the start and mark points lie on
     * the ring, and each drag moves the mark point.
     */
    private float cx, cy, radius, left, right, top, bottom, startPointX, startPointY,
            markPointX, markPointY;

    private boolean mScrubEnabled;

    private int barWidth;
    /**
     * Sweep of the progress arc in degrees, from 0 to 360, drawn from startAngle; 270 puts the
     * start at the top because canvas angles run clockwise from three o'clock.
     */
    private int angle = 0;
    private int startAngle = 270;
    private Paint circleColor, innerColor, circleRing;
    private int width, height;
    private RectF rect = new RectF();
    /**
     * progressPercent holds thousandths of the maximum, as setAngle and setProgress compute it.
     * mProgress is the position in the same units as maxProgress, and the label formats both as
     * seconds.
     */
    private int progressPercent, mProgress;
    private int maxProgress = 100;
    private Context mContext;
    /**
     * Set while setAngle calls setProgress, so that setProgress stores the value without turning
     * it back into an angle.
     */
    private boolean CALLED_FROM_ANGLE = false;

    public interface OnPlayButtonChangeListener {

        public void onProgressChanged(LibsynPlayButton seekBar, int progress, boolean fromUser);

        public void onStartTrackingTouch(LibsynPlayButton seekBar);

        public void onStopTrackingTouch(LibsynPlayButton seekBar);

        public void onTouchDown(LibsynPlayButton seekBar);

        public void onTouchUp(LibsynPlayButton seekBar);

    }

    /**
     * Do-nothing listener, so the callbacks below can run without null checks; replacing it with
     * null makes every touch and progress change throw.
     */
    private OnPlayButtonChangeListener mListener = new OnPlayButtonChangeListener() {

        @Override
        public void onProgressChanged(LibsynPlayButton seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(LibsynPlayButton seekBar) {
        }

        @Override
        public void onStopTrackingTouch(LibsynPlayButton seekBar) {
        }

        @Override
        public void onTouchDown(LibsynPlayButton seekBar) {
        }

        @Override
        public void onTouchUp(LibsynPlayButton seekBar) {
        }
    };

    public LibsynPlayButton(Context context) {
        super(context);
        // Only circleColor and innerColor are strokes; circleRing keeps the default fill style, so
        // it paints a solid disc under the arc. The stroke width of 5 for the arc is replaced by a
        // tenth of the size in onMeasure.
        circleColor = new Paint();
        innerColor = new Paint();
        circleRing = new Paint();
        circleColor.setColor(LibsynApp.getContext().getResources().getColor(R.color.accent));
        innerColor.setColor(Color.BLACK);
        circleRing.setColor(Color.parseColor("#A6FFFFFF"));
        circleColor.setAntiAlias(true);
        innerColor.setAntiAlias(true);
        circleRing.setAntiAlias(true);
        circleColor.setStrokeWidth(5);
        innerColor.setStrokeWidth(5);
        circleRing.setStrokeWidth(5);
        circleColor.setStyle(Paint.Style.STROKE);
        innerColor.setStyle(Paint.Style.STROKE);
        touchMoved = false;
        mContext = context;
        setScaleType();
    }

    public LibsynPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same setup as the first constructor; each constructor repeats it, so a change to the
        // paints must be made in all four.
        circleColor = new Paint();
        innerColor = new Paint();
        circleRing = new Paint();
        circleColor.setColor(LibsynApp.getContext().getResources().getColor(R.color.accent));
        innerColor.setColor(Color.BLACK);
        circleRing.setColor(Color.parseColor("#A6FFFFFF"));
        circleColor.setAntiAlias(true);
        innerColor.setAntiAlias(true);
        circleRing.setAntiAlias(true);
        circleColor.setStrokeWidth(5);
        innerColor.setStrokeWidth(5);
        circleRing.setStrokeWidth(5);
        circleColor.setStyle(Paint.Style.STROKE);
        innerColor.setStyle(Paint.Style.STROKE);
        touchMoved = false;
        mContext = context;
        setScaleType();
    }

    public LibsynPlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circleColor = new Paint();
        innerColor = new Paint();
        circleRing = new Paint();
        circleColor.setColor(LibsynApp.getContext().getResources().getColor(R.color.accent));
        innerColor.setColor(Color.BLACK);
        circleRing.setColor(Color.parseColor("#A6FFFFFF"));
        circleColor.setAntiAlias(true);
        innerColor.setAntiAlias(true);
        circleRing.setAntiAlias(true);
        circleColor.setStrokeWidth(5);
        innerColor.setStrokeWidth(5);
        circleRing.setStrokeWidth(5);
        circleColor.setStyle(Paint.Style.STROKE);
        innerColor.setStyle(Paint.Style.STROKE);
        touchMoved = false;
        mContext = context;
        setScaleType();
    }

    @TargetApi(21)
    public LibsynPlayButton(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        circleColor = new Paint();
        innerColor = new Paint();
        circleRing = new Paint();
        circleColor.setColor(LibsynApp.getContext().getResources().getColor(R.color.accent));
        innerColor.setColor(Color.BLACK);
        circleRing.setColor(Color.parseColor("#A6FFFFFF"));
        circleColor.setAntiAlias(true);
        innerColor.setAntiAlias(true);
        circleRing.setAntiAlias(true);
        circleColor.setStrokeWidth(5);
        innerColor.setStrokeWidth(5);
        circleRing.setStrokeWidth(5);
        circleColor.setStyle(Paint.Style.STROKE);
        innerColor.setStyle(Paint.Style.STROKE);
        touchMoved = false;
        mContext = context;
        setScaleType();
    }

    private void setScaleType() {
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Example: a 200 by 200 view gives barWidth 20, radius 80, a ring rect from 20 to 180 and
        // padding of 56 on each side, so the image fits the centre 88 pixels inside the ring.
        int min = Math.min(width, height);
        barWidth = min / 10;
        circleColor.setStrokeWidth(barWidth);
        cx = width / 2;
        cy = height / 2;
        radius = min / 2 - barWidth;
        left = cx - radius;
        right = cx + radius;
        top = cy - radius;
        bottom = cy + radius;
        startPointX = cx;
        startPointY = cy - radius;
        markPointX = startPointX;
        markPointY = startPointY;
        rect.set(left, top, right, bottom);
        // Padding shrinks the area FIT_CENTER scales the drawable into, which keeps the icon
        // inside the ring.
        setPadding(min * 7 / 25, min * 7 / 25, min * 7 / 25, min * 7 / 25);
    }

    protected void onDraw(Canvas canvas) {

        // After disableProgressDrawing only the plain button image is drawn.
        if (mScrubDrawingDisabled) {
            super.onDraw(canvas);
            return;
        }

        // Both circles use the radius minus half the bar, which is the inner edge of the arc's
        // stroke, so the disc reaches exactly to the arc; with radius 80 and bar 20 that is 70.
        canvas.drawCircle(cx, cy, radius - barWidth / 2, circleRing);
        canvas.drawCircle(cx, cy, radius - barWidth / 2, innerColor);
        // The arc is drawn before super.onDraw, so the button image lands on top of the disc and
        // the arc.
        canvas.drawArc(rect, startAngle, angle, false, circleColor);
        super.onDraw(canvas);

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setAntiAlias(true);
        // Text size and baseline scale with the radius: with radius 80 the size is 10 and the
        // baseline is 56 pixels below the centre, inside the lower part of the disc.
        p.setTextSize(radius / 8);  //Adjust text size

        // formatElapsedTime takes seconds, so a progress of 90 with a maximum of 3600 reads 01:30
        // of 1:00:00.
        String text = DateUtils.formatElapsedTime(getProgress()) + " of " +
                DateUtils.formatElapsedTime(getMaxProgress());

        float scaleX = canvas.getWidth() / 2;
        float scaleY = canvas.getHeight() / 2;

        // The text is centred horizontally by subtracting half its measured width from the canvas
        // midpoint.
        int xPos = (int) (scaleX - (p.measureText(text) / 2));
        int yPos = (int) ((7 * radius / 10) + scaleY);

        canvas.drawText(text, xPos, yPos, p);

    }

    public int getAngle() {
        return angle;
    }

    /**
     * Maps the angle to thousandths and then to progress: 90 degrees gives 250 thousandths, and
     * with a maximum of 3600 a progress of 900. Under the flag, setProgress stores that value as
     * is, and it still notifies the listener and redraws when the value changed.
     */
    public void setAngle(int angle) {
        this.angle = angle;
        float actualProgress = (float) this.angle / 360 * 1000;
        float temp = actualProgress / 1000 * getMaxProgress();
        setProgressPercent(Math.round(actualProgress));
        CALLED_FROM_ANGLE = true;
        setProgress(Math.round(temp));
        CALLED_FROM_ANGLE = false;
    }

    public void setOnPlayButtonChangeListener(OnPlayButtonChangeListener l) {
        this.mListener = l;
    }

    public OnPlayButtonChangeListener getSeekBarChangeListener() {
        return mListener;
    }

    public int getMaxProgress() {
        return this.maxProgress;
    }

    public void setMaxProgress(int progress) {
        this.maxProgress = progress;
    }

    public synchronized int getProgress() {
        return this.mProgress;
    }

    /**
     * Does nothing when the value is unchanged. Otherwise it derives the angle with integer
     * arithmetic, so maxProgress must not be zero and progress times 1000 must fit in an int.
     * Example: 901 of 3600 gives 250 thousandths and 90 degrees, and setAngle maps that back to
     * 900, which is stored and reported. The listener is always told fromUser is true.
     */
    public void setProgress(int progress) {
        if (mProgress != progress) {
            mProgress = progress;
            if (!CALLED_FROM_ANGLE) {
                int actualProgress = mProgress * 1000 / maxProgress;
                int tmpAngle = actualProgress * 360 / 1000; //for progress bar
                setAngle(tmpAngle);
                setProgressPercent(actualProgress);
                // Puts back the caller's exact value over the rounded one setAngle stored; in the
                // 901 example the listener then hears 900 and then 901 for one call.
                mProgress = progress;
            }
            mListener.onProgressChanged(this, getProgress(), true);
            // setAngle clears the flag as well, for a value that left progress unchanged.
            CALLED_FROM_ANGLE = false;
            invalidate();
        }
    }

    /**
     * Sets the same field as setMaxProgress.
     */
    public synchronized void setMax(int max) {
        this.maxProgress = max;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public void setRingBackgroundColor(int color) {
        circleRing.setColor(color);
    }

    public void setBackGroundColor(int color) {
        innerColor.setColor(color);
    }

    public void setProgressColor(int color) {
        circleColor.setColor(color);
    }

    //When user touches the seekbar
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrubbing on, every event is consumed by returning true, so a click only happens
        // through the performClick below.
        boolean rtnVal = true;

        if (!mScrubEnabled) {
            rtnVal = super.onTouchEvent(event);
        } else {

            float touchX = event.getX();
            float touchY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = touchX;
                    touchDownY = touchY;
                    touchMoved = false;
                    mListener.onTouchDown(this);
                    touchDownTime = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouchUp(this);
                    if (touchMoved) {
                        // The lift position is applied as the final scrub position before the drag
                        // is reported as stopped.
                        moved(touchX, touchY, true);
                        mListener.onStopTrackingTouch(this);
                    } else {
                        // Not sure we want to do this.
                        super.performClick();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float dist = (float) Math.sqrt(Math.pow((touchX - touchDownX), 2) + Math.pow((touchY - touchDownY), 2));
                    // A drag needs more than 50 pixels of travel and more than 250 ms since the
                    // down event; shorter or quicker moves are ignored, and lifting after them
                    // still counts as a click.
                    if (dist > 50.0 &&
                            System.currentTimeMillis() - touchDownTime > 250) {
                        // onStartTrackingTouch fires once per gesture, on the first move that
                        // qualifies.
                        if (!touchMoved) {
                            touchMoved = true;
                            mListener.onStartTrackingTouch(this);
                        }
                        moved(touchX, touchY, false);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture ends the touch, and a drag under way, without a click.
                    mListener.onTouchUp(this);
                    if (touchMoved) {
                        mListener.onStopTrackingTouch(this);
                    }
                    break;
            }
        }
        return rtnVal;
    }

    /**
     * atan2 of dx and minus dy measures the touch angle clockwise from twelve o'clock, which
     * matches the start of the arc: a touch right of centre gives 90, below it 180, left of it
     * 270. Adding 360 and taking the remainder puts the angle in 0 up to 360, and rounding can
     * give exactly 360, a full ring, for example from 359.6. The mark point is the matching spot
     * on the ring.
     */
    private void moved(float touchX, float touchY, boolean finalOne) {
        markPointX = (float) (cx + radius * Math.cos((Math.atan2((touchX - cx), (cy - touchY))) - Math.PI / 2));
        markPointY = (float) (cy + radius * Math.sin((Math.atan2((touchX - cx), (cy - touchY))) - Math.PI / 2));
        float angle = (float) ((float) (Math.toDegrees(Math.atan2((touchX - cx), (cy - touchY))) + 360) % 360);
        if (angle < 0)
            angle += 2 * Math.PI;
        angle = Math.round(angle);
        setAngle((int) angle);
        invalidate();
    }

    /**
     * Nothing in this class clears it, so once set, drawing stays plain and scrubbing stays off.
     */
    private boolean mScrubDrawingDisabled;

    public void setScrubEnabled(boolean value) {
        // Turning scrubbing off always works; turning it on is ignored after
        // disableProgressDrawing.
        if (!mScrubDrawingDisabled || value == false) mScrubEnabled = value;
    }

    public void disableProgressDrawing() {
        setScrubEnabled(false);
        mScrubDrawingDisabled = true;
    }
}
