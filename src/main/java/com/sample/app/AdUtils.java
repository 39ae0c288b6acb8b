package com.sample.app;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * The API base, the external storage folder and unpacking of packed replies.
 */
final class AdUtils {

	/**
	 * The API base comes from the system property "api.base", by default a server on this machine.
	 */
	static String getApiBase() {
		// A body that is not gzip fails with an IOException before any byte is read; the whole
		// unpacked body is held in memory.
		return System.getProperty("api.base", "http://127.0.0.1:8080/");
	}

	static File getExternalFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	// Packed replies are gzip streams.
	static ByteResult unpackBytes(byte[] bytes) throws IOException {
		return new ByteResult(new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes());
	}
}
