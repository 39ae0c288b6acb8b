/*
 * Fetches the response body of the task's request as bytes on the pool thread and optionally
 * transforms them with a key a subclass supplies. When packed is set, AdUtils unpacks them;
 * otherwise they are wrapped in a ByteResult. Any exception yields a null result.
 */
package com.sample.app;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpBytesTask extends BackgroundTask {

	public boolean packed;

	// Key applied to the downloaded bytes; none by default
	protected byte[] getKeyBytes() {
		return null;
	}

	@Override
	protected final Object doInBackground() {
		return fetchBytes();
	}

	final private ByteResult fetchBytes() {
		InputStream stream = null;
		try {
			HttpUriRequest httpRequest = buildRequest();
			HttpClient httpClient = HttpClientProvider.getClient();
			HttpResponse response = httpClient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			stream = entity.getContent();
			// Null here means the task was cancelled or the read failed partway.
			byte[] buffer = readStream(stream);
			// The key step runs before unpacking, so unpacking sees the transformed bytes.
			byte[] key = getKeyBytes();
			if (key != null) {
				buffer = ByteUtils.applyKey(key, buffer);
			}
			// Packed bytes are unpacked by AdUtils instead of being wrapped raw.
			if (packed) {
				return AdUtils.unpackBytes(buffer);
			}
			return new ByteResult(buffer);

		} catch (Throwable throwable) {
			return null;
		} finally {
			FileStore.close(stream);
		}
	}
}
