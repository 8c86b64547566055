/*
 * Getter and setter holder; a new object has a null id, not "0", until setId is called.
 */
package com.selnero.bean;

/**
 * 本地用户，对应appuser表的一行；id为"0"表示未登录
 */
public class UserItem {
	private String id;
	private String key;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
