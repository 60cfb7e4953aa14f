/*
 * Adapts a list of Attachment items for a grid, showing each item's icon, looked up by resource
 * name, and its display name.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.linkcall.R;
import com.zendania.uicompoent.component.Attachment;
import com.zendania.util.ResourceUtil;

/**
 * @Description:处理当前上传文件的GrideView的适配器
 */
public class AttachmentGvAdapter extends BaseListAdapter<Attachment> {

	private Context context = null;

	private LayoutInflater inflater;

	public AttachmentGvAdapter(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Only a fresh cell is inflated and searched for its children; a recycled cell reuses the
		// ViewHolder kept in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.attachment_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivAttachmentBar = (ImageView) convertView.findViewById(R.id.ivAttachmentBar);
			viewHolder.tvAttachmentBar = (TextView) convertView.findViewById(R.id.tvAttachmentBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The drawable id is resolved by name from the item's getPicName value through
		// ResourceUtil.getDrawableId and set as the ImageView's background, not its image.
		viewHolder.ivAttachmentBar.setBackgroundDrawable(context
				.getResources().getDrawable(ResourceUtil.getDrawableId(context, getList().get(position).getPicName())));
		viewHolder.tvAttachmentBar.setText(getList().get(position).getName());
		return convertView;
	}

	private final class ViewHolder {
		ImageView ivAttachmentBar;
		TextView tvAttachmentBar;
	}

}
