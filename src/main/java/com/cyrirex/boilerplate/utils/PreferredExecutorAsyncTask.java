/*
 * Extends AsyncTask with methods that start the task on a chosen executor and report a rejected
 * start as false instead of throwing. Subclasses name their preferred executor through
 * getPreferredExecutor, and AsyncTaskExecutors holds a bounded pool that executeOnParallelExecutor
 * uses.
 */
package com.cyrirex.boilerplate.utils;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PreferredExecutorAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	/**
	 * May return null; executeOnPreferredExecutor then uses getDefaultExecutor().
	 */
	public abstract Executor getPreferredExecutor();

	public abstract void cancelAsyncTask(boolean mayInterruptIfRunning);

	public static class AsyncTaskExecutors {
		/**
		 * Pool sizes follow the processor count: with 4 processors the core size is 5 and the
		 * maximum is 9.
		 */
		public final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
		public final static int CORE_POOL_SIZE = CPU_COUNT + 1;
		public final static int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
		/**
		 * Holds at most 128 waiting tasks. ThreadPoolExecutor adds threads beyond the core size
		 * only once this queue is full, and rejects new tasks when the queue is full and all
		 * maximum threads are busy.
		 */
		public final static BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(
				128);

		public final static ThreadFactory POOL_THREAD_FACTORY = new PoolThreadFactory();
		public final static ThreadFactory SERIAL_THREAD_FACTORY = new SerialThreadFactory();

		public static class PoolThreadFactory implements ThreadFactory {
			/**
			 * Counts from 1 for each factory, giving names "AsyncTask #1", "AsyncTask #2" and so
			 * on; the atomic counter keeps numbers unique when several threads create workers.
			 */
			public final AtomicInteger threadNumber = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
			}
		}

		public static class SerialThreadFactory implements ThreadFactory {
			public final AtomicInteger threadNumber = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
			}
		}

		/**
		 * Idle threads above the core size end after one second.
		 */
		public static final Executor POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, POOL_WORK_QUEUE, POOL_THREAD_FACTORY);

		public final static BlockingQueue<Runnable> SERIAL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(
				128);

		/**
		 * Built with the same sizes and keep-alive as POOL_EXECUTOR, but with its own queue and
		 * thread factory.
		 */
		public static final Executor SERIAL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, SERIAL_WORK_QUEUE, SERIAL_THREAD_FACTORY);
	}

	/**
	 * Runs the task on AsyncTask's serial executor, so tasks are executed one
	 * after another.
	 */
	public boolean executeOnSerialExecutor(Params... params) {
		try {
			this.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
		} catch (RejectedExecutionException e) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the task in this class's own thread pool, so tasks can run in
	 * parallel.
	 */
	public boolean executeOnParallelExecutor(Params... params) {
		try {
			this.executeOnExecutor(AsyncTaskExecutors.POOL_EXECUTOR, params);
		} catch (RejectedExecutionException e) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the task on the executor returned by getPreferredExecutor(), or on
	 * the default executor if that is null. This gives other modules a single
	 * point of decision for the preferred executor.
	 */
	public boolean executeOnPreferredExecutor(Params... params) {
		Executor preferredExecutor = getPreferredExecutor();
		if (preferredExecutor == null) {
			preferredExecutor = getDefaultExecutor();
		}
		try {
			// executeOnExecutor throws IllegalStateException if this task was already started, and
			// that exception is not caught, so each instance can run only once.
			this.executeOnExecutor(preferredExecutor, params);
		} catch (RejectedExecutionException e) {
			return false;
		}
		return true;
	}

	/**
	 * Runs the task on AsyncTask's shared THREAD_POOL_EXECUTOR.
	 */
	public boolean executeOnThreadPoolExecutor(Params... params) {
		try {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} catch (RejectedExecutionException e) {
			return false;
		}
		return true;
	}

	/**
	 * Final, so subclasses cannot change the fallback executor.
	 */
	public final Executor getDefaultExecutor() {
		return AsyncTask.THREAD_POOL_EXECUTOR;
	}

}
