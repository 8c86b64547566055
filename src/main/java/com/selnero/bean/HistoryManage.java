/*
 * Wraps a HistoryDao behind one lazily created shared instance and stores titled entries with an
 * addtime. saveHistory upserts by title: queryId returns a row id, and 0 means no such row.
 * getHistory maps every row to a HistoryItem with its title and addtime. delHistory removes a
 * single row by its _id, and delHistoryAll clears the table.
 */
package com.selnero.bean;

import android.content.ContentValues;
import android.database.SQLException;

import com.selnero.dao.HistoryDao;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryManage {
	public static HistoryManage historyManage;
	private HistoryDao historyDao;
	public static List<HistoryItem> list;
	private boolean userExist = false;

	private HistoryManage(SQLHelper dbHelper) throws SQLException {
		if (historyDao == null) {
			historyDao = new HistoryDao(dbHelper.getContext());
		}
	}

	/**
	 * 取得HistoryManage对象
	 * 
	 * @param dbHelper
	 * @return historyManage
	 * @throws SQLException
	 */
	public static HistoryManage get(SQLHelper dbHelper) throws SQLException {
		if (historyManage == null) {
			historyManage = new HistoryManage(dbHelper);
		}
		return historyManage;
	}

	/*
	 * 取得离线数据
	 */
	public List<HistoryItem> getHistory() {
		List<Map<String, String>> list = historyDao.list();
		if (list != null && !list.isEmpty()) {
			userExist = true;
			int size = list.size();
			List<HistoryItem> keys = new ArrayList<HistoryItem>();
			for (int i = 0; i < size; i++) {
				HistoryItem key = new HistoryItem();
				key.setTitle(list.get(i).get("title"));
				// Long.parseLong throws NumberFormatException if addtime is null or not numeric.
				key.setAddtime(Long.parseLong(list.get(i).get("addtime")));
				keys.add(key);
			}
			return keys;
		} else {
			return new ArrayList<HistoryItem>();
		}
	}

	/*
	 * 保存到SQLITE数据库
	 */
	public void saveHistory(HistoryItem key) {
		long rowId = historyDao.queryId(key.getTitle());
		// A row id of 0 means the title is new; otherwise only addtime is refreshed, so a repeated
		// title keeps a single row.
		if (rowId == 0) {
			historyDao.add(key);
		} else {
			ContentValues values = new ContentValues();
			values.put("addtime", key.getAddtime());
			historyDao.update(values, "_id = ?", new String[] { String.valueOf(rowId) });
		}
	}

	/*
	 * 删除保存数据
	 */
	public void delHistory(String id) {
		
		// Here id is the row _id, not the title that saveHistory matches on.
		historyDao.delete("_id = ?", new String[] { id });
	}

	/*
	 * 删除全部保存数据
	 */
	public void delHistoryAll() {
		
		historyDao.deleteAll();
	}

}
