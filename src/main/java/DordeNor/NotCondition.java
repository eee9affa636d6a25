/*
 * Represents a NOT applied to one operand under three-valued logic. It keeps its own filter
 * condition and an optional join alias, and resolving copies the operand's filter once the base
 * class has resolved it.
 */
package DordeNor;

public class NotCondition extends UnaryExpression implements OperandNode, Resolvable {
  private boolean allowNull;
  private WrapperFilter condition;
  private JoinTerm alias;

  public NotCondition(WrapperFilter condition, OperandNode operand, JoinTerm alias, boolean allowNull) {
    super("NOT", operand);
    this.allowNull = allowNull;

    setCondition(condition);

    this.condition = condition;
    this.alias = alias;
  }

  @Override
  public JoinTerm getAlias() {
    return alias;
  }

  @Override
  public AbstractRowSource getCondition() {
    return condition;
  }

  @Override
  public void resolve(Backend backend) throws Exception {
    super.resolve(backend);

    OperandNode column = getOperand();

    if (column != null)
      setOperandFilter(column.getFilter());
  }

  /**
   * UNKNOWN stays UNKNOWN, FALSE becomes TRUE, and every other value becomes FALSE.
   */
  @Override
  protected ResultValue negate(ResultValue value) {
    if (value.isUnknown())
      return ThreeValuedBoolean.UNKNOWN;

    return (value.compareTo(ThreeValuedBoolean.FALSE) == 0) ? ThreeValuedBoolean.TRUE : ThreeValuedBoolean.FALSE;
  }

  @Override
  public boolean isNegated() {
    return true;
  }

  @Override
  public boolean isNullable() {
    // allowNull makes the node nullable even when the base expression is not.
    return super.isNullable() || allowNull;
  }

  @Override
  public boolean hasAlias() {
    return (alias != null) || super.hasAlias();
  }

  @Override
  public String getTableName() {
    // Returns null when there is no alias or the alias has no table.
    return (alias == null) ? null : alias.getTable() == null ? null : alias.getTable().getName();
  }

  @Override
  protected ResultValue negateCompare(ResultValue value) {
    return negate(value);
  }
}
