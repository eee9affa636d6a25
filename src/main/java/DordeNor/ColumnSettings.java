/*
 * Holds a column's name, schema, catalog, comment and precision in its own fields until bind
 * attaches a ColumnTarget. After that, every setter also writes to the target and every getter
 * reads from it. Before binding, the strings default to empty and precision to 0.
 */
package DordeNor;

/**
 * ColumnSettings holds values for a column until it is bound to a target.
 */
public class ColumnSettings implements Cloneable {

	private ColumnTarget target = null;
	private String name;
	private String schema;
	private String catalog;
	private String comment;
	private int precision = 0;
	
	public ColumnSettings() {
		this.comment = "";
		this.catalog = "";
		this.schema = "";
		this.name = "";
		this.precision = 0;
	}

	// Once bound, all getters/setters will access the underlying target
	// object.
	public void bind(final ColumnTarget c) {
		// c must not be null. The five buffered values are pushed to the target in this order, and
		// later setters keep the local copies in step as well.
		this.target = c;
		this.target.setCatalogName(this.catalog);
		this.target.setSchemaName(this.schema);
		this.target.setPrecision(this.precision);
		this.target.setName(this.name);
		this.target.setComment(this.comment);
	}
	
	public ColumnTarget getTarget() {
		return this.target;
	}
	
	public void setName(String n) throws ErrorCodeException {
		// The target is written first, so if it throws ErrorCodeException the local name stays
		// unchanged; the other setters follow the same order.
		if (this.target != null) {
			this.target.setName(n);
		}

		this.name = n;
	}

	public void setSchema(String s) throws ErrorCodeException {
		if (this.target != null) {
			this.target.setSchemaName(s);
		}

		this.schema = s;
	}

	public void setCatalog(String c) throws ErrorCodeException {
		if (this.target != null) {
			this.target.setCatalogName(c);
		}

		this.catalog = c;
	}

	public void setComment(String c) throws ErrorCodeException {
		if (this.target != null) {
			this.target.setComment(c);
		}

		this.comment = c;
	}
	
	public void setPrecision(int p) throws ErrorCodeException {
		if (this.target != null) {
			this.target.setPrecision(p);
		}

		this.precision = p;
	}
	
	public String getName() {
		return this.target == null ? this.name : this.target.getName();
	}

	public String getSchema() {
		return this.target == null ? this.schema : this.target.getSchemaName();
	}

	public String getCatalog() {
		return this.target == null ? this.catalog : this.target.getCatalogName();
	}

	public String getComment() {
		return this.target == null ? this.comment : this.target.getComment();
	}
	
	public int getPrecision() {
		return this.target == null ? this.precision : this.target.getPrecision();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone of a bound instance shares the same
		// target.
		return super.clone();
	}
}
