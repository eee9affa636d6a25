package DordeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.COLUMNS: the columns of the tables of the databases the session may use.
 */
final class ColumnsHandler
	extends CatalogRowsBase
{
	public ColumnsHandler( final TableSource select, final TargetCatalog source, final ColumnDescriptor[] columns )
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
				for (String[] table : ShowQuery.listTables( target.connection, null ))
				{
					if (!matchesTable( table[0] ))
					{
						continue;
					}
					int position = 0;
					for (ShowQuery.ColumnRow column : ShowQuery.listColumns( target.connection, table[0], null ))
					{
						position++;
						if (!matchesColumn( column.name ))
						{
							continue;
						}
						boolean text = column.collation() != null;
						boolean number = !text && column.mysqlType.matches( "(tiny|small|big)?int.*|decimal.*|float|double" );
						rows.add( row.set( "TABLE_CATALOG", "def" ).set( "TABLE_SCHEMA", target.databaseName ).set( "TABLE_NAME", table[0] )
							.set( "COLUMN_NAME", column.name ).set( "ORDINAL_POSITION", Integer.toString( position ) )
							.set( "COLUMN_DEFAULT", column.defaultValue ).set( "IS_NULLABLE", column.nullable ? "YES" : "NO" )
							.set( "DATA_TYPE", column.mysqlType.replaceAll( "\\(.*", "" ) )
							.set( "CHARACTER_MAXIMUM_LENGTH", text ? Integer.toString( column.size ) : null )
							.set( "CHARACTER_OCTET_LENGTH", text ? Long.toString( column.size * 3L ) : null )
							.set( "NUMERIC_PRECISION", number ? Integer.toString( column.size ) : null )
							.set( "NUMERIC_SCALE", number ? Integer.toString( column.scale ) : null )
							.set( "DATETIME_PRECISION", column.sqlType == Types.TIMESTAMP ? "0" : null )
							.set( "CHARACTER_SET_NAME", text ? "utf8" : null ).set( "COLLATION_NAME", column.collation() )
							.set( "COLUMN_TYPE", column.mysqlType ).set( "COLUMN_KEY", column.key ? "PRI" : "" )
							.set( "EXTRA", column.extra() ).set( "PRIVILEGES", "select,insert,update,references" )
							.set( "COLUMN_COMMENT", column.remarks == null ? "" : column.remarks ).build() );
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
}
