/*
 * Holds the SIP core in a static instance guarded by the class lock: createAndStart replaces it,
 * destroy clears it, and callers reach it through getInstance or the getLc variants. A listener on
 * the core sends incoming calls to the ringtone and the call screen, and incoming texts through a
 * JSON check to the notifier. The listener and the public stopRinging share the ringtone field
 * under the instance lock.
 */
package com.zendania.api;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.text.TextUtils;

import com.zendania.activity.VoipOutGoingActivity;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.Conversation;
import com.zendania.dataprovider.ExchangeResultVo;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.xmpp.android.VICMessageNotification;
import com.zendania.network.ResponseListener;
import com.zendania.util.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Owner of the SIP core, created and destroyed by ZendaNiaService. Places and ends calls, routes the
 * call audio, rings and opens the call screen for incoming calls, hands incoming chat messages to
 * the notifier, and fetches the user's membership grade from the server.
 */
public class MOTTManager {

	private static final String TAG = "MOTTManager";
	private static MOTTManager instance;

	private final Context mContext;
	private final LinphoneCore mLc = new LinphoneCore();
	private final AudioManager mAudioManager;
	private Ringtone mRingtone;

	private MOTTManager(Context context) {
		// The application context lets the manager outlive the component that created it.
		mContext = context.getApplicationContext();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mLc.addListener(new LinphoneCoreListenerBase() {
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
				if (state == LinphoneCall.State.IncomingReceived) {
					onIncomingCall(call);
				} else if (call.isIncoming()) {
					stopRinging();
				}
			}

			@Override
			public void messageReceived(LinphoneCore lc, LinphoneChatMessage message) {
				onMessageReceived(message);
			}
		});
	}

	/** A new manager with a new core; one left by a service that never got onDestroy is dropped. */
	static synchronized MOTTManager createAndStart(Context context) {
		// Ends the calls of any earlier core before replacing it, so two managers never coexist.
		destroy();
		instance = new MOTTManager(context);
		return instance;
	}

	/** Ends every call and drops the core. */
	static synchronized void destroy() {
		if (instance != null) {
			instance.stopRinging();
			for (LinphoneCall call : instance.mLc.getCalls()) {
				instance.mLc.terminateCall(call);
			}
			// After this, isInstanciated is false and getLcIfManagerNotDestroyedOrNull returns
			// null.
			instance = null;
		}
	}

	public static synchronized boolean isInstanciated() {
		return instance != null;
	}

	/** The manager, null when the service is not running. */
	public static synchronized MOTTManager getInstance() {
		return instance;
	}

	public static synchronized LinphoneCore getLc() {
		// Requires a running manager; callers that cannot be sure use
		// getLcIfManagerNotDestroyedOrNull.
		return instance.mLc;
	}

	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		return instance == null ? null : instance.mLc;
	}

	/**
	 * Invites sipUri with the given custom SIP headers.
	 * @param onReceiver starts the call on the earpiece
	 */
	public LinphoneCall newOutgoingCall(String sipUri, String displayName, Map<String, String> headers,
			boolean onReceiver) {
		if (onReceiver) {
			// Routing happens before the invite so the call starts on the earpiece; false leaves
			// the current routing as it is.
			routeAudioToReceiver();
		}
		return mLc.invite(sipUri, displayName, headers);
	}

	/** Hangs up the current call, if any. */
	public void terminateCall() {
		LinphoneCall call = mLc.getCurrentCall();
		if (call != null) {
			mLc.terminateCall(call);
		}
	}

	public void routeAudioToSpeaker() {
		// The system speakerphone flag and the core's speaker setting change together, so they
		// cannot disagree.
		mAudioManager.setSpeakerphoneOn(true);
		mLc.enableSpeaker(true);
	}

	public void routeAudioToReceiver() {
		mAudioManager.setSpeakerphoneOn(false);
		mLc.enableSpeaker(false);
	}

	public synchronized void stopRinging() {
		if (mRingtone != null) {
			mRingtone.stop();
			mRingtone = null;
		}
	}

	private synchronized void startRinging() {
		// A ringtone already playing is kept, so a second incoming call does not start another;
		// silent and vibrate modes skip the sound.
		if (mRingtone == null && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			mRingtone = RingtoneManager.getRingtone(mContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			// getRingtone may return null; then nothing plays and the field stays null.
			if (mRingtone != null) {
				mRingtone.play();
			}
		}
	}

	/** Rings and opens the call screen with the caller's id and name. */
	private void onIncomingCall(LinphoneCall call) {
		startRinging();
		String uid = call.getRemoteAddress().getUserName();
		String name = call.getRemoteAddress().getDisplayName();
		// The context is not an activity, so the start needs FLAG_ACTIVITY_NEW_TASK; an empty
		// display name falls back to the user id.
		mContext.startActivity(new Intent(mContext, VoipOutGoingActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(VoipOutGoingActivity.KEY_IS_CALL_IN, true)
				.putExtra(VoipOutGoingActivity.KEY_UIDS, uid)
				.putExtra(VoipOutGoingActivity.KEY_NAME, TextUtils.isEmpty(name) ? uid : name));
	}

	/**
	 * A text as VICMessageUtil.sendMessage writes it (a JSON body whose "type" names a MsgType)
	 * becomes a new-message notification; any other text that carries a JSON payload is an
	 * offline push.
	 */
	private void onMessageReceived(LinphoneChatMessage message) {
		String text = message.getText();
		// Anything before the first brace is skipped, so a text such as x{"type":...} is parsed
		// from the brace on; a null text, or one without a brace, is ignored.
		int start = text == null ? -1 : text.indexOf('{');
		if (start < 0) {
			return;
		}
		try {
			JSONObject body = new JSONObject(text.substring(start));
			for (MsgType type : MsgType.values()) {
				// The type must equal an enum name exactly, case included; a missing "type" reads
				// as "" and matches none.
				if (type.name().equals(body.optString("type"))) {
					Conversation.MsgItem item = new Conversation.MsgItem();
					// A null default keeps absent fields null instead of the empty string that
					// optString would give.
					item.packageId = body.optString("packageId", null);
					item.userId = body.optString("userId", null);
					item.userName = body.optString("userName", null);
					item.type = type;
					item.content = body.optString("content", null);
					item.url = body.optString("url", null);
					item.property = body.optString("property", null);
					VICMessageNotification.newMessageNotify(item);
					return;
				}
			}
			// Valid JSON whose type names no MsgType ends up here.
			VICMessageNotification.showApsMessage(message);
		} catch (JSONException e) {
			// Text from the brace on that is not a valid JSON object is only logged, and nothing
			// is shown.
			LxLog.e(TAG, "messageReceived: " + e);
		}
	}

	/**
	 * Asks the server for the user's membership and stores the grade ("" = not a member) and the
	 * date "yyyy-MM-dd (checked)|yyyy-MM-dd (expires)" in UserInfoUtil.
	 */
	public void getEncVIPstatus() {
		RequestParams params = new RequestParams();
		params.put("userid", UserInfoUtil.getUserId(mContext));
		WhisperDataPrivoder.executeNetworkApi("getEncVIPstatus", params, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				// A non-2000 status, another result class or missing data leaves the stored grade
				// and date unchanged.
				if (result.status != 2000 || !(result instanceof ExchangeResultVo)
						|| ((ExchangeResultVo) result).getData() == null) {
					return;
				}
				ExchangeResultVo vo = (ExchangeResultVo) result;
				String grade = vo.getData().getNowUserGrade();
				UserInfoUtil.setEncStatus(mContext, grade == null ? "" : grade);
				// A new formatter is made per response, because SimpleDateFormat must not be
				// shared across threads.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				UserInfoUtil.setEncDate(mContext,
						sdf.format(new Date()) + "|" + sdf.format(new Date(vo.getData().getExpirdTime())));
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				LxLog.e(TAG, "getEncVIPstatus failed: " + statusCode + " " + detailMessage);
			}
		});
	}
}
