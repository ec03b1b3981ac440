/*
 * Checks HttpDialog.showRetryDialog under Robolectric. With a null activity it shows nothing. With
 * an activity it shows a dialog that cannot be cancelled, and its positive and negative buttons
 * both report to the single listener passed in, which receives the button constant as which.
 */
package com.welvolor.fishing.common.support.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpDialogTest {

    @Test
    public void retryDialogShowsTextAndBothButtonsOnOneListener() {
        List<Integer> clicks = new ArrayList<>();
        HttpDialog.showRetryDialog(null, "none", (dialog, which) -> clicks.add(which));
        // No dialog has been shown yet in this test, so a null here means the null activity never
        // reached a dialog builder.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpDialog.showRetryDialog(activity, "网络不可用", (dialog, which) -> clicks.add(which));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未能连接服务器……", shadowOf(dialog).getTitle().toString());
        assertEquals("网络不可用", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("重试", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Positive is clicked first, so the expected list order below also shows that each click
        // reaches the listener once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a message on the main looper, so the looper
        // must be idled before clicks holds both values.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }
}
