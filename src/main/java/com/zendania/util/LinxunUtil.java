/*
 * Mostly static helpers, with the bitmap path the most involved. bounds() reads only an image's
 * header, decode() picks a power-of-two sample size from it and decodes, and scale() resizes to
 * the exact target while recycling the intermediate bitmap. compress() then lowers JPEG or WEBP
 * quality in steps of ten to get close to a byte limit, either to save to the cache folder or to
 * return the bytes. The one instance method, loginWhisperLinphone, blocks its thread while it
 * waits for the SIP core.
 */
package com.zendania.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.api.ZendaNiaService;
import com.zendania.common.LxLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * App helpers: toasts, app and screen facts, volume keys, the SIP login, network state and the
 * bitmap scaling and compression used for picture messages.
 */
public class LinxunUtil {

	private static final String TAG = "LinxunUtil";
	/** How long loginWhisperLinphone waits for the service to create the SIP core. */
	private static final long CORE_WAIT_MS = 10 * 1000;

	/**
	 * Used only by loginWhisperLinphone, to start the service.
	 */
	private final Context mContext;

	public LinxunUtil(Context context) {
		mContext = context;
	}

	public static void toastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(String text) {
		toastShow(Application.getContext(), text);
	}

	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static String getVersionName(Context context) {
		try {
			// Returns versionName as the manifest declares it; only a missing package gives the
			// empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Hides the hint after delayMs. */
	public static void dismissHintAfterTime(final View hint, int delayMs) {
		// postDelayed runs the hide on the view's UI thread. No handle is kept, so the hide cannot
		// be cancelled.
		hint.postDelayed(new Runnable() {
			@Override
			public void run() {
				hint.setVisibility(View.GONE);
			}
		}, delayMs);
	}

	/** Keeps loading images while the list scrolls and pauses on a fling. */
	public static void setOnScrollListener(ListView listView) {
		// The arguments mean: don't pause on scroll, pause on fling. This replaces any scroll
		// listener the list already had.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
	}

	public static int getScreenResolutionWidth(Context context) {
		// The pixel width in the current orientation, so it changes on rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The volume keys change the call volume; other keys are left alone (false). */
	public static boolean onKeyVolumeAdjust(int keyCode) {
		if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}
		AudioManager am = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
		// Adjusts the voice-call stream even outside a call and shows the system volume UI.
		// Returning true tells the key handler that the event is consumed.
		am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, keyCode == KeyEvent.KEYCODE_VOLUME_UP
				? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	/** A manifest meta-data value (int or string) of the application as text, "" when absent. */
	public static String readMetaDataIntStr(Context context, String metaKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.get keeps the stored type, so integer meta-data 123 becomes "123"; a missing
			// key or a missing meta-data bundle gives "".
			Object value = info.metaData == null ? null : info.metaData.get(metaKey);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Registers the account on the SIP core. Runs on a worker thread: starts the service if needed
	 * and waits up to ten seconds for it to create the core.
	 */
	public void loginWhisperLinphone(String userid, String password, String sipDomain) {
		if (!ZendaNiaService.isReady()) {
			// Starts the service only when it reports not ready; the core then appears
			// asynchronously, which is why the wait below is needed.
			mContext.startService(new Intent(Intent.ACTION_MAIN).setClass(mContext, ZendaNiaService.class));
		}
		long end = System.currentTimeMillis() + CORE_WAIT_MS;
		try {
			// Checks every 100 ms until the core exists or ten seconds pass. This blocks the
			// caller, so it must not run on the main thread.
			while (!MOTTManager.isInstanciated() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag and falls through to one last check, so an interrupted
			// wait still registers if the core has just appeared.
			Thread.currentThread().interrupt();
		}
		if (MOTTManager.isInstanciated()) {
			MOTTManager.getLc().register(userid, password, sipDomain);
		} else {
			LxLog.e(TAG, "no SIP core, " + userid + " not registered");
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The image scaled so neither side exceeds max; null when it cannot be read. */
	public static Bitmap decodeBitmapInmaxWidthHeight(String path, int max) {
		BitmapFactory.Options opts = bounds(path);
		if (opts == null) {
			return null;
		}
		// Samples on the longer side, so that side stays at least max before the exact resize. For
		// example, 3000 px with max 1000 decodes at sample 2 to 1500 px, then scales by 1000/1500
		// down to 1000.
		Bitmap bitmap = decode(path, opts, Math.max(opts.outWidth, opts.outHeight), max);
		// Returned unchanged when decoding failed or the image already fits; for example, a 4000
		// px image with max 1000 decodes at sample 4 to exactly 1000.
		if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= max) {
			return bitmap;
		}
		float scale = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
		return scale(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
	}

	/** The image scaled to the given width, height in proportion; null when it cannot be read. */
	public static Bitmap decodeBitmapInFixedWidth(String path, int width) {
		BitmapFactory.Options opts = bounds(path);
		if (opts == null) {
			return null;
		}
		Bitmap bitmap = decode(path, opts, opts.outWidth, width);
		if (bitmap == null) {
			return null;
		}
		// The height keeps the aspect ratio and is at least 1 px, so 1200x900 at width 600 gives
		// 450. An image narrower than width decodes at sample 1 and is scaled up.
		return scale(bitmap, width, Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth())));
	}

	/** The format of the image file: PNG, WEBP, else JPEG. */
	public static Bitmap.CompressFormat getType(String path) {
		BitmapFactory.Options opts = bounds(path);
		// Reads only the header; an unreadable file gives a null type and therefore JPEG.
		String mime = opts == null ? null : opts.outMimeType;
		if ("image/png".equals(mime)) {
			return Bitmap.CompressFormat.PNG;
		}
		if ("image/webp".equals(mime)) {
			return Bitmap.CompressFormat.WEBP;
		}
		return Bitmap.CompressFormat.JPEG;
	}

	/** Saves the bitmap, at most maxBytes where the format allows, in the app's cache dir. */
	public static String saveBitmap(Bitmap bitmap, int maxBytes, Bitmap.CompressFormat format) {
		File dir = new File(Application.getContext().getCacheDir(), "images");
		dir.mkdirs();
		// Named after the current millisecond, with an extension from the format: "jpg" for JPEG,
		// otherwise the lower-case enum name, such as "png".
		File file = new File(dir, System.currentTimeMillis() + "."
				+ (format == Bitmap.CompressFormat.JPEG ? "jpg" : format.name().toLowerCase()));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The whole compressed image is built in memory before it is written.
			out.write(compress(bitmap, format, maxBytes));
			return file.getAbsolutePath();
		} catch (IOException e) {
			LxLog.e(TAG, "saveBitmap: " + e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the bytes are written or the path is already null
				}
			}
		}
	}

	/** JPEG bytes of the bitmap, lowering the quality to get under maxBytes; null for no bitmap. */
	public static byte[] compressToBytesforsize(Bitmap bitmap, int maxBytes) {
		// Always produces JPEG, whatever the source format.
		return bitmap == null ? null : compress(bitmap, Bitmap.CompressFormat.JPEG, maxBytes);
	}

	private static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int maxBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Starts at full quality. The loop retries at 90, 80 and so on while the output exceeds
		// maxBytes, and stops at 10 even if the result is still larger.
		int quality = 100;
		bitmap.compress(format, quality, out);
		// PNG is lossless: quality changes nothing.
		while (format != Bitmap.CompressFormat.PNG && out.size() > maxBytes && quality > 10) {
			quality -= 10;
			// reset clears the stream so that each attempt measures only its own output.
			out.reset();
			bitmap.compress(format, quality, out);
		}
		return out.toByteArray();
	}

	private static BitmapFactory.Options bounds(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes only the header: no pixels are allocated, but outWidth, outHeight and
		// outMimeType are filled in.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Sizes of zero or less mean the header could not be decoded. The options are returned so
		// decode can reuse them, and decode must clear inJustDecodeBounds first.
		return opts.outWidth > 0 && opts.outHeight > 0 ? opts : null;
	}

	/** Decodes with the largest power-of-two sampling that keeps size at least target. */
	private static Bitmap decode(String path, BitmapFactory.Options opts, int size, int target) {
		int sample = 1;
		// Doubles the sample while the sampled size still reaches target. With size 4000 and
		// target 1000, it tries 2000 and 1000 (both kept), then 500, and stops at 4.
		while (size / (sample * 2) >= target) {
			sample *= 2;
		}
		// Must be cleared here because the options come from bounds(); otherwise the call would
		// again decode only the header and return a null bitmap.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// The source is recycled, so callers must not use the bitmap they passed in once a new one
		// comes back; when the size already matches, the same object is returned without being
		// recycled.
		bitmap.recycle();
		return scaled;
	}
}
