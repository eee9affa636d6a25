package DordeNor;

import java.util.List;

/**
 * An operand of a filter as a pushed-down request reads it: its name (the column, or the literal value
 * as text), its kind, the column it stands for and, for an IN list, its items.
 */
public interface ObjectDescriptorSource {

	String getName();

	ItemCollector.Type getType();

	ColumnDescriptor getValue();

	List<String> getItems();

	void setName(String name);

	void setType(ItemCollector.Type type);

	void setValue(ColumnDescriptor value);

	void setItems(List<String> items);
}
