/*
 * When a certain player package is installed, opens the tapped video in WebPlayerActivity, passing
 * its title and a play URL built from the API base and the item's id. Otherwise it shows an info
 * dialog whose two buttons start MarketInstallListener or FlashInstallListener.
 */
package com.sample.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class VideoClickListener implements AdapterView.OnItemClickListener {
	final VideoListActivity activity;

	VideoClickListener(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView listView, View view, int position, long id) {
		List<VideoItem> videos = activity.videos;
		// Ignores taps before the list has loaded, taps outside its bounds, and any tap that
		// selectItem rejects.
		if (videos != null && position >= 0 && position < videos.size() && activity.selectItem(position, false)) {
			if (DeviceInfo.isPackageInstalled(activity, "com.adobe.flashplayer")) {
				VideoItem item = videos.get(position);
				Intent intent = new Intent(activity, WebPlayerActivity.class);
				String url = StringUtils.joinPath(AdUtils.getApiBase(),
						"zv.play.jsp?al_id=12918&vd_id=" + item.id);
				intent.putExtra("url", url);
				intent.putExtra("title", item.title);
				activity.startActivity(intent);
			} else {
				new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("Flash播放器未安装").setMessage("播放视频需要安装Flash播放器")
						.setPositiveButton("到市场安装", new MarketInstallListener(activity))
						.setNegativeButton("安装推荐版本", new FlashInstallListener(activity)).show();
			}
		}
	}
}
