/*
 * Holds the current UserBean in memory through a lazily created singleton. It is null until
 * setUser is called and is lost when the process ends.
 */
package com.melvitix.iap.util;

import com.melvitix.iap.core.bean.UserBean;

/**
 * 保存当前登录用户（内存中）
 */
public class UserManager {

	private static UserManager instance;

	private UserBean user;

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}
}
