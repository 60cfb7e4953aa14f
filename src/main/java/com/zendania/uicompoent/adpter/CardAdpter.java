/*
 * Backs a list of friends with checkboxes for choosing which contact cards to share. Checked rows
 * are kept as list positions in selctSet; each checkbox listener that getView installs updates the
 * set, and getView reads it back to restore the checkbox on recycled rows. Callers read the choice
 * with getIsSelected and reset it with clearSelected. onMovedToScrapHeap clears a row's picture
 * and name when the list recycles it.
 */
package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.linkcall.R;
import com.zendania.util.UserSmallAvatar;

import java.util.HashSet;
import java.util.List;

public class CardAdpter extends BaseAdapter implements AbsListView.RecyclerListener {

	List<FriendResultVO.FriendVO> list = null;
	
	Context mContext;
	
    /**
     * Holds positions in list, not friend ids, so the set only stays meaningful while the list's
     * order is unchanged.
     */
    public HashSet<Integer> selctSet;
    
    public CardAdpter(List<FriendResultVO.FriendVO> list,Context context){
    	this.list = list;
    	mContext = context;
    	selctSet = new HashSet<Integer>();
    }
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the FriendVO at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Holder holder;
		if (rowView == null) {
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.single_chat_share_card_listview_item, parent,
					false);
			holder = new Holder();
			holder.singlechat_sharecard_checkbox = (CheckBox) rowView
					.findViewById(R.id.singlechat_sharecard_checkbox);
			holder.singlechat_sharecard_tv_name = (TextView) rowView
					.findViewById(R.id.singlechat_sharecard_tv_name);
			holder.singlechat_sharecard_lv_item_picture = (ImageView) rowView
					.findViewById(R.id.singlechat_sharecard_lv_item_picture);
			rowView.setTag(holder);
		} else {
			holder = (Holder) rowView.getTag();
		}		
		holder.singlechat_sharecard_tv_name.setText(list.get(position).getNickname());	
		// Resetting to the default avatar first clears any picture left from the friend this
		// recycled row showed before.
		holder.singlechat_sharecard_lv_item_picture.setImageResource(R.drawable.default_avatar_small);
		
		FriendResultVO.FriendVO friendVO =  list.get(position);
		UserSmallAvatar.setUserSmallAvatar(holder.singlechat_sharecard_lv_item_picture, friendVO);
				
		
		// The listener is replaced before setChecked below. Restoring the state therefore fires
		// this row's listener, which re-adds or re-removes the same position, instead of the old
		// listener, which would change the position the view showed before.
		holder.singlechat_sharecard_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				if(isChecked){

					LxLog.d("CARD", "---->getview:,position:"+position);	
					selctSet.add(position);								
				}else{
					selctSet.remove(position);
				}		
			}
		});
		
		if(selctSet==null){
			holder.singlechat_sharecard_checkbox.setChecked(false);	
		}else{
			holder.singlechat_sharecard_checkbox.setChecked(selctSet.contains(position));	
		}
		
		return rowView;
	}
	
	public HashSet<Integer> getIsSelected() {
	        return selctSet;
	}

	public void clearSelected() {
	            selctSet.clear();

	}

	class Holder {
		public CheckBox singlechat_sharecard_checkbox;
		public TextView singlechat_sharecard_tv_name;
		public ImageView singlechat_sharecard_lv_item_picture;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		Holder holder = (Holder) view.getTag();
		holder.singlechat_sharecard_lv_item_picture.setImageBitmap(null);
		holder.singlechat_sharecard_checkbox = null;
		holder.singlechat_sharecard_tv_name.setText("");		
	}
}
