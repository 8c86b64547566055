/*
 * Stores user rows holding an id and a key in the appuser table. The constructor ensures the table
 * exists, and each method opens a database handle, runs one statement and closes the handle in
 * finally.
 */
package com.selnero.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnero.bean.UserItem;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDao implements UserDaoInface {


	private SQLHelper helper = null;

	/**
	 * The writable open lets SQLHelper create or upgrade the file; the sqlite_master check then
	 * adds appuser if it is absent.
	 */
	public UserDao(Context context){
		helper = new SQLHelper(context);
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from sqlite_master where type = 'table' and name = '"+SQLHelper.TABLE_USER+"'", null);
			if (cursor.getCount()== 0){
				db.execSQL("create table if not exists "+SQLHelper.TABLE_USER+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT , key TEXT)");
			}
			cursor.close();
		}catch(Exception e){
		}catch (Throwable e){
			throw e;
		}finally{
			if (db != null){db.close();}
		}
	}
	/**添加一个用户
	 * @param userItem
	 * @return
     */
	@Override
	public boolean add(UserItem userItem) {
		boolean res = false;
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// SQLHelper.ID and SQLHelper.KEY are the column names "id" and "key". Repeated ids are
			// not rejected, because the table has no unique constraint on id.
			values.put(SQLHelper.ID, userItem.getId());
			values.put(SQLHelper.KEY, userItem.getKey());
			long rowid = db.insert(SQLHelper.TABLE_USER, null, values);
			if (rowid != -1){
				res = true;
			}
		}catch(Exception e){
		}catch (Throwable e){
			throw e;
		}finally{
			if (db != null){db.close();}
		}
		return res;
	}

	/**更改用户信息
	 * @param values
	 * @param where
	 * @param args
     * @return
     */
	@Override
	public boolean update(ContentValues values, String where, String[] args) {
		boolean res = false;
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			// true only when at least one row was changed.
			int nums = db.update(SQLHelper.TABLE_USER, values, where, args);
			if (nums > 0){
				res = true;
			}
		}catch(Exception e){
		}catch (Throwable e){
			throw e;
		}finally{
			if (db != null){db.close();}
		}
		return res;
	}

	/**查询用户信息
	 * @param where
	 * @param args
     * @return
     */
	@Override
	public List<Map<String, String>> list(String where, String[] args) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
			// A null where returns every row, in no stated order.
			Cursor cursor = db.query(false, SQLHelper.TABLE_USER, null, where, args, null, null, null, null);
			int columns = cursor.getColumnCount();
			while (cursor.moveToNext()){
				Map<String, String> map = new HashMap<String, String>();
				for (int i=0;i<columns;i++){
					String key = cursor.getColumnName(i);
					// Each row becomes a column-name to string map, with NULL mapped to "". On any
					// Exception the rows read so far are returned.
					map.put(key, cursor.getString(cursor.getColumnIndex(key))==null?"":cursor.getString(cursor.getColumnIndex(key)));
				}
				res.add(map);
			}
			cursor.close();
		}catch(Exception e){
		}catch (Throwable e){
			throw e;
		}finally{
			if (db != null){db.close();}
		}
		return res;
	}

}
