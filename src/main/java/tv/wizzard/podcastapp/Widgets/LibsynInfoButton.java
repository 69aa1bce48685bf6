/*
 * A CheckBox that can refuse taps through a callback and, when its android:button is a
 * StateListDrawable, recolors its checked image. Pixels close to a fixed source color become the
 * app's accent color. Construction reads the button resource from the attributes, gets the checked
 * and default images through reflective StateListDrawable calls, recolors a copy of the checked
 * image and installs a new state list. mItem holds the episode item for subclasses.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import java.lang.reflect.Method;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

public class LibsynInfoButton extends CheckBox
{
    /**
     * Red, green and blue in the order match compares them.
     */
    private static final int FROM_COLOR[] = {0xfc, 0xd4, 0x04};      // icon color to be replaced
    /**
     * Each channel must differ from FROM_COLOR by strictly less than this.
     */
    private static final int THRESHOLD = 100; // biggest color range permissible

    /**
     * Protected so subclasses can compare callback ids against it.
     */
    protected Item mItem;
    private CheckChangedCallback mCheckChangedCallback;

    /**
     * Receives the state before the toggle and decides whether the tap may change it.
     */
    public interface CheckChangedCallback
    {
        public boolean allowCheckChange(boolean isChecked);
    }

    public LibsynInfoButton(Context context)
    {
        // This constructor has no attributes, so the button image is not recolored.
        super(context);
    }

    public Item getItem()
    {
        return mItem;
    }

    public void setItem(Item item)
    {
        mItem = item;
    }

    public void setCheckChangedCallback(CheckChangedCallback checkChangedCallback)
    {
        mCheckChangedCallback = checkChangedCallback;
    }

    public LibsynInfoButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        colorizeCheckBoxDrawable(attrs);
    }

    public LibsynInfoButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        colorizeCheckBoxDrawable(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibsynInfoButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        colorizeCheckBoxDrawable(attrs);
    }

    /**
     * Toggles through the base class without asking the callback.
     */
    public boolean overrideClick()
    {
        return super.performClick();
    }

    @Override
    public boolean performClick()
    {
        //Only allow click action to occur if the callback approves it
        if(mCheckChangedCallback != null)
        {
            // isChecked is read before the base class toggles, so the callback sees the current
            // state; a refusal returns false and leaves the state unchanged.
            if(mCheckChangedCallback.allowCheckChange(isChecked()))
            {
                return super.performClick();
            }

            return false;
        }

        return super.performClick();
    }

    private void colorizeCheckBoxDrawable(AttributeSet attrs)
    {
        StateListDrawable statebutton;
        Drawable checked = null, unchecked = null;
        Method meth;
        int idx;
        // Reads android:button from the attributes; -1 when it is absent or not a resource
        // reference.
        int resourceId =
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                        "button", -1);
        if(resourceId != -1)
        {
            Drawable drawable = getResources().getDrawable(resourceId);
            // only a StateListDrawable button can be recolored
            if(drawable instanceof StateListDrawable)
            {
                statebutton = (StateListDrawable)drawable;
                getDrawableState();
                try
                {
                    // look up the checked and unchecked drawables through hidden methods
                    meth = StateListDrawable.class.getMethod("getStateDrawableIndex", int[].class);
                    Method m2 = StateListDrawable.class.getMethod("getStateDrawable", int.class);
                    // Finds the entry for a checked state; the empty state set gives the default
                    // entry used when not checked.
                    idx = (Integer)meth.invoke(statebutton, new int[]{android.R.attr.state_checked});
                    checked = (Drawable)m2.invoke(statebutton, idx);
                    idx = (Integer)meth.invoke(statebutton, new int[]{});
                    unchecked = (Drawable)m2.invoke(statebutton, idx);
                }
                catch(Exception x)
                {
                    // if it does occur, don't colorize the icon
                    return;
                }

                // Checked is added first because a StateListDrawable uses the first matching
                // entry, and an empty state set matches every state.
                StateListDrawable statePass = new StateListDrawable();
                statePass.addState(new int[]{android.R.attr.state_checked}, adjust(checked));
                statePass.addState(new int[]{}, unchecked);
                setButtonDrawable(statePass);
            }
        }
    }

    private Drawable adjust(Drawable d)
    {
        int to = LibsynApp.getContext().getResources().getColor(R.color.accent);

        //Make a copy of image so we can safely modify it:
        BitmapDrawable bd = (BitmapDrawable)d;
        Bitmap origImg = bd.getBitmap();
        // A mutable ARGB_8888 copy allows setPixel and leaves the resource's bitmap unchanged.
        Bitmap copy = origImg.copy(Bitmap.Config.ARGB_8888, true);
        for(int i = 0; i < copy.getWidth(); i++)
        {
            for(int j = 0; j < copy.getHeight(); j++)
            {
                // Matching pixels take the accent color whole, including its alpha.
                if(match(copy.getPixel(i, j)))
                    copy.setPixel(i, j, to);
            }
        }
        return new BitmapDrawable(LibsynApp.getContext().getResources(), copy);
    }

    /**
     * Alpha is not compared; a channel 99 away from the source still matches, while 100 away does
     * not.
     */
    private boolean match(int color)
    {
        // each channel within THRESHOLD of FROM_COLOR
        return (Math.abs(Color.red(color) - FROM_COLOR[0]) < THRESHOLD
                && Math.abs(Color.green(color) - FROM_COLOR[1]) < THRESHOLD
                && Math.abs(Color.blue(color) - FROM_COLOR[2]) < THRESHOLD);
    }
}
