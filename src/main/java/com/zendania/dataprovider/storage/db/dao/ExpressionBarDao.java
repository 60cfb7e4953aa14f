package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendania.uicompoent.component.ExpressionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded sticker bars.
 */
public class ExpressionBarDao extends AbstractDAO {

	ExpressionBarDao(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return "expression_bars";
	}

	/** Ids of the downloaded bars joined with ",", "" when there is none. */
	public String getExpressionBarIds() {
		List<String> ids = new ArrayList<String>();
		for (ExpressionBar bar : getExpressionBarList()) {
			ids.add(bar.getId());
		}
		return TextUtils.join(",", ids);
	}

	/** The downloaded bars in the order they were added, never null. */
	public ArrayList<ExpressionBar> getExpressionBarList() {
		ArrayList<ExpressionBar> list = new ArrayList<ExpressionBar>();
		Cursor c = null;
		try {
			openReadableDB();
			c = query("select id, name, path from " + getTableName() + " order by rowid");
			while (c.moveToNext()) {
				list.add(new ExpressionBar(c.getString(0), c.getString(1), c.getString(2)));
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** @return true when a bar with this id was removed */
	public boolean deleteExpressionBar(String id) {
		try {
			openWritableDB();
			return mDb.delete(getTableName(), "id = ?", new String[]{id}) > 0;
		} catch (DaoException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Stores a downloaded bar, replacing one with the same id. */
	public boolean addExpressionBar(ExpressionBar bar) {
		ContentValues values = new ContentValues();
		values.put("id", bar.getId());
		values.put("name", bar.getName());
		values.put("path", bar.getPath());
		try {
			openWritableDB();
			return mDb.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (DaoException e) {
			e.printStackTrace();
			return false;
		}
	}
}
