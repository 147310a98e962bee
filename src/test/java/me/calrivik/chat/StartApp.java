/*
 * Drives the app from the launcher screen under Robolectric. Each pass idles the main looper and
 * builds whichever activity the application was last asked to start. The walk ends once no new
 * screen has started for 2 s, or after 20 s in all. It then walks the settled screen's view tree,
 * and that of a dialog still showing, printing each visible non-empty text.
 */
package me.calrivik.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): opens the launcher as a phone does, follows the screens the app opens
 * until it settles, then prints that screen's class and visible text. -Dchat.start=new|registered.
 */
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        // Only the value registered stores a server-side member on the device first; any other
        // value, or none, starts as a fresh install.
        if ("registered".equals(System.getProperty("chat.start"))) registeredUser("Mina", "F");
        Activity current = Robolectric.buildActivity(SplashScreen.class).setup().get();
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        // quietSince is reset each time a new activity is built, so the loop ends 2 s after the
        // last screen change. The end time caps the whole wait at 20 s even if screens keep
        // changing.
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Only the component's class name is known, so the class is loaded by name and
                // built with the same intent, which keeps the extras the previous screen set.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
            // The pause lets server calls on background threads make progress between looper runs.
            Thread.sleep(50);
        }
        StringBuilder text = new StringBuilder();
        collect(current.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at, and only while it is showing, so a dismissed one
        // adds nothing.
        if (dialog != null && dialog.isShowing()) {
            text.append("[dialog]\n");
            collect(dialog.getWindow().getDecorView(), text);
        }
        System.out.println("SCREEN " + current.getClass().getName() + "\n" + text);
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible ends the walk there, so none of its children are printed
        // either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
