// Stand-in for the maker's network library (not served): the request handed to ResultStreamCallback.onError.
package com.melvitix.network.okhttp;

public class Request {
	private final String url;
	private final Object tag;

	public Request(String url, Object tag) {
		this.url = url;
		this.tag = tag;
	}

	public String url() {
		return url;
	}

	public Object tag() {
		return tag;
	}

	@Override
	public String toString() {
		return "Request{url=" + url + ", tag=" + tag + "}";
	}
}
