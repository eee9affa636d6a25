package DordeNor;

import java.sql.Types;

/**
 * The definition (CREATE TABLE / ALTER TABLE) of a column from its description.
 */
class ColumnDefConverter {

	/**
	 * A column named by the label of the description, of its type and size, a key column being the primary key.
	 */
	public static ColumnDef convert(ColumnDescriptor column) {
		ColumnDef def = new ColumnDef();
		def.name = ConfigUtil.isNullOrEmpty(column.getAlias()) ? column.getName() : column.getAlias();
		int type = column.getDataType();
		def.dataType = SqlTypes.nameOf(type);
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
			def.size = column.getSize() > 0 ? String.valueOf(column.getSize()) : null;
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			int precision = column.getPrecision() > 0 ? column.getPrecision() : column.getSize();
			def.size = precision > 0 ? String.valueOf(precision) : null;
			def.scale = def.size == null ? null : String.valueOf(Math.max(column.getScale(), 0));
			break;
		default:
			break;
		}
		def.isKey = column.isKey();
		def.nullable = !column.isKey();
		return def;
	}
}
