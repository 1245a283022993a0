/*
 * Title-bar contract: set the title and show or hide the back button.
 */
package com.melvitix.framework.intf;

/**
 * 页面与标题栏的交互接口
 */
public interface UIInterface {
	void SetTitle(String title);

	void HideBackButton();

	void ShowBackButton();
}
