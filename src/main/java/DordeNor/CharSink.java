/*
 * Receives character output as whole arrays or array slices, plus flush and end-of-document
 * signals.
 */
package DordeNor;

public interface CharSink
{
	void writeChars(char[] block) throws Exception;
	
	void writeRange(char[] block, int offset, int count) throws Exception;
	
	void flush();
	
	void endDocument() throws Exception;
}
