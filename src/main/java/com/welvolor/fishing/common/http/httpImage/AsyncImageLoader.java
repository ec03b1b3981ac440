/*
 * Loads bitmaps for image URLs through three tiers: an in-memory map of weak references, a file at
 * a caller-given path, then a background download. loadDrawable answers at once from the first two
 * tiers. On a miss it returns null and queues a ThreadPoolTask, which fetches the image through
 * FDHttpClient and writes the file. The task then caches the bitmap and posts it to the handler,
 * which passes it to the callback registered for that URL. Cache access is guarded by this
 * loader's monitor.
 */
package com.welvolor.fishing.common.http.httpImage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welvolor.fishing.common.http.spare.AbstractRequestPackage;
import com.welvolor.fishing.common.http.spare.ResponsePackage;
import com.welvolor.fishing.common.utils.helper.android.image.BitmapHelper;
import com.welvolor.fishing.common.utils.helper.android.image.HSBitmapUtil;
import com.welvolor.fishing.common.utils.helper.java.file.FileUtil;
import com.welvolor.fishing.common.utils.helper.java.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {
	/**
	 * Values are weak, so a bitmap can be collected while still keyed here; lookups then fall
	 * through to the disk file.
	 */
	private SortedHashMap<String, WeakReference<Bitmap>> mImageCache;
	private static AsyncImageLoader asyncImageLoader;
	// Pool threads and the main thread both use these maps: this one is synchronized, and the
	// memory cache is used only while holding this loader's lock.
	private Map<String, ImageCallback> mCallbackMap = Collections.synchronizedMap(
			new HashMap<String, ImageCallback>(0));
	/**
	 * Delivers on the looper of the thread that constructed the loader, so callbacks run there;
	 * each message carries the bitmap in obj and the URL in its bundle.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			Bitmap bitmap = (Bitmap) message.obj;
			String imageurl = message.getData().getString("imageurl");
			ImageCallback imageCallback = mCallbackMap.get(imageurl);
			if (imageCallback != null) {
				imageCallback.imageLoaded(bitmap, imageurl);
			}
			// Clears the in-flight mark so a later miss for the same URL can schedule a new
			// download.
			mCallbackMap.remove(imageurl);
		}
	};
	/**
	 * Two core threads, up to five in all, idle extras dropped after 3 s, and a 5-slot queue.
	 * Tasks 1–2 start at once, 3–7 wait, and 8–10 get extra threads. An 11th evicts the oldest
	 * waiting task, whose callback is then never registered or called.
	 */
	private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(2,
			5, 3, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(5),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	private AsyncImageLoader() {
		mImageCache = new SortedHashMap<String, WeakReference<Bitmap>>(20);
	}

	/**
	 * The thread of the first call also fixes the looper the handler delivers on.
	 */
	public static AsyncImageLoader getInstance() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
		return asyncImageLoader;
	}

	public synchronized Bitmap loadDrawable(String imageurl, String savePath,
			ImageCallback imageCallback) {
		Bitmap bitmap = null;
		// An empty URL or path returns null with no download and no callback.
		if (!TextUtils.isEmpty(imageurl) && !TextUtils.isEmpty(savePath)) {
			String folderPath = StringUtil.getFileFolderPath(savePath);
			// Makes sure the download's target folder exists before anything is written there.
			FileUtil.createFolder(folderPath, 0);
			if (mImageCache.containsKey(imageurl)) {
				WeakReference<Bitmap> weakReference = mImageCache.get(imageurl);
				// A cleared reference means the bitmap was collected; fall through to the disk
				// copy.
				bitmap = weakReference.get();
				if (bitmap != null) {
					return bitmap;
				}
			}
			mImageCache.checkFull();
			File file = new File(savePath);
			if (file.exists()) {
				// A zero-length file, or one that fails to decode, is treated as absent and
				// downloaded again.
				if (file.length() > 0L) {
					bitmap = BitmapHelper.readBitmap(savePath);
					if (bitmap != null) {
						mImageCache.put(imageurl,
								new WeakReference<Bitmap>(bitmap));
						mImageCache.checkFull();
						return bitmap;
					}
				}
			}
			// The in-flight check sees a URL only once its task has begun running, since
			// ThreadPoolTask.run registers the callback.
			if (!mCallbackMap.containsKey(imageurl)) {
				addToDownloadPool(imageurl, savePath, imageCallback);
			}
		}
		// Null here means the image, if it loads, arrives later through the callback.
		return null;
	}

	private synchronized void addToDownloadPool(String imageurl,
			String savePath, ImageCallback imageCallback) {
		if (TextUtils.isEmpty(imageurl)) {
			return;
		}
		ThreadPoolTask threadPoolTask = new ThreadPoolTask(imageurl, savePath,
				imageCallback);
		mThreadPoolExecutor.execute(threadPoolTask);
	}

	/**
	 * Runs on a pool thread with a fresh FDHttpClient per request. Returns null when the request
	 * throws or the body does not decode to a bitmap.
	 */
	private Bitmap loadImageFromUrl(String url, String savePath) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(savePath)) {
			ImageRequestPackage reqPackage = new ImageRequestPackage(url);
			ImageResponsePackage responsePackage = new ImageResponsePackage();
			ImageResponse imageResp = new ImageResponse();
			try {
				FDHttpClient.getInstance().request(reqPackage,
						responsePackage, null);
			} catch (Exception e) {
				e.printStackTrace();
				return bitmap;
			}
			// A non-200 response leaves no content, so bitmap stays null.
			responsePackage.getResponseData(imageResp);
			bitmap = imageResp.bitmap;
			Bitmap.CompressFormat fmt = null;
			// Only a .jpg suffix selects JPEG; any other, such as .jpeg, is written as PNG.
			if (savePath.endsWith(".jpg")) {
				fmt = Bitmap.CompressFormat.JPEG;
			} else {
				fmt = Bitmap.CompressFormat.PNG;
			}
			BitmapHelper.saveBitmap(bitmap, savePath, fmt);
		}
		return bitmap;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageurl);
	}

	private class ThreadPoolTask implements Runnable, Serializable {
		private static final long serialVersionUID = -6556815454989412L;
		private String imageurl;
		private String savePath;
		private ImageCallback imageCallback;

		public ThreadPoolTask(String imageurl, String savePath,
				ImageCallback imageCallback) {
			this.imageurl = imageurl;
			this.savePath = savePath;
			this.imageCallback = imageCallback;
		}

		public void run() {
			// Registered on the pool thread so that handleMessage can later find it by URL.
			mCallbackMap.put(imageurl, imageCallback);
			Bitmap bitmap = loadImageFromUrl(imageurl, savePath);
			if (bitmap != null) {
				// Same monitor as loadDrawable and recycle, so the cache is not changed under
				// them.
				synchronized (AsyncImageLoader.this) {
					mImageCache.put(imageurl, new WeakReference<Bitmap>(bitmap));
					mImageCache.checkFull();
				}
				Message message = new Message();
				message.obj = bitmap;
				Bundle bundle = new Bundle();
				bundle.putString("imageurl", imageurl);
				message.setData(bundle);
				handler.sendMessage(message);
			} else {
				// On failure the callback is dropped without being called.
				mCallbackMap.remove(imageurl);
			}
		}
	}

	/**
	 * GET with an empty parameter string, so doGet requests the URL unchanged.
	 */
	static class ImageRequestPackage extends AbstractRequestPackage {
		private String reqUrl;
		public ImageRequestPackage(String url) {
			reqUrl = url;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getUrl() {
			return reqUrl;
		}

		@Override
		public String getParam() {
			return "";
		}
	}

	private static class ImageResponsePackage implements ResponsePackage<Object> {
		private byte[] data;
		private String jsonContent;

		@Override
		public void getResponseData(Object resp) {
			if (data !=null && data.length>0) {
				try {
					jsonContent = new String(data, "utf-8");
				} catch (Exception e) {
					return;
				}
				if (!jsonContent.contains("status")
						&& resp instanceof ImageResponse) {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					((ImageResponse) resp).bitmap = HSBitmapUtil.decodeStream(bais);
				}
			}

		}

		@Override
		public void setContent(byte[] data) {
			this.data = data;
		}

	}

	static class ImageResponse {
		Bitmap bitmap;
	}

	/**
	 * Runs under the loader lock so no task adds to the cache while it is cleared.
	 */
	public synchronized void recycle() {
		if (mImageCache != null) {
			mImageCache.recycle();
			mImageCache.clear();
		}
	}
}
