/*
 * Detail screen for a PDF item, built on the text-item detail screen. It picks a layout by host
 * activity and shows the PDF button. Unless the item is locked, the button opens the PDF in
 * WebViewActivity, using a downloaded copy when there is one and the remote URL otherwise. The
 * click handler inverts the button, and onResume calls restoreBitmap on it when the screen comes
 * back.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynSmallButton;

public class PdfItemDetailFragment extends TextItemDetailFragment {
    private final static String TAG = "PdfItemDetailFragment";
    private LibsynSmallButton mPdfButton;

    protected int getLayoutResId() {
        // Starts with the single-fragment layout and switches to fragment_audio_item_detail only
        // when the host is CatalogMainActivity.
        int ret = R.layout.fragment_audio_item_detail_singlefrag;
        Activity mainActivity = getActivity();
        if (mainActivity instanceof CatalogMainActivity) {
            ret = R.layout.fragment_audio_item_detail;
        }
        return ret;
    }
    @Override
    protected String getFragmentTitleText() { return "PDF"; }

    @Override
    public void onResume() {
        super.onResume();
        // mPdfButton is set in onCreateView, so the check covers a resume before any view exists;
        // the button was inverted by the click that left this screen.
        if (mPdfButton != null) {
            mPdfButton.restoreBitmap();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The layout must contain pdfButton, because it is used without a null check. A locked
        // item keeps the button visible but disabled and gets no click listener.
        mPdfButton = (LibsynSmallButton) rootView.findViewById(R.id.pdfButton);
        mPdfButton.setVisibility(View.VISIBLE);
        if (mItem.locked()) {
            mPdfButton.setEnabled(false);
        } else {
            mPdfButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPdfButton.invert();
                    Uri webUri;
                    // A non-empty downloaded value selects the local download URI; otherwise the
                    // string from getAuthUrl is parsed into a URI.
                    if (!Utils.empty(mItem.getDownloaded())) {
                        webUri = mItem.getDownloadUri();
                    } else {
                        webUri = Uri.parse(mItem.getAuthUrl());
                    }
                    Intent browserIntent = new Intent(getActivity(), WebViewActivity.class);
                    // The chosen URI is passed to WebViewActivity as the intent data.
                    browserIntent.setData(webUri);

                    startActivity(browserIntent);
                }
            });
        }
        return rootView;
    }

    @Override
    protected void updateStaticWidgets() {
        // Both update overrides only delegate to the parent; nothing PDF-specific is refreshed.
        super.updateStaticWidgets();
    }

    @Override
    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();
    }
}
