/*
 * Getter and setter holder with no checks; both fields stay null until set.
 */
package com.selnero.bean;

/**
 * 收藏，对应fav表的一行：新闻编号和整条数据的JSON
 */
public class FavItem {
	private String id;
	private String json;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
