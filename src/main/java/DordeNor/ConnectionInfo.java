/*
 * Holds a name, a value and a type as package-visible strings.
 */
package DordeNor;

class ConnectionInfo {
	String name;
	String value;
	String type;
}
