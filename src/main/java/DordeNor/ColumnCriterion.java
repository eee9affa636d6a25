/*
 * Holds one column condition: the column name, table, operator, descriptor and optional collation,
 * alias, left and right expressions, and the SqlSource it belongs to. Each constructor fills a
 * different subset of these fields and leaves the rest null or default. All fields except negated
 * also have setters.
 */
package DordeNor;

public class ColumnCriterion {

	private Expression leftExpr, rightExpr;
	private ColumnDescriptor column;
	private String columnName;
	/**
	 * Starts as Operator.NONE, so a criterion built with the no-argument constructor has an
	 * operator that is not null.
	 */
	private Operator operator = Operator.NONE;
	private String alias;
	private String tableName;
	private String collation;
	private SqlSource context;
	/**
	 * Set only by the five-argument constructor and has no setter; every other constructor leaves
	 * it false.
	 */
	private boolean negated;

	public ColumnCriterion() {}
	
	/**
	 * The only constructor that sets negated.
	 */
	public ColumnCriterion(final String columnName, final String tableName,
		final Operator operator, final ColumnDescriptor column, final boolean negated) {
		this.columnName = columnName;
		this.operator = operator;
		this.tableName = tableName;
		this.column = column;
		this.negated = negated;
	}

	public ColumnCriterion(final String columnName, final String tableName,
		final Operator operator, final ColumnDescriptor column) {
		this.columnName = columnName;
		this.operator = operator;
		this.tableName = tableName;
		this.column = column;
	}
	
	/**
	 * Sets a collation alongside the column; expressions and negation stay unset.
	 */
	public ColumnCriterion(final String columnName, final String tableName,
		final Operator operator, final ColumnDescriptor column,
		final String collation) {
		this.columnName = columnName;
		this.operator = operator;
		this.tableName = tableName;
		this.column = column;
		this.collation = collation;
	}

	/**
	 * Takes explicit left and right expressions instead of a collation.
	 */
	public ColumnCriterion(final String columnName, final String tableName,
		final Operator operator, final ColumnDescriptor column,
		final Expression leftExpr, final Expression rightExpr) {
		this.columnName = columnName;
		this.operator = operator;
		this.tableName = tableName;
		this.column = column;
		this.leftExpr = leftExpr;
		this.rightExpr = rightExpr;
	}
	
	public Expression getLeftExpr() {
		return this.leftExpr;
	}
	
	public void setLeftExpr(final Expression leftExpr) {
		this.leftExpr = leftExpr;
	}

	public Expression getRightExpr() {
		return this.rightExpr;
	}
	
	public void setRightExpr(final Expression rightExpr) {
		this.rightExpr = rightExpr;
	}
	
	public void setAlias(String s){
		alias = s;
	}
	
	public String getAlias(){
		return alias;
	}

	public ColumnDescriptor getColumn() {
		return column;
	}

	public void setColumn(final ColumnDescriptor column) {
		this.column = column;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(final String columnName) {
		this.columnName = columnName;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(final Operator operator) {
		this.operator = operator;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(final String tableName) {
		this.tableName = tableName;
	}

	public String getCollation() {
		return this.collation;
	}

	public void setCollation(String strCollation){
		collation = strCollation;
	}

	public SqlSource getContext() {
		return context;
	}

	/**
	 * The SqlSource is set only here; no constructor fills it.
	 */
	public void setContext(final SqlSource context) {
		this.context = context;
	}

	public boolean isNegated() {
		return this.negated;
	}

}
