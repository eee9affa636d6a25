package DordeNor;

/**
 * What the jobs of a pool share: the value its listener submitted when the pool started.
 */
public class JobContext {

	private volatile Object submitted;

	public void submit(Object value) {
		this.submitted = value;
	}

	public Object getSubmitted() {
		return submitted;
	}
}
