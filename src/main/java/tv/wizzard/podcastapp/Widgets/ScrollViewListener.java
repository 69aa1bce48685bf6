/*
 * Callback for ObservableScrollView scroll changes, giving the new and old offsets.
 */
package tv.wizzard.podcastapp.Widgets;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
