/*
 * Represents a comparison bound (an operator, a RangeValue and a PropagationPhase threshold) and
 * merges two bounds into their combined meaning. combine picks a RangeOperation from a 6 by 6
 * table indexed by the two operators' indices. The result holds no constraint when the pair
 * contradicts, one when one bound implies the other or both meet at one value, and two when they
 * form a range. Reversed subclasses swap their arguments so one comparison rule serves both orders
 * of a mixed pair. RangeComparator sorts constraints by target, then by operator index.
 */
package DordeNor;

import java.util.Comparator;

/**
 * A comparison constraint (operator and value) that can be combined with another constraint on the same target.
 */
class RangeConstraint extends ValueHolder3<RangeValue> implements Comparable<RangeConstraint> {

  /**
   * Picks the row or column of operatorTable through getOperatorIndex.
   */
  private Operator operator;
  private PropagationPhase threshold;

  public RangeConstraint(RangeValue value, Operator operator, PropagationPhase threshold) {
    super(value);
    this.operator = operator;
    this.threshold = threshold;
  }

  public Operator getOperator() {
    return operator;
  }

  /**
   * True when the threshold is the given phase or a later one in the enum's declaration order.
   */
  public boolean isAtLeast(PropagationPhase priority) {
    return threshold.compareTo(priority) >= 0;
  }

  @Override
  public int compareTo(RangeConstraint other) {
    int cmp = other.operator.ordinal() - operator.ordinal();
    if (cmp != 0) {
      return cmp;
    } else {
      return other.getValue().compareTo(getValue());
    }
  }

  public RangeValue getValue2() {
    return getValue();
  }

  /**
   * The priority is passed to apply on both values before they are compared; Integer.MIN_VALUE
   * skips that and returns both unchanged.
   */
  public RangeConstraint[] combine(RangeConstraint other, int priority) {
    return RangeOperation.combineWith(this, other, priority);
  }

  /**
   * Returns null for a non-simple target; otherwise the target's condition, or, when it has none,
   * a wildcard or a named column.
   */
  public Expression toFilterExpression() {
    Target target = getValue2().getTarget();
    if (!target.isSimple()) {
      return null;
    }
    Expression condition = target.getCondition();
    if (condition != null) {
      return condition;
    } else {
      if (target.isAllColumns()) {
        return new WildcardColumn();
      } else {
        return new NamedColumn(new SqlSource(target.getTableName()), target.getAlias());
      }
    }
  }

  public static class RangeComparator implements Comparator<RangeConstraint> {
    @Override
    public int compare(RangeConstraint o1, RangeConstraint o2) {
      // Besides the identity check, targets decide first and operator index breaks ties, so <
      // sorts before <= on the same target.
      if (o1 == o2) {
        return 0;
      }
      Target target1 = o1.getValue2().getTarget();
      Target target2 = o2.getValue2().getTarget();
      if (target1.compareWith((ComparableTarget) target2) != 0) {
        return target1.compareWith((ComparableTarget) target2);
      }
      return o1.getOperatorIndex() - o2.getOperatorIndex();
    }
  }

  /**
   * Maps < to 0 through > to 4; any other operator is 5, whose row and column hold only
   * Unconditional, so such pairs are kept as they are.
   */
  public int getOperatorIndex() {
    switch (operator) {
      case SMALLER:
        return 0;
      case SMALLER_EQUAL:
        return 1;
      case EQUAL:
        return 2;
      case BIGGER_EQUAL:
        return 3;
      case BIGGER:
        return 4;
      default:
        return 5;
    }
  }

  /**
   * Shared instance; RangeComparator has no fields, so one instance serves every sort.
   */
  public static RangeComparator comparator = new RangeComparator();

  /**
   * Row is the first constraint's operator index and column the second's. E.g. x<3 with x<5 is
   * cell [0][0], keeping x<3; x<=5 with x>=5 is [1][3], giving x=5; x=3 with x>5 is [2][4], giving
   * none.
   */
  private static RangeOperation[][] operatorTable = new RangeOperation[][] {
    {
      LesserOrEqualDefault.INSTANCE20,
      ReversedMinOnly.INSTANCE3,
      ReversedPrecedesLeft.INSTANCE16,
      ReversedBefore.INSTANCE17,
      ReversedPrecedes.INSTANCE14,
      Unconditional.INSTANCE
    },
    {
      MinOnly.INSTANCE2,
      LesserOrEqual.INSTANCE12,
      ReversedLessEqualLeft.INSTANCE7,
      ReversedEqualMerge.INSTANCE5,
      Follows.INSTANCE18,
      Unconditional.INSTANCE
    },
    {
      PrecedesLeft.INSTANCE15,
      LessEqualLeft.INSTANCE6,
      EqualOnly.INSTANCE,
      GreaterEqualLeft.INSTANCE9,
      GreaterLeft.INSTANCE22,
      Unconditional.INSTANCE
    },
    {
      Before.INSTANCE8,
      EqualMerge.INSTANCE4,
      ReversedGreaterEqualLeft.INSTANCE10,
      GreaterOrEqual.INSTANCE21,
      MaxOnly.INSTANCE11,
      Unconditional.INSTANCE
    },
    {
      Precedes.INSTANCE13,
      ReversedFollows.INSTANCE19,
      ReversedGreaterLeft.INSTANCE24,
      ReversedMaxOnly.INSTANCE23,
      GreaterOrEqualDefault.INSTANCE25,
      Unconditional.INSTANCE
    },
    {
      Unconditional.INSTANCE, 
      Unconditional.INSTANCE, 
      Unconditional.INSTANCE, 
      Unconditional.INSTANCE, 
      Unconditional.INSTANCE, 
      Unconditional.INSTANCE
    }
  };

  /**
   * Same rule as LesserOrEqual, used for < with <, keeping the lower bound, e.g. x<3 and x<5 give
   * x<3.
   */
  protected static class LesserOrEqualDefault extends LesserOrEqual {
    public static RangeOperation INSTANCE20 = new LesserOrEqualDefault();
  }

  /**
   * Same rule as GreaterOrEqual, used for > with >, keeping the higher bound.
   */
  protected static class GreaterOrEqualDefault extends GreaterOrEqual {
    public static RangeOperation INSTANCE25 = new GreaterOrEqualDefault();
  }

  /**
   * For < with >: x<5 and x>3 give {x>3, x<5}; x<3 and x>5 give none.
   */
  protected static class ReversedPrecedes extends Precedes {
    public static RangeOperation INSTANCE14 = new ReversedPrecedes();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return super.computeRanges(range2, range1);
    }
  }

  /**
   * For < with <=: keeps the lower bound and, on a tie, the strict one, e.g. x<5 and x<=5 give
   * x<5.
   */
  protected static class ReversedMinOnly extends MinOnly {
    public static RangeOperation INSTANCE3 = new ReversedMinOnly();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return super.computeRanges(range2, range1);
    }
  }

  /**
   * For < with >=: x<5 and x>=3 give {x>=3, x<5}; x<3 and x>=3 give none, since no value meets
   * both.
   */
  protected static class ReversedBefore extends Before {
    public static RangeOperation INSTANCE17 = new ReversedBefore();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return super.computeRanges(range2, range1);
    }
  }

  /**
   * For < with =: x<5 and x=3 give x=3; x<3 and x=3 give none.
   */
  protected static class ReversedPrecedesLeft extends PrecedesLeft {
    public static RangeOperation INSTANCE16 = new ReversedPrecedesLeft();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return super.computeRanges(range2, range1);
    }
  }

  /**
   * Keeps both, range1 first, only when range1's value is below range2's; used for > with <, e.g.
   * x>3 and x<5.
   */
  protected static class Precedes extends Unconditional {
    public static RangeOperation INSTANCE13 = new Precedes();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      if (range1.getValue2().compareTo(range2.getValue2()) < 0) {
        return new RangeConstraint[] {range1, range2};
      } else {
        return new RangeConstraint[] {};
      }
    }
  }

  /**
   * Keeps both only when range1's value is above range2's; used for <= with >, e.g. x<=5 and x>3
   * keep both, x<=3 and x>3 give none.
   */
  protected static class Follows extends Unconditional {
    public static RangeOperation INSTANCE18 = new Follows();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      if (range1.getValue2().compareTo(range2.getValue2()) > 0) {
        return new RangeConstraint[] {range1, range2};
      } else {
        return new RangeConstraint[] {};
      }
    }
  }

  /**
   * For > with <=: x>3 and x<=5 give {x<=5, x>3}.
   */
  protected static class ReversedFollows extends Follows {
    public static RangeOperation INSTANCE19 = new ReversedFollows();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return super.computeRanges(range2, range1);
    }
  }

  /**
   * Keeps the higher bound and range2 on a tie; used for >= with >, so x>=5 and x>5 give the
   * stricter x>5.
   */
  protected static class MaxOnly extends Unconditional {
    public static RangeOperation INSTANCE11 = new MaxOnly();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      int cmp = range1.getValue2().compareTo(range2.getValue2());
      if (cmp > 0) {
        return new RangeConstraint[] {range1};
      } else {
        return new RangeConstraint[] {range2};
      }
    }
  }

  /**
   * For > with >=: on a tie the strict bound is kept, e.g. x>5 and x>=5 give x>5.
   */
  protected static class ReversedMaxOnly extends MaxOnly {
    public static RangeOperation INSTANCE23 = new ReversedMaxOnly();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return super.computeRanges(range2, range1);
    }
  }

  /**
   * Keeps the lower bound and range2 on a tie; used for <= with <, so x<=5 and x<5 give x<5.
   */
  protected static class MinOnly extends Unconditional {
    public static RangeOperation INSTANCE2 = new MinOnly();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      int cmp = range1.getValue2().compareTo(range2.getValue2());
      if (cmp < 0) {
        return new RangeConstraint[] {range1};
      } else {
        return new RangeConstraint[] {range2};
      }
    }
  }

  /**
   * Used for >= with <=: equal values collapse into a new = constraint with the ValuePropagation
   * threshold, e.g. x>=5 and x<=5 give x=5; a lower first value keeps both, a higher one gives
   * none.
   */
  protected static class EqualMerge extends Unconditional {
    public static RangeOperation INSTANCE4 = new EqualMerge();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      int cmp = range1.getValue2().compareTo(range2.getValue2());
      if (cmp == 0) {
        RangeConstraint result = new RangeConstraint(range1.getValue2(), Operator.EQUAL, PropagationPhase.ValuePropagation);
        return new RangeConstraint[] {result};
      } else if (cmp < 0) {
        return new RangeConstraint[] {range1, range2};
      } else {
        return new RangeConstraint[] {};
      }
    }
  }

  /**
   * For <= with >=, so when both bounds are kept the >= bound is listed first.
   */
  protected static class ReversedEqualMerge extends EqualMerge {
    public static RangeOperation INSTANCE5 = new ReversedEqualMerge();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return super.computeRanges(range2, range1);
    }
  }

  /**
   * Keeps range1 only when its value is at most range2's; used for = with <=, e.g. x=5 and x<=5
   * keep x=5.
   */
  protected static class LessEqualLeft extends Unconditional {
    public static RangeOperation INSTANCE6 = new LessEqualLeft();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      if (range1.getValue2().compareTo(range2.getValue2()) <= 0) {
        return new RangeConstraint[] {range1};
      } else {
        return new RangeConstraint[] {};
      }
    }
  }

  /**
   * For <= with =: keeps the = constraint only inside the bound, e.g. x<=5 and x=6 give none.
   */
  protected static class ReversedLessEqualLeft extends LessEqualLeft {
    public static RangeOperation INSTANCE7 = new ReversedLessEqualLeft();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return super.computeRanges(range2, range1);
    }
  }

  /**
   * Same rule as Precedes, used for >= with <: x>=3 and x<5 keep both, x>=5 and x<5 give none.
   */
  protected static class Before extends Unconditional {
    public static RangeOperation INSTANCE8 = new Before();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      if (range1.getValue2().compareTo(range2.getValue2()) < 0) {
        return new RangeConstraint[] {range1, range2};
      } else {
        return new RangeConstraint[] {};
      }
    }
  }

  /**
   * Used for = with >=: x=5 and x>=5 keep x=5, while x=4 and x>=5 give none.
   */
  protected static class GreaterEqualLeft extends Unconditional {
    public static RangeOperation INSTANCE9 = new GreaterEqualLeft();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      if (range1.getValue2().compareTo(range2.getValue2()) >= 0) {
        return new RangeConstraint[] {range1};
      } else {
        return new RangeConstraint[] {};
      }
    }
  }

  /**
   * For >= with =: keeps the = constraint when its value is at least the bound.
   */
  protected static class ReversedGreaterEqualLeft extends GreaterEqualLeft {
    public static RangeOperation INSTANCE10 = new ReversedGreaterEqualLeft();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return super.computeRanges(range2, range1);
    }
  }

  /**
   * Used for = with <: keeps range1 only when strictly below, so x=5 and x<5 give none.
   */
  protected static class PrecedesLeft extends Unconditional {
    public static RangeOperation INSTANCE15 = new PrecedesLeft();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      if (range1.getValue2().compareTo(range2.getValue2()) < 0) {
        return new RangeConstraint[] {range1};
      } else {
        return new RangeConstraint[] {};
      }
    }
  }

  /**
   * Used for = with >: keeps range1 only when strictly above, e.g. x=6 and x>5 keep x=6.
   */
  protected static class GreaterLeft extends Unconditional {
    public static RangeOperation INSTANCE22 = new GreaterLeft();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      if (range1.getValue2().compareTo(range2.getValue2()) > 0) {
        return new RangeConstraint[] {range1};
      } else {
        return new RangeConstraint[] {};
      }
    }
  }

  /**
   * For > with =: keeps the = constraint only when it lies strictly above the bound.
   */
  protected static class ReversedGreaterLeft extends GreaterLeft {
    public static RangeOperation INSTANCE24 = new ReversedGreaterLeft();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return super.computeRanges(range2, range1);
    }
  }

  /**
   * Keeps the higher bound and range1 on a tie; used for >= with >=.
   */
  protected static class GreaterOrEqual extends Unconditional {
    public static RangeOperation INSTANCE21 = new GreaterOrEqual();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      int cmp = range1.getValue2().compareTo(range2.getValue2());
      if (cmp >= 0) {
        return new RangeConstraint[] {range1};
      } else {
        return new RangeConstraint[] {range2};
      }
    }
  }

  /**
   * Keeps the lower bound and range1 on a tie; used for <= with <=.
   */
  protected static class LesserOrEqual extends Unconditional {
    public static RangeOperation INSTANCE12 = new LesserOrEqual();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      int cmp = range1.getValue2().compareTo(range2.getValue2());
      if (cmp <= 0) {
        return new RangeConstraint[] {range1};
      } else {
        return new RangeConstraint[] {range2};
      }
    }
  }

  /**
   * Used for = with =: the same value keeps range1 alone, different values give none.
   */
  protected static class EqualOnly extends RangeOperation {
    public static RangeOperation INSTANCE = new EqualOnly();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      if (range1.getValue2().compareTo(range2.getValue2()) == 0) {
        return new RangeConstraint[] {range1};
      } else {
        return new RangeConstraint[] {}; //Found positive and negative contradiction

      }
    }
  }

  /**
   * Keeps both constraints in the given order; fills every cell with operator index 5 and is the
   * base class of most operations here.
   */
  protected static class Unconditional extends RangeOperation {
    public static RangeOperation INSTANCE = new Unconditional();
    @Override
    protected RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2) {
      return new RangeConstraint[] {range1, range2};
    }
  }

  protected static abstract class RangeOperation {
    public static RangeConstraint[] combineWith(RangeConstraint range1, RangeConstraint range2, int priority) {
      // Integer.MIN_VALUE bypasses apply and the table, returning the pair as given.
      if (priority == Integer.MIN_VALUE) {
        return new RangeConstraint[] {range1, range2};
      }
      // apply runs on both values with the same priority before any compareTo, so every table rule
      // compares values after that call.
      range1.getValue2().apply(priority);
      range2.getValue2().apply(priority);
      // Row comes from range1 and column from range2; the Reversed classes let a cell keep this
      // order while reusing a rule written for the opposite order.
      RangeOperation operation = operatorTable[range1.getOperatorIndex()][range2.getOperatorIndex()];
      return operation.computeRanges(range1, range2);
    }

    protected abstract RangeConstraint[] computeRanges(RangeConstraint range1, RangeConstraint range2);
  }

}
