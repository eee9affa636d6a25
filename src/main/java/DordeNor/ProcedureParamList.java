package DordeNor;

/**
 * A list of stored procedure parameters.
 */
public class ProcedureParamList extends EntryList<ProcedureParamInfo> {

	public ProcedureParamList(ProcedureParamInfo[] parameters) {
		super(parameters);
	}

	public ProcedureParamInfo getEntry(int index) throws ConfigException {
		return getAt(index);
	}

	@Override
	public int compare(ProcedureParamInfo a, ProcedureParamInfo b) {
		int ret = compareText(a.getProcedure(), b.getProcedure());
		return ret != 0 ? ret : Integer.compare(a.getOrdinal(), b.getOrdinal());
	}

	@Override
	protected String getFieldValue(ProcedureParamInfo parameter, String field) {
		if (ConfigUtil.equalsIgnoreCase("CatalogName", field)) {
			return parameter.getCatalog();
		} else if (ConfigUtil.equalsIgnoreCase("SchemaName", field)) {
			return parameter.getSchema();
		} else if (ConfigUtil.equalsIgnoreCase("ProcedureName", field)) {
			return parameter.getProcedure();
		}
		return parameter.getName();
	}

	@Override
	protected String getKeyValue(ProcedureParamInfo parameter) {
		return parameter.getName();
	}
}
