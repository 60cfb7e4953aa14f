/*
 * Shows the user's collected messages in a pull-to-refresh list filtered by a content type, with a
 * search box as the list header. loadData clears the rows and asks CollectionMessageManager for
 * the first page of the type; pulling up asks for the page before the last row's collection time,
 * and refeshData appends both answers. The adapter shows either messages or, while the box has
 * text, searchReslut. A long press deletes a row on the server and then locally, and
 * refreshCollectMsg puts a new row on top through the handler. onViewCreated builds the adapter
 * and list, so it must run before any load.
 */
package com.zendania.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendania.Application;
import com.zendania.activity.FavoriteActivity;
import com.zendania.activity.FavoriteDetailsActivity;
import com.zendania.common.GlobalVar;
import com.zendania.dataprovider.CollectMsgResult;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.MsgType;
import com.zendania.linkcall.R;
import com.zendania.uicompoent.adpter.FavoriteAdapter;
import com.zendania.util.CollectionMessageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的收藏的分类
 */

public class FavoriteFragment extends LxBaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * loadDataByContentType and loadMoreData map each type onto a MsgType, with TYPE_ALL sending
	 * null so that no type filter is passed; TYPE_IMAGE_TEXT and TYPE_NOTE have no mapping there.
	 */
	public enum ContentType implements Serializable {
		TYPE_ALL, TYPE_TEXT, TYPE_AUDIO, TYPE_LOACATION, TYPE_VIDEO,TYPE_IMAGE,TYPE_IMAGE_TEXT,TYPE_NOTE
	}

	/**
	 * Read through getContentType, which sets it to TYPE_ALL on first use when nothing was set.
	 */
	private ContentType contentType;
	/** Counts the first-page requests, so that only the latest one's answer is shown. */
	private int loadRequest;
	/**
	 * The loaded rows, oldest at the end; loadMoreData takes the last one's collection time as the
	 * paging cursor.
	 */
	private ArrayList<CollectionMessage> messages = null;
	/**
	 * The TEXT rows of messages that match the search box, rebuilt on each edit.
	 */
	private ArrayList<CollectionMessage> searchReslut = null;
	private ListView mListView;
	@SuppressWarnings("rawtypes")
	private FavoriteAdapter mAdapter;
	/**
	 * When true, onViewCreated paints the background white; it must be set before the view is
	 * created to take effect.
	 */
	private boolean isFavorite;
	View topSearch;
	private EditText et_favorite_serarch;
	@InjectView(R.id.pl_favorite)
	private PullToRefreshListView pl_favorite;
	@InjectView(R.id.rlFavoriteBg)
	private RelativeLayout rlFavoriteBg;
	private LinearLayout llFavoriteHeader;
	@InjectView(R.id.pri_space_empty_iv)
	private View emptyView;

	@InjectView(R.id.loadBar)
	private View loadView;

	/**
	 * Resets pulling to PULL_FROM_END, since an empty page earlier may have disabled it, and hides
	 * the list behind the load view until the answer arrives.
	 */
	private void loadDataByContentType(ContentType currentType) {
		pl_favorite.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		// Only these six types send a request. Other types leave the list hidden and the load
		// view shown.
		switch (currentType) {
		case TYPE_ALL:
			requestCollectionMsg(0, null);
			break;
		case TYPE_TEXT:
			requestCollectionMsg(0, MsgType.TEXT);
			break;
		case TYPE_AUDIO:
			requestCollectionMsg(0, MsgType.AUDIO);
			break;
		case TYPE_LOACATION:
			requestCollectionMsg(0, MsgType.LOCATION);
			break;
		case TYPE_VIDEO:
			requestCollectionMsg(0, MsgType.VIDEO);
			break;
		case TYPE_IMAGE:
			requestCollectionMsg(0, MsgType.PICTURE);
			break;
		default:
			break;
		}
	}

	/**
	 * Points the adapter back at messages before appending, so an answer that arrives during a
	 * search replaces the search result on screen.
	 */
	protected void refeshData(ArrayList<CollectionMessage> collectionMsgs) {
		if (messages == null) {
			messages = new ArrayList<CollectionMessage>();
		}
		mAdapter.setList(messages);
		messages.addAll(collectionMsgs);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes only the first row whose id matches; with no match the list is left as it is but
	 * still redrawn.
	 */
	protected void refeshDataForRemove(CollectionMessage msgItem) {

		for (int i = 0; i < messages.size(); i++) {
			if (msgItem.getId() == messages.get(i).getId()) {
				messages.remove(i);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean getIsFavorite() {
		return isFavorite;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.favorite_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Type, lists and adapter are set up here; loadData and the listeners below all rely on
		// them.
		contentType = getContentType();
		messages = new ArrayList<CollectionMessage>();
		searchReslut = new ArrayList<CollectionMessage>();
		mAdapter = new FavoriteAdapter(getActivity());
		mAdapter.setList(messages);
		mListView = pl_favorite.getRefreshableView();
		// The search box is inflated separately and added as a list header, so it scrolls with the
		// rows.
		topSearch = getActivity()
				.getLayoutInflater()
				.inflate(R.layout.favorite_top_search_layout,
						null);
		llFavoriteHeader = (LinearLayout) topSearch
				.findViewById(R.id.llFavoriteHeader);
		et_favorite_serarch = (EditText) topSearch
				.findViewById(R.id.et_favorite_serarch);
		et_favorite_serarch.addTextChangedListener(watcher);
		// The header is added before setAdapter, which older Android versions require.
		mListView.addHeaderView(topSearch);
		pl_favorite.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pl_favorite.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The list's positions count the search header added in onViewCreated; the
				// list maps them onto what the adapter shows, the search result while searching.
				CollectionMessage collectionMessage = (CollectionMessage) parent.getItemAtPosition(position);
				// Only audio, text and picture rows open the details screen; other types do
				// nothing on a tap.
				if (MsgType.AUDIO == collectionMessage.getMsgType()
						|| MsgType.TEXT == collectionMessage.getMsgType()
						|| MsgType.PICTURE == collectionMessage.getMsgType()) {
					Intent intent = new Intent(Application.getContext(),FavoriteDetailsActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("message", collectionMessage);
							intent.putExtras(mBundle);
							// Started through the activity, so the result with
							// FavoriteActivity.REQUEST_DETAILS goes to the activity's
							// onActivityResult, not to this fragment.
							getActivity().startActivityForResult(intent, FavoriteActivity.REQUEST_DETAILS);
				} else if (MsgType.LOCATION == collectionMessage.getMsgType()) {

				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The search header has no message.
				CollectionMessage collectionMessage = (CollectionMessage) parent.getItemAtPosition(position);
				if (collectionMessage != null) {
					doDelChatRecord(collectionMessage);
				}
				// Returning true consumes the press, so no tap follows a delete.
				return collectionMessage != null;
			}
		});
		if (getIsFavorite()) {
			rlFavoriteBg.setBackgroundColor(Application.getContext()
					.getResources().getColor(R.color.white));
		}
		// Starts the first page for the type, TYPE_ALL unless a type was set before the view was
		// created.
		loadData(getContentType());
		
	}

	/**
	 * Keeps only TEXT rows whose content contains the keyword, case-sensitive, searching just the
	 * rows loaded so far; keyword "ab" matches "cab" but not "AB".
	 */
	private ArrayList<CollectionMessage> getSearchResult(
			ArrayList<CollectionMessage> lists, String keyWord) {
		ArrayList<CollectionMessage> results = new ArrayList<CollectionMessage>();
		for (int i = 0, size = lists.size(); i < size; i++) {
			if (MsgType.TEXT == lists.get(i).getMsgType()
					&& lists.get(i).getContent().contains(keyWord)) {
				results.add(lists.get(i));
			}
		}
		return results;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Hides the load view before the request, so no spinner shows while the delete runs.
	 */
	protected void doDelChatRecord(final CollectionMessage msgItem) {
		loadView.setVisibility(View.GONE);

		List<CollectMsgResult.MsgIdItem> idItems = buildDelItemList(msgItem);
		CollectionMessageManager
				.requestDeleteMsg(
						idItems,
						new CollectionMessageManager.OnMsgDeleteListener() {
							@Override
							public void onDeleted(boolean result,
									List<CollectMsgResult.MsgIdItem> idItems) {
								// The row stays when the server did not delete it.
								if (result) {
									refeshDataForRemove(msgItem);
								}
								// After the answer the list is shown if any row is left; otherwise
								// the empty view is shown instead.
								boolean hasData = (messages != null) & (messages
										.size() > 0);
								if (hasData) {
									mListView.setVisibility(View.VISIBLE);
									loadView.setVisibility(View.GONE);

								} else {
									mListView.setVisibility(View.GONE);
									loadView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						});
	}

	/**
	 * Builds a one-item list holding the row's id as a string and its message id, the form
	 * requestDeleteMsg takes.
	 */
	protected List<CollectMsgResult.MsgIdItem> buildDelItemList(
			CollectionMessage toDelMsg) {
		List<CollectMsgResult.MsgIdItem> msgIdItems = new ArrayList<CollectMsgResult.MsgIdItem>();
		CollectMsgResult.MsgIdItem msgIdItem = CollectionMessageManager
				.buildMsgItem(String.valueOf(toDelMsg.getId()),
						toDelMsg.getMessageid());
		msgIdItems.add(msgIdItem);
		return msgIdItems;
	}

	/**
	 * Clears and redraws before requesting, so rows of the previous type vanish at once instead of
	 * mixing with the new page.
	 */
	public void loadData(ContentType content) {
		setContentType(content);
		if (null != messages) {
			messages.clear();
		}
		mAdapter.notifyDataSetChanged();
		loadDataByContentType(content);
	}

	public ContentType getCurrentType() {
		return contentType;
	}

	/**
	 * With no rows there is no cursor, so no request is sent.
	 */
	private void loadMoreData(ContentType mContentType) {
		CollectionMessage lastMsgItem = null;
		if (messages != null && messages.size() > 0) {
			lastMsgItem = messages.get(messages.size() - 1);
		}
		if (null != lastMsgItem) {
			switch (mContentType) {
			case TYPE_ALL:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(), null);
				break;
			case TYPE_TEXT:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.TEXT);
				break;
			case TYPE_AUDIO:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.AUDIO);
				break;
			case TYPE_LOACATION:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.LOCATION);
				break;
			case TYPE_VIDEO:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.VIDEO);
				break;
			case TYPE_IMAGE:
				requestMoreCollectMsg(lastMsgItem.getMsgCollectionTime(),
						MsgType.PICTURE);
				break;
			default:
				break;
			}
		}
	}

	private void requestMoreCollectMsg(long maxTime, MsgType msgType) {
		CollectionMessageManager.requestCollectionMessage(maxTime, msgType,
				new CollectionMessageManager.OnMsgLoadFinishedListener() {
					@Override
					public void onLoadFinished(long maxCollectionTime,
							MsgType msgType, List<CollectionMessage> msgItems) {
						// An empty page disables pulling, ending paging until loadData resets the
						// mode.
						setLvFooterVisible(msgItems);

						if (null == msgItems || msgItems.size() == 0) {
							pl_favorite.onRefreshComplete();
							return;
						}
						ArrayList<CollectionMessage> moreMsgItems = (ArrayList<CollectionMessage>) msgItems;
						refeshData(moreMsgItems);
						pl_favorite.onRefreshComplete();
					}
				}, false);
	}

	/**
	 * Posts to the handler instead of touching views here, so the insertion runs on the thread
	 * whose Looper the handler took when the fragment was made.
	 */
	public void refreshCollectMsg(CollectionMessage collectionMessage) {
		if (null != collectionMessage) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = collectionMessage;
			msg.sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CollectionMessage collectionMessage = (CollectionMessage) msg.obj;
				if (null != collectionMessage) {
					// Index 0 puts the newest collected message at the top, ahead of the
					// time-ordered pages.
					messages.add(0, collectionMessage);
					mAdapter.notifyDataSetChanged();
					mListView.setVisibility(View.VISIBLE);
					loadView.setVisibility(View.GONE);
					// Shows the search header and hides the empty view, which an empty first page
					// may have switched.
					llFavoriteHeader.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onResume() {
		checkAndLoadData();
		super.onResume();
	}

	/**
	 * Reloads when there is no list yet; otherwise it only redraws the rows held.
	 */
	private void checkAndLoadData() {
		if (messages == null) {
			loadDataByContentType(contentType);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		// Clears the shared flag GlobalVar.canRecordPlay whenever the fragment leaves the
		// foreground.
		GlobalVar.canRecordPlay = false;
		super.onPause();
	}

	public interface MsgDataEmptyListener {
		void onMsgEmpty();

		void onMsgNotEmpty();
	}

	private void requestCollectionMsg(long maxCollectTime, MsgType type) {
		// Each first-page request takes a new number, so an older request's answer no longer
		// equals loadRequest.
		final int request = ++loadRequest;
		CollectionMessageManager.requestCollectionMessage(maxCollectTime, type,
				new CollectionMessageManager.OnMsgLoadFinishedListener() {
					@Override
					public void onLoadFinished(long maxCollectionTime,
							MsgType msgType, List<CollectionMessage> msgItems) {
						// The answer to a load made before the type was switched again is dropped.
						if (request != loadRequest) {
							return;
						}
						setLvFooterVisible(msgItems);
						// An empty first page disables pulling, hides the search header and shows
						// the empty view.
						setEmptyViewVisible(msgItems);
						mListView.setVisibility(View.VISIBLE);
						loadView.setVisibility(View.GONE);
						ArrayList<CollectionMessage> collectionMessages = (ArrayList<CollectionMessage>) msgItems;
						// refeshData appends, so loadData must have cleared the rows before this
						// request for the page to stand alone.
						refeshData(collectionMessages);
					}

					private void setEmptyViewVisible(List<CollectionMessage> msgItems) {

						if (null == msgItems || msgItems.size() == 0) {
							pl_favorite.setMode(PullToRefreshBase.Mode.DISABLED);
							llFavoriteHeader.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						} else {
							llFavoriteHeader.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
					}
				}, false);
	}

	public ContentType getContentType() {
		if (contentType == null) {
			contentType = ContentType.TYPE_ALL;
		}
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	/**
	 * Only disables pulling on an empty page; a full page leaves the mode as it was.
	 */
	private void setLvFooterVisible(List<CollectionMessage> msgItems) {
		if (null == msgItems || msgItems.size() == 0) {
			pl_favorite.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up pages further back in the current type.
		loadMoreData(getContentType());
	}
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		// An empty box points the adapter back at messages; any text recomputes the result from
		// all rows loaded, so deleting a letter widens the match again.
		@Override
		public void afterTextChanged(Editable s) {
			String value = et_favorite_serarch.getText().toString();
			if(!TextUtils.isEmpty(value)){
				searchReslut = getSearchResult(messages, value);
				mAdapter.setList(searchReslut);
				mAdapter.notifyDataSetChanged();
			}else{
				mAdapter.setList(messages);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
