/*
 * execute accepts only PENDING and sets RUNNING, and only TaskHandler sets FINISHED, after a
 * result.
 */
package com.sample.app;

public enum TaskStatus {
	PENDING, RUNNING, FINISHED;
}
