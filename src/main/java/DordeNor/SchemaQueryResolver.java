/*
 * Translates fixed metadata queries of the form SELECT * FROM ASYS_name into concrete SQL over the
 * asys system tables. resolveMetaTable tests the query against each pattern in turn and returns
 * the first matching SQL, or null. Several results read the same table and differ only in a type
 * filter. Many columns are constants, so each result has its full set of columns even where the
 * source table holds no data for them.
 */
package DordeNor;

class SchemaQueryResolver extends MetaQueryRewriter {
  
  /**
   * Tables and views both come from asys_tables and are told apart only by TableType.
   */
  private static final String SELECT_TABLES_QUERY = "SELECT Id, TableName, CatalogName, SchemaName FROM asys_tables WHERE TableType = 'TABLE'";
  private static final String SELECT_VIEWS_QUERY = "SELECT Id, TableName, CatalogName, SchemaName FROM asys_tables WHERE TableType = 'VIEW'";
  
  /**
   * IsNullable is forced to 0 when IsOwnedByDB is true and otherwise passes through. A row with
   * IsOwnedByDB 1 and IsNullable 1 therefore reports 0. IsOwnedByDB is also returned as
   * IsIdentity, size and default columns are NULL, and collation and character set columns are
   * empty.
   */
  private static final String TABLE_COLUMNS_QUERY2 = 
      "     SELECT Id, ParentId, ColumnName, Ordinal,\n"
    + "          CASE \n"
    + "            WHEN IsOwnedByDB THEN 0\n"
    + "            ELSE IsNullable\n"
    + "          END AS IsNullable,\n"
    + "          DataType, IsDbGenerated, IsOwnedByDB as IsIdentity,\n"
    + "          NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n"
    + "          NULL as Precision, Scale, '' as CollationCatalog, \n"
    + "          '' as CollationSchema, '' as CollationName, \n"
    + "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n"
    + "          '' as CharacterSetName, 0 as IsMultiSet\n"    
    + "        FROM asys_tablecolumns";
  
  /**
   * Same column list and source as the table column query, with no table type filter, so view
   * columns are read from the same rows as table columns.
   */
  private static final String VIEW_COLUMNS_QUERY2 = 
           "        SELECT Id, ParentId, ColumnName, Ordinal,\n"
         + "          CASE \n"
         + "            WHEN IsOwnedByDB THEN 0\n"
         + "            ELSE IsNullable\n"
         + "          END AS IsNullable,\n"
         + "          DataType, IsDbGenerated, IsOwnedByDB as IsIdentity,\n"
         + "          NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n"
         + "          NULL as Precision, Scale, '' as CollationCatalog, \n"
         + "          '' as CollationSchema, '' as CollationName, \n"
         + "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n"
         + "          '' as CharacterSetName, 0 as IsMultiSet\n"
         + "        FROM asys_tablecolumns";
  
  /**
   * Procedures and functions share asys_procedures and are split by ProcedureType.
   */
  private static final String PROCEDURES_QUERY2 = 
           "        SELECT Id, ProcedureName, CatalogName, SchemaName\n"
         + "        FROM asys_procedures WHERE ProcedureType = 'PROCEDURE'";

  /**
   * Catalog and schema are blank. Every function reports a 'string' return type with zero length,
   * precision and scale, and all its flags are 0.
   */
  private static final String FUNCTIONS_QUERY2 = 
       "     SELECT Id, ProcedureName, '' as CatalogName, '' as SchemaName,\n"
     + "          'string' as ReturnTypeName, 0 as ReturnMaxLength, 0 as ReturnPrecision,\n"
     + "          0 as ReturnDateTimePrecision, 0 as ReturnScale, '' as ReturnCollationCatalog,\n"
     + "          '' as ReturnCollationSchema, '' as ReturnCollationName,\n"
     + "          '' as ReturnCharacterSetCatalog, '' as ReturnCharacterSetSchema,\n"
     + "          '' as ReturnCharacterSetName, 0 as ReturnIsMultiSet, 0 as IsAggregate, \n"
     + "          0 as IsBuiltIn, 0 as IsNiladic\n"
     + "        FROM asys_procedures WHERE ProcedureType = 'FUNCTION'";
  
  /**
   * Direction is returned twice, once under its own name and once as Mode. Default and the size
   * columns are NULL.
   */
  private static final String PROCEDURE_PARAMETERS_QUERY2 = 
       "     SELECT Id, ParentId, ParameterName, Ordinal, \n"
     + "          Direction, DataType,\n"
     + "          NULL as MaxLength, NULL as DateTimePrecision,\n"
     + "          NULL as Precision, Scale, ''as CollationCatalog, \n"
     + "          '' as CollationSchema, '' as CollationName, \n"
     + "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n"
     + "          '' as CharacterSetName, 0 as IsMultiSet,\n"
     + "          Direction as Mode, NULL as [Default]\n"
     + "        FROM asys_procedureparameters";
  
  /**
   * Same text as the procedure parameter query, so it reads all of asys_procedureparameters
   * without a ProcedureType filter.
   */
  private static final String FUNCTION_PARAMETERS_QUERY2 =
        "      SELECT Id, ParentId, ParameterName, Ordinal, \n"
      + "          Direction, DataType,\n"
      + "          NULL as MaxLength, NULL as DateTimePrecision,\n"
      + "          NULL as Precision, Scale, ''as CollationCatalog, \n"
      + "          '' as CollationSchema, '' as CollationName, \n"
      + "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n"
      + "          '' as CharacterSetName, 0 as IsMultiSet,\n"
      + "          Direction as Mode, NULL as [Default]\n"
      + "        FROM asys_procedureparameters";
  
  /**
   * The join compares c.TableName with t.Id and keeps only constraints whose joined row is typed
   * 'TABLE'. Both deferral flags are the constant 0.
   */
  private static final String TABLE_CONSTRAINTS_QUERY = 
       "      SELECT c.Id, c.TableName, c.ConstraintName, 0 as IsDeferrable,\n"
     + "          0 as IsInitiallyDeferred, ConstraintType\n"
     + "        FROM asys_constraints c INNER JOIN asys_tables t\n"
     + "          ON c.TableName = t.Id AND t.TableType = 'TABLE'";
  
  /**
   * Check constraints are listed with an empty Expression.
   */
  private static final String CHECK_CONSTRAINTS_QUERY2 =
           "      SELECT Id, '' as Expression\n"
         + "        FROM asys_constraints where ConstraintType='CHECK'";
  
  private static final String CONSTRAINT_COLUMNS_QUERY2 = 
           "      SELECT ConstraintId, ColumnId\n"
         + "        FROM asys_constraintcolumns";
  
  /**
   * Foreign key constraints come back with empty update and delete rules.
   */
  private static final String FOREIGN_KEY_CONSTRAINTS_QUERY2 = 
           "      SELECT Id, '' as UpdateRule, '' as DeleteRule\n"
         + "        FROM asys_constraints where ConstraintType='FOREIGN KEY'";
  
  /**
   * Each row links a constraint to a from-column and a to-column by id, with an ordinal.
   */
  private static final String FOREIGN_KEYS_QUERY2 = 
           "      SELECT Id, Ordinal, ConstraintId,\n"
         + "          FromColumnId, ToColumnId\n"
         + "        FROM asys_foreignkeys";
  
  /**
   * Same as the table constraint query, except the joined row must be typed 'VIEW'.
   */
  private static final String VIEW_CONSTRAINTS_QUERY2 = 
           "      SELECT c.Id, c.TableName, c.ConstraintName, 0 as IsDeferrable,\n"
         + "          0 as IsInitiallyDeferred, ConstraintType\n"
         + "        FROM asys_constraints c INNER JOIN asys_tables t\n"
         + "          ON c.TableName = t.Id AND t.TableType = 'VIEW'";
  
  /**
   * Same text as CONSTRAINT_COLUMNS_QUERY2, so view and table constraint columns are read alike.
   */
  private static final String VIEW_CONSTRAINT_COLUMNS_QUERY2 = 
           "      SELECT ConstraintId, ColumnId\n"
         + "        FROM asys_constraintcolumns";

  /**
   * Reads only constraints whose type is the literal 'FOREIGN KEY_2'. Ordinal and column fields
   * are filled with 0 or empty strings.
   */
  private static final String VIEW_FOREIGN_KEYS_QUERY2 = 
           "     SELECT Id, 0 as Ordinal, '' as ConstraintId,\n"
         + "          '' as FromColumnId, '' as ToColumnId\n"
         + "        FROM asys_constraints where ConstraintType='FOREIGN KEY_2'";
  
  
  /**
   * Patterns are tried top to bottom, and the first one ConfigUtil.matches accepts decides the
   * result. If a query could satisfy more than one pattern, reordering these checks would change
   * which SQL is returned.
   */
  @Override
  protected String resolveMetaTable(String query) {    
    if (ConfigUtil.matches("SELECT * FROM ASYS_TABLES", query)) {
      return SELECT_TABLES_QUERY;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_VIEWS", query)) {
      return SELECT_VIEWS_QUERY;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_TABLECOLUMNS", query)) {
      return TABLE_COLUMNS_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_VIEWCOLUMNS", query)) {
      return VIEW_COLUMNS_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_PROCEDURES", query)) {
      return PROCEDURES_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_FUNCTIONS", query)) {
      return FUNCTIONS_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_PROCEDUREPARAMETERS", query)) {
      return PROCEDURE_PARAMETERS_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_FUNCTIONPARAMETERS", query)) {
      return FUNCTION_PARAMETERS_QUERY2;
    }
    
    // ASYS_CONSTRAINTS maps to the query restricted to table constraints, not one that also covers
    // views.
    if (ConfigUtil.matches("SELECT * FROM ASYS_CONSTRAINTS", query)) {
      return TABLE_CONSTRAINTS_QUERY;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_CHECKCONSTRAINTS", query)) {
      return CHECK_CONSTRAINTS_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_CONSTRAINTCOLUMNS", query)) {
      return CONSTRAINT_COLUMNS_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", query)) {
      return FOREIGN_KEY_CONSTRAINTS_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_FOREIGNKEYS", query)) {
      return FOREIGN_KEYS_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_VIEWCONSTRAINTS", query)) {
      return VIEW_CONSTRAINTS_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", query)) {
      return VIEW_CONSTRAINT_COLUMNS_QUERY2;
    }
    
    if (ConfigUtil.matches("SELECT * FROM ASYS_VIEWFOREIGNKEYS", query)) {
      return VIEW_FOREIGN_KEYS_QUERY2;
    }
            
    // Null means no pattern matched, so there is no replacement SQL for this query.
    return null;
  }  
}
