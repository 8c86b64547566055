/*
 * Puts ChannelDaoInface over one table: inserts, deletes and updates each run a single
 * SQLiteDatabase statement and turn its row count or row id into a boolean, while listCache turns
 * each result row into a map of column name to text. ChannelManage goes through addCache,
 * listCache and clearFeedTable, and viewCache is listCache cut to its first row.
 */
package com.selnero.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnero.bean.ChannelItem;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for the "channel" table that SQLHelper creates. Every call opens and closes its own
 * handle; errors give false or empty results.
 */
public class ChannelDao implements ChannelDaoInface {

	private SQLHelper helper = null;

	public ChannelDao(Context context) {
		helper = new SQLHelper(context);
	}

	@Override
	public boolean addCache(ChannelItem item) {
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(SQLHelper.ID, item.getId());
			values.put(SQLHelper.NAME, item.getName());
			values.put(SQLHelper.ORDERID, item.getOrderId());
			values.put(SQLHelper.SELECTED, item.getSelected());
			// insert returns the new row id, or -1 when SQLite rejects the row, so true means a
			// row was really added.
			flag = sql.insert(SQLHelper.TABLE_CHANNEL, null, values) != -1;
		} catch (Exception e) {
			flag = false;
		} finally {
			if (null != sql) {
				sql.close();
			}
		}
		return flag;
	}

	@Override
	public void clearFeedTable() {
		// A null where clause makes SQLiteDatabase.delete remove every row of the table.
		deleteCache(null, null);
	}

	@Override
	public boolean deleteCache(String where, String[] args) {
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			// True only if at least one row went; deleting from an already empty table gives false
			// though nothing failed.
			flag = sql.delete(SQLHelper.TABLE_CHANNEL, where, args) > 0;
		} catch (Exception e) {
			flag = false;
		} finally {
			if (null != sql) {
				sql.close();
			}
		}
		return flag;
	}

	@Override
	public boolean updateCache(ContentValues item, String where, String[] args) {
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			// Matching zero rows also gives false, the same as a failure.
			flag = sql.update(SQLHelper.TABLE_CHANNEL, item, where, args) > 0;
		} catch (Exception e) {
			flag = false;
		} finally {
			if (null != sql) {
				sql.close();
			}
		}
		return flag;
	}

	@Override
	public Map<String, String> viewCache(String where, String[] args) {
		List<Map<String, String>> list = listCache(where, args);
		// An empty map instead of null when nothing matches, so callers can call get at once; it
		// then returns null for every key.
		return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
	}

	/**
	 * Rows in channel order: by orderId, then in the order they were saved.
	 */
	@Override
	public List<Map<String, String>> listCache(String where, String[] args) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase sql = null;
		try {
			sql = helper.getReadableDatabase();
			// A null column list selects every column, so each map also carries _id; the order
			// clause is passed to SQLite as written.
			Cursor cursor = sql.query(false, SQLHelper.TABLE_CHANNEL, null, where, args, null, null,
					SQLHelper.ORDERID + ", _id", null);
			// getString gives integer columns such as orderId back as decimal text, which is why
			// every value fits a String map.
			int columns = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Map<String, String> item = new HashMap<String, String>();
				for (int i = 0; i < columns; i++) {
					String value = cursor.getString(i);
					// A NULL column is stored as "" so the map never holds null values.
					item.put(cursor.getColumnName(i), null == value ? "" : value);
				}
				list.add(item);
			}
			cursor.close();
		} catch (Exception e) {

		} finally {
			if (null != sql) {
				sql.close();
			}
		}
		return list;
	}
}
