/*
 * Maps a DaoType to a new DAO bound to the given context; the typed getters use
 * Application.getContext() and cast the result. Each call builds a fresh object, but all of them
 * reach the same shared database helper.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.Context;

import com.zendania.Application;

/**
 * Creates the data access objects. All of them share one database, and creating one does not open it.
 */
public class DaoFactory {

	public enum DaoType {
		FRIEND_DAO, CHAT_RECORD_DAO, EXPRESSION_BAR_DAO, BLACK_LIST_DAO
	}

	public static AbstractDAO createInstance(Context context, DaoType type) {
		switch (type) {
		case FRIEND_DAO:
			return new FriendDao(context);
		case CHAT_RECORD_DAO:
			return new ChatRecordDao(context);
		case EXPRESSION_BAR_DAO:
			return new ExpressionBarDao(context);
		// Every type not named above, which here is only BLACK_LIST_DAO, yields a BlackListDao.
		default:
			return new BlackListDao(context);
		}
	}

	public static FriendDao getFriendDao() {
		return (FriendDao) createInstance(Application.getContext(), DaoType.FRIEND_DAO);
	}

	public static ChatRecordDao getChatRecordDao() {
		return (ChatRecordDao) createInstance(Application.getContext(), DaoType.CHAT_RECORD_DAO);
	}

	public static ExpressionBarDao getExpressionBarDao() {
		return (ExpressionBarDao) createInstance(Application.getContext(), DaoType.EXPRESSION_BAR_DAO);
	}
}
