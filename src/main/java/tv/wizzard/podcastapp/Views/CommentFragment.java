/*
 * Shows a comment web page under a title header, using the shared simple web view fragment, and
 * supports pages that open popup windows. Each popup the page requests becomes a full-size WebView
 * added to the fragment's container on top of the main view. A popup is removed once it finishes
 * loading a close_popup.php?reload URL. Arguments carry the page URI and the title, and the
 * fragment is retained across configuration changes.
 */
package tv.wizzard.podcastapp.Views;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

public class CommentFragment extends SimpleWebViewFragment
{
    /**
     * This is the argument key used inside the fragment's bundle; it is separate from the
     * activity's intent extra name.
     */
    public static final String COMMENT_TITLE = "tv.wizzard.podcastapp.comment_title";
    private String mTitle;
    private WebView mWebviewPop;

    public static CommentFragment newInstance(Uri uri, String title) {
        Bundle args = new Bundle();
        args.putParcelable("tv.wizzard.podcastapp.webview_uri", uri);
        args.putString(COMMENT_TITLE, title);

        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained instance keeps mTitle and any open popup reference when the activity is
        // recreated.
        setRetainInstance(true);
        // The title is read once here and applied to the header in each onCreateView.
        mTitle = getArguments().get(COMMENT_TITLE).toString();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.comment_webview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        TextView titleTextView = (TextView) v.findViewById(R.id.commentTitle);
        titleTextView.setText(mTitle);

        WebSettings webSettings = mWebView.getSettings();
        // Both settings are needed for the page's script to ask for a new window, which reaches
        // CommentWebChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // An https comment page loads no http content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // This lets the main WebView keep cookies set by domains other than the page's own.
            // Like the mixed-content setting, it exists only from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        mWebView.setWebChromeClient(new CommentWebChromeClient());

        return v;
    }

    /**
     * This extends the base chrome client so that window requests are handled here.
     */
    private class CommentWebChromeClient extends SimpleWebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Only one popup is tracked at a time, so a second request replaces the field's
            // reference while the first view stays in the container.
            mWebviewPop = new WebView(getActivity());
            mWebviewPop.setVerticalScrollBarEnabled(false);
            mWebviewPop.setHorizontalScrollBarEnabled(false);
            mWebviewPop.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // The null check stops a second finished load from removing a popup that is
                    // already gone.
                    if (url.contains("close_popup.php?reload") && mWebviewPop != null) {
                        mWebviewPop.setVisibility(View.GONE);
                        // Removing the view and clearing the field uncovers the main WebView
                        // underneath.
                        mContainer.removeView(mWebviewPop);
                        mWebviewPop = null;
                    }
                }
            });

            mWebviewPop.getSettings().setJavaScriptEnabled(true);
            // The popup gets its own settings. Script is enabled so the popup page can run, and
            // saved passwords are turned off.
            mWebviewPop.getSettings().setSavePassword(false);

            mWebviewPop.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The popup fills the container and, being added last, is drawn over the main WebView.
            mContainer.addView(mWebviewPop);
            // The requesting WebView receives the new view through the transport, and sendToTarget
            // completes the request. Returning true reports that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(mWebviewPop);
            resultMsg.sendToTarget();

            return true;
        }
    }
}
