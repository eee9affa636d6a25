/*
 * Returns the single value of an attribute. It treats more than one item as an array misuse, and
 * it treats a missing or null first item as an attribute that does not exist; both cases raise an
 * evaluation error.
 */
package DordeNor;

class AttributeFunction2 implements Formatter {
	@Override
	public String format(final String[] items, final String[] parameters)
			throws ConfigException {
		// Checked before the null test, so an array whose first item is null is still reported as
		// an array access.
		if (items.length > 1) {
			throw ErrorFactory.create("rsb:evaluation",
					"An array was accessed as a value. Use name# to get the count, or name#1 to reference a value.",
					new Object[0]);
		}

		if (items.length > 0 && items[0] != null) {
			return items[0];
		}

		throw ErrorFactory.create("rsb:evaluation", "The value of the attribute could not be accessed: The attribute does not exist.",
				new Object[0]);
	}

	@Override
	public String getHelp() {
		return "<rsb:info title='[item.attr]' descr='Gets the value of the attribute specified.'/>";
	}
}
