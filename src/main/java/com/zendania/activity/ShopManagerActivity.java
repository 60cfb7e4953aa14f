/*
 * Lists the stored expression bars and deletes the ones the user confirms, collecting their ids
 * for ShopActivity. A delete arrives as a dialog result carrying the list position. The id is
 * removed from the DAO first, and only then from the adapter list. Leaving by the header button or
 * the back key runs callback, which joins the ids with commas and sets them as the RESULT_OK data
 * under ShopActivity.REMOVE_IDS.
 */
package com.zendania.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;
import com.zendania.uicompoent.adpter.ShopManagerAdapter;
import com.zendania.uicompoent.component.ExpressionBar;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class ShopManagerActivity extends LxBaseActivity {
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTitleTv;

	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;

	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;

	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightTV;

	@InjectView(R.id.lvStickers)
	private ListView lvStickers;

	private ShopManagerAdapter shopManagerAdapter;

	private ArrayList<ExpressionBar> myDownloadSticker = null;

	/**
	 * Ids deleted in this session, in deletion order; callback reads them.
	 */
	private ArrayList<String> removeIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_manager_layout);
		centerTitleTv.setText(R.string.paster_store_manager);
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);

		rightFunctionView.setVisibility(View.GONE);

		leftFunctionView.setOnClickListener(this);

		myDownloadSticker = DaoFactory.getExpressionBarDao()
				.getExpressionBarList();

		shopManagerAdapter = new ShopManagerAdapter(this);

		shopManagerAdapter.setList(myDownloadSticker);
		lvStickers.setAdapter(shopManagerAdapter);

		removeIds = new ArrayList<String>();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (AlertDialogManager.DialogInfo.SHOPMANAGER_DELETE == requestCode && data != null) {
				int position = data.getIntExtra(
						AlertDialogManager.DialogInfo.OPERATION_ITEM_POSITION, -1);

				// The default of -1 marks a missing position, and then nothing is deleted.
				if (position >= 0) {
					String removeId = shopManagerAdapter
							.getList().get(position).getId();
					// The database delete comes first; on failure the row stays listed and its id
					// is not reported.
					boolean reslut = DaoFactory.getExpressionBarDao()
							.deleteExpressionBar(removeId);
					if (reslut) {
						removeIds.add(removeId);
						shopManagerAdapter.getList().remove(position);
						shopManagerAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(
								ShopManagerActivity.this,
								R.string.stickerDdeletFailed,
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Every back press sets the result before finishing, so ShopActivity sees the deletions
		// whichever way the user leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			callback();
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_left_view:
			callback();
			finish();
			break;

		default:
			break;
		}
		super.onClick(v);
	}


	/**
	 * Builds "a,b," and then drops the trailing comma, so ids a and b give "a,b". With no
	 * deletions no result is set, and the caller gets the default RESULT_CANCELED.
	 */
	private void callback() {
		String ids = "";
		if (removeIds != null && removeIds.size() > 0) {
			int j = removeIds.size();
			for (int i = 0; i < j; i++) {
				ids += removeIds.get(i) + ",";
			}
		}

		if(!TextUtils.isEmpty(ids)&&ids.contains(",")){
			Bundle bundle = new Bundle();
			bundle.putSerializable(ShopActivity.REMOVE_IDS, ids.substring(0, ids.length()-1));
			Intent resultIntent = new Intent();
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
		}
	}

}
