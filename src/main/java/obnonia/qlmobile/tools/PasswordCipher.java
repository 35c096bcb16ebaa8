/*
 * Turns a password into text and back using a key text supplied by the caller. encrypt draws a
 * fresh 16-byte IV, encrypts the UTF-8 text, and Base64-encodes the IV plus the cipher text
 * without line breaks. decrypt splits that string back at byte 16 and reverses the steps with the
 * same key text.
 */
package obnonia.qlmobile.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the saved trade login password (used by fingerprint login): AES-128
 * in CBC mode with a key taken from the SHA-256 of the key text and a random IV, written as
 * Base64 of IV followed by the cipher text.
 */
public class PasswordCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String key, String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on each call makes two encryptions of the same password differ.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
        // Errors from Base64 decoding or the cipher propagate to the caller as exceptions.
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // The first 16 of the 32 digest bytes make the AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
