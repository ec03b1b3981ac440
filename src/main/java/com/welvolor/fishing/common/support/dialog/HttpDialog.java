/*
 * Shows a modal alert with a fixed title and the caller's message, offering exit and retry choices
 * after a failed server connection.
 */
package com.welvolor.fishing.common.support.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class HttpDialog {

    /**
     * The dialog title is fixed. Nothing is shown for a null activity.
     */
    public static final void showRetryDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        if (activity != null) {
            final AlertDialog confirmDialog = new AlertDialog.Builder(activity).create();
            // The dialog cannot be closed with back or an outside tap, so the buttons are the way
            // out.
            confirmDialog.setCancelable(false);
            confirmDialog.setTitle("未能连接服务器……");
            confirmDialog.setMessage(message);
            // One listener serves both buttons and tells them apart by its which argument
            // (BUTTON_NEGATIVE or BUTTON_POSITIVE). A null listener means no buttons are added at
            // all.
            if (listener != null) {
                confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出", listener);
                confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "重试", listener);
            }
            confirmDialog.show();
        }
    }
}
