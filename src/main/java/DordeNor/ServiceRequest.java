/*
 * One request issued on a statement, carrying its kind, an optional name, a response and an
 * attribute table set later, and a request id. Ids come from the caller or, when none is given,
 * from a counter shared by all instances and guarded by a lock.
 */
package DordeNor;

import java.util.Hashtable;

public class ServiceRequest {

	private final Statement2 connection;
	private final int kind;
	private RecordSource response;
	private Hashtable<String, Object> attributes;

	/**
	 * Static, so every instance draws from the same sequence; it is touched only under
	 * sequenceLock.
	 */
	private static int sequence = 0;
	private static Object sequenceLock = new Object();

	private String requestId = "";
	private String name = "";

	public ServiceRequest(Statement2 connection, int kind) {
		this.connection = connection;
		this.kind = kind;
		this.requestId = this.nextRequestId(); // generate a request id.
	}

	public ServiceRequest(Statement2 connection,
			int kind, String requestId) {
		this.connection = connection;
		this.kind = kind;

		// A null or empty id falls back to a generated one.
		if (requestId != null && requestId.length() > 0) {
			this.requestId = requestId;
		} else {
			this.requestId = this.nextRequestId();
		}
	}

	public ServiceRequest(Statement2 connection,
			int kind, String requestId, String name) {
		this.connection = connection;
		this.kind = kind;
		this.name = name;

		if (requestId != null && requestId.length() > 0) {
			this.requestId = requestId;
		} else {
			this.requestId = this.nextRequestId();
		}
	}

	public Statement2 getConnection() {
		return this.connection;
	}

	public int getKind() {
		return this.kind;
	}

	public RecordSource getResponse() {
		return this.response;
	}

	public void setResponse(RecordSource response) {
		this.response = response;
	}

	public void setAttributes(Hashtable<String, Object> attributes) {
		this.attributes = attributes;
	}

	public Hashtable<String, Object> getAttributes() {
		return this.attributes;
	}

	public boolean hasResponse() {
		return this.response != null;
	}

	public String getRequestId() {
		return this.requestId;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the counter value before incrementing and wraps once it reaches 32767. Example: with
	 * sequence at 32767 the id is "32767", the counter resets to 0 and is then bumped to 1, so the
	 * next id is "1"; "0" appears only on first use.
	 */
	private String nextRequestId() {
		String id = null;

		synchronized (sequenceLock) {
			int id_num = sequence;

			if (sequence >= 32767) {
				sequence = 0;
			}

			sequence++;

			id = id_num + "";
		}

		return id;
	}

	/**
	 * The statement of the request.
	 */
	public Statement2 getQuery() {
		return this.connection;
	}

	/**
	 * getConnection, getQuery and getStatement all return the same statement object.
	 */
	public Statement2 getStatement() {
		return this.connection;
	}
}
