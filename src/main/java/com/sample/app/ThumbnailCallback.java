package com.sample.app;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * Puts a loaded thumbnail into the row it was requested for.
 */
final class ThumbnailCallback implements BitmapCallback {
	final VideoListAdapter adapter;
	final ImageView imageView;
	final int position;

	ThumbnailCallback(VideoListAdapter adapter, ImageView imageView, int position) {
		this.adapter = adapter;
		this.imageView = imageView;
		this.position = position;
	}

	@Override
	public final void onLoadStart() {
	}

	@Override
	public final void onLoadError(String url) {
		Log.d("down icon error", url);
	}

	@Override
	public final void onLoaded(boolean isLocalCache, Bitmap bitmap) {
		// Cached or downloaded, the bitmap goes to imageView only while its row is still tagged
		// with this position; a row recycled for another video is left alone.
		View row = (View) imageView.getParent();
		if (Integer.valueOf(position).equals(row.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public final String getKey(String key) {
		return key;
	}

	@Override
	public final boolean allowDownload() {
		// Downloads happen only while the device is connected.
		return DeviceInfo.isConnected(adapter.activity);
	}

	@Override
	public final int getSize() {
		// Requested size is 240 dp in pixels.
		return adapter.activity.dpToPx(240.0F);
	}
}
