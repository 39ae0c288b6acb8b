/*
 * Parses the video-list JSON reply into VideoItem objects, stores them on the activity and shows
 * the list with a fresh adapter, selecting the first item. A reply without a "videos" array, like
 * text JsonResultTask cannot parse, shows the load-error toast through onCancelled.
 */
package com.sample.app;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class VideoListTask extends JsonResultTask {

	final VideoListActivity activity;

	VideoListTask(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final void onCancelled() {
		Toast.makeText(activity, R.string.loadError, Toast.LENGTH_LONG).show();
	}

	@Override
	protected final void onJson(JSONObject json) {
		JSONArray array = json.optJSONArray("videos");
		if (array == null) {
			onCancelled();
			return;
		}
		List<VideoItem> videos = new ArrayList<>();
		int size = array.length();
		for (int i = 0; i < size; i++) {
			// Entries that are not JSON objects are skipped, so an array of three entries where
			// one is a number gives two videos.
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				videos.add(new VideoItem(obj));
			}
		}
		// Assigned before setAdapter because the adapter reads activity.videos in getCount.
		activity.videos = videos;
		ViewUtils.setLoading(activity, false);
		ViewUtils.setVisibility(activity.listView, View.VISIBLE);
		VideoListAdapter adapter = new VideoListAdapter(activity);
		activity.listView.setAdapter(adapter);
		activity.selectItem(0, true);
	}
}
