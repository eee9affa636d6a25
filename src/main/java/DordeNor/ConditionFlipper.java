/*
 * Rewrites a filter condition tree so that column comparisons written with the value first put the
 * column first. Binary filter nodes are rebuilt around their recursively rewritten operands.
 * Column filters with a wrapped expression on the left and a named column on the right are
 * swapped, with the operator mirrored. Every other node is returned unchanged.
 */
package DordeNor;

public class ConditionFlipper extends QueryRewriter{
   
  @Override
  protected AbstractRowSource rewriteCondition(AbstractRowSource condition) throws Exception {
    return rewriteTree(condition);
  }
  
  /**
   * Recursion only goes into BinaryFilter operands that are themselves AbstractRowSource. Other
   * operands are kept as they are.
   */
  private static AbstractRowSource rewriteTree(AbstractRowSource condition) throws Exception {
    AbstractRowSource newNode = condition;
    if (condition instanceof BinaryFilter) {
      BinaryFilter bf = (BinaryFilter) condition;
      
      Expression left = bf.getLeft();
      Expression right = bf.getRight();
      
      if (left instanceof AbstractRowSource) {
        left = rewriteTree((AbstractRowSource)left);
      }
      
      if (right instanceof AbstractRowSource) {
        right = rewriteTree((AbstractRowSource)right);
      }              
      
      // A new BinaryFilter is built even when neither operand changed.
      newNode = new BinaryFilter(left, bf.getOperator(), right);
    } else if (condition instanceof ColumnFilter) {
      ColumnFilter cf = (ColumnFilter) condition;
      
      if (cf.getRight() instanceof NamedColumn && cf.getLeft() instanceof ExpressionWrapper) {
        // swap the operands and mirror the comparison operator
        switch (cf.getOperator()) {
        // For example, 5 BIGGER x becomes x SMALLER 5. EQUAL and NOT_EQUAL keep their operator,
        // and any operator not listed leaves newNode as the original condition.
        case EQUAL:
          newNode = new ColumnFilter(cf.getRight(), Operator.EQUAL, cf.getLeft());
          break;
        case BIGGER_EQUAL:
          newNode = new ColumnFilter(cf.getRight(), Operator.SMALLER_EQUAL, cf.getLeft());
          break;
        case BIGGER:
          newNode = new ColumnFilter(cf.getRight(), Operator.SMALLER, cf.getLeft());
          break;
        case SMALLER_EQUAL:
          newNode = new ColumnFilter(cf.getRight(), Operator.BIGGER_EQUAL, cf.getLeft());
          break;
        case SMALLER:
          newNode = new ColumnFilter(cf.getRight(), Operator.BIGGER, cf.getLeft());
          break;
        case NOT_EQUAL:
          newNode = new ColumnFilter(cf.getRight(), Operator.NOT_EQUAL, cf.getLeft());
          break;
        }                
      }      
    }
    
    return newNode;
  }
}
