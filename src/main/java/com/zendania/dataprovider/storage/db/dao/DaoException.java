/*
 * Checked wrapper for any database failure, keeping the original cause.
 */
package com.zendania.dataprovider.storage.db.dao;

/**
 * A database access failed.
 */
public class DaoException extends Exception {

	public DaoException(Throwable cause) {
		super(cause);
	}
}
