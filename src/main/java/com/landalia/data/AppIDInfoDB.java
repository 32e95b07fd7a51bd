/*
 * Reads and writes AppIDInfo records in the app_id_info table of an SQLite database supplied by
 * the caller. The static methods build the create and drop statements through SqlHelper. Instance
 * methods insert, update, list and delete rows, and update and delete match rows by their appid
 * text.
 */
package com.landalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppIDInfoDB {
	private SQLiteDatabase mDBStore = null;

	public final static String TABLE_NAME = "app_id_info";
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_APPID = "appid";
	public final static String COLUMN_APPID_ALIAS = "alias";

	public static final String COLUMN_ID_DATA_TYPE = "integer PRIMARY KEY AUTOINCREMENT";
	public static final String COLUMN_APPID_DATA_TYPE = "varchar";
	public static final String COLUMN_APPID_ALIAS_DATA_TYPE = "varchar";

	public static String getDeleteTableSQLString() {
		return SqlHelper.formDeleteTableSqlString(TABLE_NAME);
	}

	/**
	 * Maps each column name to its SQL type; id is an autoincrementing primary key, so insert
	 * leaves it out and SQLite assigns it.
	 */
	public static String getCreateTableString() {
		HashMap<String, String> mSQLCreateAppIDInfoTable = null;
		mSQLCreateAppIDInfoTable = new HashMap<String, String>();
		mSQLCreateAppIDInfoTable.put(COLUMN_ID, COLUMN_ID_DATA_TYPE);
		mSQLCreateAppIDInfoTable.put(COLUMN_APPID, COLUMN_APPID_DATA_TYPE);
		mSQLCreateAppIDInfoTable.put(COLUMN_APPID_ALIAS, COLUMN_APPID_ALIAS_DATA_TYPE);
		return SqlHelper.formCreateTableSqlString(TABLE_NAME,
				mSQLCreateAppIDInfoTable);
	}

	public AppIDInfoDB(SQLiteDatabase store) {
		this.mDBStore = store;
	}

	/**
	 * Returns the new row id, or -1 when d is null or the insert breaks a table constraint, in
	 * which case the exception is only printed.
	 */
	public long insert(AppIDInfo d) {
		long result = -1;
		if (d != null) {
			ContentValues value = new ContentValues();
			value.put(COLUMN_APPID, d.appid);
			value.put(COLUMN_APPID_ALIAS, d.alias);

			try {
				result = this.mDBStore.insertOrThrow(TABLE_NAME, "", value);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	public void update(AppIDInfo d) {
		ContentValues value = new ContentValues();
		value.put(COLUMN_APPID, d.appid);
		value.put(COLUMN_APPID_ALIAS, d.alias);
		try {
			// Rows are matched by appid, so the alias is the only value that actually changes, and
			// every row with that appid is updated.
			this.mDBStore.update(TABLE_NAME, value, COLUMN_APPID + "=?",
					new String[] { d.appid });
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
	}

	public List<AppIDInfo> getAppIDList() {
		List<AppIDInfo> lists = new ArrayList<AppIDInfo>();
		// Reads all rows and builds one AppIDInfo per row; the cursor is closed after the loop,
		// and an empty table gives an empty list.
		Cursor cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
				String appId = cursor.getString(cursor.getColumnIndex(COLUMN_APPID));
				String appAlias = cursor.getString(cursor.getColumnIndex(COLUMN_APPID_ALIAS));
				AppIDInfo data = new AppIDInfo();
				data.id = id;
				data.appid = appId;
				data.alias = appAlias;
				lists.add(data);
			}
			cursor.close();
		}
		return lists;
	}

	/**
	 * Deletes every row whose appid equals deviceId and returns the number of rows removed, which
	 * is 0 when none match.
	 */
	public int deleteByDeviceId(String deviceId) {
		return mDBStore.delete(TABLE_NAME, COLUMN_APPID + "=?", new String[] {
				deviceId });
	}
}
