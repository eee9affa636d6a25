package DordeNor;

import java.util.List;

/**
 * The read of one page of a parallel read ({@link ChunkBuffer}): it runs the script in the session of the read with
 * the inputs of the page (its <code>rows@next</code>) and puts the rows into the page buffer of the read, at its
 * position.
 */
public class QueryJob extends Job {

	private final ConfigSource inputs;
	private Request2 logger;

	public QueryJob(String name, ConfigSource inputs) {
		super(name);
		this.inputs = inputs;
	}

	public void setLogger(Request2 logger) {
		this.logger = logger;
	}

	@Override
	public void run(JobContext context) throws Exception {
		ChunkBuffer.ProviderParams call = (ChunkBuffer.ProviderParams) context.getSubmitted();
		long since = System.currentTimeMillis();
		List<ConfigSource> rows = call.callFactory.fetch(call.session, call.context, inputs);
		FetchTrace.logFetch(logger, getName(), rows.size(), since);
		StateStore state = (StateStore) call.session.getNamedService("statestore");
		((PageSink) state.get(ChunkBuffer.chunkBufferName)).pushPage(getIndex(), rows);
	}
}
