/*
 * Static file helpers that share one rule: app folders come from dir(), which prefers the
 * app-specific external files folder and falls back to internal storage. Image-loader paths go
 * through the loader's disc cache. Every stream copy goes through copy(), which always closes both
 * streams.
 */
package com.zendania.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendania.Application;
import com.zendania.common.LxLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app: the image loader's cache, camera shots, stickers, and stream helpers.
 */
public class IOUtils {
	private static final String TAG = "IOUtils";

	/**
	 * The folder of the image loader's disc cache (where it keeps the file of any URL), or null
	 * before the loader is set up.
	 */
	public static File getImageLoaderCacheDir() {
		ImageLoader loader = ImageLoader.getInstance();
		return loader.isInited() ? loader.getDiscCache().get("").getParentFile() : null;
	}

	/**
	 * A new file for the camera to write a shot into (not created yet).
	 */
	public static File getCameraTempFile() throws IOException {
		File dir = dir(Environment.DIRECTORY_PICTURES);
		// A failing mkdirs is an error only when the folder still does not exist, so an existing
		// folder passes.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// Named after the current millisecond; the file itself is left for the camera to create.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Copies in to out and closes both; a failure is logged.
	 */
	public static void writeTo(InputStream in, OutputStream out) {
		try {
			// copy closes both streams even when it fails, so callers must not reuse them
			// afterwards.
			copy(in, out);
		} catch (IOException e) {
			LxLog.e(TAG, "writeTo failed: " + e);
		}
	}

	/**
	 * The file the image loader's disc cache keeps for this URL, so a file written there is shown
	 * without downloading it.
	 */
	public static File getFileByUrl(String url) {
		return ImageLoader.getInstance().getDiscCache().get(url);
	}

	/**
	 * The folder downloaded sticker zips and their unpacked folders go to.
	 */
	public static String getStickerDir() {
		File dir = new File(dir(null), "sticker");
		// The mkdirs result is ignored, so the path is returned even when the folder could not be
		// made.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static boolean isLocFileExist(String path) {
		// Null or empty paths give false, and so do folders.
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	/**
	 * The whole file, or null when it cannot be read.
	 */
	public static byte[] getBytes(String path) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads the whole file into memory. A missing file fails in the FileInputStream
			// constructor and also gives null.
			copy(new FileInputStream(path), out);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	private static File dir(String type) {
		Context context = Application.getContext();
		File dir = context.getExternalFilesDir(type);
		// getExternalFilesDir returns null when shared storage is unavailable. In that case the
		// same type name is used under the internal files folder, and a null type means the folder
		// root.
		return dir != null ? dir : new File(context.getFilesDir(), type != null ? type : "");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// try-with-resources closes out and then in, even when a read or write throws.
		try (InputStream i = in; OutputStream o = out) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = i.read(buf)) != -1) {
				o.write(buf, 0, n);
			}
		}
	}
}
