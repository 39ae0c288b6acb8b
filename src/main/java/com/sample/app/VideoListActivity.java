/*
 * Shows a video list. initViews sets up an on-disk bitmap cache and the list's click listener.
 * loadVideos then hides the list, shows the loading state and starts a VideoListTask GET whose
 * JSON reply fills videos and attaches the adapter. The search menu action repeats the load.
 */
package com.sample.app;

import android.view.View;
import android.widget.ListView;

import java.util.List;

public class VideoListActivity extends MenuActivity {
	ListView listView;
	BitmapCache imageLoader;
	List<VideoItem> videos;

	@Override
	public final boolean onBackKey() {
		// Back always closes the screen and reports the key as handled.
		finish();
		return true;
	}

	@Override
	protected final int[] getTabIds() {
		return new int[0];
	}

	@Override
	protected final int getMenuResId() {
		return R.menu.menu_video_list;
	}

	@Override
	protected final void initViews() {
		// Thumbnails that VideoListAdapter requests are cached under the external "zv" directory.
		imageLoader = new BitmapCache(AdUtils.getExternalFile("zv"));

		listView = findViewById(R.id.listView);
		listView.setOnItemClickListener(new VideoClickListener(this));

		loadVideos();
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.activity_video_list;
	}

	@Override
	protected final boolean handleMenuAction(int action) {
		switch (action) {
		case R.id.search:
			loadVideos();
			return true;

		default:
			return super.handleMenuAction(action);
		}
	}

	private void loadVideos() {
		ViewUtils.setLoading(this, true);
		ViewUtils.setVisibility(listView, View.GONE);
		String url = StringUtils.joinPath(AdUtils.getApiBase(), "zv.index.jsp?al_id=12918&");
		// The reply arrives later, in VideoListTask.onJson or, on failure, in its onCancelled.
		VideoListTask task = new VideoListTask(this);
		task.executeGet(url);
	}
}
