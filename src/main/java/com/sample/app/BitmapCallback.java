package com.sample.app;

import android.graphics.Bitmap;

/**
 * Receives a picture that BitmapCache loads, and tells it how to load.
 */
interface BitmapCallback {
	/**
	 * Called synchronously inside load(), before any result or error.
	 */
	void onLoadStart();

	void onLoadError(String url);

	// isLocalCache is true when the picture came from the cache folder.
	void onLoaded(boolean isLocalCache, Bitmap bitmap);

	// Maps the url to the key its cache file is named by.
	String getKey(String key);

	/**
	 * False leaves an uncached picture unloaded, with no error reported.
	 */
	boolean allowDownload();

	// Wanted size in pixels; the picture is decoded to about this size.
	int getSize();
}
