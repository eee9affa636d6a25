package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Splits a SELECT on an item-level table into one request per
 * ItemId or CategoryId value found in its criteria.
 */
public class ItemSpecificsRule
	implements ItemFilter
{
	/**
	 * Returns null when the statement is not a SELECT, the table is not listed, there is no
	 * filter, or no values were collected. Otherwise returns one request per value.
	 */
	@Override
	public ServiceRequest[] expand(Request2 requestRef, ServiceRequest cmd)
		throws ConfigException
	{
		ServiceRequest[] result = null;
		Statement2 statement = cmd.getConnection();
		if (statement.getStatementType() != StatementType.SELECT)
		{
			return result; //cmd not select qry
		}
		SelectClause sqlQueryRef = statement.getSelect();
		String tableName = sqlQueryRef.getDisplayName();
		// Keys are lower case and the lookup lower-cases the name. getDisplayName returns the
		// alias first, so an aliased table is matched by its alias.
		Hashtable tables = new Hashtable();
		tables.put("itemspecifics","ItemId");
		tables.put("itemtransactions","ItemId");
		tables.put("itemcompatibilitylist", "ItemId");
		tables.put("categoryspecifics", "CategoryId");
		

		if (!tables.containsKey(tableName.toLowerCase()))
		{
			return result; //cmd does not involve response rule tables
		}

		String checkColumn = (String)tables.get(tableName.toLowerCase());
		if (sqlQueryRef.getFilter() != null)
		{
			List itemNumericList = new ArrayList();
			ItemCollector.collectValues(sqlQueryRef.getFilter(), itemNumericList, checkColumn);
			if(itemNumericList.size() > 0)
			{
				result = new ServiceRequest[itemNumericList.size()];
				for(int i=0;i < itemNumericList.size();i++)
				{
					// This keeps the criteria except IN conditions on the check column. The result
					// is ANDed onto each single-value query below.
					AbstractRowSource itemFilterRef = findItemSpecificFilter(sqlQueryRef.getFilter(), checkColumn, Operator.IN);
					// Quotes are doubled, so O'Neil becomes 'O''Neil'. The cast assumes
					// ItemCollector collected Strings.
					String strNewSQL = "Select * From " + tableName + " Where " + checkColumn +
					"= '" + escapeLiteral((String)itemNumericList.get(i)) + "'";

					ServiceRequest itemCmd = new ServiceRequest(parseStatement(strNewSQL), 1);
					if(itemFilterRef != null)
					{
						itemCmd.getConnection().getSelect().addFilter(itemFilterRef);
					}
					result[i] = itemCmd;
				}
			}
		}
		
		return result;
	}

	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Searches for a criteria on a specific column to this rule
	 * @param filter The current where clause or criteria to search
	 * @param columnName The column name to look for
	 * @param targetOp The operator of the criteria to remove, e.g. IN
	 * @return Where clause without the column.  Null if there's nothing else left.
	 */
	public static AbstractRowSource findItemSpecificFilter(Expression filter,
		String columnName, Operator targetOp)
	{
		if (filter instanceof BinaryFilter)
		{
			BinaryFilter bLogExpr = (BinaryFilter)filter;
			Criteria dummyCmd = new Criteria(Statement2.defaultContext());
			dummyCmd.addFilter(findItemSpecificFilter(
				bLogExpr.getLeft(), columnName, targetOp));
			dummyCmd.addFilter(findItemSpecificFilter(
				bLogExpr.getRight(), columnName, targetOp));
			return dummyCmd.getFilter();
		}
		else if (filter instanceof WrapperFilter)
		{
			return findItemSpecificFilter(
				((WrapperFilter)filter).getExpression(), columnName, targetOp);
		}
		else if (filter instanceof ColumnFilter)
		{
			ColumnFilter cri = (ColumnFilter)filter;
			// Keeps every criterion except one on columnName (any case) with targetOp. The left
			// side must be a NamedColumn or the cast fails.
			if (!(StringUtil.equalsIgnoreCase(((NamedColumn)cri.getLeft()).getName(), columnName)
					&& cri.getOperator() == targetOp))
			{
				return cri;
			}
		}
		// The removed criterion and any other filter type yield null.
		return null;
	}

	/**
	 * A ConfigException passes through unchanged. Other failures are wrapped with their message.
	 */
	private static Statement2 parseStatement(String sql) throws ConfigException
	{
		try
		{
			return Statement2.parse(sql);
		}
		catch (ConfigException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ConfigException("ItemSpecificsRule", ex.getMessage(), ex);
		}
	}
}
