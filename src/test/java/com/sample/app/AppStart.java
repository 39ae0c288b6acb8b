/*
 * Runs the list screen end to end under Robolectric. It starts a VideoApiStub server on a free
 * port over the stubs folder and points the app at it through api.base. It then waits until every
 * row whose video has a thumbnail shows one, prints each row's texts, and draws the whole window
 * into target/screenshot.png.
 */
package com.sample.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the launcher against the stub server, prints its rows and saves a
 * screenshot of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		VideoApiStub stub = new VideoApiStub(0, new File("stubs"));
		// AdUtils.getApiBase reads this property, so it must be set before the activity is built.
		System.setProperty("api.base", stub.base());
		VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		// Polls at most 300 times. Each round sleeps 20 ms so pool threads can finish downloads,
		// then runs 20 ms of main-looper time so their posted results are applied. The loop stops
		// early once nothing is missing.
		for (int i = 0; i < 300 && thumbsMissing(activity) != 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		for (int i = 0; i < activity.listView.getChildCount(); i++) {
			View row = activity.listView.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.title)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.subtitle)).getText() + " | thumbnail "
					+ (hasPicture(row) ? "shown" : "none"));
		}
		View screen = activity.getWindow().getDecorView();
		// With the NATIVE graphics mode set on the class, the view tree draws real pixels into
		// this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
		stub.stop();
	}

	// Rows not yet shown, or shown without the thumbnail that their video has; -1 before the list.
	private static int thumbsMissing(VideoListActivity activity) {
		// -1 keeps the wait going while the list is not laid out yet, since 0 would end it.
		if (activity.videos == null || activity.listView.getChildCount() == 0) {
			return -1;
		}
		int missing = 0;
		for (int i = 0; i < activity.listView.getChildCount(); i++) {
			VideoItem video = activity.videos.get(i);
			// A video with an empty thumbUrl is not counted, so the wait never depends on it. Row
			// i is matched to videos.get(i).
			if (!video.thumbUrl.isEmpty() && !hasPicture(activity.listView.getChildAt(i))) {
				missing++;
			}
		}
		return missing;
	}

	static boolean hasPicture(View row) {
		ImageView thumb = row.findViewById(R.id.thumb);
		// Only a BitmapDrawable holding a bitmap counts; no drawable, or any other kind, is
		// reported as no picture.
		return thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null;
	}
}
