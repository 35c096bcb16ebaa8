/*
 * Encrypts and decrypts one fixed 40-byte block by XOR with a pad derived from the key. crypt
 * copies the input into a zeroed block, asks pad for 40 key-derived bytes and XORs them in. The
 * pad depends only on the key, so running crypt twice with the same key gives back the zero-padded
 * input.
 */
package obnonia.qlmobile.bean;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The 40-byte block cipher of stored credentials. The input is zero-padded to one 40-byte block,
 * which is XORed with a pad drawn from the key. The same call encrypts and decrypts.
 */
public class CryptoUtil {
    public static final int BLOCK = 40;

    /** The key of stored login credentials. */
    public static final byte[] profileKey = "obnonia.qlmobile.profile".getBytes(StandardCharsets.UTF_8);

    /**
     * Turns inLen bytes of in (at most 40) into one 40-byte block at out. outLen is the room at
     * out, at least 40. Returns the block length, 40.
     */
    public static int crypt(byte[] in, int inOff, int inLen, byte[] out, int outOff, long outLen, byte[] key) {
        // outLen is checked, but the actual length of out is not, so out must really hold 40 bytes
        // from outOff.
        if (outLen < BLOCK) {
            throw new IllegalArgumentException("outLen " + outLen + " < " + BLOCK);
        }
        byte[] block = new byte[BLOCK];
        // An inLen above 40 makes this copy throw IndexOutOfBoundsException. A shorter input
        // leaves the rest of the block zero, so a decrypted result ends in those zero bytes.
        System.arraycopy(in, inOff, block, 0, inLen);
        // The pad is recomputed from the key on every call.
        byte[] pad = pad(key);
        for (int i = 0; i < BLOCK; i++) {
            // XOR undoes itself: (b ^ p) ^ p == b, which is why one method serves both directions.
            out[outOff + i] = (byte) (block[i] ^ pad[i]);
        }
        return BLOCK;
    }

    /** 40 bytes from SHA-256 of the key, then of that digest. */
    private static byte[] pad(byte[] key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] first = sha.digest(key);
            byte[] second = sha.digest(first);
            byte[] pad = new byte[BLOCK];
            System.arraycopy(first, 0, pad, 0, first.length);
            // A SHA-256 digest is 32 bytes, so pad[0..31] come from the first digest and
            // pad[32..39] from the first 8 bytes of the second.
            System.arraycopy(second, 0, pad, first.length, BLOCK - first.length);
            return pad;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
