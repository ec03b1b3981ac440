/*
 * Shows short toasts, either through one shared Toast or as a fresh one each time.
 */
package com.welvolor.fishing.common.utils.helper.android.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private static Toast toast;

    /**
     * Reuses one toast, so a new text replaces the one on screen instead of queuing after it.
     */
    public static void showToast(Context context, String text) {
        if (toast == null) {
            // The first call creates the shared toast on the application context, so later calls
            // with any context reuse it and the static field holds no activity.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Shows a toast of its own, queued after any toast on screen.
     */
    public static void showNewToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
