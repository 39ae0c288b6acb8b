/*
 * Shows the host activity's loading indicator and then starts loading url into the given WebView;
 * ProgressWebChromeClient hides the indicator once progress reaches 100.
 */
package com.sample.app;

import android.webkit.WebView;

final class PageLoadThread extends Thread {
	final WebPlayerActivity host;

	final WebView webView;

	final String url;

	PageLoadThread(WebPlayerActivity host, WebView webView, String url) {
		this.host = host;
		this.webView = webView;
		this.url = url;
	}

	@Override
	public final void run() {
		host.showLoading();
		webView.loadUrl(url);
	}

}
