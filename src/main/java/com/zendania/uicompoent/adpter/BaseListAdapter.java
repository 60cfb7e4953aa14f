package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list the caller owns: setList keeps the reference, so changes the caller
 * makes to the list show after notifyDataSetChanged(). Subclasses only write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected List<T> mList = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<T> list) {
		mList = list;
	}

	public List<T> getList() {
		return mList;
	}
}
