/*
 * Drives the app's settings screen: it fills the rows from stored user state, sends every row tap
 * through one shared click listener, and runs each action from there. Some actions open other
 * screens. Others act in place: a contact sync with a timed success label, a version check over
 * the network, and confirm dialogs that clear the image cache or the chat records. The
 * phone-binding label and the cache size are rebuilt in both initData and onResume, so they pick
 * up changes made on screens this one opens. The handler and the sync callback share the success
 * label, which the handler hides after a delay.
 */
package com.zendania.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.NewVersionAppVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;
import com.zendania.network.ResponseListener;
import com.zendania.util.AddFriendUtil;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;
import com.test.wison.MySwitch;

import java.io.File;
import java.text.DecimalFormat;

import roboguice.inject.InjectView;

public class ApplicationSettingActivity extends LxBaseActivity {
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightTV;
	@InjectView(R.id.setting_message_linlayout)
	private LinearLayout settingMessage;
	@InjectView(R.id.check_version_linlayout)
	private LinearLayout checkVersion;
	@InjectView(R.id.clean_cache_linlayout)
	private LinearLayout cleanCache;
	@InjectView(R.id.version)
	private TextView version;
	@InjectView(R.id.Stranger_switch)
	private MySwitch mStrangerSwitch;// 陌生人模式
	@InjectView(R.id.synchronization_mobile_linlayout)
	private LinearLayout synchronizationMobile;// 同步手机联系人
	@InjectView(R.id.setting_privacy_linlayout)
	private LinearLayout settingPrivacy;// 隐私设置
	@InjectView(R.id.setting_privacy_linlayout2)
	private LinearLayout settingPrivacy2;// 隐私设置2
	@InjectView(R.id.bind_phone)
	private LinearLayout bind_phone;// 绑定/解绑手机号
	@InjectView(R.id.bind_tel)
	private TextView bind_tel;// 绑定的手机号
	@InjectView(R.id.tv_clean_cache_number)
	private TextView mTvCleanCacheNumber;
	@InjectView(R.id.chat_record_linlayout)
	private LinearLayout cleanChat;
	@InjectView(R.id.synchronizationLinlayout)
	private LinearLayout synchronization;
	@InjectView(R.id.application_setting_sync_success)
	private TextView application_setting_sync_success;

	@InjectView(R.id.app_setting_Shop)
	private LinearLayout LinearShop;// 商店

	@InjectView(R.id.app_setting_Recommend)
	private LinearLayout LinearRecommend;// 推荐
	@InjectView(R.id.app_setting_about)
	private LinearLayout LinearAbout;// 关于
	/**
	 * Bound phone number as last read from UserInfoUtil. The click handler uses it to choose
	 * between the bound and unbound phone screens, so it must be reread whenever the binding may
	 * have changed.
	 */
	private String phonenb;
	/**
	 * Message code only; handleMessage reacts to no other what value.
	 */
	private static int SYNC_SUCCESS_DELAY = 1;

	/**
	 * Runs on the main thread, so the delayed message can touch the view. It hides the sync
	 * success label that the sync callback showed 5000 ms earlier.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SYNC_SUCCESS_DELAY) {
				application_setting_sync_success.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_setting_layout);
		initData();
		addListener();
	}

	private void initData() {
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.function_setting));
		rightTV.setVisibility(View.GONE);
		version.setText(LinxunUtil.getVersionName(getApplicationContext()));
		// 陌生人模式
		boolean isShow = UserInfoUtil.getStrangerModeState();
		mStrangerSwitch.setChecked(isShow);
		// The switch is set before the listener is attached, so loading the saved state does not
		// write it straight back.
		mStrangerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserInfoUtil.setStrangerModeState(isChecked);
			}
		});
		String bindTelText = getString(R.string.bind_tel);
		phonenb = UserInfoUtil.getTelNum(this);
		// When the stored number is the unbound marker "00000", the plain prompt stays. Otherwise
		// the number is appended; for example, 12345 gives the already-bound text followed by
		// 12345.
		if (!phonenb.equals("00000")) {
			bindTelText = getString(R.string.already_bind_phone) + phonenb;
		}
		bind_tel.setText(bindTelText);
		mTvCleanCacheNumber.setText(getCacheSzie());
	}

	private void addListener() {
		leftIV.setOnClickListener(clickListener);
		settingMessage.setOnClickListener(clickListener);
		cleanCache.setOnClickListener(clickListener);
		checkVersion.setOnClickListener(clickListener);
		synchronizationMobile.setOnClickListener(clickListener);
		settingPrivacy.setOnClickListener(clickListener);
		settingPrivacy2.setOnClickListener(clickListener);
		cleanChat.setOnClickListener(clickListener);
		synchronization.setOnClickListener(clickListener);
		LinearShop.setOnClickListener(clickListener);
		LinearRecommend.setOnClickListener(clickListener);
		LinearAbout.setOnClickListener(clickListener);
		bind_phone.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves every row registered in addListener and switches on the clicked view's
	 * id. Ids with no case, such as setting_message_linlayout, fall to default and do nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		// Kept in a field so the asynchronous sync callback below can reach the same hint view
		// that was found at click time.
		private LinearLayout network_error_hint_friend_layout;

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.app_setting_Shop:// 商店
				startActivity(new Intent(ApplicationSettingActivity.this, ShopActivity.class));
				break;
			case R.id.app_setting_Recommend:// 推荐
				startActivity(new Intent(ApplicationSettingActivity.this, RecommendActivity.class));
				break;
			case R.id.synchronization_mobile_linlayout:// 同步手机联系人
				network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
				if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
					network_error_hint_friend_layout.setVisibility(View.GONE);
					// The in-progress row stays visible while the sync runs; the callback hides it
					// however the sync ends.
					synchronization.setVisibility(View.VISIBLE);
					AddFriendUtil.syncContracts(ApplicationSettingActivity.this, new AddFriendUtil.OnSyncFinishedListener() {

						@Override
						public void onSyncFinished(boolean result) {
							synchronization.setVisibility(View.GONE);
							if (result) {
								application_setting_sync_success.setVisibility(View.VISIBLE);
								// Queued so that handleMessage hides the success label after five
								// seconds.
								handler.sendEmptyMessageDelayed(SYNC_SUCCESS_DELAY, 5000);
							} else {
								network_error_hint_friend_layout.setVisibility(View.VISIBLE);
								LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
							}
						}
					});
				} else {
					// With no network the sync is never started; the error hint is shown and then
					// hidden again after 2000 ms.
					network_error_hint_friend_layout.setVisibility(View.VISIBLE);
					LinxunUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
					return;
				}
				break;
			case R.id.chat_record_linlayout:// 清除聊天记录
				cleanChat();
				break;
			case R.id.clean_cache_linlayout:// 清除缓存
				cleanCache();
				break;
			case R.id.setting_privacy_linlayout:// 隐私设置
				Intent intent = new Intent(ApplicationSettingActivity.this, PrivacySettingActivity.class);
				startActivity(intent);
				break;
			case R.id.bind_phone:// 绑定/解绑手机号
				// 00000 表示未绑定手机号
				if (!phonenb.equals("00000")) {
					startActivity(new Intent(ApplicationSettingActivity.this, BoundPhoneShowActivity.class));
					// The return keeps the unbound-phone screen from also being started.
					return;
				}
				startActivity(new Intent(ApplicationSettingActivity.this, NoBoundPhoneShowActivity.class));
				break;
			case R.id.setting_privacy_linlayout2:// 日志密码
				startActivity(new Intent(ApplicationSettingActivity.this, MakeLogPassword2Activity.class));
				break;
			case R.id.check_version_linlayout: // 检测软件更新
				doCheckVersion();
				break;
			case R.id.app_setting_about: // 关于
				startActivity(new Intent(ApplicationSettingActivity.this, AboutActivity.class));
				break;
			case R.id.whisper_mainactivity_top_left_iv:// 左键
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Totals the image loader cache directory and formats it in KB below 1 MiB, M below 1 GiB, and
	 * G above that. For example, 3,145,728 bytes divided by 1024 twice gives 3.0, shown as
	 * "3.00M". The "#.00" pattern drops a leading zero, so 512 bytes shows ".50KB", and exactly 0
	 * bytes is special-cased as "0KB". A null directory yields an empty string.
	 */
	public String getCacheSzie() {
		File file = IOUtils.getImageLoaderCacheDir();
		long cacheTotalSize;
		DecimalFormat mFormat = new DecimalFormat("#.00");
		String totalSize = "";
		if (file != null) {
			cacheTotalSize = getFolderSize(file);
			if (cacheTotalSize == 0) {
				totalSize = "0KB";
			} else if (cacheTotalSize < 1024 * 1024) {
				totalSize = mFormat.format(cacheTotalSize / 1024.0) + "KB";
			} else if (cacheTotalSize < 1024 * 1024 * 1024) {
				totalSize = mFormat.format(cacheTotalSize / 1024.0 / 1024.0) + "M";
			} else {
				totalSize = mFormat.format(cacheTotalSize / 1024.0 / 1024.0 / 1024.0) + "G";
			}
		}
		return totalSize;
	}

	/**
	 * Recursive byte total of every file under the directory. If listFiles returns null, the
	 * resulting exception is caught and the total gathered so far is returned, so an unreadable
	 * subfolder adds 0 and the outer loop carries on.
	 */
	public long getFolderSize(File file) {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code falls to default, so results from started screens are not acted on
		// here.
		switch (requestCode) {
		default:
			break;
		}
	}

	/**
	 * 检测软件是否有更新
	 */
	private void doCheckVersion() {
		// Sends the installed version code as vc and the device locale string as lang to
		// checkLastestAppInfo.
		RequestParams mParams = new RequestParams(this);
		mParams.put("vc", AppInfoUtil.getAppVersionCode(ApplicationSettingActivity.this));
		mParams.put("lang", getResources().getConfiguration().locale.toString());

		WhisperDataPrivoder.executeNetworkApi("checkLastestAppInfo", mParams, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				// Status 2000 is handled as an available update, and the result is cast to
				// NewVersionAppVO. Any other status opens CheckVersonActivity instead.
				if (result.status == 2000) {
					NewVersionAppVO appVo = (NewVersionAppVO) result;
					createConfirmDialog(appVo);
					// The dialog is shown first. Then a non-mandatory update records the current
					// time, while a mandatory one (mandatory > 0) stores 0.
					if (appVo.mandatory <= 0) {
						// 新版本更新,记录更新对话框显示时间
						UserInfoUtil.setShowUpdateDlgTime(getBaseContext(),
								System.currentTimeMillis());
					} else {
						// 强制更新
						UserInfoUtil.setShowUpdateDlgTime(getBaseContext(),
								0L);
					}
				} else {
					Intent intent = new Intent(ApplicationSettingActivity.this, CheckVersonActivity.class);
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				// Network failures are only logged, and the user sees no feedback.
				LxLog.d("checkLastestAppInfo", detailMessage);
			}
		});
	}

	private void createConfirmDialog(final NewVersionAppVO appVo) {

		// The positive action opens downloadUrl in whatever handles ACTION_VIEW. The negative
		// listener is null, and the last argument is true only when mandatory is greater than 0.
		AlertDialogManager.createConfirmUpdateDialog(ApplicationSettingActivity.this, appVo.desc, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.setData(Uri.parse(appVo.downloadUrl));
				startActivity(mIntent);
			}
		}, null, appVo.mandatory > 0).show();

	}

	protected void showDialog() {
		// Builds a confirm/cancel dialog through AlertDialogManager, with this activity as the
		// callback class and 333 as the request code.
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = "";
		mInfo.content = getString(R.string.new_version);
		mInfo.negativeButton = getString(R.string.cancel);
		mInfo.positiveButton = getString(R.string.confirm);
		mInfo.callBackclass = ApplicationSettingActivity.class;
		mInfo.requestCode = 333;
		AlertDialogManager.showConfirmOrCancelDialog(ApplicationSettingActivity.this, mInfo);
	}

	private void cleanCache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationSettingActivity.this);
		final AlertDialog dialog = builder.create();
		// Reuses the chat-clearing dialog layout but replaces its message with the
		// clear-all-content text.
		View view = View.inflate(getApplicationContext(), R.layout.clean_chat_dialog_layout, null);
		TextView cleanConnet = (TextView) view.findViewById(R.id.clean_conet);
		cleanConnet.setText(getString(R.string.clean_all_content));
		dialog.setView(view, 0, 0, 0, 0);
		TextView sure = (TextView) view.findViewById(R.id.sure_tv);
		TextView cancel = (TextView) view.findViewById(R.id.cancel_tv);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before clearing starts. On completion the label is set to
				// "0KB" directly rather than measured again.
				dialog.dismiss();
				AppInfoUtil.clearAllCache(new AppInfoUtil.OnClearFinishedListener() {
					@Override
					public void onClearFinished() {
						toast(getString(R.string.clean_success));
						mTvCleanCacheNumber.setText("0KB");
					}
				});

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 清除聊天记录
	private void cleanChat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationSettingActivity.this);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(getApplicationContext(), R.layout.clean_chat_dialog_layout, null);
		dialog.setView(view, 0, 0, 0, 0);
		TextView sure = (TextView) view.findViewById(R.id.sure_tv);
		TextView cancel = (TextView) view.findViewById(R.id.cancel_tv);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chat record table is cleared on the click itself, before the toast and the
				// dismissal. This dialog keeps the layout's own message.
				DaoFactory.getChatRecordDao().clearData();
				toast(getString(R.string.clean_success));
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the label work from initData so that returning from the bind or unbind screens,
		// or from anywhere else, shows current values and refreshes phonenb for the click handler.
		String bindTelText = getString(R.string.bind_tel);
		phonenb = UserInfoUtil.getTelNum(this);
		if (!phonenb.equals("00000")) {
			bindTelText = getString(R.string.already_bind_phone) + phonenb;
		}
		bind_tel.setText(bindTelText);
		mTvCleanCacheNumber.setText(getCacheSzie());
	}
}
