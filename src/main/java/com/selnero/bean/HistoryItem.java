/*
 * Getter and setter holder; addtime is a long passed through unchanged, with no unit or range
 * checked here.
 */
package com.selnero.bean;

/**
 * 搜索历史，对应history表的一行
 */
public class HistoryItem {
	private String title;
	private long addtime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
}
