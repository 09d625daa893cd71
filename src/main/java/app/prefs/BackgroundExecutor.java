/*
 * Holds one process-wide instance, created through a holder class, that lazily builds two thread
 * pools with identical sizes and a 30-second keep-alive. Each ThreadPool wraps a
 * ThreadPoolExecutor and builds a new one when execute finds the old one shut down, so tasks can
 * still be submitted afterwards. Threads from both pools take their names from one shared counter.
 */
package app.prefs;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundExecutor {

	public static final String TAG = "ThreadManager";
	public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * Core size is the CPU count minus one, kept within 2..4: 8 CPUs give min(7, 4) = 4, while 2
	 * CPUs give min(1, 4) = 1, raised to 2.
	 */
	public static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
	/**
	 * 8 CPUs give 17. With the unbounded queue used in createExecutor, ThreadPoolExecutor starts
	 * threads only up to the core size, and extra tasks wait in the queue.
	 */
	public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
	/**
	 * Volatile so the double-checked null tests in the getters see a fully constructed pool
	 * published by another thread.
	 */
	volatile public ThreadPool defaultExecutor;
	volatile public ThreadPool backgroundExecutor;

	public static BackgroundExecutor getInstance() {
		return InstanceHolder.instance;
	}

	public ThreadPool getDefaultPool() {
		if (null == defaultExecutor) {
			synchronized (BackgroundExecutor.class) {
				if (null == defaultExecutor) {
					defaultExecutor = new ThreadPool(CORE_POOL_SIZE, MAX_POOL_SIZE, 30);
				}

			}
		}
		return defaultExecutor;
	}

	public ThreadPool getBackgroundPool() {
		if (null == backgroundExecutor) {
			synchronized (BackgroundExecutor.class) {
				if (null == backgroundExecutor) {
					backgroundExecutor = new ThreadPool(CORE_POOL_SIZE, MAX_POOL_SIZE, 30);
				}
			}
		}

		return backgroundExecutor;
	}

	public BackgroundExecutor() {
	}

	public static class InstanceHolder {
		public static BackgroundExecutor instance = new BackgroundExecutor();
	}

	public static class ThreadPool {
		public int corePoolSize;
		public int maxPoolSize;
		public long keepAliveTime;
		public ThreadPoolExecutor executor;
		/**
		 * Static, so both pools share one counter and thread names keep numbering across them.
		 */
		public static final ThreadFactory threadFactory = new ThreadFactory() {
			public final AtomicInteger threadCount = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				return new Thread(r, "ThreadManager #" + threadCount.getAndIncrement());
			}
		};

		public ThreadPool(final int corePoolSize, final int maxPoolSize, final long keepAliveTime) {
			this.corePoolSize = corePoolSize;
			this.maxPoolSize = maxPoolSize;
			this.keepAliveTime = keepAliveTime;
			createExecutor();

		}

		/**
		 * Null tasks are dropped silently. A shut-down or terminating executor is replaced before
		 * submitting; a rejection under AbortPolicy throws RejectedExecutionException to the
		 * caller.
		 */
		public void execute(Runnable r) {
			if (r != null) {
				if (executor.isShutdown() || executor.isTerminated()
						|| executor.isTerminating()) {
					createExecutor();
				}
				executor.execute(r);
			}
		}

		public final void createExecutor() {
			executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), threadFactory,
					new ThreadPoolExecutor.AbortPolicy());

		}
	}

}
