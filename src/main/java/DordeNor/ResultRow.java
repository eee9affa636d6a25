/*
 * A row of results, giving column descriptors, typed parameter lookup by name and values by
 * position.
 */
package DordeNor;

public interface ResultRow
{
	ColumnDescriptor[] getColumns();
	
	Object getParameter(String name, int dataType) throws Exception;

	Object getObjectAt(int index) throws Exception;
}
