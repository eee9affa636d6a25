package DordeNor;

/**
 * Told what a {@link JobPool} does: that it starts (before any job runs) and stops, and that each job starts, ends
 * or fails.
 */
public interface JobListener {

	void onStart(JobContext context);

	void onStop(JobContext context);

	void onJobStarted(JobContext context, Job job);

	void onJobCompleted(JobContext context, Job job);

	void onJobFailed(JobContext context, Job job, Exception exception);
}
