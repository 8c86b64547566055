/*
 * Keeps favourites in a SQLite table named fav that pairs a text id with a JSON text body. The
 * constructor creates the table when sqlite_master lacks it. Each method then opens its own
 * connection from the helper, runs one statement and closes the connection in finally. Delete,
 * update and list take a where clause and ? arguments built by the caller, and errors come back as
 * false or as the rows gathered so far.
 */
package com.selnero.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnero.bean.FavItem;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavDao implements FavDaoInface {

	private SQLHelper helper = null;
	
	public FavDao(Context context){
		helper = new SQLHelper(context);
		
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			
			String checkExistSql = "select * from sqlite_master where type = 'table' and name = '"+"fav"+"'";
			Cursor cursor = db.rawQuery(checkExistSql, null);
			// The table is created only when the sqlite_master lookup returns no row; exceptions
			// here are caught, so the constructor finishes either way.
			if(cursor.getCount() == 0){
				String createSql = "create table if not exists "+"fav"+
						                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				                		"id" + " TEXT , "+
						                "json"+" TEXT)";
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
	public boolean add(FavItem item) {
		
		long id = -1;
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			
			values.put("id", item.getId());
			values.put("json", item.getJson());
			id = sql.insert("fav", null, values);
			
			// insert reports failure as -1, so any other row id means success.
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
	public boolean delete(String whereClause, String[] whereArgs) {
		
		int count = 0;
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			
			count = sql.delete("fav", whereClause, whereArgs);
			    
			// False both when no row matched the where clause and when the delete threw.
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
			
			count = sql.update("fav", newValues, whereClause, whereArgs);
			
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
	public List<Map<String,String>> list(String where,String[] args) {
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		SQLiteDatabase sql = null;
		try {
		    sql = helper.getReadableDatabase();
		    
		    // A null where with null args selects every favourite row; passing null for the
		    // columns returns all columns.
		    Cursor cursor = sql.query(false, "fav", null, where, args, null, null, null, null);
		    int columns = cursor.getColumnCount();
		    
		    while(cursor.moveToNext()){
			    Map<String,String> item = new HashMap<String,String>();
			    for (int i = 0; i < columns; i++) {
				    String key = cursor.getColumnName(i);
				    // NULL column values are stored as empty strings, so each map has a non-null
				    // entry for every column.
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
}
