/*
 * The instance is built once when the class initializes, and getInstance always returns it; the
 * class holds no state.
 */
package com.melvitix.iap.singleton;

/**
 * 默认创建单例
 *
 */
public class SingletonDefaults {

	private static final SingletonDefaults	INSTANCE	= new SingletonDefaults();

	private SingletonDefaults() {
	}

	public static SingletonDefaults getInstance() {
		return INSTANCE;
	}
}
