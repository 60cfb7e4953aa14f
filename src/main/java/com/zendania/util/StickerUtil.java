/*
 * Unpacks a downloaded sticker zip off the UI thread, records the folder as a sticker bar through
 * the DAO and reports the result on the UI thread. unZip schedules the work and calls unpack,
 * which streams each entry into the folder and throws for entries resolving outside it or for a
 * zip holding no files. Any exception on the way, or a false from the DAO, ends in onFailed rather
 * than onCommlpete. ZIP_UTIL is one shared instance with no fields.
 */
package com.zendania.util;

import com.zendania.Application;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.uicompoent.component.ExpressionBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs downloaded sticker zips.
 */
public class StickerUtil {

	public interface StickerDownLoadCompleteListener {
		void onCommlpete(boolean reslut, String stikcerId);

		void onFailed();
	}

	private static final ProcessStickerZipUtil ZIP_UTIL = new ProcessStickerZipUtil();

	public static ProcessStickerZipUtil getProcessStickerZipUtil() {
		return ZIP_UTIL;
	}

	public static class ProcessStickerZipUtil {

		/**
		 * Off the UI thread: unpacks the zip into destDir, deletes the zip and stores the sticker
		 * bar (id and name = the folder name, path = destDir). The listener is called on the
		 * main thread.
		 */
		public void unZip(final String zipFilePath, final String destDir,
				final StickerDownLoadCompleteListener listener) {
			Application.getInstance().runInBackground(new Runnable() {

				@Override
				public void run() {
					// The folder name serves as the bar's id and name and is what the listener
					// receives, e.g. destDir ".../stickers/cat" gives "cat".
					final String id = new File(destDir).getName();
					boolean ok;
					try {
						unpack(zipFilePath, new File(destDir));
						// Reached only after a full unpack, so if unpack throws the zip stays on
						// disk.
						new File(zipFilePath).delete();
						ok = DaoFactory.getExpressionBarDao().addExpressionBar(
								new ExpressionBar(id, id, destDir));
					} catch (Exception e) {
						ok = false;
					}
					// ok is assigned in both try and catch, so it is copied into a final local for
					// the inner Runnable.
					final boolean done = ok;
					Application.getInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (done) {
								listener.onCommlpete(true, id);
							} else {
								listener.onFailed();
							}
						}
					});
				}
			});
		}

		private void unpack(String zipFilePath, File dir) throws IOException {
			// The trailing separator stops a sibling folder such as "dir2" from passing the prefix
			// test for "dir".
			String root = dir.getCanonicalPath() + File.separator;
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipFilePath));
			try {
				byte[] buf = new byte[8192];
				int files = 0;
				for (ZipEntry e; (e = in.getNextEntry()) != null;) {
					File f = new File(dir, e.getName());
					// An entry must stay inside dir ("../" names are refused).
					if (!f.getCanonicalPath().startsWith(root)) {
						throw new IOException("bad entry " + e.getName());
					}
					if (e.isDirectory()) {
						f.mkdirs();
						continue;
					}
					// A zip need not list a file's folders before the file, so the parents are
					// created for each file.
					f.getParentFile().mkdirs();
					files++;
					OutputStream out = new FileOutputStream(f);
					try {
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				}
				// A zip holding only folder entries counts as a failure.
				if (files == 0) {
					throw new IOException("no sticker in " + zipFilePath);
				}
			} finally {
				in.close();
			}
		}
	}
}
