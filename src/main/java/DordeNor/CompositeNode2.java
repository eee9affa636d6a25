package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Select clause made of child clauses that are visited and cloned together.
 */
public class CompositeNode2 extends SelectClause {

  /** The child clauses. */
  private List<SelectClause> children;

  /**
   * Creates an empty composite clause.
   */
  public CompositeNode2() {
    // A composite clause has no node list of its own, so none is passed up.
    super(null);
    children = new ArrayList<SelectClause>();
  }

  /**
   * Adds a child clause.
   *
   * @param child the clause to add
   */
  public void addChild(SelectClause child) {
    children.add(child);
  }

  /**
   * Returns the child clauses.
   *
   * @return the live list of children
   */
  public List<SelectClause> getChildren() {
    return children;
  }

  /**
   * Does nothing for a composite clause.
   *
   * @param data ignored
   */
  @Override
  public void collectNames(CloneableList<FromEntry> data) {
  }

  /**
   * A composite clause has no node list of its own.
   *
   * @return always <code>null</code>
   */
  @Override
  public CloneableList<FromEntry> getNodeList() {
    return null;
  }

  /**
   * Passes the visitor to every child clause in order.
   *
   * @param visitor the visitor
   * @throws Exception when a child fails
   */
  @Override
  public void accept(Visitor visitor) throws Exception {

    // Children see the visitor in insertion order; the first child that throws stops the rest.
    for (SelectClause child : children) {
      child.accept(visitor);
    }

  }

  /**
   * Clones every child clause and copies this clause's own state.
   *
   * @return the copy
   */
  @Override
  public Object clone() {

    // The copy receives a clone of each child rather than the child itself, then this clause's own
    // state via copyFrom.
    CompositeNode2 cn = new CompositeNode2();

    for (SelectClause child : children) {
      cn.addChild((SelectClause)child.clone());
    }

    cn.copyFrom(this);

    return cn;
  }
}
