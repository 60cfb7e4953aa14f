/*
 * Shows the add-friend menu and sends each tapped row to another screen. onCreate first loads
 * pending friend requests through the DAO that DaoFactory builds. It then sets up the header and
 * attaches one shared listener to the three rows and the back button. The listener picks a target
 * Intent for each view id and starts it only if one was built. The back button finishes the
 * activity instead.
 */
package com.zendania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.linkcall.R;
import com.zendania.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AddFriendActivity extends LxBaseActivity {

	@InjectView(R.id.search_friend_layout)
	private View searchFriendView;
	@InjectView(R.id.add_friend_by_qrCode_layout)
	private View addByQrCodeView;
	@InjectView(R.id.invite_contact_layout)
	private View inviteContactView;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView topCenterTv;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;

	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;

	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;

	/**
	 * Replaced in initData by the DAO's list of friend requests, so this empty list only holds
	 * until onCreate runs.
	 */
	private List<FriendResultVO.FriendVO> friendList = new ArrayList<FriendResultVO.FriendVO>();
	private FriendDao friendDao;

	/**
	 * Extra key under which the RequestFriend intent carries either "search" or "recommond".
	 */
	public static final String WHICH_TYPE = "which";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_way_layout);
		initData();
		setupViews();
		setupListeners();
	}

	private void initData() {
		// The factory is keyed by DaoType and its result is cast here, so the cast holds only
		// while FRIEND_DAO maps to a FriendDao.
		friendDao = (FriendDao) DaoFactory.createInstance(this,DaoFactory.DaoType.FRIEND_DAO);
		friendList = friendDao.getRequestFriend();
	}

	private void setupViews() {
		rightFunctionView.setVisibility(View.GONE);
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topCenterTv.setText(getString(R.string.add_frd));
		updateView();
	}

	private void updateView() {

	}


	private void setupListeners() {
		searchFriendView.setOnClickListener(mListener);
		addByQrCodeView.setOnClickListener(mListener);
		inviteContactView.setOnClickListener(mListener);
		leftFunctionView.setOnClickListener(mListener);
	}

	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays null for the back button and for any unmatched id, which is what keeps the
			// check below from starting an activity in those cases.
			Intent mIntent = null;
			switch (v.getId()) {
			case R.id.search_friend_layout:
				mIntent = new Intent(Application.getContext(), RequestFriend.class);
				mIntent.putExtra(WHICH_TYPE, "search");
				break;
			case R.id.friend_request_layout:
				// Clears the static flag on FriendDao before opening the recommendation list;
				// because it is static, the new value is shared by every user of that class.
				FriendDao.ADD_FRIEND_FLAG = false;
				mIntent = new Intent(Application.getContext(), RequestFriend.class);
				mIntent.putExtra(WHICH_TYPE, "recommond");
				break;
			case R.id.add_friend_by_qrCode_layout:
				mIntent = new Intent(getApplicationContext(), CaptureActivity.class);
				break;
			case R.id.invite_contact_layout:
				mIntent = new Intent(Application.getContext(), ContactListActivity.class);
				break;
			case R.id.top_layout_left_view:
				AddFriendActivity.this.finish();
				break;
			default:
				break;
			}
			if (null != mIntent) {
				AddFriendActivity.this.startActivity(mIntent);
			}

		}
	};


	@Override
	protected void onResume() {
		showTv();
		super.onResume();
	}

	private void showTv() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
