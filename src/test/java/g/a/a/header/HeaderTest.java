/*
 * Checks that Header renders as name, colon, space, value, with a null value leaving nothing after
 * the colon. A null name must be refused with an IllegalArgumentException carrying a fixed
 * message.
 */
package g.a.a.header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class HeaderTest {

    @Test
    public void rendersNameColonValue() {
        assertEquals("Host: example", new Header("Host", "example").toString());
        assertEquals("Accept: ", new Header("Accept", null).toString());
    }

    @Test
    public void nullNameIsRefused() {
        try {
            new Header(null, "x");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Name may not be null", e.getMessage());
        }
    }
}
