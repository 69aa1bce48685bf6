/*
 * Loads one URL, read from the fragment's arguments in onCreate, into the web view of its layout.
 * The view is set up and the page loaded again each time onCreateView runs, and subclasses can
 * change the layout through getLayoutResId.
 */
package tv.wizzard.podcastapp.Views;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.R;

/**
 * Shows the page of the argument tv.wizzard.podcastapp.webview_uri in the layout's web view;
 * links load in the same view.
 */
public class SimpleWebViewFragment extends LibsynFragment {
    public static final String EXTRA_WEBVIEW_URI = "tv.wizzard.podcastapp.webview_uri";

    protected WebView mWebView;
    protected String mUrl;
    protected FrameLayout mContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Uri under EXTRA_WEBVIEW_URI; without one, uri is null and
        // toString throws.
        Uri uri = getArguments().getParcelable(EXTRA_WEBVIEW_URI);
        mUrl = uri.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), container, false);

        mContainer = (FrameLayout) v.findViewById(R.id.webContainer);
        mWebView = (WebView) v.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new SimpleWebChromeClient());
        mWebView.loadUrl(mUrl);

        return v;
    }

    /**
     * An overriding layout must still hold a FrameLayout webContainer and a WebView webView, as
     * onCreateView casts both.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }
}
