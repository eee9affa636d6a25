package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts a server answers statements with: providers added in order, some under a name, and the
 * managers of the catalogs' definitions.
 */
final class CommandHandler
{
	/**
	 * A part of the server that answers some of the statements of its clients.
	 */
	public interface Provider
	{
		/**
		 * Opens the back end that runs a session's statements on a database.
		 * @return the back end, or null when the provider does not serve the database; by default it serves none.
		 */
		public default Backend open( Session session, Schema database ) throws Exception
		{
			return null;
		}

		/**
		 * Makes the plan that runs a statement on the server's own catalogs.
		 * @return the plan, or null when the provider does not run such statements; by default it runs none.
		 */
		public default QueryPlan prepare( Statement2 query ) throws Exception
		{
			return null;
		}

		/**
		 * The tables the provider adds to a session's INFORMATION_SCHEMA, by name, in the layouts the catalog
		 * gives; by default it adds none.
		 */
		public default Map<String, TableHandler> getTables( Session session, InformationSchemaTables catalog ) throws Exception
		{
			return new LinkedHashMap<String, TableHandler>();
		}

		/**
		 * Releases what the provider holds open; by default it holds nothing.
		 */
		public default void close() throws Exception
		{
		}
	}

	private final CatalogList catalogs;
	private final Hashtable<String, ClientSession> sessions;
	private final List<Provider> providers = new ArrayList<Provider>();
	private final Map<String, Provider> namedProviders = new LinkedHashMap<String, Provider>();

	/**
	 * @param catalogs
	 * 			The databases and users of the server.
	 * @param sessions
	 * 			The sessions of the server, by id.
	 */
	public CommandHandler( final CatalogList catalogs, final Hashtable<String, ClientSession> sessions )
	{
		this.catalogs = catalogs;
		this.sessions = sessions;
	}

	public synchronized void addProvider( final Provider provider )
	{
		this.providers.add( provider );
	}

	public synchronized void addNamedProvider( final String name, final Provider provider )
	{
		this.namedProviders.put( name.toLowerCase(), provider );
	}

	/**
	 * The provider added under a name, or null.
	 */
	public synchronized Provider getProvider( final String name )
	{
		return this.namedProviders.get( name.toLowerCase() );
	}

	/**
	 * The first provider of a class, named or not, or null.
	 */
	public synchronized <T extends Provider> T getProvider( final Class<T> type )
	{
		for (Provider provider : getProviders())
		{
			if (type.isInstance( provider ))
			{
				return type.cast( provider );
			}
		}
		return null;
	}

	/**
	 * The named providers, then the others in the order they were added.
	 */
	public synchronized List<Provider> getProviders()
	{
		List<Provider> all = new ArrayList<Provider>( this.namedProviders.values() );
		all.addAll( this.providers );
		return all;
	}

	/**
	 * The back end of the first provider that serves the database.
	 */
	public Backend open( final Session session, final Schema database ) throws Exception
	{
		for (Provider provider : getProviders())
		{
			Backend backend = provider.open( session, database );
			if (backend != null)
			{
				return backend;
			}
		}
		throw new ConfigException( "CommandHandler", Messages.format( "No part of the server serves the database {0}.", database.getName() ) );
	}

	/**
	 * The plan of the first provider that runs the statement on the server's own catalogs.
	 */
	public QueryPlan prepare( final Statement2 query ) throws Exception
	{
		for (Provider provider : getProviders())
		{
			QueryPlan plan = provider.prepare( query );
			if (plan != null)
			{
				return plan;
			}
		}
		throw new ConfigException( "CommandHandler", Messages.format( "No part of the server runs the statement {0}.", query.getSql() ) );
	}

	/**
	 * The manager of a catalog's definitions.
	 */
	public DDLManager createManager( final Catalog catalog )
	{
		return new DDLManager( catalog, this.catalogs, this.sessions );
	}

	/**
	 * Closes every provider; the first error is thrown once all are closed.
	 */
	public void close() throws Exception
	{
		Exception first = null;
		for (Provider provider : getProviders())
		{
			try
			{
				provider.close();
			}
			catch (Exception e)
			{
				first = first == null ? e : first;
			}
		}
		if (first != null)
		{
			throw first;
		}
	}
}
