/*
 * Binds each entry of the activity's videos list to a row showing a title, a subtitle and a
 * thumbnail that BitmapCache loads asynchronously. The activity must assign videos before this
 * adapter is attached, as VideoListTask does, because every method reads that list directly.
 */
package com.sample.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class VideoListAdapter extends BaseAdapter {
	final VideoListActivity activity;

	VideoListAdapter(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.videos.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.videos.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		VideoItem video = activity.videos.get(position);
		View view = null;
		// Recycled rows are reused as they are; only fresh rows are inflated.
		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(R.layout.video_list_item, null);
		} else {
			view = convertView;
		}
		TextView txtView = view.findViewById(R.id.title);
		txtView.setText(video.title);
		txtView = view.findViewById(R.id.subtitle);
		txtView.setText(video.subtitle);
		// The position tag tells ThumbnailCallback whether this row still shows this video.
		view.setTag(position);
		ImageView imgView = view.findViewById(R.id.thumb);
		// Clearing first keeps a recycled row from showing the previous video's thumbnail while
		// the new one loads.
		imgView.setImageBitmap(null);
		// Rows with no thumbnail URL, or with a version of zero or less, keep the blank image and
		// start no load.
		if (StringUtils.isNotEmpty(video.thumbUrl) && video.thumbVersion > 0) {
			BitmapCallback callback = new ThumbnailCallback(this, imgView, position);
			activity.imageLoader.load(video.thumbUrl, video.thumbVersion, activity.getTaskManager(), callback);
		}
		return view;
	}
}
