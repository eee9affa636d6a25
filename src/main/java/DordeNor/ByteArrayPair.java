/*
 * Holds two byte arrays in public mutable fields, without behavior.
 */
package DordeNor;

class ByteArrayPair
{
	public byte[] first;
	public byte[] second;
}
