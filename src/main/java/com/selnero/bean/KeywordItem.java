/*
 * Getter and setter holder for a keyword row; nothing here counts clicks or stamps addtime, so
 * callers set both.
 */
package com.selnero.bean;

/**
 * 关键词，对应keyword表的一行；_id为0表示未保存
 */
public class KeywordItem {
	/**
	 * A new object already has the unsaved value 0, since long fields start at 0.
	 */
	private long _id;
	private String title;
	private long click;
	private long addtime;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getClick() {
		return click;
	}

	public void setClick(long click) {
		this.click = click;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
}
