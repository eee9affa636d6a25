package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * mysql.proc: the stored procedures of the databases the session may use, with their parameter lists.
 */
final class ProcedureHandler
	extends CatalogRowsBase
{
	public ProcedureHandler( final TableSource select, final TargetCatalog source, final ColumnDescriptor[] columns )
	{
		super( select, source, columns );
	}

	@Override
	public RecordSource buildRows() throws Exception
	{
		List<Row> rows = new ArrayList<Row>();
		RowBuilder row = new SimpleRowBuilder();
		for (DbTarget target : targets())
		{
			try
			{
				for (String[] procedure : RoutinesHandler.listProcedures( target.connection ))
				{
					if (!matchesTable( procedure[0] ))
					{
						continue;
					}
					StringBuilder parameters = new StringBuilder();
					for (ProcedureColumn parameter : target.connection.getProcedureColumns( procedure[0], null, null ))
					{
						parameters.append( parameters.length() == 0 ? "" : ", " )
							.append( parameter.getMode() == 4 ? "OUT " : parameter.getMode() == 2 ? "INOUT " : "IN " )
							.append( parameter.getName() ).append( ' ' ).append( ShowQuery.mysqlType( parameter.getSqlType(),
								parameter.getLength(), parameter.getScale() ) );
					}
					rows.add( row.set( "db", target.databaseName ).set( "name", procedure[0] ).set( "type", "PROCEDURE" )
						.set( "specific_name", procedure[0] ).set( "language", "SQL" ).set( "sql_data_access", "CONTAINS_SQL" )
						.set( "is_deterministic", "NO" ).set( "security_type", "DEFINER" ).set( "param_list", parameters.toString() )
						.set( "returns", "" ).set( "body", "" ).set( "definer", "" ).set( "sql_mode", "" )
						.set( "comment", procedure[1] == null ? "" : procedure[1] ).build() );
				}
			}
			catch (Exception e)
			{
				report( e );
			}
		}
		return result( rows, this.options );
	}
}
