package DordeNor;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * An arithmetic or string operation on two expressions: left op right.
 */
public class BinaryExpr extends Expression {
	private Operator operator;
	private Expression left;
	private Expression right;

	public BinaryExpr(Operator operator, Expression left, Expression right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public Operator getOperator() {
		return operator;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

	@Override
	public boolean isConstant() {
		return left.isConstant() && right.isConstant();
	}

	/**
	 * Computes the operation on constant operands: numbers for + - * / %, text for ||
	 * (and for + on text); NULL when an operand is NULL.
	 */
	@Override
	public SqlConstants evaluate() throws ConfigException {
		SqlConstants a = left.evaluate();
		SqlConstants b = right.evaluate();
		if (a.isNull() || b.isNull()) {
			return SqlConstants.nullValue();
		}
		if (operator == Operator.CONCAT || (operator == Operator.PLUS
			&& (a.getDataType() == DataType.STRING || b.getDataType() == DataType.STRING)
			&& !(isNumber(a) && isNumber(b)))) {
			return new SqlConstants(DataType.STRING, a.getString("") + b.getString(""));
		}
		BigDecimal x = a.asNumber();
		BigDecimal y = b.asNumber();
		BigDecimal r;
		switch (operator) {
		case PLUS:
			r = x.add(y);
			break;
		case MINUS:
			r = x.subtract(y);
			break;
		case MULTIPLY:
			r = x.multiply(y);
			break;
		case DIVIDE:
			if (y.signum() == 0) {
				throw new ConfigException("Evaluate", Messages.format("Division by zero."));
			}
			r = x.divide(y, MathContext.DECIMAL64);
			break;
		case MODULO:
			if (y.signum() == 0) {
				throw new ConfigException("Evaluate", Messages.format("Division by zero."));
			}
			r = x.remainder(y);
			break;
		default:
			throw new ConfigException("Evaluate", Messages.format("The operator {0} cannot be computed.", operator.getSymbol()));
		}
		return new SqlConstants(DataType.NUMBER, SqlConstants.toPlainString(r));
	}

	private static boolean isNumber(SqlConstants c) {
		try {
			c.asNumber();
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void accept(Visitor visitor) throws Exception {
		left.accept(visitor);
		right.accept(visitor);
	}

	@Override
	public Object clone() {
		return new BinaryExpr(operator, (Expression) left.clone(), (Expression) right.clone());
	}
}
