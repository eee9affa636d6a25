package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fields of a record in the order they come, and one filter for all paths.
 */
class DefaultRecordHandler extends RecordHandler {

	private final List<Field> fields = new ArrayList<Field>();
	private Filter filter;

	@Override
	public void addRecord(Field field) {
		fields.add(field);
	}

	@Override
	public String[] getColumnNames() throws Exception {
		return getNames();
	}

	@Override
	public void addValue(String value) throws Exception {
		if (fields.isEmpty()) {
			throw new ConfigException("RecordHandler", Messages.format("The value {0} comes before any field.", value));
		}
		fields.get(fields.size() - 1).getValue().setValue(value);
	}

	@Override
	public Field findField(String name) {
		for (Field field : fields) {
			if (ConfigUtil.equalsIgnoreCase(field.getName(), name)) {
				return field;
			}
		}
		return null;
	}

	@Override
	public String[] getNames() throws Exception {
		String[] names = new String[fields.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = fields.get(i).getName();
		}
		return names;
	}

	@Override
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	@Override
	public void remove(String pathspec) {
		Field field = findField(pathspec);
		if (field != null) {
			fields.remove(field);
		}
	}

	@Override
	public Filter getFilter(String pathspec) {
		return filter;
	}
}
