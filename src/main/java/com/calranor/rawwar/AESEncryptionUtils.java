/*
 * Derives a 16-byte AES key by hashing a passphrase with MD5, then encrypts and decrypts with AES
 * in CBC mode with PKCS5 padding. The Base64 methods wrap the byte methods. Encrypting takes text
 * to UTF-8 bytes, then ciphertext, then Base64. Decrypting runs the same steps in reverse. Each
 * call builds its own Cipher, so the only state kept between calls is the key set in the
 * constructor, and every failure comes out as an unchecked RuntimeException.
 */
package com.calranor.rawwar;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryptionUtils {

    private static final String ALGORITHM = "Rijndael";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final Key key;

    /**
     * An MD5 digest is always 16 bytes, so any passphrase, even an empty one, gives a 128-bit AES
     * key; a null passphrase throws NullPointerException.
     */
    public AESEncryptionUtils(final String pass) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(pass.getBytes());
            byte[] _pass = digester.digest();

            this.key = new SecretKeySpec(_pass, ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public String base64encrypt(final String data) {
        try {
            byte[] encrypted = this.encrypt(data.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A wrong key or corrupted input makes decrypt throw a RuntimeException rather than return
     * null, so callers get an exception here, not an empty string.
     */
    public String base64decrypt(final String base64) {
        byte[] encrypted = Base64.decode(base64, Base64.DEFAULT);
        byte[] rawData = this.decrypt(encrypted);
        if (rawData != null) {
            return new String(rawData, Charset.forName("UTF-8"));
        }
        return new String();
    }

    /**
     * PKCS5 padding rounds the output up to the next 16-byte block, so a 5-byte input gives 16
     * bytes and a 16-byte input gives 32.
     */
    public byte[] encrypt(final byte[] data) {
        try {
            Cipher mCipher = Cipher.getInstance(TRANSFORMATION);
            mCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(key.getEncoded()));
            return mCipher.doFinal(data);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] decrypt(final byte[] encrypted) {
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            final byte[] keyEncoded = key.getEncoded();
            Log.i("AESEncryptionTools", "keyEncoded.length=" + keyEncoded.length + ", keyEncoded=" + keyEncoded);

            final IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getEncoded());
            Log.i("AESEncryptionTools", "ivParameterSpec=" + ivParameterSpec);

            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

            return cipher.doFinal(encrypted);
        } catch (final Exception e) {
            Log.e("AESEncryptionTools", e.getClass() + " : " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
