package http.core;

import g.a.a.buffer.CharBuffer;

/** A header that keeps its formatted "name: value" text in a buffer. */
public interface BufferedHeader {
    CharBuffer getBuffer();
}
