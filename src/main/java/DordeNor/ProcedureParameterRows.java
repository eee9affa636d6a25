/*
 * Builds one INFORMATION_SCHEMA-style parameter row for each procedure column returned by each
 * target's connection, walking targets, then catalogs, then columns. schemaFilter narrows the
 * targets to the one findTarget returns, and catalogFilter replaces the catalog listing with that
 * single name. Connection errors are reported through messages and that step is skipped, so the
 * result can be partial or empty.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds INFORMATION_SCHEMA parameter rows for the stored procedures of
 * each target.
 */
final class ProcedureParameterRows extends CatalogRowsBase {

	public ProcedureParameterRows(TableSource select, TargetCatalog catalog, ColumnDescriptor[] columns) {
		super(select, catalog, columns);
	}

	@Override
	public RecordSource buildRows() throws Exception {

		List<ConfigSource> table = new ArrayList<ConfigSource>();
		List<DbTarget> targets = catalog.targets;

		if (schemaFilter != null) {
			targets = new ArrayList<DbTarget>();
			// An unknown schema leaves the list empty, which yields a result with no rows.
			DbTarget s = catalog.findTarget(schemaFilter);
			if (s != null) {
				targets.add(s);
			}
		}

		for (DbTarget target : targets) {

			ArrayList<String> catalogs = new ArrayList<String>();

			if (catalogFilter != null) {
				catalogs.add(catalogFilter);
			} else {
				CatalogInfo[] rscats = new CatalogInfo[0];
				try {
					// If listing fails, rscats stays the empty array and this target contributes
					// no rows.
					rscats = target.connection.getCatalogs(null, null);
				} catch (Exception rse) {
					if (messages != null) {
						messages.report(0, messageSource, ConfigUtil.errorText(rse));
					}
				}
				for (CatalogInfo sr : rscats) {
					catalogs.add(sr.getName());
				}
			}

			for (String catalogName : catalogs) {

				ProcedureColumn[] rsps = new ProcedureColumn[0];

				try {
					// Errors are reported per catalog, so one failing catalog does not stop the
					// others.
					rsps = target.connection.getProcedureColumns(null, null, catalogName);
				} catch (Exception rse) {
					if (messages != null) {
						messages.report(0, messageSource, ConfigUtil.errorText(rse));
					}
				}

				for (ProcedureColumn spr : rsps) {
					table.add(this.toParameterRow(target, spr));
				}
			}
		}

		return new ListResult(columns, table, this.options);
	}

	/**
	 * Get a ConfigSource representing one procedure parameter row.
	 * 
	 * @param target
	 *            DbTarget containing connection information.
	 * @param rsp
	 *            Procedure column read from the connection.
	 * @return ConfigSource holding the parameter row.
	 * @throws ConfigException
	 */
	private ConfigSource toParameterRow(DbTarget target, final ProcedureColumn rsp)
			throws ConfigException {

		ConfigSource row = RowSetFactory.createRowSet();

		row.setAttribute("SPECIFIC_CATALOG", "def");
		row.setAttribute("SPECIFIC_SCHEMA", target.databaseName);
		row.setAttribute("SPECIFIC_NAME", rsp.getProcedureName());
		row.setAttribute("ORDINAL_POSITION", rsp.getOrdinal() + "");

		// Mode values other than 1, 4 and 2 leave PARAMETER_MODE unset.
		if (1 == rsp.getMode()) {
			row.setAttribute("PARAMETER_MODE", "IN");
		} else if (4 == rsp.getMode()) {
			row.setAttribute("PARAMETER_MODE", "OUT");
		} else if (2 == rsp.getMode()) {
			row.setAttribute("PARAMETER_MODE", "INOUT");
		}

		row.setAttribute("PARAMETER_NAME", rsp.getName());
		row.setAttribute("DATA_TYPE", rsp.getTypeName());

		// Only sql type 12 gets the character attributes; every other type gets precision and
		// scale instead.
		if (rsp.getSqlType() == 12) {
			row.setAttribute("CHARACTER_MAXIMUM_LENGTH", rsp.getLength() + "");
			// The octet length is three times the length, so a length of 50 gives 150.
			row.setAttribute("CHARACTER_OCTET_LENGTH", rsp.getLength() * 3 + "");
			row.setAttribute("CHARACTER_SET_NAME", "utf8");
			row.setAttribute("COLLATION_NAME", "utf8");
		} else {
			row.setAttribute("NUMERIC_PRECISION", rsp.getPrecision() + "");
			row.setAttribute("NUMERIC_SCALE", rsp.getScale() + "");
		}

		row.setAttribute("DTD_IDENTIFIER", ShowQuery.mysqlType(rsp.getSqlType(), rsp.getLength(), rsp.getScale()));
		row.setAttribute("ROUTINE_TYPE", "PROCEDURE");

		return row;
	}
}
