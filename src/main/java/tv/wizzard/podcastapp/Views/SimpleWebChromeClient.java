package tv.wizzard.podcastapp.Views;

import android.webkit.WebChromeClient;

// SKELETON: real behaviour to be written.
public class SimpleWebChromeClient extends WebChromeClient {
}
