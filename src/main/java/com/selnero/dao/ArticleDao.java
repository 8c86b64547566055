/*
 * Stores article records in a SQLite table named article, each with a text id, an integer flag and
 * an integer addtime. The constructor creates the table when sqlite_master does not list it. Every
 * method then opens its own connection from the shared helper, runs its statements and closes the
 * connection in finally. Rows with flag 0 are counted and listed as unused, and deleteOld removes
 * flag 1 rows older than 60 days, so callers mark an article by updating its flag. Caught
 * exceptions become false, 0, the rows gathered so far or a default bean.
 */
package com.selnero.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnero.bean.ArticleItem;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ArticleDao implements ArticleDaoInface {

	/**
	 * One helper serves every method; each call takes a fresh database handle from it and closes
	 * that handle before returning.
	 */
	private SQLHelper helper = null;
	
	public ArticleDao(Context context){
		helper = new SQLHelper(context);
		
		SQLiteDatabase db = null;
		
		try {
			db = helper.getWritableDatabase();
			
			String checkExistSql = "select * from sqlite_master where type = 'table' and name = '"+"article"+"'";
			Cursor cursor = db.rawQuery(checkExistSql, null);
			if(cursor.getCount() == 0){
				// Column order _id, id, flag, addtime matters, because queryId reads the columns
				// by position 0 to 3.
				String createSql = "create table if not exists "+"article"+
					                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
					                 "id" + " TEXT, " +
					                 "flag" + " INTEGER, " +
					                 "addtime" + " INTEGER)";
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
	public boolean add(ArticleItem item) {
		
		long id = -1;
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("id", item.getId());
			values.put("flag", item.getFlag());
			values.put("addtime", item.getAddtime());
			
			id = sql.insert("article", null, values);
			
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
	public boolean deleteOld() {//删除60天前且flag=1的
		
		int count = 0;
		boolean flag = false;
		SQLiteDatabase sql = null;
		try {
			sql = helper.getWritableDatabase();
			
			String whereClause = "addtime"+"<? and "+"flag"+"=?";
			
			// The cutoff is in epoch seconds: 60*60*24*60 is 5,184,000 seconds, so at now =
			// 1,700,000,000 the bound is 1,694,816,000, and addtime must hold seconds for the
			// comparison to match.
			long oldTime = System.currentTimeMillis()/1000-60*60*24*60;//60天
			String[] whereArgs = {String.valueOf(oldTime),"1"};
			
			count = sql.delete("article", whereClause, whereArgs);
			
			// True only when at least one row was removed; no old rows and a caught exception both
			// give false.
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
			
			// The caller supplies the selection and its ? arguments; false covers both zero
			// matched rows and a caught exception.
			count = sql.update("article", newValues, whereClause, whereArgs);
			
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
	public int count() {//一共有多少条未用过的
		
		int num = 0;
		SQLiteDatabase sql = null;
		try {
		    sql = helper.getReadableDatabase();
		    
		    String countSql = "SELECT COUNT(*) FROM "+"article"+" WHERE "+"flag"+"=0";
		    Cursor cursor = sql.rawQuery(countSql, null);
		    
		    if(cursor != null && cursor.moveToNext()){
		    	num = cursor.getInt(0);
		    }
		    cursor.close();
		    
		} catch (Exception e) {
			num = 0;
			
		} finally {
			if(null != sql){
				sql.close();
			}
		}
		
		return num;
	}
	
	@Override
	public List<Map<String,String>> list() {//读取最多10条未用过的数据
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		SQLiteDatabase sql = null;
		try {
		    sql = helper.getReadableDatabase();
		    
		    int num = 0;
		    String countSql = "SELECT COUNT(*) FROM "+"article"+" WHERE "+"flag"+"=0";
		    Cursor cursor = sql.rawQuery(countSql, null);
		    
		    if(cursor != null && cursor.moveToNext()){
		    	num = cursor.getInt(0);
		    }
		    cursor.close();
		    
		    // When there are no unused rows the second query is skipped and an empty list is
		    // returned.
		    if(num > 0){
		    	Random r = new Random();
		    	//随机下标未被使用,查询固定取前10条
		    	if(num > 10){
		    		r.nextInt(num-10);
		    	}
		    	// There is no ORDER BY, so which 10 rows come back follows SQLite's scan order,
		    	// not addtime.
		    	String listSql = "SELECT * FROM "+"article"+" WHERE "+"flag"+"=0 LIMIT 10";
		    	cursor = sql.rawQuery(listSql, null);
			    int columns = cursor.getColumnCount();
			    while(cursor.moveToNext()){
				    Map<String,String> item = new HashMap<String,String>();
				    for (int i = 0; i < columns; i++) {
					    String key = cursor.getColumnName(i);
					    // Each value is read as a string keyed by column name; NULL columns become
					    // empty strings, so no map holds null.
					    String value = cursor.getString(cursor.getColumnIndex(key));
					    if(null == value){
					    	value = "";
					    }
					    item.put(key, value);
				    }
				    list.add(item);
			    }
			    cursor.close();
		    }
		    
		} catch (Exception e) {
			
		} finally {
			if(null != sql){
				sql.close();
			}
		}
		
		return list;
	}
	
	@Override
	public ArticleItem queryId(String id) {
		
		// A new bean is returned even when nothing matches or the query throws, so callers get
		// default field values rather than null.
		ArticleItem bean = new ArticleItem();
		SQLiteDatabase sql = null;
		try {
			sql = helper.getReadableDatabase();
			String where = " id = ?";
			Cursor cursor = sql.query(false, "article", null, where, new String[]{id}, null, null, null, null);
			cursor.getColumnCount();
			// Only the first matching row is used; the positions follow the create-table column
			// order.
			if(cursor.moveToNext()){
				bean.set_id(cursor.getLong(0));
				bean.setId(cursor.getString(1));
				bean.setFlag(cursor.getLong(2));
				bean.setAddtime(cursor.getLong(3));
			}
			cursor.close();
		} catch (Exception e) {
			
		} finally {
			if(null != sql){
				sql.close();
			}
		}
        
		return bean;
	}
}
