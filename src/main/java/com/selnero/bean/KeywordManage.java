/*
 * Wraps a KeywordDao behind one lazily created shared instance and keeps keyword titles with an
 * addtime and a click count. saveKeyword splits a comma-separated string and, for each title,
 * either inserts it with click 1 and trims through deleteOld, or refreshes its addtime and
 * increments click. getKeyword loads all stored titles and returns a random sample of 5 to 10 of
 * them, joined by commas.
 */
package com.selnero.bean;

import android.content.ContentValues;
import android.database.SQLException;

import com.selnero.dao.KeywordDao;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class KeywordManage {
	public static KeywordManage keywordManage;
	private KeywordDao keywordDao;
	public static List<KeywordItem> list;
	private boolean userExist = false;

	private KeywordManage(SQLHelper dbHelper) throws SQLException {
		if (keywordDao == null) {
			keywordDao = new KeywordDao(dbHelper.getContext());
		}
	}

	/**
	 * 取得KeywordManage对象
	 * 
	 * @param dbHelper
	 * @return keywordManage
	 * @throws SQLException
	 */
	public static KeywordManage get(SQLHelper dbHelper) throws SQLException {
		if (keywordManage == null) {
			keywordManage = new KeywordManage(dbHelper);
		}
		return keywordManage;
	}

	/*
	 * 取得离线数据，随机选出5到10个关键词
	 */
	public String getKeyword() {
		List<Map<String, String>> list = keywordDao.list();
		if (list != null && !list.isEmpty()) {
			userExist = true;
			int size = list.size();
			List<KeywordItem> keys = new ArrayList<KeywordItem>();
			for (int i = 0; i < size; i++) {
				KeywordItem key = new KeywordItem();
				key.setTitle(list.get(i).get("title"));
				keys.add(key);
			}
			// nextInt(6) yields 0 to 5, so picks ranges from 5 to 10 inclusive.
			int picks = new Random().nextInt(6) + 5;
			String temp = "";
			for (int i = 0; i < picks; i++) {
				// When fewer titles exist than picks, later iterations add nothing: 3 stored
				// titles with picks 7 return all 3.
				if (keys.size() > 0) {
					int selected = new Random().nextInt(keys.size());
					KeywordItem key = keys.get(selected);
					if (!temp.equals("")) {
						temp += ",";
					}
					temp += key.getTitle();
					// Removing the chosen item keeps any single entry from being picked twice.
					keys.remove(selected);
				}
			}
			return temp;
		} else {
			return "";

		}
	}

	/*
	 * 保存到SQLITE数据库
	 */
	public void saveKeyword(String s) {
		String[] arr = s.split(",");
		for (int i = 0; i < arr.length; i++) {
			KeywordItem key = keywordDao.queryId(arr[i]);
			// A _id of 0 means the title is not stored yet; the new row starts with click 1, and
			// deleteOld runs after the insert.
			if (key.get_id() == 0) {
				key.setAddtime(System.currentTimeMillis() / 1000);
				key.setTitle(arr[i]);
				key.setClick(1);
				keywordDao.add(key);
				keywordDao.deleteOld();
			} else {
				ContentValues values = new ContentValues();
				values.put("addtime", System.currentTimeMillis() / 1000);
				// The count is computed from the value queryId read, so a click of 4 is written
				// back as 5.
				values.put("click", key.getClick() + 1);
				keywordDao.update(values, "_id = ?", new String[] { String.valueOf(key.get_id()) });
			}
		}
	}
}
