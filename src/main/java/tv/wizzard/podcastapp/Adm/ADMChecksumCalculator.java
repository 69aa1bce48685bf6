package tv.wizzard.podcastapp.Adm;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The checksum an ADM message carries in adm_message_md5: the pairs sorted by key and joined as
 * "key1:value1,key2:value2", MD5 of its UTF-8 bytes, Base64.
 */
public class ADMChecksumCalculator {

    public String calculateChecksum(Map<String, String> input) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(input).entrySet()) {
            if (joined.length() > 0) joined.append(',');
            joined.append(entry.getKey()).append(':').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are always present.
            throw new IllegalStateException(e);
        }
    }
}
