/*
 * Encrypts and decrypts strings with AES. cipher() hashes the UTF-8 key text with SHA-256 and
 * keeps the first 16 bytes as the key. encodeString encrypts the text's UTF-8 bytes and
 * Base64-encodes the result; decodeString undoes both steps.
 */
package com.ixderex.mp3.android.utils.cipher;

import com.ixderex.mp3.android.utils.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key made from the key text; cipher bytes travel as the project's Base64 text.
 */
public class AESCipher {
    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        // The same key text always gives the same digest, so the two sides only need to share the
        // text.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Copying 16 of the digest's 32 bytes gives the 128-bit key.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }

    public static String encodeString(String key, String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Encryption failures surface as unchecked exceptions, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /**
     * null for null text, or for text that isn't this key's cipher text.
     */
    public static String decodeString(String key, String text) {
        if (text == null) {
            return null;
        }
        // The project's Base64 returns null for a bad character, so malformed text ends here as
        // null.
        byte[] bytes = Base64.decode(text);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // A wrong key usually shows up as a padding error, which is a GeneralSecurityException
            // and so yields null.
            return null;
        }
    }
}
