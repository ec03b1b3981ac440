/*
 * Shows the user's saved fish-post drafts, read from a JSON string in shared preferences, and lets
 * each one be deleted or sent again. initData parses the stored DraftsListBean into
 * sendPostFishList, which backs DraftsAdapter. A delete or a successful send removes a row, then
 * writes the list back as JSON, or as an empty string when no drafts remain. Sending again uploads
 * each image of the draft on its own thread, counts the successful uploads, and when the count
 * reaches the image count sends an encrypted notify request carrying the draft's fishFeed_id.
 * onCreate builds sharedPreferenceUtil before initView and initData because initData reads from it
 * and refreshes the adapter.
 */
package com.welvolor.fishing.module.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvolor.fishing.R;
import com.welvolor.fishing.bean.BaseBean;
import com.welvolor.fishing.bean.DraftsListBean;
import com.welvolor.fishing.bean.SendPostFishBean;
import com.welvolor.fishing.common.http.RequestJson;
import com.welvolor.fishing.common.http.volleyHelper.HttpAPI;
import com.welvolor.fishing.common.http.volleyHelper.RequestError;
import com.welvolor.fishing.common.photochoose.crop.BitmapUtils;
import com.welvolor.fishing.common.utils.helper.android.util.SharedPreferenceUtil;
import com.welvolor.fishing.common.utils.helper.android.util.TimeUtil;
import com.welvolor.fishing.common.utils.helper.android.widget.ToastHelper;
import com.welvolor.fishing.framework.AbsBaseActivity;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.umeng.socialize.controller.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import storage.UpCompletionHandler;
import storage.UploadManager;

public class DraftsActivity extends AbsBaseActivity {

    private ListView lv_draftsList;
    private LinearLayout ll_leftBack;
    private DraftsAdapter adapter;
    /**
     * Parsed wrapper of the stored drafts; set only when the stored JSON is non-empty, and kept so
     * its list field can be replaced and serialized again after a delete or send.
     */
    private DraftsListBean listBean;
    /**
     * Rows of the list view, in the same order as the stored drafts.
     */
    private ArrayList<SendPostFishBean> sendPostFishList = new ArrayList<>();
    private SharedPreferenceUtil sharedPreferenceUtil;
    private int mPosition;
    /**
     * Successful image uploads for the current resend; reset to 0 on each resend click.
     */
    private int uploadImageCount = 0;
    /**
     * fishFeed_id of the draft being sent, read by the upload callback when it builds the notify
     * body.
     */
    private int id;

    /**
     * No extras are passed, because the drafts are read from shared preferences rather than the
     * intent.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DraftsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);

        // Clearing first means the list holds only what initData loads.
        sendPostFishList.clear();
        sharedPreferenceUtil = new SharedPreferenceUtil(DraftsActivity.this);

        initView();
        initData();
    }

    public void initView() {
        lv_draftsList = findViewById(R.id.drafts_list);
        adapter = new DraftsAdapter();

        lv_draftsList.setAdapter(adapter);

        ll_leftBack = findViewById(R.id.left_back_layout);

        ll_leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initData() {
        Gson gson = new Gson();
        // An empty stored string means there are no drafts, since a delete or send of the last
        // draft stores "". In that case a toast is shown and the list stays empty.
        if (!TextUtils.isEmpty(sharedPreferenceUtil.getDraftsListJson())) {
            listBean = gson.fromJson(sharedPreferenceUtil.getDraftsListJson(), DraftsListBean.class);
            // Appends into the list the adapter already reads, so one notifyDataSetChanged shows
            // the drafts.
            sendPostFishList.addAll(listBean.list);
            adapter.notifyDataSetChanged();
        } else {
            ToastHelper.showToast(DraftsActivity.this, "草稿箱暂无数据");
        }
    }


    private class DraftsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sendPostFishList.size();
        }

        /**
         * getItem and getItemId return placeholders; rows are read by position straight from
         * sendPostFishList.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses the holder stored as the row's tag so findViewById runs only when a row is
            // first inflated.
            ViewHolder viewholder = null;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(DraftsActivity.this).inflate(R.layout.item_drafts_view, null, false);
                viewholder.tv_sendTime = convertView.findViewById(R.id.time_text);
                viewholder.tv_delete = convertView.findViewById(R.id.delete_text);
                viewholder.tv_tryAgain = convertView.findViewById(R.id.try_again);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            //设置数据
            viewholder.tv_sendTime.setText(TimeUtil.getTimeString(sendPostFishList.get(position).send_time));
            // The click listeners are set again on every bind, so the captured position always
            // matches the row currently shown.
            viewholder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastHelper.showToast(DraftsActivity.this, "删除成功");
                    // Removing shifts later drafts down one index; notifyDataSetChanged then
                    // rebinds them with their new positions.
                    sendPostFishList.remove(position);
                    // The drafts red point is hidden on every delete, whether or not drafts
                    // remain.
                    sharedPreferenceUtil.setDraftsRedPointIsVisible(false);
                    // Storing "" once the list is empty makes the next initData take its empty
                    // branch.
                    if (sendPostFishList != null && sendPostFishList.size() != 0) {
                        listBean.list = sendPostFishList;
                        Gson gson = new Gson();
                        sharedPreferenceUtil.setDraftsListJson(gson.toJson(listBean));
                    } else {
                        sharedPreferenceUtil.setDraftsListJson("");
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            viewholder.tv_tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog("正在发送中,请稍候...");
                    uploadImageCount = 0;
                    // the draft removed after a successful send is the one clicked here
                    mPosition = position;

                    // A draft with no images uploads nothing and sends the notify request at once,
                    // after the loop.
                    for (int i = 0; i < sendPostFishList.get(position).img_urls.size(); i++) {
                        String path;
                        if (sendPostFishList.get(position).img_urls.get(i).startsWith("file://")) {
                            path = sendPostFishList.get(position).img_urls.get(i)
                                    .replace("file://", "");
                        } else {
                            path = sendPostFishList.get(position).img_urls.get(i);
                        }

                        id = sendPostFishList.get(position).fishFeed_id;
                        // The resized copy returned here is what gets uploaded, not the original
                        // image.
                        File file = BitmapUtils.resizeImage(path);
                        uploadImg(sendPostFishList.get(position).picture_token.get(i),
                                file.getAbsolutePath(),
                                sendPostFishList.get(position).keys.get(i),
                                sendPostFishList.get(position).img_urls.size());
                    }
                    if (sendPostFishList.get(position).img_urls.isEmpty()) {
                        id = sendPostFishList.get(position).fishFeed_id;
                        HttpAPI.encryptAndGetJsonRequest(DraftsActivity.this,
                                "service/goby/fish/notifyFishFeed", null,
                                sharedPreferenceUtil.getUserToken(), getVersionCode(),
                                RequestJson.notifyFishLocation(id), BaseBean.class,
                                new SuccessNotifyListener(), new ErrorRequestListener());
                    }
                }
            });
            return convertView;
        }
    }

    public class ViewHolder {
        private TextView tv_sendTime;
        private TextView tv_delete;
        private TextView tv_tryAgain;
    }

    /**
     * Starts a background thread that uploads one image with UploadManager. With a null token no
     * upload starts, and that image never adds to uploadImageCount.
     */
    private void uploadImg(final String uploadToken, final String imgPath,
                           final String key, final int allcount) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (uploadToken != null) {
                    UploadManager uploadManager = new UploadManager();

                    uploadManager.put(imgPath, key, uploadToken, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
                            // On failure the dialog is closed and a toast asks the user to send
                            // again. The count is not reset until the next resend click.
                            if (info.isOK()) {
                                //文件已上传到七牛
                                uploadImageCount += 1;

                                // Only the completion that brings the count up to allcount sends
                                // the notify request. With allcount 2, the first success leaves
                                // the count at 1 and nothing is sent; the second brings it to 2
                                // and the request goes out.
                                if (uploadImageCount == allcount) {
                                    String body = RequestJson.notifyFishLocation(id);
                                    HttpAPI.encryptAndGetJsonRequest(DraftsActivity.this,
                                            "service/goby/fish/notifyFishFeed", null,
                                            sharedPreferenceUtil.getUserToken(), getVersionCode(),
                                            body, BaseBean.class, new SuccessNotifyListener(), new ErrorRequestListener());
                                }
                            } else {
                                dismissProgressDialog();
                                ToastHelper.showNewToast(DraftsActivity.this, "发送失败，请重新发送");
                            }
                        }
                    }, null);
                }
            }
        }).start();
    }

    /**
     * Used by both notify paths, the no-image one and the last-upload one: it closes the progress
     * dialog and passes the failure to RequestError.
     */
    private class ErrorRequestListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissProgressDialog();
            RequestError.Error(error);
        }
    }

    /**
     * Handles the notify response for whichever path sent it, removing the sent draft only when
     * the server reports code 0.
     */
    private class SuccessNotifyListener implements Response.Listener<BaseBean> {
        @Override
        public void onResponse(BaseBean notifyFishFeedBean) {
            dismissProgressDialog();
            if (notifyFishFeedBean.code == 0) {
                ToastUtil.showToast(DraftsActivity.this, "发送成功");
                // mPosition is the row set when resend was clicked.
                sendPostFishList.remove(mPosition);
                if (sendPostFishList != null && sendPostFishList.size() != 0) {
                    listBean.list = sendPostFishList;
                    Gson gson = new Gson();
                    sharedPreferenceUtil.setDraftsListJson(gson.toJson(listBean));
                } else {
                    // Unlike a delete, a send hides the red point only when the last draft has
                    // been sent.
                    sharedPreferenceUtil.setDraftsRedPointIsVisible(false);
                    sharedPreferenceUtil.setDraftsListJson("");
                }
                adapter.notifyDataSetChanged();
            } else {
                // A non-zero code shows the server's message and keeps the draft in the list and
                // in storage.
                ToastUtil.showToast(DraftsActivity.this, notifyFishFeedBean.message);
            }
        }
    }
}
