/*
 * Drives DraftsActivity under Robolectric with drafts written as Gson JSON into the app's
 * SharedPreferences under "drafts_list_json". The local ApiServer answers the notify call over
 * real HTTP, and UploadManager copies image files into a bucket folder inside the temporary
 * folder. Resending completes on other threads and reports back through the main looper, so those
 * tests poll with waitFor, which idles the looper between checks. Each test then reads the outcome
 * from toasts, the list adapter, the server's notified ids and the stored JSON.
 */
package com.welvolor.fishing.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvolor.fishing.R;
import com.welvolor.fishing.bean.DraftsListBean;
import com.welvolor.fishing.bean.SendPostFishBean;
import com.welvolor.fishing.common.utils.helper.android.util.SharedPreferenceUtil;
import com.welvolor.fishing.common.utils.helper.android.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import storage.UploadManager;

@RunWith(RobolectricTestRunner.class)
public class DraftsActivityTest {
    /**
     * Holds the generated image files and the upload bucket; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private SharedPreferences preferences;
    private ApiServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The same file name as SharedPreferenceUtil.FILE_NAME, so the activity reads exactly what
        // store writes.
        preferences = context.getSharedPreferences(SharedPreferenceUtil.FILE_NAME, Context.MODE_PRIVATE);
        // UploadManager.getBucket reads this property at every call, so uploads in this test land
        // in the temporary folder.
        System.setProperty(UploadManager.BUCKET_PROPERTY, new File(folder.getRoot(), "bucket").getPath());
    }

    @After
    public void tearDown() {
        // Stopping the server frees its address for the next test, which starts a new server on
        // the same api_server address.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void openShowsOneRowPerDraftAndBackFinishes() throws Exception {
        SendPostFishBean first = draft(1, "up");
        store("user", first, draft(2, "up"));
        DraftsActivity activity = start();

        ListView list = activity.findViewById(R.id.drafts_list);
        // Both rows are real child views because start runs the activity through resume and idles
        // the looper, which lets the list lay out.
        assertEquals(2, list.getChildCount());
        assertEquals(TimeUtil.getTimeString(first.send_time), text(list, 0, R.id.time_text));
        assertEquals("删除", text(list, 0, R.id.delete_text));
        assertEquals("重新发送", text(list, 0, R.id.try_again));

        activity.findViewById(R.id.left_back_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openWithNoDraftsShowsToastAndEmptyList() {
        DraftsActivity activity = start();
        assertEquals("草稿箱暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.drafts_list)).getAdapter().getCount());
    }

    @Test
    public void deleteRemovesDraftFromListAndStore() throws Exception {
        store("user", draft(1, "up"), draft(2, "up"));
        ListView list = start().findViewById(R.id.drafts_list);

        // Deleting row 0 removes draft 1. The stored list keeps only draft 2, and the red point
        // flag that store set to true is turned off.
        list.getChildAt(0).findViewById(R.id.delete_text).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(2), storedIds());
        assertFalse(preferences.getBoolean("drafts_red_point_visible", true));

        // Idling lets the list rebind after the removal, so child 0 is now the row of draft 2.
        idle();
        list.getChildAt(0).findViewById(R.id.delete_text).performClick();
        // After the last draft is deleted the stored value is "", not a JSON list, so storedIds
        // cannot be used here.
        assertEquals("", preferences.getString("drafts_list_json", null));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void resendUploadsImagesNotifiesServerAndRemovesDraft() throws Exception {
        // The server listens on the address of the app's api_server string, so the activity's HTTP
        // requests reach it.
        server = ApiServer.start(context.getString(R.string.api_server));
        // Two images with token "up" give the keys fish/7-0.jpg and fish/7-1.jpg, which are
        // checked in the bucket below.
        store("user", draft(7, "up", image(), image()));
        ListView list = start().findViewById(R.id.drafts_list);

        list.getChildAt(0).findViewById(R.id.try_again).performClick();
        // The progress dialog is already showing right after the click, before the upload and
        // notify steps end.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(Collections.singletonList(7), server.getNotifiedFishFeeds());
        assertTrue(new File(UploadManager.getBucket(), "fish/7-0.jpg").length() > 0);
        assertTrue(new File(UploadManager.getBucket(), "fish/7-1.jpg").length() > 0);
        assertFalse(dialog.isShowing());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("", preferences.getString("drafts_list_json", null));
        assertFalse(preferences.getBoolean("drafts_red_point_visible", true));
    }

    @Test
    public void resendOfDraftWithoutImagesNotifiesServer() throws Exception {
        server = ApiServer.start(context.getString(R.string.api_server));
        store("user", draft(8, "up"));
        ListView list = start().findViewById(R.id.drafts_list);

        list.getChildAt(0).findViewById(R.id.try_again).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList(8), server.getNotifiedFishFeeds());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resendErrorsKeepTheDraft() throws Exception {
        // A non-zero code from the server: its message is shown.
        server = ApiServer.start(context.getString(R.string.api_server));
        // An empty user token makes the server answer code 2. The server checks the sign before
        // the token, so this message also shows that the activity's sign matched SignHelper's. The
        // draft stays stored.
        store("", draft(3, "up", image()));
        ListView list = start().findViewById(R.id.drafts_list);
        list.getChildAt(0).findViewById(R.id.try_again).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Collections.singletonList(3), storedIds());

        // A failed upload (empty upload token) ends the dialog.
        store("user", draft(4, "", image()));
        list = start().findViewById(R.id.drafts_list);
        list.getChildAt(0).findViewById(R.id.try_again).performClick();
        waitFor(() -> "发送失败，请重新发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No API server: the network error reaches RequestError.
        server.stop();
        server = null;
        store("user", draft(5, "up", image()));
        list = start().findViewById(R.id.drafts_list);
        list.getChildAt(0).findViewById(R.id.try_again).performClick();
        waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Collections.singletonList(5), storedIds());
    }

    @Test
    public void resendRemovesTheSentDraftWhenRowsAreBoundAgain() throws Exception {
        server = ApiServer.start(context.getString(R.string.api_server));
        store("user", draft(1, "up", image()), draft(2, "up", image()));
        ListView list = start().findViewById(R.id.drafts_list);

        list.getChildAt(0).findViewById(R.id.try_again).performClick();
        // Binding row 1 again while the resend is still running must not change which draft is
        // removed: draft 1 is the one notified and removed, and draft 2 stays.
        list.getAdapter().getView(1, null, list);
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(Collections.singletonList(1), server.getNotifiedFishFeeds());
        assertEquals(Collections.singletonList(2), storedIds());
    }

    /**
     * setup runs create, start and resume; idling then runs work posted during them, such as the
     * list layout and the empty-list toast.
     */
    private DraftsActivity start() {
        DraftsActivity activity = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        idle();
        return activity;
    }

    private void store(String userToken, SendPostFishBean... drafts) {
        DraftsListBean bean = new DraftsListBean();
        bean.list = new ArrayList<>(Arrays.asList(drafts));
        // commit writes synchronously, so the activity started next reads these values. The red
        // point flag starts true so that tests can see it turned off.
        preferences.edit().putString("drafts_list_json", new Gson().toJson(bean))
                .putString("user_token", userToken).putBoolean("drafts_red_point_visible", true).commit();
    }

    /**
     * Only valid while the stored value is JSON. Gson turns "" into null, and the read of list
     * would then fail.
     */
    private ArrayList<Integer> storedIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        String json = preferences.getString("drafts_list_json", "");
        for (SendPostFishBean bean : new Gson().fromJson(json, DraftsListBean.class).list) {
            ids.add(bean.fishFeed_id);
        }
        return ids;
    }

    private static SendPostFishBean draft(int id, String uploadToken, String... images) {
        SendPostFishBean bean = new SendPostFishBean();
        bean.fishFeed_id = id;
        // Drafts lie one minute apart in send_time; for example, id 2 gives 1785000000000 + 120000
        // = 1785000120000.
        bean.send_time = 1785000000000L + id * 60000L;
        bean.img_urls = new ArrayList<>();
        bean.picture_token = new ArrayList<>();
        bean.keys = new ArrayList<>();
        for (String image : images) {
            // The key uses the list size before the URL is added, so images get indexes 0, 1 and
            // so on. Every image of a draft carries the same upload token.
            bean.keys.add("fish/" + id + "-" + bean.img_urls.size() + ".jpg");
            bean.img_urls.add("file://" + image);
            bean.picture_token.add(uploadToken);
        }
        return bean;
    }

    private String image() throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writing a compressed bitmap makes the file non-empty, so its copy in the bucket has
            // length greater than 0.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition is checked before the first sleep. Between checks the test sleeps 10 ms and
     * idles the main looper, so posted upload callbacks and toasts can run; after 10 s it fails
     * with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            idle();
        }
    }
}
