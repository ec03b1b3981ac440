/*
 * Tests two image loader helpers: that ImageCacheLoader returns a cached bitmap without queueing a
 * request and queues one on a miss, and that ImageLoaderUtils hands out one Universal Image Loader
 * configuration each time, which shows the loading drawable while an image is pending.
 */
package com.welvolor.fishing.common.http.httpImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvolor.fishing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadersTest {

    @Test
    public void imageCacheLoaderAnswersFromTheCacheBeforeTheQueue() {
        final Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The queue is never started, so queued requests stay put and can be counted.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        ImageCacheLoader loader = new ImageCacheLoader(queue, new ImageLoader.ImageCache() {
            public Bitmap getBitmap(String key) {
                // Answers only for keys ending in /cached.png, whatever the loader puts before the
                // url in the key.
                return key.endsWith("/cached.png") ? cached : null;
            }

            public void putBitmap(String key, Bitmap bitmap) {
            }
        });
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            }

            public void onErrorResponse(VolleyError error) {
            }
        };

        assertSame(cached, loader.get("http://127.0.0.1/cached.png", listener).getBitmap());
        assertEquals(0, queued(queue));
        // A miss returns a container with no bitmap yet and adds one request to the queue.
        assertNull(loader.get("http://127.0.0.1/other.png", listener).getBitmap());
        assertEquals(1, queued(queue));
    }

    private static int queued(RequestQueue queue) {
        int[] count = {0};
        // cancelAll passes each queued request through the filter, which counts it and never
        // matches, so nothing is cancelled.
        queue.cancelAll(request -> ++count[0] < 0);
        return count[0];
    }

    @Test
    public void universalImageLoaderConfigIsBuiltOnceWithTheLoadingImage() {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoaderConfiguration config = ImageLoaderUtils.getImageLoaderConfig(context);
        assertSame(config, ImageLoaderUtils.getImageLoaderConfig(context));

        com.nostra13.universalimageloader.core.ImageLoader uil =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        uil.init(config);
        assertTrue(uil.isInited());
        ImageView view = new ImageView(context);
        // displayImage sets the loading drawable on the view before any download finishes, which
        // the next line reads.
        uil.displayImage("http://127.0.0.1:9/none.png", view);
        assertEquals(R.drawable.img_loading_white, shadowOf(view.getDrawable()).getCreatedFromResId());
        // destroy releases the global loader so another test can init it again.
        uil.destroy();
    }
}
