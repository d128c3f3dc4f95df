/*
 * Checks that AESEncryptionUtils turns text back into itself through base64encrypt and
 * base64decrypt when both instances share a password, including a non-ASCII character, and that
 * decrypting with another password throws.
 */
package com.calranor.rawwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESEncryptionUtilsTest
{
    @Test
    public void decryptsWithTheSamePassword()
    {
        String encrypted = new AESEncryptionUtils("secret").base64encrypt("player data é");

        // The ciphertext must differ from the plaintext, so a transform that changes nothing
        // cannot pass.
        assertNotEquals("player data é", encrypted);
        assertEquals("player data é", new AESEncryptionUtils("secret").base64decrypt(encrypted));
    }

    @Test(expected = RuntimeException.class)
    public void anotherPasswordFailsToDecrypt()
    {
        String encrypted = new AESEncryptionUtils("secret").base64encrypt("player data");

        new AESEncryptionUtils("other").base64decrypt(encrypted);
    }
}
