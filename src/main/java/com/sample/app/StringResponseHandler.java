package com.sample.app;

import java.nio.charset.StandardCharsets;

/**
 * Turns the downloaded bytes into UTF-8 text before passing them on.
 */
public abstract class StringResponseHandler extends HttpBytesTask {

	protected abstract void onText(String text);

	@Override
	protected void onResult(Object result) {
		// Always UTF-8, whatever charset the reply declares; malformed bytes become U+FFFD.
		onText(new String(((ByteResult) result).bytes, StandardCharsets.UTF_8));
	}
}
