/*
 * Prefixes plain file paths with the file scheme so the image loader can open them.
 */
package com.zendania.util;

import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

/**
 * Turns local paths into URIs the image loader understands.
 */
public class UriUtil {

	/**
	 * A path that already has a scheme the image loader knows (http, file, content, ...) is kept;
	 * a plain file path gets "file://" in front.
	 */
	public static String CheckUri(String localPath) {
		// A null path is returned as is, before Scheme.ofUri sees it.
		if (localPath == null || Scheme.ofUri(localPath) != Scheme.UNKNOWN) {
			return localPath;
		}
		return Scheme.FILE.wrap(localPath);
	}
}
