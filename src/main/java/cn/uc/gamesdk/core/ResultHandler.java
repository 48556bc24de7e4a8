/*
 * Starts a new thread for every start call and tracks it with one volatile running flag.
 */
package cn.uc.gamesdk.core;

/**
 * 在后台线程中执行 handle，执行期间 isRunning() 为 true
 */
public abstract class ResultHandler<T> {
	private volatile boolean running = false;

	public abstract void handle(T arg);

	public boolean isRunning() {
		return running;
	}

	public void start(final T arg) {
		// The flag is set before the thread starts, so isRunning is already true when start
		// returns. The finally block clears it even if handle throws. Overlapping starts share
		// this one flag, so the first to finish clears it.
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					handle(arg);
				} finally {
					running = false;
				}
			}
		}).start();
	}
}
