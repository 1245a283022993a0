/*
 * Each public text request builds an OkHttp Request and hands it to send. buildGet puts params in
 * the query; buildPost puts them in a form body. send registers the Call under its tag in calls,
 * then enqueues it on the shared client. Results and errors are posted to the main thread. There,
 * finished removes the Call from calls, and the callback fires only if the Call was not cancelled.
 * cancelRequests removes the tag's list, cancels each Call in it and also cancels by tag on the
 * client. The stream variant of request goes through Network and is never put in calls.
 */
package com.melvitix.framework.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.melvitix.network.Network;
import com.melvitix.network.okhttp.callback.ResultStreamCallback;
import com.melvitix.network.okhttp.core.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 应用的HTTP层：所有请求经由OkHttpClientManager的共享OkHttpClient异步发出，
 * 回调在主线程执行。tag标记请求，可用cancelRequests(tag)取消（取消后不再回调）。
 * GET请求参数拼在地址上；POST请求参数为表单，参数中的TransCode同时作为请求头发送。
 */
public class HttpClient {
	private static final String TAG = "HttpClient";

	/**
	 * 报文加解密密钥（3DES，见CipherUtils）
	 */
	public static final String SECRET_KEY = "CHANGEME-KEY-PLACEHOLDER";

	private static final String DEFAULT_ERROR = "网络请求失败";

	private static HttpClient instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Maps each tag to its in-flight Calls. Every access holds the calls lock, because newCall
	 * runs on the caller's thread while finished runs on the main thread.
	 */
	private final Map<Object, List<Call>> calls = new HashMap<Object, List<Call>>();

	/**
	 * 请求结果回调，在主线程执行：onSuccess得到响应文本（downloadImage为Bitmap），onError得到错误信息文本
	 */
	public interface ResponseCallback {
		void onSuccess(Object result);

		void onError(Object error);
	}

	private HttpClient() {
	}

	/**
	 * Lazy singleton created under the class lock; the context argument is not used.
	 */
	public static synchronized HttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * GET请求，返回文本
	 */
	public void request(String url, Object tag, Map<String, String> params, final ResponseCallback callback) {
		// Same path as getForString.
		getForString(url, tag, params, callback);
	}

	/**
	 * GET请求，下载数据流：回报进度，完成后以InputStream回调
	 */
	public void request(String url, Object tag, Map<String, String> params, final ResultStreamCallback callback) {
		Network.getInstance(null).requestGetStreamAsyn(url, tag, params, callback); // Network needs no context
	}

	/**
	 * GET请求，返回文本
	 */
	public void getForString(String url, Object tag, Map<String, String> params, final ResponseCallback callback) {
		send(url, buildGet(url, tag, params), tag, callback, false);
	}

	/**
	 * POST表单请求，返回文本
	 */
	public void postForString(String url, Object tag, Map<String, String> params, final ResponseCallback callback) {
		send(url, buildPost(url, tag, params), tag, callback, false);
	}

	/**
	 * POST表单请求（交易请求，参数含TransCode），返回文本
	 */
	public void post(String url, Object tag, Map<String, String> params, final ResponseCallback callback) {
		// Builds and sends exactly as postForString does.
		send(url, buildPost(url, tag, params), tag, callback, false);
	}

	/**
	 * 上传图片：图片以Base64文本放在参数中，POST表单，返回文本
	 */
	public void uploadImage(String url, Object tag, Map<String, String> params, final ResponseCallback callback) {
		// The image must already be Base64 text inside params; nothing here encodes it.
		send(url, buildPost(url, tag, params), tag, callback, false);
	}

	/**
	 * GET下载图片，onSuccess得到Bitmap
	 */
	public void downloadImage(String url, Object tag, Map<String, String> params, final ResponseCallback callback) {
		// The bitmap flag makes send decode the body with BitmapFactory instead of reading it as
		// text.
		send(url, buildGet(url, tag, params), tag, callback, true);
	}

	/**
	 * 取消以tag标记的全部请求
	 */
	public void cancelRequests(Object tag) {
		List<Call> list;
		synchronized (calls) {
			// Taking the list out first means a later finished for these Calls finds nothing to
			// remove. Their cancelled flag then stops the pending callbacks.
			list = calls.remove(tag);
		}
		// the stream downloads, handed on to Network, carry the same tag
		client().cancel(tag);
		if (list != null) {
			for (Call call : list) {
				call.cancel();
			}
			Logger.debug(TAG, "cancelRequests: " + tag + " (" + list.size() + ")");
		}
	}

	/**
	 * Map转JSONObject
	 */
	public static JSONObject toJsonObject(Map<String, String> map) {
		// A null map gives an empty object; a failing put is logged and ends the loop, keeping the
		// entries added before it.
		JSONObject json = new JSONObject();
		if (map != null) {
			try {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					json.put(entry.getKey(), entry.getValue());
				}
			} catch (Exception e) {
				Logger.error(TAG, "toJsonObject: " + e.getMessage());
			}
		}
		return json;
	}

	// ---------------------------------------------------------------- 内部方法

	private OkHttpClient client() {
		return OkHttpClientManager.getInstance().getOkHttpClient();
	}

	private Request buildGet(String url, Object tag, Map<String, String> params) {
		// A null or unparseable URL makes this return null, which send reports as an address error
		// without touching the network.
		HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
		if (httpUrl == null) {
			return null;
		}
		HttpUrl.Builder builder = httpUrl.newBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null) {
					builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				}
			}
		}
		Logger.debug(TAG, "GET " + builder.build());
		// The tag is set on the Request too, which is what client().cancel(tag) in cancelRequests
		// matches.
		return new Request.Builder().url(builder.build()).tag(tag).get().build();
	}

	private Request buildPost(String url, Object tag, Map<String, String> params) {
		HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
		if (httpUrl == null) {
			return null;
		}
		Request.Builder builder = new Request.Builder().url(httpUrl).tag(tag);
		FormEncodingBuilder form = new FormEncodingBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null) {
					form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				}
			}
			// TransCode is sent both as a form field and as a header; with no TransCode entry, no
			// header is added.
			String transCode = params.get("TransCode");
			if (transCode != null) {
				builder.header("TransCode", transCode);
			}
		}
		Logger.debug(TAG, "POST " + httpUrl + " " + params);
		return builder.post(form.build()).build();
	}

	private Call newCall(Request request, Object tag) {
		// Registered before send enqueues it, so cancelRequests can reach this Call from here on.
		Call call = client().newCall(request);
		synchronized (calls) {
			List<Call> list = calls.get(tag);
			if (list == null) {
				list = new ArrayList<Call>();
				calls.put(tag, list);
			}
			list.add(call);
		}
		return call;
	}

	/**
	 * Scans every tag because only the Call is known here. A list that becomes empty is dropped so
	 * calls does not collect empty entries. A Call already taken out by cancelRequests matches
	 * nothing.
	 */
	private void finished(Call call) {
		synchronized (calls) {
			Iterator<Map.Entry<Object, List<Call>>> it = calls.entrySet().iterator();
			while (it.hasNext()) {
				List<Call> list = it.next().getValue();
				if (list.remove(call) && list.isEmpty()) {
					it.remove();
				}
			}
		}
	}

	private void send(final String url, Request request, Object tag, final ResponseCallback callback, final boolean bitmap) {
		// With a null call, postError skips the cancel check, so this error is reported even if
		// the tag is cancelled meanwhile.
		if (request == null) {
			postError("请求地址错误: " + url, null, callback);
			return;
		}
		final Call call = newCall(request, tag);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				Logger.error(TAG, url + " failed: " + e);
				// Runs on an OkHttp worker thread; postError moves the report to the main thread.
				postError(e.getMessage(), call, callback);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				Object result;
				String error = null;
				try {
					if (!response.isSuccessful()) {
						error = "HTTP " + response.code();
						// The body is closed unread to release the connection; a 404, for example,
						// reaches onError as "HTTP 404".
						response.body().close();
						result = null;
					} else if (bitmap) {
						byte[] bytes = response.body().bytes();
						// decodeByteArray returns null for bytes that are not a decodable image,
						// and that null becomes an error.
						result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						if (result == null) {
							error = "图片解析失败";
						}
					} else {
						result = response.body().string();
						Logger.debug(TAG, url + " -> " + result);
					}
				} catch (IOException e) {
					// An IOException while reading the body is reported like a network failure,
					// with its message or, if that is empty, the default text.
					result = null;
					error = e.getMessage();
				}
				if (error != null) {
					Logger.error(TAG, url + " failed: " + error);
					postError(error, call, callback);
				} else {
					final Object data = result;
					// Success is delivered on the main thread, like every other callback from this
					// class.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// the call stays cancellable until here
							finished(call);
							if (!call.isCanceled() && callback != null) {
								callback.onSuccess(data);
							}
						}
					});
				}
			}
		});
	}

	/** 在主线程回报错误；call已取消时不回报 */
	private void postError(final String message, final Call call, final ResponseCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only calls that were enqueued are tracked, so a null call skips both finished
				// and the cancel check.
				if (call != null) {
					finished(call);
					if (call.isCanceled()) {
						return;
					}
				}
				if (callback != null) {
					// A null or empty message, as from an IOException without text, is replaced by
					// DEFAULT_ERROR.
					callback.onError(message == null || message.length() == 0 ? DEFAULT_ERROR : message);
				}
			}
		});
	}
}
