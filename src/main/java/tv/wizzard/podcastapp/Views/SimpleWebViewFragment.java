package tv.wizzard.podcastapp.Views;

import android.webkit.WebView;
import android.widget.FrameLayout;

import tv.wizzard.podcastapp.MainViews.LibsynFragment;

// SKELETON: real behaviour to be written.
public class SimpleWebViewFragment extends LibsynFragment {
    protected WebView mWebView;
    protected String mUrl;
    protected FrameLayout mContainer;

    protected int getLayoutResId() {
        return 0;
    }
}
