package DordeNor;

import java.util.HashMap;

public class ValueMap extends HashMap<SqlSource, ColumnValue> {

    public static ColumnValue mergeValues(ColumnValue value1,
            ColumnValue value2, PropagationPhase phase,
            OperationContext context) throws Exception {
        // Whichever value is non-null merges with the other, which may be null. Both null gives
        // null.
        if (value1 != null) {
            return value1.merge(value2, phase, context);
        } else if (value2 != null) {
            return value2.merge(value1, phase, context);
        } else {
            return null;
        }
    }

    public static ColumnValue mergeValuesReversed(ColumnValue value1,
            ColumnValue value2, PropagationPhase phase,
            OperationContext context) throws Exception {
        if (value1 != null) {
            return value1.mergeReversed(value2, phase, context);
        } else if (value2 != null) {
            return value2.mergeReversed(value1, phase, context);
        } else {
            return null;
        }
    }

    /**
     * Set the desired value for the column.
     *
     * @param column the column whose value is to be set
     * @param value the desired column value
     * @param context the context associated with processing the operation
     */
    public void addValue(SqlSource column, ColumnValue value, OperationContext context)
    throws Exception {
        // A null value is ignored and leaves any earlier value in place.
        if (value == null) {
            return;
        }
        ColumnValue currentValue = null;
        // A key mapped to null counts as unset, so the new value is stored without merging.
        if (containsKey(column)) {
            //  This column already had a value set.
            //  Determine the correct value by mixing.
            currentValue = get(column);
        }
        if (currentValue == null) {
            //  No previous value was set.  Just set this one.
            put(column, value);
            return;
        }

        //  Mix the two values.
        value = mergeValues(currentValue, value, PropagationPhase.ValuePropagation, context);
        // If merging yields null, the earlier value stays.
        if (value != null) {
            put(column, value);
        }
    }

    /**
     * Produce the final table value from what values have been mixed so far.
     *
     * @param column the column
     * @param rowNumber the row number, or a negative number if none
     * @param phase the propagation phase
     * @param context the context of the operation
     *
     * @return a value for the column
     */
    public ColumnValue resolveValue(SqlSource column, int rowNumber, PropagationPhase phase, OperationContext context)
                throws Exception {
        ColumnValue value = null;
        if (containsKey(column)) {
            value = get(column);
        }
        if (value == null) {
            return null;
        }
        // Merging with null settles the accumulated value for this phase before resolve. A null at
        // either step gives null.
        value = value.merge(null, phase, context);
        if (value != null) {
            value = value.resolve(phase);
        }
        // A negative row number means no row, so setRow is skipped.
        if ((value != null) && (rowNumber >= 0)) {
            //  Tell the value which row it is in.
            value.setRow(column, rowNumber);
        }

        return value;
    }
}
