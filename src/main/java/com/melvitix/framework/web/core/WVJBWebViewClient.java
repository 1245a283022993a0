/*
 * Native-to-page: send and callHandler build a JSON message and store any callback under a new
 * java_cb_ id. queueMessage then holds the message in startupMessageQueue until onPageFinished
 * injects BRIDGE_JS, or dispatches it at once through evaluateJavascript. Page-to-native:
 * BridgeInterface.notice posts the text to the main thread. handleMessage then either completes a
 * stored callback by responseId or resolves handlerName to a plugin and runs it with a callback
 * that queues the reply. When allowed, shouldInterceptRequest serves resources from the offline
 * archive named by the URL fragment.
 */
package com.melvitix.framework.web.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvitix.framework.cache2.CacheManager;
import com.melvitix.framework.callback.WVJBResponseCallback;
import com.melvitix.framework.core.CSIIWebView;
import com.melvitix.framework.intf.OnLoadUrlFinishListener;
import com.melvitix.framework.plugin.Plugin;
import com.melvitix.framework.plugin.PluginManager;
import com.melvitix.framework.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JS桥（WebViewJavascriptBridge协议）的WebViewClient。
 * <p>
 * 页面加载完毕后注入全局对象WebViewJavascriptBridge，并派发事件WebViewJavascriptBridgeReady（event.bridge即该对象）。
 * 页面与原生之间的消息为JSON：调用{handlerName, data, callbackId}，应答{responseId, responseData}。
 * <ul>
 * <li>页面调用原生插件：bridge.callHandler("插件类.方法", data, callback)，如"CPDevice.DeviceInfo"；
 * 插件类不含包名时取com.melvitix.framework.plugins下的类。data以文本交给插件（对象/数组转为JSON文本，缺省为""），
 * 插件在主线程执行，其应答回给页面的callback。</li>
 * <li>原生调用页面：callHandler(handlerName, data, callback)调用页面bridge.registerHandler注册的处理函数；
 * send(data, callback)交给页面bridge.init设置的默认处理函数。</li>
 * </ul>
 * 页面通过接口对象WVJBInterface.notice(消息JSON数组文本)把消息交给原生，handleMessageQueue处理同样的文本。
 * 允许本地缓存时，页面资源先从离线包（加载地址#后的包名）读取，取不到再走网络。
 */
public class WVJBWebViewClient extends WebViewClient {
	private static final String TAG = "WVJBWebViewClient";
	private static final String INTERFACE_NAME = "WVJBInterface";

	/**
	 * The early return keeps a second injection from replacing registered handlers and pending
	 * callbacks. handleMessageFromNative defers work with setTimeout 0. A page reply goes back as
	 * a new message whose responseId is the callbackId native supplied.
	 */
	private static final String BRIDGE_JS = "(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var messageHandlers={},responseCallbacks={},uniqueId=1,messageHandler;"
			+ "function init(handler){messageHandler=handler;}"
			+ "function send(data,responseCallback){doSend({data:data},responseCallback);}"
			+ "function registerHandler(name,handler){messageHandlers[name]=handler;}"
			+ "function callHandler(name,data,responseCallback){doSend({handlerName:name,data:data},responseCallback);}"
			+ "function doSend(message,responseCallback){"
			+ "if(responseCallback){var id='cb_'+(uniqueId++)+'_'+new Date().getTime();"
			+ "responseCallbacks[id]=responseCallback;message.callbackId=id;}"
			+ INTERFACE_NAME + ".notice(JSON.stringify([message]));}"
			+ "function handleMessageFromNative(messageJSON){setTimeout(function(){"
			+ "var message=JSON.parse(messageJSON);"
			+ "if(message.responseId){var cb=responseCallbacks[message.responseId];"
			+ "if(cb){delete responseCallbacks[message.responseId];cb(message.responseData);}return;}"
			+ "var responseCallback=function(){};"
			+ "if(message.callbackId){var callbackId=message.callbackId;"
			+ "responseCallback=function(responseData){doSend({responseId:callbackId,responseData:responseData});};}"
			+ "var handler=message.handlerName?messageHandlers[message.handlerName]:messageHandler;"
			+ "if(!handler){console.log('WebViewJavascriptBridge: no handler for '+messageJSON);return;}"
			+ "try{handler(message.data,responseCallback);}catch(e){console.log('WebViewJavascriptBridge: '+e);}"
			+ "},0);}"
			+ "window.WebViewJavascriptBridge={init:init,send:send,registerHandler:registerHandler,"
			+ "callHandler:callHandler,_handleMessageFromNative:handleMessageFromNative};"
			+ "var readyEvent=document.createEvent('Events');readyEvent.initEvent('WebViewJavascriptBridgeReady');"
			+ "readyEvent.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(readyEvent);"
			+ "})();";

	/**
	 * 无需应答时交给插件的回调
	 */
	private static final WVJBResponseCallback NO_RESPONSE = new WVJBResponseCallback() {
		@Override
		public void callback(Object data) {
		}
	};

	private final CSIIWebView webView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Pending native callbacks keyed by id. Guarded by its own lock because sendMessage may run on
	 * any thread while replies are handled on the main thread.
	 */
	private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<String, WVJBResponseCallback>();
	/**
	 * 桥注入前待发往页面的消息；注入后为null
	 */
	private List<JSONObject> startupMessageQueue = new ArrayList<JSONObject>();
	/**
	 * Incremented under the responseCallbacks lock, so ids stay unique within one client:
	 * java_cb_1, java_cb_2, and so on.
	 */
	private long uniqueId = 0;
	private OnLoadUrlFinishListener loadUrlFinishListener;
	/**
	 * Cleared by each onPageStarted and set by onReceivedError; onPageFinished reads it to choose
	 * onFailure or onSuccess.
	 */
	private boolean loadFailed = false;
	/**
	 * volatile because shouldInterceptRequest reads these on a WebView background thread, not the
	 * main thread.
	 */
	private volatile boolean allowNativeCache = false;
	private volatile String nativeCacheZipName = "";

	public WVJBWebViewClient(CSIIWebView webView) {
		this.webView = webView;
		// Registered once in the constructor, so pages loaded afterwards can call
		// WVJBInterface.notice.
		webView.addJavascriptInterface(new BridgeInterface(), INTERFACE_NAME);
	}

	/**
	 * 页面调用原生的入口（JS线程），转到主线程处理
	 */
	class BridgeInterface {
		@JavascriptInterface
		public void notice(final String messageQueue) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handleMessageQueue(messageQueue);
				}
			});
		}
	}

	// ------------------------------------------------------------------ 原生调用页面

	public void send(String data) {
		send(data, null);
	}

	public void send(String data, WVJBResponseCallback responseCallback) {
		sendMessage(null, data, responseCallback);
	}

	public void callHandler(String handlerName) {
		callHandler(handlerName, null, null);
	}

	public void callHandler(String handlerName, String data) {
		callHandler(handlerName, data, null);
	}

	public void callHandler(String handlerName, String data, WVJBResponseCallback responseCallback) {
		sendMessage(handlerName, data, responseCallback);
	}

	public void setLoadUrlFinishListener(OnLoadUrlFinishListener loadUrlFinishListener) {
		this.loadUrlFinishListener = loadUrlFinishListener;
		// 加载地址#后为离线包名（见WebActivity），在此记下供本地缓存使用
		String url = webView.getUrl();
		if (url != null) {
			// Example: a URL ending in #pkgA sets pkgA, while one without a fragment sets "" and
			// disables the offline lookup. If getUrl is null, the previous name stays.
			String fragment = Uri.parse(url).getFragment();
			nativeCacheZipName = fragment == null ? "" : fragment;
		}
	}

	public void setAllowNativeCache(boolean allowNativeCache) {
		this.allowNativeCache = allowNativeCache;
	}

	private void sendMessage(String handlerName, String data, WVJBResponseCallback responseCallback) {
		JSONObject message = new JSONObject();
		try {
			if (handlerName != null) {
				message.put("handlerName", handlerName);
			}
			// data is always present; null becomes "", which the page receives as message.data.
			message.put("data", data == null ? "" : data);
			if (responseCallback != null) {
				String callbackId;
				synchronized (responseCallbacks) {
					callbackId = "java_cb_" + (++uniqueId);
					responseCallbacks.put(callbackId, responseCallback);
				}
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			Logger.error(TAG, "sendMessage: " + e.getMessage());
			return;
		}
		// Any callback was stored before queueing, so a reply that arrives right after dispatch
		// still finds it.
		queueMessage(message);
	}

	private void queueMessage(final JSONObject message) {
		// Hops to the main thread because startupMessageQueue is an unsynchronized list also
		// changed in onPageStarted and onPageFinished, and WebView calls belong on that thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					queueMessage(message);
				}
			});
			return;
		}
		// Messages held here are dispatched in the order sent once onPageFinished injects the
		// bridge.
		if (startupMessageQueue != null) {
			startupMessageQueue.add(message);
		} else {
			dispatchMessage(message);
		}
	}

	private void dispatchMessage(JSONObject message) {
		// The message is quoted into a JS string literal that _handleMessageFromNative parses as
		// JSON. U+2028 and U+2029 are escaped because JSON allows them raw but they can break a
		// JavaScript string literal.
		String json = JSONObject.quote(message.toString()).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
		Logger.debug(TAG, "dispatchMessage: " + message);
		webView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + json + ");", null);
	}

	// ------------------------------------------------------------------ 页面调用原生

	/**
	 * 处理页面发来的消息：JSON数组（或单个JSON对象）文本，在主线程调用
	 */
	public void handleMessageQueue(String messageQueue) {
		Logger.debug(TAG, "handleMessageQueue: " + messageQueue);
		if (TextUtils.isEmpty(messageQueue)) {
			return;
		}
		try {
			String text = messageQueue.trim();
			// Accepts an array, as the injected bridge sends, or one bare object. A parse error
			// stops at the failing element: earlier messages are already handled and later ones
			// are dropped.
			if (text.startsWith("[")) {
				JSONArray messages = new JSONArray(text);
				for (int i = 0; i < messages.length(); i++) {
					handleMessage(messages.getJSONObject(i));
				}
			} else {
				handleMessage(new JSONObject(text));
			}
		} catch (JSONException e) {
			Logger.error(TAG, "handleMessageQueue: " + e.getMessage());
		}
	}

	private void handleMessage(JSONObject message) {
		// optString gives "" when the key is absent, so only a message with a non-empty responseId
		// is treated as a reply, and a reply never reaches a plugin.
		String responseId = message.optString("responseId");
		if (!TextUtils.isEmpty(responseId)) {
			WVJBResponseCallback callback;
			synchronized (responseCallbacks) {
				// Removed so each callback runs at most once; an unknown or repeated responseId is
				// ignored.
				callback = responseCallbacks.remove(responseId);
			}
			if (callback != null) {
				callback.callback(textOf(message.opt("responseData")));
			}
			return;
		}
		final String callbackId = message.optString("callbackId");
		WVJBResponseCallback responseCallback = NO_RESPONSE;
		if (!TextUtils.isEmpty(callbackId)) {
			// The reply goes through queueMessage, so a plugin may answer later or from another
			// thread; a null answer is sent as "".
			responseCallback = new WVJBResponseCallback() {
				@Override
				public void callback(Object data) {
					JSONObject response = new JSONObject();
					try {
						response.put("responseId", callbackId);
						response.put("responseData", data == null ? "" : data);
					} catch (JSONException e) {
						Logger.error(TAG, "response: " + e.getMessage());
						return;
					}
					queueMessage(response);
				}
			};
		}
		String handlerName = message.optString("handlerName");
		int dot = handlerName.lastIndexOf('.');
		// There must be text on both sides of the last dot: "CPDevice.DeviceInfo" passes, while
		// "Info", ".Info" and "CPDevice." are rejected and the page gets no reply.
		if (dot <= 0 || dot == handlerName.length() - 1) {
			Logger.error(TAG, "无法处理的消息（handlerName应为\"插件类.方法\"）：" + message);
			return;
		}
		// Splitting at the last dot lets a full class name keep its package: "a.b.Cls.run" gives
		// class "a.b.Cls" and action "run".
		String className = handlerName.substring(0, dot);
		String action = handlerName.substring(dot + 1);
		if (!className.contains(".")) {
			className = PluginManager.getInstance().qualifyClassName(className);
		}
		Plugin plugin = PluginManager.getInstance().getPlugin(webView, className);
		if (plugin == null) {
			Logger.error(TAG, "插件不存在：" + className);
			return;
		}
		plugin.exec(className, action, textOf(message.opt("data")), responseCallback);
	}

	/**
	 * 消息中的数据转为文本：缺省为""，对象/数组为JSON文本
	 */
	private static String textOf(Object data) {
		// JSONObject.NULL stands for an explicit JSON null, so both it and a missing key become
		// "", while an object such as {"a":1} becomes its JSON text.
		if (data == null || data == JSONObject.NULL) {
			return "";
		}
		return data.toString();
	}

	// ------------------------------------------------------------------ 页面加载

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		loadFailed = false;
		// A fresh queue makes messages sent during the new load wait for the new injection instead
		// of reaching a page without the bridge.
		if (startupMessageQueue == null) {
			startupMessageQueue = new ArrayList<JSONObject>();
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Injected after every finished load; the script returns early if the bridge is already
		// defined.
		view.evaluateJavascript(BRIDGE_JS, null);
		if (startupMessageQueue != null) {
			List<JSONObject> queue = startupMessageQueue;
			// Cleared before the loop so messages sent from now on go straight to dispatchMessage,
			// after the held ones.
			startupMessageQueue = null;
			for (JSONObject message : queue) {
				dispatchMessage(message);
			}
		}
		if (loadUrlFinishListener != null) {
			if (loadFailed) {
				loadUrlFinishListener.onFailure();
			} else {
				loadUrlFinishListener.onSuccess();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Logger.error(TAG, "onReceivedError: " + errorCode + " " + description + " " + failingUrl);
		// The listener sees this at the next onPageFinished; onPageStarted resets it for the
		// following load.
		loadFailed = true;
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@SuppressWarnings("deprecation")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		String zipName = nativeCacheZipName;
		// Looks up only URLs starting with http, and only when caching is on and an archive name
		// is known. Otherwise, or when CacheManager returns null, the WebView loads normally.
		if (allowNativeCache && !TextUtils.isEmpty(zipName) && url != null && url.startsWith("http")) {
			InputStream in = CacheManager.getInstance().getNativeCacheFile(view.getContext(), url, zipName);
			if (in != null) {
				Logger.debug(TAG, "本地缓存：" + url);
				// Every cached file is labelled UTF-8 whatever its type.
				return new WebResourceResponse(mimeTypeOf(url), "UTF-8", in);
			}
		}
		return super.shouldInterceptRequest(view, url);
	}

	private static String mimeTypeOf(String url) {
		String path = Uri.parse(url).getPath();
		// The extension comes from the path, so query and fragment are ignored:
		// /app/index.HTML?v=2 gives "html", hence text/html.
		String ext = path == null ? "" : MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase();
		if ("html".equals(ext) || "htm".equals(ext)) {
			return "text/html";
		} else if ("js".equals(ext)) {
			return "application/javascript";
		} else if ("css".equals(ext)) {
			return "text/css";
		}
		// Other extensions use the platform table, for example png gives image/png; unknown ones
		// fall back to application/octet-stream.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "application/octet-stream" : type;
	}
}
