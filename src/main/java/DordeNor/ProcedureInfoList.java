package DordeNor;

/**
 * A list of stored procedures.
 */
public class ProcedureInfoList extends EntryList<ProcedureInfo> {

	public ProcedureInfoList(ProcedureInfo[] procedures) {
		super(procedures);
	}

	public ProcedureInfo getEntry(int index) throws ConfigException {
		return getAt(index);
	}

	@Override
	public int compare(ProcedureInfo a, ProcedureInfo b) {
		int ret = compareText(a.getCatalog(), b.getCatalog());
		if (ret == 0) {
			ret = compareText(a.getSchema(), b.getSchema());
		}
		return ret != 0 ? ret : compareText(a.getName(), b.getName());
	}

	@Override
	protected String getFieldValue(ProcedureInfo procedure, String field) {
		if (ConfigUtil.equalsIgnoreCase("CatalogName", field)) {
			return procedure.getCatalog();
		} else if (ConfigUtil.equalsIgnoreCase("SchemaName", field)) {
			return procedure.getSchema();
		} else if (ConfigUtil.equalsIgnoreCase("ProcedureType", field)) {
			return procedure.getType();
		}
		return procedure.getName();
	}

	@Override
	protected String getKeyValue(ProcedureInfo procedure) {
		return procedure.getName();
	}
}
