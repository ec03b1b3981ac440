/*
 * Stand-in for the cloud image storage service's upload client, which cannot be reached from
 * here. It stores each file under its key in a local bucket folder: the system property
 * fishing.upload.bucket, by default "fishing-bucket" in the system temp folder.
 */
package storage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class UploadManager {
    public static final String BUCKET_PROPERTY = "fishing.upload.bucket";

    public static File getBucket() {
        return new File(System.getProperty(BUCKET_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "fishing-bucket").getPath()));
    }

    /**
     * Stores the file at filePath under key, then calls handler on the main thread: OK with a
     * request id when stored, an error for a missing token or a file that cannot be read.
     * options is not used.
     */
    public void put(String filePath, final String key, String token,
                    final UpCompletionHandler handler, Object options) {
        ResponseInfo info;
        JSONObject response = null;
        // Only an empty token is refused here; Qiniu's client also parses the token and refuses
        // one it cannot read.
        if (TextUtils.isEmpty(token)) {
            info = ResponseInfo.invalidToken("no token");
        } else {
            long start = System.currentTimeMillis();
            try {
                File target = new File(getBucket(), key);
                target.getParentFile().mkdirs();
                Files.copy(new File(filePath).toPath(), target.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                long size = target.length();
                // Host, path, ip and port are fixed values here; Qiniu's client takes them from
                // the actual request.
                info = new ResponseInfo(200, UUID.randomUUID().toString(), "", "", "localhost",
                        getBucket().getPath(), "127.0.0.1", 0,
                        (System.currentTimeMillis() - start) / 1000.0, size, null);
                response = new JSONObject().put("key", key).put("fsize", size);
            } catch (Exception e) {
                info = ResponseInfo.fileError(e);
            }
        }
        final ResponseInfo result = info;
        final JSONObject body = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, result, body);
            }
        });
    }
}
