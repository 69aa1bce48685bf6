// Stand-in for the tourguide library's Pointer: a marker drawn on a guide's target.
package tourguide.tourguide;

import android.graphics.Color;

/**
 * A white dot TourGuide draws over the centre of the target.
 */
public class Pointer {
    int mColor = Color.WHITE;
}
