/*
 * A single shared, stateless instance serves as the event object, and getInstance always returns
 * it.
 */
package com.melvitix.iap.singleton;

/**
 * EventBus事件: 卡片绑定状态已改变(挂失/解挂成功后发送)
 */
public class CardBindEvent {

	private static final CardBindEvent	INSTANCE	= new CardBindEvent();

	private CardBindEvent() {
	}

	public static CardBindEvent getInstance() {
		return INSTANCE;
	}
}
