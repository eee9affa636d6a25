package DordeNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The system variables: the server's (GLOBAL) and a session's copy of them, as SHOW VARIABLES and
 * INFORMATION_SCHEMA's GLOBAL_VARIABLES and SESSION_VARIABLES list them.
 */
final class ServerVariableProvider
	implements CommandHandler.Provider
{
	private final MySqlServer server;

	public ServerVariableProvider( final MySqlServer server )
	{
		this.server = server;
	}

	@Override
	public Map<String, TableHandler> getTables( final Session session, final InformationSchemaTables catalog ) throws Exception
	{
		Map<String, TableHandler> tables = new LinkedHashMap<String, TableHandler>();
		for (final String scope : new String[] { "GLOBAL", "SESSION" })
		{
			tables.put( scope + "_VARIABLES", new TableHandler( ResultWrapper.wrap( catalog.getColumns( null, null, scope + "_VARIABLES" ) ) )
			{
				@Override
				public RecordSource build() throws Exception
				{
					return result( rows( getVariables( session, scope ) ), null );
				}
			} );
		}
		return tables;
	}

	/**
	 * Name and value pairs as rows of INFORMATION_SCHEMA's VARIABLE_NAME and VARIABLE_VALUE columns.
	 */
	static List<Row> rows( final List<String[]> pairs )
	{
		List<Row> rows = new ArrayList<Row>();
		RowBuilder row = new SimpleRowBuilder();
		for (String[] pair : pairs)
		{
			rows.add( row.set( "VARIABLE_NAME", pair[0].toUpperCase() ).set( "VARIABLE_VALUE", pair[1] ).build() );
		}
		return rows;
	}

	/**
	 * Name and value of each system variable, by name: the server's for GLOBAL, else the session's copy.
	 */
	public List<String[]> getVariables( final Session session, final String scope )
	{
		SessionVariables variables = "GLOBAL".equalsIgnoreCase( scope ) ? this.server.getSessionPool() : session.getEngine().getVariables( scope );
		List<String[]> rows = new ArrayList<String[]>();
		for (String name : variables.getNames())
		{
			rows.add( new String[] { name, variables.get( name ) } );
		}
		return rows;
	}
}
