/*
 * Fills an ImageView with a friend's avatar. With no friend or no avatar URL it sets the default
 * picture directly; otherwise the image loader fetches the avatar with shared options.
 */
package com.zendania.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.linkcall.R;

/**
 * Shows a friend's avatar through the image loader, with the small default avatar while loading,
 * when there is none and when loading fails.
 */
public class UserSmallAvatar {

	/**
	 * Built once for all calls; loaded avatars are cached both in memory and on disk.
	 */
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar_small)
			.showImageForEmptyUri(R.drawable.default_avatar_small)
			.showImageOnFail(R.drawable.default_avatar_small)
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * Same as setUserSmallAvatar.
	 */
	public static void setUserAvatarIv(ImageView iv, FriendResultVO.FriendVO vo) {
		setUserSmallAvatar(iv, vo);
	}

	public static void setUserSmallAvatar(ImageView iv, FriendResultVO.FriendVO vo) {
		// A null friend has to be caught here, because the loader is only ever given vo.avatar.
		if (vo == null || TextUtils.isEmpty(vo.avatar)) {
			iv.setImageResource(R.drawable.default_avatar_small);
		} else {
			ImageLoader.getInstance().displayImage(vo.avatar, iv, OPTIONS);
		}
	}
}
