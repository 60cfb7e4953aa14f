/*
 * Lists the device's phone contacts through a CursorLoader, lets the user narrow them by typing in
 * a SearchView, and sends an SMS invitation to the numbers checked in the list. Each text change
 * that differs from the current filter restarts loader 0, whose onCreateLoader builds a filtered
 * or full query; the finished cursor is swapped into the adapter. The adapter's check callback
 * shows or hides the invite text, and tapping the right header area puts the checked numbers into
 * one smsto: URI.
 */
package com.zendania.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zendania.linkcall.R;
import com.zendania.uicompoent.adpter.MobileAddressboxContactsAdapter;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * 手机通讯录列表的实现
 */
public class ContactListActivity extends RoboFragmentActivity implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnQueryTextListener {

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIv;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTitleTv;
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightTvInvited;
	
	/**
	 * Bound to the same view id as rightTvInvited, so both fields refer to one TextView.
	 */
	@InjectView(R.id.whisper_mainactivity_top_right_tv)
	private TextView rightTv;

	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;
	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;
	
	public interface OnCheckStateChanged {
		public void onCheckStateChanged(boolean isChecked);
	}

	// 联系人专用
	private final static String[] STORE_PHONES = {
			Phone.DISPLAY_NAME, // 联系人名 0
			Phone.NUMBER, // 号码 1
			Phone.PHOTO_ID, // 头像ID 2
			Phone._ID, // 数据ID 3
	};

	// 搜索条件
	private String mCurFilter;

	private MobileAddressboxContactsAdapter simpleCursorAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_address_book_contacts_layout);
		// The invite text starts hidden; only the adapter's check callback makes it visible.
		rightTv.setVisibility(View.GONE); 
		rightTv.setText(R.string.contact_list_invited);
		rightTvInvited.setVisibility(View.GONE);
		
		leftIv.setImageResource(R.drawable.lx_btn_back_normal);
		centerTitleTv.setText(getString(R.string.contact_frd));

		ListView listView = (ListView) findViewById(R.id.listView);
		SearchView searchView = (SearchView) findViewById(R.id.svContacts);
		searchView.setOnQueryTextListener(this);
		// The adapter starts with a null cursor; rows arrive later through onLoadFinished.
		simpleCursorAdapter = new MobileAddressboxContactsAdapter(this,
				R.layout.mobile_addressbox_contact_list_item, null,
				STORE_PHONES, new int[] { R.id.tvName, R.id.tvNumber });

		simpleCursorAdapter
				.setOnCheckStateChanged(new OnCheckStateChanged() {

					@Override
					public void onCheckStateChanged(boolean isChecked) {
						if (isChecked) {
							rightTv.setVisibility(View.VISIBLE);
						} else {
							rightTv.setVisibility(View.GONE);
						}
					}
				});
		listView.setAdapter(simpleCursorAdapter);
		
		rightFunctionView.setOnClickListener(this);
		leftFunctionView.setOnClickListener(this);

		// Loader id 0 must match the id restarted in onQueryTextChange.
		getSupportLoaderManager().initLoader(0, null, this);

	}

	// 搜索框的实现
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submission to the SearchView's default handling; filtering
		// happens as the text changes.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newString) {
		// An empty query is normalised to null before comparing, so clearing a box with no active
		// filter does nothing.
		String newFilter = !TextUtils.isEmpty(newString) ? newString : null;
		// Don't do anything if the filter hasn't actually changed.
		if (mCurFilter == null && newFilter == null) {
			return true;
		}
		if (mCurFilter != null && mCurFilter.equals(newFilter)) {
			return true;
		}
		// The raw text is stored, so an empty string can be kept here; onCreateLoader treats it
		// like null.
		mCurFilter = newString;
		// restartLoader drops the old query and calls onCreateLoader again with the new filter.
		getSupportLoaderManager().restartLoader(0, null, this);
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String select;
		Uri baseuUri;

		if (mCurFilter == null || "".equals(mCurFilter)) {
			// 获取所有联系人
			baseuUri = Phone.CONTENT_URI;

		} else {
			// The provider's filter URI narrows results by the query; Uri.encode escapes
			// characters such as spaces and slashes that would otherwise break the path.
			baseuUri = Uri.withAppendedPath(
					Phone.CONTENT_FILTER_URI,
					Uri.encode(mCurFilter));

		}
		// 去除无名字和无电话号码的联系人
		select = "((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))";
	     // Sorted by display name using the locale's collation, with the same projection the
	     // adapter reads.
	     return new CursorLoader(this, baseuUri, STORE_PHONES, select, null, "display_name COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves closing the old cursor to the loader, which owns it.
		simpleCursorAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Removing the cursor here keeps the adapter from reading a cursor the loader is about to
		// close.
		simpleCursorAdapter.swapCursor(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_right_view:
			StringBuilder phoneNumberStr = simpleCursorAdapter
					.getCheckedMobileMumbers();
			// Nothing is sent when no number is checked, including when the adapter returns null.
			if (!TextUtils.isEmpty(phoneNumberStr)) {
				// The adapter's string of checked numbers becomes the recipient part of a single
				// smsto: URI, with the invitation text as the message body.
				Uri uri = Uri.parse("smsto:" + phoneNumberStr.toString());
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
				mIntent.putExtra("sms_body", getString(R.string.msg_recommand_fri_tex));
				startActivity(mIntent);
				phoneNumberStr.setLength(0); // 清除掉已经加入的字符串
			}
			break;
		case R.id.top_layout_left_view:
			finish();
			break;
		default:
			break;
		}
	}

}
