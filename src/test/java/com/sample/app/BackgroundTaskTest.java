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
	final List<Object> delivered = new ArrayList<>();

	@Before
	public void pointAtStub() throws Exception {
		new VideoListActivityTest().pointAtStub();
		base = AdUtils.getApiBase();
	}

	/** Records what it delivers: its result, or "cancelled". */
	class BytesTask extends HttpBytesTask {
		@Override
		protected void onResult(Object result) {
			delivered.add(result);
		}

		@Override
		protected void onCancelled() {
			delivered.add("cancelled");
		}
	}

	@Test
	public void executePostDeliversTheResultOnTheCallersThread() throws Exception {
		new JsonResultTask() {
			@Override
			protected void onJson(JSONObject json) {
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				delivered.add(json.optJSONArray("videos").length());
			}
		}.executePost(base + "zv.index.jsp?al_id=12918&", new StringEntity("page=1"));
		waitFor(() -> delivered.size() == 1);
		assertEquals(4, delivered.get(0));
	}

	@Test
	public void taskRunsOnceAndACancelledTaskDeliversNothing() throws Exception {
		BytesTask task = new BytesTask();
		task.executeGet(base + "red.png");
		assertThrows(IllegalStateException.class, () -> task.executeGet(base + "red.png"));
		waitFor(() -> delivered.size() == 1);
		assertThrows(IllegalStateException.class, () -> task.executeGet(base + "red.png"));

		BytesTask cancelled = new BytesTask();
		cancelled.executeGet(base + "red.png");
		assertTrue(cancelled.cancel(true));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, delivered.size());
	}

	@Test
	public void registerRefusesAKeyThatARunningTaskHolds() throws Exception {
		TaskManager manager = new TaskManager();
		BytesTask running = new BytesTask();
		running.attach(manager);
		assertTrue(running.register("thumb"));
		running.executeGet(base + "red.png");
		assertSame(running, manager.pendingTasks.get(running.taskId));
		BytesTask second = new BytesTask();
		second.attach(manager);
		assertFalse(second.register("thumb"));
		waitFor(() -> delivered.size() == 1);
		assertTrue(second.register("thumb"));
		assertTrue(manager.pendingTasks.isEmpty());
	}

	@Test
	public void fileDownloadReportsProgressAndWritesNothingOnError() throws Exception {
		File dir = Files.createTempDirectory("zv").toFile();
		List<Object[]> progress = new ArrayList<>();
		FileDownloadTask good = new FileDownloadTask() {
			@Override
			protected void onResult(Object result) {
				delivered.add(result);
			}

			@Override
			protected void onProgress(Object... values) {
				progress.add(values);
			}
		};
		good.file = new File(dir, "red");
		good.executeGet(base + "red.png");
		waitFor(() -> delivered.size() == 1);
		assertEquals(good.file, delivered.get(0));
		assertArrayEquals(Files.readAllBytes(new File("stubs/red.png").toPath()), Files.readAllBytes(good.file.toPath()));
		assertArrayEquals(new Object[] { 124L, 124L }, progress.get(progress.size() - 1));

		FileDownloadTask missing = new FileDownloadTask() {
			@Override
			protected void onResult(Object result) {
				delivered.add(result);
			}

			@Override
			protected void onCancelled() {
				delivered.add("cancelled");
			}
		};
		missing.file = new File(dir, "missing");
		missing.executeGet(base + "missing.png");
		waitFor(() -> delivered.size() == 2);
		assertEquals("cancelled", delivered.get(1));
		assertEquals(1, dir.list().length);
	}

	@Test
	public void keyAndUnpackingShapeTheDeliveredBytes() throws Exception {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
			gzip.write("hello".getBytes());
		}
		byte[] key = { 7, 42 };
		HttpServer server = VideoListActivityTest.serve(ByteUtils2.applyKey(key, packed.toByteArray()));
		BytesTask task = new BytesTask() {
			@Override
			protected byte[] getKeyBytes() {
				return key;
			}
		};
		task.cacheEnabled = true;
		task.executeGet("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		waitFor(() -> delivered.size() == 1);
		assertEquals("hello", new String(((ByteResult) delivered.get(0)).bytes));
		server.stop(0);
	}

	@Test
	public void joinPathPutsOneSlashBetween() {
		assertEquals("http://h/a/zv.index.jsp", StringUtils.joinPath("http://h/a/", "zv.index.jsp"));
		assertEquals("http://h/a/zv.index.jsp", StringUtils.joinPath("http://h/a", "/zv.index.jsp"));
		assertEquals("http://h/a/zv.index.jsp", StringUtils.joinPath("http://h/a", "zv.index.jsp"));
	}
}
