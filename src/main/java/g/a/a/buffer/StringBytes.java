package g.a.a.buffer;

import common.util.AppUtil;

import java.io.UnsupportedEncodingException;

public final class StringBytes {
    /**
     * An empty charset name is rejected, but an unknown one falls back to the platform default
     * instead of failing.
     */
    public static byte[] getBytes(String str, String str2) {
        AppUtil.checkNotNull(str, "Input");
        boolean empty = false;
        if (str2.length() == 0) {
            empty = true;
        }
        if (!empty) {
            try {
                return str.getBytes(str2);
            } catch (UnsupportedEncodingException ignored) {
                // Fall back to the platform default charset
                return str.getBytes();
            }
        } else {
            throw new IllegalArgumentException("Charset may not be empty");
        }
    }
}
