package DordeNor;

import java.util.Hashtable;
import java.util.List;

/**
 * Makes the calls of the data source of a connection that the jobs of a parallel read of pages run: a session for
 * a call, and the rows of one run of the script in a session.
 */
public class CallFactory {

	private final BaseConnection connection;

	CallFactory(BaseConnection connection) {
		this.connection = connection;
	}

	/**
	 * A session for a call: the connection and the statement of its request, the columns of its table, its flags
	 * and what kind of call it is (<code>calltype</code>), for the operations of the script.
	 */
	public JobSession create(CallRequest call, JobSession parent) throws ConfigException {
		TableMeta columns = null;
		if (call.getTable() != null) {
			try {
				columns = new TableMeta(connection.connection.getTableColumns(null, null, call.getTable().getName()));
			} catch (Exception e) {
				throw new ConfigException("", ApplicationException.messageOf(e), e);
			}
		}
		Request3 context = connection.createContext(new ItemData(RequestContext.INPUT), call.getRequest(), columns);
		JobSession session = new JobSession();
		if (parent != null) {
			session.state.objects.putAll(parent.state.objects);
		}
		session.state.objects.putAll(context.state.objects);
		session.setFlags(call.getFlags());
		session.setObject("calltype", call.getCallType());
		return session;
	}

	/**
	 * The rows of one run of the script in a session, with the inputs given.
	 */
	public List<ConfigSource> fetch(JobSession session, Object script, ConfigSource inputs) throws Exception {
		Hashtable values = new Hashtable();
		for (String name : inputs.getNames()) {
			Object v = inputs.getValues(name, false);
			values.put(name, v != null ? v : inputs.get(name));
		}
		ResultSupplier supplier = connection.fetch(session, script, values);
		supplier.open();
		return supplier.fetchAll();
	}
}
