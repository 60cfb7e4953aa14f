/*
 * Shows communities in a three-column grid of square cells, each with a background image loaded by
 * Universal Image Loader and a name. The constructor builds the shared display options and the
 * cell width once, and getView applies both to every cell it inflates or recycles. The items come
 * from setCommunityItems, which stores the caller's list reference as is.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.dataprovider.CommunityResult;
import com.zendania.linkcall.R;
import com.zendania.util.AppInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区gridview适配器
 */
public class CommunityGridViewAdpter extends BaseAdapter {

	String TAG = CommunityGridViewAdpter.class.getSimpleName();
	private List<CommunityResult.CommunityItem> communityItems = new ArrayList<CommunityResult.CommunityItem>();
	DisplayImageOptions defaultOptions = null;

	private final LayoutInflater mLayoutInflater = LayoutInflater
			.from(Application.getContext());
	
	int width;

	public CommunityGridViewAdpter(Context context) {
		// The same placeholder is shown while loading, for an empty URI and on failure, and images
		// are cached both in memory and on disc.
		defaultOptions =  new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lx_loading_small_bg)
				.showImageForEmptyUri(R.drawable.lx_loading_small_bg)
				.showImageOnFail(R.drawable.lx_loading_small_bg)
				.considerExifParams(true).cacheInMemory(true)
				.cacheOnDisc(true).build();
		WindowManager wm = (WindowManager) Application.getContext().getSystemService(Context.WINDOW_SERVICE);
		// Screen width minus four margins (two edges and two gaps between three columns), split
		// three ways: a 1080 px screen with a 12 px margin gives (1080 - 48) / 3 = 344 px per
		// cell.
		width = (wm.getDefaultDisplay().getWidth() - Application.getContext().getResources().getDimensionPixelSize(R.dimen.communityMargin) * 4 )/ 3;
		
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mLayoutInflater
					.inflate(R.layout.community_view_item, null);
			// Using the width for both sides makes each cell square.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			mViewHolder.communityBgIv = (ImageView) convertView
					.findViewById(R.id.iv);
			mViewHolder.communityNameTv = (TextView) convertView
					.findViewById(R.id.communityName);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		CommunityResult.CommunityItem communityItem = communityItems.get(position);
		// A null item leaves a recycled cell showing whatever it was last bound to.
		if (communityItem != null) {
			// No load is started for an empty background URL; a recycled cell's load is cancelled
			// and the placeholder shown instead.
			if (!TextUtils.isEmpty(communityItem.getBackground())) {
				ImageLoader.getInstance().displayImage(communityItem.getBackground(), mViewHolder.communityBgIv, defaultOptions);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(mViewHolder.communityBgIv);
				mViewHolder.communityBgIv.setImageResource(R.drawable.lx_loading_small_bg);
			}
			if (AppInfoUtil.isComplexOrSimply()) {
				mViewHolder.communityNameTv.setText(communityItem.getCnName());
			} else {
				mViewHolder.communityNameTv.setText(communityItem.getEnName());
			}
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView communityBgIv;
		TextView communityNameTv;
	}

	
	public int getCount() {
		return communityItems.size();
	}

	
	public Object getItem(int position) {
		return communityItems.get(position);
	}

	
	public long getItemId(int position) {
		// Ids come from the item's hashCode, so two items with equal hashes get the same id.
		return communityItems.get(position).hashCode();
	}

	public List<CommunityResult.CommunityItem> getCommunityItems() {
		return communityItems;
	}

	public void setCommunityItems(
			List<CommunityResult.CommunityItem> communityItems) {
		// Nothing is notified here, so the grid shows the new list only after notifyDataSetChanged
		// is called.
		this.communityItems = communityItems;
	}
	
}
