/*
 * Pairs a byte array, sized by a non-negative capacity, with a public count of used bytes that
 * starts at zero.
 */
package g.a.a.buffer;

import common.util.AppUtil;

import java.io.Serializable;

public final class ByteBuffer implements Serializable {
    public byte[] bytes;
    public int count;

    public ByteBuffer(int capacity) {
        AppUtil.checkNotNegative(capacity, "Buffer capacity");
        this.bytes = new byte[capacity];
    }
}
