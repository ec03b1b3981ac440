/*
 * Sends a signed form POST through one shared Volley queue and parses the JSON answer with Gson
 * into the requested class. encryptAndGetJsonRequest builds the form fields, signs them, wraps
 * them in an anonymous request and queues it. getRequestQueue creates the queue on first use, and
 * md5 turns the signature text into hex.
 */
package com.welvolor.fishing.common.http.volleyHelper;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.welvolor.fishing.R;
import com.welvolor.fishing.common.utils.helper.android.app.SignHelper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Signed POST requests to the API server, whose address is the api_server string.
 */
public class HttpAPI {
    private static RequestQueue requestQueue;

    /**
     * Posts token, versionCode and body (as data) with their sign to the server address + path.
     * The JSON answer reaches listener as a clazz; a failed request or an answer that does not
     * parse reaches errorListener. tag marks the request in the queue and may be null.
     */
    public static <T> void encryptAndGetJsonRequest(Context context, String path, Object tag,
            String token, int versionCode, String body, final Class<T> clazz,
            final Response.Listener<T> listener, Response.ErrorListener errorListener) {
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("versionCode", String.valueOf(versionCode));
        params.put("data", body);
        // The sign is made from a copy that holds only token, versionCode and data, taken before
        // sign is added, so the signature never covers its own value.
        String sign = md5(SignHelper.getSign(new HashMap<>(params)));
        params.put("sign", sign);

        Request<T> request = new Request<T>(Request.Method.POST,
                context.getString(R.string.api_server) + path, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the form body; it is the same map the sign was
                // computed over.
                return params;
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header and falls back to UTF-8 when
                    // the header names none.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(new Gson().fromJson(json, clazz),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Any failure in decoding or in Gson parsing becomes a ParseError, which
                    // Volley hands to errorListener.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                listener.onResponse(response);
            }
        };
        request.setTag(tag);
        // With caching off, every call goes to the server.
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        // synchronized keeps two first callers from building two queues, and the application
        // context keeps the queue from holding an activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The digest is read as a positive number and padded to 32 lowercase hex digits, so
            // leading zero bytes are kept.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
