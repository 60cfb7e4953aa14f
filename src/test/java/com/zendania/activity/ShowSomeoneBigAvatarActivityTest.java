/*
 * Checks that the big-avatar screen shows the picture named by its FRIEND_BIG_AVATAR extra, and
 * that it falls back to the bundled big default when the intent has no extra. Each case builds a
 * fresh activity through the show helper.
 */
package com.zendania.activity;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zendania.Application;
import com.zendania.linkcall.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowSomeoneBigAvatarActivityTest {

	@Test
	public void loadsGivenAvatarElseDefault() throws Exception {
		File file = new File(Application.getContext().getCacheDir(), "big.png");
		FileOutputStream out = new FileOutputStream(file);
		// A 7×5 PNG is written to the cache dir, so its width of 7 can only come from this file
		// and not from the default drawable.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageView shown = show(new Intent().putExtra(ShowSomeoneBigAvatarActivity.FRIEND_BIG_AVATAR, "file://" + file.getPath()));
		// The image arrives asynchronously, and until then the drawable is not a BitmapDrawable,
		// so casting before the wait would fail.
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
		assertEquals(7, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		ImageView empty = show(new Intent());
		// With no extra, the shadow records that the drawable came from default_avatar_big.
		assertEquals(R.drawable.default_avatar_big, shadowOf(empty.getDrawable()).getCreatedFromResId());
	}

	private static ImageView show(Intent intent) {
		// The class is set on the intent so that both the bare intent and the one carrying the
		// extra open this activity.
		intent.setClass(Application.getContext(), ShowSomeoneBigAvatarActivity.class);
		return (ImageView) Robolectric.buildActivity(ShowSomeoneBigAvatarActivity.class, intent).setup().get()
				.findViewById(R.id.someone_big_avatar_iv);
	}
}
