/*
 * Opens database.db and defines the table and column name constants that the DAOs share. onCreate
 * builds all six tables, and onUpgrade simply re-runs onCreate.
 */
package com.selnero.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases stored with a lower version.
	 */
	public static final int VERSION = 1;

	public static final String DB_NAME = "database.db";

	// 分类 TABLE_CHANNEL是表名， ID、NAME、ORDERID、SELECTED是表的字段
	public static final String TABLE_CHANNEL = "channel";

	public static final String TABLE_ARTICLE = "article";

	public static final String TABLE_USER = "appuser";

	public static final String TABLE_FAV = "fav";

	public static final String TABLE_HISTORY = "history";

	public static final String TABLE_KEYWORD = "keyword";

	public static final String NAME = "name";

	public static final String ID = "id";

	public static final String KEY = "key";

	public static final String ORDERID = "orderId";

	public static final String SELECTED = "selected";

	private Context context;

	public Context getContext() {
		return context;
	}

	/**
	 * The context is kept for getContext and passed to SQLiteOpenHelper, which opens database.db
	 * lazily on the first getReadableDatabase or getWritableDatabase.
	 */
	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every statement uses "if not exists", so running it again leaves existing tables and
		// their rows untouched.
		db.execSQL("create table if not exists "
				+ TABLE_CHANNEL
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER , name TEXT , orderId INTEGER , selected INTEGER)");

		db.execSQL("create table if not exists "
				+ TABLE_USER
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT , key TEXT)");

		db.execSQL("create table if not exists "
				+ TABLE_FAV
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT , json TEXT)");

		db.execSQL("create table if not exists "+TABLE_HISTORY+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, addtime INTEGER)");

		db.execSQL("create table if not exists "+TABLE_KEYWORD+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, click INTEGER, addtime INTEGER)");

		db.execSQL("create table if not exists "+
				TABLE_ARTICLE+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, flag INTEGER, addtime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Re-running onCreate only adds tables that are missing. Changed columns in an existing
		// table are not applied.
		onCreate(db);
	}

}
