package DordeNor;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The parts of SQL a data source evaluates itself (the names of EbayConnectionBase.hasCapability: where, joins,
 * groupby, aggs, orderby, distinct, limit, union, subqueries, functions); the in-memory evaluation does the rest.
 */
public class ExecOptions {

	/** A data source that only lists the rows of its tables. */
	public static final ExecOptions DEFAULT = new ExecOptions();

	private final Set<String> capabilities = new TreeSet<String>();

	public ExecOptions(String... capabilities) {
		for (String c : capabilities) {
			this.capabilities.add(c.toLowerCase(Locale.ROOT));
		}
	}

	public boolean supports(String capability) {
		return capabilities.contains(capability.toLowerCase(Locale.ROOT));
	}

	@Override
	public String toString() {
		return capabilities.toString();
	}
}
