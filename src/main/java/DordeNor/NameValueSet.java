package DordeNor;

import java.util.Hashtable;
import java.util.List;

/**
 * Holds a name, a value and further name-to-value bindings.
 */
public final class NameValueSet implements NameValueLookup {

    public final String name;
    public final String value;
    public final List<String> values;

    /**
     * Creates a new <code>NameValueSet</code> containing a name, a value, and a mapping of
     * other values.
     *
     * @param name  The name.
     * @param value  The value.
     * @param otherBindings  Name-to-value bindings to add to the structure.
     */
    public NameValueSet( String name, String value, Hashtable otherBindings ) {
        this.name = name;
        this.value = value;
        // values is built from otherBindings by BindingUtil.a. The lookups below go through the
        // same helper class.
        this.values = BindingUtil.a(null, otherBindings);
    } // constructor

    /**
     * Takes the list as given, so instances made through this constructor share one list with
     * their source.
     */
    private NameValueSet( String name, String value, List<String> values )
    {
        this.name = name;
        this.value = value;
        this.values = values;
    }

    /**
     * Creates a new structure with the given name and value and the
     * other bindings of an existing structure.
     *
     * @return new structure with the name and value set to indicated strings.
     * @throws NullPointerException if the structure is <code>null</code>.
     *
     */
    public static NameValueSet withNameValue( NameValueSet structure,
                                              String name,
                                              String value )
    {
        // The result shares structure.values with the original; only name and value differ. A null
        // structure throws NullPointerException.
        return new NameValueSet( name, value, structure.values );
    }

    /**
     * Creates a new structure with the bindings of an existing structure
     * and the specified additional bindings.
     *
     * @return new structure with the additional bindings.
     * @throws NullPointerException if the structure is <code>null</code>.
     */
    public static NameValueSet withValues( NameValueSet structure,
                                           Hashtable otherBindings )
    {
        // name and value are kept, and the bindings come from BindingUtil.a applied to the
        // existing list and otherBindings.
        return new NameValueSet( structure.name,
                                 structure.value,
                                 BindingUtil.a(structure.values, otherBindings) );
    }

    /**
     * Gets the name.
     */
    public String getName() { return name; }

    /**
     * Gets the value.
     */
    public String getValue() { return value; }

    /**
     * A lookup operator from name to value.
     * @param key name to search for.
     * @return The value associated with the name.
     */
    @Override
    public String a(String key)
    {
        return BindingUtil.a(values, key);
    }

    /**
     * @return the names bound in this structure.
     */
    @Override
    public String[] a_()
    {
        return BindingUtil.a(values);
    }

    /**
     * Make a copy of the structure.
     *
     * @return a copy of this structure.
     */
    @Override
    public NameValueSet clone() {
        // This is a shallow copy: the clone refers to the same values list as this instance.
        return new NameValueSet(this.name,
                                this.value,
                                this.values);
    }

} // NameValueSet
