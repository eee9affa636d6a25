package DordeNor;

import java.util.List;

/**
 * A parameter of a stored procedure as INFORMATION_SCHEMA.PARAMETERS lists it.
 */
final class ProcedureColumn
	extends ProcedureParamInfo
{
	public ProcedureColumn( final String catalog, final String schema, final String procedure, final String name,
		final int direction, final int dataType, final String dataTypeName, final int length, final int precision,
		final int scale, final boolean nullable, final String description, final int ordinal )
	{
		super( catalog, schema, procedure, name, direction, dataType, dataTypeName, length, precision, scale, nullable,
			!nullable, description, ordinal, (List) null );
	}

	public String getProcedureName()
	{
		return getProcedure();
	}

	/**
	 * The direction: a java.sql.DatabaseMetaData procedureColumn constant.
	 */
	public int getMode()
	{
		return getDirection();
	}

	public String getTypeName()
	{
		return getDataTypeName();
	}

	public int getSqlType()
	{
		return getDataType();
	}
}
