/*
 * Runs a task's doInBackground on a pool thread after lowering that thread's priority to
 * background; the lower priority stays in effect for later jobs on the same pool thread.
 */
package com.sample.app;

import android.os.Process;

import java.util.concurrent.Callable;

final class TaskCallable implements Callable {
	final BackgroundTask task;

	TaskCallable(BackgroundTask task) {
		this.task = task;
	}

	@Override
	public final Object call() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		return task.doInBackground();
	}
}
