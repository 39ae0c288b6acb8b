/*
 * Pairs a task with the arguments a TaskHandler message carries; values is null for a
 * cancellation.
 */
package com.sample.app;

final class TaskMessage {
	final BackgroundTask task;
	final Object[] values;

	TaskMessage(BackgroundTask task, Object... values) {
		this.task = task;
		this.values = values;
	}
}
