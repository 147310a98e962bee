package me.calrivik.chat.start;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import org.junit.Test;

public class TmpImageHookTest extends StartTest {
    @Test
    public void glideGoesToServer() throws Exception {
        FutureTarget<Bitmap> f = Glide.with(context()).asBitmap().load("https://app.chatservice.example/files/board/notice1.png").submit();
        idleUntil(f::isDone);
        Bitmap b = f.get();
        assertNotNull(b);
        System.out.println("BITMAP " + b.getWidth() + "x" + b.getHeight());
    }
}
