package tv.wizzard.podcastapp.Views;

import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the app's web views: a window the page closes leaves its container.
 */
public class SimpleWebChromeClient extends WebChromeClient {
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
    }
}
