/*
 * Builds a result set describing the columns of the table named by the connection's last batch,
 * filled with that batch's rows. execute turns the batch target into a bracketed table name and
 * looks up that table's metadata. It then swaps in a SELECT over the table's selectable columns
 * and resolves those columns against the metadata. Each source row is copied into a generated row
 * whose values follow the resolved column order. The rows and the resolved select are wrapped in a
 * QueryResultSet.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class ColumnMetadataResult extends AbstractQueryStatement {

	public ColumnMetadataResult(Request2 connection) {
        this.connection = connection;
	}

	@Override
	protected RecordSource createResult() throws Exception {
		return null;
	}

	@Override
	public RecordSource execute(ParameterList parameters) throws Exception {
        List rows = new ArrayList();
		// Without a last batch there is nothing to describe, so null is returned instead of an
		// empty result.
		LastBatch tr = connection.getLastBatch();

		if (null == tr) {
			return null;
		}

		String catalogName = "";
		String schemaName = "";
		String tableName = "";

		// Catalog and schema are only added when the connection says it supports them. For
		// example, catalog c, schema s and table t give [c].[s].[t].
		if (connection.getBooleanOption(DriverOption.SupportsMultipleCatalogs, false)) {
			if (!ConfigUtil.isNullOrEmpty(tr.getTarget().getCatalog()))
				catalogName = "[" + tr.getTarget().getCatalog() + "]";
		}

		if (connection.getBooleanOption(DriverOption.SupportsMultipleSchemas, false)) {
			if (!ConfigUtil.isNullOrEmpty(tr.getTarget().getSchema())) {
				if (catalogName.length() > 0)
					catalogName = catalogName + ".";
				schemaName = "[" + tr.getTarget().getSchema() + "]" + ".";
			}
		}

		// With a catalog but no schema the empty schema slot is written as "..", so catalog c and
		// table t give [c]..[t]. With neither, the name is just [t].
		if (catalogName.length() > 0 && schemaName.length() == 0)
			catalogName = catalogName + "..";
		tableName = catalogName + schemaName + "[" + tr.getTableName() + "]";

		// only add the columns if the table name is specified
		if (!ConfigUtil.isNullOrEmpty(tr.getTableName())) {
			Statement2 q = Statement2.parse("SELECT * FROM " + tableName + "");

			// Table metadata is keyed by the lower-cased table name, so the lookup must use the
			// same case.
			TableMeta tm = connection.getTableMetas(q.getTableSource()).get(tr.getTableName().toLowerCase());

			// build a query listing the table's selectable columns
			StringBuilder queryText = new StringBuilder();

			for (int i = 0; i < tm.getColumnCount(); i++) {
				if (tm.isSelectable(i)) {
					if (queryText.length() > 0)
						queryText.append(", ");
					queryText.append("[" + tm.getColumnName(i) + "]");
				}
			}
			// If no column is selectable the list stays empty and the text becomes "SELECT  FROM
			// ...".
			queryText = new StringBuilder("SELECT " + queryText.toString() + " FROM " + tableName + " ");

			// Replacing the statement means every later query.getSelect() refers to this generated
			// column list.
			replaceQuery(Statement2.parse(queryText.toString()));

			// add this table to meta data so we can resolve column names
			Hashtable aliasToTable = new Hashtable();
			aliasToTable.put(tr.getTableName().toLowerCase(), tm);

			QueryColumnResolver r = new QueryColumnResolver(
					connection, null, null, null, tr.getTableName(), aliasToTable);
			// Resolution runs against a one-entry alias map holding only this table, keyed by its
			// lower-cased name.
			query.getSelect().accept(r);


			List rs = tr.getRows();

			// if there are rows and resolved columns
			if ((null != rs) && (query.getSelect().getColumns().size() > 0)) {
				// build a mapping from column name to column ordinal
				HashMap colNameToIndex = new HashMap();
				// Lower-cased column names map to their position in the select, and each generated
				// row shares this map for lookups by name.
				for (int i = 0; i < query.getSelect().getColumns().size(); i++) {
					colNameToIndex.put(query.getSelect().getColumns().get(i).getName().toLowerCase(), i);
				}

				Iterator iter = rs.iterator();

				while (iter.hasNext()) {

					// the row's values in column order
					Vector data = new Vector();

					// grab and build a new result row
					ConfigSource srcRow = (ConfigSource) iter.next();

					ConfigSource rsr = RowSetFactory.createRowSet();
					rsr.setGenerated(true);

					// copy this row into the new result
					Iterator colIter = query.getSelect().getColumns().iterator();
					while (colIter.hasNext()) {
						// Values are read by column name in select order, so each row's positions
						// match colNameToIndex.
						data.add(srcRow.getValue(((Column) colIter.next()).getName()));
					}
					rsr.setValues(data);
					rsr.setColumnIndex(colNameToIndex);

					rows.add(rsr);
				}
			}
		}



		// The result set is built even when no rows were added. On failure the error is reported
		// to the connection and null is returned.
		try {
			QueryResultSet rrs = new QueryResultSet(rows, query.getSelect(), connection, this);
			return rrs;
		} catch (Exception e) {
			connection.reportError(ApplicationException.messageOf(e), 0);
		}

		return null;
	}

}
