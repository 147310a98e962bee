package http.core;

/** A name/value pair, such as a header. */
public interface NameValue {
    String getName();

    String getValue();
}
