/*
 * Drives the list screen and the web player under Robolectric as a user would, against one
 * VideoApiStub server kept in a static field. Each test starts the list and waits for its rows. It
 * then clicks rows, menu items and dialog buttons, and checks what shows: row texts, the loading
 * view, started intents, toasts and thumbnails. BackgroundTaskTest reuses waitFor, serve and
 * pointAtStub.
 */
package com.sample.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The list screen and the player, run against the stub server as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
	static VideoApiStub stub;

	@Before
	public void pointAtStub() throws Exception {
		// Created once, so later tests reuse the same port. api.base is still set each time,
		// because one test points it elsewhere.
		if (stub == null) {
			stub = new VideoApiStub(0, new File("stubs"));
		}
		System.setProperty("api.base", stub.base());
	}

	/**
	 * Polls at most 250 times. Each round sleeps 20 ms so pool threads can progress, then runs 20
	 * ms of main-looper time so posted results are applied. That gives about 5 seconds of sleep
	 * before the final check fails with "timed out".
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static VideoListActivity startList() throws InterruptedException {
		VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		// The list is ready once all 4 served videos have rows.
		waitFor(() -> activity.listView.getChildCount() == 4);
		return activity;
	}

	static ImageView thumb(VideoListActivity activity, int row) {
		return activity.listView.getChildAt(row).findViewById(R.id.thumb);
	}

	static Object picture(VideoListActivity activity, int row) {
		// Expects the thumb to hold a BitmapDrawable; the bitmap itself may be null, and the tests
		// check for that.
		return ((BitmapDrawable) thumb(activity, row).getDrawable()).getBitmap();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listFillsWithTheServersVideos() throws Exception {
		VideoListActivity activity = startList();
		assertEquals("功夫熊猫", text(activity.listView.getChildAt(0), R.id.title));
		assertEquals("动画电影 · 2008", text(activity.listView.getChildAt(0), R.id.subtitle));
		assertEquals("Elephants Dream", text(activity.listView.getChildAt(3), R.id.title));
		// A hidden loading view and a visible list show that the load has finished.
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, activity.listView.getVisibility());
	}

	@Test
	public void thumbnailIsDownloadedThenReadFromTheCacheFolder() throws Exception {
		File dir = AdUtils.getExternalFile("zv");
		// The cache folder must not exist yet, so every picture in the first pass has to be
		// downloaded.
		assertFalse(dir.exists());
		ActivityController<VideoListActivity> controller = Robolectric.buildActivity(VideoListActivity.class).create();
		VideoListActivity activity = controller.get();
		// Both pool threads are held, so the downloads end only after the first row has been
		// scrolled to the last video, which has no thumbnail.
		ThreadPoolExecutor pool = activity.getTaskManager().getExecutor();
		CountDownLatch held = new CountDownLatch(1);
		for (int i = 0; i < 2; i++) {
			pool.execute(() -> {
				try {
					held.await();
				} catch (InterruptedException e) {
				}
			});
		}
		// Only create() has run so far, so the pool could be reached and blocked before the rest
		// of the lifecycle runs.
		controller.start().postCreate(null).resume().visible();
		waitFor(() -> activity.listView.getChildCount() == 4);
		// Passing row 0 as convertView reuses that very view for position 3.
		activity.listView.getAdapter().getView(3, activity.listView.getChildAt(0), activity.listView);
		held.countDown();
		waitFor(() -> pool.getCompletedTaskCount() == 5 && picture(activity, 1) != null && picture(activity, 2) != null);
		shadowOf(Looper.getMainLooper()).idle();
		// Three pictures were saved, the first row's included. Still, rows 0 and 3 show none: the
		// reused first row now shows the last video, which has no thumbnail.
		assertEquals(3, dir.list().length);
		assertEquals(null, picture(activity, 0));
		assertEquals(null, picture(activity, 3));
		// Offline, a reload can only find the pictures in the cache folder.
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, DeviceInfo.isConnected returns false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The search item reloads the list, as searchItemLoadsTheListAgain shows.
		shadowOf(activity).clickMenuItem(R.id.search);
		waitFor(() -> picture(activity, 0) != null);
		// A row just inflated, not yet in the list, still gets its cached picture.
		View row = activity.listView.getAdapter().getView(0, null, activity.listView);
		waitFor(() -> AppStart.hasPicture(row));
	}

	@Test
	public void searchItemLoadsTheListAgain() throws Exception {
		VideoListActivity activity = startList();
		List videos = activity.videos;
		// Clicking swaps the list for the loading view at once, before any reply arrives.
		shadowOf(activity).clickMenuItem(R.id.search);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, activity.listView.getVisibility());
		// A new videos object, not the old one, shows that the reply was loaded again.
		waitFor(() -> activity.videos != videos && activity.listView.getVisibility() == View.VISIBLE);
		assertEquals(4, activity.videos.size());
	}

	@Test
	public void tapWithFlashOpensThePlayer() throws Exception {
		VideoListActivity activity = startList();
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		// With this package installed, a tap opens the player; without it, the install dialog
		// appears, as in tapWithoutFlashOffersBothInstalls.
		shadowOf(activity.getPackageManager()).installPackage(flash);
		activity.listView.performItemClick(activity.listView.getChildAt(0), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The api base plus zv.play.jsp, with al_id and the tapped video's id as vd_id; row 0's
		// video has id 101.
		String url = stub.base() + "zv.play.jsp?al_id=12918&vd_id=101";
		assertEquals(WebPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		assertEquals("功夫熊猫", intent.getStringExtra("title"));

		WebPlayerActivity player = Robolectric.buildActivity(WebPlayerActivity.class, intent).setup().get();
		WebView webView = player.findViewById(R.id.webView);
		assertEquals("功夫熊猫", player.getTitle());
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		View loading = player.findViewById(R.id.loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The loading view stays until progress reaches 100.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 99);
		assertEquals(View.VISIBLE, loading.getVisibility());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, loading.getVisibility());
		// The WebViewClient keeps links in this WebView: it returns true and loads the url itself.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, stub.base() + "x"));
		assertEquals(stub.base() + "x", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void tapWithoutFlashOffersBothInstalls() throws Exception {
		VideoListActivity activity = startList();
		activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
		// The positive button opens the market page of the Flash package.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.adobe.flashplayer",
				shadowOf(activity).getNextStartedActivity().getDataString());

		activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
		// The negative button opens get_flash.jsp on the API server instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stub.base() + "get_flash.jsp?sdk=35", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backKeyClosesTheList() throws Exception {
		VideoListActivity activity = startList();
		// Back reaches onBackKey through MenuActivity.onKeyDown, and here that finishes the
		// activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unreachableServerOrReplyWithoutVideosShowsLoadError() throws Exception {
		String loadError = RuntimeEnvironment.getApplication().getString(R.string.loadError);
		// Port 0 gets a free port. Closing the socket right away leaves a port where nothing
		// listens, so the request fails.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("api.base", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		closed.close();
		Robolectric.buildActivity(VideoListActivity.class).setup();
		waitFor(() -> loadError.equals(ShadowToast.getTextOfLatestToast()));

		ShadowToast.reset();
		// A reply whose JSON has no "videos" array also shows the load error, and videos stays
		// null.
		HttpServer server = serve("{\"list\":[]}".getBytes());
		System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		waitFor(() -> loadError.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, activity.videos);
		server.stop(0);
	}

	// A server on this machine that answers every request with body.
	static HttpServer serve(byte[] body) throws Exception {
		// Port 0 lets the system pick a free port, which callers read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The content length is sent as the body's size before the body is written.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
