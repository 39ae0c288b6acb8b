package com.sample.app;

/**
 * The bytes an HttpBytesTask delivers.
 */
final class ByteResult {
	/**
	 * Holds the array as passed; the constructor makes no copy.
	 */
	final byte[] bytes;

	ByteResult(byte[] bytes) {
		this.bytes = bytes;
	}
}
