/*
 * Seeds preferences with a user token and two drafts, starts whatever activity the manifest marks
 * as launcher, lets the main looper run, then prints the view tree under the content root with ids
 * and texts. The seeded file name and keys must match SharedPreferenceUtil, and the server is
 * started at the api_server address before the activity, so requests from the first screen have
 * somewhere to go.
 */
package com.welvolor.fishing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolor.fishing.common.utils.helper.android.util.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Starts the app's launcher activity from the manifest under Robolectric, with the API stand-in
 * running and two stored drafts, and prints the screen. Not part of the test run: start it with
 * mvn -B test -Dtest=DraftsScreenLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsScreenLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApiServer server = ApiServer.start(context.getString(R.string.api_server));
        // Uses the same file name and key strings as SharedPreferenceUtil; commit writes before
        // the activity reads them.
        context.getSharedPreferences(SharedPreferenceUtil.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_token", "user")
                .putString("drafts_list_json", "{\"list\":["
                        + "{\"send_time\":1785560400000,\"img_urls\":[],\"picture_token\":[],\"keys\":[],\"fishFeed_id\":1},"
                        + "{\"send_time\":1785646800000,\"img_urls\":[],\"picture_token\":[],\"keys\":[],\"fishFeed_id\":2}]}")
                .commit();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolving the MAIN and LAUNCHER intent keeps the class free of the activity's class
        // name.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        intent.setClassName(context, launcher.activityInfo.name);
        // setup drives the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // Runs work waiting on the main thread, such as delivered responses, before the screen is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        // Views without an id print no name, and each level indents two more spaces; TextView
        // subclasses such as buttons also print their text.
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
