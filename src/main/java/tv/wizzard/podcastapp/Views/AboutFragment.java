/*
 * Builds the about screen: inflates the layout, shows the package version and fills a WebTextView
 * with a privacy link and library acknowledgements as HTML. It also carries a debug export:
 * requestDumpDb gates on the storage permission, and dumpDb copies the app database named "data"
 * to Downloads as libsyn.db and lists it with DownloadManager. Every copy outcome is reported
 * through broadcastMessage as a title and message.
 */
package tv.wizzard.podcastapp.Views;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.WebTextView;

public class AboutFragment extends LibsynFragment  {
    /**
     * Static, so one count is shared by every instance of this fragment.
     */
    private static int mClickCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about, container, false);
        // Restarts the shared count at zero for each newly inflated view.
        mClickCount = 0;
        TextView version = (TextView) v.findViewById(R.id.app_version);
        version.setText(Utils.getPackageVersion());
        version.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mClickCount++;
                if (mClickCount == 3) {
                }
            }
        });

        WebTextView acknowledgement = (WebTextView) v.findViewById(R.id.app_acknowledgment);
        // Fixes the view's height at 13 text lines, however much acknowledgement text there is.
        acknowledgement.setLines(13);
        acknowledgement.setHTMLText("<big><a href=\"https://www.podcastvendor.example/privacy-policy/\">Privacy Policy</a></big><br/><br/>" +
                "<br/><br/>Acknowledgements<br/>App design by Dana Ortiz and Lee Novak" +
                "<br/>Picasso courtesy of <a href=\"http://square.github.io/picasso/\">http://square.github.io/picasso/</a>" +
                "<br/>Gson courtesy of <a href=\"https://code.google.com/p/google-gson/\">https://code.google.com/p/google-gson/</a>" +
                "<br/>Facebook courtesy of <a href=\"https://developers.facebook.com/docs/android\">https://developers.facebook.com/docs/android</a>" +
                "<br/>DragSortListView courtesy of <a href=\"https://github.com/bauerca/drag-sort-listview\">https://github.com/bauerca/drag-sort-listview</a>" +
                "<br/>Slidinguppanel courtesy of <a href=\"https://github.com/umano/AndroidSlidingUpPanel\">https://github.com/umano/AndroidSlidingUpPanel</a>" +
                "<br/>Android-segmented-control courtesy of <a href=\"https://github.com/hoang8f/android-segmented-control\">https://github.com/hoang8f/android-segmented-control</a>" +
                "<br/>Floatingactionbutton courtesy of <a href=\"https://github.com/futuresimple/android-floating-action-button/\">https://github.com/futuresimple/android-floating-action-button/</a>");
        return v;
    }

    /**
     * On API 23 and above, WRITE_EXTERNAL_STORAGE must be granted at runtime before dumpDb runs.
     * If it is missing, the request is made and the copy resumes in onRequestPermissionsResult.
     * Below API 23 the permission is granted at install, so the copy runs at once.
     */
    private void requestDumpDb() {

        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Uses the fragment's own requestPermissions so the answer comes back to this
                // fragment's onRequestPermissionsResult, where request code 1 is checked.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                dumpDb();
            }
        } else {
            dumpDb();
        }
    }

    /**
     * Copies the database file into the public Downloads folder and registers the copy with
     * DownloadManager. FileOutputStream truncates, so a libsyn.db left from an earlier run is
     * overwritten. The result is broadcast as success after both streams close, a missing-database
     * error, or a copy error.
     */
    private void dumpDb() {

        try {
            File backupDB = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "libsyn.db");
            // getDatabasePath returns the app-private path whether or not the file exists, so the
            // existence check below is needed.
            File currentDB = FacebookSdk.getApplicationContext().getDatabasePath("data");
            // Checked first so a missing database reports its own error instead of FileInputStream
            // throwing.
            if (currentDB.exists()) {
                // Both streams are closed however the copy ends.
                try (FileInputStream fis = new FileInputStream(currentDB);
                     FileOutputStream fos = new FileOutputStream(backupDB)) {
                    fos.getChannel().transferFrom(fis.getChannel(), 0, fis.getChannel().size());
                    DownloadManager downloadManager = (DownloadManager) LibsynApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    // Registers the finished file with DownloadManager; the two false flags keep
                    // it from the media scanner and show no notification, and the length is the
                    // source channel's size.
                    downloadManager.addCompletedDownload("libsyn.db", "Libsyn Debug File", false, "text/plain", backupDB.getAbsolutePath(), fis.getChannel().size(), false);
                }
                broadcastMessage("File Copied", "Debug info copied to Download folder\n\nfilename:  libsyn.db\n");
            } else {
                broadcastMessage("Error", "Debug Copy Failed, DB Missing");
            }

        } catch (IOException ex) {
            // Reached when opening either file or the channel copy throws an IOException.
            broadcastMessage("Error", "Debug Copy Failed");
        }
    }

    /**
     * Packs the strings under the keys "title" and "message" and sends them on the system message
     * action through LibsynBroadcast.
     */
    private void broadcastMessage(String title, String message) {
        LibsynBroadcast broadcast = new LibsynBroadcast(getActivity());
        Bundle intentBundle = new Bundle();
        intentBundle.putString("title", title);
        intentBundle.putString("message", message);
        broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array means the request was interrupted; that case and a
                // denial both leave dumpDb unrun.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dumpDb();
                }

            }
        }

    }
}
