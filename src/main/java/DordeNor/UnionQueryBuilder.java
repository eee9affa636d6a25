package DordeNor;

import java.util.ArrayList;
import java.util.Iterator;

public class UnionQueryBuilder extends QueryBuilder {
   private Expression expression;

   UnionQueryBuilder(Connection3 connection, StatementFactory2 statementFactory, UnionQuery query, ConnectionProvider<Connection3> provider, QueryContext context) {
      super(connection, statementFactory, query, provider, context);
   }

   @Override
   protected ArgumentList<FromEntry> getFromEntries(ApiCall call) throws Exception {
      return ((UnionQuery)call).getSources();
   }

   @Override
   protected void buildSelectList(ArgumentList<Expression> expressions, ArrayList<PlainSelect> selects) throws Exception {
      UnionQuery query = (UnionQuery)this.getCall();
      ArgumentList leftColumns = query.getLeftQuery().getColumns();
      ArgumentList rightColumns = query.getRightQuery().getColumns();
      if (leftColumns != null && rightColumns != null && leftColumns.size() != rightColumns.size()) {
         throw new Exception("Queries combined using a UNION operator must have an equal number of expressions in their target lists");
      } else {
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
   protected ArgumentList<Condition> getConditions(ApiCall call) throws Exception {
      return null;
   }

   @Override
   protected void addSelects(ApiCall call, ArrayList<PlainSelect> selects) throws Exception {
   }

   @Override
   protected ArgumentList<Expression> getExpressions(ApiCall call) throws Exception {
      ArgumentList expressions = new ArgumentList();
      if (this.expression == null) {
         this.expression = new WildcardColumn();
      }

      expressions.add(this.expression);
      return expressions;
   }

   @Override
   protected PlainSelect resolveSelect(ApiCall call, PlainSelect select) {
      return select;
   }

   @Override
   protected void finishSelects(ArrayList<PlainSelect> selects) {
   }

   @Override
   protected void configureBackend(ApiCall call, Backend backend) throws Exception {
      UnionQuery query = (UnionQuery)call;
      backend.setLimit(query.getLimit());
      backend.setOffset(query.getOffset());
   }

   class UnionBranchQuery extends CopyableTable {
      private boolean inEvaluation = false;

      public UnionBranchQuery(int index, String tableName, String columnName, PlainSelect select) {
         super(new ValueNode(new Qualifier(ValueType.UNKNOWN, columnName)), (Expression)null, tableName, columnName);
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
         return new UnionBranchQuery(this.getIndex(), this.getTableAlias(), this.getFieldName(), this.getSelect());
      }
   }
}
