package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * mysql.user: the users who may log in, from any host. Their privileges are given by database (mysql.db),
 * so every global privilege is N.
 */
final class UserHandler
	extends ExecutableQuery
{
	private final PrivilegeStore store;

	public UserHandler( final TableSource select, final PrivilegeStore store, final ColumnDescriptor[] columns )
	{
		super( select, null, columns );
		this.store = store;
	}

	@Override
	public RecordSource execute() throws Exception
	{
		List<Row> rows = new ArrayList<Row>();
		RowBuilder row = new SimpleRowBuilder();
		for (String user : this.store.getUsers())
		{
			row.set( "Host", "%" ).set( "User", user ).set( "plugin", ServerSession.NATIVE_PASSWORD );
			for (ColumnDescriptor column : this.columns)
			{
				if (column.getName().endsWith( "_priv" ))
				{
					row.set( column.getName(), "N" );
				}
			}
			rows.add( row.build() );
		}
		return result( rows, this.select );
	}
}
