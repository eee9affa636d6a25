/*
 * Cell with a replaceable value that starts as a decimal zero, so getValue returns zero instead of
 * null until setValue is called.
 */
package DordeNor;

import java.math.BigDecimal;

class ValueCell extends CellBase {
	CellValue value;

	public ValueCell(final Object column) {
		super(column);
		this.value = new DecimalValue(new BigDecimal(0));
	}

	public CellValue getValue() {
		return this.value;
	}

	public void setValue(final CellValue value) {
		this.value = value;
	}
}
