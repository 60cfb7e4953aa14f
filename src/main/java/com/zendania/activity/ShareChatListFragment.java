/*
 * Fills a friend list off the UI thread and forwards a tap to the host activity. The host must be
 * a ChoiceFriendShareActivity, which opens NewSingleChatActivity for the chosen friend.
 */
package com.zendania.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;
import com.zendania.uicompoent.adpter.BaseListAdapter;

import java.util.List;

/**
 * The user's friends to share to; a tap opens the chat with that friend through
 * ChoiceFriendShareActivity, which adds the share object.
 */
public class ShareChatListFragment extends Fragment {

	private ListView listView;

	private BaseListAdapter<FriendVO> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_chat_list_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.share_chat_list);
		adapter = new BaseListAdapter<FriendVO>(getActivity()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are the same plain text rows, so only a missing row is inflated.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							android.R.layout.simple_list_item_1, parent, false);
				}
				FriendVO friend = getItem(position);
				((TextView) convertView).setText(TextUtils.isEmpty(friend.getNoteName())
						? friend.getNickname() : friend.getNoteName());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				((ChoiceFriendShareActivity) getActivity()).enterFriendChatPromptView(
						adapter.getItem(position), NewSingleChatActivity.class);
			}
		});
		loadFriends();
		return view;
	}

	private void loadFriends() {
		Application.getInstance().runInBackground(new Runnable() {

			@Override
			public void run() {
				// The database read runs on Application's single worker thread, queued behind any
				// earlier background task.
				final List<FriendVO> friends = DaoFactory.getFriendDao().getOwnFriends();
				Application.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Swapping the list and notifying happen together on the main thread,
						// because a ListView expects its adapter to change only there.
						adapter.setList(friends);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
}
