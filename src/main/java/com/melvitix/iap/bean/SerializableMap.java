/*
 * Wraps a map from names to File objects in one Serializable holder so it can travel through a
 * Bundle.
 */
package com.melvitix.iap.bean;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * 包装文件Map，以便放入Bundle
 */
public class SerializableMap implements Serializable {

	private Map<String, File> map;

	public Map<String, File> getMap() {
		return map;
	}

	public void setMap(Map<String, File> map) {
		this.map = map;
	}
}
