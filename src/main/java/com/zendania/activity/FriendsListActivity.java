/*
 * Shows the user's friends as a checkable list, then uses the checked friends in one of two ways.
 * In message mode it sends a text, image or audio item to them. In conference-call mode it asks
 * the server to dial them, sends them invitation cards and opens the outgoing-call screen. Friends
 * are read on a background thread in initData and reach the list through mHandler on the main
 * thread. Row clicks and checkbox changes flip a FriendVO's checked flag and then call
 * checkedOrUncheckedMember, which rebuilds checkedList; every send or call action reads
 * checkedList. The type extra from the intent decides which controls are shown, and back, the
 * top-left button and onDestroy all clear both lists.
 */
package com.zendania.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.RequestParams;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.dataprovider.WhisperDataPrivoder;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.db.dao.FriendDao;
import com.zendania.linkcall.R;
import com.zendania.network.ResponseListener;
import com.zendania.uicompoent.adpter.BaseListAdapter;
import com.zendania.util.AppInfoUtil;
import com.zendania.util.FriendNetworkStatusManager;
import com.zendania.util.LinxunUtil;
import com.zendania.util.MassUtil;
import com.zendania.util.UserInfoUtil;
import com.zendania.util.UserSmallAvatar;

import java.util.ArrayList;
import java.util.List;

public class FriendsListActivity extends LxBaseActivity {// 群发

	FriendListAdapter mAdapter;
	ListView lvFriend;
	LinearLayout top_layout_left_view;
	LinearLayout top_layout_right_view;
	TextView top_title;
	TextView rightView;

	LinearLayout ll_pbFriendList_Container;
	/**
	 * Static, so it is shared by every instance and outlives this screen; it becomes true when
	 * createroom or doMassCall gets status 2000, and nothing in this class sets it back to false.
	 */
	public static boolean isCallingConferenceCall = false;
	private ArrayList<FriendVO> list = null;
	private ArrayList<FriendVO> checkedList = null;

	private int type; // 1-3: mass message, 4: group call
	private String value;
	/**
	 * Passed unchanged to every MassUtil.sendMessage call; stays 0 when the intent has no time
	 * extra.
	 */
	private long time;
	private View rlGroupcalling;
	private View reconnecttoconf;
	private View sendinvitation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_list_layout);

		// Each extra is read only when present, so a missing one leaves its field at the default:
		// type 0, value null, time 0.
		if (getIntent().hasExtra(MassUtil.TYPE)) {
			type = getIntent().getIntExtra(MassUtil.TYPE, 0);
		}

		if (getIntent().hasExtra(MassUtil.VALUE)) {
			value = getIntent().getStringExtra(MassUtil.VALUE);
		}

		if (getIntent().hasExtra(MassUtil.TIME)) {
			time = getIntent().getLongExtra(MassUtil.TIME, 0);
		}

		lvFriend = (ListView) findViewById(R.id.lvFriend);
		top_layout_left_view = (LinearLayout) findViewById(R.id.top_layout_left_view);
		top_layout_right_view = (LinearLayout) findViewById(R.id.top_layout_right_view);
		top_layout_right_view.setVisibility(View.VISIBLE);

		top_title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		rightView = (TextView) findViewById(R.id.whisper_mainactivity_top_right_tv);
		// Removes the button background and hides the confirm text until at least one friend is
		// checked; checkedOrUncheckedMember turns it on.
		rightView.setBackgroundResource(0);
		rightView.setText(R.string.confirm);
		rightView.setVisibility(View.GONE);

		leftIV = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);

		ll_pbFriendList_Container = (LinearLayout) findViewById(R.id.ll_pbFriendList_Container);
		rlGroupcalling = findViewById(R.id.rlGroupcalling);
		reconnecttoconf = findViewById(R.id.reconnecttoconf);
		sendinvitation = findViewById(R.id.sendinvitation);
		ll_pbFriendList_Container.setVisibility(View.VISIBLE);
		top_title.setText(getString(R.string.friend));

		LinxunUtil.setOnScrollListener(lvFriend);
		top_layout_left_view.setOnClickListener(this);
		top_layout_right_view.setOnClickListener(this);
		rlGroupcalling.setOnClickListener(this);
		sendinvitation.setOnClickListener(this);
		reconnecttoconf.setOnClickListener(this);

		// The adapter starts with an empty list; initData fills it later, and until then the
		// progress container stays visible.
		list = new ArrayList<FriendVO>();
		mAdapter = new FriendListAdapter(Application.getContext());
		mAdapter.setList(list);

		lvFriend.setAdapter(mAdapter);
		checkedList = new ArrayList<FriendVO>();

		initData();
		// Conference mode shows the group-call panel and keeps confirm hidden;
		// checkedOrUncheckedMember applies the same rule again after every selection change.
		if (MassUtil.TYPE_CONFERENCECALL == type) {

			rlGroupcalling.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.GONE);
		} else {
			rlGroupcalling.setVisibility(View.GONE);
		}

		lvFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position counts header views, so the header count is subtracted to get
				// the data index; with one header, position 1 maps to list index 0.
				FriendVO item = list.get(position - lvFriend.getHeaderViewsCount());

				if (item.isChecked()) {
					item.setChecked(false);
				} else {
					item.setChecked(true);
				}
				checkedOrUncheckedMember(item);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_layout_left_view:
				if (list != null) {
					list.clear();
				}
				if (checkedList != null) {
					checkedList.clear();
				}
				finish();// 返回前一个activity
				break;
			case R.id.top_layout_right_view:

				// Only the text, image and audio types send anything, and they first need a
				// network. Without one the toast is shown and the method returns before setResult,
				// so the screen stays open. Any other type just returns RESULT_OK and closes.
				if (MassUtil.TYPE_TEXT == type || MassUtil.TYPE_IMAGE == type || MassUtil.TYPE_AUDIO == type) {
					if (!AppInfoUtil.isNetworkAvailable(getBaseContext())) {
						Toast.makeText(FriendsListActivity.this, "Call failed,  No Network !", Toast.LENGTH_LONG).show();
						return;
					}
					MassUtil.sendMessage(type, value, time, checkedList);
				}

				setResult(RESULT_OK);
				finish();// 返回前一个activity
				break;
			case R.id.sendinvitation:
				if (MassUtil.TYPE_CONFERENCECALL == type) {
					InviteListoffriendtoconf();
				}
				break;
			case R.id.reconnecttoconf:
				if (MassUtil.TYPE_CONFERENCECALL == type) {
					callIntoconf();
				}
				break;
			case R.id.rlGroupcalling:
				if (MassUtil.TYPE_CONFERENCECALL == type) {
					doMassCall();
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here: it clears both lists and finishes without passing the key to
		// super; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (list != null) {
				list.clear();
			}
			if (checkedList != null) {
				checkedList.clear();
			}
			finish();// 返回前一个activity
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Rebuilt on each dialOutfromserver call as a comma-joined list of the checked friends' ids.
	 */
	private String userIds = "";

	/**
	 * 创建会议
	 */
	private void createroom() {
		// Asks the server to create a room named after the user's own id; status 2000 marks a
		// conference call as running, and failures are ignored.
		RequestParams params = new RequestParams();
		params.put("roomname", UserInfoUtil.getUserId(getApplicationContext()));
		params.put("roompassword", "<ROOM_PASSWORD>");
		params.put("uid", UserInfoUtil.getUserId(getApplicationContext()));
		WhisperDataPrivoder.executeNetworkApi(
				"conferencecall/rpc/createRoom", params, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000) {
							isCallingConferenceCall = true;
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {

					}
				});
	}

	/**
	 * 邀请好友到多方通话（会议）
	 */
	private void InviteListoffriendtoconf() {


		// With a network, two messages go to every checked friend in order: a card text, then a
		// card carrying the user's own id. Without a network only a toast is shown.
		if (!AppInfoUtil.isNetworkAvailable(getBaseContext())) {
			Toast.makeText(FriendsListActivity.this, "Send invitation failed,  No Network !", Toast.LENGTH_LONG).show();
		} else {
			MassUtil.sendMessage(MassUtil.TYPE_CARDTEXT, getString(R.string.confnumber), time, checkedList);
			MassUtil.sendMessage(MassUtil.TYPE_CARD, UserInfoUtil.getUserId(getBaseContext()), time, checkedList);
		}

	}

	/**
	 * 重新接入多方通话（会议）
	 */
	private void callIntoconf() {

		// Collects the user ids of the checked friends, in checkedList order, into a string list
		// extra for MassOutGoingActivity.
		if (AppInfoUtil.isNetworkAvailable(getBaseContext())) {
			Intent intent = new Intent(getBaseContext(), MassOutGoingActivity.class);
			ArrayList<String> alluserid = new ArrayList<String>();
			int count = checkedList.size();
			for (int i = 0; i < count; i++) {
				alluserid.add(checkedList.get(i).getUserid());
			}
			intent.putExtra(MassOutGoingActivity.KEY_USER_IDS, alluserid);
			startActivity(intent);
		} else {
			Toast.makeText(FriendsListActivity.this, "Call failed,  No Network !", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 从服务器发起多方通话（会议）
	 * 
	 * @param listener
	 */
	private void dialOutfromserver(final ResponseListener listener) {

		// Both early returns are silent toward the caller: the listener is never called, so
		// doMassCall does nothing further when there is no network or no selection.
		if (!AppInfoUtil.isNetworkAvailable(getBaseContext())) {
			Toast.makeText(FriendsListActivity.this, "Call failed,  No Network !", Toast.LENGTH_LONG).show();
			return;
		}
		if ((checkedList == null) || (0 == checkedList.size())) {
			return;
		}
		String demains = "";
		userIds = "";
		int count = checkedList.size();
		// Null entries and entries with an empty id are skipped; each kept entry appends its id
		// and SIP domain, each followed by a comma. For ids a and b this gives "a,b," and the
		// substring below trims it to "a,b".
		for (int i = 0; i < count; i++) {
			if (checkedList.get(i) != null && !TextUtils.isEmpty(checkedList.get(i).getUserid())) {
				userIds += checkedList.get(i).getUserid() + ",";
				demains += checkedList.get(i).getSipDomain() + ",";
			}
		}

		final String uid = UserInfoUtil.getUserId(getApplicationContext());
		RequestParams params = new RequestParams();
		params.put("groupid", uid);
		params.put("calleeids", userIds.substring(0, userIds.length() - 1));
		params.put("calleedomains", demains.substring(0, demains.length() - 1));
		params.put("groupdomain", "conf.callhost.example");
		WhisperDataPrivoder.executeNetworkApi(
				"conferencecall/rpc/conferenceCall", params,
				new ResponseListener() {

					// Both outcomes are forwarded unchanged to the caller's listener, if one was
					// given.
					@Override
					public void onResponse(ResponseResult result) {

						if (listener != null) {

							listener.onResponse(result);
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						if (listener != null) {

							listener.onFailure(statusCode, detailMessage);
						}
					}
				});

	}

	private void doMassCall() {
		// Only a status of 2000 continues. The flag is set first, then invitations are sent, then
		// the outgoing-call screen opens; other statuses and failures do nothing.
		dialOutfromserver(new ResponseListener() {

			@Override
			public void onResponse(ResponseResult result) {
				if (result.status == 2000) {
					FriendsListActivity.isCallingConferenceCall = true;
					InviteListoffriendtoconf();
					FriendsListActivity.this.callIntoconf();
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {

			}
		});

	}

	/**
	 * 选择好友
	 * 
	 * @param item
	 */
	private void checkedOrUncheckedMember(FriendVO item) {
		// Rebuilds the selection from scratch by scanning list for checked items, so checkedList
		// follows list order rather than click order and cannot collect duplicates. item must have
		// a non-null user id, since equals is called on it.
		ArrayList<FriendVO> tempList = new ArrayList<FriendVO>();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			FriendVO memberItem = list.get(i);
			if (item.getUserid().equals(memberItem.getUserid())) {
				list.set(i, memberItem);
			}
			if (memberItem.isChecked()) {
				tempList.add(memberItem);
			}
		}

		// Clear plus addAll keeps the same checkedList object that the other methods read.
		checkedList.clear();
		checkedList.addAll(tempList);

		mAdapter.notifyDataSetChanged();
		// Confirm shows only while at least one friend is checked, but the conference-mode branch
		// right after hides it again.
		if (checkedList.size() > 0) {
			rightView.setVisibility(View.VISIBLE);
		} else {
			rightView.setVisibility(View.GONE);
		}
		if (MassUtil.TYPE_CONFERENCECALL == type) {
			rlGroupcalling.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.GONE);
		} else {
			rlGroupcalling.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示好友
	 */
	public class FriendListAdapter extends BaseListAdapter<FriendVO> {
		/**
		 * Overwritten on every getView call and only meaningful inside that call.
		 */
		ViewHolder viewHolder;
		LayoutInflater mLayoutInflater;
		Context context;
		private OnSelectChangedListener mOnSelectChangedListener;

		// 构造器
		public FriendListAdapter(Context context) {
			super(context);
			this.context = context;
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new holder is made each time, but for a recycled row it is replaced by the one
			// stored in the view's tag.
			viewHolder = new ViewHolder();
			final FriendVO curMember = mList.get(position);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.friends_listview_item, parent, false);
				viewHolder.memberHead = (ImageView) convertView.findViewById(R.id.group_at_listview_head);
				viewHolder.memberName = (TextView) convertView.findViewById(R.id.group_at_listview_name);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.group_at_checked);
				viewHolder.iv_network_status = (ImageView) convertView.findViewById(R.id.iv_network_status);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A recycled row still carries the previous row's listener, so it is dropped before the
			// box is set.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			if (curMember.isChecked()) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			// The network-status icon is shown only for conference calls.
			if (MassUtil.TYPE_CONFERENCECALL == type) {

				viewHolder.iv_network_status.setVisibility(View.VISIBLE);
			} else {

				viewHolder.iv_network_status.setVisibility(View.GONE);
			}

			// The callback looks up the item by position at the time of the check change rather
			// than using curMember, and gives it the box's state.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mList.get(position).setChecked(isChecked);
					checkedOrUncheckedMember(mList.get(position));
				}
			});
			// Name and avatar are reset to defaults first, so a recycled row does not keep the
			// previous friend's data while the new values are set.
			if (viewHolder.memberName != null) {
				viewHolder.memberName.setText("");
			}
			viewHolder.memberHead.setImageResource(R.drawable.default_avatar_small);
			if (null != curMember) {
				// The stored friend record is looked up by user id and used for the avatar and the
				// network icon, while the displayed name comes from curMember. A note name wins
				// over the nickname when it is not empty.
				FriendVO vo = DaoFactory.getFriendDao().getFriendInfo(curMember.getUserid());
				UserSmallAvatar.setUserAvatarIv(viewHolder.memberHead, vo);
				if (!TextUtils.isEmpty(curMember.getNoteName())) {
					viewHolder.memberName.setText(curMember.getNoteName());
				} else {
					viewHolder.memberName.setText(curMember.getNickname());
				}
				// In conference mode the checkbox itself is not clickable, so selection goes
				// through the row click in onItemClick.
				if (MassUtil.TYPE_CONFERENCECALL == type) {
					viewHolder.iv_network_status.setImageResource(FriendNetworkStatusManager.getTelSingleDrawable(vo.getUserid(), FriendsListActivity.this));
					
					viewHolder.checkBox.setBackgroundResource(R.drawable.bg_checkbox_selector);
					viewHolder.checkBox.setClickable(false);
				}
			}
			return convertView;
		}

		public OnSelectChangedListener getmOnSelectChangedListener() {
			return mOnSelectChangedListener;
		}

		public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
			mOnSelectChangedListener = onSelectChangedListener;
		}

		private class ViewHolder {
			ImageView memberHead;
			TextView memberName;
			CheckBox checkBox;
			ImageView iv_network_status;
		}

	}

	private ImageView leftIV;

	/**
	 * A Handler created with no arguments binds to the looper of the thread that builds the
	 * activity, so handleMessage runs on the UI thread. Message 1 carries the loaded friends; they
	 * are appended, the list is refreshed and the progress container is hidden. Other codes are
	 * ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					List<FriendVO> friends = (List<FriendVO>) msg.obj;
					list.addAll(friends);
					mAdapter.notifyDataSetChanged();
					ll_pbFriendList_Container.setVisibility(View.GONE);
					break;
			}
		}
	};

	private void initData() {
		// The DAO read runs off the main thread. Every friend's checked flag is cleared so the
		// screen always starts with nothing selected, and the result is posted to mHandler because
		// views may only be changed on the UI thread.
		Application.getInstance().runInBackground(new Runnable() {

			@Override
			public void run() {
				FriendDao friendDao = (FriendDao) DaoFactory.createInstance(FriendsListActivity.this, DaoFactory.DaoType.FRIEND_DAO);
				List<FriendVO> tempFriendsVO = friendDao.getOwnFriends();
				int count = tempFriendsVO.size();
				for (int i = 0; i < count; i++) {
					tempFriendsVO.get(i).setChecked(false);
				}

				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = tempFriendsVO;
				mHandler.sendMessage(msg);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Both lists are emptied before the base class tears the activity down.
		if (list != null) {
			list.clear();
		}
		if (checkedList != null) {
			checkedList.clear();
		}
		super.onDestroy();
	}

	public interface OnSelectChangedListener {
		public void OnSelectChanged();
	}

}
