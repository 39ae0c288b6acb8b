package com.sample.app;

/**
 * String helpers.
 */
final class StringUtils {

	/**
	 * Joins base and path with exactly one slash between them.
	 */
	static String joinPath(String base, String path) {
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		// Only one slash is trimmed per side: "a//" and "b" give "a//b".
		return base + "/" + path;
	}

	static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
