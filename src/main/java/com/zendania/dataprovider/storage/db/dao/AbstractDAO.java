/*
 * Gives each DAO a handle, mDb, on the shared database and wraps database failures in the checked
 * DaoException. Callers must call openReadableDB or openWritableDB before query, insert or update.
 * All three go through openedDB and fail with DaoException when no handle is set, and closeDB only
 * drops the handle.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zendania.dataprovider.storage.db.LxDatabaseHelper;

/**
 * Base of the data access objects: opens the shared database and wraps its errors in DaoException.
 * Constructing a DAO touches no database; the open* methods do.
 */
public abstract class AbstractDAO {

	protected Context mContext;

	/** The database opened by openReadableDB / openWritableDB, null before or after closeDB. */
	protected SQLiteDatabase mDb;

	AbstractDAO(Context context) {
		mContext = context;
	}

	/** The DAO's own table. */
	abstract String getTableName();

	/**
	 * Each open overwrites mDb, so when opens are nested on the same DAO, the handle opened last
	 * stays in place.
	 */
	void openReadableDB() throws DaoException {
		try {
			mDb = LxDatabaseHelper.getInstance(mContext).getReadableDatabase();
		} catch (RuntimeException e) {
			throw new DaoException(e);
		}
	}

	void openWritableDB() throws DaoException {
		try {
			mDb = LxDatabaseHelper.getInstance(mContext).getWritableDatabase();
		} catch (RuntimeException e) {
			throw new DaoException(e);
		}
	}

	/** Runs a select; values go in args, bound to the "?" in sql. */
	Cursor query(String sql, String... args) throws DaoException {
		try {
			return openedDB().rawQuery(sql, args);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/** @return the new row id, -1 on failure */
	long insert(String table, String nullColumnHack, ContentValues values) throws DaoException {
		return openedDB().insert(table, nullColumnHack, values);
	}

	/** @return the number of rows changed */
	int update(String table, ContentValues values, String whereClause, String[] whereArgs) throws DaoException {
		try {
			return openedDB().update(table, values, whereClause, whereArgs);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * True only for a non-null cursor that is still open; it does not check whether the cursor has
	 * rows.
	 */
	boolean checkCursorAvaible(Cursor cursor) {
		return cursor != null && !cursor.isClosed();
	}

	/**
	 * Releases this DAO's handle. The shared connection itself stays open, since other DAOs (also on
	 * other threads) use it at the same time.
	 */
	void closeDB() {
		mDb = null;
	}

	/**
	 * Turns use-before-open into a DaoException instead of a NullPointerException.
	 */
	private SQLiteDatabase openedDB() throws DaoException {
		if (mDb == null) {
			throw new DaoException(new IllegalStateException("database not opened"));
		}
		return mDb;
	}
}
