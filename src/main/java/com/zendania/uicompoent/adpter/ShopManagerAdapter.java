package com.zendania.uicompoent.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendania.activity.AlertDialogManager;
import com.zendania.linkcall.R;
import com.zendania.uicompoent.component.ExpressionBar;

/**
 * The downloaded sticker bars, each with a delete control. Delete asks for confirmation through
 * AlertDialogManager; the activity gets request DialogInfo.SHOPMANAGER_DELETE with the row in
 * "operate_item_position" and deletes it.
 */
public class ShopManagerAdapter extends BaseListAdapter<ExpressionBar> {

	public ShopManagerAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_manager_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.shop_manager_item_name)).setText(getItem(position).getName());
		convertView.findViewById(R.id.shop_manager_item_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialogManager.DialogInfo info = new AlertDialogManager.DialogInfo();
				info.title = mContext.getString(R.string.label_dlg_title_tip);
				info.content = mContext.getString(R.string.shop_manager_delete_confirm);
				info.positiveButton = mContext.getString(R.string.confirm);
				info.negativeButton = mContext.getString(R.string.cancel);
				info.requestCode = AlertDialogManager.DialogInfo.SHOPMANAGER_DELETE;
				info.operateItemPosition = position;
				AlertDialogManager.showConfirmOrCancelDialog(mContext, info);
			}
		});
		return convertView;
	}
}
