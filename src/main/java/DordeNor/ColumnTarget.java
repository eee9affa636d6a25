package DordeNor;

/**
 * The column a {@link ColumnSettings} is bound to: its name, schema, catalog, comment and precision.
 */
public interface ColumnTarget
{
	String getName();

	void setName(String name);

	String getSchemaName();

	void setSchemaName(String schema);

	String getCatalogName();

	void setCatalogName(String catalog);

	String getComment();

	void setComment(String comment);

	int getPrecision();

	void setPrecision(int precision);
}
