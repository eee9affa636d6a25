/*
 * Wraps a DefaultRecordHandler, keeping KeyField records itself and passing every other record and
 * value to the delegate. When the first key field's value is a ValueListener, it is told of each
 * record and value passed through. Key names are listed ahead of the delegate's columns, and keys
 * are searched only after the delegate finds no field.
 */
package DordeNor;

import java.util.ArrayList;

final class CompositeHandler extends RecordHandler
{
	/**
	 * Key fields are kept in arrival order, and only the first one receives ValueListener
	 * callbacks.
	 */
	private final ArrayList<Field> rows = new ArrayList<Field>();
	private final RecordHandler delegate = new DefaultRecordHandler();
	
	@Override
	public void addRecord(Field row)
	{
		if (row instanceof KeyField)
		{
			rows.add(row);
			return;
		}
		
		if (rows.size() > 0)
		{
			Field key = rows.get(0);
			
			if (key.getValue() instanceof ValueListener)
				((ValueListener)key.getValue()).onValue(row.getName(), row.getValue());
		}
		
		delegate.addRecord(row);
	}

	@Override
	public String[] getColumnNames() throws Exception
	{
		String[] names = delegate.getColumnNames();
		String[] result = new String[names.length + rows.size()];
		
		for (int i = 0; i < rows.size(); i++)
			result[i] = rows.get(i).getName();
		
		// Delegate names follow the keys, so keys k1 and k2 with delegate names a and b give k1,
		// k2, a, b.
		for (int i = rows.size(); i < result.length; i++)
			result[i] = names[i - rows.size()];		
		
		return result;
	}

	@Override
	public void addValue(String value) throws Exception
	{
		if (rows.size() > 0)
		{
			Field key = rows.get(0);

			if (key.getValue() instanceof ValueListener)
				((ValueListener)key.getValue()).onValue(value);
		}
		
		delegate.addValue(value);
	}

	@Override
	public Field findField(String name)
	{
		Field field = delegate.findField(name);

		if (field != null)
			return field;
		
		for (Field row : rows)
			if (ConfigUtil.equalsIgnoreCase(row.getName(), name))
				return row; 

		return null;
	}

	@Override
	public String[] getNames() throws Exception
	{
		return delegate.getNames();
	}

	@Override
	public void setFilter(Filter filter)
	{
		delegate.setFilter(filter);
	}

	@Override
	public void remove(String pathspec)
	{
		delegate.remove(pathspec);
	}

	@Override
	public Filter getFilter(String pathspec)
	{
		return delegate.getFilter(pathspec);
	}
}
