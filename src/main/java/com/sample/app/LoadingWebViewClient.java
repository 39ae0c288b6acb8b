/*
 * Keeps every link a page follows inside the same WebView by loading it there and returning true,
 * which stops the system from handing the URL to another app.
 */
package com.sample.app;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LoadingWebViewClient extends WebViewClient {
	final WebPlayerActivity host;

	LoadingWebViewClient(WebPlayerActivity host) {
		this.host = host;
	}

	@Override
	public final void onPageFinished(WebView wv, String url) {
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		webView.loadUrl(url);
		return true;
	}

}
