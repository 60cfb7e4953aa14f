/*
 * Static picker helpers: a shared intent-extra key, and a MediaStore query that returns the image
 * file paths of one folder, with an empty cursor as fallback.
 */
package com.zendania.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

/**
 * Image picker helpers: the extra that carries the select type, and the MediaStore query for the
 * images of one folder.
 */
public class MediaChooserUtil {
	/**
	 * The key that both the sender and the reader of the picker intent must use.
	 */
	public static final String SELECT_TYPE = "select_type";

	/**
	 * The images of the bucket with this display name, newest first, with column
	 * MediaStore.Images.Media.DATA. Never null: an unanswered query gives an empty cursor.
	 */
	public static Cursor createImgsCursor(Context context, String bucketName) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// The selection matches the bucket name exactly through a bound argument, so names
		// containing quotes need no escaping. The caller owns the cursor and must close it.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { bucketName },
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		// The fallback has the same single column, so getColumnIndex(DATA) works in both cases.
		return cursor != null ? cursor : new MatrixCursor(projection);
	}
}
