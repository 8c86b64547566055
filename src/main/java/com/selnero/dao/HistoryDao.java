/*
 * Keeps a history of titles, each with an addtime, in a SQLite table named history. The
 * constructor creates the table when sqlite_master lacks it. Each method then opens a connection
 * from the helper, runs one statement and closes the connection in finally. list returns the 100
 * newest rows, queryId maps a title to its _id, and delete, deleteAll and update report success
 * only when rows changed.
 */
package com.selnero.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnero.bean.HistoryItem;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDao implements HistoryDaoInface {

	private SQLHelper helper = null;
	
	public HistoryDao(Context context){
		helper = new SQLHelper(context);
		
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			
			String checkExistSql = "select * from sqlite_master where type = 'table' and name = '"+"history"+"'";
			Cursor cursor = db.rawQuery(checkExistSql, null);
			// Creation runs only when the sqlite_master lookup finds no table; the column order
			// _id, title, addtime lets queryId read _id at position 0.
			if(cursor.getCount() == 0){
				String createSql = "create table if not exists "+"history"+
						                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
						                 "title" + " TEXT, "+
						                 "addtime"+" INTEGER)";
				db.execSQL(createSql);
			}
			cursor.close();
			
		} catch (Exception e) {
			
		} finally {
			if(null != db){
				db.close();
			}
		}
	}

	@Override
	public boolean add(HistoryItem item) {
		
		long id = -1;
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("title", item.getTitle());
			values.put("addtime", item.getAddtime());
			
			id = sql.insert("history", null, values);
			
			// A return of -1 from insert marks a failed insert; any other value is the new row id.
			if(id != -1){
				flag = true;
			}
			
		} catch (Exception e) {
			flag = false;
			
		} finally {
			if(null != sql){
				sql.close();
			}
		}
        
		return flag;
	}

	@Override
	public boolean delete(String where, String[] args) {
		
		int count = 0;
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			
			count = sql.delete("history", where, args);
			    
			if(count > 0){
				flag = true;
			}
			
		} catch (Exception e) {
			flag = false;
			
		} finally {
			if(null != sql){
				sql.close();
			}
		}
        
		return flag;
	}
	
	@Override
	public boolean deleteAll() {
		
		int count = 0;
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			
			// A null where clause deletes every row; the result is false for an already empty
			// table as well as on error.
			count = sql.delete("history", null, null);
			    
			if(count > 0){
				flag = true;
			}
			
		} catch (Exception e) {
			flag = false;
			
		} finally {
			if(null != sql){
				sql.close();
			}
		}
        
		return flag;
	}
	
	@Override
	public boolean update(ContentValues newValues, String whereClause, String[] whereArgs) {
		int count = 0;
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			
			// Returns true only if at least one row matched the caller's where clause.
			count = sql.update("history", newValues, whereClause, whereArgs);
			
			if(count > 0){
				flag = true;
			}
			
		} catch (Exception e) {
			flag = false;
			
		} finally {
			if(null != sql){
				sql.close();
			}
		}
        
		return flag;
	}
	
	@Override
	public List<Map<String,String>> list() {
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		SQLiteDatabase sql = null;
		try {
		    sql = helper.getReadableDatabase();
		    
		    // Sorted by addtime descending with a limit of 100, so entries older than the newest
		    // 100 are left out of the result but stay in the table.
		    Cursor cursor = sql.query(false, "history", null, null, null, null, null, "addtime desc", "100");
		    int columns = cursor.getColumnCount();
		    
		    while(cursor.moveToNext()){
			    Map<String,String> item = new HashMap<String,String>();
			    for (int i = 0; i < columns; i++) {
				    String key = cursor.getColumnName(i);
				    // Values are read as strings by column name, with NULL turned into an empty
				    // string.
				    String value = cursor.getString(cursor.getColumnIndex(key));
				    if(null == value){
				    	value = "";
				    }
				    item.put(key, value);
			    }
			    list.add(item);
			    
		    }
		    cursor.close();
		    
		} catch (Exception e) {
			
		} finally {
			if(null != sql){
				sql.close();
			}
		}
		
		return list;
	}
	
	@Override
	public long queryId(String title) {
		// 0 is returned when no row has this title or the query fails; AUTOINCREMENT ids start at
		// 1, so 0 never names a row.
		long id = 0;
		
		SQLiteDatabase sql = null;
		try {
			sql = helper.getReadableDatabase();
			String where = " title = ?";
			Cursor cursor = sql.query(false, "history", null, where, new String[]{title}, null, null, null, null);
			cursor.getColumnCount();
			
			// When titles repeat, only the first matching row is used.
			if(cursor.moveToNext()){
				id = cursor.getLong(0);
			}
			cursor.close();
		} catch (Exception e) {
			
		} finally {
			if(null != sql){
				sql.close();
			}
		}
        
		return id;
	}
}
