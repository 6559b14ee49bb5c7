/*
 * Runs submitted Runnables on one shared ExecutorService. The executor is created by the private
 * constructor when getInstance first builds the synchronized singleton. submit hands each task to
 * that executor and does not return its Future.
 */
package com.iss.yimi.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

	private static final int POOL_SIZE = 5; // 固定线程池大小

	private static TaskExecutor instance = null;

	private ExecutorService executor = null;

	private TaskExecutor() {
		if (executor == null) {
			// A cached pool makes new threads as needed and reuses idle ones.
			executor = Executors.newCachedThreadPool();
		}
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void submit(Runnable task) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(POOL_SIZE);
		}

		executor.submit(task);
	}

}
