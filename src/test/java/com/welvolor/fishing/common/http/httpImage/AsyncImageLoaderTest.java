/*
 * Checks AsyncImageLoader against a local server that counts requests, serving a 40 by 30 PNG for
 * paths ending in .png and a JSON status body for all others. One test follows a download through
 * the callback, the saved file and the memory cache; the other shows that empty arguments never
 * reach the server and that a body that is not an image gives no bitmap and no file.
 */
package com.welvolor.fishing.common.http.httpImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Counts every request the server receives; it is updated from the server's thread.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private final List<Bitmap> loaded = new ArrayList<>();
    private final AsyncImageLoader.ImageCallback callback = (bitmap, imageurl) -> loaded.add(bitmap);
    private final ByteArrayOutputStream png = new ByteArrayOutputStream();
    @Rule
    public LocalServer server = new LocalServer(exchange -> {
        hits.incrementAndGet();
        return exchange.getRequestURI().getPath().endsWith(".png") ? png.toByteArray() : "{\"status\":404}".getBytes();
    });

    @Before
    public void setUp() {
        // The PNG bytes are built before each test and read by the server answer on every request.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    }

    @Test
    public void downloadsSavesAndThenServesFromMemory() throws Exception {
        String url = server.url("/fish.png");
        String savePath = folder.getRoot() + "/images/fish.png";
        AsyncImageLoader loader = AsyncImageLoader.getInstance();

        // A first load returns null at once and delivers the bitmap later through the callback.
        assertNull(loader.loadDrawable(url, savePath, callback));
        long deadline = System.currentTimeMillis() + 10000;
        while (loaded.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // Idling the main looper lets callbacks waiting on the main thread run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, loaded.size());
        assertEquals(40, loaded.get(0).getWidth());
        assertEquals(30, BitmapFactory.decodeFile(savePath).getHeight());

        assertTrue(new File(savePath).delete());
        // With the file deleted only the memory cache can answer, and the count staying at 1 shows
        // no second download happened.
        assertSame(loaded.get(0), loader.loadDrawable(url, savePath, callback));
        assertEquals(1, hits.get());
    }

    @Test
    public void emptyArgumentsAndStatusBodiesGiveNoBitmap() throws Exception {
        AsyncImageLoader loader = AsyncImageLoader.getInstance();
        String savePath = folder.getRoot() + "/status.png";
        assertNull(loader.loadDrawable("", savePath, callback));
        assertNull(loader.loadDrawable(server.url("/fish.png"), "", callback));
        // Both the empty url and the empty save path return before any request is made.
        assertEquals(0, hits.get());

        // The task registers its url before it downloads, and only a failed download drops that
        // registration, so asking again downloads again only after a failure.
        String url = server.url("/status");
        loader.loadDrawable(url, savePath, callback);
        long deadline = System.currentTimeMillis() + 10000;
        while (hits.get() < 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Asks again every 20 ms until a second download is seen or the ten-second deadline
        // passes.
        while (hits.get() < 2 && System.currentTimeMillis() < deadline) {
            assertNull(loader.loadDrawable(url, savePath, callback));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hits.get() >= 2);
        assertTrue(loaded.isEmpty());
        // The JSON body is not an image, so nothing is saved.
        assertFalse(new File(savePath).exists());
    }
}
