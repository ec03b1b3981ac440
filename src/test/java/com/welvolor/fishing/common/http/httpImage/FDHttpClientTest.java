/*
 * Exercises FDHttpClient through a local server that records each request's cookie header and
 * echoes the query and body, answers /missing with 404 and /big with 25000 bytes of 'x'. The tests
 * cover plain requests handing bodies to a ResponsePackage, streamed requests reporting chunks to
 * a ProgressWatcher, and connect timeouts chosen by the active network type and changed by
 * resetTimeOut. request builds anonymous RequestPackage objects, and Response keeps the body as
 * text.
 */
package com.welvolor.fishing.common.http.httpImage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvolor.fishing.common.http.spare.RequestPackage;
import com.welvolor.fishing.common.http.spare.ResponsePackage;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FDHttpClientTest {
    /**
     * Filled in setUp; 25000 bytes need at least three chunks of at most 10240 bytes.
     */
    private static final byte[] BIG = new byte[25000];

    private final List<String> cookies = new ArrayList<>();
    @Rule
    public LocalServer server = new LocalServer(exchange -> {
        // getFirst gives null when a request carries no cookie header, and that null is recorded
        // too.
        cookies.add(exchange.getRequestHeaders().getFirst("cookie"));
        String path = exchange.getRequestURI().getPath();
        // Other paths get "got ", the raw query (null when there is none), a space and the request
        // body.
        return path.equals("/missing") ? null : path.equals("/big") ? BIG
                : ("got " + exchange.getRequestURI().getQuery() + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes();
    });

    @Before
    public void setUp() {
        Arrays.fill(BIG, (byte) 'x');
    }

    @Test
    public void requestHandsTwoHundredBodiesToTheResponsePackage() throws Exception {
        Response response = new Response();
        // The param "?id=1" arrives as the query id=1, and the third argument arrives as the
        // cookie header.
        FDHttpClient.getInstance().request(request("GET", server.url("/fish"), "?id=1", null), response, "sid=7");
        assertEquals("got id=1 ", response.text);

        response = new Response();
        FDHttpClient.getInstance().request(request("GET", server.url("/fish"), "", null), response, "");
        // An empty param sends no query, which the server prints as null.
        assertEquals("got null ", response.text);
        // The empty cookie argument sent no cookie header, so the second entry is null.
        assertEquals(Arrays.asList("sid=7", null), cookies);

        response = new Response();
        FDHttpClient.getInstance().request(request("POST", server.url("/fish"), "", new StringEntity("a=1")), response, "sid=7");
        // The POST entity reaches the server as the body, after the null query.
        assertEquals("got null a=1", response.text);

        response = new Response();
        FDHttpClient.getInstance().request(request("GET", server.url("/missing"), "", null), response, null);
        // The 404 never reaches setContent, so text stays null.
        assertNull(response.text);
    }

    @Test
    public void requestWithWatchPassesChunksThenFinishes() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        List<String> calls = new ArrayList<>();
        FDHttpClient.getInstance().requestWithWatch(request("GET", server.url("/big"), "", null),
                new FDHttpClient.ProgressWatcher() {
                    @Override
                    public void onLoading(byte[] data, int totalSize) {
                        // Every call reports the full length, and the chunks in order rebuild the
                        // body.
                        assertTrue(data.length <= 10240);
                        assertEquals(BIG.length, totalSize);
                        received.write(data, 0, data.length);
                        calls.add("loading");
                    }

                    @Override
                    public void onFinish() {
                        calls.add("finish");
                    }
                });
        assertArrayEquals(BIG, received.toByteArray());
        assertTrue(calls.size() >= 3);
        // finish comes after all loading calls.
        assertEquals("finish", calls.get(calls.size() - 1));
    }

    @Test
    public void connectTimeoutsFollowNetworkTypeAndReset() throws Exception {
        // A listener whose backlog is full drops new connections, so connecting waits until the
        // connect timeout.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<Socket> fillers = new ArrayList<>();
            // Four connects into a backlog of one; those that fail within 200 ms are ignored, and
            // all sockets stay open to keep the queue full.
            for (int i = 0; i < 4; i++) {
                try {
                    Socket socket = new Socket();
                    fillers.add(socket);
                    socket.connect(full.getLocalSocketAddress(), 200);
                } catch (Exception ignored) {
                }
            }
            RequestPackage blocked = request("GET", "http://127.0.0.1:" + full.getLocalPort() + "/", "", null);

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Marks Wi-Fi as the active, connected network before the client is asked for.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            long wifi = timeToFail(FDHttpClient.getInstance(), blocked);
            // The window from 3.5 to 6 seconds leaves room for scheduling around the expected
            // timeout.
            assertTrue("wifi gives up after 4 s: " + wifi, wifi >= 3500 && wifi < 6000);

            FDHttpClient client = FDHttpClient.getInstance();
            client.resetTimeOut(300, 300);
            // With both timeouts at 300 ms, the blocked connect gives up within 2 seconds.
            assertTrue(timeToFail(client, blocked) < 2000);
            for (Socket socket : fillers) {
                socket.close();
            }
        }
    }

    /**
     * Returns how long the request took to throw; a request that connects fails the test.
     */
    private static long timeToFail(FDHttpClient client, RequestPackage request) {
        long start = System.currentTimeMillis();
        try {
            client.request(request, new Response(), null);
            fail("connected");
        } catch (Exception expected) {
        }
        return System.currentTimeMillis() - start;
    }

    private static RequestPackage request(String type, String url, String param, HttpEntity entity) {
        return new RequestPackage() {
            public String getUrl() { return url; }
            public String getParam() { return param; }
            public HttpEntity getPostRequestEntity() { return entity; }
            public String getRequestType() { return type; }
        };
    }

    /**
     * Keeps the body as UTF-8 text; getResponseData does nothing here.
     */
    private static class Response implements ResponsePackage<Object> {
        String text;

        public void setContent(byte[] data) {
            text = new String(data, StandardCharsets.UTF_8);
        }

        public void getResponseData(Object data) {
        }
    }
}
