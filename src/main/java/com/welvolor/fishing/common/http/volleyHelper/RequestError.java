/*
 * Turns a Volley error into a short message, shown through the shared toast on the application
 * context, so any caller can report a failure without a context.
 */
package com.welvolor.fishing.common.http.volleyHelper;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welvolor.fishing.application.FishingApplication;
import com.welvolor.fishing.common.utils.helper.android.widget.ToastHelper;

public class RequestError {
    /**
     * Tells the user that a request failed, by the kind of error that Volley reports.
     */
    public static void Error(VolleyError error) {
        String text;
        // Timeout, no connection and server errors each get their own message; any other kind,
        // such as a ParseError, gets the last, general one.
        if (error instanceof TimeoutError) {
            text = "网络请求超时，请稍后重试";
        } else if (error instanceof NoConnectionError) {
            text = "网络连接失败，请检查网络";
        } else if (error instanceof ServerError) {
            text = "服务器异常，请稍后重试";
        } else {
            text = "请求失败，请稍后重试";
        }
        ToastHelper.showToast(FishingApplication.getContext(), text);
    }
}
