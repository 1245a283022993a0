/*
 * Eager, stateless singleton whose private constructor runs once at class initialization;
 * getInstance always returns that one instance.
 */
package com.melvitix.iap.singleton;

public class SingletonAccessor {

	private static final SingletonAccessor	INSTANCE	= new SingletonAccessor();

	private SingletonAccessor() {
	}

	public static SingletonAccessor getInstance() {
		return INSTANCE;
	}
}
