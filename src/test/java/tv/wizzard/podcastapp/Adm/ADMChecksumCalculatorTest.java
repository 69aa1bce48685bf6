/*
 * Checks calculateChecksum against a checksum built by hand from the same two pairs, then checks
 * that a changed value gives a different checksum.
 */
package tv.wizzard.podcastapp.Adm;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ADMChecksumCalculatorTest {

    @Test
    public void checksumIsBase64Md5OfThePairsSortedByKey() throws Exception {
        // Insertion order puts title before message, so the match proves the calculator sorts the
        // keys itself.
        Map<String, String> message = new LinkedHashMap<>();
        message.put("title", "New episode");
        message.put("message", "Out now");
        // By hand: keys sorted, "key:value" joined with ",".
        byte[] md5 = MessageDigest.getInstance("MD5").digest("message:Out now,title:New episode".getBytes("UTF-8"));
        String expected = Base64.getEncoder().encodeToString(md5);

        assertEquals(expected, new ADMChecksumCalculator().calculateChecksum(message));
        // The keys stay the same and only a value changes, yet the result must differ.
        message.put("title", "Changed");
        assertNotEquals(expected, new ADMChecksumCalculator().calculateChecksum(message));
    }
}
