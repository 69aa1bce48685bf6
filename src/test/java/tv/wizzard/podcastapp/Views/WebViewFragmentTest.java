/*
 * Robolectric tests of WebViewActivity opened on a URI, one for a web page and one for a local PDF
 * file. The web test reads what ShadowWebView recorded, namely the last loaded URL, the JavaScript
 * setting and the reload, back and forward counts. It also checks that open-in starts a view
 * intent for the first address. The PDF test writes a two-page document to the cache directory,
 * installs ShadowPdfRenderer and its page shadow through @Config, and follows the shown bitmap's
 * width as back and forward turn pages.
 */
package tv.wizzard.podcastapp.Views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class WebViewFragmentTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private WebViewActivity open(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.setData(uri);
        // Builds the activity with the URI as its intent data and runs it through setup.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void pageLoadsAndButtonsWork() {
        // An alert's page, as the alert detail opens it
        String url = "https://www.example.com/tidewater/live";
        WebViewActivity activity = open(Uri.parse(url));
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // A link loads in the same view, after which back and forward walk the history
        String link = "https://www.example.com/tidewater";
        // True means the client handled the link itself, loading it in this view rather than
        // passing it on.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        // Two history entries are pushed by hand, so back and forward have a history to act on.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(link);

        activity.findViewById(R.id.webReload).performClick();
        activity.findViewById(R.id.webBack).performClick();
        activity.findViewById(R.id.webForward).performClick();
        // Each button click reached the WebView exactly once.
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());

        activity.findViewById(R.id.webOpenIn).performClick();
        Intent openIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, openIn.getAction());
        // Open-in passes on the first address, not the link loaded after it.
        assertEquals(Uri.parse(url), openIn.getData());
    }

    @Test
    public void localPdfIsShownPageByPage() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "guide.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        // A minimal PDF with a catalog, a page tree and two pages of 612 by 792 and 792 by 612
        // points; only the last two count as pages for the renderer shadow.
        out.write(("%PDF-1.4\n"
                + "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n"
                + "2 0 obj\n<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>\nendobj\n"
                + "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >>\nendobj\n"
                + "4 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 792 612] >>\nendobj\n"
                + "trailer\n<< /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
        out.close();
        WebViewActivity activity = open(Uri.parse("file://" + pdf.getAbsolutePath()));
        ImageView page = (ImageView) activity.findViewById(R.id.pdfImage);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The first page's bitmap is 612 wide, its MediaBox width in points.
        assertEquals(612, bitmap(page).getWidth());

        // Forward turns to the second page and stays on the last; back turns back
        activity.findViewById(R.id.webForward).performClick();
        assertEquals(792, bitmap(page).getWidth());
        // A second forward on the last page leaves it showing, still 792 wide.
        activity.findViewById(R.id.webForward).performClick();
        assertEquals(792, bitmap(page).getWidth());
        activity.findViewById(R.id.webBack).performClick();
        assertEquals(612, bitmap(page).getWidth());
    }

    private static Bitmap bitmap(ImageView image) {
        // The image must hold a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
