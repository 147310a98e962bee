/*
 * Checks three AppUtil behaviours under Robolectric. The server system property rewrites only a
 * URL's scheme and host. Preference helpers with different names read and write one store. A post
 * to a port with nothing listening comes back as null. The @After clears the property so that a
 * test which sets it cannot redirect the next one.
 */
package common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @After
    public void clearServer() {
        System.clearProperty(AppUtil.SERVER_PROPERTY);
    }

    @Test
    public void serverSettingReplacesSchemeAndHostOnly() {
        String url = "https://api.service.example/chat/splash.php?x=1";
        assertEquals(url, AppUtil.serverUrl(url));
        System.setProperty(AppUtil.SERVER_PROPERTY, "http://127.0.0.1:9/");
        assertEquals("http://127.0.0.1:9/chat/splash.php?x=1", AppUtil.serverUrl(url));
        assertEquals("http://127.0.0.1:9", AppUtil.serverUrl("https://api.service.example"));
    }

    @Test
    public void missingPreferenceReadsEmptyAndNamesShareOneStore() {
        // A missing key reads as an empty string and makes isMember false. A value written by
        // putString is read back by getUserData and makes isLoggedIn true.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", AppUtil.getPref(context, "user_sno"));
        assertFalse(AppUtil.isMember(context));
        AppUtil.putString(context, "user_name", "Mina");
        assertEquals("Mina", AppUtil.getUserData(context, "user_name"));
        assertTrue(AppUtil.isLoggedIn(context));
        AppUtil.putPref(context, "user_point", 300);
        assertEquals(300, AppUtil.getPrefInt(context, "user_point"));
    }

    @Test
    public void unreachableServerAnswersNull() {
        // Port 1 on loopback has nothing listening, so the connection fails; postJson must answer
        // null for that rather than throw.
        System.setProperty(AppUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        assertNull(AppUtil.postJson("https://api.service.example/chat/splash.php", new HashMap<>()));
    }
}
