package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.MsgType;
import com.zendania.linkcall.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rows of collected messages: the text of a TEXT message, the picture of a PICTURE message, a
 * type label for the others, and the collection time.
 */
public class FavoriteAdapter extends BaseListAdapter<CollectionMessage> {

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public FavoriteAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_list_item, parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.favorite_item_content);
			holder.picture = (ImageView) convertView.findViewById(R.id.favorite_item_picture);
			holder.time = (TextView) convertView.findViewById(R.id.favorite_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectionMessage msg = getItem(position);
		boolean isPicture = MsgType.PICTURE == msg.getMsgType();
		holder.picture.setVisibility(isPicture ? View.VISIBLE : View.GONE);
		holder.content.setVisibility(isPicture ? View.GONE : View.VISIBLE);
		if (isPicture) {
			ImageLoader.getInstance().displayImage(msg.getContent(), holder.picture);
		} else if (MsgType.TEXT == msg.getMsgType()) {
			holder.content.setText(msg.getContent());
		} else if (MsgType.AUDIO == msg.getMsgType()) {
			holder.content.setText(R.string.favorite_tab_audio);
		} else if (MsgType.LOCATION == msg.getMsgType()) {
			holder.content.setText(R.string.favorite_tab_location);
		} else {
			holder.content.setText(R.string.favorite_type_other);
		}
		holder.time.setText(timeFormat.format(new Date(msg.getMsgCollectionTime())));
		return convertView;
	}

	private static class ViewHolder {
		TextView content;
		ImageView picture;
		TextView time;
	}
}
