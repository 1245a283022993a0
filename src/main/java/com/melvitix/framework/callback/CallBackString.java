/*
 * Callback that delivers a String result, such as ImagePicker's Base64 photo text.
 */
package com.melvitix.framework.callback;

/**
 * 字符串结果回调
 */
public interface CallBackString {
	public void onResult(String result);
}
