/*
 * A tree node holding a value, its column type, a kind and child nodes. Static factories build
 * plain nodes or the named, struct and wrapped subclasses, and clone copies the fields into a
 * fresh node.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A representation of a array/structure/value.
 */
public class ValueNode {
	enum Kind {
		Primitive,
		Struct,
		Array,
		Dictionary
	}
	
	protected Object value;
	private ColumnDescriptor type;
	private Kind kind;
	private List<ValueNode> children;
	
	protected ValueNode(Object value, ColumnDescriptor type) {
		this.value = value;
		this.type = type;
		kind = Kind.Primitive;
		children = new ArrayList<ValueNode>();
	}

	protected ValueNode(Object value, Kind k) {
		this.value = value;
		kind = k;
		// Builds a type from the value's string form, so 5 gives the names "5" and "5", and a null
		// value gives "null".
		type = new ColumnDescriptor("" + value, "" + value);
		children = new ArrayList<ValueNode>();
	}
	
	/**
	 * children stays null here until copyFrom or a subclass sets it, so the child methods cannot
	 * be used before then.
	 */
	protected ValueNode() {
	}
	
	public static ValueNode create(Object value, ColumnDescriptor col) {
		return new ValueNode(value, col);
	}
	
	public static ValueNode createNamed(String name) {
		return new NamedNode(name);
	}
	
	public static ValueNode createIndexed(String name, ValueNode value, int index) {
		return new StructNode(name, value, index);
	}
	
	public static ValueNode createStruct(String name, ValueNode[] items) {
		// A struct built this way has no value, index -1, and its items as children in array
		// order.
		StructNode struct = new StructNode(name, null, -1);
		for (ValueNode item : items) {
			struct.addChild(item);
		}
		return struct;
	}
	
	public static ValueNode createWrapped(Object value, ValueNode node) {
		return new WrappedNode(value, node);
	}
	
	public int childCount() {
		return children.size();
	}
	
	public ValueNode getChild(int index) {
		return children.get(index);
	}
	
	public void addChild(ValueNode child) {
		children.add(child);
	}

	public Object getValue() {
		return value;
	}
	
	public boolean isPrimitive() {
		return kind == Kind.Primitive;
	}

	public boolean isStruct() {
		return kind == Kind.Struct;
	}

	public boolean isArray() {
		return kind == Kind.Array;
	}

	public boolean isDictionary() {
		return kind == Kind.Dictionary;
	}

	public ColumnDescriptor getType() {
		return type;
	}
	
	@Override
	public ValueNode clone() {
		ValueNode node = new ValueNode();
		node.copyFrom(this);
		return node;
	}
	
	protected void copyFrom(ValueNode node) {
		this.value = node.value;
		this.type = node.type;
		this.kind = node.kind;
		
		value = node.value;
		// The list itself is shared rather than copied, so adding a child to a clone also adds it
		// to the original.
		children = node.children;
	}
	
}
