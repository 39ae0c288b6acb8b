package com.sample.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Shares one executor among an owner's tasks and tracks them by id and by claimed key.
 */
public class TaskManager {
	// Ids register only when positive, so counting starts at 1.
	long nextId = 1;
	/**
	 * Task id to running task; the tests find it empty once its tasks finish.
	 */
	final Map pendingTasks = new ConcurrentHashMap();
	final Map tagTasks = new ConcurrentHashMap();
	private final ThreadPoolExecutor executor = BackgroundTask.getExecutor();

	ThreadPoolExecutor getExecutor() {
		return executor;
	}
}
