package DordeNor;

/**
 * Implemented by formatters to modify the value of a single
 * attribute.
 *
 */
public abstract class AttributeFormatter {

    /**
     * Formats the specified attribute value.
     *
     * @param attrVal  The attribute value to format.
     * @param args The method arguments.
     * @return The formatted value.
     * @throws ServiceException on errors or invalid arguments.
     */
    public abstract String format(String attrVal, String args[])
    throws ServiceException;

    /**
     * Formats the specified attribute values.  Requires exactly one
     * value, which is passed to the <code>format</code> method.
     *
     * @param attributeValues  An array of String values.
     * @param args The method arguments.
     * @return The value produced by the formatter.
     * @throws ServiceException on errors or invalid arguments.
     */
    public String formatAttributes(String attributeValues[], String args[])
    throws ServiceException {
        try {
            // Exactly one value is allowed. A null array fails here with NullPointerException,
            // which the catch below also wraps.
            if (attributeValues.length > 1) {
                throw new ServiceException(ConfigUtil.e(this),
                    "This formatter accepts only single valued attributes.");
            }
            if (attributeValues.length < 1) {
                throw new ServiceException(ConfigUtil.e(this),
                    "Attribute value is required.");
            }
            return format(attributeValues[0], args);
        } catch (Exception ex) {
            throw new ServiceException(ConfigUtil.e(this),
                                       ConfigUtil.a(ex));
        }
    }

}
