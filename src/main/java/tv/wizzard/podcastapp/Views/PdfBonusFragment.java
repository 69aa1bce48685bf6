/*
 * Detail screen for an item's bonus PDF. On create it places a WebViewFragment for the item's PDF
 * URI in a child container. Its static update writes a title built from the bonus PDF title.
 */
package tv.wizzard.podcastapp.Views;

import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;

import tv.wizzard.podcastapp.R;

public class PdfBonusFragment extends ItemDetailFragment {
    protected int getLayoutResId() {
        return R.layout.fragment_pdf_bonus;
    }
    @Override
    protected String getFragmentTitleText() { return null; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        WebViewFragment fragment = (WebViewFragment) fm.findFragmentById(R.id.pdfFragmentContainer);
        // After recreation the child manager may already hold the fragment in this container, so a
        // new one is added only when none is found, which avoids stacking two copies.
        if (fragment == null) {
            fragment = WebViewFragment.newInstance(Uri.parse(mItem.getPdf()));
            if (fragment != null) {
                fm.beginTransaction()
                        .add(R.id.pdfFragmentContainer, fragment)
                        .commit();
            }
        }
    }

    protected void updateStaticWidgets() {
        // The title is written only when the mTitle view exists.
        if (mTitle != null) {
            setupTitle();
        }
    }

    /**
     * Left empty: no widget on this screen is refreshed on dynamic updates.
     */
    protected void updateDynamicWidgets() {
    }

    private void setupTitle() {
        // For example, a bonus PDF titled Guide shows as "Bonus PDF: Guide".
        String titleText = "Bonus PDF: " + mItem.getBonusPdfTitle();
        mTitle.setText(titleText);
    }
}
