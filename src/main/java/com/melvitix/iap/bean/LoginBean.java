/*
 * Empty subclass of BaseBean that adds no fields or methods of its own.
 */
package com.melvitix.iap.bean;

import com.melvitix.iap.core.bean.BaseBean;

public class LoginBean extends BaseBean {
}
