/*
 * Checks that XxteaCipher.encrypt changes the text and that decrypt gives it back only with the
 * same key, while a different key yields some other string.
 */
package pribevan.marssdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XxteaCipherTest {
    private static final String PLAIN = "{\"cmd\":11,\"session\":\"device-1\"}";

    @Test
    public void decryptsWithTheSameKeyOnly() {
        String sealed = XxteaCipher.encrypt(PLAIN, "key-one");
        assertNotEquals(PLAIN, sealed);
        assertEquals(PLAIN, XxteaCipher.decrypt(sealed, "key-one"));
        assertNotEquals(PLAIN, XxteaCipher.decrypt(sealed, "key-two"));
    }
}
