package DordeNor;

import java.math.BigDecimal;

/**
 * A cell value holding a decimal number.
 */
class DecimalValue extends CellValue
{
	private final BigDecimal value;

	public DecimalValue(BigDecimal value)
	{
		this.value = value;
	}
}
