package com.lorravik.push.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the library's tasks one at a time on its own background thread, in the order given.
 */
final class b_2 {

	private static final ExecutorService a = Executors.newSingleThreadExecutor();

	static void a(Runnable task) {
		a.execute(task);
	}
}
