package DordeNor;

import java.sql.Types;

/**
 * The size, precision and scale of a column of a type, from the sizes its definition gives (or null).
 */
public class SizeCalculator {

	public static int[] sizes(int dataType, String size, String scale) {
		int s = ConfigUtil.toInt(size, -1);
		int sc = ConfigUtil.toInt(scale, -1);
		switch (dataType) {
			case Types.BIT:
			case Types.BOOLEAN:
				return new int[] { 1, 1, 0 };
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return new int[] { 10, 10, 0 };
			case Types.BIGINT:
				return new int[] { 19, 19, 0 };
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return new int[] { 15, 15, sc < 0 ? 0 : sc };
			case Types.DECIMAL:
			case Types.NUMERIC:
				return new int[] { s < 0 ? 38 : s, s < 0 ? 38 : s, sc < 0 ? 10 : sc };
			case Types.DATE:
				return new int[] { 10, 10, 0 };
			case Types.TIME:
				return new int[] { 12, 12, 0 };
			case Types.TIMESTAMP:
				return new int[] { 23, 23, 3 };
			default:
				return new int[] { s < 0 ? 2000 : s, s < 0 ? 2000 : s, 0 };
		}
	}
}
