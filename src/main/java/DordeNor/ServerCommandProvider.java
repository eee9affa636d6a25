package DordeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's answers about its sessions: the process list (SHOW PROCESSLIST,
 * INFORMATION_SCHEMA.PROCESSLIST) and the functions a session's queries call for its own state:
 * DATABASE(), USER(), CURRENT_USER(), CONNECTION_ID(), VERSION(), LAST_INSERT_ID() and the value of a
 * system variable (@@name).
 */
final class ServerCommandProvider
	implements CommandHandler.Provider
{
	private final BaseServer server;

	public ServerCommandProvider( final BaseServer server )
	{
		this.server = server;
	}

	/**
	 * A row for each session: Id, User, Host, db, Command, Time (seconds since its last command),
	 * State and Info.
	 */
	public List<Object[]> getProcessList()
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		long now = System.currentTimeMillis();
		for (ClientSession session : this.server.getSessions())
		{
			if (!(session instanceof ServerSession))
			{
				continue;
			}
			Context context = ((ServerSession) session).context;
			rows.add( new Object[] { Long.valueOf( ConfigUtil.toLong( context.getSessionId(), 0 ) ),
				context.user == null ? "unauthenticated user" : context.user.getName(), context.getHost(),
				context.schema == null ? null : context.schema.getName(),
				context.getSessionState() == SessionState.Busy ? CommandPacket.describe( context.getCommand() ) : "Sleep",
				Long.valueOf( (now - context.getLastActivity()) / 1000 ), context.getSessionState().name(), null } );
		}
		return rows;
	}

	@Override
	public Map<String, TableHandler> getTables( final Session session, final InformationSchemaTables catalog ) throws Exception
	{
		Map<String, TableHandler> tables = new LinkedHashMap<String, TableHandler>();
		tables.put( "PROCESSLIST", new TableHandler( ResultWrapper.wrap( catalog.getColumns( null, null, "PROCESSLIST" ) ) )
		{
			@Override
			public RecordSource build() throws Exception
			{
				return result( getProcessList(), null );
			}
		} );
		return tables;
	}

	/**
	 * The functions of a session's state, which its queries call.
	 */
	public FunctionLookup getFunctions( final Session session )
	{
		return new SessionFunctions( session );
	}

	/**
	 * The functions of one session.
	 */
	private static final class SessionFunctions
		implements FunctionLookup
	{
		private final Session session;

		SessionFunctions( final Session session )
		{
			this.session = session;
		}

		/**
		 * A function of the session's state, found by precedence (mode 0) or among the functions the engine computes
		 * (mode 1), never among those of the data source (mode 2); system variables in every mode.
		 */
		@Override
		public ExpressionFunction resolveFunction( final String name, final int mode ) throws Exception
		{
			if ("MYSQL_SYSTEM_VARIABLE".equalsIgnoreCase( name ))
			{
				return new SessionFunction( name, Types.VARCHAR, 1, 2 );
			}
			String function = FunctionNames.lookup( name );
			if (function == null || mode == 2)
			{
				return null;
			}
			boolean number = FunctionNames.CONNECTION_ID.equals( function ) || FunctionNames.LAST_INSERT_ID.equals( function );
			return new SessionFunction( function, number ? Types.BIGINT : Types.VARCHAR, 0, 0 );
		}

		@Override
		public ExpressionFunction resolveFunctionCall( final FunctionCall2 call ) throws Exception
		{
			return resolveFunction( call.getName(), 0 );
		}

		@Override
		public void addUserFunction( final ExpressionFunction function ) throws Exception
		{
			throw new ConfigException( "ServerCommandProvider", Messages.format(
				"The function '{0}' cannot be added to the functions of a session.", function.getName() ) );
		}

		@Override
		public boolean isAggregateCall( final String name, final FunctionCall2 call )
		{
			return false;
		}

		/**
		 * A function of the session's state.
		 */
		private final class SessionFunction
			extends FunctionBase
		{
			SessionFunction( final String name, final int type, final int minArgs, final int maxArgs )
			{
				super( name, type, minArgs, maxArgs );
			}

			@Override
			public Object evaluate( final Object[] args ) throws Exception
			{
				Session session = SessionFunctions.this.session;
				String name = getName();
				if ("MYSQL_SYSTEM_VARIABLE".equalsIgnoreCase( name ))
				{
					String scope = args.length > 1 && args[1] != null ? args[1].toString() : "SESSION";
					return session.getEngine().getVariables( scope ).get( String.valueOf( args[0] ) );
				}
				Context.User user = session.getState().user;
				if (FunctionNames.DATABASE.equals( name ))
				{
					return session.getState().schema == null ? null : session.getState().schema.getName();
				}
				if (FunctionNames.USER.equals( name ) || FunctionNames.CURRENT_USER.equals( name ))
				{
					return user.getName() + "@" + user.getHost();
				}
				if (FunctionNames.CONNECTION_ID.equals( name ))
				{
					return Long.valueOf( ConfigUtil.toLong( session.getSessionId(), 0 ) );
				}
				if (FunctionNames.VERSION.equals( name ))
				{
					return session.getEngine().globalVariables.get( SessionVariables.VERSION );
				}
				String last = session.getEngine().statusVariables.get( "last_insert_id" );
				return last == null ? null : Long.valueOf( ConfigUtil.toLong( last, 0 ) );
			}
		}
	}
}
