/*
 * Contract for the context a statement runs in. It hands out data providers, reads properties,
 * options and named driver settings, exposes header and footer formatters, result and state, and
 * runs commands.
 */
package DordeNor;

public interface ExecutionContext extends Connection3 {
	public abstract DataProvider getConnection();
	public abstract DataProvider openConnection(boolean p0) throws Exception;
	@Override
	public abstract String getProperty(String p0);
	public abstract boolean getOption(String p0, boolean p1);
	public abstract String getNamedValue(DriverOption p0, String p1);
	public abstract boolean getNamedFlag(DriverOption p0, boolean p1);
	public abstract ValueFormatter getHeader();
	public abstract ValueFormatter getFooter();
	@Override
	public abstract FunctionLookup lookup(TableSource p0);
	public abstract QueryResult getResult() throws Exception;
	public abstract ContextState getState();
	/**
	 * Keyed by a raw Class, so callers cast the returned Object to the requested type.
	 */
	public abstract Object getService(Class p0);
	public abstract void close() throws Exception;
	public abstract void execute(String p0, String p1, String p2) throws Exception;
}
