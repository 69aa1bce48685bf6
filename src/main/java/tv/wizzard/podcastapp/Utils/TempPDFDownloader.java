/*
 * startDownload reads the cache directory and hands it with the url to a DownloadTask, which
 * fetches the file in the background. The body is streamed into a new temp file, and the file's
 * path, or null on any failure, reaches onPostExecute. onPostExecute then calls the callback on
 * the main thread with STATUS_OK or STATUS_FAILED.
 */
package tv.wizzard.podcastapp.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a PDF into the app's cache directory in the background and reports the file's path.
 */
public class TempPDFDownloader {
    private static final String TAG = "TempPDFDownloader";
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = -1;

    private final TempDownloadComplete mCallback;

    public TempPDFDownloader(TempDownloadComplete callback) {
        mCallback = callback;
    }

    public void startDownload(Context context, String url) {
        // The directory is looked up here, so the task keeps only a File and not the context.
        new DownloadTask(context.getCacheDir(), url, mCallback).execute();
    }

    private static class DownloadTask extends AsyncTask<Void, Void, String> {
        private final File mDir;
        private final String mUrl;
        private final TempDownloadComplete mCallback;

        DownloadTask(File dir, String url, TempDownloadComplete callback) {
            mDir = dir;
            mUrl = url;
            mCallback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            File file = null;
            try {
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                // Any status other than 200, such as 404, returns null before a file is created,
                // which gives STATUS_FAILED.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
                // createTempFile makes a new unique name such as temp123.pdf, so one download
                // never overwrites another.
                file = File.createTempFile("temp", ".pdf", mDir);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
                return file.getAbsolutePath();
            } catch (IOException e) {
                Log.e(TAG, "Unable to download " + mUrl, e);
                // Deletes a partly written file, so a failed download leaves nothing in the cache.
                if (file != null) file.delete();
                return null;
            } finally {
                // Runs on every path, including the early return for a bad status.
                if (connection != null) connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String path) {
            // A null path is the only failure signal from doInBackground, so it is mapped here to
            // STATUS_FAILED.
            mCallback.tempDownloadComplete(path, path != null ? STATUS_OK : STATUS_FAILED);
        }
    }
}
