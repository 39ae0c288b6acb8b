package com.sample.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Loads pictures by url and version through a cache folder: a cached file is read again, otherwise
 * the picture is downloaded into it. Results reach the callback on the main thread, never inside
 * load().
 */
final class BitmapCache {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	final File dir;

	BitmapCache(File dir) {
		this.dir = dir;
	}

	void load(final String url, int version, TaskManager manager, final BitmapCallback callback) {
		// Example: key "a/b c.png" at version 3 names file "a_b_c.png_3"; a new version means a
		// new file, which is downloaded again.
		final String key = callback.getKey(url).replaceAll("[^\\w.-]", "_") + "_" + version;
		final File file = new File(dir, key);
		callback.onLoadStart();
		if (file.exists()) {
			// Posted even for a cached file, so onLoaded never runs inside load().
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(true, file, url, callback);
				}
			});
		} else if (callback.allowDownload()) {
			// With no cached file and no download allowed, onLoadStart is the only call made.
			FileDownloadTask task = new FileDownloadTask() {
				@Override
				protected void onResult(Object result) {
					deliver(false, (File) result, url, callback);
				}

				@Override
				protected void onCancelled() {
					callback.onLoadError(url);
				}
			};
			task.file = file;
			task.attach(manager);
			// A download already running for this file is not started twice.
			if (task.register(key)) {
				task.executeGet(url);
			}
		}
	}

	private static void deliver(boolean isLocalCache, File file, String url, BitmapCallback callback) {
		Bitmap bitmap = decode(file, callback.getSize());
		if (bitmap != null) {
			callback.onLoaded(isLocalCache, bitmap);
		} else {
			callback.onLoadError(url);
		}
	}

	/**
	 * Halves the picture while it stays at least size pixels on its longer side.
	 */
	private static Bitmap decode(File file, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Example: 1000x600 at size 200 gives inSampleSize 4, so 250x150. An unreadable file
		// leaves outWidth -1, skips the loop and decodes to null.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
