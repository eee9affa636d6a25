package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 	<p>Query column resolution.
 *
 *	<p>Visitor that binds the columns of a query to <code>ResultColumn</code> information taken from
 *  the metadata of the referenced tables, from the functions and from the constants known to the
 *  <code>FunctionResolver</code>.
 *
 *	<p>The static helpers build schema queries from table metadata and evaluate function columns
 *  against their typed arguments.
 */
class QueryColumnResolver implements Visitor {

  /** The target data source of the request being processed, may be <code>null</code>. */
  private ExecutionContext source;

	/** The instance of the <code>FunctionResolver</code> class used in the processing of the query. */
	private FunctionResolver resolver;

  /** The name of the local table. */
  private String tableName;
  /** The name of the local schema. */
  private String schemaName;
  /** The default table name used when no table name is given for a <code>Column</code> .*/
  private String defaultTable;

  /** A collection of <code>TableMeta</code> information indexed on the lower-cased name of the table. */
  private Hashtable<String, TableMeta> metadataByTable;

  /** The statement currently being visited. */
  private TableSource context;

  /** Column names to use in place of aliases, keyed on the lower-cased alias. */
  private Hashtable<String, String> aliases;

	/**
	 *	<p>Creates and initialises a new instance of <code>QueryColumnResolver</code>.
	 *
   * @param source The target data source, may be <code>null</code>.
   * @param resolver The <code>FunctionResolver</code> instance used to learn more about query-referenced functions.
   * @param tableName The name of the local table.
   * @param schemaName The name of the local schema.
   * @param defaultTable The table name used for columns without a table.
   * @param metadataByTable The table metadata indexed on the lower-cased table name.
	 */
	public QueryColumnResolver(ExecutionContext source, FunctionResolver resolver, String tableName, String schemaName, String defaultTable, Hashtable<String, TableMeta> metadataByTable) {
		// Starts empty; applyColumnMetadata consults it by lower-cased column alias.
		aliases = new Hashtable<String, String>();
		this.source = source;
		this.resolver = resolver;
    this.tableName = tableName;
    this.schemaName = schemaName;
    this.defaultTable = defaultTable;
    this.metadataByTable = metadataByTable;
	}

	/**
	 *	<p>Creates and initialises a new instance of <code>QueryColumnResolver</code> for a single table.
   *  The table name of the first column becomes the default table, otherwise "dummy" is used.
	 *
   * @param source The target data source.
   * @param resolver The <code>FunctionResolver</code> instance used to learn more about query-referenced functions.
   * @param tableMeta The <code>TableMeta</code> instance describing the backing table used in the query.
	 */
	public QueryColumnResolver(Request2 source, FunctionResolver resolver, TableMeta tableMeta) {
		aliases = new Hashtable<String, String>();
		this.source = source;
		this.resolver = resolver;

    tableName = null;
    schemaName = null;
    defaultTable = "dummy";

    // The table name of column 0 replaces "dummy" only when it is non-empty; a ConfigException
    // while reading it keeps "dummy".
    if(tableMeta.getColumnCount() > 0) {
      try {
        String tblName = tableMeta.getTableName(0);

        if(!ConfigUtil.isEmpty(tblName)) {
          defaultTable = tblName;
        }
      } catch(ConfigException e) {
        // Eat the exception for missing column information.
      }
    }

    metadataByTable = new Hashtable<String, TableMeta>();
    // Keyed in lower case because visitColumn lower-cases the qualifier before lookup.
    metadataByTable.put(defaultTable.toLowerCase(), tableMeta);
	}

	/**
	 *  <p>Builds a query request that selects the named columns from the given table.</p>
   *
	 * @param cookie The source of the column names.
   * @param select The table to select from.
	 * @return The query request describing the schema.
	 *
	 * @exception ConfigException Thrown when no column source is given or the schema cannot be built.
	 */
	static public Statement2 buildSchemaFromDef(ConfigSource cookie, SqlSource select) throws ConfigException {
		// A null cookie falls through to the generic "Unable to get schema." error.
		if( cookie != null ) {
      CloneableList columns = new CloneableList<>();

			// One NamedColumn per name, in the order getNames returns them.
			for(String element : cookie.getNames()) {
        columns.add(new NamedColumn(element));
      }

      Criteria criteria = new Criteria(null);
      criteria.setTable(select);
      criteria.setColumns(columns);

      // The criteria are rendered to SQL text and parsed back; any failure in either step becomes
      // a ConfigException that carries the cause's description.
      try {
        CryptoProviderFactory factory = CryptoProviderFactory.createDefault();

        return Statement2.parse(factory.toSql(criteria));
      } catch(Exception e) {
      	throw ErrorFactory.create("MetadataSchemaMgr", "Unable to get schema. Error:{0}", new Object[]{ConfigUtil.describe(e)});
      }
		}

  	throw ErrorFactory.create("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
	}

  static public Statement2 buildSchemaForTable(TableMeta table, String name, boolean selectableOnly) throws ConfigException {
    return buildSchemaWithMetadata(table, name, selectableOnly, null);
  }

  /**
   * Builds a query request over the columns of the table metadata, looking up the tables and
   * columns in the given statement when one is given.
   */
  static public Statement2 buildSchemaWithMetadata(TableMeta table, String name, boolean selectableOnly, TableSource statement) throws ConfigException {
    // A table with no metadata throws instead of producing an empty select.
    if(!table.isEmpty()) {
      CloneableList columns = new CloneableList<>();

      for(int i = 0; i < table.getColumnCount(); i++) {
        // With selectableOnly false every column is included.
        if(!selectableOnly || (selectableOnly && table.isSelectable(i))) {
          SqlSource tableName = null;
          Column sourceExpression = null;
          String columnName = table.getColumnName(i);

          // Without a statement the columns stay unqualified and keep only their metadata name.
          if(statement != null) {
            if(!ConfigUtil.isEmpty(table.getTableName(i))) {
              SqlSource tableSource = statement.findTable(table.getTableName(i));

              // The table is qualified only when the statement knows it, and then by the
              // statement's own name for it.
              if(tableSource != null) {
                tableName = new SqlSource(tableSource.getName());
              }
            }

            if(!ConfigUtil.isEmpty(columnName)) {
              sourceExpression = statement.findColumn(table.getTableName(i), columnName);
            }
          }

          NamedColumn expression;

          // When the statement resolves the column, its name is paired with the metadata column
          // name.
          if(sourceExpression != null) {
            expression = new NamedColumn(tableName, sourceExpression.getName(), columnName);
          } else {
            expression = new NamedColumn(tableName, columnName);
          }

          columns.add(expression);
        }
      }

      // Selects the collected columns from the table given by name.
      Criteria criteria = new Criteria(columns, null, null, null, null, 0, new SqlSource(name), 0, -1, 0, 0, false, null);

      return new Statement2(criteria);
    }

  	throw ErrorFactory.create("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
  }

  /**
   * Evaluates the function of a function call against the column information of its arguments.
   */
  static public ColumnBinding createFieldDescriptors(ExpressionFunction function, FunctionCall2 expression, FunctionResolver resolver, TableMeta table) throws ConfigException {
    CloneableList params = expression.getArguments();
    // One ColumnInfo per argument at the same position; an argument of any other kind leaves its
    // slot null.
    ColumnInfo[] typedParams = new ColumnInfo[params.size()];

    for(int i = 0; i < params.size(); i++) {
      Expression nestedExpression = (Expression) params.get(i);

      if(nestedExpression instanceof NamedColumn) {
        NamedColumn aliasedExpression = (NamedColumn) nestedExpression;
        ColumnDescriptor columnMeta = null;

        // A column argument is typed only when the table has that column; otherwise it gets a null
        // descriptor.
        if(table != null && table.containsColumn(aliasedExpression.getName())) {
          ColumnDescriptor column = table.getColumn(aliasedExpression.getName());

          columnMeta = ColumnDescriptor.of(-1, column.getTableName(), column.getTableName(), column.getColumnName(), column.getColumnName(), column);
        }

        typedParams[i] = new ColumnInfo(columnMeta, null);
      } else if(nestedExpression instanceof FunctionCall2) {
        FunctionCall2 cmm = (FunctionCall2) nestedExpression;
        // A nested call is evaluated recursively by alias; an unknown function or a null resolver
        // gives a null descriptor.
        FunctionEntry nestedFunction = (resolver == null) ? null : resolver.lookup(cmm.getAlias());
        ColumnDescriptor column = null;

        if(nestedFunction != null) {
          column = QueryColumnResolver.createFieldDescriptors(nestedFunction.getFunction(), cmm, resolver, table).getColumn();
        }

        typedParams[i] = new ColumnInfo(column, null);
      } else if(nestedExpression instanceof BinaryExpr) {
        int type = 0;

        // CONCAT yields type 12 and any other operator type 8, the same rule applyOperationColumn
        // uses.
        if(((BinaryExpr) nestedExpression).getOperator() == Operator.CONCAT) {
          type = 12;
        } else {
          type = 8;
        }

  			// The descriptor is named after the outer function, not the operand.
  			typedParams[i] = new ColumnInfo(new ColumnDescriptor(-1, "", "", "", "", function.getName(), function.getName(), type, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
      } else if(nestedExpression instanceof ValueColumn) {
        // A value column carries a constant only when its inner expression is an
        // ExpressionWrapper.
        Expression varying = ((ValueColumn) nestedExpression).getInnerExpression();
        SqlConstants varyingValue = varying instanceof ExpressionWrapper ? ((ExpressionWrapper) varying).getExpression() : null;

        typedParams[i] = new ColumnInfo(null, varyingValue);
      } else if(nestedExpression instanceof ExpressionWrapper) {
        SqlConstants value = ((ExpressionWrapper) nestedExpression).getExpression();

        typedParams[i] = new ColumnInfo(null, value);
      }
    }

    Object source = null;

    // Any evaluation failure is rethrown as a ConfigException with the cause's message.
    try {
      return function.evaluate(typedParams);
    } catch(Exception e) {
      throw new ConfigException("", ApplicationException.messageOf(e), e);
    }
  }

  /** Builds a schema query for the table under the name "DUMMY". */
  static public Statement2 buildSchemaForTable(TableMeta table) throws ConfigException {
    // Includes every column, selectable or not.
    return buildSchemaForTable(table, "DUMMY", false);
  }

  @Override
  public void visitTableName(SqlSource name) throws ConfigException {
  }

  @Override
  public void setContext(TableSource context) throws ConfigException {
    this.context = context;
  }

  @Override
	public void visitColumn(Column column) throws ConfigException {
    // An unqualified column falls back to defaultTable.
    String qualifier = (column.getTable() != null) ? column.getTable().getName() : null;

    if(ConfigUtil.isEmpty(qualifier)) {
      qualifier = defaultTable;
    }

    // The binding ordinal is the column's position in the current statement's column list.
    int index = context.getColumns().indexOf(column);
    TableMeta table = null;

    if(!ConfigUtil.isEmpty(qualifier)) {
      // A query alias is replaced by the real table name so the metadata lookup finds it.
      SqlSource tableSource = context.findTable(qualifier);

      if(tableSource != null) {
        qualifier = tableSource.getTableName();
      }

      String tableKey = qualifier.toLowerCase();

      if(metadataByTable != null && metadataByTable.containsKey(tableKey)){
        table = metadataByTable.get(tableKey);
      }
    }

    if(column instanceof NamedColumn) {
      // A named column whose table has no metadata is an error here rather than a fallback
      // binding.
      if(table == null) {
  			throw ErrorFactory.create("MetadataSchemaMgr", "Unable to retrieve columns for table [{0}].", new Object[]{qualifier});
      }

      // A Criteria with no column list takes the direct lookup, which binds unknown names to a
      // fallback; all other contexts resolve through the table map.
      if(this.context instanceof Criteria && (((Criteria) this.context).getColumns() == null || ((Criteria) this.context).getColumns().size() < 1) ) {
        applyResolvedColumn(index, column, table);
      } else {
        applyTableColumn(index, column, metadataByTable);
      }
    } else if(column instanceof FunctionCall2) {
      applyFunctionColumn(index, column, table);
    } else if(column instanceof ValueColumn) {
      applyConstantColumn(index, column);
    } else if(column instanceof ColumnExpression) {
      applyOperationColumn(index, column);
    } else if(column instanceof CastExpr) {
      // The cast's inner source is visited first so its columns are bound before the cast gets its
      // own binding of type -99 and size 2000.
      ColumnExpr cast = ((CastExpr) column).getInner();

      if(cast != null) {
        try {
          cast.getSource().accept(this);
        } catch(Exception e) {
            throw new ConfigException("", ApplicationException.messageOf(e), e);
        }
      }

      column.setBinding(new ResultColumn(new ColumnDescriptor(index, "", "", "", "", column.getName(), column.getAlias(), -99, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null)));
    }

    // Reached without a binding when the table is absent from the map, or the function or constant
    // is unknown.
    if(column.getResultColumn() == null) {
  		throw ErrorFactory.create("MetadataSchemaMgr", "Unrecognized column [{0}] in query for table [{1}].", new Object[]{column.getName(), qualifier});
    }

    // Runs only after a binding exists, since it reads and rewrites that binding.
    applyColumnMetadata(column, table);
	}

  @Override
  public void visitSort(AbstractRowSource order) throws ConfigException {
  }

  /**
   * Later steps override the binding name set by earlier ones: metadata name, alias map, internal
   * name, function alias, then the SourceResolvesAliases option.
   */
  private void applyColumnMetadata(Column column, TableMeta table) throws ConfigException {
    ResultColumn binding = column.getResultColumn();

    binding.name = binding.getMeta().getColumnName();

    // tableName holds the lower-cased column alias, not a table name; the alias map, function and
    // constant lookups all use it.
    String tableName = column.getAlias();
    String alias = tableName;

    if(ConfigUtil.isEmpty(binding.name)) {
      binding.name = "";
    }

    if(ConfigUtil.isEmpty(alias)) {
      alias = "";
    }

    tableName = alias.toLowerCase();

    // Do an alias resolution.
    if(aliases.size() > 0 && aliases.containsKey(tableName)) {
      binding.name = aliases.get(tableName);
    }

    String customExtension = binding.getMeta().getProperty("extension");

    if(!ConfigUtil.isEmpty(customExtension)) {
      binding.extension = customExtension;
    }

    // Falls back to the statement's display name when the metadata has no table name.
    String realTableName = binding.getMeta().getTableName();

    if(ConfigUtil.isEmpty(realTableName)) {
      realTableName = context.getDisplayName();
    }

    // Internal column names apply only with a source, the UseInternalName option set, and a table
    // name not starting with "sys_" in any case.
    if(this.source != null) {
      if(!ConfigUtil.isEmpty(realTableName)
          && DriverSettings.GLOBAL.getNamedFlag(DriverOption.UseInternalName, false)
          && !realTableName.toLowerCase().startsWith("sys_")) {
        if(table != null && table.containsColumn(binding.name)) {
          String value = table.getColumnProperty(binding.name, "internalcolumnname");

          if(!ConfigUtil.isEmpty(value)) {
            binding.name = value;
          }
        }
      }
    }

    if(resolver != null) {
      binding.function = resolver.lookup(tableName);

      if(binding.function != null) {
        binding.hasFunction = true;

        ExpressionFunction function = binding.function.getFunction();

        // An aggregate function is still stored but does not count as a function.
        if(function != null && function.isAggregate()) {
          binding.hasFunction = false;
        }
      } else {
        binding.hasFunction = false;
      }

      binding.qualifier = resolver.lookupConstant(tableName);

      if(binding.qualifier != null) {
        binding.hasQualifier = true;
      } else {
        binding.hasQualifier = false;
      }

      // A matched function, aggregate or not, renames the binding to the alias.
      if(binding.function != null) {
        binding.name = tableName;
      }
    }

    if(DriverSettings.GLOBAL.getNamedFlag(DriverOption.SourceResolvesAliases, false) && context != null && !ConfigUtil.isBlank(context.getDisplayName()) && column.isAliased()) {
      binding.name = tableName;
    }
  }

  private void applyResolvedColumn(int index, Column column, TableMeta table) throws ConfigException {
    String name = column.getName();
    String tableName = null;
    SqlSource tableSource = column.getTable();

    if(tableSource != null) {
      tableName = tableSource.getName();
    }

    // An unknown column still binds, with ordinal -1, type 12 and size 2000, so no error follows.
    if(table != null && table.containsColumn(name)) {
      ColumnDescriptor metaColumn = table.getColumn(name);

      column.setBinding(new ResultColumn(ColumnDescriptor.of(index, metaColumn.getTableName(), tableName, metaColumn.getColumnName(), column.getAlias(), metaColumn)));
    } else {
      column.setBinding(new ResultColumn(new ColumnDescriptor(-1, "", "", "", "", name, column.getAlias(), 12, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null)));
    }
  }

  private void applyTableColumn(int index, Column column, Hashtable<String, TableMeta> tables) throws ConfigException {
    String qualifier = (column.getTable() != null) ? column.getTable().getName() : null;

    if(ConfigUtil.isEmpty(qualifier)) {
      qualifier = defaultTable;
    }

    // Same qualifier resolution as visitColumn, repeated because only the column is passed in.
    SqlSource tableSource = context.findTable(qualifier);

    if(tableSource != null) {
      qualifier = tableSource.getTableName();
    }

    String tableKey = qualifier.toLowerCase();
    String tableAlias = null;
    SqlSource tableAliasSource = column.getTable();

    if(tableAliasSource != null) {
      tableAlias = tableAliasSource.getName();
    }

    // A table missing from the map leaves the column unbound, and visitColumn then throws.
    if(tables.containsKey(tableKey)) {
      TableMeta table = tables.get(tableKey);
      String name = column.getName();

      if(table != null && table.containsColumn(name)) {
        ColumnDescriptor column2 = table.getColumn(name);
        ColumnDescriptor meta = null;

        // A wrapped context keeps the metadata ordinal; otherwise the ordinal is the position in
        // the query.
        if(this.context != null && this.context.isWrapped()) {
          meta = ColumnDescriptor.of(column2.getOrdinal(), column2.getTableName(), tableAlias, column2.getColumnName(), column.getAlias(), column2);
        } else {
          meta = ColumnDescriptor.of(index, column2.getTableName(), tableAlias, column2.getColumnName(), column.getAlias(), column2);
        }

        column.setBinding(new ResultColumn(meta));
      } else {
        column.setBinding(new ResultColumn(new ColumnDescriptor(-1, "", "", "", "", name, column.getAlias(), 12, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null)));
      }
    }
  }

  private void applyFunctionColumn(int index, Column column, TableMeta table) throws ConfigException {
    // Looked up by alias; an unknown function or a null resolver leaves the column unbound.
    FunctionEntry function = (resolver == null) ? null : resolver.lookup(column.getAlias());

    if(function != null) {
      ExpressionFunction functionImpl = function.getFunction();
      // For aggregate and special functions, a table column with the function's name wins over
      // evaluating the function.
      boolean acceptsNull = (functionImpl.isAggregate() || functionImpl instanceof SpecialFunction) ? true : false;

      // If the table has a column named like this function, bind that column and return.
      if(acceptsNull && table != null) {
        if (table.hasColumnIn((String) null, column.getAlias())) {
          ColumnDescriptor tableColumn = table.getColumn((String) null, column.getAlias());
          if (tableColumn instanceof ColumnDescriptor) {
            column.setBinding(new ResultColumn(tableColumn));
            return;
          }
        }
      }

      // Passed to the descriptor empty.
      ArrayList parameters = new ArrayList<>();
      int dataType = -99;
      boolean sensitive = false;
      FunctionCall2 expr = (FunctionCall2) column;
      ColumnBinding refl = QueryColumnResolver.createFieldDescriptors(functionImpl, expr, resolver, table);
      ColumnDescriptor field = refl.getColumn();
      int[] sizes = null;

      // Sizes come from the evaluated field only when its size is positive; otherwise they are
      // computed from the data type.
      if(field != null) {
        sensitive = field.isCaseSensitive();
        dataType = field.getDataType();
        if(field.getSize() > 0) {
          sizes = new int[]{field.getSize(), field.getPrecision(), field.getScale()};
        }
      } else if(refl.getType() != null) {
        dataType = refl.getType().getSqlType();
      }

      if(sizes == null) {
      	sizes = SizeCalculator.sizes(dataType, null, null);
      }

      ColumnDescriptor meta = new ColumnDescriptor(index, "", "", null, null, column.getName(), column.getAlias(), dataType, 0, sizes[0], sizes[1], sizes[2], false, false, false, true, true, sensitive, false, null, null, parameters);

      column.setBinding(new ResultColumn(meta));
    }
  }

  private void applyConstantColumn(int index, Column column) throws ConfigException {
    SqlConstants field = (resolver == null) ? null : resolver.lookupConstant(column.getAlias());
    int dataType;

    if(field != null) {
      dataType = 12;

      // A NUMBER constant gets type 4 when FilterBuilder.parseNumber accepts its text, else 8;
      // BOOLEAN gets 16 and everything else 12.
      if(field.getDataType() == DataType.NUMBER) {
        try {
          FilterBuilder.parseNumber(field.getString((String) null));
          dataType = 4;
        } catch(Exception e) {
          dataType = 8;
        }
      } else if(field.getDataType() == DataType.BOOLEAN) {
        dataType = 16;
      }

      int[] sizes = SizeCalculator.sizes(dataType, null, null);
      ColumnDescriptor meta = new ColumnDescriptor(index, "", "", "", "", column.getAlias(), column.getAlias(), dataType, 0, sizes[0], sizes[1], sizes[2], false, false, false, false, true, false, false, "This column ia automatically generated and maps to a constant.", null, null);

      column.setBinding(new ResultColumn(meta));
    }
  }

  private void applyOperationColumn(int index, Column column) throws ConfigException {
    int dataType = 0;

    // CONCAT yields type 12 and any other operator type 8.
    if(((ColumnExpression) column).getExpression().getOperator() == Operator.CONCAT) {
      dataType = 12;
    } else {
      dataType = 8;
    }

    int[] sizes = SizeCalculator.sizes(dataType, null, null);
    ColumnDescriptor meta = new ColumnDescriptor(index, "", "", "", "", column.getAlias(), column.getAlias(), dataType, 0, sizes[0], sizes[1], sizes[2], false, false, false, false, true, false, false, "This column ia automatically generated and maps to a operation column.", null, null);

    column.setBinding(new ResultColumn(meta));
  }
}
