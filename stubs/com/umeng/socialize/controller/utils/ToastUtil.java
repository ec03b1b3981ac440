/*
 * Stand-in for the social SDK's toast helper; that SDK is not served. It shows the toast.
 */
package com.umeng.socialize.controller.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
