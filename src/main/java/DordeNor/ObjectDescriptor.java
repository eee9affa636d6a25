/*
 * Mutable holder behind ObjectDescriptorSource: each getter returns its public field and each
 * setter overwrites it unchecked, so callers may also write the fields directly.
 */
package DordeNor;

import java.util.List;

public class ObjectDescriptor implements ObjectDescriptorSource {
	
	public String name = "";
	public ItemCollector.Type type = ItemCollector.Type.UNKNOWN;
	public ColumnDescriptor value = null;
	/**
	 * Setters store the list reference itself, so later changes by the caller show through
	 * getItems.
	 */
	public List<String > items = null;
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public ItemCollector.Type getType() {
		return type;
	}
	
	@Override
	public ColumnDescriptor getValue() {
		return value;
	}
	
	@Override
	public List<String > getItems() {
		return items;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public void setType(ItemCollector.Type type) {
		this.type = type;
	}
	
	@Override
	public void setValue(ColumnDescriptor value) {
		this.value = value;
	}
	
	@Override
	public void setItems(List<String > items) {
		this.items = items;
	}	
}
