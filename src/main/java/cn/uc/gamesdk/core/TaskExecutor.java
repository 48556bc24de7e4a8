/*
 * Runs tasks on one shared cached thread pool, which reuses idle threads and creates new ones as
 * needed with no upper limit.
 */
package cn.uc.gamesdk.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务执行器
 */
public class TaskExecutor {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
