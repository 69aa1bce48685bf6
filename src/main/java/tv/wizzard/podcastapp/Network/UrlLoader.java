/*
 * Sends a GET, or a form POST when a form string is given, through HttpURLConnection and returns
 * the response body as UTF-8 text. Both getUrl and postUrl end in request, which logs I/O failures
 * and non-2xx statuses and turns them into null instead of throwing.
 */
package tv.wizzard.podcastapp.Network;

import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Fetches a url's body as text. Must run off the main thread.
 */
public class UrlLoader {
    private static final String TAG = "UrlLoader";
    /**
     * Both timeouts are in milliseconds: 15 s to connect, 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * The body of a GET, or null when the request fails or the server answers with an error.
     */
    public String getUrl(String url) throws IOException {
        return request(url, null);
    }

    /**
     * The body of a form POST of the given name/value pairs, or null on failure.
     */
    public String postUrl(String url, List<Pair<String, String>> postParameters) throws IOException {
        // Builds an application/x-www-form-urlencoded body: each name and value is URL-encoded and
        // pairs are joined with '&', so [("q","a b"),("id",null)] becomes "q=a+b&id=". An empty
        // list gives an empty body, which still makes a POST because the empty string is not null.
        StringBuilder form = new StringBuilder();
        for (Pair<String, String> pair : postParameters) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(pair.first, "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.second == null ? "" : pair.second, "UTF-8"));
        }
        return request(url, form.toString());
    }

    private String request(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status outside 200–299 yields null without reading the body.
            if (status < 200 || status >= 300) {
                Log.e(TAG, "HTTP " + status + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Unable to load " + url, e);
            return null;
        } finally {
            // Runs on every return path, the null returns included, so the connection is released
            // even after an error.
            if (connection != null) connection.disconnect();
        }
    }
}
