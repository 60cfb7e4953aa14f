/*
 * Collects a new user's profile during registration (nickname, gender, area and a square avatar)
 * and submits it to the server. onCreate prefills the fields from UserInfoUtil.getThridTokenVO
 * and, if that has an avatar URL, downloads the image into the temp file. A camera shot goes to
 * the crop screen, and both the crop and the gallery picker write into the same temp file from
 * getTempFile. onActivityResult decodes that file into mUserPhoto. Tapping the right header button
 * runs checkRegisterInfo, then uploadUserIcon, then registerUserInfo, and on success doRegistOK
 * stores the user and opens the main screen.
 */
package com.zendania.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.api.ZendaNiaService;
import com.zendania.common.GloableConfig;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.linkcall.R;
import com.zendania.network.ResponseListener;
import com.zendania.uicompoent.view.customwidget.LxEditText;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.CustomByteLengthFilter;
import com.zendania.util.IOUtils;
import com.zendania.util.LinxunUtil;
import com.zendania.util.UserInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.inject.InjectView;

public class SettingActivity extends LxBaseActivity {

	private static final String TAG = SettingActivity.class.getSimpleName();
	public static final int UPDATE_USER_INFO_TO_SERVER = 0x01;

	/**
	 * Request codes for onActivityResult. The camera result is passed on to cropping, which reuses
	 * the photo-picked code, so both avatar paths end in the same branch.
	 */
	private static final int REQUEST_CODE_CAMERA_WITH_DATA = 0x001;
	private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 0x002;
	private static final int REQUEST_CODE_CITY = 0x00b;

	private static final int DIALOG_PICK_WAY_CHOSEN = 0;
	/**
	 * Folder for full-size camera shots, built once when the class loads from the external storage
	 * root of that moment.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	public static final int PICK_WAY_FROM_LOCAL = 0;
	public static final int PICK_WAY_FROM_CAM = 1;
	public static final int PICK_WAY_FROM_CANCEL = 2;
	/**
	 * Static handle to the running instance, set in onCreate. onDestroy clears it only while it
	 * still points at that instance.
	 */
	public static SettingActivity Setting = null;
	Handler mHandler;

	private ImageButton ibClearSearch = null;

	int flagUploadPhoneContact = 0;
	int flagAddFriend = 0;

	private View headrelaRight;
	private LinearLayout headrelaleft;
	private TextView tvNumName;
	private LxEditText editNumName;

	private LxEditText mUserName;
	private ImageView mUserPic;
	private View mUserHeaderContainerView;

	private Bitmap mUserPhoto;
	private RadioButton mMaleRadioButton;
	private RadioButton mFemaleRadioButton;
	private TextView personal_center_area;
	private LinearLayout UserAreaLayout;

	private CheckBox mAutoAddFriCheckBox; // 自动接收好友的复选框
	private CheckBox mAcceptAddFriCheckBox; // 接受好友请求的复选框

	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	TextView top_right_tv;

	private View mLoadingDlg;

	/**
	 * Static, so the camera target file outlives this instance. onActivityResult hands it to
	 * cropping after the camera returns.
	 */
	private static File mCurrentPhotoFile;
	private String mCurrentCountryCode;
	private Uri mTookPhotoUri;

	private String temUri = "";
	private String sex = "";
	/**
	 * Name shared by every getTempFile call, so the download, crop, picker and upload all use one
	 * file per storage location.
	 */
	public static final String TEMP_PIC = "tempPic.png";

	private File mThirdAvatarFile;
	String mThirdAvatarPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user_setting_view);
		Setting = this;

		headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		ImageView iv = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		iv.setImageResource(R.drawable.lx_btn_back_normal);
		headrelaleft.setOnClickListener(this);

		headrelaRight = (LinearLayout) findViewById(R.id.top_layout_right_view);
		headrelaRight.setOnClickListener(this);

		personal_center_area = (TextView) findViewById(R.id.personal_center_area);
		editNumName = (LxEditText) findViewById(R.id.Setting_user_name);
		tvNumName = (TextView) findViewById(R.id.Setting_tvNumName);
		top_right_tv.setVisibility(View.VISIBLE);
		top_right_tv.setBackgroundResource(0);
		top_right_tv.setText(getString(R.string.complete));

		ibClearSearch = (ImageButton) findViewById(R.id.ibClearSearch);
		ibClearSearch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				editNumName.setText("");

			}
		});
		// Shows the clear button whenever the field has text. It also refreshes the byte counter,
		// but only when the last character typed is printable ASCII.
		editNumName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() != 0) {
					ibClearSearch.setVisibility(View.VISIBLE);
				} else {
					ibClearSearch.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.length() == 0) {
					return;
				}
				// Takes only the final character. In "ab" that is 'b' (98), which is inside
				// 32..126, so the counter refreshes to 2. If the last character is outside that
				// range, the counter keeps its old value.
				String lastChar = text.substring(text.length() - 1, text.length());
				char[] lastChars = lastChar.toCharArray();
				int lastCode = lastChars[0];
				if ((lastCode < 32) || (lastCode > 126)) {

				} else {
					try {
						// In GBK each ASCII character takes one byte and each Chinese character
						// takes two. So "ab" plus one Chinese character counts as 4 once an ASCII
						// character is typed after it.
						int byteCount = editNumName.getText().toString().getBytes("GBK").length;
						tvNumName.setText(byteCount + "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		});
		tvNumName.setFilters(new InputFilter[] { new CustomByteLengthFilter(20) });

		Intent intent = getIntent();
		mCurrentCountryCode = intent.getStringExtra("key_curr_country");

		TextView titleTxtView = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		titleTxtView.setText(R.string.title_user_info);

		mLoadingDlg = findViewById(R.id.loading_view);
		mAutoAddFriCheckBox = (CheckBox) findViewById(R.id.auto_add_fri);
		mAcceptAddFriCheckBox = (CheckBox) findViewById(R.id.accept_add_fri);

		mUserHeaderContainerView = findViewById(R.id.edit_pic_container);
		mUserPic = (ImageView) findViewById(R.id.header);
		// Same view id as editNumName, so mUserName and editNumName point to one widget. The byte
		// filter set below and the watcher above therefore act on the same field.
		mUserName = (LxEditText) findViewById(R.id.Setting_user_name);
		mMaleRadioButton = (RadioButton) findViewById(R.id.male_btn);
		mFemaleRadioButton = (RadioButton) findViewById(R.id.female_btn);
		UserAreaLayout = (LinearLayout) findViewById(R.id.setting_user_area_layout);

		InputFilter[] filters = { new CustomByteLengthFilter(20) };
		mUserName.setFilters(filters);

		mUserHeaderContainerView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showDialog(DIALOG_PICK_WAY_CHOSEN, null);
			}
		});
		UserAreaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent areaIntent = new Intent(SettingActivity.this, AreaActivity.class);
				areaIntent.putExtra("isFromSettingActivity", true);
				startActivityForResult(areaIntent, REQUEST_CODE_CITY);
			}
		});

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}

		};

		// Picks the first non-empty avatar URL in the order big, middle, small. If all three are
		// empty, nothing is downloaded.
		String avatarUrl = "";
		if (!TextUtils.isEmpty(UserInfoUtil.getThridTokenVO(SettingActivity.this).getBigAvararUrl())) {
			avatarUrl = UserInfoUtil.getThridTokenVO(SettingActivity.this).getBigAvararUrl();
		} else if (!TextUtils.isEmpty(UserInfoUtil.getThridTokenVO(SettingActivity.this).getMidldeAvatarUrl())) {
			avatarUrl = UserInfoUtil.getThridTokenVO(SettingActivity.this).getMidldeAvatarUrl();
		} else if (!TextUtils.isEmpty(UserInfoUtil.getThridTokenVO(SettingActivity.this).getSmallAvatarUrl())) {
			avatarUrl = UserInfoUtil.getThridTokenVO(SettingActivity.this).getSmallAvatarUrl();
		}

		if (!TextUtils.isEmpty(avatarUrl)) {
			// The download target is the shared temp file. A successful download therefore
			// satisfies checkRegisterInfo and is what uploadUserIcon later sends.
			mThirdAvatarFile = getTempFile();
			mThirdAvatarPath = mThirdAvatarFile.getAbsolutePath();
			if (mThirdAvatarPath != null) {

				VICFileStorage.downloadResouse(avatarUrl, mThirdAvatarPath, "", 0, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						try {
							// If the file is missing, mUserPhoto keeps its previous value, and
							// setImageBitmap then shows that value, which may be null.
							if (mThirdAvatarFile.exists()) {
								FileInputStream in = new FileInputStream(mThirdAvatarFile);
								mUserPhoto = BitmapFactory.decodeStream(in);
								in.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						mUserPic.setImageBitmap(mUserPhoto);
					}

					// A failed download is ignored. Unless the user then picks a photo, the temp
					// file stays absent or empty and checkRegisterInfo rejects submission.
					@Override
					public void onFailure(int statusCode, String detailMessage) {

					}
				});
			}
		}

		if (UserInfoUtil.getThridTokenVO(SettingActivity.this).getNickname() != null) {
			editNumName.setText(UserInfoUtil.getThridTokenVO(SettingActivity.this).getNickname());
			mUserName.setText(UserInfoUtil.getThridTokenVO(SettingActivity.this).getNickname());
		}
		// Gender 2 checks female and 1 checks male. Any other value leaves both unchecked, and
		// registerUserInfo then sends "2" because male is not checked.
		if (UserInfoUtil.getThridTokenVO(SettingActivity.this).getGender() == 2) {
			mFemaleRadioButton.setChecked(true);
		} else if (UserInfoUtil.getThridTokenVO(SettingActivity.this).getGender() == 1) {
			mMaleRadioButton.setChecked(true);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Opens the MyDialog activity instead of building a Dialog, and returns the superclass
		// result. It is reached through showDialog(DIALOG_PICK_WAY_CHOSEN) when the avatar area is
		// tapped.
		Intent intent = new Intent(Application.getContext(), MyDialog.class);
		startActivity(intent);

		return super.onCreateDialog(id);
	}

	void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			// EXTRA_OUTPUT makes the camera app write the full image to mCurrentPhotoFile instead
			// of returning a thumbnail. The file is then read from that path when the result comes
			// back.
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			mTookPhotoUri = Uri.fromFile(mCurrentPhotoFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mTookPhotoUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(Application.getContext(), R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quotes make IMG a literal, so names look like IMG_yyyyMMdd_HHmmss.jpg. Two shots in
		// the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void registerUserInfo(String avatarSmall, String avatarMiddle, String avatarBig) {
		// The loading view is shown and the complete button disabled until the response arrives.
		// The success path hands off to doRegistOK, and both failure paths restore them.
		mLoadingDlg.setVisibility(View.VISIBLE);
		headrelaRight.setClickable(false);

		String uid;
		RequestParams params = new RequestParams(getBaseContext());
		// The temporary user id is used first, and the stored user id only if that is empty.
		uid = UserInfoUtil.getTemUserId(getApplicationContext());
		if (TextUtils.isEmpty(uid)) {
			uid = UserInfoUtil.getUserId(getApplicationContext());
		}
		params.put("userid", uid);
		params.put("osinfo", "Android");
		params.put("imei", GloableConfig.getIMEI(Application.getContext()));

		params.put("allowExplored", "0");
		params.put("nickname", mUserName.getText().toString().trim());

		if (mMaleRadioButton.isChecked()) {
			sex = "1";
		} else {
			sex = "2";
		}
		params.put("sex", sex);

		params.put("district", personal_center_area.getText().toString());
		params.put("protocaltype", "2");

		// Combines version name and code with an underscore, for example name 1.2 and code 5 give
		// "1.2_5".
		String versioninfo = AppInfoUtil.getAppVersionName(getBaseContext()) + "_" + AppInfoUtil.getAppVersionCode(getBaseContext());
		params.put("clientversion", versioninfo);
		// Empty avatar URLs are left out of the request. The big URL is sent under the key
		// "avatar".
		if (!TextUtils.isEmpty(avatarSmall)) {
			params.put("avatarSmall", avatarSmall);
		}
		if (!TextUtils.isEmpty(avatarMiddle)) {
			params.put("avatarMiddle", avatarMiddle);
		}
		if (!TextUtils.isEmpty(avatarBig)) {
			params.put("avatar", avatarBig);
		}
		String channel = LinxunUtil.readMetaDataIntStr(Application.getContext(), "UMENG_CHANNEL");
		if (!TextUtils.isEmpty(channel)) {
			params.put("channel", channel);
		}
		WhisperDataPrivoder.executeNetworkApi("registerUserInfo", params, new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {

				// Only status 2004 counts as success. The result is then cast to UserInfoVO, and
				// the three avatar URLs are stored locally after doRegistOK has run.
				if (2004 == result.status) { // 注册成功
					UserInfoVO userInfo = (UserInfoVO) result;
					doRegistOK(userInfo);

					UserInfoUtil.setSamllAvatar(Application.getContext(), avatarSmall);
					UserInfoUtil.setMiddleAvatar(Application.getContext(), avatarMiddle);
					UserInfoUtil.setAvatar(Application.getContext(), avatarBig);
				} else {
					mLoadingDlg.setVisibility(View.GONE);
					headrelaRight.setClickable(true);
					toast(R.string.msg_register_userinfo_err);
				}

			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				mLoadingDlg.setVisibility(View.GONE);
				headrelaRight.setClickable(true);
				toast(R.string.msg_register_userinfo_err);
			}
		});

	}

	private boolean checkRegisterInfo() {
		boolean checkResult = true;

		// Needs a non-blank name, a decoded photo and a non-empty temp file. Any failure shows the
		// empty-name message and focuses the name field, even when only the photo is missing.
		if (TextUtils.isEmpty(mUserName.getText().toString().trim()) || mUserPhoto == null || !getTempFile().exists() || getTempFile().length() <= 0) {
			toast(R.string.msg_username_empty);
			mUserName.requestFocus();
			checkResult = false;
		}
		return checkResult;
	}

	private void doRegistOK(final UserInfoVO userinfoVO) {
		mLoadingDlg.setVisibility(View.VISIBLE);
		headrelaRight.setClickable(false);

		// User info and the login flag are saved before the background thread starts, so they are
		// already stored when the thread reads them.
		UserInfoUtil.setUserInfo(Application.getContext(), userinfoVO);
		UserInfoUtil.setLogin(Application.getContext(), true);

		new Thread() {

			@Override
			public void run() {
				// Starts ZendaNiaService if it is not ready, then logs in with the returned id,
				// password and SIP domain. This runs off the UI thread, and doNextStept does not
				// wait for it.
				if (!ZendaNiaService.isReady()) {
					startService(new Intent(Intent.ACTION_MAIN).setClass(Application.getContext(), ZendaNiaService.class));
				}
				LinxunUtil linxunUtil = new LinxunUtil(Application.getContext());
				linxunUtil.loginWhisperLinphone(userinfoVO.getUserid(), userinfoVO.getPassword(), userinfoVO.getSipDomain());
			}
		}.start();

		doNextStept();

		mLoadingDlg.setVisibility(View.GONE);
		// The button stays disabled because doNextStept has already called finish on this
		// activity.
		headrelaRight.setClickable(false);
	}

	private void doNextStept() {
		Intent intent = new Intent(Application.getContext(), WhisperMainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing WhisperMainActivity. The
		// "retrievePass" extra carries the app name string from the com.etsy.android.grid
		// resources.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("retrievePass", getString(com.etsy.android.grid.R.string.app_name));
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps a newer instance's reference from being cleared when an older instance
		// is destroyed.
		if (Setting == this) {
			Setting = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case REQUEST_CODE_CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				doCropPhoto(mCurrentPhotoFile);
			}
			break;

		case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
				// The crop and the picker write their output here. If nothing was written, the
				// previous mUserPhoto is shown again.
				File f = getTempFile();
				if (f.exists()) {
					try {
						FileInputStream in = new FileInputStream(f);
						mUserPhoto = BitmapFactory.decodeStream(in);
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mUserPic.setImageBitmap(mUserPhoto);

			}
			break;

		case REQUEST_CODE_CITY: {
			// The area chosen in AreaActivity comes back under "setting_city". It is shown here
			// and later sent as "district".
			if (data != null && data.hasExtra("setting_city")) {

				String area = data.getStringExtra("setting_city");
				personal_center_area.setText(area);

			}

		}
			break;
		}
	}

	private void doCropPhoto(File f) {
		try {
			// Registers the new shot with the media store before cropping. Any exception,
			// including a missing crop handler, shows the picker-not-found toast.
			MediaScannerConnection.scanFile(Application.getContext(), new String[] { f.getAbsolutePath() }, new String[] { null }, null);
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(Application.getContext(), R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}

	private Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		// Asks for a 1:1 crop scaled to 320x320, written to the temp URI. With return-data false
		// no bitmap comes back in the Intent, so the result is read from the file.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("return-data", false);
		return intent;
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	private File getTempFile() {
		File file;
		// With external storage mounted, the file sits at the storage root and is created empty if
		// absent, and creation errors are ignored. Otherwise a path in the cache dir is returned
		// but not created.
		if (isSDCARDMounted()) {
			file = new File(Environment.getExternalStorageDirectory(), TEMP_PIC);
			try {
				if (!file.exists())
					file.createNewFile();
			} catch (IOException e) {

			}
		} else {
			file = new File(getCacheDir(), TEMP_PIC);
		}
		return file;
	}

	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	void doPickPhotoFromLocal() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(Application.getContext(), R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}

	private Intent getPhotoPickIntent() {
		File temFile = getTempFile();
		Intent intent = new Intent();
		// From KitKat on ACTION_PICK is used, and ACTION_GET_CONTENT before it. The crop extras
		// match getCropImageIntent so the picker's output also lands in the temp file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_PICK);
		} else {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		temUri = Uri.fromFile(temFile).toString();
		// The old temp file is deleted before the picker opens. If the picker writes nothing,
		// getTempFile recreates an empty file on storage, and checkRegisterInfo then fails because
		// its length is 0.
		if (temFile.exists()) {
			temFile.delete();
		}

		return intent;
	}

	private void uploadUserIcon() {

		// With no usable photo, registration goes ahead with no avatar URLs.
		if (mUserPhoto == null || !getTempFile().exists() || getTempFile().length() <= 0) {
			registerUserInfo("", "", "");
		} else {
			mLoadingDlg.setVisibility(View.VISIBLE);
			// 上传头像
			VICFileStorage.FileSysParam param = new VICFileStorage.FileSysParam();
			param.putParamValue("type", "avatar");
			param.putParamValue("localpaths", getTempFile().getAbsolutePath());
			param.addMulitParam();
			VICFileStorage.upLoadResouseProduceMultiPicture(getBaseContext(), param, new VICFileStorage.UploadStatusListener() {

				@Override
				public void onFailed(Exception e) {
					toast(getString(R.string.msg_update_userheader_err));
					// Like an unusable upload result below: registration goes ahead without an
					// avatar.
					registerUserInfo("", "", "");
				}

				@Override
				public void onCompleted(String uploadUrl) {

					// Expects three comma-separated URLs, which are passed on in reverse order.
					// For example "b,m,s" calls registerUserInfo("s", "m", "b"), so index 0 is the
					// big avatar and index 2 the small one.
					String[] avatarUrls = uploadUrl.split(",");
					if (avatarUrls != null && avatarUrls.length == 3) {
						try {
							// Copies the temp image to the local file IOUtils maps to the big URL,
							// then deletes the temp file. Errors here are swallowed and do not
							// block registration.
							IOUtils.writeTo(new FileInputStream(getTempFile()), new FileOutputStream(IOUtils.getFileByUrl(avatarUrls[0])));
							getTempFile().delete();
						} catch (Exception e) {
						}

						registerUserInfo(avatarUrls[2], avatarUrls[1], avatarUrls[0]);
					} else {
						registerUserInfo("", "", "");
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The left header button closes the screen. The right one validates the input and starts
		// the upload and registration chain, and super.onClick runs after the switch for every
		// view.
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			finish();
			break;
		case R.id.top_layout_right_view:
			if (checkRegisterInfo()) {
				uploadUserIcon();
			}
			break;
		}
		super.onClick(v);
	}
}
