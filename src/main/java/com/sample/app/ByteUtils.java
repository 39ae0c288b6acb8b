package com.sample.app;

/**
 * Byte helpers for downloaded data.
 */
final class ByteUtils {

	/**
	 * XORs the bytes with the key, repeated over their length, in place.
	 */
	static byte[] applyKey(byte[] key, byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			// Applying the same key again restores the original bytes.
			bytes[i] ^= key[i % key.length];
		}
		return bytes;
	}
}
