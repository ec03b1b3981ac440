/*
 * Runs the app's Android helper classes against Robolectric's shadow system services: state is set
 * through shadowOf and read back through the helpers. The connectivity test reuses one NetworkInfo
 * and changes only its extra info or the telephony type between checks, so each assertion sees the
 * state set just before it. The other tests cover the top-task check, the download request, the
 * process kill and cache file removal, each on its own shadowed service or file.
 */
package com.welvolor.fishing.common.utils.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.welvolor.fishing.common.utils.helper.android.app.ActivityManagerHelper;
import com.welvolor.fishing.common.utils.helper.android.download.DownloadManagerHelper;
import com.welvolor.fishing.common.utils.helper.android.net.ConnectivityManagerHelper;
import com.welvolor.fishing.common.utils.helper.android.phone.ProcessHelper;
import com.welvolor.fishing.common.utils.helper.java.file.FileCacheDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void connectivityHelperTellsNetworkTypes() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no active network the helper reports "unknown" and both boolean checks are false
        // rather than throwing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("unknown", ConnectivityManagerHelper.getNetworkType(context));
        assertFalse(ConnectivityManagerHelper.isConnected(context));
        assertFalse(ConnectivityManagerHelper.isWifi(context));

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        assertEquals("wifi", ConnectivityManagerHelper.getNetworkType(context));
        assertTrue(ConnectivityManagerHelper.isConnected(context));
        assertTrue(ConnectivityManagerHelper.isWifi(context));

        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        shadowOf(mobile).setExtraInfo("CMWAP");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // The same mobile info is registered both as the active network and under TYPE_MOBILE, so
        // the helpers see it whichever of the two lookups they use.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // With an LTE telephony type the helper's label is "3G", as the next assertion expects.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("3G", ConnectivityManagerHelper.getNetworkType(context));
        assertEquals("cmnet", ConnectivityManagerHelper.getNetwork2gType(context));
        assertFalse(ConnectivityManagerHelper.isWifi(context));

        // Only the telephony type changes here, from LTE to EDGE, and the label drops to "2G".
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", ConnectivityManagerHelper.getNetworkType(context));
        assertTrue(ConnectivityManagerHelper.isCmwap(context));
        // The shadow holds this same NetworkInfo object, so changing its extra info is enough for
        // the helper to see "cmnet" without registering it again.
        shadowOf(mobile).setExtraInfo("cmnet");
        assertFalse(ConnectivityManagerHelper.isCmwap(context));
    }

    @Test
    public void activityManagerHelperLooksAtTheTopTaskOnly() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // No tasks have been set yet, so the helper finds no top activity and answers false.
        assertFalse(ActivityManagerHelper.isRunning("com.welvolor.fishing", context));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only the package of the top activity is matched: the same task answers true for
        // "com.welvolor.fishing" and false for "com.other".
        task.topActivity = new ComponentName("com.welvolor.fishing", "com.welvolor.fishing.module.me.DraftsActivity");
        shadowOf(am).setTasks(Collections.singletonList(task));
        assertTrue(ActivityManagerHelper.isRunning("com.welvolor.fishing", context));
        assertFalse(ActivityManagerHelper.isRunning("com.other", context));
    }

    @Test
    public void downloadReplacesTheOldFileAndEnqueuesTheRequest() throws Exception {
        // A file already at the download's destination must be removed by the helper before it
        // enqueues; the assertion after the call checks this.
        File old = new File(Environment.getExternalStorageDirectory(), "fishing.apk");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        long id = DownloadManagerHelper.download(context, "http://127.0.0.1/fishing.apk", "fishing.apk");
        assertFalse(old.exists());
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is the one DownloadManager gave the request, so the shadow can look the
        // request up and check its source URI and its destination file.
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(Uri.parse("http://127.0.0.1/fishing.apk"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(old), shadowOf(request).getDestination());
    }

    @Test
    public void killMyProcessAndDeleteCacheFiles() throws Exception {
        ProcessHelper.killMyProcess();
        // ShadowProcess records the kill instead of ending the test JVM, so the test can go on
        // after the call.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        File cached = new File(context.getCacheDir(), "DRAFT.TXT");
        assertTrue(cached.createNewFile());
        // Asked with "DRAFT", the helper removes the file DRAFT.TXT from the app's cache
        // directory.
        FileCacheDir.deleteFiles(context, "DRAFT");
        assertFalse(cached.exists());
    }

    /**
     * ShadowNetworkInfo.newInstance takes no type name, so mTypeName is set by reflection;
     * getTypeName then gives "WIFI" or "MOBILE" as a real network would.
     */
    private static NetworkInfo network(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }
}
