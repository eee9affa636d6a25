package DordeNor;

public class ColumnDescriptorList extends ItemList<Cookie> {
	public ColumnDescriptorList(Cookie[] data) {
		super(data);
	}

	public String getNameAt(int rowNum) throws ServiceException {
		return itemAt(rowNum).getAttribute("NAME");
	}

	public String getName(String s) throws ServiceException {
		return findItem(s).getAttribute("NAME");
	}

	public String getValueAt(int rowNum) throws ServiceException {
		return itemAt(rowNum).getAttribute("VALUE");
	}

	public String getValue(String s) throws ServiceException {
		return findItem(s).getAttribute("VALUE");
	}

	@Override
	public int compare(Cookie o1, Cookie o2) {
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
		} catch (ServiceException e) {
		}

		return result;
	}

	@Override
	protected String columnNameOf(Cookie it) {
		try {
			return it.getAttribute("ColumnName");
		} catch (ServiceException e) {
			return "";
		}
	}
}
