/*
 * Image button that can swap its bitmap for a cached, accent-coloured negative of its shape and
 * back again. invert builds the negative once from the current BitmapDrawable and shows it, and
 * restoreBitmap shows the bitmap captured at that time.
 */
package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

public class LibsynSmallButton extends ImageButton {

    private Bitmap mOrigBitmap;
    private Bitmap mInvertBitmap;

    public LibsynSmallButton(Context context) {
        super(context);
    }

    public LibsynSmallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibsynSmallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LibsynSmallButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Any pixel with some opacity counts as part of the shape; only fully transparent pixels get
     * filled.
     */
    private boolean match(int pixel) {

        return Color.alpha(pixel) > 0;
    }

    public void invert() {

        int to = LibsynApp.getContext().getResources().getColor(R.color.accent);

        // Fill transparent pixels with the accent color and clear the opaque ones. The original
        // is taken with the first invert only, so a repeated invert keeps it; this requires the
        // current drawable to be a BitmapDrawable.
        if (mInvertBitmap == null) {
            mOrigBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            mInvertBitmap = mOrigBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Works pixel by pixel with getPixel and setPixel on the mutable ARGB_8888 copy, so
            // the cost grows with the area of the bitmap and is paid on the first invert only.
            for (int i = 0; i < mInvertBitmap.getWidth(); i++)
                for (int j = 0; j < mInvertBitmap.getHeight(); j++) {
                    if (!match(mInvertBitmap.getPixel(i, j))) {
                        mInvertBitmap.setPixel(i, j, to);
                    } else {
                        mInvertBitmap.setPixel(i, j, LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
                    }
                }
        }
        // An image set on the button after the first invert does not change what later inverts
        // show.
        setImageBitmap(mInvertBitmap);
    }

    public void restoreBitmap() {

        // Before any invert there is nothing to restore, and the current image stays.
        if ( mOrigBitmap != null )
        {
            setImageBitmap(mOrigBitmap);
        }

    }

}
