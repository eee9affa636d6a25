/*
 * Adapts the query builder to a combined UNION node. Sources, limit and offset come from the node,
 * there are no conditions or extra selects, and each select passes through unchanged.
 * buildSelectList checks that both sides list the same number of columns. It then expands a
 * wildcard over the first select through a UnionBranchQuery and adds each resulting item. That
 * wildcard is kept in expression for getExpressions, which creates a fresh one if buildSelectList
 * has not run yet.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Iterator;

public class UnionQueryBuilder extends QueryBuilder {
   private Expression expression;

   UnionQueryBuilder(Connection3 connection, StatementFactory2 statementFactory, CompositeNode query, ConnectionProvider<Connection3> provider, ApiContext context) {
      super(connection, statementFactory, query, provider, context);
   }

   @Override
   protected ArgumentList<FromEntry> getFromEntries(TableSource call) throws Exception {
      return ((CompositeNode)call).getSources();
   }

   @Override
   protected void buildSelectList(ArgumentList<Expression> expressions, ArrayList<PlainSelect> selects) throws Exception {
      CompositeNode query = (CompositeNode)this.getCall();
      ArgumentList leftColumns = query.getLeftQuery().getColumns();
      ArgumentList rightColumns = query.getRightQuery().getColumns();
      // The count check is skipped when either side has no column list; for example, 3 columns on
      // the left and 2 on the right throw.
      if (leftColumns != null && rightColumns != null && leftColumns.size() != rightColumns.size()) {
         throw new Exception("Queries combined using a UNION operator must have an equal number of expressions in their target lists");
      } else {
         // selects must hold at least one entry; an empty list throws IndexOutOfBoundsException
         // here.
         PlainSelect select = (PlainSelect)selects.get(0);
         WildcardColumn column = new WildcardColumn(select);
         this.expression = column;
         UnionBranchQuery branch = new UnionBranchQuery(0, column.getTableName(), column.getColumnName(), select);
         ArgumentList items = this.expandTable(branch, (PlainSelect)null, (PlainSelect)null, false, selects);
         Iterator iterator = items.iterator();

         while(iterator.hasNext()) {
            SelectItem item = (SelectItem)iterator.next();
            this.addItem(item, selects);
         }

      }
   }

   @Override
   protected ArgumentList<Expression> getConditions(TableSource call) throws Exception {
      // No conditions: returns null rather than an empty list.
      return null;
   }

   @Override
   protected void addSelects(TableSource call, ArrayList<PlainSelect> selects) throws Exception {
   }

   @Override
   protected ArgumentList<Expression> getExpressions(TableSource call) throws Exception {
      ArgumentList expressions = new ArgumentList();
      if (this.expression == null) {
         this.expression = new WildcardColumn();
      }

      expressions.add(this.expression);
      return expressions;
   }

   @Override
   protected PlainSelect resolveSelect(TableSource call, PlainSelect select) {
      return select;
   }

   @Override
   protected void finishSelects(ArrayList<PlainSelect> selects) {
   }

   @Override
   protected void configureBackend(TableSource call, Backend backend) throws Exception {
      CompositeNode query = (CompositeNode)call;
      // Limit and offset of the whole combined query are passed to the backend.
      backend.setLimit(query.getLimit());
      backend.setOffset(query.getOffset());
   }

   class UnionBranchQuery extends CopyableTable {
      /**
       * True only while evaluate runs, so canEvaluate reports false to any nested call made during
       * that time.
       */
      private boolean inEvaluation = false;

      public UnionBranchQuery(int index, String tableName, String columnName, PlainSelect select) {
         super(new ExpressionWrapper(new SqlConstants(DataType.UNKNOWN, columnName)), (Expression)null, tableName, columnName);
         this.setIndex(index);
         this.setOrdinal(index);
         this.setSelect(select);
      }

      @Override
      public void prepareBackend(Backend backend) throws Exception {
      }

      @Override
      public EvaluationResult evaluate(EvaluationContext context) throws Exception {
         EvaluationResult result;
         try {
            this.inEvaluation = true;
            result = super.evaluate(context);
         } finally {
            // Cleared in finally, so an exception from evaluation does not leave the branch unable
            // to evaluate again.
            this.inEvaluation = false;
         }

         return result;
      }

      @Override
      public boolean canEvaluate() {
         return !this.inEvaluation;
      }

      @Override
      protected Copyable copy() throws Exception {
         // The copy is rebuilt from index, alias, field name and select, and its inEvaluation
         // starts false.
         return new UnionBranchQuery(this.getIndex(), this.getTableAlias(), this.getFieldName(), this.getSelect());
      }
   }
}
