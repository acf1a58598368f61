/*
 * Checks EncryptionHelper under Robolectric. des3Encrypt and des3Decrypt must round-trip text,
 * including empty and non-ASCII input, and decrypting anything else must give an empty string
 * instead of throwing. stringToMD5 must return the lower-case hex digest with every byte's leading
 * zero kept.
 */
package com.zallatia.chuangforagent.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionHelperTest {
    @Test
    public void des3RoundTripsAndNeverThrows() {
        for (String plain : new String[]{"", "p@ss 密码123"}) {
            String stored = EncryptionHelper.des3Encrypt(plain);
            // The stored form must differ from the input even for the empty string, so an empty
            // plaintext still produces ciphertext.
            assertNotEquals(plain, stored);
            assertEquals(plain, EncryptionHelper.des3Decrypt(stored));
        }
        // Text that des3Encrypt did not write comes back empty.
        assertEquals("", EncryptionHelper.des3Decrypt("bm90IG91ciBjaXBoZXI="));
        // Input that is not Base64, and null, take the same empty-string path as a foreign
        // ciphertext, and neither may throw.
        assertEquals("", EncryptionHelper.des3Decrypt("not base64 !"));
        assertEquals("", EncryptionHelper.des3Decrypt(null));
    }

    @Test
    public void md5IsTheFullZeroPaddedHexDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptionHelper.stringToMD5("abc"));
        // The digest of "" holds a 0x00 byte: "8f00b204" keeps both zeros.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptionHelper.stringToMD5(""));
        // Characters 8 to 24 of the digest, upper-cased, still show each 00 pair, so a hex
        // conversion that dropped a byte's leading zero would give a shorter string and fail here.
        assertEquals("8F00B204E9800998", EncryptionHelper.stringToMD5("").substring(8, 24).toUpperCase());
    }
}
