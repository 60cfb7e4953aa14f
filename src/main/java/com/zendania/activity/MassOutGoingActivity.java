/*
 * Runs the outgoing conference-call screen. It builds a participant grid from the passed user ids
 * plus the own user, and dials a SIP address built from the own user id. Call-state callbacks from
 * the Linphone core drive the status text, a one-second call timer and a sticky notification.
 * While the screen is paused, that notification reopens it with isCalling set, so no second call
 * is placed. A wake lock and keyguard lock are taken in onCreate and released in onDestroy. The
 * proximity sensor blanks the screen when something is near. onDestroy unregisters the call
 * listener and reapplies the mic and speaker states read at creation.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.linkcall.R;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.LinxunUtil;
import com.zendania.util.ProximitySensorManager;
import com.zendania.util.TimeRender;
import com.zendania.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

import roboguice.inject.InjectView;

@SuppressLint("NewApi")
public class MassOutGoingActivity extends LxBaseActivity implements ProximitySensorManager.ProximitySensorAware{
	
	
	
	/**
	 * Extra key for the string list of participant user ids.
	 */
	public static final String KEY_USER_IDS = "names";
	private ProximitySensorManager mProximitySensorManager;
	
	//单元化Container
	@InjectView(R.id.relacheckboxTwo) private RelativeLayout relacheckboxTwo;
	@InjectView(R.id.relacheckbox) private RelativeLayout relacheckbox;
	@InjectView(R.id.mylayout) private RelativeLayout mylayout;
	@InjectView(R.id.normal_container) private View viewContainer;
	
	
	/**
	 * usernames and avatars are parallel lists: index i of one matches index i of the other. The
	 * participants come first and the own user is appended last.
	 */
	ArrayList<String> usernames = new ArrayList<String>();
	ArrayList<String> avatars = new ArrayList<String>();

	private GridView gv;
	private String userid;
	private TextView mCurrentStatus;
	private ArrayList<String> userIds =new ArrayList<String>();
//root container layout in normal state
 	private View mNormalConnectContainer;
	//	root container in error state
 	private View mErrConnectContainer;
 		
 	private View mTelNormalBtn;
	private CheckBox mMuteBtn;
	private CheckBox mSpeakerBtn;
	
	private RelativeLayout stopCallingView;
	
	/**
	 * Main-thread handler that drives both the per-second timer and the delayed finish in
	 * removeCallingView.
	 */
	private Handler mHandle = new Handler();
	/**
	 * Read from the core in onCreate and left unchanged by the buttons, so onDestroy reapplies
	 * these starting values.
	 */
	private boolean isSpeakerEnable = false;
	private boolean isMicMuted = true;
	
	private NotificationManager mNotificationManager;
	
	/**
	 * True between onPause and onResume. showNotification posts only while this is set.
	 */
	private boolean onPaused = false;
	
	private Bitmap mUserBitmap = null;
	

	private LinphoneCoreListenerBase mCallStateListener;
	
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	
	/**
	 * When true, onCreate skips doCallingOut because a call is already in progress.
	 */
	private boolean isCalling = false;
	
	/**
	 * Delays before the blank overlay is shown (near) or hidden (far).
	 */
	private static final long PROXIMITY_BLANK_DELAY_MILLIS = 100;
	private static final long PROXIMITY_UNBLANK_DELAY_MILLIS = 500;
	
	/**
	 * ok_tel only closes the screen and does not end the call in the core. stop_calling ends the
	 * call through decline.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok_tel:
				finish();
				break;
			case R.id.stop_calling:
				decline();
				break;
			
			}
		}
	};
	
	/**
	 * Wall-clock start of the connected call in milliseconds, set by startRecordTime when the
	 * state is Connected.
	 */
	private long mStartCallingTime = 0;
	
	/**
	 * Reposts itself every second until stopRecordTime removes it. Each tick also refreshes the
	 * notification, which shows only while paused.
	 */
	private final Runnable timeRunnable = new Runnable() {
		
		@Override
		public void run() {
			mCurrentStatus.setText(getTimeString());
			mHandle.postDelayed(timeRunnable, 1000);
			showNotification();
		}
	};
	
	

@Override
protected void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	// 去掉标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
			// 设置全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.out_going_view_mass2);
			Bundle data = getIntent().getExtras();
			// Set when reopened from the paused-call notification: the call is not placed again.
			isCalling = getIntent().getBooleanExtra("isCalling", false);
		    // Called before the data check, so a screen that finishes early still holds the locks
		    // until onDestroy releases them.
		    unlock();
		    if (data == null && !isCalling) {
		        // if data is not assigned, dump it
		        toast(R.string.msg_user_not_found);
		        finish();
		        return;
		    }
			
			// KEY_USER_IDS carries user ids. participant resolves each one to a nickname and an
			// avatar. The notification's intent has none, and then only this user is shown.
			if (data.containsKey(KEY_USER_IDS)) {
				userIds = data.getStringArrayList(KEY_USER_IDS);
			}
		
			// Participants are resolved before the own user is added. With two ids, usernames
			// becomes [nickname0, nickname1, own name].
			int nb=userIds.size();

	        for (int i=0;i<nb;i++) {
	        	participant(i);
	        }
			addmyself();
			
			gv = (GridView) findViewById(R.id.gridView1);
			// Both lists are fully filled before the adapter is created.
			gv.setAdapter(new Gridadapter(this, usernames,avatars));
			
			mCurrentStatus = (TextView) findViewById(R.id.current_statu);
			stopCallingView = (RelativeLayout) findViewById(R.id.stop_calling);

			mNormalConnectContainer = findViewById(R.id.normal_container);
			mErrConnectContainer = findViewById(R.id.err_container);
			
			mTelNormalBtn = findViewById(R.id.ok_tel);
			
			mMuteBtn = (CheckBox) findViewById(R.id.mute_btn);
			mSpeakerBtn = (CheckBox) findViewById(R.id.speaker_btn);
			
			
			mTelNormalBtn.setOnClickListener(listener);
			stopCallingView.setOnClickListener(listener);
		
			
			// Reads the live mic and speaker state so the checkboxes match the current call.
			if (MOTTManager.isInstanciated()) {
				LinphoneCore lc = MOTTManager.getLc();
				isSpeakerEnable = lc.isSpeakerEnabled();
				isMicMuted = lc.isMicMuted();
				mMuteBtn.setChecked(isMicMuted);
				mSpeakerBtn.setChecked(isSpeakerEnable);
			}
			
			// The change listeners are attached after setChecked, so setting the initial state
			// does not call toggleMicro or toggleSpeaker.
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
			
			// The callback hands the work to runOnUiThread because onStatusChange updates views.
			mCallStateListener = new LinphoneCoreListenerBase() {
				
				@Override
				public void callState(LinphoneCore lc, final LinphoneCall call, final LinphoneCall.State state, final String message) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							onStatusChange(call, state, message);
						}
					});
				}
			};

			// The same listener object is removed in onDestroy, so the core stops calling into
			// this screen once it is destroyed.
			if (MOTTManager.isInstanciated()) {
				LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
				if (lc != null) {
					lc.addListener(mCallStateListener);
				}
			}	
			if (!isCalling) {
		        doCallingOut();
		    }
			mProximitySensorManager = new ProximitySensorManager(this, mProximitySensorListener);
			// The proximity sensor is enabled unless Build.DEVICE contains a specific substring.
			// An empty device name still enables it.
			if (TextUtils.isEmpty(Build.DEVICE) || !Build.DEVICE.contains("Coolpad")) {
				enableProximitySensor();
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
			// 201 is the one notification id, shared by showNotification and onDestroy.
			mNotificationManager.cancel(201);
		}

		@Override
		protected void onPause() {
			// The flag is set before showNotification because that method checks it.
			onPaused = true;
			showNotification();
			super.onPause();
		}
		
		
		
		private void showNotification() {
			// The isFinishing check keeps a screen that is closing from posting a notification.
			if (onPaused && !isFinishing()) {
				
				Intent resultIntent = new Intent(this, MassOutGoingActivity.class);
				// SINGLE_TOP with CLEAR_TOP aims at an existing instance. If a new instance is
				// created instead, onCreate sees isCalling and does not dial again.
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				resultIntent.putExtra("isCalling", true);
				// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the
				// same request code 0.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				
				String currentStatus;
				// The notification text mirrors whichever container is showing: the error message
				// or the status and timer.
				if (mErrConnectContainer.getVisibility() == View.VISIBLE) {
					TextView errText = (TextView) mErrConnectContainer.findViewById(R.id.err_msg);
					currentStatus = errText.getText().toString();
				} else {
					currentStatus = mCurrentStatus.getText().toString();
				}
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
						.setLargeIcon(mUserBitmap)
						.setSmallIcon(R.drawable.conf_unhook)
						.setContentTitle("Conf Call")
						.setContentText(currentStatus)
						.setContentIntent(pendingIntent);
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
				}
				Notification notification = mBuilder.build();
				// FLAG_NO_CLEAR stops the user from swiping it away, and onResume and onDestroy
				// cancel it.
				notification.flags |= Notification.FLAG_NO_CLEAR;
				mNotificationManager.notify(201, notification);

			}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			// If either helper handles the key, the event is consumed here.
			if (LinxunUtil.onKeyVolumeAdjust(keyCode) || LinphoneUtils.onKeyBackGoHome(this, keyCode, event)) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Frees the wake lock and keyguard lock taken by unlock in onCreate.
			releaseLock();
			
			mNotificationManager.cancel(201);
			
			// Reapplies the starting mic and speaker values captured in onCreate.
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
			// Together with the empty onBackPressed, this means back never closes the screen. Only
			// the buttons, errors and call end do.
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				return true;
			}
			return super.onKeyUp(keyCode, event);
		}
		
		@Override
		public void onBackPressed() { 
		}

		

		private void doCallingOut() {
			// Shows the calling state at once, before the core reports any state.
			mCurrentStatus.setText(R.string.msg_calling);
			mNormalConnectContainer.setVisibility(View.VISIBLE);
			mErrConnectContainer.setVisibility(View.INVISIBLE);
			Application.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					newOutGoingCall();
				}
			});
			
		}
		
		private void newOutGoingCall() {
			// With no network, the error view is shown and the screen closes after two seconds
			// without dialing.
			if(!AppInfoUtil.isNetworkAvailable(getBaseContext())){
				mNormalConnectContainer.setVisibility(View.INVISIBLE);
				mErrConnectContainer.setVisibility(View.VISIBLE);
				mCurrentStatus.setText(R.string.msg_call_err);
				removeCallingView();
			} else {
			userid=UserInfoUtil.getUserId(getApplicationContext());
			final String sipDomain ="conf.sip.example";
			final StringBuilder to=new StringBuilder();
			to.append("sip:").append(userid).append("@").append(sipDomain).append(":443");
			
			if(MOTTManager.isInstanciated()){
				// newOutgoingCall runs in the background. Progress comes back through mCallStateListener.
				Application.getInstance().runInBackground(new Runnable() {
					@Override
					public void run() {
						 Map<String,String> param = new HashMap<String,String>();
						MOTTManager.getInstance().newOutgoingCall(to.toString(),"",param,true);
					}
				});
			} else {
				// With no call manager, the screen closes without dialing.
				finish();
			}
			}
		}
		
		private void decline() {
			// Hides the status before ending the call, so a late state change does not flash new
			// text while the screen closes.
			mCurrentStatus.setVisibility(View.GONE);
			mErrConnectContainer.setVisibility(View.GONE);
			
			if (MOTTManager.isInstanciated()) {
				MOTTManager.getInstance().terminateCall();
			}
			
			mErrConnectContainer.setVisibility(View.GONE);
			finish();
		}
		
		/**
		 * toggle mic switch
		 */
		@SuppressLint("ResourceAsColor")
		private void toggleMicro(boolean isMicMute) {
			// The views are null when onCreate returned early, and onDestroy still calls this
			// method. The guard returns before any view or core access.
			if(null == mMuteBtn)
				return;
			// The icon follows the requested mute state, and then the same value is pushed to the
			// core.
			if (isMicMute) {
				mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.out_comming_mute_btn_selector_two),null,null);
				
			} else {
				mMuteBtn.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.out_coming_mute_btn_selector),null,null);
			}
			
			if (MOTTManager.isInstanciated()) {
				LinphoneCore lc = MOTTManager.getLc();
				if (lc != null) {
					lc.muteMic(isMicMute);
				}
			}
		}
		
		/**
		 * toggle speaker
		 */
		@SuppressLint("ResourceAsColor")
		private void toggleSpeaker(boolean speakEnable) {
			if(null == mSpeakerBtn)
				return;
			// The speaker-on icon is set first, and the else branch replaces it with the off icon.
			mSpeakerBtn.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.out_coming_speaker_btn_selector_two),null,null);
			if (speakEnable) {
				if (MOTTManager.isInstanciated()) {
					MOTTManager.getInstance().routeAudioToSpeaker();
					MOTTManager.getLc().enableSpeaker(speakEnable);
				}
			} else {
				mSpeakerBtn.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.out_coming_speaker_btn_selector),null,null);
				if (MOTTManager.isInstanciated()) {
					MOTTManager.getInstance().routeAudioToReceiver();
				}
			}
		
		}
		
		private void startRecordTime() {
			// The first display is "0" elapsed. The next update comes one second later from
			// timeRunnable.
			mStartCallingTime = System.currentTimeMillis();
			String callingTime = getTimeString();
			mCurrentStatus.setText(callingTime);
			mHandle.postDelayed(timeRunnable, 1000);
			
		}
		
		private void stopRecordTime() {
			mHandle.removeCallbacks(timeRunnable);
		}

		/**
		 * get time diff
		 */
		private String getTimeString() {
			long currentTime = System.currentTimeMillis();
			// Integer division drops the milliseconds. After 65,900 ms, 65 seconds are passed to
			// formatTime.
			return TimeRender.formatTime((currentTime - mStartCallingTime) / 1000);
		}
			
			
		private void removeCallingView() {
			// The two-second delay leaves the final status readable before the screen closes.
			mHandle.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 2000);
		}
		
		private void unlock() {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// Keeps the keyguard off while this screen exists. releaseLock turns it back on.
			mKeyguardLock = keyguardManager.newKeyguardLock("unLock");
			mKeyguardLock.disableKeyguard();


			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the dim
			// lock keeps it on until releaseLock.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"Whisper wake lock");
			mWakeLock.acquire();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		private void releaseLock() {
			// Nulled after release, so a repeated call does not release the same lock twice.
			if(mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
			
			if (mKeyguardLock != null) {
				mKeyguardLock.reenableKeyguard();
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		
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
		 * Shows or hides the R.id.blank overlay after a short delay. Each event first cancels both
		 * pending runnables, so only the latest one takes effect. Near followed by far within 100
		 * ms never shows the overlay.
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
		}
		
		/**
		 * Field initializers run when the activity is constructed, so this listener exists before
		 * onCreate passes it to ProximitySensorManager.
		 */
		private final ProximitySensorListener mProximitySensorListener = new ProximitySensorListener();
		
		@SuppressWarnings("unused")
		public void onStatusChange(LinphoneCall call, LinphoneCall.State state, String message) {
			
			String log = "current status:" + state.toString() + "  current msg: " + message;
			LxLog.d("OutComingActivity", log);
			// Init and progress states show the calling view again, clearing any earlier error
			// display.
			if (LinphoneCall.State.OutgoingInit == state || LinphoneCall.State.OutgoingProgress == state) {
				mCurrentStatus.setText(R.string.msg_calling);
				mNormalConnectContainer.setVisibility(View.VISIBLE);
				mErrConnectContainer.setVisibility(View.INVISIBLE);
			} else if (LinphoneCall.State.Connected == state) {
				startRecordTime();
			} else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
				stopRecordTime();
				// Messages are checked in order, by exact text or by lowercase substring. "Request
				// Timeout" counts as busy, and it is matched outside the null check. Any other end
				// message shows offline without closing the screen, which then waits for
				// CallReleased.
				if (message != null && message.equals("Call declined.")) {
					mCurrentStatus.setText(R.string.msg_user_declined);
					removeCallingView();
				} else if (message != null && (message.equals("Not Found") || message.equals("User not found.")|| message.toLowerCase().contains("not found"))) {
					mCurrentStatus.setText(R.string.msg_user_offline);
					removeCallingView();
				} else if (message != null && ("User is busy.".equals(message) ||"Busy here".equals(message) || message.toLowerCase().contains("busy"))|| "Request Timeout".equals(message)) {
					mCurrentStatus.setText(R.string.msg_user_busy);
					removeCallingView();
				} else if (message != null && (message.equals("Call ended") || message.equals("Call terminated"))) {
					mCurrentStatus.setText(R.string.msg_calling_over);
					removeCallingView();
				} else {
					mCurrentStatus.setText(R.string.msg_user_offline);
				}
			}else if(state == LinphoneCall.State.CallReleased) {
				// Released is the core's last state, so the screen closes after the usual
				// two-second delay.
				removeCallingView();
			}
			// Every state change refreshes the notification, which appears only while the screen
			// is paused.
			showNotification();
		}
		/**
		 * Appends seat placeholders, each an empty name with the "default" avatar, and keeps both
		 * lists the same length.
		 */
		void addemptyseat(int seat) {
			String none = "";
			String defaultavatar="default";
			for (int i = 0; i < seat; i++) {
				usernames.add(none);
				avatars.add(defaultavatar);
			}
		}
		void addmyself() {
			usernames.add(UserInfoUtil.getUserName(this));
			avatars.add(UserInfoUtil.getAvatar(this));
		}
		
		/**
		 * Resolves the user id at index i to a nickname and avatar and appends them at the same
		 * index in both lists.
		 */
		void participant(int i) {
			FriendResultVO.FriendVO callee;
			 callee = AddFriendUtil.getFriendInfoFromUid(userIds.get(i));
			 usernames.add(callee.nickname);
			 avatars.add(callee.avatar);
		}
		
		/**
		 * When the height is WRAP_CONTENT, the grid is measured with a very large AT_MOST bound,
		 * so it reports the full height of all rows instead of a scrolled window. Any other height
		 * spec passes through unchanged.
		 */
		public class MyGridView extends GridView
		{
		    public MyGridView(Context context)
		    {
		        super(context);
		    }

		    public MyGridView(Context context, AttributeSet attrs)
		    {
		        super(context, attrs);
		    }

		    public MyGridView(Context context, AttributeSet attrs, int defStyle)
		    {
		        super(context, attrs, defStyle);
		    }

		    @Override
		    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		    {
		        int expandSpec = heightMeasureSpec;
		        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT)
		        {
		            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);

		        }
		        super.onMeasure(widthMeasureSpec, expandSpec);
		    }
}
}
