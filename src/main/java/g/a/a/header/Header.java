/*
 * Immutable name/value header implementing the HTTP library's NameValuePair; toString builds
 * "name: value" text in a CharBuffer sized up front, and clone gives a shallow copy.
 */
package g.a.a.header;

import common.util.AppUtil;
import org.apache.http.FormattedHeader;
import org.apache.http.NameValuePair;
import g.a.a.buffer.CharBuffer;

import java.io.Serializable;

public class Header implements NameValuePair, Cloneable, Serializable {
    public final String name;
    public final String value;

    /**
     * Name must be non-null; value may be null, which toString renders as nothing after the colon,
     * e.g. "Host: ".
     */
    public Header(String name, String value) {
        AppUtil.checkNotNull(name, "Name");
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * FormattedHeader instances return the text already in their own buffer; others are rendered as
     * "name: value".
     */
    public String toString() {
        Object buffer;
        if (this instanceof FormattedHeader) {
            FormattedHeader formattedHeader = (FormattedHeader) this;
            AppUtil.checkNotNull(formattedHeader, "Header");
            buffer = formattedHeader.getBuffer();
        } else {
            AppUtil.checkNotNull(this, "Header");
            CharBuffer charBuffer = new CharBuffer(64);
            String name = getName();
            String value = getValue();
            // "name: value"
            int length = name.length() + 2;
            if (value != null) {
                length += value.length();
            }
            charBuffer.ensureCapacity(length);
            charBuffer.append(name);
            charBuffer.append(": ");
            if (value != null) {
                charBuffer.append(value);
            }
            buffer = charBuffer;
        }
        return buffer.toString();
    }

    /**
     * Returns a shallow copy; implementing Cloneable keeps Object.clone from throwing.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
