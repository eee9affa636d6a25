/*
 * Rewrites a SELECT before it runs by adding IN filters that limit each table in the FROM and join
 * chain, then passes the request to the wrapped pipeline. execute runs rewrite unless the
 * connection disables engine optimization. rewrite visits the main table and then each joined
 * table, calling addInFilter with the table's name and alias. addInFilter collects the equality
 * and IN conditions already in the WHERE filter into the shared criteria map, and adds a new
 * filter only when none of them covers the table's entries. The criteria map is shared by all
 * addInFilter calls of one rewrite and is replaced by an empty one when rewrite ends.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;

public class InFilterRewriter extends ConnectionDecorator {
   /**
    * Same object as the connection given to the superclass, kept with its concrete type so flags
    * and properties can be read.
    */
   protected EbayConnectionBase connection = null;
   /**
    * Collected conditions keyed by lower-cased column name; a later condition on the same column
    * replaces an earlier one.
    */
   protected Hashtable<String, ColumnCriterion> criteria = new Hashtable();
   /**
    * When true, collectCriteria descends only through And nodes, so conditions under any other
    * operator are never collected.
    */
   public boolean andOnly = false;

   public InFilterRewriter(Connection3 conn, DataProvider pipeline) {
      super(conn, pipeline);
      // The cast throws ClassCastException if the connection is not of this type.
      this.connection = (EbayConnectionBase)conn;
   }

   @Override
   public RecordSource execute(ServiceRequest request, ParameterList row, int maxRows) throws Exception {
      // The flag defaults to false, so rewriting happens unless the option is set.
      if (this.connection.getNamedFlag(DriverOption.DisableEngineOptimization, false)) {
         return super.execute(request, row, maxRows);
      }

      // Must run before delegation, because rewrite adds filters to the request's select query,
      // which the pipeline then executes.
      this.rewrite(request);
      return super.execute(request, row, maxRows);
   }

   public void rewrite(ServiceRequest request) throws Exception {
      if (request.getConnection().getStatementType() == StatementType.SELECT) {
         SelectClause query = request.getConnection().getSelectQuery();
         if (query.getTable() != null) {
            this.addInFilter(request, query.getTable().getName(), query.getTable().getAlias());

            // Each term's source holds the next join, and the chain ends at null; filters added
            // for earlier tables are already in the WHERE filter when later tables are checked.
            for (JoinTerm term = query.getTable().getJoin(); term != null; term = term.getSource().getJoin()) {
               this.addInFilter(request, term.getTable().getName(), term.getTable().getAlias());
            }
         }
      }

      // Reset so that conditions from this query do not carry over into the next one.
      this.criteria = new Hashtable();
   }

   public void addInFilter(ServiceRequest request, String table, String column) throws Exception {
      // Read again on every call, so filters added for earlier tables in the chain count as
      // existing conditions.
      AbstractRowSource condition = request.getConnection().getSelectQuery().getFilter();
      if (condition != null) {
         this.collectCriteria(condition, column);
      }

      ArrayList<InFilterEntry> filters = this.lookupInFilters(table);
      if (filters != null && filters.size() > 0) {
         boolean found = false;

         for(int i = 0; i < filters.size(); ++i) {
            InFilterEntry filter = filters.get(i);
            found = this.matchesCriterion(column, filter.column);
            if (found) {
               break;
            }
         }

         // No existing criterion covers the filter column, so add one built from the first entry
         if (!found) {
            // Only the first entry is used, and the template is chosen by which of its fields are
            // set. Placeholders {0} to {4} are filled, in order, from the array built below: the
            // alias, the entry column, the entry table, the target column, and the where text or
            // an empty string.
            InFilterEntry entry = filters.get(0);
            StringBuilder builder = new StringBuilder();
            if (StringUtil.isNullOrEmpty(entry.table)) {
               // With no table, the where text alone becomes the filter.
               builder.append("Select * From Dummy {4}");
            } else if (entry.query != null && !StringUtil.isNullOrEmpty(this.connection.getProperty(entry.query))) {
               // The property value goes inside one pair of quotes, so it is compared as a single
               // literal.
               builder.append("Select * From Dummy WHERE {0}.{1} IN ('").append(this.connection.getProperty(entry.query)).append("')");
            } else if (entry.values == null || entry.values.length <= 0) {
               // Example: alias o, column UserId, table Users, target Id and where "WHERE Active =
               // 1" give "... WHERE o.UserId IN (SELECT Users.Id FROM Users WHERE Active = 1)".
               builder.append("Select * From Dummy WHERE {0}.{1} IN (SELECT {2}.{3} FROM {2} {4})");
            } else {
               builder.append("Select * From Dummy WHERE {0}.{1} IN (");

               for(int i = 0; i < entry.values.length; ++i) {
                  // Example: values a and b produce IN ('a','b'); only the first value has no
                  // leading comma.
                  builder.append(i == 0 ? "" : ",").append("'" + entry.values[i] + "'");
               }

               builder.append(")");
            }

            // Dummy is only a carrier: the statement is parsed just to get its filter, which is
            // then added to the real query.
            Statement2 qr = Statement2.parse(StringUtil.format(builder.toString(), new String[]{column, entry.column, entry.table, entry.targetColumn, StringUtil.defaultIfNull(entry.where, "")}));
            request.getConnection().getSelectQuery().addFilter(qr.getSelectQuery().getFilter());
         }
      }
   }

   /**
    * Walks binary and wrapper filters recursively and records each column filter that compares a
    * named column by equality or IN, whichever side the column is on. It returns false on every
    * path; its results go into criteria.
    */
   public boolean collectCriteria(Expression condition, String tableName) {
      if (condition instanceof BinaryFilter) {
         BinaryFilter bc = (BinaryFilter)condition;
         if (!this.andOnly || bc.getOperator() == LogicalOperator.And) {
            this.collectCriteria(bc.getLeft(), tableName);
            this.collectCriteria(bc.getRight(), tableName);
         }
      } else {
         if (condition instanceof WrapperFilter) {
            return this.collectCriteria(((WrapperFilter)condition).getOperand(), tableName);
         }

         if (condition instanceof ColumnFilter) {
            ColumnFilter bc = (ColumnFilter)condition;
            Operator op = bc.getComparisonOperator();
            if (this.isEqualityOperator(op)) {
               NamedColumn alias = null;
               Expression value = null;
               if (bc.getLeftOperand() instanceof NamedColumn) {
                  alias = (NamedColumn)bc.getLeftOperand();
                  value = bc.getRightOperand();
               } else if (bc.getRightOperand() instanceof NamedColumn) {
                  alias = (NamedColumn)bc.getRightOperand();
                  value = bc.getLeftOperand();
               }

               if (alias != null && value != null) {
                  ColumnCriterion c = new ColumnCriterion();
                  c.setColumnName(alias.getColumnName());
                  c.setRightExpr(value);
                  c.setContext(alias.getTable());
                  c.setOperator(op);
                  // Lower-cased here to match the lookup in matchesCriterion.
                  this.criteria.put(c.getColumnName().toLowerCase(), c);
               }
            }
         }
      }

      return false;
   }

   public boolean isEqualityOperator(Operator op) {
      return op == Operator.EQUAL || op == Operator.IN;
   }

   /**
    * column is the table alias being processed and colname is the entry's column; a null colname
    * is looked up as the empty string.
    */
   private boolean matchesCriterion(String column, String colname) {
      ColumnCriterion c = this.criteria.get(StringUtil.defaultIfNull(colname, "").toLowerCase());
      if (c == null) {
         return false;
      } else if (c.getContext() == null) {
         // A condition with no table context matches any alias.
         return true;
      } else {
         return StringUtil.equalsIgnoreCase(c.getContext().getAlias(), column);
      }
   }

   public ArrayList<InFilterRewriter.InFilterEntry> lookupInFilters(String table) throws ServiceException {
      return null;
   }

   /**
    * Non-static inner class, so each entry needs an enclosing rewriter instance.
    */
   public class InFilterEntry {
      public String column;
      public String table;
      public String targetColumn;
      public String query;
      public String where;
      public String[] values;

      public InFilterEntry(String column, String table, String targetColumn, String where) {
         // The shorter constructors pass a null query, and the three-argument form also passes a
         // null where.
         this(column, table, targetColumn, (String)null, where);
      }

      public InFilterEntry(String column, String table, String targetColumn) {
         this(column, table, targetColumn, (String)null, (String)null);
      }

      public InFilterEntry(String column, String table, String targetColumn, String query, String where) {
         this.column = column;
         this.table = table;
         this.targetColumn = targetColumn;
         this.query = query;
         this.where = where;
      }

      public void setValues(String[] values) {
         // Stores the caller's array; values are used only when the entry has a table and no
         // non-empty query property.
         this.values = values;
      }
   }
}
