/*
 * Provides an item with no attribute storage of its own. getAttr, setAttr, appendAttr, clearAttr
 * and copyFrom throw ConfigException, and the lenient wrappers are built on them and swallow those
 * failures. As written, getAttrValues returns null, setAttrValues and putAttr do nothing visible,
 * and trySetAttr returns false. A subclass that overrides getAttr and setAttr makes all the
 * wrappers work without further changes.
 */
package DordeNor;

import java.util.Hashtable;
import java.util.Vector;

class DynamicTempItem extends ItemData {
    public DynamicTempItem() {
        super();
    }

    /**
     * Used in the text of every exception thrown here; public and mutable, so changing it changes
     * those messages.
     */
    public String itemName = "_dyntemp";

    public void copyFrom(ItemData src, boolean bMoveAttrs) throws ConfigException {
        throw new ConfigException("rsb:item",
                "CopyFrom operation is not supported by " + itemName);
    }

    // Implement Item methods.
    @Override
    public String getAttr(String n, boolean parse, int i) throws ConfigException {
        // The item holds at most one value per attribute, so only index 1 is accepted; any other
        // index fails before getAttr is reached.
        if (i != 1) {
            throw new ConfigException("rsb:item", "Invalid index, there is only a single value for the attribute " + n +
                    " in item " + itemName);
        }
        return getAttr(n, parse);

    }

    @Override
    public int getAttrCount(String attrName, boolean parse) throws ConfigException {
        // Counts 0 or 1 from getAttr, but with the getAttr defined here the exception propagates
        // instead of a count being returned.
        return getAttr(attrName, parse) == null ? 0 : 1;
    }

    @Override
    public String getAttr(String attrFullName, boolean parse) throws ConfigException {
        throw new ConfigException("rsb:item", "getAttr operation is not supported by " + itemName);
    }

    @Override
    public Vector getAttrValues(String attrFullName, boolean isColumnName) {
        Vector vectValues = new Vector();
        String value = null;
        try {
            // Any exception from getAttr is dropped and treated like a missing value.
            value = getAttr(attrFullName, isColumnName);

        } catch (Exception ex) { }
        if (value != null) {
            vectValues.add(value);
        } else {
            // A missing value yields null, not an empty vector, so callers must check for null.
            vectValues = null;
        }
        return vectValues;
    }

    @Override
    public void setAttrValues(String attrName, Vector attrValues) {
        if (attrValues != null && attrValues.size() > 0) {
            try {
                // Only the first element is stored; the rest of the vector is ignored, and a
                // failing setAttr is silently dropped.
                setAttr(attrName, (String) attrValues.elementAt(0));
            } catch (Exception ex) { }
        }
    }

    @Override
    public void putAttr(String name, String vals) {
        try {
            setAttr(name, vals);
        } catch (Exception ex) {
        }
    }

    @Override
    public Vector getAttrNames(String name, boolean appendFirst) {
        return new Vector();
    }

    @Override
    public void addValue(String key, String val) { }

    @Override
    public void removeValue(String key, String val) { }

    @Override
    public boolean trySetAttr(String key, String val) {
        try {
            setAttr(key, val);
        } catch (Exception ex) {
            // Reports failure as false instead of throwing, so with the setAttr defined here every
            // call returns false.
            return false;
        }
        return true;
    }

    // Implement Attribute Setting/Reading methods.
    @Override
    public void setAttr(String attrFullName, String attrValue) throws ConfigException {
        throw new ConfigException("rsb:item", "setAttr operation is not supported by " + itemName);
    }

    public void appendAttr(String attrFullName, String attrValue) throws ConfigException {
        throw new ConfigException("rsb:item", "AppendAttr operation is not supported by " + itemName);
    }

    /**
     * Never finds anything; callers always get null.
     */
    public String findAttr(String name) {
        return null;
    }

    public void clearAttr(String attrFullName) throws ConfigException {
        throw new ConfigException("rsb:item", "ClearAttr operation is not supported by " + itemName);
    }

    public Hashtable createTable() {
        return new Hashtable();
    }
}
