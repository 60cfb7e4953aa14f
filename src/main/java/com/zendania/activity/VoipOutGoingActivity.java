/*
 * Full-screen call screen for one VoIP call, which either places an outgoing SIP call built from
 * the uid extra or shows the first call already held by the Linphone core for an incoming one.
 * onCreate checks the intent, wakes and unlocks the device, reads the extras (initData), binds
 * views and audio toggles (initView), registers a core listener and then starts doCallingOut or
 * doCallingIn. After that, each core state change is moved to the UI thread and handled by
 * onStatusChange. Once a call is connected, a one-second handler tick shows the call duration.
 * While the activity is paused, each tick and each state change refreshes an ongoing notification
 * (id 202) whose intent reopens this screen without placing a new call. Several end paths write a
 * status message and finish five seconds later. onDestroy undoes the wake and keyguard changes,
 * reapplies the mic and speaker flags captured in initView, and unregisters the listener.
 */
package com.zendania.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.common.LxLog;
import com.zendania.linkcall.R;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.ProximitySensorManager;
import com.zendania.util.TimeRender;
import com.zendania.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

import roboguice.inject.InjectView;

/**
 * Implements ProximitySensorAware, so the sensor is switched through the null-checked
 * enableProximitySensor and disableProximitySensor wrappers below.
 */
@SuppressLint("NewApi")
public class VoipOutGoingActivity extends LxBaseActivity implements ProximitySensorManager.ProximitySensorAware {

	private NotificationManager mNotificationManager;
	private Bitmap avatar;
	/**
	 * A near reading blanks the screen after 100 ms and a far reading unblanks it after 500 ms, so
	 * a brief far flicker while the phone is at the ear does not light the screen.
	 */
	private static final long PROXIMITY_BLANK_DELAY_MILLIS = 100;
	private static final long PROXIMITY_UNBLANK_DELAY_MILLIS = 500;
	/**
	 * Intent extra keys read by canCalling, initData and initView; callers must use these names
	 * when starting the screen.
	 */
	public static final String KEY_UIDS = "uid";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_AVATARURL = "avatarurl";
	public static final String KEY_NAME = "name";
	public static final String KEY_IS_CALL_IN = "call_in";
	public static final String KEY_IS_CONFNUMBER = "confnumber";
	public static final int MAX_RECALL_TIME = 1;
	private String name;
	private String avatarurl = null;
    Animation mBigAnimation = null;
    Animation mBigAnimationTwo = null;
    Animation mBigAnimationThree = null;
	private ImageView mUserHeader;
	private TextView mUserName;
	private TextView mCurrentStatus;
	@InjectView(R.id.user_head_bg)
	private ImageView mUserHeaderBg;
	@InjectView(R.id.img_alphaAnimation)
	private ImageView mimgAnimation;
	@InjectView(R.id.img_alphaAnimationThree)
	private ImageView mimgAnimationThree;
	@InjectView(R.id.img_alphaAnimationTwo)
	private ImageView mimgAnimationTwo;
	@InjectView(R.id.img_signalstatus)
	private ImageView img_signalstatus;
	@InjectView(R.id.tv_network_status)
	private TextView tv_network_status;
	@InjectView(R.id.rela_network_status)
	private View rela_network_status;
	private RelativeLayout stopCallingView;
	private View mNormalConnectContainer;
	private View mErrConnectContainer;
	@InjectView(R.id.group_call_prompt)
	private View mGroupCallPromptContainer;
	private String uid;
	@InjectView(R.id.relacheckbox)
	private RelativeLayout relacheckbox;
	@InjectView(R.id.relacheckboxTwo)
	private RelativeLayout relacheckboxTwo;
	@InjectView(R.id.normal_container)
	private View viewContainer;

	private boolean isConnected = false;

	/**
	 * Set from the call_in extra in initView, which runs before onCreate reads this flag to choose
	 * between doCallingIn and doCallingOut.
	 */
	private boolean isCallingIn = false;

	private ProximitySensorManager mProximitySensorManager;
	private final ProximitySensorListener mProximitySensorListener = new ProximitySensorListener();

	/**
	 * Drives the full-screen blank view from proximity events; both runnables are posted on that
	 * view, so they run on the UI thread.
	 */
	private class ProximitySensorListener implements ProximitySensorManager.Listener {

		private final Runnable mBlankRunnable = new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.blank).setVisibility(View.VISIBLE);
			}
		};
		private final Runnable mUnblankRunnable = new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.blank).setVisibility(View.GONE);
			}
		};

		@Override
		public synchronized void onNear() {
			// Drops any pending blank or unblank, so only the latest transition takes effect; a
			// near reading followed by a far one within 100 ms never shows the blank view.
			clearPendingRequests();
			postDelayed(mBlankRunnable, PROXIMITY_BLANK_DELAY_MILLIS);
		}

		@Override
		public synchronized void onFar() {
			clearPendingRequests();
			postDelayed(mUnblankRunnable, PROXIMITY_UNBLANK_DELAY_MILLIS);
		}

		public synchronized void clearPendingRequests() {
			View blankView = findViewById(R.id.blank);
			blankView.removeCallbacks(mBlankRunnable);
			blankView.removeCallbacks(mUnblankRunnable);
		}

		private synchronized void postDelayed(Runnable runnable, long delayMillis) {
			View blankView = findViewById(R.id.blank);
			blankView.postDelayed(runnable, delayMillis);
		}

	};

	@Override
	public void enableProximitySensor() {
		if (mProximitySensorManager != null) {
			mProximitySensorManager.enable();
		}
	}

	@Override
	public void disableProximitySensor(boolean waitForFarState) {
		if (mProximitySensorManager != null) {
			mProximitySensorManager.disable(waitForFarState);
		}

	}

	/**
	 * Used as the handler for the duration tick and for the delayed finish in removeCallingView;
	 * it is created on the UI thread, so its posts run there.
	 */
	private int reCallingTimes = 0;

	private Handler mHandle = new Handler();

	private LinphoneCall mCall;

	private boolean isSpeakerEnable = false;

	private CheckBox mMuteBtn;

	/**
	 * Defaults to true and is only reassigned in initView when the core exists; onDestroy passes
	 * it back to toggleMicro.
	 */
	private boolean isMicMuted = true;

	private CheckBox mSpeakerBtn;

	private KeyguardManager.KeyguardLock mKeyguardLock;

	private PowerManager.WakeLock mWakeLock;
	private boolean onPaused = false;

	private Bitmap mUserBitmap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Window features and flags are set before setContentView, since the content view has to
		// exist before findViewById in initView can return the views.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.out_coming_view_two);

		// isCalling is true only when the screen is reopened from its own notification; that path
		// skips the canCalling check and does not start a new call.
		Bundle data = getIntent().getExtras();
		isCalling = getIntent().getBooleanExtra("isCalling", false);
		isConfnumber = getIntent().getBooleanExtra(KEY_IS_CONFNUMBER, false);
		// With no extras at all the branch is still entered; initView then shows a toast and
		// finishes unless isCalling is set.
		if (data == null || isCalling || canCalling()) {
			unlock();
			initData();
			initView();
			// Core callbacks may arrive off the UI thread, so each one is posted through
			// runOnUiThread before onStatusChange touches the views.
			mCallStateListener = new LinphoneCoreListenerBase() {
				@Override
				public void callState(final LinphoneCore lc, final LinphoneCall call, final LinphoneCall.State state,
						final String message) {
					runOnUiThread(new Runnable() {
						public void run() {
							onStatusChange(call, state, message);
						}
					});
				};
			};
			if (MOTTManager.isInstanciated()) {
				LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
				if (lc != null) {
					lc.addListener(mCallStateListener);
				}
			}

			if (!isCalling) {
				if (isCallingIn) {
					doCallingIn();
					// call comming in
				} else {
					doCallingOut();
				}
			}
			// The manager is always created, even when the sensor stays off, so
			// disableProximitySensor in onDestroy has an object to work on.
			mProximitySensorManager = new ProximitySensorManager(this, mProximitySensorListener);
			// The sensor is enabled unless Build.DEVICE contains one specific device string; an
			// empty device string still enables it.
			if (TextUtils.isEmpty(Build.DEVICE) || !Build.DEVICE.contains("Coolpad")) {
				enableProximitySensor();
			}
		} else {
			// The activity finishes before unlock runs, so the null checks in releaseLock cover
			// this path.
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onPaused = false;
		// Clears the ongoing notification posted while paused, because the screen itself now shows
		// the status.
		mNotificationManager.cancel(202);
	}

	@Override
	protected void onPause() {
		// The flag must be set before showNotification, which only posts while the activity is
		// paused and not finishing.
		onPaused = true;
		showNotification();
		super.onPause();
	}

	private void showNotification() {
		if (onPaused && (!isFinishing())) {
			// CLEAR_TOP with SINGLE_TOP brings an existing instance back to the front through
			// onNewIntent instead of stacking a new one; the isCalling extra keeps a fresh
			// instance from redialling.
			Intent resultIntent = new Intent(this, VoipOutGoingActivity.class);
			resultIntent.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK));
			resultIntent.putExtra("isCalling", true);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			String currentStatus;
			// The text comes from the error message when the error container is visible, and
			// otherwise from the current status line.
			if (mErrConnectContainer.getVisibility() == View.VISIBLE) {
				TextView errText = (TextView) mErrConnectContainer.findViewById(R.id.err_msg);
				currentStatus = errText.getText().toString();
			} else {
				currentStatus = mCurrentStatus.getText().toString();
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setLargeIcon(mUserBitmap)
					.setSmallIcon(R.drawable.conf_unhook)
					.setContentTitle(mUserName.getText().toString())
					.setContentText(currentStatus)
					.setContentIntent(resultPendingIntent);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mBuilder.setPriority(Notification.PRIORITY_HIGH);
			}
			Notification notification = mBuilder.build();
			// FLAG_NO_CLEAR keeps the user from swiping the notification away; only onResume and
			// onDestroy cancel id 202.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			mNotificationManager.notify(202, notification);

		}
	}

	/**
	 * 判断是否可以呼出
	 */
	private boolean canCalling() {
		// This local shadows the field of the same name; the method sets the uid field as a side
		// effect. Example: extras {call_in: false, uid: ""} return false, so onCreate finishes.
		boolean isCallingIn = false;
		Bundle data = getIntent().getExtras();
		if (data != null) {
			isCallingIn = data.getBoolean(KEY_IS_CALL_IN, false);
			uid = data.getString(KEY_UIDS);
			if (!isCallingIn && TextUtils.isEmpty(uid)) {
				return false;
			}
		}
		return data != null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed when either helper reports that it handled it; otherwise the default
		// handling applies.
		if (!LinxunUtil.onKeyVolumeAdjust(keyCode)
				&& !LinphoneUtils.onKeyBackGoHome(VoipOutGoingActivity.this, keyCode, event)) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The wake lock and keyguard are released first, so the device can sleep and lock again
		// even if later cleanup steps fail.
		releaseLock();
		mNotificationManager.cancel(202);
		isCallingIn = false;
		// Reapplies the mute and speaker flags read from the core in initView, undoing changes
		// made with the buttons during the call.
		toggleMicro(isMicMuted);
		toggleSpeaker(isSpeakerEnable);
		disableProximitySensor(false);
		stopRecordTime();
		if (MOTTManager.isInstanciated()) {
			LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
			if (lc != null) {
				lc.removeListener(mCallStateListener);
			}
		}

		MOTTManager.getInstance().stopRinging();

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is swallowed here, in onKeyDown through onKeyBackGoHome, and by the empty
		// onBackPressed below, so the screen closes only through its buttons or the call-end
		// paths.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {

	}

	private void initView() {

		Bundle data = getIntent().getExtras();
		if (data != null) {
			// onCreate relies on this assignment being made here, before it reads isCallingIn.
			isCallingIn = data.getBoolean(KEY_IS_CALL_IN, false);
		} else if (!isCalling) {
			toast(R.string.msg_user_not_found);
			finish();
		}

		mUserHeader = (ImageView) findViewById(R.id.user_header);
		mUserName = (TextView) findViewById(R.id.user_name);
		mCurrentStatus = (TextView) findViewById(R.id.current_statu);
		stopCallingView = (RelativeLayout) findViewById(R.id.stop_calling);
		mNormalConnectContainer = findViewById(R.id.normal_container);
		mErrConnectContainer = findViewById(R.id.err_container);
		mTelNormalBtn = findViewById(R.id.ok_tel);

		mMuteBtn = (CheckBox) findViewById(R.id.mute_btn);
		mSpeakerBtn = (CheckBox) findViewById(R.id.speaker_btn);

		mTelNormalBtn.setOnClickListener(listener);
		stopCallingView.setOnClickListener(listener);

		if (MOTTManager.isInstanciated()) {
			LinphoneCore lc = MOTTManager.getLc();
			// The checkboxes are set before their listeners are attached, so these initial values
			// do not call toggleMicro or toggleSpeaker.
			isSpeakerEnable = lc.isSpeakerEnabled();
			// A checked mute box means muted, matching toggleMicro(isChecked).
			isMicMuted = lc.isMicMuted();
			mMuteBtn.setChecked(isMicMuted);
			mSpeakerBtn.setChecked(isSpeakerEnable);
		}

		mMuteBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleMicro(isChecked);
			}
		});

		mSpeakerBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				toggleSpeaker(isChecked);
			}
		});
		// The signal icon and text reflect the connection type once, at screen start; they are
		// hidden again when startRecordTime runs.
		boolean isFast = LinphoneUtils.isHighBandwidthConnection(this);
		if (isFast) {
			img_signalstatus.setImageResource(R.drawable.lx_icon_strongsignal);
			tv_network_status.setText(getString(R.string.tv_network_status_good));
		} else {
			img_signalstatus.setImageResource(R.drawable.lx_icon_weaksignal);
			tv_network_status.setText(getString(R.string.tv_network_status_kind));
		}
	}

	private void initData() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			uid = data.getString(KEY_UIDS);
			name = data.getString(KEY_NAME);
			avatarurl = data.getString(KEY_AVATARURL);
			byte[] avatarBytes = data.getByteArray(KEY_AVATAR);
			if (avatarBytes != null) {
				// Extras carry the avatar as encoded image bytes; doCallingOut prefers this bitmap
				// over avatarurl.
				avatar = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
			    Log.e("", "avatar is not null!");
			} else {
			    Log.e("", "avatar is null!");
			}
           
		    // The three pulse animations run only when extras exist and keep running until
		    // startRecordTime clears them on connect.
		    mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.out_coming_scalebig);
		    mimgAnimation.startAnimation(mBigAnimation);
		    mBigAnimationTwo = AnimationUtils.loadAnimation(this, R.anim.out_coming_scalebig_two);
		    mimgAnimationTwo.startAnimation(mBigAnimationTwo);
		    mBigAnimationThree = AnimationUtils.loadAnimation(this, R.anim.out_coming_scalebig_three);
		    mimgAnimationThree.startAnimation(mBigAnimationThree);
		}
	}

	/**
	 * 拨号呼出
	 * 
	 */
	private void doCallingOut() {
		mCurrentStatus.setText(R.string.msg_calling);
		mNormalConnectContainer.setVisibility(View.VISIBLE);
		mErrConnectContainer.setVisibility(View.INVISIBLE);
		// A missing uid ends the screen here; a uid made only of spaces and dashes passes this
		// check but becomes an empty SIP user in newOutComingCall.
		if (TextUtils.isEmpty(uid)) {
			toast(R.string.user_id_not_empty);
			finish();
		} else {
			Application.getInstance().runInBackground(new Runnable() {

				@Override
				public void run() {

					Application.getInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// The header shows the decoded avatar bytes first, then the image at
							// avatarurl, and otherwise the bundled default picture; the call is
							// placed after the header is set.
							if (!TextUtils.isEmpty(name)) {
								mUserName.setText(name);
							}
							if (avatar != null) {
								mUserHeader.setImageBitmap(avatar);
							} else if (avatarurl != null) {
								initUserHeader(avatarurl);
							} else {
								Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(),
										R.drawable.default_avatar_small);
								mUserHeader.setImageBitmap(defaultAvatar);
							}
							newOutComingCall(uid);
						}
					});

				}
			});
		}
	}

	private View mTelNormalBtn;

	private void initUserHeader(String avatarurl) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Images are cached in memory and on disk and turned according to their EXIF orientation.
		builder.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true);
		ImageLoader.getInstance().displayImage(avatarurl, mUserHeader, builder.build(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				// On a failed load the default avatar replaces the image, and it is handed to
				// setBlurView just as a loaded image would be.
				Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_small);
				mUserHeader.setImageBitmap(defaultAvatar);
				setBlurView(defaultAvatar);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				setBlurView(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	private void setBlurView(Bitmap bitmap) {
	}

	private boolean isCalling = false;
	private void doCallingIn() {
		if (MOTTManager.getLcIfManagerNotDestroyedOrNull() != null) {
			// Only the first call in the core's list is used; with an empty list mCall stays unset
			// and a network error toast is shown.
			List<LinphoneCall> calls = LinphoneUtils.getLinphoneCalls(MOTTManager.getLc());
			if (calls.size() > 0) {
				mCall = calls.get(0);
				LinphoneAddress address = mCall.getRemoteAddress();
				String userId = address.getUserName();
				// An empty remote user name returns before the timer starts, so the screen stays
				// on its calling state.
				if (TextUtils.isEmpty(userId)) {
					return;
				}
				// A remote user name starting with "g" gets a black background and the header
				// backdrop, and the name and avatar are not set; other callers get the name and
				// avatar or the default picture.
				if (userId.startsWith("g")) {
					viewContainer.setBackgroundColor(Color.BLACK);
					mUserHeaderBg.setVisibility(View.VISIBLE);
				} else {
					Application.getInstance().runInBackground(new Runnable() {

						@Override
						public void run() {

							Application.getInstance().runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (!TextUtils.isEmpty(name)) {
										mUserName.setText(name);
									}
									if (avatar != null) {
										mUserHeader.setImageBitmap(avatar);
									} else {
										Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(),
												R.drawable.default_avatar_small);
										mUserHeader.setImageBitmap(defaultAvatar);
									}
								}
							});

						}
					});
				}

			}
			if (mCall != null) {

				startRecordTime();
			} else {
				toast(R.string.msg_network_err);
			}

		}

	}

	private boolean isConfnumber = false;

	private void newOutComingCall(String uid) {
		// Without a network the error text is shown and the screen finishes five seconds later, so
		// no call is attempted.
		if (!AppInfoUtil.isNetworkAvailable(getBaseContext())) {
			mCurrentStatus.setText(R.string.msg_call_err);
			removeCallingView();
			return;
		}
		if (!TextUtils.isEmpty(uid)) {
			String domain = "voip.callservice.example";
			// The conference domain is chosen when the confnumber extra was true, and the regular
			// VoIP domain otherwise.
			if (isConfnumber) {
				domain = "conf.callservice.example";
			}

			// Spaces and dashes are stripped, so a uid of "138 0013-8000" becomes
			// "sip:13800138000@<domain>:5060".
			final String to = uid.replace(" ", "").replace("-", "");
			StringBuilder uids = new StringBuilder();
			uids.append("sip:").append(to).append("@").append(domain).append(":5060");
			if (MOTTManager.isInstanciated()) {
				Application.getInstance().runInBackground(new Runnable() {
					@Override
					public void run() {
						Map<String, String> param = new HashMap<String, String>();
						// The call is placed only when the stored status equals one of three exact
						// values; any other value shows the open-account message and the screen
						// finishes five seconds later.
						if (!UserInfoUtil.getEncStatus(getApplicationContext()).equals("silver2")
								&& !UserInfoUtil.getEncStatus(getApplicationContext()).equals("gold2")
								&& !UserInfoUtil.getEncStatus(getApplicationContext()).equals("platinum2")) {
							mCurrentStatus.setText(R.string.toopenaccount);
							removeCallingView();
							return;
						} else {
							param.put("SECUPAY", "SECUPAY_VALUE_PLACEHOLDER");
							String tel = UserInfoUtil.getTelNum(Application.getContext());
							String countrycode = UserInfoUtil.getcountrycode(Application.getContext());
							// The DISPLAY value is the country code followed by the phone number
							// with a leading plus. Example: "86" and "13800138000" give
							// "+8613800138000", and a value that already starts with "+" is kept
							// as it is.
							tel = countrycode + tel;
							if (!TextUtils.isEmpty(tel)) {
								if (!tel.startsWith("+")) {
									tel = "+" + tel;
								}
								param.put("DISPLAY", tel);
							}

							MOTTManager.getInstance().newOutgoingCall(uids.toString(), "", param, true);
						}

					}
				});
			} else {
				finish();
			}

		}
	}

	/**
	 * The stop button hangs up through decline, while ok_tel only finishes the activity and sends
	 * nothing to the core.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.stop_calling:
				decline();
				break;
			case R.id.ok_tel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both status views are hidden before the hang-up, so nothing stale is shown while finish
	 * takes effect.
	 */
	private void decline() {
		mCurrentStatus.setVisibility(View.GONE);
		mErrConnectContainer.setVisibility(View.GONE);
		if (MOTTManager.isInstanciated()) {
			MOTTManager.getInstance().terminateCall();
		}
		mErrConnectContainer.setVisibility(View.GONE);
		finish();
	}

	private LinphoneCoreListenerBase mCallStateListener;

	@SuppressLint("ResourceAsColor")
	private void toggleMicro(boolean isMicMute) {
		if (mMuteBtn != null) {
			// The icon shows the mute state first; the core is then muted through muteMic only
			// when it exists, and nothing happens before initView has bound mMuteBtn.
			if (isMicMute) {
				mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.out_comming_mute_btn_selector_two), null, null);
			} else {
				mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.out_coming_mute_btn_selector), null, null);
			}
			if (MOTTManager.isInstanciated()) {
				LinphoneCore lc = MOTTManager.getLc();
				if (lc != null) {
					lc.muteMic(isMicMute);
				}
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	private void toggleSpeaker(boolean speakEnable) {
		if (mSpeakerBtn != null) {
			// The speaker-on icon is set first and replaced in the else branch, so the icon always
			// matches speakEnable; turning the speaker on routes audio to the speaker and enables
			// it in the core, and turning it off routes audio to the receiver.
			mSpeakerBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.out_coming_speaker_btn_selector_two), null, null);
			if (speakEnable) {
				if (MOTTManager.isInstanciated()) {
					MOTTManager.getInstance().routeAudioToSpeaker();
					MOTTManager.getLc().enableSpeaker(speakEnable);
				}
			} else {
				mSpeakerBtn.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.out_coming_speaker_btn_selector), null, null);
				if (MOTTManager.isInstanciated()) {
					MOTTManager.getInstance().routeAudioToReceiver();
				}
			}
		}
	}

	/**
	 * 开始计时
	 */
	private void startRecordTime() {
		rela_network_status.setVisibility(View.GONE);
		mimgAnimation.clearAnimation();
		mimgAnimationTwo.clearAnimation();
		mimgAnimationThree.clearAnimation();
		mimgAnimation.setVisibility(View.GONE);
		mimgAnimationTwo.setVisibility(View.GONE);
		mimgAnimationThree.setVisibility(View.GONE);
		// The start time is reset on each call, so the duration counts from the latest Connected
		// event or from doCallingIn.
		mStartCallingTime = System.currentTimeMillis();
		String callingTime = getTimeString();
		mCurrentStatus.setText(callingTime);
		// The tick re-posts itself every second until stopRecordTime removes it; removeCallbacks
		// removes every pending post of this runnable.
		mHandle.postDelayed(timeRunnable, 1000);
	}

	/**
	 * 停止计时
	 */
	private void stopRecordTime() {
		mHandle.removeCallbacks(timeRunnable);
	}

	private long mStartCallingTime = 0;
	private final Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			mCurrentStatus.setText(getTimeString());
			mHandle.postDelayed(timeRunnable, 1000);
			// A paused activity also gets its notification refreshed each second, so the
			// notification shows the running duration.
			showNotification();
		}
	};

	private String getTimeString() {
		long currentTime = System.currentTimeMillis();
		// Elapsed whole seconds are passed on: a start at T and a current time of T + 65 400 ms
		// give 65.
		return TimeRender.formatTime((currentTime - mStartCallingTime) / 1000);
	}

	/**
	 * Finishes the activity after a short delay so the status text stays visible.
	 */
	private void removeCallingView() {
		// Each call posts its own delayed finish; stopRecordTime does not remove these posts.
		mHandle.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 5 * 1000);

	}

	public void onStatusChange(LinphoneCall call, LinphoneCall.State state, String message) {
		mCall = call;
		String msg = "current status:" + state.toString() + "  current msg: " + message;
		LxLog.d("OutComingActivity", msg);
		// Both early outgoing states reset the screen to "calling", with the error container
		// hidden.
		if (LinphoneCall.State.OutgoingInit == state || LinphoneCall.State.OutgoingProgress == state) {
			mCurrentStatus.setText(R.string.msg_calling);
			mNormalConnectContainer.setVisibility(View.VISIBLE);
			mErrConnectContainer.setVisibility(View.INVISIBLE);
		} else if (LinphoneCall.State.Connected == state) {
			startRecordTime();
		} else if (LinphoneCall.State.CallEnd == state || LinphoneCall.State.Error == state) {
			stopRecordTime();
			if (message != null && message.equals("Call declined.")) {
				mCurrentStatus.setText(R.string.msg_user_declined);
				removeCallingView();
			} else if (message != null && (message.equals("Not Found") || message.equals("User not found.")
					|| message.toLowerCase().contains("not found"))) {
				mCurrentStatus.setText(R.string.msg_user_offline);
				removeCallingView();
			} else if ((message != null && ("User is busy.".equals(message) || "Busy here".equals(message) || message
					.toLowerCase().contains("busy"))) || "Request Timeout".equals(message)) {
				mCurrentStatus.setText(R.string.msg_user_busy);
				removeCallingView();
			} else if (message != null && (message.equals("Call ended") || message.equals("Call terminated"))) {
				mCurrentStatus.setText(R.string.msg_calling_over);
				removeCallingView();
			} else {
				mCurrentStatus.setText(R.string.msg_user_offline);
			}
		} else if (LinphoneCall.State.CallReleased == state) {
			removeCallingView();
		}
		// Runs on every state change, so the paused notification follows the latest status.
		showNotification();
	}

	private void unlock() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Disables the keyguard and takes a wake lock that turns the screen on, so an incoming or
		// outgoing call screen appears over the lock screen; releaseLock undoes all three steps.
		mKeyguardLock = keyguardManager.newKeyguardLock("unLock");
		mKeyguardLock.disableKeyguard();
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
				"Whisper wake lock");
		mWakeLock.acquire();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private void releaseLock() {
		// The wake lock is set to null after release, so a second releaseLock does not release it
		// again; the keyguard lock is kept and reenabled.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
}
