/*
 * Encodes text to bytes with a named charset, rejecting null text and an empty charset name, and
 * using the platform default when the named charset is unsupported.
 */
package g.a.a.buffer;

import common.util.AppUtil;

import java.io.UnsupportedEncodingException;

public final class StringBytes {
    public static byte[] getBytes(String text, String charset) {
        AppUtil.checkNotNull(text, "Input");
        boolean empty = false;
        if (charset.length() == 0) {
            empty = true;
        }
        if (!empty) {
            try {
                return text.getBytes(charset);
            } catch (UnsupportedEncodingException ignored) {
                // Fall back to the platform default charset
                return text.getBytes();
            }
        } else {
            throw new IllegalArgumentException("Charset may not be empty");
        }
    }
}
