// Stand-in for the maker's network library (not served): callback of a stream download (progress, error, body).
package com.melvitix.network.okhttp.callback;

import com.melvitix.network.okhttp.OkLog;
import com.melvitix.network.okhttp.Request;

import java.io.InputStream;

/**
 * Every method is called on the Android main thread. The body is read completely off the main
 * thread and handed to onResponse as an in-memory stream; downloadProgress(1, true) comes just
 * before it.
 */
public abstract class ResultStreamCallback {

	/** progress runs from 0 to 1; done is true once the whole body has arrived. */
	public void downloadProgress(float progress, boolean done) {
		OkLog.d("download " + (int) (progress * 100) + "%" + (done ? " done" : ""));
	}

	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(InputStream result);
}
