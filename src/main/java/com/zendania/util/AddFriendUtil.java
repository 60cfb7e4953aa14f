/*
 * Contact sync reads the contacts provider on a background thread and joins the cleaned numbers
 * into one comma-separated string. It then moves to the main thread to send the "syncContacts"
 * request, whose response saves each returned friend through the friend DAO before the listener is
 * told. The other two helpers are plain lookups: a friend DAO read with a placeholder fallback,
 * and a prefix test on a ban status string.
 */
package com.zendania.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zendania.Application;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.network.ResponseListener;

/**
 * Friend helpers: matching the phone's contacts with users on the server, friend lookup and the
 * ban status test.
 */
public class AddFriendUtil {

	public interface OnSyncFinishedListener {
		void onSyncFinished(boolean result);
	}

	/**
	 * Sends the phone numbers of the contacts provider to the server ("syncContacts"); the users
	 * whose bound number matches come back and are saved as friends. The listener runs on the main
	 * thread, with false when the call failed.
	 */
	public static void syncContracts(final Context context, final OnSyncFinishedListener listener) {
		final Application app = Application.getInstance();
		app.runInBackground(new Runnable() {
			@Override
			public void run() {
				StringBuilder tels = new StringBuilder();
				Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
						new String[] { Phone.NUMBER }, null, null, null);
				// A null cursor leaves tels empty, and the request is still sent with an empty
				// number list.
				if (c != null) {
					while (c.moveToNext()) {
						String number = c.getString(0);
						if (number != null) {
							// Keeps only digits and "+", so "+86 138-0000" becomes "+861380000";
							// duplicate numbers are not removed.
							tels.append(tels.length() > 0 ? "," : "").append(number.replaceAll("[^0-9+]", ""));
						}
					}
					c.close();
				}
				final RequestParams params = new RequestParams(context);
				params.put("userid", UserInfoUtil.getUserId(context));
				params.put("tels", tels.toString());
				app.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WhisperDataPrivoder.executeNetworkApi("syncContacts", params, new ResponseListener() {
							@Override
							public void onResponse(ResponseResult result) {
								// Success needs both status 2000 and a FriendResultVO. A success
								// with a null friends list still reports true but saves nothing.
								boolean ok = result.status == 2000 && result instanceof FriendResultVO;
								if (ok && ((FriendResultVO) result).friends != null) {
									for (FriendResultVO.FriendVO vo : ((FriendResultVO) result).friends) {
										DaoFactory.getFriendDao().saveFriend(vo);
									}
								}
								listener.onSyncFinished(ok);
							}

							@Override
							public void onFailure(int statusCode, String detailMessage) {
								listener.onSyncFinished(false);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * The stored friend, or a bare one carrying the id (as its name too) when the user is not a
	 * friend.
	 */
	public static FriendResultVO.FriendVO getFriendInfoFromUid(String uid) {
		FriendResultVO.FriendVO vo = DaoFactory.getFriendDao().getFriendInfo(uid);
		// Never returns null, so callers can show the id wherever a nickname is missing.
		if (vo == null) {
			vo = new FriendResultVO.FriendVO();
			vo.userid = uid;
			vo.nickname = uid;
		}
		return vo;
	}

	/** A ban status ("10", "11", ...) blocks the friend when its first digit is "1". */
	public static boolean isFriendInBlackList(String banStatus) {
		// For example, "10" and "1" give true, while "01", "" and null give false.
		return banStatus != null && banStatus.startsWith("1");
	}
}
