/*
 * Stand-in for the cloud image storage service's upload callback (see UploadManager here).
 */
package storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
