package DordeNor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An <code>input</code>, <code>output</code> or <code>attr</code> of the <code>info</code> block of a script,
 * as {@link OperationInfo} reads it.
 */
public class ParamDef {

	public String name = null;
	public String description = null;
	public String defaultValue = null;
	public String source = null;
	public String style = null;
	public String group = null;
	public String dataType = null;
	public String other = null;
	public String alias = null;
	public String properties = null;
	public String columnSize = null;
	public String precision = null;
	public String scale = null;
	public String references = null;
	public String relationships = null;
	public boolean required = false;
	public boolean key = false;
	public boolean readOnly = false;
	public boolean normalized = true;
	public boolean nullable = true;

	/**
	 * 1 when the values given are checked, 0 when not, -1 when the script decides (its <code>validate</code>).
	 */
	public int validate = -1;

	/**
	 * The values allowed, or null for any.
	 */
	public Vector values = null;

	/**
	 * The <code>other:*</code> attributes, by their local name.
	 */
	public Hashtable extraAttrs = new Hashtable();
}
