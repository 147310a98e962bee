/*
 * Growable char buffer: append copies a string's chars after the used count, growing the array
 * when needed, and toString returns only the used chars.
 */
package g.a.a.buffer;

import common.util.AppUtil;

import java.io.Serializable;

public final class CharBuffer implements Serializable {
    public char[] chars;
    public int count;

    public CharBuffer(int capacity) {
        AppUtil.checkNotNegative(capacity, "Buffer capacity");
        this.chars = new char[capacity];
    }

    /**
     * A null string appends the four chars "null". Example: with capacity 64 and count 60,
     * appending 10 chars gives newCount 70, so the array grows first.
     */
    public void append(String str) {
        if (str == null) {
            str = "null";
        }
        int length = str.length();
        int newCount = this.count + length;
        if (newCount > this.chars.length) {
            expandCapacity(newCount);
        }
        str.getChars(0, length, this.chars, this.count);
        this.count = newCount;
    }

    /**
     * required is the number of extra chars wanted beyond count; zero or negative asks for
     * nothing.
     */
    public void ensureCapacity(int required) {
        if (required > 0) {
            if (required > this.chars.length - this.count) {
                expandCapacity(this.count + required);
            }
        }
    }

    public final void expandCapacity(int minCapacity) {
        // New length is double the old one or minCapacity, whichever is larger; for 64 and 70 that
        // is 128. Only the first count chars are copied.
        char[] newChars = new char[Math.max(this.chars.length << 1, minCapacity)];
        System.arraycopy(this.chars, 0, newChars, 0, this.count);
        this.chars = newChars;
    }

    public String toString() {
        return new String(this.chars, 0, this.count);
    }
}
