package tv.wizzard.podcastapp.Utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Network.UrlLoader;
import tv.wizzard.podcastapp.R;

/**
 * Shortens urls with the bit.ly service at the bitly_shorten_url setting. The requests run in
 * the background; the callbacks come on the main thread, one shortenedUrl per url in order, then
 * bitlyDone.
 */
public class BitlyShorten {

    public interface BitlyCallback {
        void shortenedUrl(String shortenedUrl);
        void bitlyDone();
    }

    public void fetchShortenedUrl(ArrayList<String> urls, BitlyCallback callback) {
        new ShortenTask(new ArrayList<String>(urls), callback).execute();
    }

    /**
     * The short form of url; the url itself when the service gives none.
     */
    private static String shorten(String serviceUrl, String url) {
        try {
            String response = new UrlLoader().getUrl(serviceUrl + "?longUrl="
                    + URLEncoder.encode(url, "UTF-8") + "&format=txt");
            if (!Utils.empty(response) && !Utils.empty(response.trim())) {
                return response.trim();
            }
        } catch (IOException e) {
            // fall back to the long url
        }
        return url;
    }

    private static class ShortenTask extends AsyncTask<Void, Void, ArrayList<String>> {
        private final ArrayList<String> mUrls;
        private final BitlyCallback mCallback;
        private final String mServiceUrl;

        ShortenTask(ArrayList<String> urls, BitlyCallback callback) {
            mUrls = urls;
            mCallback = callback;
            mServiceUrl = LibsynApp.getContext().getString(R.string.bitly_shorten_url);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> shortUrls = new ArrayList<String>();
            for (String url : mUrls) {
                shortUrls.add(shorten(mServiceUrl, url));
            }
            return shortUrls;
        }

        @Override
        protected void onPostExecute(ArrayList<String> shortUrls) {
            for (String shortUrl : shortUrls) {
                mCallback.shortenedUrl(shortUrl);
            }
            mCallback.bitlyDone();
        }
    }
}
