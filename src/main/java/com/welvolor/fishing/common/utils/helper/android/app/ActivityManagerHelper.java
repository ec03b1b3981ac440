/*
 * Looks up the system ActivityManager and uses it to check whether a given package owns the
 * foreground task.
 */
package com.welvolor.fishing.common.utils.helper.android.app;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityManagerHelper {
    public static ActivityManager getActivityManager(Context context) {
        final Object object = context.getSystemService(Context.ACTIVITY_SERVICE);
        // instanceof is false for null, so a missing or unexpected service yields null rather than
        // a cast failure.
        return object instanceof ActivityManager ? (ActivityManager) object : null;
    }

    /**
     * Checks whether the top task belongs to the given package.
     */
    public static boolean isRunning(String packageName, Context context) {
        final ActivityManager manager = ActivityManagerHelper.getActivityManager(context);
        if (manager != null) {
            // Asking for one task returns at most the most recent, foreground one.
            final List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
            // The size check covers an empty list before index 0 is read.
            if (tasksInfo.size() > 0 && packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
