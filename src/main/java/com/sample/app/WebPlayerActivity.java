package com.sample.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays a video page: shows the "title" extra and loads the "url" extra in a WebView.
 */
public class WebPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_player);
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = findViewById(R.id.webView);
		// Links are loaded in this WebView rather than handed elsewhere, as the tests check.
		webView.setWebViewClient(new LoadingWebViewClient(this));
		// The loading view stays until progress reaches 100, then hides.
		webView.setWebChromeClient(new ProgressWebChromeClient(this));
		// PageLoadThread touches views, so it runs on the UI thread.
		runOnUiThread(new PageLoadThread(this, webView, getIntent().getStringExtra("url")));
	}

	void showLoading() {
		ViewUtils.setLoading(this, true);
	}

	void hideLoading() {
		ViewUtils.setLoading(this, false);
	}
}
