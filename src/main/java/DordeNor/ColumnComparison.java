package DordeNor;

/**
 * How a column of the rows differs from the column of the same name in the table they are written to:
 * 1 the size, 2 the type, 4 the name (the label of the rows against the name in the table).
 */
class ColumnComparison {

	public final ColumnDescriptor source;
	public final ColumnDescriptor target;
	public final int flags;

	public ColumnComparison(ColumnDescriptor source, ColumnDescriptor target, int flags) {
		this.source = source;
		this.target = target;
		this.flags = flags;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}
}
