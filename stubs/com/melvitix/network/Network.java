// Stand-in for the maker's network library (not served): asynchronous GET downloads through the shared OkHttp client.
package com.melvitix.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvitix.network.okhttp.OkLog;
import com.melvitix.network.okhttp.Request;
import com.melvitix.network.okhttp.callback.ResultStreamCallback;
import com.melvitix.network.okhttp.core.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends its requests with OkHttpClientManager's shared client (so the address setting and the
 * kept cookies apply). getHeaders() are default headers added to every later request. Requests
 * carry the caller's tag; cancelRequest(tag) cancels them, and a cancelled request calls back
 * nothing more.
 */
public class Network {
	private static Network instance;

	private final Map<String, String> headers = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Network() {
	}

	/** One instance per process; the context is not needed by it. */
	public static synchronized Network getInstance(Context context) {
		if (instance == null) {
			instance = new Network();
		}
		return instance;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void cancelRequest(Object tag) {
		OkHttpClientManager.getInstance().getOkHttpClient().cancel(tag);
	}

	/**
	 * GET url (params, if any, appended as query parameters) with the default headers. The body
	 * is read completely on OkHttp's thread; progress, then onResponse or onError, arrive on the
	 * main thread. A status other than 2xx is an error.
	 */
	public void requestGetStreamAsyn(String url, Object tag, Map<String, String> params, final ResultStreamCallback callback) {
		final Request request = new Request(url, tag);
		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null) {
			postError(callback, request, new IOException("bad url: " + url));
			return;
		}
		if (params != null && !params.isEmpty()) {
			HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				urlBuilder.addQueryParameter(e.getKey(), e.getValue());
			}
			httpUrl = urlBuilder.build();
		}
		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(httpUrl).tag(tag);
		synchronized (headers) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				builder.header(e.getKey(), e.getValue());
			}
		}
		final Call call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(builder.build());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(com.squareup.okhttp.Request okRequest, IOException e) {
				if (!call.isCanceled()) {
					postError(callback, request, e);
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				ResponseBody body = response.body();
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code() + " " + response.message());
					}
					long total = body.contentLength();
					InputStream in = body.byteStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					long read = 0;
					int percent = -1;
					int n;
					while ((n = in.read(buf)) != -1) {
						if (call.isCanceled()) {
							return;
						}
						out.write(buf, 0, n);
						read += n;
						if (total > 0 && (int) (read * 100 / total) != percent && read < total) {
							percent = (int) (read * 100 / total);
							postProgress(callback, (float) read / total, false);
						}
					}
					if (call.isCanceled()) {
						return;
					}
					final byte[] bytes = out.toByteArray();
					OkLog.d("downloaded " + bytes.length + " bytes from " + request.url());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.downloadProgress(1f, true);
							callback.onResponse(new ByteArrayInputStream(bytes));
						}
					});
				} catch (IOException e) {
					if (!call.isCanceled()) {
						postError(callback, request, e);
					}
				} finally {
					body.close();
				}
			}
		});
	}

	private void postProgress(final ResultStreamCallback callback, final float progress, final boolean done) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.downloadProgress(progress, done);
			}
		});
	}

	private void postError(final ResultStreamCallback callback, final Request request, final Exception e) {
		OkLog.d("request failed: " + request.url() + " " + e);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}
}
