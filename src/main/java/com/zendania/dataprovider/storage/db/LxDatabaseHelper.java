/*
 * Owns the schema of the app's local SQLite database and hands out one process-wide helper,
 * rebuilt only when the application context changes. DAOs call getInstance and then
 * getReadableDatabase or getWritableDatabase, and the first such call creates the five tables in
 * onCreate. The version is fixed at 1, so an existing database keeps the schema it was first
 * created with, and edits to onCreate reach only new installs.
 */
package com.zendania.dataprovider.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one local database. Every DAO shares the single helper instance, so all of them use the
 * same connection.
 */
public class LxDatabaseHelper extends SQLiteOpenHelper {

	private static LxDatabaseHelper sInstance;

	private final Context mAppContext;

	private LxDatabaseHelper(Context appContext) {
		super(appContext, "linkcall.db", null, 1);
		mAppContext = appContext;
	}

	/**
	 * The shared helper of this application. Creating it does not open the database; that happens on
	 * the first read or write.
	 */
	public static synchronized LxDatabaseHelper getInstance(Context context) {
		// Keying on the application context, not the caller's, keeps activities out of the static
		// field and makes every caller in one application share one helper.
		Context appContext = context.getApplicationContext();
		// A new application (e.g. a new test run) gets its own helper.
		if (sInstance == null || sInstance.mAppContext != appContext) {
			sInstance = new LxDatabaseHelper(appContext);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// requeststate: 0 = friend, 1 = friend request waiting for an answer
		db.execSQL("create table friends (userid text primary key, nickname text, notename text, avatar text,"
				+ " sipdomain text, tel text, privatefriend integer default 0, requeststate integer default 0)");
		// conversations maps a friend's user id to the _id that chat_records.conversationid refers
		// to.
		db.execSQL("create table conversations (_id integer primary key autoincrement, recipientuid text)");
		db.execSQL("create table chat_records (_id integer primary key autoincrement, conversationid integer,"
				+ " packageid text, userid text, username text, recipientuid text, roomid text, roomname text,"
				+ " type text, content text, date text, msgstate text, sentstate integer, read integer,"
				+ " reslocalpath text, property text, url text)");
		// Columns in the order of BlackListModel.COLUMN_NAME.
		db.execSQL("create table black_list_table (_id integer primary key autoincrement, frd_id text,"
				+ " nick_name text, avatar_small text, ban_status text, op_time text)");
		db.execSQL("create table expression_bars (id text primary key, name text, path text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
