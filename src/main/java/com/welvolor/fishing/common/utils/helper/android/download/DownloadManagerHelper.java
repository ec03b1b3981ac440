/*
 * Starts a system download of a URL into a named file at the external storage root, removing any
 * file of that name there first. It returns the download ID, or 0 when no DownloadManager is
 * available.
 */
package com.welvolor.fishing.common.utils.helper.android.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

@SuppressLint("NewApi")
@TargetApi(9)
public class DownloadManagerHelper {
    public static final DownloadManager getDownloadManager(Context context) {
        final Object object = context.getSystemService(Context.DOWNLOAD_SERVICE);
        return object instanceof DownloadManager ? (DownloadManager) object : null;
    }

    @SuppressLint("NewApi")
    public static final long download(final Context context, String httpUrl, String fileName) {

        // Stays 0 when the service lookup fails, so 0 tells the caller nothing was enqueued.
        long downloadId = 0;
        final DownloadManager downloadManager = getDownloadManager(context);
        if (downloadManager != null) {
            final Uri httpUri = Uri.parse(httpUrl);
            // Points at the same path used as the destination below: the storage root, a
            // separator, then fileName.
            File oldFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + fileName);
            if (oldFile.exists()) {
                oldFile.delete();
            }
            final DownloadManager.Request request = new DownloadManager.Request(httpUri);
            request.setTitle("正在下载……");
            // The destination is a file: URI of the storage root with the file name appended.
            request.setDestinationUri(Uri.parse(Uri.fromFile(Environment.getExternalStorageDirectory()).toString() + File.separator + fileName));
            Toast.makeText(context, "开始下载更新包，请稍后……", Toast.LENGTH_LONG).show();
            // enqueue returns the ID by which the system identifies this download, for example
            // when querying its status.
            downloadId = downloadManager.enqueue(request);
        }
        return downloadId;

    }
}
