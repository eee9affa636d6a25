/*
 * Holds a public name and value pair; only the value has a getter.
 */
package DordeNor;

public class NamePair {
	public String name;
	public String value;

	public NamePair() {
	}

	public String getValue() {
		return value;
	}
}
