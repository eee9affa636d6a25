/*
 * Wraps an array of Cookie entries as a list keyed and ordered by their ColumnName attribute, with
 * accessors that read the NAME and VALUE attributes either by row index or by key lookup.
 */
package DordeNor;

public class ColumnDescriptorList extends EntryList<Cookie> {
	public ColumnDescriptorList(Cookie[] data) {
		super(data);
	}

	public String getNameAt(int rowNum) throws ServiceException {
		return getAt(rowNum).getAttribute("NAME");
	}

	public String getName(String s) throws ServiceException {
		return find(s).getAttribute("NAME");
	}

	public String getValueAt(int rowNum) throws ServiceException {
		return getAt(rowNum).getAttribute("VALUE");
	}

	public String getValue(String s) throws ServiceException {
		return find(s).getAttribute("VALUE");
	}

	@Override
	public int compare(Cookie o1, Cookie o2) {
		// Null entries, and any exception while reading the attribute such as a null ColumnName
		// reaching compareTo, make the pair compare as equal (0).
		if (o1 == null || o2 == null)
			return 0;

		String[] keys = new String[] { "ColumnName" };

		int result = 0;
		try {
			for (int i = 0; i < keys.length; i++) {
				result = o1.getAttribute(keys[i]).compareTo(o2.getAttribute(keys[i]));
				if (result != 0)
					return result;
			}
		} catch (Exception e) {
		}

		return result;
	}

	@Override
	protected String getKeyValue(Cookie it) {
		// An entry whose attribute read throws gets the empty string as its lookup key.
		try {
			return it.getAttribute("ColumnName");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected String getFieldValue(Cookie it, String field) {
		return it.getAttribute(field);
	}
}
