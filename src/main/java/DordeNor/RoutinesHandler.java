package DordeNor;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.ROUTINES: the stored procedures of the databases the session may use.
 */
final class RoutinesHandler
	extends CatalogRowsBase
{
	public RoutinesHandler( final TableSource select, final TargetCatalog source, final ColumnDescriptor[] columns )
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
				for (String[] procedure : listProcedures( target.connection ))
				{
					if (matchesTable( procedure[0] ))
					{
						rows.add( row.set( "SPECIFIC_NAME", procedure[0] ).set( "ROUTINE_CATALOG", "def" )
							.set( "ROUTINE_SCHEMA", target.databaseName ).set( "ROUTINE_NAME", procedure[0] ).set( "ROUTINE_TYPE", "PROCEDURE" )
							.set( "DATA_TYPE", "" ).set( "ROUTINE_BODY", "EXTERNAL" ).set( "EXTERNAL_LANGUAGE", "SQL" )
							.set( "PARAMETER_STYLE", "SQL" ).set( "IS_DETERMINISTIC", "NO" ).set( "SQL_DATA_ACCESS", "CONTAINS SQL" )
							.set( "SECURITY_TYPE", "DEFINER" ).set( "SQL_MODE", "" ).set( "ROUTINE_COMMENT", procedure[1] == null ? "" : procedure[1] )
							.set( "DEFINER", "" ).build() );
					}
				}
			}
			catch (Exception e)
			{
				report( e );
			}
		}
		return result( rows, this.options );
	}

	/**
	 * The stored procedures of a back end: name and description.
	 */
	static List<String[]> listProcedures( final Backend backend ) throws Exception
	{
		List<String[]> procedures = new ArrayList<String[]>();
		try (ResultSet rows = backend.getMetaData().getProcedures( null, null, "%" ))
		{
			while (rows.next())
			{
				procedures.add( new String[] { rows.getString( "PROCEDURE_NAME" ), rows.getString( "REMARKS" ) } );
			}
		}
		return procedures;
	}
}
