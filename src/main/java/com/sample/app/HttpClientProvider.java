package com.sample.app;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * One HTTP client for all tasks; its pooled connections make it safe on the pool's threads.
 */
final class HttpClientProvider {
	private static HttpClient client;

	/**
	 * Synchronized so racing first calls create only one client.
	 */
	static synchronized HttpClient getClient() {
		if (client == null) {
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
			// At most 8 connections per host; further requests wait for one.
			manager.setDefaultMaxPerRoute(8);
			client = new DefaultHttpClient(manager);
		}
		return client;
	}
}
