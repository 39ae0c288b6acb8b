/*
 * Runs task callbacks on the thread whose Looper the handler was created on, dispatching by
 * message code: 1 delivers a result, 2 delivers progress values and 3 delivers a cancellation.
 */
package com.sample.app;

import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler {

	TaskHandler() {
	}

	@Override
	public final void handleMessage(Message msg) {
		TaskMessage message = (TaskMessage) msg.obj;
		switch (msg.what) {
		case 1:
			Object result = message.values[0];
			// A null result, from a failed, cancelled or interrupted job, is reported through
			// onCancelled; status becomes FINISHED either way.
			if (result != null) {
				message.task.onResult(result);
			} else {
				message.task.onCancelled();
			}
			message.task.status = TaskStatus.FINISHED;
			break;
		case 2:
			message.task.onProgress(message.values);
			break;
		case 3:
			message.task.finish();
			break;
		}
	}
}
