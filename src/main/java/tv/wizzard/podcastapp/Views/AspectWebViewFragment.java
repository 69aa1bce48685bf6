/*
 * Web view fragment that differs from WebViewFragment only in its layout; newInstance stores the
 * target URI under the webview_uri argument key.
 */
package tv.wizzard.podcastapp.Views;

import android.net.Uri;
import android.os.Bundle;

import tv.wizzard.podcastapp.R;

public class AspectWebViewFragment extends WebViewFragment {

    public static AspectWebViewFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("tv.wizzard.podcastapp.webview_uri", uri);
        AspectWebViewFragment fragment = new AspectWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aspect_fragment_webview;
    }
}
