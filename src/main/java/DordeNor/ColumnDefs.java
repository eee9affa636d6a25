package DordeNor;

import java.sql.Types;

/**
 * Column definitions of the result sets the server sends.
 */
final class ColumnDefs
{
	public static final FieldDef[] EMPTY = new FieldDef[0];
	public static final FieldDef[] CONNECTION_ID = { FieldDef.of( "", "", "", "CONNECTION_ID()", "", Types.BIGINT, 21, 0, false,
		false, CharsetInfo.UTF8_GENERAL_CI ) };

	private ColumnDefs()
	{
	}

	/**
	 * The definitions of the columns of a result.
	 */
	public static FieldDef[] of( final RecordSource rows, final int charset ) throws Exception
	{
		ColumnDescriptor[] columns = rows.getColumns();
		FieldDef[] defs = new FieldDef[columns.length];
		for (int i = 0; i < columns.length; i++)
		{
			ColumnDescriptor column = columns[i];
			String label = column.getLabel();
			defs[i] = FieldDef.of( column.getSchema(), column.getTableAlias() != null ? column.getTableAlias() : column.getTableName(),
				column.getTableName(), label != null ? label : column.getName(), column.getName(), column.getDataType(),
				column.getSize(), column.getScale(), column.isNullable(), column.isKey(), charset );
		}
		return defs;
	}

	/**
	 * The column of a function's value, such as DATABASE().
	 */
	public static FieldDef[] forFunction( final String functionName )
	{
		String name = functionName.toUpperCase() + "()";
		if (FunctionNames.LAST_INSERT_ID.equalsIgnoreCase( functionName ) || FunctionNames.IDENTITY.equalsIgnoreCase( functionName ))
		{
			return new FieldDef[] { FieldDef.of( "", "", "", name, "", Types.BIGINT, 21, 0, false, false, CharsetInfo.UTF8_GENERAL_CI ) };
		}
		return new FieldDef[] { FieldDef.text( name, CharsetInfo.UTF8_GENERAL_CI, 256 ) };
	}

	/**
	 * The column of a system variable's value, named as MySQL names it: @@name.
	 */
	public static FieldDef[] forVariable( final String variableName, final int charset )
	{
		return new FieldDef[] { FieldDef.text( "@@" + variableName, charset, 1024 ) };
	}
}
