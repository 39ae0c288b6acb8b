/*
 * Runs the background task classes the way callers use them, against the VideoApiStub server or a
 * server that gives one fixed reply. It covers downloads into a temp folder, a JSON POST, key
 * claiming through a TaskManager, and XOR-keyed gzip replies. Each task made by download() records
 * its result, or "cancelled", in delivered and records its progress in progress. waitFor keeps
 * advancing the main looper until the expected count is reached, so results posted to the main
 * thread are seen.
 */
package com.sample.app;

import static com.sample.app.VideoListActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tasks as a caller runs them, against the stub server, and the rules they keep.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
	String base;
	File dir;
	final List<Object[]> progress = new ArrayList<>();
	final List<Object> delivered = new ArrayList<>();

	@Before
	public void pointAtStub() throws Exception {
		// Reuses VideoListActivityTest's setup, which starts its server only once and sets
		// api.base.
		new VideoListActivityTest().pointAtStub();
		base = AdUtils.getApiBase();
		// A fresh folder for each test, so dir.list() counts only this test's files.
		dir = Files.createTempDirectory("zv").toFile();
	}

	/** A download that records what it delivers: its result or "cancelled", and its progress. */
	FileDownloadTask download(String name) {
		FileDownloadTask task = new FileDownloadTask() {
			@Override
			protected void onResult(Object result) {
				delivered.add(result);
			}

			@Override
			protected void onCancelled() {
				delivered.add("cancelled");
			}

			@Override
			protected void onProgress(Object... values) {
				progress.add(values);
			}
		};
		task.file = new File(dir, name);
		return task;
	}

	@Test
	public void executePostDeliversTheResultOnTheCallersThread() throws Exception {
		new JsonResultTask() {
			@Override
			protected void onJson(JSONObject json) {
				// The result arrives on the main looper, the thread that called executePost.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				delivered.add(json.optJSONArray("videos").length());
			}
		}.executePost(base + "zv.index.jsp?al_id=12918&", new StringEntity("page=1"));
		waitFor(() -> delivered.size() == 1);
		assertEquals(4, delivered.get(0));
	}

	@Test
	public void taskRunsOnceAndACancelledTaskDeliversNothing() throws Exception {
		FileDownloadTask task = download("red");
		task.executeGet(base + "red.png");
		// Executing the same task a second time throws, both while it runs and after it has
		// delivered.
		assertThrows(IllegalStateException.class, () -> task.executeGet(base + "red.png"));
		waitFor(() -> delivered.size() == 1);
		assertThrows(IllegalStateException.class, () -> task.executeGet(base + "red.png"));

		FileDownloadTask cancelled = download("cancelled");
		cancelled.executeGet(base + "red.png");
		// After this cancel, neither onResult nor onCancelled records anything: once the sleep and
		// idle have passed, delivered still holds only the first download's file.
		assertTrue(cancelled.cancel(true));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, delivered.size());
	}

	@Test
	public void registerRefusesAKeyThatARunningTaskHolds() throws Exception {
		TaskManager manager = new TaskManager();
		FileDownloadTask running = download("red");
		running.attach(manager);
		// attach comes before register, as in BitmapCache.load, so the key is claimed in this
		// manager.
		assertTrue(running.register("thumb"));
		running.executeGet(base + "red.png");
		// Once executed, the task is listed in pendingTasks under its taskId.
		assertSame(running, manager.pendingTasks.get(running.taskId));
		FileDownloadTask second = download("red");
		second.attach(manager);
		// A key held by a running task can't be claimed again.
		assertFalse(second.register("thumb"));
		waitFor(() -> delivered.size() == 1);
		// After delivery the key is released and pendingTasks is empty, so the same key can be
		// claimed again; second is never executed, so it adds no pending entry.
		assertTrue(second.register("thumb"));
		assertTrue(manager.pendingTasks.isEmpty());
	}

	@Test
	public void fileDownloadReportsProgressAndWritesNothingOnError() throws Exception {
		FileDownloadTask good = download("red");
		good.executeGet(base + "red.png");
		waitFor(() -> delivered.size() == 1);
		assertEquals(good.file, delivered.get(0));
		assertArrayEquals(Files.readAllBytes(new File("stubs/red.png").toPath()), Files.readAllBytes(good.file.toPath()));
		// The last progress report carries two longs, both 124, the size of red.png, so it covers
		// the whole file.
		assertArrayEquals(new Object[] { 124L, 124L }, progress.get(progress.size() - 1));

		download("missing").executeGet(base + "missing.png");
		waitFor(() -> delivered.size() == 2);
		assertEquals("cancelled", delivered.get(1));
		// A 404 reply ends in onCancelled and leaves no file, so the folder holds only "red".
		assertEquals(1, dir.list().length);
	}

	@Test
	public void keyAndUnpackingShapeTheDeliveredBytes() throws Exception {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
			gzip.write("hello".getBytes());
		}
		// The server sends the gzip bytes XORed with this two-byte key. With packed set, the task
		// has to XOR them back first and then gunzip them to get "hello".
		byte[] key = { 7, 42 };
		HttpServer server = VideoListActivityTest.serve(ByteUtils.applyKey(key, packed.toByteArray()));
		HttpBytesTask task = new HttpBytesTask() {
			@Override
			protected byte[] getKeyBytes() {
				return key;
			}

			@Override
			protected void onResult(Object result) {
				delivered.add(result);
			}
		};
		task.packed = true;
		task.executeGet("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		waitFor(() -> delivered.size() == 1);
		assertEquals("hello", new String(((ByteResult) delivered.get(0)).bytes));
		server.stop(0);
	}

	@Test
	public void joinPathPutsOneSlashBetween() {
		// Whether the base ends with a slash or the path starts with one, exactly one slash ends
		// up between them.
		assertEquals("http://h/a/zv.index.jsp", StringUtils.joinPath("http://h/a/", "zv.index.jsp"));
		assertEquals("http://h/a/zv.index.jsp", StringUtils.joinPath("http://h/a", "/zv.index.jsp"));
		assertEquals("http://h/a/zv.index.jsp", StringUtils.joinPath("http://h/a", "zv.index.jsp"));
	}
}
