/*
 * Hides the host's loading indicator when a page reports full progress, and passes every progress
 * update on to the default WebChromeClient handling.
 */
package com.sample.app;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressWebChromeClient extends WebChromeClient {
	final WebPlayerActivity host;

	ProgressWebChromeClient(WebPlayerActivity host) {
		this.host = host;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			host.hideLoading();
		}
		super.onProgressChanged(view, newProgress);
	}
}
