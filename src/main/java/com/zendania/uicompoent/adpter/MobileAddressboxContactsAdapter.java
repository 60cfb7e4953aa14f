package com.zendania.uicompoent.adpter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zendania.activity.ContactListActivity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Phone contacts (cursor column 1 = number) with a check box per row; the checked numbers are
 * joined for one "smsto:" invitation.
 */
public class MobileAddressboxContactsAdapter extends SimpleCursorAdapter {

	private final Set<String> mChecked = new LinkedHashSet<String>();
	private final StringBuilder mCheckedNumbers = new StringBuilder();
	private ContactListActivity.OnCheckStateChanged mOnCheckStateChanged;

	public MobileAddressboxContactsAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}

	public void setOnCheckStateChanged(ContactListActivity.OnCheckStateChanged listener) {
		mOnCheckStateChanged = listener;
	}

	/** The row layout with a check box at its end; the box is the row's tag. */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(super.newView(context, cursor, row), new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		CheckBox box = new CheckBox(context);
		box.setFocusable(false);
		row.addView(box);
		row.setTag(box);
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		final String number = cursor.getString(1);
		CheckBox box = (CheckBox) view.getTag();
		box.setOnCheckedChangeListener(null);
		box.setChecked(mChecked.contains(number));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mChecked.add(number);
				} else {
					mChecked.remove(number);
				}
				if (mOnCheckStateChanged != null) {
					mOnCheckStateChanged.onCheckStateChanged(!mChecked.isEmpty());
				}
			}
		});
	}

	/** The checked numbers separated by ";", in this adapter's own builder. */
	public StringBuilder getCheckedMobileMumbers() {
		mCheckedNumbers.setLength(0);
		for (String number : mChecked) {
			mCheckedNumbers.append(mCheckedNumbers.length() > 0 ? ";" : "").append(number);
		}
		return mCheckedNumbers;
	}
}
