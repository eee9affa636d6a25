/*
 * Declares an empty subclass of Asn1Integer that adds no members.
 */
package DordeNor;

class TableBase extends Asn1Integer {
}
