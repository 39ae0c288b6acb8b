/*
 * Turns each way the job can end into a message for TaskHandler. A normal result posts code 1 and
 * a cancellation posts code 3, while an exception from doInBackground is rethrown on the pool
 * thread. Every path first removes the task from its manager's maps.
 */
package com.sample.app;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class TaskFuture extends FutureTask {
	final BackgroundTask task;

	TaskFuture(BackgroundTask task, Callable callable) {
		super(callable);
		this.task = task;
	}

	@Override
	protected final void done() {
		Object result = null;
		try {
			// done runs only after the future has completed, so get returns at once.
			result = this.get();
		} catch (InterruptedException e) {
			// There is no return here, so the code falls through with a null result; a code-1
			// message is still sent, and TaskHandler calls onCancelled.
			task.removeTask();
			Log.w("Ajax", e);
		} catch (ExecutionException e) {
			task.removeTask();
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			task.removeTask();
			TaskMessage message = new TaskMessage(task, (Object[]) null);
			// values is null for code 3, and TaskHandler's code-3 branch never reads it.
			BackgroundTask.handler.obtainMessage(3, message).sendToTarget();
			return;
		} catch (Throwable t) {
			task.removeTask();
			throw new RuntimeException("An error occured while executing doInBackground()", t);
		}
		task.removeTask();
		TaskMessage message = new TaskMessage(task, result);
		BackgroundTask.handler.obtainMessage(1, message).sendToTarget();
	}
}
