/*
 * Ends the current app process by killing its own process ID.
 */
package com.welvolor.fishing.common.utils.helper.android.phone;

public class ProcessHelper {
    public static void killMyProcess() {
        final int myProcessId = android.os.Process.myPid();
        android.os.Process.killProcess(myProcessId);
    }
}
