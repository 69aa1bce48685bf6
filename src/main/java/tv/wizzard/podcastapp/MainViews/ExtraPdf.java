/*
 * Extras entry with the PDF icon and label; picking it opens the show's PDF address in
 * WebViewActivity.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.WebViewActivity;

/**
 * Extras row for the show's PDF, opened in the in-app web view.
 */
public class ExtraPdf extends Extra {
    public ExtraPdf(String title, Show show) {
        super(title, TYPE_PDF, show);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_pdf;
    }

    @Override
    void extraSelected(Activity act) {
        Intent intent = new Intent(act, WebViewActivity.class);
        // The PDF address travels as the intent's data URI, not as an extra.
        intent.setData(Uri.parse(mShow.getPdfUrl()));
        act.startActivity(intent);
    }

    @Override
    public String getDescription() {
        return "PDF";
    }
}
