package com.sample.app;

import java.io.Closeable;

/**
 * File helpers.
 */
final class FileStore {

	// Closes quietly; null is allowed.
	static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				// A failing close is swallowed, so this can run from finally blocks.
				closeable.close();
			} catch (Exception ignore) {
			}
		}
	}
}
