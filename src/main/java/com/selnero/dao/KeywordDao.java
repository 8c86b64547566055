/*
 * Stores search keywords with a click count and an addition time in the keyword table of the
 * helper's database, and reads them back. The constructor makes sure the table exists. Each method
 * then opens its own database handle, runs one insert, delete, update or query, and closes the
 * handle in finally, so no connection is held between calls. On any Exception, writes return
 * false, list returns what it has gathered so far, and queryId returns its item as built so far.
 */
package com.selnero.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnero.bean.KeywordItem;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**搜索关键词
 *
 */
public class KeywordDao implements KeywordDaoInface {

	/**
	 * Created once per DAO in the constructor and reused by every method; it opens a new handle on
	 * each call.
	 */
	private SQLHelper helper = null;
	
	/**
	 * Opening the writable database first lets SQLHelper run onCreate or onUpgrade. After that,
	 * the sqlite_master lookup creates the keyword table if the database file still lacks it.
	 */
	public KeywordDao(Context context){
		helper = new SQLHelper(context);
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from sqlite_master where type = 'table' and name = '"+SQLHelper.TABLE_KEYWORD+"'", null);
			if (cursor.getCount()== 0){
				// Same schema as SQLHelper.onCreate. queryId reads columns by position, so the
				// order _id, title, click, addtime must stay as it is.
				db.execSQL("create table if not exists "+SQLHelper.TABLE_KEYWORD+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, click INTEGER, addtime INTEGER)");
			}
			cursor.close();
		}catch(Exception e){
		}catch (Throwable e){
			throw e;
		}finally{
			if (db != null){db.close();}
		}
	}
	
	@Override
	public boolean add(KeywordItem keyword) {
		boolean res = false;
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("title", keyword.getTitle());
			values.put("click", keyword.getClick());
			values.put("addtime", keyword.getAddtime());
			long rowid = db.insert(SQLHelper.TABLE_KEYWORD, null, values);
			// SQLiteDatabase.insert returns -1 when the row could not be written, so any other row
			// id counts as success.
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
	
	@Override
	public boolean deleteOld() {
		boolean res = false;
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			// The cutoff is now in seconds minus 2592000 (30 days), so addtime must be stored in
			// epoch seconds. With a now of 1700000000, rows with addtime below 1697408000 and
			// fewer than 10 clicks are removed. Returns false when nothing matched.
			int nums = db.delete(SQLHelper.TABLE_KEYWORD, "addtime<? and click<?", new String[]{String.valueOf(System.currentTimeMillis()/1000-60*60*24*30), "10"});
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

	@Override
	public boolean update(ContentValues values, String where, String[] args) {
		boolean res = false;
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			// Returns true only if at least one row changed. A where or args that matches nothing
			// yields false, the same result as a failure.
			int nums = db.update(SQLHelper.TABLE_KEYWORD, values, where, args);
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
	
	@Override
	public List<Map<String, String>> list() {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
			// Up to 30 rows, highest click count first.
			Cursor cursor = db.query(false, SQLHelper.TABLE_KEYWORD, null, null, null, null, null, "click desc","30");
			int columns = cursor.getColumnCount();
			while (cursor.moveToNext()){
				Map<String, String> map = new HashMap<String, String>();
				for (int i=0;i<columns;i++){
					String key = cursor.getColumnName(i);
					// Every column is read as a string, with SQL NULL mapped to "". For example,
					// row (5, "java", 12, NULL) becomes {_id="5", title="java", click="12",
					// addtime=""}.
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
	
	@Override
	public KeywordItem queryId(String title) {
		// If no row has this exact title, the item is returned with none of its setters called.
		KeywordItem keyword = new KeywordItem();
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
			Cursor cursor = db.query(false, SQLHelper.TABLE_KEYWORD, null, "title = ?", new String[]{title}, null, null, null, null);
			// Only the first match is used when titles repeat, and the columns are read by
			// position.
			if (cursor.moveToNext()){
				keyword.set_id(cursor.getLong(0));
				keyword.setTitle(cursor.getString(1));
				keyword.setClick(cursor.getLong(2));
				keyword.setAddtime(cursor.getLong(3));
			}
			cursor.close();
		}catch(Exception e){
		}catch (Throwable e){
			throw e;
		}finally{
			if (db != null){db.close();}
		}
		return keyword;
	}
}
