package DordeNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The status values of the server (uptime, connections) and of a session (its status variables), as
 * SHOW STATUS lists them.
 */
final class ServerStatusProvider
	implements CommandHandler.Provider
{
	private final BaseServer server;

	public ServerStatusProvider( final BaseServer server )
	{
		this.server = server;
	}

	@Override
	public Map<String, TableHandler> getTables( final Session session, final InformationSchemaTables catalog ) throws Exception
	{
		Map<String, TableHandler> tables = new LinkedHashMap<String, TableHandler>();
		for (final String scope : new String[] { "GLOBAL", "SESSION" })
		{
			tables.put( scope + "_STATUS", new TableHandler( ResultWrapper.wrap( catalog.getColumns( null, null, scope + "_STATUS" ) ) )
			{
				@Override
				public RecordSource build() throws Exception
				{
					return result( ServerVariableProvider.rows( getStatus( session, "GLOBAL".equals( scope ) ) ), null );
				}
			} );
		}
		return tables;
	}

	/**
	 * Name and value of each status value; the session's own follow those of the server unless global.
	 */
	public List<String[]> getStatus( final Session session, final boolean global )
	{
		List<String[]> rows = new ArrayList<String[]>();
		long uptime = this.server.getStartTime() == 0 ? 0 : (System.currentTimeMillis() - this.server.getStartTime()) / 1000;
		rows.add( new String[] { "Uptime", Long.toString( uptime ) } );
		rows.add( new String[] { "Threads_connected", Integer.toString( this.server.getSessions().size() ) } );
		rows.add( new String[] { "Connections", Integer.toString( this.server.getConnectionCount() ) } );
		if (!global)
		{
			SessionVariables status = session.getEngine().statusVariables;
			for (String name : status.getNames())
			{
				rows.add( new String[] { name, status.get( name ) } );
			}
		}
		return rows;
	}
}
