/*
 * Runs one HTTP-backed job on a thread pool and hands its progress, result or cancellation back
 * through one static Android Handler that every task shares. A caller may attach a TaskManager and
 * claim a cache key with register, then starts the job once with executeGet or executePost.
 * execute records the task in the manager's pendingTasks and tagTasks maps and submits a
 * TaskFuture. TaskCallable then runs doInBackground on a pool thread, where subclasses use
 * buildRequest and readStream. TaskFuture posts the outcome to TaskHandler, which calls onResult,
 * onCancelled, onProgress or finish.
 */
package com.sample.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

abstract class BackgroundTask {
	private static final ThreadFactory threadFactory = new BackgroundThreadFactory();
	long taskId;
	/**
	 * Polled by readStream and by subclass download loops, so setting it stops a read between
	 * chunks even when the thread is not interrupted.
	 */
	protected volatile boolean cancelled = false;
	WeakReference<TaskManager> managerRef;
	private String url;
	private HttpEntity body;
	private boolean hasBody = false;
	/**
	 * Goes from PENDING to RUNNING in execute, and to FINISHED only in TaskHandler after a result
	 * message.
	 */
	volatile TaskStatus status = TaskStatus.PENDING;
	String cacheKey;
	private final FutureTask future;

	public BackgroundTask() {
		// The no-argument Handler binds to the Looper of the constructing thread, so the first
		// task must be created on a thread with a Looper, and every later callback runs on that
		// thread.
		if (handler == null) {
			handler = new TaskHandler();
		}
		future = new TaskFuture(this, new TaskCallable(this));
	}

	public static ThreadPoolExecutor getExecutor() {
		return createExecutor();
	}

	/**
	 * With a bounded queue the pool grows past two threads only once 1000 jobs are waiting: two
	 * run, the next 1000 queue, the 1003rd and 1004th get new threads, and the 1005th is rejected.
	 */
	private static ThreadPoolExecutor createExecutor() {
		ThreadPoolExecutor executor;
		// Two to four threads and a queue of 1000; an extra task is cancelled, which gives back its
		// key.
		executor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(1000), threadFactory,
				new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
						((FutureTask) runnable).cancel(false);
					}
				});
		// Let idle core threads time out where the platform offers it
		try {
			Method method = executor.getClass().getMethod("allowCoreThreadTimeOut", boolean.class);
			method.invoke(executor, true);
		} catch (Throwable ignore) {
		}
		return executor;
	}

	/**
	 * Without a manager, each call builds a fresh pool through createExecutor. With a manager
	 * whose weak reference was cleared, no executor is found, so the task never starts and stays
	 * PENDING.
	 */
	private void execute() {
		ExecutorService executor = null;
		if (managerRef != null) {
			TaskManager manager = managerRef.get();
			if (manager != null) {
				executor = manager.getExecutor();
			}
		} else {
			executor = createExecutor();
		}
		if (executor != null) {
			if (status != TaskStatus.PENDING) {
				switch (status) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task: the task is already running.");
				case FINISHED:
					throw new IllegalStateException(
							"Cannot execute task: the task has already been executed (a task can be executed only once)");
				default:
					break;
				}
			}

			// Set before submission so that a second execute call throws instead of submitting the
			// same FutureTask again.
			status = TaskStatus.RUNNING;

			if (managerRef != null) {
				TaskManager manager = managerRef.get();
				if (manager != null) {
					// A task that was never attached keeps the default id 0 and is not recorded.
					if (taskId > 0) {
						manager.pendingTasks.put(taskId, this);
					}
					// Recording the key here is what makes register return false for other tasks
					// asking for the same key while this one runs.
					if (cacheKey != null) {
						manager.tagTasks.put(cacheKey, Boolean.TRUE);
					}
				}
			}

			executor.execute(future);
		}
	}

	/**
	 * Undoes both map entries made by execute. TaskFuture.done calls it on every path, and after a
	 * cancellation it runs again through finish.
	 */
	void removeTask() {
		if (managerRef != null) {
			TaskManager manager = managerRef.get();
			if (manager != null) {
				manager.pendingTasks.remove(taskId);
				if (cacheKey != null) {
					manager.tagTasks.remove(cacheKey);
				}
			}
		}
	}

	protected void onCancelled() {

	}

	/**
	 * Holds the manager weakly so a waiting task does not keep it alive; each attach draws a new
	 * id from the manager's counter.
	 */
	public void attach(TaskManager manager) {
		if (manager != null) {
			managerRef = new WeakReference<>(manager);
			taskId = manager.nextId++;
		}
	}

	protected abstract void onResult(Object result);

	public final void executePost(String url, HttpEntity body) {
		this.url = url;
		this.hasBody = true;
		this.body = body;
		execute();
	}

	protected void onProgress(Object... values) {

	}

	/**
	 * The claim fails only when an attached, still-live manager already has the key in tagTasks.
	 * The key enters tagTasks only when execute runs, so two tasks that both register before
	 * either executes can both succeed.
	 */
	public boolean register(String key) {
		boolean claimed;
		boolean contains;
		if (managerRef != null) {
			TaskManager manager = managerRef.get();
			if (manager != null) {
				contains = manager.tagTasks.containsKey(key);
			} else {
				contains = false;
			}
			claimed = !contains;
		} else {
			claimed = true;
		}
		if (claimed) {
			cacheKey = key;
		}
		return claimed;
	}

	/**
	 * The flag is set first so polling loops stop even when mayInterruptIfRunning is false.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return future.cancel(mayInterruptIfRunning);
	}

	/**
	 * Reads in 4096-byte chunks until end of stream; a 10000-byte stream takes reads of 4096, 4096
	 * and 1808 bytes before the -1. Returns null if cancelled before the end or if any read
	 * throws.
	 */
	protected final byte[] readStream(InputStream stream) {
		byte[] rs = null;
		try {
			byte[] bytes = new byte[4096];
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			while (!cancelled) {
				int count = stream.read(bytes);
				if (count < 0) {
					rs = buf.toByteArray();
					break;
				}
				buf.write(bytes, 0, count);
			}
		} catch (Throwable throwable) {
		}
		return rs;
	}

	public final void executeGet(String url) {
		this.url = url;
		this.hasBody = false;
		execute();
	}

	static TaskHandler handler;

	protected final void publishProgress(Object... values) {
		// TaskHandler routes code 2 to onProgress on the handler's thread.
		handler.obtainMessage(2, new TaskMessage(this, values)).sendToTarget();
	}

	protected final HttpUriRequest buildRequest() {
		HttpUriRequest request = null;
		// POST is chosen whenever executePost was used, even with a null body, which is then sent
		// without an entity.
		if (hasBody) {
			HttpPost post = new HttpPost(url);
			if (body != null) {
				post.setEntity(body);
			}
			request = post;
		} else {
			request = new HttpGet(url);
		}
		return request;
	}

	protected abstract Object doInBackground();

	protected final void finish() {
		removeTask();
	}
}
