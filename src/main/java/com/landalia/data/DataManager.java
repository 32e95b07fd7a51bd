/*
 * Each call opens the writable database through one shared DBHelper and wraps it in a fresh table
 * accessor, so callers only pass a Context. The helper is tied to the application context and is
 * created again only when a different application context arrives.
 */
package com.landalia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Static access to the app's database, opened once for the application of the given context.
 */
public class DataManager {
	private static DBHelper mHelper;
	private static Context mHelperContext;

	private static synchronized SQLiteDatabase open(Context context) {
		Context app = context.getApplicationContext();
		// Keying on the application context lets every activity of the app share one helper, and
		// getWritableDatabase reuses the database the helper already has open.
		if (mHelper == null || mHelperContext != app) {
			mHelper = new DBHelper(app);
			mHelperContext = app;
		}
		// synchronized keeps two threads from creating helpers at the same time; the returned
		// database is then used outside the lock.
		return mHelper.getWritableDatabase();
	}

	public static long insertAppIdInfo(Context context, AppIDInfo info) {
		return new AppIDInfoDB(open(context)).insert(info);
	}

	public static void modifyAppIdInfo(Context context, AppIDInfo info) {
		new AppIDInfoDB(open(context)).update(info);
	}

	public static List<AppIDInfo> findAppIdInfos(Context context) {
		return new AppIDInfoDB(open(context)).getAppIDList();
	}

	public static List<Contact> findContactByActiveUser(Context context,
			String activeUser) {
		return new ContactDB(open(context)).findByActiveUser(activeUser, null);
	}

	/**
	 * Returns null when the account has no contact with that id.
	 */
	public static Contact findContactByActiveUserAndContactId(Context context,
			String activeUser, String contactId) {
		List<Contact> lists = new ContactDB(open(context)).findByActiveUser(
				activeUser, contactId);
		// The query orders by row id, so if there are duplicates the earliest saved row wins.
		return lists.isEmpty() ? null : lists.get(0);
	}

	public static void insertContact(Context context, String activeUser,
			Contact contact) {
		new ContactDB(open(context)).insert(activeUser, contact);
	}

	public static void updateContact(Context context, String activeUser,
			Contact contact) {
		new ContactDB(open(context)).update(activeUser, contact);
	}

	public static void deleteContact(Context context, String activeUser,
			String contactId) {
		new ContactDB(open(context)).delete(activeUser, contactId);
	}

	public static List<SysMessage> findSysMessageByActiveUser(Context context,
			String activeUser) {
		return new SysMessageDB(open(context)).findByActiveUser(activeUser);
	}
}
