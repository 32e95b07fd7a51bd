/*
 * Maps Contact objects to rows of the contact table and back, on a database supplied by the
 * caller. Each row stores the owning account next to the contact's id, name and password. Update,
 * delete and lookup all filter on both the account and contactId, so one device id can be saved
 * under several accounts. getCreateTableString gives the schema that DBHelper creates.
 */
package com.landalia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Access to the contact table on a database opened by the caller. Rows belong to an account
 * (activeUser) and are looked up by contactId.
 */
public class ContactDB {
	private SQLiteDatabase mDBStore = null;

	public final static String TABLE_NAME = "contact";
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_ACTIVE_USER = "activeUser";
	public final static String COLUMN_CONTACT_ID = "contactId";
	public final static String COLUMN_CONTACT_NAME = "contactName";
	public final static String COLUMN_CONTACT_PASSWORD = "contactPassword";

	/**
	 * The row id is assigned by SQLite, and lookups order by it, so contacts come back in the
	 * order they were saved.
	 */
	public static final String COLUMN_ID_DATA_TYPE = "integer PRIMARY KEY AUTOINCREMENT";
	public static final String COLUMN_TEXT_DATA_TYPE = "varchar";

	public static String getCreateTableString() {
		HashMap<String, String> mSQLCreateContactTable = new HashMap<String, String>();
		mSQLCreateContactTable.put(COLUMN_ID, COLUMN_ID_DATA_TYPE);
		mSQLCreateContactTable.put(COLUMN_ACTIVE_USER, COLUMN_TEXT_DATA_TYPE);
		mSQLCreateContactTable.put(COLUMN_CONTACT_ID, COLUMN_TEXT_DATA_TYPE);
		mSQLCreateContactTable.put(COLUMN_CONTACT_NAME, COLUMN_TEXT_DATA_TYPE);
		mSQLCreateContactTable.put(COLUMN_CONTACT_PASSWORD, COLUMN_TEXT_DATA_TYPE);
		return SqlHelper.formCreateTableSqlString(TABLE_NAME,
				mSQLCreateContactTable);
	}

	public ContactDB(SQLiteDatabase store) {
		this.mDBStore = store;
	}

	/**
	 * The row id is left out, so insert gets a fresh one and update keeps the existing one.
	 */
	private ContentValues toValues(String activeUser, Contact c) {
		ContentValues value = new ContentValues();
		value.put(COLUMN_ACTIVE_USER, activeUser);
		value.put(COLUMN_CONTACT_ID, c.contactId);
		value.put(COLUMN_CONTACT_NAME, c.contactName);
		value.put(COLUMN_CONTACT_PASSWORD, c.contactPassword);
		return value;
	}

	/**
	 * Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does; nothing here stops
	 * a second row with the same account and contactId.
	 */
	public long insert(String activeUser, Contact c) {
		return mDBStore.insert(TABLE_NAME, null, toValues(activeUser, c));
	}

	public void update(String activeUser, Contact c) {
		// Rewrites every matching row, because the filter is the account and contactId rather than
		// the row id.
		mDBStore.update(TABLE_NAME, toValues(activeUser, c), COLUMN_ACTIVE_USER
				+ "=? AND " + COLUMN_CONTACT_ID + "=?", new String[] {
				activeUser, c.contactId });
	}

	public int delete(String activeUser, String contactId) {
		// Returns the number of rows removed, which is 0 when none matched.
		return mDBStore.delete(TABLE_NAME, COLUMN_ACTIVE_USER + "=? AND "
				+ COLUMN_CONTACT_ID + "=?", new String[] { activeUser, contactId });
	}

	/**
	 * contactId null gives every contact of the account.
	 */
	public List<Contact> findByActiveUser(String activeUser, String contactId) {
		List<Contact> lists = new ArrayList<Contact>();
		String where = COLUMN_ACTIVE_USER + "=?";
		String[] args = new String[] { activeUser };
		if (contactId != null) {
			where += " AND " + COLUMN_CONTACT_ID + "=?";
			args = new String[] { activeUser, contactId };
		}
		Cursor cursor = mDBStore.query(TABLE_NAME, null, where, args, null,
				null, COLUMN_ID);
		while (cursor.moveToNext()) {
			Contact data = new Contact();
			// onLineState and isClickGetDefenceState are not stored, so they stay at their
			// defaults.
			data.contactId = cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_ID));
			data.contactName = cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_NAME));
			data.contactPassword = cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_PASSWORD));
			lists.add(data);
		}
		// Closed once all rows are read, to release the cursor's database resources.
		cursor.close();
		return lists;
	}
}
