/*
 * Converts text into typed values for one column. create gets two ValueFormatter objects from the
 * context through parserFor and formatterFor and passes them to initialize with the column.
 * convertValue parses the text by source type, and source type 12 goes through the column's own
 * data type instead.
 */
package DordeNor;

class TypedValueReader extends ValueReader
{
    public static TypedValueReader create(ExecutionContext context, ColumnDescriptor column) throws EngineException
    {
        ValueFormatter formatter = parserFor(context);
        ValueFormatter valueFormatter = formatterFor(context);
        TypedValueReader result = new TypedValueReader();
        result.initialize(column, formatter, valueFormatter);
        return result;
    }

    @Override
    public Object convertValue(String value, int sourceType, int targetType) throws EngineException
    {
        // When the source type is 12, the text is returned unchanged if the column type is -2, -3
        // or 12. Otherwise it is parsed as the column type and passed back through the formatter.
        if (sourceType == 12)
        {
            int columnIntegerParam = this.column.getDataType();
            if (columnIntegerParam != -2 && columnIntegerParam != -3)
            {
                if (columnIntegerParam == 12)
                {
                    return value;
                }
                Object parsed = this.parser.parse(value, columnIntegerParam, targetType);
                return this.formatter.format(parsed);
            }
            return value;
        }
        else
        {
            // Every other source type is parsed directly, and its result skips the formatter.
            Object result = this.parser.parse(value, sourceType, targetType);
            return result;
        }
    }
}
