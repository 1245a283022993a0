/*
 * A private constructor and one static instance make every getInstance call return the same
 * stateless object.
 */
package com.melvitix.iap.singleton;

/**
 * EventBus事件: 支付密码设置完成, 关闭首次输入页面
 */
public class PayPwdPreFinishEvent {

	private static final PayPwdPreFinishEvent	INSTANCE	= new PayPwdPreFinishEvent();

	private PayPwdPreFinishEvent() {
	}

	public static PayPwdPreFinishEvent getInstance() {
		return INSTANCE;
	}
}
