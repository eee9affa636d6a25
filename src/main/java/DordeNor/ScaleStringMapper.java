/*
 * Reads the DataType and NumericScale columns of a RecordSource and maps them to scale text: "0"
 * for one group of type codes, the parsed NumericScale for another, and null otherwise.
 */
package DordeNor;

class ScaleStringMapper implements Evaluable {

    @Override
    public ExpressionFunction getFunction() {
        return null;
    }

    @Override
    public Object evaluate(Object input) throws Exception {
        // Both values start at -1. Input that is not a RecordSource, or has no NumericScale
        // column, keeps length at -1 and yields null.
        int type = -1, length = -1;

        if (input instanceof RecordSource) {
            TableMeta meta = new TableMeta(((RecordSource) input).getColumns());
            int column = meta.findColumn("DataType", null);
            if (column > -1) {
                type = ((Integer) ((RecordSource) input).getValue(column, 4)).intValue();
            }

            column = meta.findColumn("NumericScale", null);
            if (column > -1) {
                String value = (String) ((RecordSource) input).getValue(column, 12);
                // Parsed with -1 as the fallback. For example, NumericScale "4" with a type in the
                // second group returns "4".
                length = ConfigUtil.toInt(value, -1);
            }
        }

        if (length > -1) {
            // Integer types report a scale of 0, fractional numeric types their own scale
            switch (type) {
                case -6:
                case -5:
                case 4:
                case 5:
                    return "0";
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                    return length + "";
                default:
                    return null;
            }
        }
        return null;
    }
}
