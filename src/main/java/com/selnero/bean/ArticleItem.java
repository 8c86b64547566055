/*
 * Holds the columns of one article row as plain getters and setters; id is a string, and the long
 * fields stay 0 until set.
 */
package com.selnero.bean;

/**
 * 文章编号，对应article表的一行；_id为0表示未保存
 */
public class ArticleItem {
	private long _id;
	private String id;
	private long flag;
	private long addtime;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
}
