/*
 * Creates and reads the sys_message table, where each row is a message state owned by an account.
 * Reading returns the states of one account's messages as SysMessage objects, on a database
 * supplied by the caller.
 */
package com.landalia.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Access to the sys_message table on a database opened by the caller.
 */
public class SysMessageDB {
	private SQLiteDatabase mDBStore = null;

	public final static String TABLE_NAME = "sys_message";
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_ACTIVE_USER = "activeUser";
	public final static String COLUMN_MSG_STATE = "msgState";

	public static String getCreateTableString() {
		HashMap<String, String> mSQLCreateSysMessageTable = new HashMap<String, String>();
		mSQLCreateSysMessageTable.put(COLUMN_ID, "integer PRIMARY KEY AUTOINCREMENT");
		mSQLCreateSysMessageTable.put(COLUMN_ACTIVE_USER, "varchar");
		mSQLCreateSysMessageTable.put(COLUMN_MSG_STATE, "integer");
		return SqlHelper.formCreateTableSqlString(TABLE_NAME,
				mSQLCreateSysMessageTable);
	}

	public SysMessageDB(SQLiteDatabase store) {
		this.mDBStore = store;
	}

	public List<SysMessage> findByActiveUser(String activeUser) {
		List<SysMessage> lists = new ArrayList<SysMessage>();
		// There is no orderBy, so rows come in whatever order SQLite returns them.
		Cursor cursor = mDBStore.query(TABLE_NAME, null, COLUMN_ACTIVE_USER
				+ "=?", new String[] { activeUser }, null, null, null);
		while (cursor.moveToNext()) {
			SysMessage data = new SysMessage();
			// Only msgState is read; an account with no rows gives an empty list.
			data.msgState = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_STATE));
			lists.add(data);
		}
		cursor.close();
		return lists;
	}
}
