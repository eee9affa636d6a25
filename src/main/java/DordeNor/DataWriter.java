/*
 * Declares typed write callbacks on top of ReportListener: string tuples, indexed or numbered
 * strings, a key/value pair, a named flag array, a count, a byte block with type and codes, an end
 * reason and coded messages. The interface itself sets no order for these calls.
 */
package DordeNor;

public interface DataWriter extends ReportListener {
	void writeStrings4(String s1, String s2, String s3, String s4);

	void writePair(String first, String second);

	void writeIndexedString(int index, String text);

	void writeNamedIndexed(String prefix, int index, String name);

	void writeNumberedString(int num, String prefix);

	void writeKeyValue(String key, String value);

	void writeFlagsFor(String name, boolean[] flags);

	void writeRecordWithFlag(String first, String second, String third, String fourth, String fifth, boolean flag);

	void writeNamedNumbered(String prefix, int num, String name);

	void writeCount(int count);

	void writeBlock(int type, long code, int codeAsLong, byte[] newBlackListedCharacters);

	void writeEnd(int reason);

	void writeTagged(int code, String message);

	void writeTriple(int code, String message, String detail);
}
