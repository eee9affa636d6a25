package DordeNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A named bag of attributes: the item of the script engine, the settings of an operation
 * and a result row. Each attribute holds one or more values. A row can also be indexed:
 * its values then sit in a vector and a map gives the position of each column.
 *
 * <p>In names, <code>attr#</code> stands for the number of values of <code>attr</code>
 * and <code>attr#n</code> for its n-th value (from 1). Setting <code>attr#</code> adds a value.</p>
 */
public class ConfigSource {

	protected String name = "";
	private LinkedHashMap<String, Vector<String>> attrs = new LinkedHashMap<String, Vector<String>>();
	private LinkedHashMap<String, String> originalNames = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> namespaces = new LinkedHashMap<String, String>();
	private String defaultNamespace = null;
	private boolean caseInsensitive = true;

	private HashMap indexMap = null;
	private Vector values = null;

	private boolean readOnly = false;
	private boolean detached = false;
	private boolean generated = false;
	private boolean modified = false;
	private boolean positional = false;
	private boolean useTableName = false;

	public ConfigSource() {
	}

	public ConfigSource(String name) {
		this.name = name == null ? "" : name;
	}

	/**
	 * Makes an item named <code>name</code> that shares the attributes and values of <code>data</code>.
	 */
	public ConfigSource(String name, ConfigSource data) {
		this(name);
		if (data != null) {
			attrs = data.attrs;
			originalNames = data.originalNames;
			namespaces = data.namespaces;
			indexMap = data.indexMap;
			values = data.values;
			caseInsensitive = data.caseInsensitive;
			readOnly = data.readOnly;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	/* ============================================================================================= */
	/* Reading.                                                                                      */
	/* ============================================================================================= */

	/**
	 * Returns the first value of the attribute, or null if it is not set.
	 */
	public String get(String attrName) {
		return lookup(attrName);
	}

	public String get(Object column) {
		return column == null ? null : lookup(column.toString());
	}

	public String getValue(String attrName) {
		return lookup(attrName);
	}

	public String getValue(String attrName, boolean parse) {
		return parse ? lookup(attrName) : first(attrName);
	}

	public String getProperty(String attrName) {
		return lookup(attrName);
	}

	public String getAttribute(String attrName) {
		return lookup(attrName);
	}

	public String getFirst(String attrName) {
		return first(attrName);
	}

	/**
	 * Returns the value at <code>index</code> (from 0) of the attribute, or null.
	 */
	public String getAt(String attrName, int index) {
		Vector<String> v = valuesOf(attrName);
		if (v == null || index < 0 || index >= v.size()) {
			return null;
		}
		return v.get(index);
	}

	public String getValue(String attrName, int index) {
		return getAt(attrName, index);
	}

	public String getValueAt(String attrName, int index) {
		return getAt(attrName, index);
	}

	/**
	 * Returns the number of values the attribute holds.
	 */
	public int count(String attrName) {
		Vector<String> v = valuesOf(attrName);
		return v == null ? 0 : v.size();
	}

	public int getCount(String attrName) {
		return count(attrName);
	}

	/**
	 * Returns a copy of the values of the attribute, or null if it is not set.
	 */
	public Vector getValues(String attrName, boolean parse) {
		Vector<String> v = valuesOf(attrName);
		if (v == null) {
			String single = parse ? lookup(attrName) : null;
			if (single == null) {
				return null;
			}
			v = new Vector<String>();
			v.add(single);
			return v;
		}
		return new Vector<String>(v);
	}

	public boolean contains(String attrName) {
		return valuesOf(attrName) != null;
	}

	/* ============================================================================================= */
	/* Writing.                                                                                      */
	/* ============================================================================================= */

	/**
	 * Sets the attribute to the single value given; <code>attr#</code> adds a value instead
	 * and <code>attr#n</code> replaces the n-th value. A null value removes the attribute.
	 */
	public void set(String attrName, String value) {
		if (attrName == null) {
			return;
		}
		int hash = attrName.indexOf('#');
		if (hash > 0) {
			String base = attrName.substring(0, hash);
			String pos = attrName.substring(hash + 1);
			if (pos.length() == 0) {
				append(base, value);
				return;
			}
			int n = toIndex(pos);
			Vector<String> v = valuesOf(base);
			if (n > 0 && v != null && n <= v.size()) {
				if (attrs.get(keyOf(base)) != v && setIndexed(base, value)) {
					return;
				}
				v.set(n - 1, value);
				modified = true;
				return;
			}
			if (n > 0) {
				append(base, value);
				return;
			}
		}
		if (indexMap != null && setIndexed(attrName, value)) {
			return;
		}
		if (value == null) {
			remove(attrName);
			return;
		}
		Vector<String> v = new Vector<String>();
		v.add(value);
		store(attrName, v);
	}

	public void setValue(String attrName, String value) {
		set(attrName, value);
	}

	public void setProperty(String attrName, String value) {
		set(attrName, value);
	}

	public void setAttribute(String attrName, String value) {
		set(attrName, value);
	}

	public void put(String attrName, String value) {
		set(attrName, value);
	}

	public void putValue(String attrName, String value) {
		set(attrName, value);
	}

	/**
	 * Adds a value to the attribute.
	 */
	public void append(String attrName, String value) {
		Vector<String> v = valuesOf(attrName);
		if (v == null) {
			v = new Vector<String>();
		}
		if (attrs.get(keyOf(attrName)) != v) {
			store(attrName, v);
		}
		v.add(value == null ? "" : value);
		modified = true;
	}

	public void addValue(String attrName, String value) {
		append(attrName, value);
	}

	/**
	 * Removes one value from the attribute, and the attribute when no value is left.
	 */
	public void removeValue(String attrName, String value) {
		Vector<String> v = valuesOf(attrName);
		if (v != null) {
			v.remove(value);
			if (v.isEmpty()) {
				remove(attrName);
			}
		}
	}

	/**
	 * Replaces the values of the attribute.
	 */
	public void setValues(String attrName, Vector attrValues) {
		if (attrValues == null || attrValues.isEmpty()) {
			remove(attrName);
			return;
		}
		Vector<String> v = new Vector<String>();
		for (Object o : attrValues) {
			v.add(o == null ? "" : o.toString());
		}
		store(attrName, v);
	}

	public void remove(String attrName) {
		String key = keyOf(attrName);
		if (attrs.remove(key) != null) {
			originalNames.remove(key);
			modified = true;
		}
	}

	/**
	 * Removes every attribute whose name matches the pattern (<code>*</code> matches any text).
	 */
	public void removeAttributes(String pattern) {
		for (String n : matchingNames(pattern)) {
			remove(n);
		}
	}

	public void clear() {
		attrs.clear();
		originalNames.clear();
		values = null;
		indexMap = null;
	}

	/**
	 * Copies the attributes of <code>src</code> into this item; with <code>move</code> they
	 * are taken out of <code>src</code>.
	 */
	public void copyFrom(ConfigSource src, boolean move) {
		if (src == null) {
			return;
		}
		for (String n : src.getNames()) {
			Vector v = src.getValues(n, false);
			if (v != null) {
				setValues(n, v);
			} else {
				set(n, src.get(n));
			}
		}
		if (move) {
			src.clear();
		}
	}

	/* ============================================================================================= */
	/* Item attributes, as scripts read and write them.                                             */
	/* ============================================================================================= */

	/**
	 * Returns the value of the attribute; with <code>parse</code>, <code>attr#</code> and
	 * <code>attr#n</code> are understood.
	 */
	public String getAttr(String attrName, boolean parse) throws ConfigException {
		return getValue(attrName, parse);
	}

	/**
	 * Returns the value at <code>index</code> (from 1) of the attribute.
	 */
	public String getAttr(String attrName, boolean parse, int index) throws ConfigException {
		return getAt(attrName, index - 1);
	}

	public int getAttrCount(String attrName, boolean parse) throws ConfigException {
		return count(attrName);
	}

	public int getValueCount(String attrName, boolean parse) {
		return count(attrName);
	}

	public Vector getAttrValues(String attrName, boolean parse) {
		return getValues(attrName, parse);
	}

	public void setAttrValues(String attrName, Vector attrValues) {
		setValues(attrName, attrValues);
	}

	/**
	 * Returns the names matching the pattern; without <code>parse</code> only the name itself, if set.
	 */
	public Vector getAttrNames(String pattern, boolean parse) {
		if (parse) {
			return getNames(pattern);
		}
		Vector<String> v = new Vector<String>();
		String n = findAttr(pattern);
		if (n != null) {
			v.add(n);
		}
		return v;
	}

	public Vector getMatchingNames(String pattern, boolean parse) {
		return getAttrNames(pattern, parse);
	}

	public void setAttr(String attrName, String value) throws ConfigException {
		checkWritable(attrName);
		set(attrName, value);
	}

	public void appendAttr(String attrName, String value) throws ConfigException {
		checkWritable(attrName);
		append(attrName, value);
	}

	public void clearAttr(String attrName) throws ConfigException {
		checkWritable(attrName);
		remove(attrName);
	}

	public void putAttr(String attrName, String value) {
		set(attrName, value);
	}

	public boolean trySetAttr(String attrName, String value) {
		try {
			setAttr(attrName, value);
		} catch (ConfigException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the name under which the attribute is stored, or null if it is not set.
	 */
	public String findAttr(String attrName) {
		if (attrName == null) {
			return null;
		}
		String n = originalNames.get(keyOf(attrName));
		if (n == null && indexMap != null && indexOf(attrName) >= 0) {
			n = attrName;
		}
		return n;
	}

	private void checkWritable(String attrName) throws ConfigException {
		if (readOnly) {
			throw new ConfigException("rsb:item", "The attribute " + attrName + " cannot be set: the item " + name + " is read-only.");
		}
	}

	/* ============================================================================================= */
	/* Names.                                                                                        */
	/* ============================================================================================= */

	/**
	 * Returns the names of the attributes (the columns of an indexed row) in their order.
	 */
	public String[] getNames() {
		ArrayList<String> out = new ArrayList<String>();
		if (indexMap != null) {
			String[] cols = new String[indexMap.size()];
			for (Object k : indexMap.keySet()) {
				int i = ((Integer) indexMap.get(k)).intValue();
				if (i >= 0 && i < cols.length) {
					cols[i] = (String) k;
				}
			}
			for (String c : cols) {
				if (c != null) {
					out.add(c);
				}
			}
		}
		for (String n : originalNames.values()) {
			if (!out.contains(n)) {
				out.add(n);
			}
		}
		return out.toArray(new String[out.size()]);
	}

	public String[] findNames(String pattern) {
		List<String> names = matchingNames(pattern);
		return names.toArray(new String[names.size()]);
	}

	public Vector getNames(String pattern) {
		return new Vector<String>(matchingNames(pattern));
	}

	public Vector listNames(String pattern) {
		return getNames(pattern);
	}

	private List<String> matchingNames(String pattern) {
		List<String> out = new ArrayList<String>();
		Pattern p = pattern == null ? null : Pattern.compile(globToRegex(pattern), caseInsensitive ? Pattern.CASE_INSENSITIVE : 0);
		for (String n : getNames()) {
			if (p == null || p.matcher(n).matches()) {
				out.add(n);
			}
		}
		return out;
	}

	private static String globToRegex(String pattern) {
		StringBuilder sb = new StringBuilder();
		String[] parts = pattern.split("\\*", -1);
		for (int i = 0; i < parts.length; i++) {
			sb.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
		}
		return sb.toString();
	}

	/* ============================================================================================= */
	/* Namespaces.                                                                                   */
	/* ============================================================================================= */

	public void addNamespace(String prefix, String uri) {
		namespaces.put(prefix, uri);
	}

	public Map<String, String> getNamespaces() {
		return namespaces;
	}

	public void setDefaultNamespace(String uri) {
		defaultNamespace = uri;
	}

	public String getDefaultNamespace() {
		return defaultNamespace;
	}

	/* ============================================================================================= */
	/* Indexed rows.                                                                                 */
	/* ============================================================================================= */

	public boolean isIndexed() {
		return indexMap != null;
	}

	public boolean hasColumnIndexes() {
		return indexMap != null;
	}

	public HashMap getIndexMap() {
		return indexMap;
	}

	public HashMap getColumnIndexes() {
		return indexMap;
	}

	public void setColumnIndexes(HashMap map) {
		indexMap = map;
	}

	public void setColumnIndex(HashMap map) {
		indexMap = map;
	}

	public void setColumnMap(Map map) {
		indexMap = map == null ? null : (map instanceof HashMap ? (HashMap) map : new HashMap(map));
	}

	public void setValues(List rowValues) {
		values = rowValues == null ? null : (rowValues instanceof Vector ? (Vector) rowValues : new Vector(rowValues));
	}

	public void setValues(Vector rowValues) {
		values = rowValues;
	}

	public Vector getValues() {
		return values;
	}

	/**
	 * Returns the value at the position (from 0) of an indexed row.
	 */
	public Object getValueAt(int index) {
		if (values == null || index < 0 || index >= values.size()) {
			return null;
		}
		return values.get(index);
	}

	private int indexOf(String column) {
		Object i = indexMap.get(column);
		if (i == null && caseInsensitive) {
			for (Iterator it = indexMap.keySet().iterator(); it.hasNext();) {
				Object k = it.next();
				if (k != null && k.toString().equalsIgnoreCase(column)) {
					i = indexMap.get(k);
					break;
				}
			}
		}
		return i == null ? -1 : ((Integer) i).intValue();
	}

	private boolean setIndexed(String column, String value) {
		int i = indexOf(column);
		if (i < 0) {
			return false;
		}
		if (values == null) {
			values = new Vector();
		}
		if (values.size() <= i) {
			values.setSize(i + 1);
		}
		values.set(i, value);
		modified = true;
		return true;
	}

	/* ============================================================================================= */
	/* Flags.                                                                                        */
	/* ============================================================================================= */

	public boolean isCaseInsensitive() {
		return caseInsensitive;
	}

	public void setCaseInsensitive(boolean caseInsensitive) {
		if (this.caseInsensitive != caseInsensitive) {
			this.caseInsensitive = caseInsensitive;
			LinkedHashMap<String, Vector<String>> old = attrs;
			LinkedHashMap<String, String> oldNames = originalNames;
			attrs = new LinkedHashMap<String, Vector<String>>();
			originalNames = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Vector<String>> e : old.entrySet()) {
				store(oldNames.get(e.getKey()), e.getValue());
			}
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isDetached() {
		return detached;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	public boolean isGenerated() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isPositional() {
		return positional;
	}

	public void setPositional(boolean positional) {
		this.positional = positional;
	}

	public boolean isUseTableName() {
		return useTableName;
	}

	public void setUseTableName(boolean useTableName) {
		this.useTableName = useTableName;
	}

	/**
	 * Returns the attributes as a table of name to first value.
	 */
	public Hashtable createTable() {
		Hashtable t = new Hashtable();
		for (String n : getNames()) {
			String v = get(n);
			if (v != null) {
				t.put(n, v);
			}
		}
		return t;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		String[] names = getNames();
		for (int i = 0; i < names.length; i++) {
			sb.append(i > 0 ? ", " : "").append(names[i]).append('=').append(get(names[i]));
		}
		return sb.append('}').toString();
	}

	/* ============================================================================================= */
	/* Private methods.                                                                              */
	/* ============================================================================================= */

	private static int toIndex(String pos) {
		try {
			return Integer.parseInt(pos.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	private String keyOf(String attrName) {
		return caseInsensitive ? attrName.toLowerCase() : attrName;
	}

	private void store(String attrName, Vector<String> v) {
		String key = keyOf(attrName);
		attrs.put(key, v);
		originalNames.put(key, attrName);
		modified = true;
	}

	private Vector<String> valuesOf(String attrName) {
		if (attrName == null) {
			return null;
		}
		Vector<String> v = attrs.get(keyOf(attrName));
		if (v == null && indexMap != null) {
			int i = indexOf(attrName);
			if (i >= 0) {
				Object o = getValueAt(i);
				if (o != null) {
					v = new Vector<String>();
					v.add(o.toString());
				}
			}
		}
		return v;
	}

	private String first(String attrName) {
		Vector<String> v = valuesOf(attrName);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	/**
	 * Reads a value, understanding <code>attr#</code> (the count) and <code>attr#n</code> (the n-th value).
	 */
	private String lookup(String attrName) {
		if (attrName == null) {
			return null;
		}
		String v = first(attrName);
		if (v != null) {
			return v;
		}
		int hash = attrName.indexOf('#');
		if (hash > 0) {
			String base = attrName.substring(0, hash);
			String pos = attrName.substring(hash + 1);
			if (pos.length() == 0) {
				return String.valueOf(count(base));
			}
			int n = toIndex(pos);
			if (n > 0) {
				return getAt(base, n - 1);
			}
		}
		return null;
	}

	private boolean complete = false;
	private boolean batched = false;

	/**
	 * Marks a parsed record as accepted: it is pushed as a row once its listener returns.
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * Marks the rows of an operation as coming in batches (pages).
	 */
	public void setBatched(boolean batched) {
		this.batched = batched;
	}

	public boolean isBatched() {
		return batched;
	}

	/**
	 * The first value of the attribute as an integer, or 0.
	 */
	public int getInt(String attrName) {
		String v = this.lookup(attrName);
		try {
			return v == null ? 0 : Integer.parseInt(v.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	public String getString(String attrName) {
		return this.lookup(attrName);
	}

	/**
	 * Adds values at the end of an indexed row.
	 */
	public void addValues(Vector rowValues) {
		if (values == null) {
			values = new Vector();
		}
		values.addAll(rowValues);
		modified = true;
	}

	/**
	 * Removes every attribute whose name matches the pattern.
	 */
	public void clearFields(String pattern) {
		removeAttributes(pattern);
	}
}
