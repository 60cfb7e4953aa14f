/*
 * Presents the mass-message menu, where each of five buttons starts a different kind of broadcast:
 * image, conference call, camera photo, text or audio. Text and audio open their composer screens
 * with an isMass flag. The conference call button opens the friend list with the conference-call
 * type. The picker and camera results come back through onActivityResult, which forwards one image
 * path to the friend list with the image type. mTakePhotoFile links doTakePhoto to that callback
 * and is kept across recreation through the saved-state bundle.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.linkcall.R;
import com.zendania.util.IOUtils;
import com.zendania.util.MassUtil;
import com.zendania.util.MediaChooserUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import roboguice.inject.InjectView;

public class MassActivity extends LxBaseActivity {
	
	@InjectView(R.id.rela_whisper_main_top_layout)
	private RelativeLayout mLinTop;
	@InjectView(R.id.top_layout_left_view)
	private LinearLayout mTopLeft;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView mImgLeft;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView mTextTitle;
	@InjectView(R.id.linear_top_view)
	private View mView;

	private ImageView ivImage; // 图片
	private ImageView ivGroupCall; // 会议电话
	private ImageView ivTakePhoto; // 拍照
	private ImageView ivText; // 文字
	private ImageView ivAudio; // 语音

	/**
	 * Target file handed to the camera. doTakePhoto sets it, onActivityResult reads it, and
	 * onSaveInstanceState and onCreate carry it over if the screen is recreated in between.
	 */
	private File mTakePhotoFile;
	/**
	 * The two request codes let onActivityResult tell a camera result from a picker result.
	 */
	private static final int REQUEST_CODE_TAKEPHOTO = 5;

	private static final int REQUEST_CODE_SELECT_PIC = 4;
	public interface OnArticleClickedListener {
	
		void onArticleClicked();
}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.group_publish_message);
		// A screen recreated while the camera was in front gets the photo file back here.
		if (savedInstanceState != null) {
			mTakePhotoFile = (File) savedInstanceState.getSerializable("takePhotoFile");
		}

		
		// The top-left area is the back control, and onClick finishes the screen for it.
		mTopLeft.setOnClickListener(this);
		
		mImgLeft.setImageResource(0);
		mImgLeft.setImageResource(R.drawable.lx_btn_back_normal);
		mTextTitle.setText(getString(R.string.mass));
		
		mView.setVisibility(View.GONE);

		ivImage = (ImageView) findViewById(R.id.ivImage);
		ivGroupCall = (ImageView) findViewById(R.id.ivGroupCall);
		ivTakePhoto = (ImageView) findViewById(R.id.ivTakePhoto);
		ivText = (ImageView) findViewById(R.id.ivText);
		ivAudio = (ImageView) findViewById(R.id.ivAudio);

		// This activity is the click listener for all five buttons and the back area, so onClick
		// tells them apart by view id.
		ivImage.setOnClickListener(this);
		ivGroupCall.setOnClickListener(this);
		ivTakePhoto.setOnClickListener(this);
		ivText.setOnClickListener(this);
		ivAudio.setOnClickListener(this);
	}

	protected void lazyLoad() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("takePhotoFile", mTakePhotoFile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			finish();
			break;
		case R.id.ivGroupCall:
			Intent intentMassCall = new Intent(MassActivity.this, FriendsListActivity.class);
			intentMassCall.putExtra(MassUtil.TYPE, MassUtil.TYPE_CONFERENCECALL);
			// Of the five launches here, only the conference-call one adds FLAG_ACTIVITY_NEW_TASK.
			intentMassCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentMassCall);
			break;
		case R.id.ivImage:

			selectedPicture();
			break;
		case R.id.ivAudio:
			Intent intentAudio = new Intent(MassActivity.this, CreateFavoriteAudioMessageActivity.class);
			intentAudio.putExtra("isMass", true);
			startActivity(intentAudio);
			break;
		case R.id.ivText:
			Intent intentText = new Intent(MassActivity.this, CreateFavoriteTextMessageActivity.class);
			intentText.putExtra("isMass", true);
			startActivity(intentText);
			break;
		case R.id.ivTakePhoto:
			doTakePhoto();
			break;
		default:
			break;
		}
	}

	private void selectedPicture(){
		// Opens the in-app picker in single-image mode, with select type 18. The chosen paths
		// return under requestCode 4.
		Intent intent  = new Intent(Application.getContext(), SelectImgActivity.class);
		intent.putExtra("NewSingImageSelect", "newSingle");
		intent.putExtra(MediaChooserUtil.SELECT_TYPE, 18);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
	}
	
	private void doTakePhoto() {
		Intent intent;
		try {
			// Creates the file up front if it is missing, so the camera is given a file URI that
			// already exists on disk.
			mTakePhotoFile = IOUtils.getCameraTempFile();

			if (!mTakePhotoFile.exists()) {
				mTakePhotoFile.createNewFile();
			}
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			Uri tookPhotoUri = Uri.fromFile(mTakePhotoFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, tookPhotoUri);
			// The camera writes the picture into the EXTRA_OUTPUT file. The result intent is not
			// read for the photo.
			startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(Application.getContext(), R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}

	// 拍照回调 和 选择图片回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results start nothing, but they still reach super below.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_TAKEPHOTO) {
				// Uses the path of the file handed to the camera rather than anything in the
				// result intent.
				String filePath = mTakePhotoFile.getAbsolutePath();
				if (!TextUtils.isEmpty(filePath)) {
					Intent intent = new Intent(this, FriendsListActivity.class);
					intent.putExtra(MassUtil.TYPE, MassUtil.TYPE_IMAGE);
					intent.putExtra(MassUtil.VALUE, filePath);
					startActivity(intent);
				}

			} else if (requestCode == REQUEST_CODE_SELECT_PIC) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The picker returns paths under "img_list", and only the first is
						// forwarded. A list of three paths sends only element 0, and an empty or
						// absent list sends nothing.
						List<String> imagePaths = bundle.getStringArrayList("img_list");
						if (imagePaths != null) {
							if (imagePaths.size() > 0) {
								Intent intent = new Intent(MassActivity.this, FriendsListActivity.class);
								intent.putExtra(MassUtil.TYPE, MassUtil.TYPE_IMAGE);
								intent.putExtra(MassUtil.VALUE, imagePaths.get(0));
								startActivity(intent);
							}
						}
					}
				}
			}			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
}
