/*
 * Checks that once ImageLoader.init has set Glide up, a GroupMember model makes Glide fetch each
 * member's URL from a local HttpServer and compose the results into one 40x40 bitmap. The server
 * returns 404 for "/gone.png" and, for any other path, an 8x8 PNG that is red or blue depending on
 * the path, and it records every path it receives. Native graphics mode gives real PNG encoding
 * and decoding and real pixel values. The main looper is idled while the future is polled, and
 * tearDown stops the server and resets Glide for the next test.
 */
package com.dalrolio.ecg.chatui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.dalrolio.ecg.chatui.image.groupavatar.GroupMember;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            // Glide.tearDown resets its singleton so the next test's init starts from a fresh
            // instance.
            server.stop(0);
        }
        Glide.tearDown();
    }

    /**
     * The members' avatar URLs of a group reach Glide through ImageLoader's loader and make one
     * picture; a member whose photo cannot be loaded is left out.
     */
    @Test
    public void groupAvatarUrlsReachGlideAndComposeOnePicture() throws Exception {
        final List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 picks a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            if (path.equals("/gone.png")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Paths containing "red" get a red image, all others blue; "/blue.png" is therefore
            // blue.
            byte[] png = png(path.contains("red") ? Color.RED : Color.BLUE);
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();

        // Must come before the request so Glide can load a GroupMember model.
        ImageLoader.getInstance().init(context);
        // No disk caching, so every URL is fetched from the server.
        FutureTarget<Bitmap> target = Glide.with(context).asBitmap()
                .load(new GroupMember(Arrays.asList(base + "/red.png", base + "/gone.png", base + "/blue.png")))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .submit(40, 40);
        // Up to 500 rounds of 10 ms, about five seconds, running main-looper tasks that
        // Robolectric's paused looper would not run on its own.
        for (int i = 0; i < 500 && !target.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Bitmap avatar = target.get(1, TimeUnit.SECONDS);

        // All three URLs, including the failing one, were requested, in list order.
        assertEquals(Arrays.asList("/red.png", "/gone.png", "/blue.png"), asked);
        // With "/gone.png" left out, two members split the 40-pixel width: x=5 falls in the red
        // left part and x=35 in the blue right part.
        assertEquals(Color.RED, avatar.getPixel(5, 20));
        assertEquals(Color.BLUE, avatar.getPixel(35, 20));
        assertTrue(avatar.getWidth() == 40 && avatar.getHeight() == 40);
    }

    private static byte[] png(int color) {
        // A solid 8x8 ARGB bitmap compressed to PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
