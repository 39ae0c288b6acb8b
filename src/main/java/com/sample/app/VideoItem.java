/*
 * One list entry built from a JSON object; a missing string field becomes "" through optString,
 * and a missing thumbVersion becomes 0.
 */
package com.sample.app;

import org.json.JSONObject;

/**
 * One video of the API's list.
 */
final class VideoItem {
	final String id;
	final String title;
	final String subtitle;
	final String thumbUrl;
	final int thumbVersion;

	VideoItem(JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		subtitle = json.optString("subtitle");
		thumbUrl = json.optString("thumbUrl");
		thumbVersion = json.optInt("thumbVersion");
	}
}
