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
		ImageView target;
		// A cached hit goes to the row currently tagged with this position, which may no longer be
		// imageView; no visible row means the bitmap is dropped.
		if (isLocalCache) {
			// The row may have been recycled; look it up again by its position tag
			View tmpView = adapter.activity.listView.findViewWithTag(position);
			if (tmpView != null) {
				target = tmpView.findViewById(R.id.thumb);
			} else {
				target = null;
			}
		} else {
			target = imageView;
		}
		if (target != null) {
			target.setImageBitmap(bitmap);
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
