package au.edu.mellaza.dsea.openradl.ADNProperties;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * This thread dispatcher uses 1 caller (Producer) but 2 callees (Consumers).
 */
public class ThreadDispatcher implements Runnable {
	private static Logger logger = Logger.getLogger(ThreadDispatcher.class);

	public static void bulkRun(List<Job> js) throws InterruptedException {
		// One count per job; a worker counts down without waiting, so more jobs than workers finish.
		final CountDownLatch done = new CountDownLatch(js.size());
		for (final Job j : js) {
			//instrument counting down after finishing
			Job job = new Job(j.p, new Callback() {
					@Override
					public void handle(Object t) throws InterruptedException {
						try {
							j.c.handle(t);
						} finally {
							done.countDown();
						}
					}
				});
			enqueue(job);// wait for server dequeue, and process
		}
		done.await(); // all jobs need pass, not a timeout
	}

	/**
	 * computational job
	 */
	public static class Job {
		Promise p;
		Callback c;

		public Job(Promise p, Callback c) {
			this.p = p;
			this.c = c;
		}
	}

	/**
	 * a value and, for multi-thread accessors, methods for accessing the value
	 */
	public static interface Promise<R> {
		public R get();
	}
	
	public static void enqueue(Promise p, Callback c) {
		Job j = new Job(p, c);
		enqueue(j);
	}

	/**
	 * The consumers are started before the put so that something drains the queue. put blocks
	 * while the queue already holds 5 jobs, and interruption is rethrown unchecked.
	 */
	private static void enqueue(Job j) {
		ensureStarted();
		try {
			q.put(j);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e.toString());
		}
		logger.debug("enqueued");
		return;
	}

	/**
	 * Two consumer threads are started on the first enqueue only.
	 */
	private static synchronized void ensureStarted() {
		if (!started) {
			ThreadDispatcher w1 = new ThreadDispatcher();
			ThreadDispatcher w2 = new ThreadDispatcher();
			new Thread(w1).start();
			new Thread(w2).start();
			started = true;
		}
	}

	static boolean started = false;
	Promise p;
	Callback c;

	/**
	 * A capacity of 5 bounds the pending jobs, and producers block when it is full.
	 */
	private static BlockingQueue<Job> q = new ArrayBlockingQueue<Job>(5);

	/**
	 * Loops until interrupted. Each job's promise is evaluated and its result is handed to its
	 * callback on the taking thread.
	 */
	public void run() {
		try {
			while (true) {
				Job j = q.take();
				logger.debug(this + " took");
				try {
					@SuppressWarnings("unchecked")
					Object r = j.p.get();
					logger.debug(this + " value " + r);
					j.c.handle(r);
				} catch (RuntimeException e) {
					logger.error(this + " job failed", e);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new IllegalStateException();
		}
	}
}
