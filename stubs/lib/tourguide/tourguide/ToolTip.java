// Stand-in for the tourguide library's ToolTip: what a guide's tooltip says and how it is placed.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Title, description, background colour and gravity of a guide's tooltip; TourGuide builds the
 * view from these.
 */
public class ToolTip {
    String mTitle = "";
    String mDescription = "";
    int mBackgroundColor = Color.DKGRAY;
    int mGravity = Gravity.CENTER;

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    /**
     * Side of the target the tooltip goes to: LEFT, RIGHT, TOP, BOTTOM or a mix; centred on an
     * axis with no side given.
     */
    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }
}
