package com.sample.app;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response text as a JSON object before passing it on.
 */
public abstract class JsonResultTask extends StringResponseHandler {

	protected abstract void onJson(JSONObject json);

	@Override
	protected final void onText(String text) {
		JSONObject json;
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			// Text that is not valid JSON ends the request as a failure.
			onCancelled();
			return;
		}
		onJson(json);
	}
}
