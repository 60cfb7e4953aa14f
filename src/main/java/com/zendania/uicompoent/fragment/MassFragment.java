/*
 * A screen of five buttons that send one thing to many friends. Text and audio open the composing
 * screens with "isMass" set, group call opens FriendsListActivity for a conference call, and the
 * image buttons first pick or take one photo. onActivityResult then opens FriendsListActivity with
 * the photo's path. mTakePhotoFile, the camera's target, is kept in the saved state so the result
 * can still find it after the screen is recreated.
 */
package com.zendania.uicompoent.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.activity.CreateFavoriteAudioMessageActivity;
import com.zendania.activity.CreateFavoriteTextMessageActivity;
import com.zendania.activity.FriendsListActivity;
import com.zendania.activity.SelectImgActivity;
import com.zendania.linkcall.R;
import com.zendania.util.IOUtils;
import com.zendania.util.MassUtil;
import com.zendania.util.MediaChooserUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 群发功能
 */

public class MassFragment extends LxOptimizationedBaseFragment implements
		View.OnClickListener {
	private ImageView ivImage;
	private ImageView ivGroupCall;
	private ImageView ivTakePhoto;
	private ImageView ivText;
	private ImageView ivAudio;
	private View view;
	/**
	 * Set by doTakePhoto and read when the camera's result arrives.
	 */
	private File mTakePhotoFile;
	/**
	 * Request codes keep the picker's and the camera's results apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECT_PIC = 4;
	/** 拍摄照片 */
	private static final int REQUEST_CODE_TAKEPHOTO = 5;
	/** The saved state's key of mTakePhotoFile, which the camera's result needs. */
	private static final String TAKE_PHOTO_FILE = "takePhotoFile";

	@Override
	protected void lazyLoad() {
	}

	public interface OnArticleClickedListener {
		public void onArticleClicked();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera may return to a screen recreated while it was in front.
		if (savedInstanceState != null) {
			mTakePhotoFile = (File) savedInstanceState.getSerializable(TAKE_PHOTO_FILE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(TAKE_PHOTO_FILE, mTakePhotoFile);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.group_publish_message, null);
		ivImage = (ImageView) view.findViewById(R.id.ivImage);
		ivGroupCall = (ImageView) view.findViewById(R.id.ivGroupCall);
		ivTakePhoto = (ImageView) view.findViewById(R.id.ivTakePhoto);
		ivText = (ImageView) view.findViewById(R.id.ivText);
		ivAudio = (ImageView) view.findViewById(R.id.ivAudio);
		
		ivImage.setOnClickListener(this);
		ivGroupCall.setOnClickListener(this);
		ivTakePhoto.setOnClickListener(this);
		ivText.setOnClickListener(this);
		ivAudio.setOnClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTakePhoto:
			doTakePhoto();
			break;
		case R.id.ivText:
			Intent intentText =new Intent(getActivity(),CreateFavoriteTextMessageActivity.class);
			intentText.putExtra("isMass", true);
			startActivity(intentText);
			break;
		case R.id.ivGroupCall:
			Intent intentMassCall = new Intent(getActivity(),
					FriendsListActivity.class);
			intentMassCall.putExtra(MassUtil.TYPE, MassUtil.TYPE_CONFERENCECALL);
			// A new task flag is added on this intent only; the other buttons start their screens
			// in the current task.
			intentMassCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentMassCall);
			break;
		case R.id.ivImage:
			 selectedPicture();
			break;
		case R.id.ivAudio:
			Intent intentAudio =new Intent(getActivity(),CreateFavoriteAudioMessageActivity.class);
			intentAudio.putExtra("isMass", true);
			startActivity(intentAudio);
			break;
		default:
			break;
		}
	}
	/**
	 * The picker's answer comes back to onActivityResult with REQUEST_CODE_SELECT_PIC, where only
	 * the first path of "img_list" is used.
	 */
	private void selectedPicture(){
		Intent intent = new Intent(Application.getContext(), SelectImgActivity.class);
		intent.putExtra("NewSingImageSelect", "newSingle");
		intent.putExtra(MediaChooserUtil.SELECT_TYPE,
				18);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
	}
	/**
	 * 拍照
	 */
	private void doTakePhoto() {
		try {
			mTakePhotoFile = IOUtils.getCameraTempFile();
			if (!mTakePhotoFile.exists()) {
				mTakePhotoFile.createNewFile();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoFile));
			startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
		} catch (IOException e) {
			// On an IOException no camera is started and the user sees nothing.
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			// Shown when no app on the device can take a picture.
			Toast.makeText(Application.getContext(),
					R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_TAKEPHOTO) {
				// The path comes from the field, since the camera's result intent holds no image.
				String filePath = mTakePhotoFile.getAbsolutePath();
				if (!TextUtils.isEmpty(filePath)) {
					Intent intent = new Intent(getActivity(),
							FriendsListActivity.class);
					intent.putExtra(MassUtil.TYPE, MassUtil.TYPE_IMAGE);
					intent.putExtra(MassUtil.VALUE, filePath);
					startActivity(intent);
				}
			} else if (requestCode == REQUEST_CODE_SELECT_PIC) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						List<String> picpaths = bundle
								.getStringArrayList("img_list");
						// A missing bundle, list or empty list opens no recipient screen.
						if (picpaths != null && picpaths.size() > 0) {
							Intent intent = new Intent(getActivity(),
									FriendsListActivity.class);
							intent.putExtra(MassUtil.TYPE, MassUtil.TYPE_IMAGE);
							intent.putExtra(MassUtil.VALUE, picpaths.get(0));
							startActivity(intent);
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
