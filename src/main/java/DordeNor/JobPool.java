package DordeNor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs jobs on a fixed number of threads, in the order they are added, telling its listener.
 */
public class JobPool {

	private final JobListener listener;
	private final JobContext context = new JobContext();
	private final ExecutorService threads;
	private int added = 0;
	private boolean closed = false;

	public JobPool(JobListener listener, int threadCount) {
		this.listener = listener;
		this.threads = Executors.newFixedThreadPool(Math.max(1, threadCount));
		listener.onStart(context);
	}

	public synchronized void addJob(final Job job) {
		job.setIndex(added++);
		threads.execute(new Runnable() {
			@Override
			public void run() {
				listener.onJobStarted(context, job);
				try {
					job.run(context);
					listener.onJobCompleted(context, job);
				} catch (Exception e) {
					listener.onJobFailed(context, job, e);
				}
			}
		});
	}

	/**
	 * Stops the jobs still running or waiting.
	 */
	public synchronized void close() {
		if (closed) {
			return;
		}
		closed = true;
		threads.shutdownNow();
		listener.onStop(context);
	}
}
