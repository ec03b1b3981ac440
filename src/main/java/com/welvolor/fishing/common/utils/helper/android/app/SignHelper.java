/*
 * Builds a signing string from request parameters by sorting their key=value entries and appending
 * a fixed secret.
 */
package com.welvolor.fishing.common.utils.helper.android.app;

import java.util.Arrays;
import java.util.Map;

public class SignHelper {
    public static final String TAG = SignHelper.class.getSimpleName();

    private final static String secret_key = "SIGN_SECRET_PLACEHOLDER";

    public static String getSign(Map<String, String> mParams) {
        // This removes the sign entry from the caller's own map, so an old signature never signs
        // itself.
        mParams.remove("sign");
        Object[] keys = mParams.entrySet().toArray();
        String[] arrs = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            arrs[i] = keys[i].toString();
        }
        // Case-insensitive sorting makes the result independent of map iteration order: {b=2, A=1}
        // gives "A=1b=2" followed by the secret.
        Arrays.sort(arrs, String.CASE_INSENSITIVE_ORDER);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arrs.length; i++) {
            sb.append(arrs[i]);
        }
        sb.append(secret_key);

        // The raw concatenation is returned; no hashing happens here.
        return sb.toString();
    }
}
