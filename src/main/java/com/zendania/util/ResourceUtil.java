/*
 * Looks up an app drawable's resource id by its name at run time, within the app's own package.
 */
package com.zendania.util;

import android.content.Context;

public class ResourceUtil {

	/**
	 * The id of the app drawable with this name, 0 when there is none.
	 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}
}
