/*
 * Shows a web page or PDF in a WebView with reload, back, forward and open-elsewhere buttons. From
 * API 21, a PDF, either local or downloaded to a temporary file through TempPDFDownloader, is
 * drawn one page at a time into an image view with PdfRenderer, and back and forward turn pages
 * before falling back to web history. Before API 21 an online PDF is loaded through an online
 * document viewer in the WebView. A non-null mPDFFileName marks PDF mode and, because the instance
 * is retained, lets a recreated view return to the same page.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.io.File;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.FragmentUtils;
import tv.wizzard.podcastapp.Utils.TempDownloadComplete;
import tv.wizzard.podcastapp.Utils.TempPDFDownloader;
import tv.wizzard.podcastapp.Widgets.LibsynImageView;

public class WebViewFragment extends SimpleWebViewFragment implements TempDownloadComplete {
    private ImageButton mReloadButton;
    private ImageButton mBackButton;
    private ImageButton mForwardButton;
    private ImageButton mOpenInButton;
    private LibsynImageView mPdfImage;

    private TempPDFDownloader mTempDownloader;

    /**
     * Path of the PDF being shown; null means web mode.
     */
    private String mPDFFileName;
    /**
     * Zero-based page index; back and forward keep it between 0 and mPDFPages - 1.
     */
    private int mPDFCurrentPage;
    /**
     * Page count read on each render; it is 0 until the first one, so forward uses web history
     * before then.
     */
    private int mPDFPages;

    public static WebViewFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("tv.wizzard.podcastapp.webview_uri", uri);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nested fragments cannot be retained, so only a fragment without a parent fragment keeps
        // its instance, and with it the PDF state, across recreation.
        if (!(FragmentUtils.getParent(this, null) instanceof Fragment))
            setRetainInstance(true);
        // Each new instance starts in web mode; a retained one does not run onCreate again on
        // recreation and keeps its file.
        mPDFFileName = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mReloadButton = (ImageButton) v.findViewById(R.id.webReload);
        mBackButton = (ImageButton) v.findViewById(R.id.webBack);
        mForwardButton = (ImageButton) v.findViewById(R.id.webForward);
        mOpenInButton = (ImageButton) v.findViewById(R.id.webOpenIn);
        mPdfImage = (LibsynImageView) v.findViewById(R.id.pdfImage);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The navigation buttons follow the WebView's history after every page load.
                mBackButton.setEnabled(view.canGoBack());
                mForwardButton.setEnabled(view.canGoForward());
            }

            // Hand mailto links to an email app; load everything else in this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView's own handling: a mailto link goes to an email
                // app and the current page reloads, and any other URL loads here.
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    startActivity(i);
                    view.reload();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            public Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                intent.putExtra(Intent.EXTRA_TEXT, body);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // A missing CC stays null instead of becoming an array that holds null.
                intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
                // The message MIME type selects apps that handle email messages.
                intent.setType("message/rfc822");
                return intent;
            }
        });

        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In PDF mode, back pages toward page 0 and uses web history only on the first
                // page; forward mirrors this at the last page.
                if (mPDFFileName != null && mPDFCurrentPage > 0) {
                    mPDFCurrentPage--;
                    pdfRenderPage();
                } else {
                    mWebView.goBack();
                }
            }
        });

        mForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPDFFileName != null && mPDFCurrentPage < mPDFPages - 1) {
                    mPDFCurrentPage++;
                    pdfRenderPage();
                } else {
                    mWebView.goForward();
                }
            }
        });

        mOpenInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webUri;
                // Any URL containing .pdf is wrapped in the online viewer address before it goes
                // to an outside app; other URLs are opened as they are.
                if (mUrl.contains(".pdf")) {
                    webUri = Uri.parse("https://docs.google.com/viewer?url=" + mUrl);
                } else {
                    webUri = Uri.parse(mUrl);
                }
                Intent i = new Intent(Intent.ACTION_VIEW, webUri);
                startActivity(i);
            }
        });

        if (mPDFFileName != null) {
            // A retained fragment making its view again shows the page it was on.
            mPdfImage.setVisibility(View.VISIBLE);
            pdfRenderPage();
        } else if (Build.VERSION.SDK_INT >= 21 && mUrl.contains("file://")) {
            // If we're viewing a local file, on Lollipop and up, use the Lollipop PdfRenderer to
            // show the file. This API does not exist prior to Lollipop.
            mPdfImage.setVisibility(View.VISIBLE);
            tempDownloadComplete(mUrl.replaceFirst("^file://", ""), TempPDFDownloader.STATUS_OK);
        } else if (mUrl.contains(".pdf")) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Download the online pdf to a temp file, then render it with PdfRenderer
                // once tempDownloadComplete is called.
                mPdfImage.setVisibility(View.VISIBLE);
                // The downloader calls tempDownloadComplete with the temporary file's path when it
                // finishes.
                mTempDownloader = new TempPDFDownloader(this);
                mTempDownloader.startDownload(getActivity(), mUrl);
            } else {
                // If we're online and a pdf, and not on Lollipop, use Google Docs viewer to show the pdf
                mPdfImage.setVisibility(View.INVISIBLE);
                mWebView.loadUrl("https://docs.google.com/viewer?url=" + mUrl);
            }
        } else {
            mPdfImage.setVisibility(View.INVISIBLE);
            mWebView.loadUrl(mUrl);
        }

        return v;
    }

    private void pdfRenderPage() {
        if (Build.VERSION.SDK_INT >= 21) {
            // The file is reopened and a new renderer is built for each page turn, both closed
            // whether or not the page renders. The page count is refreshed each time from the
            // same file.
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(mPDFFileName), ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer pdfRenderer = new PdfRenderer(fd)) {
                mPDFPages = pdfRenderer.getPageCount();
                // A page index out of range throws here and is caught below, which leaves the
                // previous image in place.
                PdfRenderer.Page currentPage = pdfRenderer.openPage(mPDFCurrentPage);
                // The bitmap matches the page's own width and height.
                Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
                currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                mPdfImage.setImageBitmap(bitmap);
                currentPage.close();
            } catch (Exception e) {
                // Failures are only printed; the image view keeps what it showed before.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void tempDownloadComplete(String filename, int status) {
        // Each completed file restarts at page 0; onCreateView also calls this directly for local
        // files.
        mPDFFileName = filename;
        mPDFCurrentPage = 0;
        pdfRenderPage();
    }
}
