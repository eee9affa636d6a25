package DordeNor;

/**
 * A piece of work a {@link JobPool} runs on one of its threads.
 */
public abstract class Job {

	private final String name;
	private int index = -1;

	protected Job(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The position of the job among those of its pool, from 0 in the order they were added.
	 */
	public int getIndex() {
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

	public abstract void run(JobContext context) throws Exception;
}
