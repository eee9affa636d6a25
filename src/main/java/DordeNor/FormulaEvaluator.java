/*
 * Builds a tree of evaluators that mirrors a parsed formula node, with one child evaluator per
 * operand, and evaluates it against a row held in a RecordSource or a Cookie. create resolves the
 * top-level function call and checks its argument count. derive copies the context, scope, name
 * mapper and formula from a parent and wraps one operand, so building the root builds the whole
 * subtree. Evaluation enters at evaluateFunction, which fills an argument array by running each
 * child through evaluateNode and then invokes the resolved function. Column positions found in a
 * RecordSource are cached per evaluator, and each evaluator reuses its argument array across
 * calls.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FormulaEvaluator implements Evaluable {
	/**
	 * One comparator is shared by every instance and is used for comparison filters and for NOT.
	 */
	private static ValueComparator comparator = new ValueComparator();

	private ExecutionContext evaluationContext;
	private TableSource scope;
	private Object node;
	private FunctionLookup resolver;
	private ExpressionFunction function;
	private String namespace;
	private TableMeta nameMapper = null;
	private ValueFormatter firstPosition;
	private ValueFormatter lastPosition;
	/**
	 * Maps a column to its index in a RecordSource's columns, or to -1 if it is not found. Entries
	 * are never cleared, so every row evaluated later by this evaluator must have the same column
	 * layout.
	 */
	private Hashtable<Column, Integer> cache = new Hashtable<Column, Integer>();

	private String formula;

	/**
	 * Child evaluators in operand order. A null operand keeps its slot as null so that the
	 * positions evaluateNode reads stay aligned.
	 */
	private List<Object> arguments;
	/**
	 * Built on the first evaluation and then reused, so each call overwrites the values from the
	 * previous call.
	 */
	private Object[] argumentValues;

	private static final Object TRUE_VALUE = Boolean.TRUE;
	private static final Object FALSE_VALUE = Boolean.FALSE;

	private FormulaEvaluator() {
	}

	public void addArgument(Object arg) {
		if (this.arguments == null) {
			this.arguments = new ArrayList<Object>();
		}
		this.arguments.add(arg);
	}

	/**
	 * The function is resolved and the arity checked only when the node is a FunctionCall2. For
	 * other node kinds the function stays null.
	 */
	public static FormulaEvaluator derive(FormulaEvaluator original, Object node) throws Exception {
		FormulaEvaluator result = new FormulaEvaluator();
		result.evaluationContext = original.evaluationContext;
		result.firstPosition = original.evaluationContext.getHeader();
		result.lastPosition = original.evaluationContext.getFooter();
		result.resolver = original.evaluationContext.lookup(original.scope);
		result.scope = original.scope;
		result.node = node;
		result.formula = original.formula;

		// When there is no scope, the fixed id "Dummy" is passed as the caller to function
		// resolution.
		String callerId = (original.scope == null) ? "Dummy" : original.scope.getDisplayName();
		if (result.node instanceof FunctionCall2) {
			FunctionCall2 functionCall = (FunctionCall2) result.node;
			result.function = FunctionRegistry.resolveCall(result.resolver, (RequestHandler) original.evaluationContext.getService(RequestHandler.class), callerId, original.scope, functionCall, original.formula);
			result.checkArity(functionCall);
		}

		result.namespace = original.namespace;
		result.nameMapper = original.nameMapper;
		// This calls derive for each operand, which in turn calls addArguments, so the recursion
		// builds the full operand tree right away.
		result.addArguments();

		return result;
	}

	/**
	 * Unlike derive, this always treats the node as a function call. checkArity throws if
	 * resolution found no function.
	 */
	public static FormulaEvaluator create(ExecutionContext evaluationContext, TableSource scope, FunctionCall2 node, String namespace, TableMeta nameMapper, String formula) throws Exception {
		FormulaEvaluator result = new FormulaEvaluator();
		result.evaluationContext = evaluationContext;
		result.firstPosition = evaluationContext.getHeader();
		result.lastPosition = evaluationContext.getFooter();
		result.resolver = evaluationContext.lookup(scope);
		result.scope = scope;
		result.node = node;
		result.formula = formula;

		String callerId = (scope == null) ? "Dummy" : scope.getDisplayName();
		result.function = FunctionRegistry.resolveCall(result.resolver, (RequestHandler) evaluationContext.getService(RequestHandler.class), callerId, scope, node, formula);
		result.namespace = namespace;
		result.checkArity(node);
		result.nameMapper = nameMapper;
		result.addArguments();

		return result;
	}

	/**
	 * Adds an evaluator for each operand of the node: the arguments of a function, the two sides of an
	 * operation, comparison, AND or OR, the condition of a NOT, the items of a list.
	 */
	private void addArguments() throws Exception {
		List<Expression> operands = new ArrayList<Expression>();
		if (this.node instanceof FunctionCall2) {
			operands.addAll(((FunctionCall2) this.node).getArguments());
		} else if (this.node instanceof BinaryExpr) {
			operands.add(((BinaryExpr) this.node).getLeft());
			operands.add(((BinaryExpr) this.node).getRight());
		} else if (this.node instanceof BinaryFilter) {
			operands.add(((BinaryFilter) this.node).getLeft());
			operands.add(((BinaryFilter) this.node).getRight());
		} else if (this.node instanceof ColumnFilter) {
			operands.add(((ColumnFilter) this.node).getLeft());
			operands.add(((ColumnFilter) this.node).getRight());
		} else if (this.node instanceof WrapperFilter) {
			operands.add(((WrapperFilter) this.node).getInner());
		} else if (this.node instanceof ExprArray) {
			operands.addAll(java.util.Arrays.asList(((ExprArray) this.node).getItems()));
		}
		for (Expression operand : operands) {
			// A null operand is stored as null rather than skipped. evaluateNode later returns
			// that null as the operand's value.
			addArgument(operand == null ? null : derive(this, operand));
		}
	}

	/**
	 * A maximum of -1 means there is no upper bound. For example, with min 1 and max 2, three
	 * arguments fail the "at most" check and zero arguments fail the "at least" check.
	 */
	private void checkArity(FunctionCall2 node) throws ServiceException {
		if (this.function == null) {
			throw Messages.create("sql:function", "Unknown function: {0}", new Object[]{node.getName()});
		} else if (this.function.getMaxArgs() != -1 && node.getArguments().size() > this.function.getMaxArgs()) {
			throw Messages.create("sql:function", "Function '{0}' accepts at most {1} arguments", new Object[]{node.getName(), Integer.valueOf(this.function.getMaxArgs())});
		} else if (node.getArguments().size() < this.function.getMinArgs()) {
			throw Messages.create("sql:function", "Function '{0}' accepts at least {1} arguments", new Object[]{node.getName(), Integer.valueOf(this.function.getMinArgs())});
		}
	}

	public ExecutionContext getEvaluationContext() {
		return this.evaluationContext;
	}

	public TableMeta getNameMapper() {
		return this.nameMapper;
	}

	public ValueFormatter getFirstPosition() {
		return this.firstPosition;
	}

	public ValueFormatter getLastPosition() {
		return this.lastPosition;
	}

	public TableSource getScope() {
		return this.scope;
	}

	public Object getNode() {
		return this.node;
	}

	public FunctionCall2 getFunctionNode() {
		return this.node instanceof FunctionCall2 ? (FunctionCall2) this.node : null;
	}

	@Override
	public ExpressionFunction getFunction() {
		return this.function;
	}

	@Override
	public Object evaluate(Object result) throws Exception {
		return evaluateFunction(this, result);
	}


	/**
	 * Returns -1 for anything other than a RecordSource. A schema name is used only when the scope
	 * is wrapped. A NamedColumn contributes its table only if the global SourceResolvesAliases
	 * flag is set, while other columns always do. A miss (-1) is cached too, so it is never looked
	 * up again.
	 */
	private static int resolveIndex(Hashtable<Column, Integer> cache, Object result, TableSource scope, Column source) throws Exception {
		int index = -1;
		if (result instanceof RecordSource) {
			if (!cache.containsKey(source)) {
				boolean resolveAliases = scope == null ? false : scope.isWrapped();
				TableMeta columnSet = new TableMeta(((RecordSource) result).getColumns());
				String schemaName = null;
				if (resolveAliases) {
					SqlSource select = source.getTable();
					schemaName = select == null ? null : select.getSchemaName();
				}

				String columnName = source.getName();
				String tableName = null;

				if (source instanceof NamedColumn) {
					boolean honourAliases = DriverSettings.GLOBAL.getNamedFlag(DriverOption.SourceResolvesAliases, false);
					tableName = honourAliases ? tableOf(source) : null;
				} else {
					tableName = tableOf(source);
				}

				index = columnSet.findColumnIndex(schemaName, columnName, tableName);
				cache.put(source, Integer.valueOf(index));
			} else {
				index = cache.get(source).intValue();
			}
		}

		return index;
	}

	/**
	 * A Cookie row is read by a derived key. For column "t.Price" with table "T", the key becomes
	 * "t.price" when the cookie is case-insensitive and "T_Price" otherwise, assuming no
	 * internal-name mapping applies. A RecordSource row is read by the cached index, and null is
	 * returned when that index is -1.
	 */
	private static Object resolveValue(Hashtable<Column, Integer> cache, Object result, TableSource scope, Column source, TableMeta nameMapper) throws ServiceException {
		if (result == null) {
			return null;
		} else if (result instanceof Cookie) {
			Cookie cookie = (Cookie) result;
			String columnName = source.getName();
			String[] nameParts = columnName.split("\\.");
			// This guards against names made only of dots, for which split returns an empty array.
			// In that case the full name is used unchanged.
			if (nameParts.length > 0) {
				columnName = resolveInternalName(nameParts[nameParts.length - 1], nameMapper);
				if (tableOf(source) != null && !tableOf(source).equals("")) {
					columnName = cookie.isCaseInsensitive() ? tableOf(source) + '.' + columnName : tableOf(source) + '_' + columnName;
				}

				if (cookie.isCaseInsensitive()) {
					columnName = columnName.toLowerCase();
				}
			}

			return cookie.getValue(columnName);
		} else if (result instanceof RecordSource) {
			RecordSource recordSource = (RecordSource) result;

			try {
				int index = resolveIndex(cache, recordSource, scope, source);
				return index > -1 ? recordSource.getValue(index) : null;
			} catch (Exception e) {
				// Lookup failures are rethrown as ServiceException, with the message taken from
				// the original error.
				throw new ServiceException("", ApplicationException.messageOf(e), e);
			}
		}
		return null;
	}

	/**
	 * The table (or its alias) a column names, or null.
	 */
	private static String tableOf(Column column) {
		return column.getTable() == null ? null : column.getTable().getDisplayName();
	}

	/**
	 * A null row means static evaluation, which is refused by throwing. For a NamedColumn, the
	 * scope's own matching column replaces the node only if it resolves to an index in the row or
	 * the row is a Cookie; otherwise the original node is read.
	 */
	private static Object evaluateReference(Column node, FormulaEvaluator evaluator, Object result, TableMeta nameMapper) throws Exception {
		if (result == null) {
			throw Messages.create("Formula", "This function is result dependent and cannot be evaluated statically.", new Object[0]);
		} else {
			Column newExpression = null;
			TableSource scope = evaluator.getScope();
			if (scope != null && node instanceof NamedColumn) {
				newExpression = scope.findColumn(tableOf(node), node.getName());
				if (newExpression != null && (resolveIndex(evaluator.cache, result, evaluator.scope, newExpression) > -1 || result instanceof Cookie)) {
					node = newExpression;
				}
			}

			return resolveValue(evaluator.cache, result, evaluator.scope, node, nameMapper);
		}
	}

	/**
	 * Any value that is not an evaluator, including null argument slots, is returned as it is. The
	 * order of the branches matters: a constant Column is not treated as a reference and falls
	 * through to the later branches.
	 */
	private static Object evaluateNode(Object node, Object resultSet, TableMeta nameMapper) throws Exception {
		if(!(node instanceof FormulaEvaluator)) {
			return node;
		}

		FormulaEvaluator theEvaluator = (FormulaEvaluator)node;
		Object element = theEvaluator.node;
		if (element instanceof FunctionCall2) {
			return evaluateFunction(theEvaluator, resultSet);
		} else if (element instanceof Column && !((Column) element).isConstant()) {
			return evaluateReference((Column)element, theEvaluator, resultSet, nameMapper);
		} else if (element instanceof BinaryExpr) {

			BinaryExpr expr = (BinaryExpr)element;
			Expression operand1 = expr.getLeft();
			// For any non-null left operand, the child's value replaces the operand as a typed
			// constant. Strings and Booleans keep their type, and every other value becomes a
			// NUMBER built from toString. For example, Integer 5 becomes NUMBER "5".
			if (operand1 instanceof Expression || operand1 instanceof BinaryExpr) {
				Object value1 = evaluateNode(theEvaluator.arguments.get(0), resultSet, nameMapper);
				if(value1 == null) {
					operand1 = new ExpressionWrapper(SqlConstants.nullValue());
				} else if(value1 instanceof String) {
					operand1 = new ExpressionWrapper(DataType.STRING, value1.toString());
				} else if(value1 instanceof Boolean) {
					operand1 = new ExpressionWrapper(DataType.BOOLEAN, value1.toString());
				} else {
					operand1 = new ExpressionWrapper(DataType.NUMBER, value1.toString());
				}
			}

			Expression operand2 = expr.getRight();
			if (operand2 instanceof Expression || operand2 instanceof BinaryExpr) {
				Object value2 = evaluateNode(theEvaluator.arguments.get(1), resultSet, nameMapper);
				if (value2 == null) {
					operand2 = new ExpressionWrapper(SqlConstants.nullValue());
				} else {
					operand2 = new ExpressionWrapper(value2 instanceof String ? DataType.STRING : value2 instanceof Boolean ? DataType.BOOLEAN : DataType.NUMBER, value2.toString());
				}
			}

			try {
				// The operator is re-applied to the constant operands. The resulting SQL type is
				// then mapped back to a Java value: NULL gives null, NUMBER gives a number,
				// BOOLEAN gives a boolean, and any other type gives a string.
				SqlConstants resultValue = new BinaryExpr(expr.getOperator(), operand1, operand2).evaluate();
				DataType resultType = resultValue.getType();
				if (resultType == DataType.NULL) {
					return null;
				} else if(resultType == DataType.NUMBER) {
					return resultValue.asNumber();
				} else if(resultType == DataType.BOOLEAN) {
					return resultValue.asBoolean(false);
				} else {
					return resultValue.asString((String)null);
				}
			} catch (Exception e) {
				throw new ServiceException("", ApplicationException.messageOf(e), e);
			}
		} else if (element instanceof Expression && ((Expression) element).isConstant()) {
			try {
				SqlConstants resultValue = ((Expression)element).evaluate();
				DataType resultType = resultValue.getType();
				if (resultType == DataType.NULL) {
					return null;
				} else if(resultType == DataType.NUMBER) {
					return resultValue.asNumber();
				} else if(resultType == DataType.BOOLEAN) {
					return resultValue.asBoolean(false);
				} else {
					return resultValue.asString((String)null);
				}
			} catch (Exception e) {
				throw new ServiceException("", ApplicationException.messageOf(e), e);
			}
		} else if (element instanceof BinaryFilter) {
			BinaryFilter expr = (BinaryFilter)element;
			Object operand1 = evaluateNode(theEvaluator.arguments.get(0), resultSet, nameMapper);
			Object operand2 = evaluateNode(theEvaluator.arguments.get(1), resultSet, nameMapper);
			// AND and OR yield true only when both operands are Booleans that satisfy the
			// operator. So true AND null gives false, not null. Any other logical operator gives
			// false.
			if (expr.getLogicalOperator() == LogicalOperator.And) {
				return operand1 instanceof Boolean && operand2 instanceof Boolean && ((Boolean)operand1).booleanValue() && ((Boolean)operand2).booleanValue();
			} else if (expr.getLogicalOperator() == LogicalOperator.Or) {
				return operand1 instanceof Boolean && operand2 instanceof Boolean && (((Boolean)operand1).booleanValue() || ((Boolean)operand2).booleanValue());
			} else {
				return false;
			}
		} else if (element instanceof ColumnFilter) {
			ColumnFilter expr = (ColumnFilter)element;
			Object operand1 = evaluateNode(theEvaluator.arguments.get(0), resultSet, nameMapper);
			Object operand2 = evaluateNode(theEvaluator.arguments.get(1), resultSet, nameMapper);
			Operator operator = expr.getOperator();
			// Ordering and equality comparisons with a null side return null instead of a boolean.
			// Other operators still go to the comparator, and any exception it throws is turned
			// into false.
			if (operand1 == null || operand2 == null) {
				switch (operator) {
					case EQUAL:
					case NOT_EQUAL:
					case BIGGER:
					case BIGGER_EQUAL:
					case SMALLER:
					case SMALLER_EQUAL:
						return null;
					default:
						break;
				}
			}

			try {
				return boxBoolean(comparator.compare(operand1, operand2, expr.getOperator()));
			} catch (Exception e) {
				return false;
			}
		} else if (element instanceof WrapperFilter) {
			WrapperFilter expr = (WrapperFilter)element;
			Object operand = evaluateNode(theEvaluator.arguments.get(0), resultSet, nameMapper);
			if (operand == null) {
				return null;
			}
			try {
				// NOT is computed as an equality test with false, so it yields true only when the
				// operand equals false. A null operand yields null.
				return boxBoolean(comparator.compare(Boolean.valueOf(false), operand, Operator.EQUAL));
			} catch (Exception e) {
				return false;
			}
		} else if(element instanceof ExprArray) {
			ExprArray expr = (ExprArray)element;
			Expression[] formulas = expr.getItems();
			// Each list item is evaluated into an array in item order.
			Object[] returnValue = new Object[formulas.length];

			for(int i = 0; i < formulas.length; ++i) {
				returnValue[i] = evaluateNode(theEvaluator.arguments.get(i), resultSet, nameMapper);
			}

			return returnValue;
		}

		// Node kinds not handled above evaluate to null.
		return null;
	}

	/**
	 * Returns the shared Boolean constants instead of allocating new ones.
	 */
	private static Object boxBoolean(boolean b) {
		return b ? TRUE_VALUE : FALSE_VALUE;
	}

	/**
	 * Returns null when there is no resolver or no function. An aggregate is not computed here:
	 * its value is read from the row as if it were a column, so it needs a non-null row.
	 */
	private static Object evaluateFunction(FormulaEvaluator theEvaluator, Object result) throws Exception {
		if (theEvaluator != null && theEvaluator.resolver != null) {
			ExpressionFunction function = theEvaluator.getFunction();
			if (function == null) {
				return null;
			} else {
				TableMeta nameMapper = theEvaluator.getNameMapper();
				FunctionCall2 node = theEvaluator.getFunctionNode();
				if (node != null && theEvaluator.getFunction() != null && theEvaluator.getFunction().isAggregate()) {
					return evaluateReference(node, theEvaluator, result, nameMapper);
				} else {
					int size = theEvaluator.arguments != null ? theEvaluator.arguments.size() : 0;
					Object[] arguments = theEvaluator.argumentValues;
					int offset = 0;
					if (arguments == null) {
						if (function instanceof ContextFunction) {
							// A ContextFunction gets two leading slots. For three arguments the
							// array has 5 slots: the evaluator goes in 0, the row in 1, and the
							// arguments in 2 to 4.
							arguments = new Object[size + 2];
						} else {
							arguments = new Object[size];
						}
					}

					// context-aware functions receive the evaluator and the result first
					if (function instanceof ContextFunction) {
						arguments[0] = theEvaluator;
						arguments[1] = result;
						offset = 2;
					}

					// The same array is handed to the function on every call. Overlapping
					// evaluations of the same evaluator would overwrite each other's values.
					theEvaluator.argumentValues = arguments;

					if (theEvaluator.arguments != null) {
						for(int i = 0; i < theEvaluator.arguments.size(); ++i) {
							arguments[offset + i] = evaluateNode(theEvaluator.arguments.get(i), result, nameMapper);
						}
					}

					return function.invoke(arguments);
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Mapping happens only when the global UseInternalName flag is set and a mapper is given. The
	 * external name is kept when the column is unknown, when its "internalcolumnname" property is
	 * null or empty, or when the lookup throws.
	 */
	private static String resolveInternalName(String externalName, TableMeta nameMapper) throws ServiceException {
		String retval = externalName;
		if (DriverSettings.GLOBAL.getNamedFlag(DriverOption.UseInternalName, false) && nameMapper != null) {
			try {
				if (nameMapper.hasColumn((String)null, externalName)) {
					retval = nameMapper.getColumnProperty(externalName, "internalcolumnname");
				}

				if (retval == null || retval.length() <= 0) {
					retval = externalName;
				}
			} catch (Exception e) {
			}
		}

		return retval;
	}
}
