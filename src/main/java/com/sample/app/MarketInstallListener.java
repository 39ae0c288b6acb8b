/*
 * Dialog button handler that closes the dialog, then opens the market details page of one fixed
 * package through the activity it holds.
 */
package com.sample.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the market page of the Flash player.
 */
final class MarketInstallListener implements DialogInterface.OnClickListener {
	final VideoListActivity activity;

	MarketInstallListener(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.flashplayer"));
		activity.startActivity(intent);
	}
}
