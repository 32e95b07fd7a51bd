/*
 * Opens prinobex.db at version 1 and creates the three tables on the first open. An upgrade drops
 * all three tables and creates them again empty.
 */
package com.landalia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the app_id_info, contact and sys_message tables.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "prinobex.db";
	public static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AppIDInfoDB.getCreateTableString());
		db.execSQL(ContactDB.getCreateTableString());
		db.execSQL(SysMessageDB.getCreateTableString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(AppIDInfoDB.getDeleteTableSQLString());
		// Dropping loses every saved contact and message, and the new tables start empty.
		db.execSQL(SqlHelper.formDeleteTableSqlString(ContactDB.TABLE_NAME));
		db.execSQL(SqlHelper.formDeleteTableSqlString(SysMessageDB.TABLE_NAME));
		onCreate(db);
	}
}
