package me.calrivik.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import common.util.AppUtil;
import stubserver.ChatServer;
import stubserver.Store;

/** Base of the app's tests: one stubs/server for the run, the app pointed at it through chat.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected static ChatServer server;
    private final List<Runnable> restores = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        if (server == null) server = ChatServer.start(0);
        System.setProperty(AppUtil.SERVER_PROPERTY, server.baseUrl());
    }

    /**
     * Lets the server calls this test started finish (for at most 10 s), so that their results are
     * dropped with this test's main looper instead of landing in the next test's start.
     */
    @After
    public void finishServerCalls() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    /**
     * Until this test ends, NAME gives the server's own answer as changed by edit. Returns the count
     * of answers given so.
     */
    protected AtomicInteger alter(String name, Consumer<Map<String, Object>> edit) {
        AtomicInteger served = new AtomicInteger();
        ChatServer.Handler[] real = new ChatServer.Handler[1];
        real[0] = server.on(name, r -> {
            Map<String, Object> answer = real[0].handle(r);
            edit.accept(answer);
            served.incrementAndGet();
            return answer;
        });
        restores.add(() -> server.on(name, real[0]));
        return served;
    }

    /** Waits until NAME has been answered, then lets the app handle every answer it got. */
    protected void afterAnswer(AtomicInteger served) throws InterruptedException {
        idleUntil(() -> served.get() > 0);
        finishServerCalls();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void restoreAnswers() {
        for (int i = restores.size() - 1; i >= 0; i--) restores.get(i).run();
    }

    /** Hands the view's touch listener a gesture: DOWN at ys[0], MOVE through the rest, UP at the last. */
    protected static void gesture(android.view.View view, float... ys) {
        android.view.View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            listener.onTouch(view, MotionEvent.obtain(0, 0, action, 10, ys[i], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * An age-verified member on the server, stored on the device as splash.php and Permission6 leave
     * it: the user in the app's preferences and the permissions screen passed.
     */
    protected Store.User registeredUser(String name, String sex) {
        Store.User user = server.store.addUser(name, sex, "20");
        Context context = context();
        AppUtil.setPref(context, "user_sno", "" + user.sno);
        AppUtil.setPref(context, "user_uuid", user.uuid);
        AppUtil.setPref(context, "user_name", user.name);
        AppUtil.setPref(context, "user_sex", user.sex);
        AppUtil.setPref(context, "user_age", user.age);
        AppUtil.setPref(context, "user_auth_age", user.authAge);
        AppUtil.putPrefInt(context, "user_point", user.point);
        context.getSharedPreferences("chat_permit", Context.MODE_PRIVATE).edit().putString("permit", "Y").commit();
        return user;
    }

    /** Runs the main looper until the condition holds; server calls run on background threads meanwhile. */
    protected void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
