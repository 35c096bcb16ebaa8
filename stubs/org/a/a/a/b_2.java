/*
 * Stand-in for the obfuscated outside class org.a.a.a.b_2, which no served package holds under
 * this name. QLMobile calls only a(byte[], String): the bytes as text in the named charset.
 */
package org.a.a.a;

import java.io.UnsupportedEncodingException;

public class b_2 {

    public static String a(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charset, e);
        }
    }
}
