/*
 * TourGuide subclass with a static factory and tourGuideActive, which is true only when a tooltip
 * exists and is attached to a parent view.
 */
package tv.wizzard.podcastapp.Widgets;

import android.app.Activity;

import tourguide.tourguide.TourGuide;

public class LibsynTourGuide extends TourGuide {

    public LibsynTourGuide(Activity activity) {
        super(activity);
    }

    public static LibsynTourGuide init(Activity activity) {
        return new LibsynTourGuide(activity);
    }

    public boolean tourGuideActive() {
        return getToolTip() != null && getToolTip().getParent() != null;
    }
}
