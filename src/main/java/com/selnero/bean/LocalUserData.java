/*
 * Keeps one locally stored user id and key through a UserDao, behind a lazily created shared
 * instance. saveUser upserts: it inserts when no row with _id > 0 exists and otherwise updates
 * every such row. getUser reads the first such row, or returns id "0" and key "" when there is
 * none.
 */
package com.selnero.bean;

import android.content.ContentValues;
import android.database.SQLException;

import com.selnero.dao.UserDao;
import com.selnero.db.SQLHelper;

import java.util.List;
import java.util.Map;

/**
 * User管理类
 * 
 */
public class LocalUserData {
	private UserDao userDao;
	public static LocalUserData localUserData;
	private boolean userExist = false;
	public static String id = "0";
	public static String key = "";

	/**
	 * 取得LocalUserData对象
	 * 
	 * @param dbHelper
	 * @return localUserData
	 * @throws SQLException
	 */
	public static LocalUserData get(SQLHelper dbHelper) throws SQLException {
		if (localUserData == null) {
			localUserData = new LocalUserData(dbHelper);
		}
		return localUserData;
	}

	/**
	 * 构造方法
	 * 
	 * @param dbHelper
	 * @throws SQLException
	 */
	private LocalUserData(SQLHelper dbHelper) throws SQLException {
		if (userDao == null) {
			userDao = new UserDao(dbHelper.getContext());
		}
	}

	/**
	 * 保存到SQLITE数据库
	 * 
	 * @param uid
	 * @param userkey
	 */
	public void saveUser(String uid, String userkey) {
		// A filter of _id > 0 selects every row with a positive _id.
		List<Map<String, String>> users = userDao.list("_id> ?", new String[] { "0" });
		if (users == null || users.isEmpty()) {
			UserItem myUser = new UserItem();
			myUser.setId(uid);
			myUser.setKey(userkey);
			userDao.add(myUser);
		} else {
			ContentValues values = new ContentValues();
			values.put("id", uid);
			values.put("key", userkey);
			// The update covers every matching row, so if several exist they all receive the same
			// id and key.
			userDao.update(values, "_id> ?", new String[] { "0" });
		}
	}

	/**
	 * 取得离线数据
	 * 
	 * @return user
	 */
	public UserItem getUser() {
		UserItem user = new UserItem();
		List<Map<String, String>> list = userDao.list("_id> ?", new String[] { "0" });
		if (list != null && !list.isEmpty()) {
			userExist = true;
			// Only the first returned row is read.
			user.setId(list.get(0).get("id"));
			user.setKey(list.get(0).get("key"));
			return user;
		} else {
			// With no stored user, the defaults are id "0" and an empty key.
			user.setId("0");
			user.setKey("");
			return user;
		}

	}

}
