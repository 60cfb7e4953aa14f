package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendania.dataprovider.BucketEntry;
import com.zendania.linkcall.R;
import com.zendania.util.UriUtil;

import java.util.ArrayList;

/**
 * Rows of image folders: a thumbnail of one of the folder's images and the folder name.
 */
public class SelectImgListViewAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final ArrayList<BucketEntry> mList;

	public SelectImgListViewAdapter(Context context, ArrayList<BucketEntry> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BucketEntry getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_img_list_item, parent, false);
		}
		BucketEntry entry = mList.get(position);
		((TextView) convertView.findViewById(R.id.select_img_item_name)).setText(entry.getBucketName());
		ImageLoader.getInstance().displayImage(UriUtil.CheckUri(entry.getBucketUrl()),
				(ImageView) convertView.findViewById(R.id.select_img_item_iv));
		return convertView;
	}
}
