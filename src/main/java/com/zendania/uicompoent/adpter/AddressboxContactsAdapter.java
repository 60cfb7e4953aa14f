/*
 * Lists address-book contacts from a cursor and puts a call button on each row. newView caches
 * each row's child views in a ViewHolder tag, and bindView fills them, loads the avatar through
 * getContactPhoto or a default drawable, and wires the button to startCalling. startCalling passes
 * the name, the number and the avatar as PNG bytes from bitmapToBytes to VoipOutGoingActivity.
 */
package com.zendania.uicompoent.adpter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.activity.VoipOutGoingActivity;
import com.zendania.linkcall.R;

import java.io.ByteArrayOutputStream;

public class AddressboxContactsAdapter extends SimpleCursorAdapter {

	Context context;
	Bitmap contactPhoto = null;

	
	public AddressboxContactsAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// super.newView inflates the layout given to the constructor; keeping the holder in the
		// tag saves bindView from calling findViewById again on recycled rows.
		View v = super.newView(context, cursor, parent);

		ViewHolder holder = new ViewHolder();
		holder.tvName = (TextView) v.findViewById(R.id.tvName);
		holder.tvNumber = (TextView) v.findViewById(R.id.tvNumber);
		holder.ivUserAvatar = (ImageView) v.findViewById(R.id.ivUserAvatar);
		holder.ivCall = (ImageView) v.findViewById(R.id.ivCall);
		v.setTag(holder);
		return v;
	}

	
	@Override
	public void bindView(View v, Context context, final Cursor cursor) {
		ViewHolder holder = (ViewHolder) v.getTag();

		// Columns are read by index, so the cursor's projection must put the name at 0, the number
		// at 1 and the photo id at 2.
		final String name = cursor.getString(0);
		if (!TextUtils.isEmpty(name)) {
			holder.tvName.setText(name);
		}
		final String phoneNumber = cursor.getString(1);
		if (!TextUtils.isEmpty(phoneNumber)) {
			holder.tvNumber.setText(phoneNumber);
		}

		long photoId = cursor.getLong(2);
		if (photoId > 0) {
			// Ids of 0 or below skip the contacts query and use the bundled default avatar.
			contactPhoto = getContactPhoto(context, photoId, null);
		} else {
				contactPhoto =BitmapFactory.decodeResource(Application.getContext().getResources(),
						R.drawable.default_avatar_middle);
				
		}
		holder.ivUserAvatar.setImageBitmap(contactPhoto);
		// The listener captures this row's bitmap in a local because the shared contactPhoto field
		// is overwritten as soon as the next row is bound.
		final Bitmap rowPhoto = contactPhoto;
		// 给通讯录里面的打电话按钮添加呼叫事件
		holder.ivCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rowPhoto != null) {
					startCalling(name, phoneNumber,
							bitmapToBytes(rowPhoto));

				} else {
					startCalling(name, phoneNumber, null);
				}
			}
		});

		super.bindView(v, context, cursor);
	}

	// 根据选中的联系人信息发起语音呼叫
	private void startCalling(String name, String phoneNumber, byte[] avatar) {
		Intent newIntent = new Intent(Application.getContext(),
				VoipOutGoingActivity.class);
		newIntent.putExtra("name", name);
		newIntent.putExtra("uid", phoneNumber);
		newIntent.putExtra("avatar", avatar);
		// The intent is started from the application context rather than an Activity, which
		// Android allows only with FLAG_ACTIVITY_NEW_TASK.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Application.getContext().startActivity(newIntent);
	}

	static final class ViewHolder {
		public TextView tvName;
		public TextView tvNumber;
		public ImageView ivUserAvatar;
		public ImageView ivCall;
	}

	/**
	 * Reads the PHOTO blob of the contacts Data row with id photoId and decodes it at half size.
	 * It returns null for a negative id, a missing row, a null blob or any exception, and the
	 * finally block closes the cursor in every case. A caller's options object is modified in
	 * place.
	 */
	public Bitmap getContactPhoto(Context context, long photoId,
			BitmapFactory.Options options) {
		if (photoId < 0) {
			return null;
		}
		Cursor photoCursor = null;
		try {
			photoCursor = context.getContentResolver().query(
					ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
			if (photoCursor != null && photoCursor.moveToFirst()
					&& !photoCursor.isNull(0)) {
				byte[] photoData = photoCursor.getBlob(0);

				if (options == null) {
					options = new BitmapFactory.Options();
				}
				options.inTempStorage = new byte[16 * 1024];

				// A sample size of 2 halves each side, so a 96x96 stored photo decodes to 48x48, a
				// quarter of the pixels.
				options.inSampleSize = 2;

				return BitmapFactory.decodeByteArray(photoData, 0,
						photoData.length, options);
			}
		} catch (Throwable t) {

		} finally {
			if (photoCursor != null) {
				photoCursor.close();
			}
		}
		return null;
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();

	}

}
