package com.sample.app;

import android.app.Activity;
import android.view.View;

/**
 * View helpers.
 */
final class ViewUtils {

	// Shows or hides the screen's loading view.
	static void setLoading(Activity activity, boolean loading) {
		// A layout without R.id.loading makes this do nothing.
		setVisibility(activity.findViewById(R.id.loading), loading ? View.VISIBLE : View.GONE);
	}

	static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
