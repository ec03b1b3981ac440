/*
 * Performs single HTTP GET or POST calls with Apache HttpClient. A 200 response body is either
 * copied into a ResponsePackage or streamed to a ProgressWatcher. getInstance builds a new client
 * each time, with connect and read timeouts picked by network type and a fixed proxy on CMWAP
 * networks. request and requestWithWatch dispatch on the package's request type and then shut the
 * connection manager down, so each instance serves one call.
 */
package com.welvolor.fishing.common.http.httpImage;

import com.welvolor.fishing.application.FishingApplication;
import com.welvolor.fishing.common.http.spare.RequestPackage;
import com.welvolor.fishing.common.http.spare.ResponsePackage;
import com.welvolor.fishing.common.utils.helper.android.net.ConnectivityManagerHelper;

import java.io.BufferedInputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * 使用httpClient获取数据
 */
public class FDHttpClient {
	public static final String GB2312 = "GB2312";
	/**
	 * Defaults that initConfigParams overwrites in the constructor.
	 */
	private int mConnTimeOut = 8000; //8 s
	private int mReadTimeOut = 8000; //8 s
	private static String CMWAP_PROXY = "10.0.0.172";

	private HttpClient client;

	private FDHttpClient() {
		// Timeouts must be chosen before the client below is configured with them.
		initConfigParams();
		client = new DefaultHttpClient();
		// Turns off the Expect: 100-continue handshake, so POST bodies go out without waiting for
		// an interim reply.
		client.getParams().setParameter("http.protocol.expect-continue",
				Boolean.valueOf(false));
		// On CMWAP connections every request is routed through a fixed HTTP proxy on port 80.
		if (ConnectivityManagerHelper.isCmwap(FishingApplication.getContext())){
			HttpHost proxy = new HttpHost(CMWAP_PROXY,80,"http");
			client.getParams().setParameter("http.route.default-proxy",proxy );
		}
		
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				mConnTimeOut);
		HttpConnectionParams.setSoTimeout(client.getParams(), mReadTimeOut);
	}
	
	/**
	 * Not a singleton: each call gives a fresh client, which is needed because a finished request
	 * shuts its client down.
	 */
	public static FDHttpClient getInstance() {
		return new FDHttpClient();
	}

	public void request(RequestPackage reqPackage,
			ResponsePackage<Object> responsePackage, String session)
			throws Exception {
		try {
			// Types other than GET and POST send nothing and leave the response package empty.
			if ("GET".equals(reqPackage.getRequestType())) {
				doGet(reqPackage, responsePackage, session);
			} else if ("POST".equals(reqPackage.getRequestType())) {
				doPost(reqPackage, responsePackage);
			}
		} finally {
			// Also when a request or its body reading throws.
			client.getConnectionManager().shutdown();
		}
	}
	
	public void requestWithWatch(RequestPackage reqPackage,ProgressWatcher watcher) throws Exception{
		try {
			if ("GET".equals(reqPackage.getRequestType())) {
				doGet(reqPackage, watcher);
			} else if ("POST".equals(reqPackage.getRequestType())) {
				doPost(reqPackage, watcher);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public void stop() {
		client.getConnectionManager().shutdown();
	}

	private void doGet(RequestPackage reqPackage,
			final ResponsePackage<Object> responsePackage,
			String session) throws Exception {
		// The parameter string is appended straight to the URL, so it must carry its own separator
		// and encoding; URI throws on illegal characters.
		URI uri = new URI(reqPackage.getUrl() + reqPackage.getParam());
		System.out.println("++"+uri);
		HttpGet get = new HttpGet(uri);
		// A non-empty session is sent verbatim as the cookie header.
		if (session!=null && !session.equals("")){
			get.addHeader("cookie", session);
		}
		// A per-request read timeout of 22 s, which takes precedence over the client's
		// network-based one.
		HttpConnectionParams.setSoTimeout(get.getParams(), 22000);
		get.addHeader("User-Agent", "Mozilla/5.0");
		HttpResponse response = client.execute(get);
		// A null package means the caller wants no body, so the response is dropped.
		if (responsePackage == null) {
			client.getConnectionManager().shutdown();
			return;
		}
		int status = response.getStatusLine().getStatusCode();
		// Only 200 fills the package; any other status leaves it empty without throwing.
		switch (status) {
		case 200:
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			responsePackage.setContent(data);
			countBytes(data);
			break;
		default:
			break;
		}
		client.getConnectionManager().shutdown();
	}
	
	private void doGet(RequestPackage reqPackage,ProgressWatcher watcher) throws Exception{
		URI uri = new URI(reqPackage.getUrl() + reqPackage.getParam());
		HttpGet get = new HttpGet(uri);
		// 10 s read timeout for streamed downloads.
		HttpConnectionParams.setSoTimeout(get.getParams(), 10000);
		get.addHeader("User-Agent", "Mozilla/5.0");
		HttpResponse response = client.execute(get);
		int status = response.getStatusLine().getStatusCode();
		switch (status) {
		case 200:
			watchProgress(response.getEntity(),watcher);
			break;
		default:
			break;
		}
		client.getConnectionManager().shutdown();
	}

	private void doPost(RequestPackage reqPackage,
			final ResponsePackage<Object> responsePackage) throws Exception {
		// POST ignores getParam; the body comes from getPostRequestEntity.
		URI uri = new URI(reqPackage.getUrl());
		HttpPost post = new HttpPost(uri);
		HttpConnectionParams.setSoTimeout(post.getParams(), 15000);
		post.setEntity(reqPackage.getPostRequestEntity());
		HttpResponse response = client.execute(post);
		if (responsePackage == null) {
			client.getConnectionManager().shutdown();
			return;
		}
		int status = response.getStatusLine().getStatusCode();
		switch (status) {
		case 200:
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			responsePackage.setContent(data);
			countBytes(data);
			break;
		default:
			break;
		}
		client.getConnectionManager().shutdown();
	}
	
	private void doPost(RequestPackage reqPackage,ProgressWatcher watcher) throws Exception{
		URI uri = new URI(reqPackage.getUrl());
		HttpPost post = new HttpPost(uri);
		HttpConnectionParams.setSoTimeout(post.getParams(), 10000);
		post.setEntity(reqPackage.getPostRequestEntity());
		HttpResponse response = client.execute(post);
		int status = response.getStatusLine().getStatusCode();
		switch (status) {
		case 200:
			watchProgress(response.getEntity(), watcher);
			break;
		default:
			break;
		}
		client.getConnectionManager().shutdown();
	}
	
	/**
	 * Reads the body in chunks of up to 10240 bytes. Each onLoading call gets only that read's
	 * bytes, because the buffer is cleared afterwards, so watchers must accumulate the chunks
	 * themselves. totalSize is the Content-Length, or -1 when the server sends none. onFinish
	 * fires only after end of stream, and never for non-200 replies.
	 */
	private void watchProgress(HttpEntity httpEntity,ProgressWatcher watcher) throws Exception{
		byte buffer[] = new byte[10240];
		BufferedInputStream bis = new BufferedInputStream(
				httpEntity.getContent());
		ByteArrayBuffer bab;
		int l;
		int totalSize;
		bab = new ByteArrayBuffer(10240);
		totalSize = (int) httpEntity.getContentLength();
		while (true) {
			l = bis.read(buffer);
			if (l == -1)
				break;
			byte[] data;
			bab.append(buffer, 0, l);
			data = bab.toByteArray();
			watcher.onLoading(data, totalSize);
			countBytes(data);
			bab.clear();
		}
		watcher.onFinish();
	}

	/**
	 * Replaces the client with one built from the given timeouts, bypassing the network-based
	 * defaults.
	 */
	public void resetTimeOut(int connecttionTime, int readTime) {
		mConnTimeOut = connecttionTime;
		mReadTimeOut = readTime;
		client = createHttpClient();
	}

	private void countBytes(byte[] data) {

	}

	/**
	 * Mirrors the constructor's setup but uses the current timeout fields as they stand.
	 */
	private HttpClient createHttpClient() {
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		params.setParameter("http.protocol.expect-continue", false);
		HttpConnectionParams.setConnectionTimeout(params, mConnTimeOut);
		HttpConnectionParams.setSoTimeout(params, mReadTimeOut);
		if (ConnectivityManagerHelper.isCmwap(FishingApplication.getContext())){
			HttpHost proxy = new HttpHost(CMWAP_PROXY,80,"http");
			params.setParameter("http.route.default-proxy",proxy );
		}
		return client;
	}

	public interface ProgressWatcher {
		void onLoading(byte[] data,int totalSize);
		void onFinish();
	}

	/**
	 * Wi-Fi gets 4 s, 3G 6 s and any other network type 8 s, each for both connect and read.
	 */
	private void initConfigParams() {
		//检测网络情况
		String network = ConnectivityManagerHelper.getNetworkType(FishingApplication.getContext());
		if ("wifi".equals(network)) {
			mConnTimeOut = 4000;
			mReadTimeOut = 4000;
		} else if ("3G".equals(network)) {
			mConnTimeOut = 6000;
			mReadTimeOut = 6000;
		} else {
			mConnTimeOut = 8000;
			mReadTimeOut = 8000;
		}
	}

}
