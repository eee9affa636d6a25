package DordeNor;

/**
 * Class to represent qualified objects.
 */
public class QualifiedName implements Cloneable {
	private String catalog;
	private String schema;
	private String name;
	
	public QualifiedName() {
		this("", "", ""); 
	}
	
	/**
	 * The name is "" here, not null, so isEqualName can compare it.
	 */
	public QualifiedName(String catalog, String schema) {
		this(catalog, schema, "");
	}
	
	public QualifiedName(String catalog, String schema, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	/** Returns the catalog part of the object. */
	public String getCatalog() {
		return catalog;
	}

	/** Returns the schema part of the object. */
	public String getSchema() {
		return schema;
	}

	/** Returns the name of the object. */
	public String getName() {
		return name;
	}
	
	/** Sets the catalog part of the object. */
	public void setCatalog(String catalog) throws QualifiedNameException {
		this.catalog = catalog;
	}

	/** Sets the schema part of the object. */
	public void setSchema(String schema) throws QualifiedNameException {
		this.schema = schema;
	}

	/** Sets the name of the object. */
	public void setName(String name) throws QualifiedNameException {
		this.name = name;
	}

	/**
	 * Clones this instance of QualifiedName
	 * with all associated data.
	 * @throws CloneNotSupportedException 
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The three parts are String fields, which are immutable, so the shallow copy shares them.
		return super.clone();
	}

	/**
	 * Converts the given object to an instance of the
	 * <code>QualifiedName</code> class.
	 */
	public static QualifiedName fromObject(Object o) {
		// Any object other than a QualifiedName gives a new instance with all parts "". A
		// QualifiedName gives a copy with the same parts.
		if (o == null)
			return null;
		
		QualifiedName value = new QualifiedName();
		
		if (o instanceof QualifiedName) {
			QualifiedName source = (QualifiedName) o;
			
			value.catalog = source.catalog;
			value.schema = source.schema;
			value.name = source.name;
		}
		
		return value;
	}
	
	/**
	 * Returns the value indicating whether two
	 * <code>QualifiedName</code> instances
	 * have the same name.
	 */
	public static boolean isEqualName(Object objOne, Object objTwo) {
		// Null counts as a name with all parts "". Any other type throws ClassCastException. Parts
		// compare case-sensitively, and a null part on the first name throws NullPointerException.
		QualifiedName qNameOne = (objOne == null) ? new QualifiedName() : (QualifiedName)objOne;
		QualifiedName qNameTwo = (objTwo == null) ? new QualifiedName() : (QualifiedName)objTwo;
		
		return qNameOne.catalog.equals(qNameTwo.catalog) &&
			qNameOne.schema.equals(qNameTwo.schema) &&
			qNameOne.name.equals(qNameTwo.name);
	}
}
