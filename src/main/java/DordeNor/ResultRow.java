package DordeNor;

public interface ResultRow
{
	ColumnMeta[] getColumns();
	
	Object getParameter(String name, int dataType) throws Exception;

	Object getObjectAt(int index) throws Exception;
}
