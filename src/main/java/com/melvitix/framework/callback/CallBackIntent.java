/*
 * Single-method callback that receives the Intent a started page returned.
 */
package com.melvitix.framework.callback;

import android.content.Intent;

/**
 * 页面返回结果回调
 */
public interface CallBackIntent {
	public void onResult(Intent data);
}
