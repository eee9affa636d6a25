package DordeNor;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * A back end over a JDBC connection of the driver: each statement runs as SQL that holds its values (a MySQL
 * client sends no parameters) with the user variables it reads (@name) bound as its parameters, and metadata
 * comes from the connection's DatabaseMetaData.
 */
final class JdbcBackend
	implements Backend
{
	private final Connection connection;

	public JdbcBackend( final Connection connection )
	{
		this.connection = connection;
	}

	/**
	 * Opens a connection of the driver with a connection string.
	 */
	public static JdbcBackend open( final String connectionString ) throws Exception
	{
		return new JdbcBackend( DriverManager.getConnection( EbayDriverInfo.urlPrefix + connectionString ) );
	}

	@Override
	public RecordSource query( final Statement2 call, final ColumnList parameters ) throws Exception
	{
		CallableStatement statement = this.connection.prepareCall( call.getSql() );
		if (statement.execute())
		{
			return new DbResultSet( statement, statement.getResultSet(), 0, (DatabaseSession) null );
		}
		return new EmptyResult( statement.getUpdateCount() );
	}

	@Override
	public PreparedStatement prepare( final Statement2 statement, final ColumnList parameters ) throws Exception
	{
		PreparedStatement prepared = this.connection.prepareStatement( sqlOf( statement ) );
		for (int i = 0; i < parameters.size(); i++)
		{
			prepared.setObject( i + 1, parameters.get( i ).getValue() );
		}
		return prepared;
	}

	@Override
	public RecordSource execute( final PreparedStatement operation, final ColumnList parameters, final int maxRows ) throws Exception
	{
		operation.setMaxRows( maxRows );
		return new DbResultSet( operation, operation.executeQuery(), 0, (DatabaseSession) null );
	}

	@Override
	public int update( final Statement2 statement, final ColumnList parameters ) throws Exception
	{
		try (PreparedStatement update = this.connection.prepareStatement( sqlOf( statement ) ))
		{
			return update.executeUpdate();
		}
	}

	/**
	 * A statement as the driver reads it: its tree written in the driver's SQL, where a system variable of the MySQL
	 * client (@@name, @@session.name) is a call of MYSQL_SYSTEM_VARIABLE; its text when it has no tree.
	 */
	private static String sqlOf( final Statement2 statement )
	{
		return statement.getStatement() == null ? statement.getSql() : statement.getStatement().toString();
	}

	/**
	 * The catalogs of the connection, or the one named.
	 */
	@Override
	public CatalogInfo[] getCatalogs( final String catalog, final String schema ) throws Exception
	{
		List<CatalogInfo> list = new ArrayList<CatalogInfo>();
		try (ResultSet rows = this.connection.getMetaData().getCatalogs())
		{
			while (rows.next())
			{
				String name = rows.getString( "TABLE_CAT" );
				if (catalog == null || catalog.equalsIgnoreCase( name ))
				{
					list.add( new CatalogInfo( name, null ) );
				}
			}
		}
		return list.toArray( new CatalogInfo[list.size()] );
	}

	/**
	 * @param procedure
	 * 			Name pattern of the procedures, or null for all.
	 * @param column
	 * 			Name pattern of the parameters, or null for all.
	 * @param catalog
	 * 			Catalog of the procedures, or null.
	 */
	@Override
	public ProcedureColumn[] getProcedureColumns( final String procedure, final String column, final String catalog ) throws Exception
	{
		List<ProcedureColumn> list = new ArrayList<ProcedureColumn>();
		try (ResultSet rows = this.connection.getMetaData().getProcedureColumns( catalog, null, procedure == null ? "%" : procedure,
			column == null ? "%" : column ))
		{
			while (rows.next())
			{
				list.add( new ProcedureColumn( rows.getString( "PROCEDURE_CAT" ), rows.getString( "PROCEDURE_SCHEM" ),
					rows.getString( "PROCEDURE_NAME" ), rows.getString( "COLUMN_NAME" ), rows.getInt( "COLUMN_TYPE" ),
					rows.getInt( "DATA_TYPE" ), rows.getString( "TYPE_NAME" ), rows.getInt( "LENGTH" ), rows.getInt( "PRECISION" ),
					rows.getInt( "SCALE" ), rows.getInt( "NULLABLE" ) != DatabaseMetaData.procedureNoNulls, rows.getString( "REMARKS" ),
					rows.getInt( "ORDINAL_POSITION" ) ) );
			}
		}
		return list.toArray( new ProcedureColumn[list.size()] );
	}

	@Override
	public DatabaseMetaData getMetaData() throws Exception
	{
		return this.connection.getMetaData();
	}

	@Override
	public void close() throws Exception
	{
		this.connection.close();
	}
}
