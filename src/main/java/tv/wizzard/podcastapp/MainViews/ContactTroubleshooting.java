/*
 * Contact option that opens a troubleshooting page in the in-app web view, appending device and
 * app details as query parameters to the element's troubleshooting URL.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.WebViewActivity;

public class ContactTroubleshooting extends ContactItem {
    public ContactTroubleshooting(String title, BaseContactElem contactElem) {
        super(title, TYPE_TROUBLE, contactElem);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_troubleshoot;
    }

    @Override
    void contactSelected(Activity act) {
        Intent browserIntent = new Intent(act, WebViewActivity.class);
        browserIntent.setData(Uri.parse(buildTroubleshootURL(act)));
        act.startActivity(browserIntent);
    }

    @Override
    public String getDescription() {
        return "Troubleshooting";
    }

    String buildTroubleshootURL(Activity act) {
        int version_code = 0;
        String networkType = "";
        // If either lookup throws, the defaults remain (version 0 and an empty connection type)
        // and the URL is still built.
        try {
            version_code = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
            networkType = Utils.networkConnectionType(act);
        } catch (Exception e) {
            // ignore
        }

        String id = "";
        String special_id = "";
        // A Show element supplies its own destination and app ids, and an Application element uses
        // the catalog and app id resources. Any other element adds neither.
        if (mContactElem instanceof Show) {
            id ="destination_id=" + ((Show) mContactElem).getDestId() + "&";
            special_id ="app_id=" + ((Show) mContactElem).getAppId() + "&";
        } else if (mContactElem instanceof Application) {
            id ="catalog_id=" + act.getResources().getString(R.string.app_catalog_id) + "&";
            special_id ="app_id=" + act.getResources().getString(R.string.app_id) + "&";
        }

        // Example for a Show with dest 12, app 34 and version 5:
        // ?app_id=34&app_version=5&connection_type=...&destination_id=12&os_version=SDK&model=brand,device,manufacturer,model,product.
        // Each id piece carries its own trailing ampersand, so an empty piece leaves no gap.
        String urlExtras = "?"
                + special_id
                + "app_version=" + version_code
                + "&connection_type=" + networkType
                + "&"
                + id
                + "os_version=" + Build.VERSION.SDK_INT
                + "&model=" + Build.BRAND
                + "," + Build.DEVICE
                + "," + Build.MANUFACTURER
                + "," + Build.MODEL
                + "," + Build.PRODUCT;

        return mContactElem.getTroubleshootingUrl() + urlExtras;
    }
}
