/*
 * Groups a stopwatch with four byte builders so reset() clears all of them at once while keeping
 * the same objects.
 */
package DordeNor;

class ResetBundle {
	public Stopwatch timer;
	public ByteBuilder3 requests;
	public ByteBuilder3 responses;
	public ByteBuilder3 errors;
	public ByteBuilder3 retries;

	public ResetBundle() {
		this.timer = new Stopwatch();
		this.requests = new ByteBuilder3();
		this.responses = new ByteBuilder3();
		this.errors = new ByteBuilder3();
		this.retries = new ByteBuilder3();
	}

	public void reset() {
		this.timer.reset();
		this.requests.clear();
		this.responses.clear();
		this.errors.clear();
		this.retries.clear();
	}
}
