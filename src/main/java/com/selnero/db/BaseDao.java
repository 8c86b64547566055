/*
 * Opens the appkuaixun.db file. On its first creation it builds a share table and a shareplat
 * table, and seeds shareplat with two rows whose zhuangtai is 0. onUpgrade does nothing, so schema
 * changes in later versions are never applied to an existing file.
 */
package com.selnero.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @desc: 建立数据库
 */
public class BaseDao extends SQLiteOpenHelper {

    private static final String CREATE_SHARE = "create table if not exists share(_id Integer primary key autoincrement,id varchar(20),uid varchar(20),plat varchar(20),time long)";
    private static final String CREATE_SHAREPLAT="create table if not exists shareplat(id varchar(20),zhuangtai Integer)";

    public BaseDao(Context context, String name, SQLiteDatabase.CursorFactory factory,
                   int version) {
        // The name and factory arguments are ignored; the file is always appkuaixun.db with the
        // default cursor factory.
        super(context,"appkuaixun.db", null, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SHARE);
        db.execSQL(CREATE_SHAREPLAT);
        // These seed rows run only inside onCreate, so they are written once, when the file is
        // first created.
        db.execSQL("insert into shareplat(id,zhuangtai) values ('sina',0)");
        db.execSQL("insert into shareplat(id,zhuangtai) values ('qzone',0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
